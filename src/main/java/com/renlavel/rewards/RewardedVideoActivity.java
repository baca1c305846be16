/*
 * Rewarded video screen that shows a watch button, a status text and the point total, attaches the
 * ad SDK to the inherited ad field, and sets up the Kiip SDK with a fragment, session callbacks
 * and one of two moment tags. The watch button stays hidden until the loaded callback shows it. A
 * tap then either runs the video or reveals the status text. Its reward callback sends a fixed
 * single point through RewardPointsTask, which works like the parent's task but refreshes the
 * on-screen total after storing the server's figure. Several callbacks replace the parent's, so
 * closing an ad here hides the controls instead of loading another.
 */
package com.renlavel.rewards;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.brasato.util.HttpHelper;
import com.brasato.util.HttpResult;
import com.brasato.util.VersionUtils;
import com.brasato.widget.Button;
import com.brasato.widget.TextView;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.RewardsActivity;
import com.renlavel.utils.AppUtils;
import com.renlavel.utils.UserPrefs;
import com.renlavel.ui.ViewUtils;

import java.io.IOException;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.KiipFragmentCompat;
import me.kiip.sdk.Poptart;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class RewardedVideoActivity extends AbstractRewardedVideoActivity implements RewardedVideoAdListener {
	/**
	 * Static, so these are shared by every instance; kiipFragment is reassigned on each onCreate.
	 */
	protected static Poptart poptart;
	protected static KiipFragmentCompat kiipFragment;
	Button watchVideoButton;
	TextView checkingVideoText;
	private TextView pointsText;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.rewarded_video);

		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

		setupActionBar();
		setActionBarTitle("Upgrade Points");
		g().a(true);

		// Setup the kiip fragment
		if (savedInstanceState != null) {
			kiipFragment = (KiipFragmentCompat) e().a("kiip_fragment_tag");
		} else {
			kiipFragment = new KiipFragmentCompat();
			e().a().a(kiipFragment, "kiip_fragment_tag").d();
		}

		// Use an activity context to get the rewarded video instance.
		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		// Registering this activity means the overrides in this class, not the parent's, drive the
		// UI.
		rewardedVideoAd.setRewardedVideoAdListener(this);

		checkingVideoText = (TextView) findViewById(R.id.checking_for_video);
		watchVideoButton = (Button) findViewById(R.id.watch_video);
		ViewUtils.styleButton(watchVideoButton);
		pointsText = (TextView) findViewById(R.id.currentPointsText);
		// Stays hidden until onRewardedVideoAdLoaded makes it visible.
		watchVideoButton.setVisibility(View.GONE);
		watchVideoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVideoIfLoaded();
			}
		});

		// Runs only in debug builds with the Kiip test flag on.
		if (App.DEBUG && RewardsActivity.useKiipTestMode) {
			Kiip.a().a((App.DEBUG && RewardsActivity.useKiipTestMode));
		}
		Kiip.a().a(UserPrefs.getKiipUser(this));
		Kiip.a().a(onContentListener);
		String tag = "earn_points_w_videos";
		// pick one of the two kiip moments about half of the time
		if (AppUtils.randomInt(1, 10) <= 5) {
			tag = "doing your homework!";
		}
		Kiip.a().a(tag, poptart -> showPoptart(poptart));

		// Called last, after the listener and views are set, because its loaded branch touches
		// watchVideoButton at once.
		refreshAd();

	}

	@Override
	public void onStart() {
		super.onStart();
		// Session start and end are paired with onStart and onStop, each with a new callback
		// object.
		Kiip.a().a(new KiipSessionStartCallback(this));
	}

	@Override
	public void onStop() {
		super.onStop();
		Kiip.a().b(new KiipSessionEndCallback(this));
	}

	/**
	 * Set when the object is constructed, so it already exists when onCreate registers it.
	 */
	Kiip.OnContentListener onContentListener = new KiipContentListener(this);

	/**
	 * showPoptart
	 * 
	 * Present PopTart via KiipFragmentCompat on the screen
	 */
	private void showPoptart(Poptart poptart) {
		// Drops the poptart if no fragment has been set up.
		if (kiipFragment != null)
			kiipFragment.a(poptart);
	}

	final void showVideoIfLoaded() {
		// When a() returns true the ad's b() is called. Otherwise only the status text is shown,
		// and no new load is requested here.
		if (rewardedVideoAd.a()) {
			rewardedVideoAd.b();
		} else {
			checkingVideoText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		if (App.DEBUG) {
			Toast.makeText(this, "onRewardedVideoAdLeftApplication", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRewardedVideoAdClosed() {
		// Unlike the parent, this does not call loadAd, so the button stays hidden after a video
		// is closed.
		checkingVideoText.setVisibility(View.GONE);
		watchVideoButton.setVisibility(View.GONE);
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		if (App.DEBUG) {
			Toast.makeText(this, "onRewardedVideoAdFailedToLoad", Toast.LENGTH_SHORT).show();
		}
		// The new text is kept; onRewardedVideoAdLoaded later hides the view but does not restore
		// the text.
		checkingVideoText.setText("No Video Available");
		checkingVideoText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		if (App.DEBUG) {
			Toast.makeText(this, "onRewardedVideoAdLoaded", Toast.LENGTH_SHORT).show();
		}
		watchVideoButton.setVisibility(View.VISIBLE);
		checkingVideoText.setVisibility(View.GONE);
	}

	@Override
	public void onRewardedVideoAdOpened() {
	}

	@Override
	public void onRewarded(RewardItem reward) {
		// The toast shows the SDK's amount and type, while the request below always sends 1 point.
		Toast.makeText(
						this,
						String.format("Rewarded %d %s", reward.getAmount(),
								reward.getType()), Toast.LENGTH_SHORT).show();

		// Reward the user.
		new RewardPointsTask(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	public void onRewardedVideoStarted() {
	}

	/**
	 * RewardPointsTask Reward User task that gives them points after a
	 * rewarded video.
	 * 
	 */
	class RewardPointsTask extends AsyncTask<String, Void, String> {
		JSONObject requestBody = null;
		int points = -1;

		public RewardPointsTask(int points) {
			this.points = points;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			requestBody = new JSONObject();
			try {
				requestBody.put("pts", points);
				requestBody.put("av", VersionUtils.getAppVersion(RewardedVideoActivity.this));
			} catch (JSONException e) { /* wont happen */
			}
		}

		protected String sendRequest(String... params) {
			HttpResult c;
			HttpHelper httpHelper = new HttpHelper(RewardedVideoActivity.this);
			String result = "error";
			try {
				c = new HttpResult();
				b.a.a.a.b.c.k httpPost = new b.a.a.a.b.c.k(App.API_BASE_URL + "upgrade-points-earned");
				b.a.a.a.g.g postBody = new b.a.a.a.g.g(
						requestBody.toString(), "UTF-8"); //$NON-NLS-1$
				httpPost.a(postBody);
				httpPost.b("Authorization", "OAuth " + UserPrefs.getAuthToken(RewardedVideoActivity.this)); //$NON-NLS-1$ //$NON-NLS-2$
				httpPost.b("Accept", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
				httpPost.b("Content-type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$

				if (App.DEBUG) {
					Log.d("RewardedVideo",
							"sending request:" + httpPost.i());
				}
				httpHelper.execute(c, httpPost);
				if (c.getStatusCode() == 200) {
					try {
						JSONObject respObj = new JSONObject(c.getBody());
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
			if (result.startsWith("SUCCESS")) {
				String splitUp[] = result.split(":");
				String points = splitUp[1];
				UserPrefs.setUpgradePoints(RewardedVideoActivity.this, Integer.parseInt(points));
				// Refreshes after storing, so the screen shows the server's total at once.
				updatePointsText();
			}
		}
	}

	@Override
	void updatePointsText() {
		// Looks the view up again on each call and keeps it in the field; the logic is otherwise
		// the same as the parent's.
		pointsText = (TextView) findViewById(R.id.currentPointsText);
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
}
