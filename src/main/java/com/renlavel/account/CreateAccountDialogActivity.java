/*
 * Same sign-up screen as CreateAccountActivity, re-centred as a dialog through
 * UIUtils.centerDialogView each time its window focus changes.
 */
package com.renlavel.account;

import android.os.Bundle;

import com.renlavel.ui.UIUtils;

public class CreateAccountDialogActivity extends CreateAccountActivity {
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
