/*
 * Dialog-styled single-class screen: all behavior comes from AddClassManualActivity, and every
 * window focus change, gained or lost, re-centers the dialog through UIUtils.centerDialogView.
 */
package com.renlavel.classes;

import android.os.Bundle;

import app.schedule.ItemActionListener;
import com.renlavel.ui.UIUtils;

public class AddClassManualDialogActivity extends AddClassManualActivity implements ItemActionListener {
	 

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
