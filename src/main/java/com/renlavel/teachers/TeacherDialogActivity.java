/*
 * Shows the same teacher screen as its parent without a title bar, requesting the feature before
 * super.onCreate builds the views.
 */
package com.renlavel.teachers;

import android.os.Bundle;
import android.view.Window;

import app.common.PagerStateHolder;

public class TeacherDialogActivity extends TeacherActivity implements
		PagerStateHolder {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

}
