/*
 * Shows the signed-in user's account page (avatar, name, username, email, link-account buttons,
 * renewal notice, remove-ads offer and schools list), or an empty sign-up screen when no user
 * token is stored. Purchases of the ad-free upgrade take one of three routes, chosen in
 * launchRemoveAds: Amazon purchasing when App.isAmazon, Google in-app billing through the bound
 * IInAppBillingService held in mService, or otherwise a web page. A verified Google purchase goes
 * from onActivityResult into RemovedAdsOperation, which records it with the server and then
 * consumes the purchase token. Background tasks refresh account info from the server, restore
 * owned but unconsumed purchases, and log out. The refresh and logout tasks both look up the
 * fragment tagged "dialog" to close the spinner.
 */
package com.renlavel.activities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.IInAppBillingService;
import com.brasato.util.DroidClient;
import com.brasato.util.BrasatoUtils;
import com.brasato.util.RestClient;
import com.brasato.widget.AlertDialog;
import com.brasato.widget.DialogFragment;
import com.koushikdutta.urlimageviewhelper.CustUrlImageViewHelper;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.RewardsMenuActivity;
import com.renlavel.account.NeedRenewalDialogActivity;
import com.renlavel.account.PayForRenewalWebViewActivity;
import com.renlavel.amzpay.InAppObserver;
import com.renlavel.classes.FindSchoolListViewItemAdapter;
import com.renlavel.db.MyHwStore;
import com.renlavel.db.SchoolsStore;
import com.renlavel.db.ThemeStore;
import com.renlavel.db.UsersStore;
import com.renlavel.db.Util;
import com.renlavel.frags.AlertDialogFragment;
import com.renlavel.frags.SpinnerDialogFragment;
import com.renlavel.googiabv3.IabHelper;
import com.renlavel.googiabv3.Security;
import com.renlavel.ui.ThemeHelper;
import com.renlavel.web.NeedsRenewalException;
import com.renlavel.web.Sync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.drawable.ColorDrawable;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends RewardsMenuActivity {
	private static final String LOG_TAG = "myhw:AccountActivity";

	/**
	 * Set and cleared only by mServiceConn's callbacks, so it is null before binding completes,
	 * after a disconnect, and always on Amazon builds.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * The SKU requested from Google billing outside local builds, and the only SKU
	 * ConsumeAnyRenewals treats as a renewal there.
	 */
	String productId = "com.renlavel.removeads.1.99";
	/**
	 * Used instead of productId when App.isLocal; purchases of this SKU in local builds skip
	 * signature verification.
	 */
	String testProductId = "android.test.purchased";

	Button googsignin;
	Button facebooksignin;

	private static final int LOGOUT = 10;

	UsersStore userStore;
	TextView username;
	TextView email;
	LinearLayout removeAdsSection;
	DroidClient client;
	/**
	 * Written through setAmznPurchaseSDKavailable and polled from a background thread by
	 * WaitForAmznPaymentsToLoadTask; RemovedAdsOperation also reads it to decide whether to
	 * consume through Google billing.
	 */
	boolean amznPurchaseSDKavailable;
	Sync sync;

	/**
	 * Holds the user's schools followed by one find-school marker object; list positions are
	 * shifted by one because the ListView has a header row.
	 */
	ArrayList<JSONObject> schoolsArrList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setSelectedFrag("account");
		super.onCreate(savedInstanceState);

		// Non-Amazon builds bind the Google billing service; Amazon builds register an observer
		// with PurchasingManager instead.
		if (!App.isAmazon) {
			mServiceConn = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
					mService = null;
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					mService = IInAppBillingService.Stub.asInterface(service);
				}
			};

			// Binding is asynchronous and onServiceConnected runs later on the main thread, so any
			// launchRemoveAds call further down in this onCreate still sees mService as null.
			bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND"), mServiceConn, Context.BIND_AUTO_CREATE);
		}
		else		{
			InAppObserver observer = new InAppObserver(this);
			PurchasingManager.registerObserver(observer);
		}
		setCustomActionBarTitle("Account");

		// With no stored token the empty layout is shown and all account setup is skipped,
		// including creation of client and the refresh task.
		if (BrasatoUtils.isBlankString(UsersStore.getUserToken(this))) {
			setContentView(R.layout.account_empty_layout);

			TextView wv = (TextView) findViewById(R.id.blurb);
			wv.setText(Html.fromHtml(getResources().getText(R.string.no_account_blurb).toString()));

			updateIcon((ViewGroup) findViewById(R.id.main_col), BrasatoUtils.themeDrawable(R.drawable.white_circle_background,
					this), BrasatoUtils.themeDrawable(R.drawable.menu_account, this));

		} else {

			// Each extra names the screen that sent the user here to pay; each one that is true
			// logs its source and starts the purchase flow, so two true extras would start it
			// twice.
			if (getIntent().getBooleanExtra("fromrenewalwantstopay", false)) {
				App.getTracker(this).trackEvent(this, "Account", "Upgrade", "NeedsRenewal", 1L);
				launchRemoveAds();
			}
			if (getIntent().getBooleanExtra("fromthemeswantstopay", false)) {
				App.getTracker(this).trackEvent(this, "Account", "Upgrade", "Themes", 1L);
				launchRemoveAds();
			}
			
			if (getIntent().getBooleanExtra("fromthemepreviewwantstopay", false)) {
				App.getTracker(this).trackEvent(this, "Account", "Upgrade", "ThemePreview", 1L);
				launchRemoveAds();
			}
			if (getIntent().getBooleanExtra("fromfeaturedthemeswantstopay", false)) {
				App.getTracker(this).trackEvent(this, "Account", "Upgrade", "FeaturedThemes", 1L);
				launchRemoveAds();
			}
			if (getIntent().getBooleanExtra("fromgopremiumbanner", false)) {
				App.getTracker(this).trackEvent(this, "Account", "Upgrade", "GoPremiumBanner", 1L);
				launchRemoveAds();
			}
			
			if (getIntent().getBooleanExtra("fromfilesgopremium", false)) {
				App.getTracker(this).trackEvent(this, "Account", "Upgrade", "FilesGoPremium", 1L);
				launchRemoveAds();
			}

			setContentView(R.layout.account_view);

			Button removeAdsButton = (Button) findViewById(R.id.removeAdsButton);
			ThemeHelper.themeBlueButton(removeAdsButton);

			// Must exist before RefreshAccountInfoOperation runs, since that task and
			// RemovedAdsOperation both send their requests through it.
			client = new DroidClient(this);

			// Draws the locally stored values first; RefreshAccountInfoOperation draws again after
			// the server answers with SUCCESS.
			refreshView();

			App.getTracker(this).trackPageView(this, "/account");
			new RefreshAccountInfoOperation().execute();

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds only when a service was actually delivered; if it never connected or has
		// disconnected, mService is null and no unbind happens.
		if (mService != null) {
			unbindService(mServiceConn);
		}
	}

	@Override
	public void refreshUI()
	{
		this.refreshView();
	}
	/**
	 * On Amazon builds the user-id request is made again on every resume.
	 */
	protected void onResume() {
		super.onResume();

		if (App.isAmazon)
		{
			PurchasingManager.initiateGetUserIdRequest();
		}
		// close the empty-account screen once a user has logged in
		View v = findViewById(R.id.account_empty_layout);
		// finish() here returns from the sign-up screen as soon as a token appears, for example
		// after the user signs in from it.
		if (v != null && !BrasatoUtils.isBlankString(UsersStore.getUserToken(this))) {
			finish();
		}

	}

	/**
	 * Rebuilds every section from the static UsersStore fields, hiding each section whose value is
	 * blank, then rebuilds the schools list. All view lookups assume the account_view layout is
	 * set; on the empty layout they would return null.
	 */
	void refreshView() {

		// show the avatar from its URL
		ImageView defaultAvatar = (ImageView) findViewById(R.id.defaultAvatar);
		ImageView userAvatar = (ImageView) findViewById(R.id.userAvatar);

		if (!BrasatoUtils.isBlankString(UsersStore.avatar)) {
			if (App.isDebug)
				Log.d(LOG_TAG, "Avatar: " + UsersStore.avatar);
			defaultAvatar.setVisibility(View.GONE);
			userAvatar.setVisibility(View.VISIBLE);
			CustUrlImageViewHelper.setCachedCircleCutUrlDrawable(userAvatar, UsersStore.avatar);
		} else {
			// With no avatar URL both image views are hidden, the default one included.
			defaultAvatar.setVisibility(View.GONE);
			userAvatar.setVisibility(View.GONE);
		}

		// Builds the display name: first "Sam" and last "Lee" gives "Sam Lee"; only a first name
		// gives "Sam " with a trailing space; only a last name gives "Lee".
		if (!BrasatoUtils.isBlankString(UsersStore.firstName) || !BrasatoUtils.isBlankString(UsersStore.lastName)) {
			String name = "";

			if (!BrasatoUtils.isBlankString(UsersStore.firstName)) {
				name = UsersStore.firstName + " ";
			}
			if (!BrasatoUtils.isBlankString(UsersStore.lastName)) {
				name = name + UsersStore.lastName;
			}

			
			TextView nameView = (TextView) findViewById(R.id.nameofuser);

			nameView.setText(name);
		} else {
			LinearLayout namebox = (LinearLayout) findViewById(R.id.namebox);
			namebox.setVisibility(View.GONE);

		}

		if (!BrasatoUtils.isBlankString(UsersStore.username)) {
			username = (TextView) findViewById(R.id.username);
			username.setText(UsersStore.username);
		} else {
			LinearLayout usernamebox = (LinearLayout) findViewById(R.id.usernamebox);
			usernamebox.setVisibility(View.GONE);
		}

		if (!BrasatoUtils.isBlankString(UsersStore.email)) {
			email = (TextView) findViewById(R.id.email);
			email.setText(UsersStore.email);
		} else {
			LinearLayout emailbox = (LinearLayout) findViewById(R.id.emailbox);
			emailbox.setVisibility(View.GONE);
		}

		facebooksignin = (Button) findViewById(R.id.facebooksignin);

		googsignin = (Button) findViewById(R.id.goog_sign_in_button);

		LinearLayout facebookConnectSection = (LinearLayout) findViewById(R.id.facebookConnectSection);
		// The whole connect section is hidden only when both the Facebook and Google ids are set;
		// otherwise each button below is hidden individually once its own id is set.
		if (!BrasatoUtils.isBlankString(UsersStore.fbId) && !BrasatoUtils.isBlankString(UsersStore.googId)) {
			facebookConnectSection.setVisibility(View.GONE);
		} else {
			facebookConnectSection.setVisibility(View.VISIBLE);
		}

		if (App.isDebug)
			Log.d(LOG_TAG, "fbId" + UsersStore.fbId);
		if (!BrasatoUtils.isBlankString(UsersStore.fbId)) {
			facebooksignin.setVisibility(View.GONE);
		} else {
			facebooksignin.setVisibility(View.VISIBLE);
		}

		if (App.isDebug)
			Log.d(LOG_TAG, "googID" + UsersStore.googId);
		if (!BrasatoUtils.isBlankString(UsersStore.googId)) {
			googsignin.setVisibility(View.GONE);
		} else {
			googsignin.setVisibility(View.VISIBLE);
		}
		LinearLayout needsRenewalSection = (LinearLayout) findViewById(R.id.needsRenewalSection);
		if (!BrasatoUtils.isBlankString(UsersStore.renewal_dt)) {
			// Dashes are removed from the stored renewal date to form the key that getCalFromKey
			// reads.
			String renewalkey = UsersStore.renewal_dt.replace("-", "");
			Calendar renewalCal = BrasatoUtils.getCalFromKey(renewalkey);
			Calendar now = Calendar.getInstance();

			int daysFromRenewal = UsersStore.getDaysTilExpiration();

			// A renewal time already past shows the expired message in the error color; otherwise
			// getDaysTilExpiration below 45 shows a warning. For example, 30 days shows "will
			// expire in 30 days", while 45 or more hides the section.
			if (renewalCal.getTime().getTime() < now.getTime().getTime()) {
				// have they expired?
				int errColor = Color.parseColor(getResources().getString(R.color.errorColor));
				TextView renewal_message = (TextView) findViewById(R.id.renewal_message_txt);
				renewal_message.setTextColor(errColor);
				renewal_message
						.setText("Your account has expired.  Login to app-site.example to choose how you would like to continue.");
				setRenewalLink();

				needsRenewalSection.setVisibility(View.VISIBLE);
			} else if (daysFromRenewal < 45) {
				// about to expire?
				int warnColor = Color.parseColor(getResources().getString(R.color.warnColor));
				TextView renewal_message = (TextView) findViewById(R.id.renewal_message_txt);
				renewal_message.setTextColor(warnColor);
				renewal_message.setText("Your account will expire in " + daysFromRenewal
						+ " days.  Login to app-site.example to choose how you would like to renew and avoid any service disruption.");
				setRenewalLink();

				needsRenewalSection.setVisibility(View.VISIBLE);
			} else {
				needsRenewalSection.setVisibility(View.GONE);
			}
		} else {
			needsRenewalSection.setVisibility(View.GONE);
		}

		LinearLayout removeAdsSection = (LinearLayout) findViewById(R.id.removeAdsSection);
		// The button's listener is set again on every refresh, replacing the previous one.
		if (hasAds(this)) {
			removeAdsSection.setVisibility(View.VISIBLE);
			Button removeAdsButton = (Button) findViewById(R.id.removeAdsButton);
			removeAdsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					launchRemoveAds();
					App.getTracker(AccountActivity.this).trackEvent(AccountActivity.this, "Account", "Upgrade", "AccountPage", 1L);
				}

			});
		} else {
			removeAdsSection.setVisibility(View.GONE);
		}

		updateSchoolsList();
	}

	/**
	 * Can run many times through refreshView, so the header is added only when none exists, while
	 * the data and the adapter are rebuilt each time.
	 */
	private void updateSchoolsList() {
		ListView schoolsList = (ListView) findViewById(R.id.schoolsList);

		if (schoolsList.getHeaderViewsCount() == 0) {

			LinearLayout v = (LinearLayout) getLayoutInflater().inflate(R.layout.homework_list_group_header, null);
			ViewGroup grp = (ViewGroup) v.findViewById(R.id.hw_list_header_text_holder);
			grp.setBackgroundDrawable(new ColorDrawable(App.getPrimaryBackgroundColor(v.getContext())));
			TextView header = (TextView) v.findViewById(R.id.hw_list_header_text);

			header.setText("Schools");

			schoolsList.addHeaderView(v);
		}

		JSONArray userSchools = SchoolsStore.getUserSchools(this);

		schoolsArrList = new ArrayList<JSONObject>();

		// Entries that cannot be read as objects are skipped after printing the stack trace.
		for (int i = 0; i < userSchools.length(); i++) {
			try {
				schoolsArrList.add(userSchools.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		try {
			JSONObject findSchool = new JSONObject();
			// Always appended last; the click handler below treats the final position as this
			// entry.
			findSchool.put("_isFindSchoolItem", true);
			schoolsArrList.add(findSchool);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		schoolsList.setAdapter(new FindSchoolListViewItemAdapter(this, 0, schoolsArrList));

		schoolsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(LOG_TAG, "Clicked School:" + position);
				// Position 0 is the header, so school rows map to index position-1. With 2 schools
				// the list holds 3 items: positions 1 and 2 open details for indexes 0 and 1, and
				// position 3 (equal to size) opens find-school.
				if (position != 0) {
					if (position == schoolsArrList.size()) {
						NavDialogUtils.openFindSchool(AccountActivity.this);
					} else {
						JSONObject item = schoolsArrList.get(position - 1);

						NavDialogUtils.openSchoolDetails(AccountActivity.this, item.toString(), null);
					}
				}

			}
		});
		// Sets the list's height from its rows after the new adapter is in place.
		BrasatoUtils.setListViewHeightBasedOnChildren(schoolsList);

	}

	/**
	 * Picks the purchase route: Amazon waits for its SDK, Google billing is used when the device
	 * is not Samsung and billing is supported, and every other case opens the upgrade web page.
	 */
	void launchRemoveAds() {
		try {
			if (App.isAmazon)
			{
				new WaitForAmznPaymentsToLoadTask().execute();
			}
			else if (!App.isSamsung && IabHelper.isBillingSupported(this, mService)) {
				// Google billing is available, so start the in-app purchase
				Bundle buyIntentBundle;
				if (App.isLocal) {
					// Uses billing API version 3 and passes the user token as the developer
					// payload, which onActivityResult and ConsumeAnyRenewals later compare with
					// the current token.
					buyIntentBundle = mService.getBuyIntent(3, getPackageName(), testProductId, "inapp", UsersStore
							.getUserToken(this));
				} else {
					buyIntentBundle = mService.getBuyIntent(3, getPackageName(), productId, "inapp", UsersStore
							.getUserToken(this));
				}
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// no buy intent: try to apply an already owned renewal instead
				if (pendingIntent == null || pendingIntent.getIntentSender() == null) {
					new ConsumeAnyRenewals().execute("applyRenewal");
					App.getTracker(this).trackEvent(this, "InApp", "AccountPurchase", "PendingIntentOrSenderNull");

				} else {
					// the result arrives in onActivityResult
					startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer
							.valueOf(0), Integer.valueOf(0));
					App.getTracker(this).trackPageView(this, "/remove-ads");
				}

			} else {
				Intent payForThemeIntent = new Intent(AccountActivity.this, PayForRenewalWebViewActivity.class);
				payForThemeIntent.putExtra("title", "app-site.example/upgrade-to-premium-account");
				NavDialogUtils.openActivityFromBottom(AccountActivity.this, payForThemeIntent);

				App.getTracker(this).trackPageView(this, "/openMyhwRemoveAds/clicked");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles only request 1001 with data present. RESPONSE_CODE defaults to 0 when absent, so
	 * success needs RESULT_OK and a zero code. The purchase must then pass signature verification
	 * (skipped for the test SKU in local builds) and carry the current user token as its payload
	 * before RemovedAdsOperation records it with its purchase token.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001 && data != null) {

			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);

			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			if (resultCode == RESULT_OK && responseCode == 0) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					boolean skipV = false;

					if (App.isLocal && sku.equals(testProductId))
						skipV = true;

					if (App.isDebug)
						Log.d(LOG_TAG, "Purchased:" + sku);
					// Make sure the purchase is valid!!!
					if (skipV || Security.verifyPurchase("123456", purchaseData, dataSignature)) {
						// The payload was the token at purchase time, so this fails if the stored
						// token has changed since then.
						if (jo.getString("developerPayload").equals(UsersStore.getUserToken(this))) {
							new RemovedAdsOperation().execute(jo.getString("purchaseToken"));
						} else {
							Log.e(LOG_TAG,
									"Developer verification failed...make sure they're on same device they purchased from...");
						}
					} else {
						Log.e(LOG_TAG, "Signature verification failed....");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				if (App.isDebug)
					Log.d(LOG_TAG, "something failed on google payments...most likely payment was cancelled");
			}
		}
	}

	void setRenewalLink() {
		Button renewal_link = (Button) findViewById(R.id.renewal_link);
		renewal_link.setText(Html.fromHtml(getResources().getString(R.string.renewal_lnk_txt)));
		renewal_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(AccountActivity.this, NeedRenewalDialogActivity.class);

				NavDialogUtils.openActivity(AccountActivity.this, i);
				App.getTracker(AccountActivity.this).trackPageView(AccountActivity.this, "/openMyhwRenewal/clicked");
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The sign-out menu appears only for a signed-in user.
		if (!BrasatoUtils.isBlankString(UsersStore.getUserToken(this)))
		{
			getSupportMenuInflater().inflate(R.menu.options_menu_account, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem signOutActionItem = menu.findItem(R.id.options_menu_signout);

		if (signOutActionItem != null) {
			// The item's custom action view receives the tap, so the listener is attached to that
			// view rather than handled as a menu selection.
			View addActionView = signOutActionItem.getActionView();

			addActionView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View item) {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					// The spinner is tagged "dialog" so LogoutOperation.onPostExecute can find it,
					// update it and dismiss it.
					SpinnerDialogFragment.newInstance(null, "Logging Out").show(ft, "dialog");

					new LogoutOperation().execute();
				}
			});

			themifyMenuItem(addActionView);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Hands off to LoginActivity with a flag and closes this page, so it is rebuilt fresh when
	 * reopened.
	 */
	public void fbConnect(View view) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("straightupFBlogin", true);
		startActivity(intent);
		finish();
	}

	public void googConnect(View view) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("googConnectlogin", true);
		startActivity(intent);
		finish();
	}

	public void setAmznPurchaseSDKavailable(boolean amznPurchaseSDKavailable) {
		this.amznPurchaseSDKavailable = amznPurchaseSDKavailable;
	}

	/**
	 * Records the upgrade with the server's renewals endpoint and returns "SUCCESS" only for HTTP
	 * 200 with a JSON body, the server message for other statuses, and null for any exception. The
	 * purchase token argument is optional; removeAds() passes none, leaving purchaseToken null.
	 */
	private class RemovedAdsOperation extends AsyncTask<String, Void, String> {
		String purchaseToken;

		@Override
		protected String doInBackground(String... arg0) {
			try {
				if (App.isDebug)
					Log.d(LOG_TAG, "RemovedAdsOperation ");
				RestClient httpclient = new RestClient();
				// Then the http call
				HttpPost httpost = new HttpPost(App.syncUri + "renewals");
				if (arg0 != null && arg0.length > 0)
					purchaseToken = arg0[0];
				// Required for this sync URL
				httpost.setHeader("Authorization", "OAuth " + UsersStore.getUserToken(AccountActivity.this));
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");

				JSONObject jsonobj = new JSONObject();

				// The body carries the app version and device id plus two fixed values.
				jsonobj.put("av", BrasatoUtils.getVersion(AccountActivity.this));
				jsonobj.put("di", UsersStore.getDeviceId(AccountActivity.this));
				jsonobj.put("rwa", false);
				jsonobj.put("m", "4.99");

				StringEntity se = new StringEntity(jsonobj.toString(), "UTF-8");
				httpost.setEntity(se);
				if (App.isDebug)
					Log.d(LOG_TAG, "sending request:" + httpost.getURI());

				client.executeRequest(httpclient, httpost);

				if (httpclient.getStatusCode() == 200) {
					// fails with a JSONException if the response isn't JSON
					new JSONObject(httpclient.getResponse());
					if (App.isDebug)
						Log.d(LOG_TAG, "Updating Info:" + httpclient.getResponse());

					return "SUCCESS";
				}
				return httpclient.getMessage();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (DroidClient.ServiceIssuesException sie) {
				sie.printStackTrace();
			} catch (DroidClient.NoNetworkException nne) {
				nne.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (removeAdsSection != null)
				removeAdsSection.setVisibility(View.GONE);
			// Consumption is attempted whatever the server result, whenever Amazon's SDK is not
			// marked available and Google billing is supported.
			if (!amznPurchaseSDKavailable) {
				if (IabHelper.isBillingSupported(AccountActivity.this, mService)) {
					new ConsumePurchaseTask().execute(purchaseToken);

				}
			}
			if ("SUCCESS".equals(result)) {

				App.getTracker(AccountActivity.this).trackEvent(AccountActivity.this, "Account", "Upgrade", "Success", 1L);
				// The purchase token serves as the transaction id, with the current time in
				// milliseconds used when there is none.
				App.getTracker(AccountActivity.this).trackCommerce(AccountActivity.this,
						(purchaseToken != null ? purchaseToken : System.currentTimeMillis() + ""), "Upgrade Account",
						"com.renlavel.removeads", "Upgrades", 3.50d);

				UsersStore.clearAdInfo(AccountActivity.this);
				BrasatoUtils.showDefaultAfterAccountPurchase(AccountActivity.this);
			} else {
				// On any non-SUCCESS result the user is asked to send the receipt, then sent to
				// the default post-login screen.
				FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
				AlertDialogFragment.newInstance("Error Saving Purchase",
						"Please email your receipt to contactus@support.example for help.").show(ft1, "dialog");
				BrasatoUtils.showDefaultAfterLogin(AccountActivity.this);
			}
		}
	}

	private class RefreshAccountInfoOperation extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// Runs on a background thread; only the result "SUCCESS" triggers the redraw and the
			// purchase check below.
			return Util.refreshAccountInformation(AccountActivity.this, client);
		}

		@Override
		protected void onPostExecute(String result) {
			// dismiss the progress dialog
			DialogFragment ft = (DialogFragment) AccountActivity.this.getSupportFragmentManager().findFragmentByTag("dialog");
			if (ft != null) {
				ft.dismissAllowingStateLoss();
			}

			if ("SUCCESS".equals(result)) {

				refreshView();

				// only when Google in-app billing is available
				if (IabHelper.isBillingSupported(AccountActivity.this, mService)) {

					// with ads an owned renewal is applied, otherwise it is just consumed
					if (AdsActivity.hasAds(AccountActivity.this))
						new ConsumeAnyRenewals().execute("applyRenewal");
					else
						new ConsumeAnyRenewals().execute("justConsume");
				}
			}

		}
	}

	/**
	 * Consumes one Google purchase token so the same SKU can be bought again. It reads arg0[0], so
	 * it must be given exactly one argument.
	 */
	public class ConsumePurchaseTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			if (App.isDebug)
				Log.d(LOG_TAG, "ConsumePurchaseTask -" + arg0[0]);
			String purchaseToken = arg0[0];

			try {

				mService.consumePurchase(3, getPackageName(), purchaseToken);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return "";
		}
	}

	/**
	 * Reads the user's owned in-app items from Google billing. With the argument "applyRenewal",
	 * each matching SKU is verified and recorded through RemovedAdsOperation, which consumes it
	 * afterwards; with any other argument it is only consumed.
	 */
	private class ConsumeAnyRenewals extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			try {
				if (App.isDebug)
					Log.d(LOG_TAG, "ConsumeAnyRenewals: " + arg0[0]);
				boolean applyRenewal = false;

				if (arg0[0].equals("applyRenewal"))
					applyRenewal = true;

				// A null continuation token requests only the first page of owned items.
				Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
				int response = ownedItems.getInt("RESPONSE_CODE");
				if (response == 0) {
					ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");

					if (ownedSkus != null) {
						if (App.isDebug)
							Log.d(LOG_TAG, "Owned Purchases: " + ownedSkus.toString());
					} else {
						if (App.isDebug)
							Log.d(LOG_TAG, "No Owned SKUS");

					}

					// The SKU, data and signature lists are parallel and matched by index i.
					for (int i = 0; i < purchaseDataList.size(); ++i) {
						String purchaseData = purchaseDataList.get(i);

						String sku = ownedSkus.get(i);
						JSONObject pd = new JSONObject(purchaseData);
						boolean skipV = false;
						String signature = null;
						// signature is still null at this point, so this reduces to "local build
						// and test SKU"; only otherwise is the signature read from the list.
						if (signature == null && App.isLocal && sku.equals(testProductId))
							skipV = true;
						else {
							if (signatureList != null)
								signature = signatureList.get(i);
						}
						if (sku.equals(productId) || (App.isLocal && sku.equals(testProductId))) {
							if (App.isDebug)
								Log.d(LOG_TAG, "Unconsumed Renewal!!!" + pd.toString());

							if (applyRenewal) {// if we want to apply the
												// renewal then make sure it's
												// valid
								if (!skipV && !Security.verifyPurchase("123456", purchaseData, signature)) {
									if (App.isDebug)
										Log.d(LOG_TAG, " Signature verification failed....");
									String devString = "";
									if (pd != null)
										devString = pd.getString("developerPayload");

									App.getTracker(AccountActivity.this).trackEvent(AccountActivity.this, "InApp",
											"AccountPurchaseSigVerificationFailedForPayload", devString);
								} else {
									if (pd.getString("developerPayload").equals(UsersStore.getUserToken(AccountActivity.this))) {
										App.getTracker(AccountActivity.this).trackEvent(AccountActivity.this, "InApp",
												"AccountPurchase", "Restored!");
										new RemovedAdsOperation().execute(pd.getString("purchaseToken"));
									} else {
										if (App.isDebug)
											Log.d(LOG_TAG,
													"Developer verification failed...make sure they're on same device they purchased from...");
										App.getTracker(AccountActivity.this).trackEvent(AccountActivity.this, "InApp",
												"AccountPurchase", "DevVerificationFailed!");
									}
								}
							} else// just consume
							{
								new ConsumePurchaseTask().execute(pd.getString("purchaseToken"));
							}
						}
					}
				}
			} catch (RemoteException re) {
				re.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "";
		}
	}

	/**
	 * Syncs pending changes first and only then clears local account data, so any exception from
	 * the sync leaves the user signed in with data intact. Results: "SUCCESS", "nonetwork",
	 * "needsrenewal", or an empty string for a JSONException.
	 */
	private class LogoutOperation extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {

			String error = "";
			// send a sync!!!!
			try {

				Sync.syncNoResponse(AccountActivity.this);
				// Clears ad info, schools, user, homework and theme data in turn, then reloads the
				// now-empty store.
				UsersStore.clearAdInfo(AccountActivity.this);
				SchoolsStore.saveUserSchools(AccountActivity.this, new JSONArray());
				UsersStore.logout(AccountActivity.this);
				MyHwStore.logoutHwStuff(AccountActivity.this);
				ThemeStore.clearOnLogout(AccountActivity.this);
				MyHwStore.refreshData(AccountActivity.this);
				error = "SUCCESS";
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				error = "nonetwork";
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				error = "nonetwork";
				e.printStackTrace();
			} catch (DroidClient.ServiceIssuesException sie) {
				error = "nonetwork";
				sie.printStackTrace();
			} catch (DroidClient.NoNetworkException nne) {
				error = "nonetwork";
				nne.printStackTrace();
			} catch (NeedsRenewalException e) {
				e.printStackTrace();
				error = "needsrenewal";
			}
			return error;
		}

		@Override
		protected void onPostExecute(String result) {
			// dismiss the progress dialog
			DialogFragment ft = (DialogFragment) AccountActivity.this.getSupportFragmentManager().findFragmentByTag("dialog");

			if ("SUCCESS".equals(result)) {
				if (ft != null) {
					// Assumes the "dialog" fragment holds a ProgressDialog, as the
					// SpinnerDialogFragment shown at sign-out provides.
					ProgressDialog pd = (ProgressDialog) ft.getDialog();
					pd.setIndeterminate(false);
					pd.setMessage("Success");
				}
				// After a successful logout, updates widgets, opens the login screen and closes
				// this page.
				Sync.forceWidgetUpdate(AccountActivity.this);

				NavDialogUtils.openLogin(AccountActivity.this);

				finish();
			} else {
				if ("needsrenewal".equals(result)) {
					// A renewal-required sync sets the expiration warning and opens the renewal
					// dialog instead of showing an error.
					UsersStore.setExpirationWarning(AccountActivity.this, true);

					Intent i = new Intent(AccountActivity.this, NeedRenewalDialogActivity.class);

					NavDialogUtils.openActivity(AccountActivity.this, i);
				} else {
					// An empty result (from a JSONException) gives just "Please try again." and a
					// blank line.
					String message = "Please try again.\n" + result;

					if ("nonetwork".equals(result)) {
						message = "Changes could not by sync'd.  Check your network signal and try again.";
					}

					Dialog d = new AlertDialog.Builder(AccountActivity.this).setTitle("Error On Logout").setMessage(
							message).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

							dialog.dismiss();
						}
					}).create();
					d.show();

				}
			}

			// The spinner is closed on every outcome.
			if (ft != null)
				ft.dismissAllowingStateLoss();

		}
	}

	/**
	 * Records the upgrade without a purchase token, so nothing is consumed with a known token
	 * afterwards.
	 */
	public void removeAds() {
		new RemovedAdsOperation().execute();
	}
	/**
	 * Polls amznPurchaseSDKavailable up to 10 times, 100 ms apart, so it waits about one second at
	 * most. onPostExecute then either starts the Amazon purchase or, if the flag is still false,
	 * opens the upgrade web page like the non-billing route in launchRemoveAds.
	 */
	private class WaitForAmznPaymentsToLoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// wait up to about one second for the Amazon purchase SDK
			int attempts = 0;
			while (!AccountActivity.this.amznPurchaseSDKavailable && attempts<10) {
				try {
					if (App.isDebug)
						Log.d(LOG_TAG, "amazonPurchaseSDK not available:"+attempts);
					Thread.sleep(100);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				attempts++;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			if (AccountActivity.this.amznPurchaseSDKavailable) {
				PurchasingManager.initiatePurchaseRequest("com.renlavel.removeads");
			}
			else
			{
				Intent payForThemeIntent = new Intent(AccountActivity.this, PayForRenewalWebViewActivity.class);
				payForThemeIntent.putExtra("title", "app-site.example/upgrade-to-premium-account");
				NavDialogUtils.openActivityFromBottom(AccountActivity.this, payForThemeIntent);
				App.getTracker(AccountActivity.this).trackPageView(AccountActivity.this, "/openMyhwRemoveAds/clicked");
			}
		}
	}
}
