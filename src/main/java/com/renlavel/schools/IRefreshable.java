/*
 * Lets a caller ask a screen to reload the data it displays.
 */
package com.renlavel.schools;

public interface IRefreshable {
	public void refreshUI();
}
