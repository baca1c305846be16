/*
 * Runs the homework detail screen as a dialog-style window, re-centering it whenever window focus
 * changes.
 */
package com.renlavel.homework.view;

import android.os.Bundle;

import com.renlavel.ui.UIUtils;

public class ViewHomeworkDialogActivity extends ViewHomeworkActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	  super.onWindowFocusChanged(hasFocus);
		UIUtils.centerDialogView(this);
	}
}
