/*
 * Full-screen form of the reward notification: runs the base onCreate, then builds the
 * notification.
 */
package com.renlavel.rewards;

import android.os.Bundle;

public class VideoAwardedActivity extends VideoAwardedAbstractActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupNotification(savedInstanceState);
	}
}
