/*
 * Concrete from-homework choice screen: onCreate runs setupContent to build and wire the layout,
 * then titles the toolbar.
 */
package com.renlavel.classes;

import android.os.Bundle;

public class AddClassChoiceFromHomeworkActivity extends AddClassChoiceFromHomeworkAbstractActivity {
	 

   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setupContent(savedInstanceState);
		    setToolbarTitle("Add Class");
		
	}
	
	
	

}
