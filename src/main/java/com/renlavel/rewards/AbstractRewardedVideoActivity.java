/*
 * Base activity that ties a rewarded video ad to the activity lifecycle and turns a reward
 * callback into a server request that stores the new point total. The ad field stays null until a
 * subclass assigns it, and each lifecycle forward checks for null first. A reward starts a
 * PointsAwardTask. The task builds its JSON body on the UI thread, sends it in the background and
 * encodes the outcome as a string, which onPostExecute parses back. updatePointsText shows the
 * total saved in the user object.
 */
package com.renlavel.rewards;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.brasato.util.HttpHelper;
import com.brasato.util.HttpResult;
import com.brasato.util.VersionUtils;
import com.brasato.widget.TextView;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.utils.AppUtils;
import com.renlavel.utils.UserPrefs;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AbstractRewardedVideoActivity extends AdsActivity implements RewardedVideoAdListener {

	/**
	 * Subclasses must assign this and register a listener before refreshAd or the lifecycle
	 * forwards do anything with it.
	 */
	public RewardedVideoAd rewardedVideoAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * When a() returns false a new load starts; otherwise onRewardedVideoAdLoaded is called
	 * directly, so the UI reacts as if a load had just finished. Does nothing while the field is
	 * null.
	 */
	public void refreshAd() {
		if (rewardedVideoAd != null) {
			if (!rewardedVideoAd.a()) {
				loadAd();
			} else {
				onRewardedVideoAdLoaded();
			}
		}
	}

	/**
	 * Unlike its callers, this does not check the field for null, so it may only run once the ad
	 * has been assigned.
	 */
	public void loadAd() {
		rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().a());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause, destroy and resume are each passed on to the ad object so it follows the
		// activity's state.
		if (rewardedVideoAd != null) {
			rewardedVideoAd.c();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (rewardedVideoAd != null) {
			rewardedVideoAd.e();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (rewardedVideoAd != null) {
			rewardedVideoAd.d();
		}
		// Runs on every resume, so the text picks up points that were saved while the activity was
		// in the background.
		updatePointsText();
	}

	/**
	 * RewardVideoAd Callbacks onRewardedVideoAdLeftApplication onRewarded
	 * onRewardedVideoStarted onRewardedVideoAdLoaded onRewardedVideoAdOpened
	 * onRewardedVideoAdClosed onRewardedVideoAdFailedToLoad
	 */

	@Override
	public void onRewardedVideoAdLeftApplication() {
		if (App.DEBUG) {
			Toast.makeText(this, "onRewardedVideoAdLeftApplication", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRewardedVideoAdClosed() {
		if (App.DEBUG) {
			Toast.makeText(this, "onRewardedVideoAdClosed", Toast.LENGTH_SHORT).show();
		}
		loadAd(); // get another ad after the video is closed
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		if (App.DEBUG) {
			Toast.makeText(this, "onRewardedVideoAdFailedToLoad", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRewardedVideoCompleted() {
		if (App.DEBUG) {
			Toast.makeText(this, "onRewardedVideoCompleteds", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		if (App.DEBUG) {
			Toast.makeText(this, "onRewardedVideoAdLoaded", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRewardedVideoAdOpened() {
		if (App.DEBUG) {
			Toast.makeText(this, "onRewardedVideoAdOpened", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRewarded(RewardItem reward) {
		if (App.DEBUG) {
			Toast.makeText(this, String.format(" onRewarded! currency: %s amount: %d", reward.getType(), reward.getAmount()), Toast.LENGTH_SHORT).show();
		}
		// The point count comes from AppUtils.getRewardPoints, not from the RewardItem amount. The
		// thread-pool executor lets the request run alongside other AsyncTasks instead of waiting
		// behind them.
		new PointsAwardTask(AppUtils.getRewardPoints(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onRewardedVideoStarted() {
		if (App.DEBUG) {
			Toast.makeText(this, "onRewardedVideoStarted", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A missing view or missing saved user leaves the text unchanged. A user without an "upts"
	 * object, or without "p" in it, shows 0; {"upts":{"p":12}} shows "12".
	 */
	void updatePointsText() {
		TextView pointsText = (TextView) findViewById(R.id.currentPointsText);
		if (pointsText != null) {
			JSONObject userObj = UserPrefs.getUser(this);
			if (userObj != null) {
				int points = 0;
				if (userObj.has("upts") && userObj.optJSONObject("upts") != null) {
					points = userObj.optJSONObject("upts").optInt("p", 0);
				}
				pointsText.setText("" + points);
			}
		}
	}

	/**
	 * Outcome strings: "SUCCESS:<pts>" on HTTP 200 with an integer "pts" in the body,
	 * "jsonrespparsingerror" when that body can't be read, "nonetwork" for connection or request
	 * failures, and "error" for any other status code.
	 */
	public class PointsAwardTask extends AsyncTask<String, Void, String> {
		JSONObject requestBody = null;
		int points = -1;

		public PointsAwardTask(int points) {
			this.points = points;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Built on the UI thread before doInBackground reads it; points 3 gives
			// {"pts":3,"av":<app version>}.
			requestBody = new JSONObject();
			try {
				requestBody.put("pts", points);
				requestBody.put("av", VersionUtils.getAppVersion(AbstractRewardedVideoActivity.this));
			} catch (JSONException e) { /* wont happen */
			}
		}

		protected String sendRequest(String... params) {
			HttpResult c;
			HttpHelper httpHelper = new HttpHelper(AbstractRewardedVideoActivity.this);
			// Stays "error" when the server answers with any status other than 200.
			String result = "error";
			try {
				c = new HttpResult();
				b.a.a.a.b.c.k httpPost = new b.a.a.a.b.c.k(App.API_BASE_URL + "upgrade-points-earned");
				b.a.a.a.g.g postBody = new b.a.a.a.g.g(requestBody.toString(), "UTF-8"); //$NON-NLS-1$
				httpPost.a(postBody);
				// The auth token is read from UserPrefs at send time and sent after the "OAuth "
				// prefix.
				httpPost.b("Authorization", "OAuth " + UserPrefs.getAuthToken(AbstractRewardedVideoActivity.this)); //$NON-NLS-1$ //$NON-NLS-2$
				httpPost.b("Accept", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
				httpPost.b("Content-type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$

				if (App.DEBUG) {
					Log.d("RewardedVideo", "sending request:" + httpPost.i());
				}
				httpHelper.execute(c, httpPost);
				if (c.getStatusCode() == 200) {
					try {
						JSONObject respObj = new JSONObject(c.getBody());
						// Only the server's "pts" value is carried back, so the stored total is
						// whatever the server reports, not a sum kept locally.
						result = "SUCCESS:" + respObj.getInt("pts");
					} catch (JSONException e2) {
						result = "jsonrespparsingerror";
						e2.printStackTrace();
					}
				}
			} catch (IOException e1) {
				result = "nonetwork";
				e1.printStackTrace();
			} catch (HttpHelper.NoConnectionException e3) {
				result = "nonetwork";
				e3.printStackTrace();
			} catch (HttpHelper.RequestFailedException e4) {
				result = "nonetwork";
				e4.printStackTrace();
			}
			return result;
		}

		@Override
		protected String doInBackground(String... params) {
			return sendRequest(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected void handleResult(String result) {
			// Only the success form is acted on; every failure string is dropped without a
			// message. "SUCCESS:15" splits into ["SUCCESS","15"], so 15 is stored and shown in the
			// toast.
			if (result.startsWith("SUCCESS")) {
				String splitUp[] = result.split(":");
				String points = splitUp[1];
				UserPrefs.setUpgradePoints(AbstractRewardedVideoActivity.this, Integer.parseInt(points));

				Toast.makeText(AbstractRewardedVideoActivity.this, "You now have " + points + " points.", Toast.LENGTH_SHORT).show();
			}
		}

	}

}
