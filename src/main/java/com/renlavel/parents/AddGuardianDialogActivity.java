/*
 * Runs the add-guardian screen as a dialog-style window that re-centers itself each time window
 * focus changes.
 */
package com.renlavel.parents;

import android.os.Bundle;

import com.renlavel.ui.UIUtils;

public class AddGuardianDialogActivity extends AddGuardianActivity  {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	  super.onWindowFocusChanged(hasFocus);
		UIUtils.centerDialogView(this);
	}
}
