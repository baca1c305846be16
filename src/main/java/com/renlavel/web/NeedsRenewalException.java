/*
 * Checked exception thrown by sync when the server answers with HTTP 402.
 */
package com.renlavel.web;

public class NeedsRenewalException extends Exception {

	private static final long serialVersionUID = 6655031756222175017L;

}
