/*
 * Creates the Facebook SDK client from one of two app identifiers, chosen by the constructor's
 * local flag, exposes it through getTheBook, and lists the requested permissions in PERMS.
 */
package com.renlavel.fb;

import com.facebook.android.Facebook;

public class MyHwFacebook {
	protected static final String LOG_TAG = "MyHwFacebook";
	public final static String[] PERMS = new String[] {
			"user_education_history",
			"user_birthday",
			"offline_access"

	};
	Facebook facebook;

	public MyHwFacebook(boolean local) {

		if (local) {
			facebook = new Facebook("YOUR_LOCAL_FACEBOOK_APP_ID");
		} else {
			facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		}

	}

	public Facebook getTheBook() {
		return facebook;
	}

}
