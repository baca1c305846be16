/*
 * Shows the account-needed screen by calling the inherited setupViews right after the base
 * onCreate.
 */
package com.renlavel.account;

import android.os.Bundle;

public class FBNeedAccountActivity extends FBNeedAccountAbstractActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupViews(savedInstanceState);
	}

}
