/*
 * Shows the same search results as its parent in a window without a title bar; the feature is
 * requested before super.onCreate sets the content view.
 */
package com.renlavel.search;

import android.os.Bundle;
import android.view.Window;

import app.common.PagerStateHolder;

public class SearchDialogActivity extends SearchActivity implements
		PagerStateHolder {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

}
