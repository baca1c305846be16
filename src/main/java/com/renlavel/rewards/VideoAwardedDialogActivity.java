/*
 * Dialog form of the notification. It drops the title bar before super.onCreate, since window
 * features must be requested before content is set.
 */
package com.renlavel.rewards;

import android.os.Bundle;
import android.view.Window;

public class VideoAwardedDialogActivity extends VideoAwardedAbstractActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setupNotification(savedInstanceState);
	}
}
