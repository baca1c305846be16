/*
 * Concrete add-class choice screen: onCreate runs setupContent to build the layout, then sets the
 * toolbar title.
 */
package com.renlavel.classes;

import android.os.Bundle;

public class AddClassChoiceActivity extends AddClassChoiceAbstractActivity {
	 

   
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setupContent(savedInstanceState);
		    setToolbarTitle("Add Class");
		    
	}
	
	

}
