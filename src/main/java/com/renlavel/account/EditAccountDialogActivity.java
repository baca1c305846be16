/*
 * Same account editor as EditAccountActivity, re-centred as a dialog through
 * UIUtils.centerDialogView whenever its window focus changes.
 */
package com.renlavel.account;

import android.os.Bundle;

import com.renlavel.ui.UIUtils;

public class EditAccountDialogActivity extends EditAccountActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		UIUtils.centerDialogView(this);
	}
}
