/*
 * Shows the same teacher list as its parent without a title bar, requested before super.onCreate.
 */
package com.renlavel.teachers;

import android.os.Bundle;
import android.view.Window;

public class TeachersListDialogActivity extends TeachersListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

}
