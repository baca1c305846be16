/*
 * Runs the same event editor as its parent and, on every window focus change, calls
 * UIUtils.centerDialogView after the base handling.
 */
package com.renlavel.events;

import android.os.Bundle;

import com.renlavel.ui.UIUtils;

public class EnsureEventDialogActivity extends EnsureEventActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override 
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);


		   UIUtils.centerDialogView(this);
		
	}

}
