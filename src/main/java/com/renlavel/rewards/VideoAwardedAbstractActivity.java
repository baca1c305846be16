/*
 * Builds a reward notification screen. It picks a random point amount from a range in the saved
 * user data, fills in the notification texts, fades the view in, logs tracking events and starts a
 * countdown. Subclasses call setupNotification from onCreate after the base onCreate. Tapping the
 * offers area or the notification closes the activity.
 */
package com.renlavel.rewards;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavel.ActivityUtils;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.BaseNotificationView;
import com.renlavel.R;
import com.renlavel.utils.AppUtils;
import com.renlavel.utils.UserPrefs;

import org.json.JSONObject;

public class VideoAwardedAbstractActivity extends BaseActivity {

	BaseNotificationView notificationView;
	RelativeLayout transparencyLayout;
	TextView expiresText;
	LinearLayout offersLayout;
	/**
	 * Static, so the last amount chosen is shared across instances and outlives the activity.
	 */
	static int rewardAmount = 1;

	protected void setupNotification(Bundle savedInstanceState) {
		ActivityUtils.setContentLayout(this, R.layout.kiip_dialog_layout);
		notificationView = (BaseNotificationView) findViewById(R.id.kiip_notification);
		transparencyLayout = (RelativeLayout) findViewById(R.id.kiip_transparency);
		expiresText = (TextView) findViewById(R.id.kiip_reward_expires);
		offersLayout = (LinearLayout) findViewById(R.id.rewardsofflayout);

		// Only logs; the branch below still uses notificationView.
		if (notificationView == null) {
			Log.e("RewardsActivity", "Need to include the kiip_notification.xlm",
					new Exception("Include the kiip_notification.xml!"));
		}

		// The whole setup is skipped when the layout lacks the transparency view.
		if (transparencyLayout != null) {
			rewardAmount = 1;
			JSONObject userObj = UserPrefs.getUser(this);
			if (userObj != null && userObj.has("upts") && userObj.optJSONObject("upts") != null) {
				// The bounds default to 1 and 5. {"upts":{"mnrv":2,"mxrv":4}} gives
				// randomInt(2,4), and a user without "upts" keeps 1.
				rewardAmount = AppUtils.randomInt(userObj.optJSONObject("upts").optInt("mnrv", 1), userObj
						.optJSONObject("upts").optInt("mxrv", 5));
			}
			// The amount is appended to the label, for example "shown3".
			App.getTracker(this).trackEvent("rewards", "video-notification", "shown" + rewardAmount, 1L);
			transparencyLayout.setVisibility(View.VISIBLE);

			offersLayout.setClickable(true);
			offersLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// fade the notifi in.
			AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
			alpha.setDuration(200);
			notificationView.startAnimation(alpha);
			notificationView.setVisibility(View.VISIBLE);

			// setup the notification
			notificationView.setClickable(true);
			// The amount is also kept as the view's tag, as a string.
			notificationView.setTag("" + rewardAmount);
			notificationView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			((TextView) findViewById(R.id.claimRewardButton)).setText(rewardAmount + " Points");
			TextView txt = (TextView) findViewById(R.id.notification_congrats_txt);
			// 1 and 2 pick their own phrases; any other value gives "Good job!".
			int which = AppUtils.randomInt(1, 3);
			if (which == 1) {
				txt.setText("Outstanding!");
			} else if (which == 2) {
				txt.setText("Way to Go!");
			} else {
				txt.setText("Good job!");
			}

			((TextView) findViewById(R.id.notification_what_earned_txt))
					.setText("Watch the Video for " + rewardAmount + " Upgrade Points");

			App.getTracker(this).trackPageView("/reward-earned-notification");

			startCountdown();
		}

	}

	void startCountdown() {
		new NotificationCountdownTimer(this, 8000, 1000).start();
	}
}
