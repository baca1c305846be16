/*
 * Dialog-styled choice screen; FEATURE_NO_TITLE is requested before super.onCreate because window
 * features must precede setting content.
 */
package com.renlavel.classes;

import android.os.Bundle;
import android.view.Window;

public class AddClassChoiceDialogActivity extends AddClassChoiceActivity {
	 

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		  requestWindowFeature(Window.FEATURE_NO_TITLE);   
		    super.onCreate(savedInstanceState);

	}
	

}
