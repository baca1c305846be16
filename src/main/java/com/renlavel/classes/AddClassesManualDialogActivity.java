/*
 * Dialog-styled multi-class screen: it inherits all behavior and re-centers the dialog through
 * UIUtils.centerDialogView on every window focus change, gained or lost.
 */
package com.renlavel.classes;

import android.os.Bundle;

import com.renlavel.ui.UIUtils;

public class AddClassesManualDialogActivity extends AddClassesManualActivity {
	 

	 @Override
	 protected void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
		 }
	 
	 @Override
	    public void onWindowFocusChanged(boolean hasFocus) {
	        super.onWindowFocusChanged(hasFocus);
	       UIUtils.centerDialogView(this);
	    }
	 
		   
	}
