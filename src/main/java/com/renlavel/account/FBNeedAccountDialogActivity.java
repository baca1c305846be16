/*
 * Account-needed screen without a title bar; the feature is requested before super.onCreate, which
 * sets the content view.
 */
package com.renlavel.account;

import android.os.Bundle;
import android.view.Window;

public class FBNeedAccountDialogActivity extends FBNeedAccountActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

	}

}
