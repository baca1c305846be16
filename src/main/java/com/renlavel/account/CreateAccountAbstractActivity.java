/*
 * Runs a sign-up screen that collects email, username, password, age and gender, or uses a stored
 * Facebook token instead, and registers the account with the sync server. setupContent must run
 * first because it binds the views and creates the client that createAccount and the background
 * task later use. createAccount validates the fields on the UI thread, shows a spinner dialog and
 * starts CreateAccountOperation. That task builds a JSON payload and posts it; on success it logs
 * the user in locally and seeds syncing. The task hands its outcome back through display_error_msg
 * and a "SUCCESS" or "ERROR" result, which onPostExecute turns into navigation or an error line.
 */
package com.renlavel.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.brasato.util.DroidClient;
import com.brasato.util.BrasatoUtils;
import com.brasato.util.KeyValueEditText;
import com.brasato.util.RestClient;
import com.brasato.widget.AlertDialog;
import com.brasato.widget.DialogFragment;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.activities.AboutActivity;
import com.renlavel.db.ChangesToSync;
import com.renlavel.db.MyHwStore;
import com.renlavel.db.RewardsStore;
import com.renlavel.db.UsersStore;
import com.renlavel.frags.KeyValueListDialogFragment;
import com.renlavel.frags.SpinnerDialogFragment;
import com.renlavel.ui.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.holoeverywhere.app.Dialog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields and client stay null until setupContent runs, so createAccount and the task
 * depend on that call happening first.
 */
public class CreateAccountAbstractActivity extends BaseActivity {

	private static final String LOG_TAG = "CreateAccountAbstractActivity";
	EditText emailAddress;
	EditText username;
	EditText password;
	EditText age;

	/**
	 * isfb and fbtoken are set together, only when the stored temporary Facebook info has a
	 * non-empty "t"; isfb then skips every field check and switches the payload to the token
	 * alone.
	 */
	boolean isfb = false;
	String fbtoken = null;
	TextView fbinfotext;
	TextView errorText;
	KeyValueEditText gender;
	DroidClient client;
	/**
	 * Overwritten in doInBackground from the launching intent's "isFree" extra, so its initial
	 * value is not what the request uses.
	 */
	boolean isFree = false;

	void setupContent(Bundle savedInstanceState) {
		setCustomActionBarTitle("Create Account");

		client = new DroidClient(this);
		NavDialogUtils.setContentView(this, R.layout.account_create_fragment);

		fbinfotext = (TextView) findViewById(R.id.fbinfotext);

		errorText = (TextView) findViewById(R.id.errorText);

		emailAddress = (EditText) findViewById(R.id.emailAddress);

		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		age = (EditText) findViewById(R.id.age);
		gender = (KeyValueEditText) findViewById(R.id.gender);
		JSONObject tfbinfo = MyHwStore.getTempFacebookInfo(this);
		// A missing object and one whose "t" is "" are treated alike: both fall through to the
		// manual form.
		if (tfbinfo != null && !tfbinfo.optString("t", "").equals("")) {
			emailAddress.setVisibility(View.GONE);
			username.setVisibility(View.GONE);
			password.setVisibility(View.GONE);
			age.setVisibility(View.GONE);
			gender.setVisibility(View.GONE);

			fbinfotext.setVisibility(View.VISIBLE);
			fbtoken = tfbinfo.optString("t");
			isfb = true;
			App.getTracker(this).trackPageView(this, "/signup/facebook");
		} else {
			
			App.getTracker(this).trackPageView(this, "/signup");
			// Opens the gender picker on ACTION_UP; returning false lets the touch still reach the
			// field's normal handling.
			gender.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						showListDialog(gender, UsersStore.GENDERS, "Gender");
					}
					return false;
				}
			});
			// The email field is prefilled only when a non-empty address comes back; otherwise it
			// keeps the layout's content.
			String accountEmail = BrasatoUtils.getEmail(this);
			if (accountEmail != null && !"".equals(accountEmail)) {
				emailAddress.setText(accountEmail);
			}

		}

		TextView createTermsLink = (TextView) findViewById(R.id.create_terms_link);
		createTermsLink.setText("terms of use");
		createTermsLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AboutActivity.showTerms(v);
			}
		});

	}

	/**
	 * Shows a KeyValueListDialogFragment bound to mainView under the tag "dialog", the same tag
	 * the spinner uses, then hides the keyboard using mainView's window token.
	 */
	public void showListDialog(KeyValueEditText mainView,
			Map<String, String> hwTypes, String title) {

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		// Create and show the dialog.
		DialogFragment newFragment = KeyValueListDialogFragment.newInstance(
				mainView, hwTypes, title);
		newFragment.show(ft, "dialog");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(mainView.getWindowToken(), 0);
		}
	}

	/**
	 * Nothing here hides the error line again, so a message stays visible until replaced by a
	 * later one.
	 */
	void setError(String errmsg) {
		errorText.setText(errmsg);
		errorText.setVisibility(View.VISIBLE);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so a blank email with a short
	 * password reports only "email cannot be blank".
	 */
	public void createAccount(View view) {
		if (!isfb) {
			if (BrasatoUtils.isBlankString(emailAddress.getText().toString())) {
				setError("email cannot be blank");
				return;
			} else if (!emailAddress.getText().toString().contains("@")) {
				setError("You must enter a valid email address");
				return;
			} else if (BrasatoUtils.isBlankString(username.getText().toString())) {
				setError("username cannot be blank");
				return;
			} else if (BrasatoUtils.isBlankString(age.getText().toString())) {
				setError("age cannot be blank");
				return;
			} else if (BrasatoUtils.isBlankString(gender.getText().toString())) {
				setError("gender cannot be blank");
				return;
			} else if (password.getText().toString().length() < 6) {
				setError("Passwords must be at least 6 characters");
				return;
			} else {
				// Age is checked last: "12" shows the under-13 dialog plus an error line, "121" is
				// rejected, "120" and "13" pass, and non-numeric text such as "abc" throws during
				// parsing and lands in the catch.
				try {
					if (Integer.parseInt(age.getText().toString()) < 13) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("Under 13 Accounts");
						builder.setMessage("Students under 13 should have their parent or guardian create their myHomework account.");
						builder.setPositiveButton("Learn More",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										Intent yWelcome = new Intent(
												CreateAccountAbstractActivity.this,
												WebViewActivity.class);
										yWelcome.putExtra("title",
												"Under 13 Terms of Use");
										yWelcome.putExtra("url",
												"https://studyplanner.example/terms_young_users?isapp=t");

										startActivity(yWelcome);

										dialog.dismiss();
									}
								});
						builder.setNegativeButton("Ok",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

						Dialog d = builder.create();
						d.show();
						setError("Age must be at least 13");
						return;
					} else if (Integer.parseInt(age.getText().toString()) > 120) {
						setError("Age must be less than 120");
						return;
					}
				} catch (Exception e) {
					setError("Age must be a number");

					return;
				}

			}
		}

		// The spinner is shown under the tag "dialog" so onPostExecute can find and dismiss it.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		DialogFragment newFragment = SpinnerDialogFragment.newInstance(null,
				"Creating Account");
		newFragment.show(ft, "dialog");
		new CreateAccountOperation(CreateAccountAbstractActivity.this)
				.execute();

	}

	/**
	 * An inner class, so it reads the activity's fields directly; doInBackground returns "SUCCESS"
	 * or "ERROR", and display_error_msg carries the reason to onPostExecute.
	 */
	private class CreateAccountOperation extends
			AsyncTask<String, Void, String> {
		private Context myCtx;
		String display_error_msg;

		public CreateAccountOperation(Context ctx) {
			myCtx = ctx;
		}

		protected String doInBackground(String... urls) {
			// Without a device token no request is made, since the Authorization header is built
			// from that token.
			if (UsersStore.getDeviceToken(myCtx) == null) {
				display_error_msg = "Internet failed.  Do you have a wifi or network signal?";
				return "ERROR";
			}
			JSONObject payload = new JSONObject();
			JSONObject lastGeo = UsersStore.getLastGeo(myCtx);
			// optDouble returns 9999 when a key is absent, so location is sent only when both
			// coordinates exist; {"lat":1.5,"lng":2.0} becomes "l":[1.5,2.0].
			if (lastGeo != null && lastGeo.optDouble("lat", 9999) != 9999
					&& lastGeo.optDouble("lng", 9999) != 9999) {
				JSONArray ll = new JSONArray();
				try {
					ll.put(lastGeo.getDouble("lat"));
					ll.put(lastGeo.getDouble("lng"));
					payload.put("l", ll);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			// A true extra adds "ss" to the payload; false turns rewards off locally before the
			// request is sent.
			isFree = getIntent().getBooleanExtra("isFree", false);
			if (isFree) {
				try {
					payload.put("ss", "brasato");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {
				MyHwStore.setRewardsEnabled(myCtx, false);
			}
			// The Facebook path sends only "f"; the manual path sends u, p, e, a and g. Both add
			// "v" and "s", which holds the device time zone ID and the "b" array from app
			// settings. A JSONException here is only printed, and the request still goes out with
			// the keys added so far.
			try {
				if (isfb) {
					payload.put("f", fbtoken);
				} else {
					payload.put("u", username.getText().toString());
					payload.put("p", password.getText().toString());
					payload.put("e", emailAddress.getText().toString());
					// Parsed again from the field; on this path createAccount has already accepted
					// it as a number between 13 and 120.
					payload.put("a",
							Integer.parseInt(age.getText().toString()));
					payload.put("g", gender.getKeyString());
				}
				payload.put("v", BrasatoUtils.getVersion(myCtx));
				JSONObject settings = new JSONObject();
				settings.put("t", TimeZone.getDefault().getID());
				settings.put("b",
						MyHwStore.getAppSettings(myCtx).optJSONArray("b"));
				payload.put("s", settings);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			RestClient httpclient = new RestClient();
			HttpPost httpost = new HttpPost(App.syncUri + "users");
			httpost.setHeader("Authorization", "OAuth "
					+ UsersStore.deviceToken);

			try {
				StringEntity se = new StringEntity(payload.toString(), "UTF-8");

				// Set HTTP parameters
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				if (App.isDebug)
					Log.d(LOG_TAG, "sending request:" + httpost.getURI());
				// Logs a copy of the payload, leaving the original that was sent unchanged.
				if (App.isDebug) {
					// Keep the password and the Facebook token out of the log
					JSONObject loggedPayload = new JSONObject(payload.toString());
					loggedPayload.remove("p");
					loggedPayload.remove("f");
					Log.d(LOG_TAG, "payload=" + loggedPayload.toString());
				}
				client.executeRequest(httpclient, httpost);
				// 201 means the account was created. The response fields are stored through
				// loginUser, then the account is marked as made after payment, local changes are
				// queued for sync and a reward is recorded.
				if (httpclient.getStatusCode() == 201) {
					JSONObject rejson = new JSONObject(httpclient.getResponse());
					UsersStore.loginUser(myCtx, rejson.optString("u"),
							emailAddress.getText().toString(),
							rejson.optString("t"), rejson.optString("rdt"),
							UsersStore.fbToken, rejson.optString("f"), rejson
									.optString("l"), rejson.optString("a"),
							rejson.optString("goog_i"),
							rejson.optString("fb_i"),
							rejson.optString("g"),
							rejson.optString("dob"));
					MyHwStore.madeAcccountAfterPayment(myCtx);

					ChangesToSync.initChangesFromLocal(myCtx);
					RewardsStore.setRewardEarned(myCtx, "creating your account!");

					return "SUCCESS";
				} else if (httpclient.getStatusCode() == 400) {
					JSONObject rejson = new JSONObject(httpclient.getResponse());
					display_error_msg = rejson.optString(
							"error_description", "Please try again later.");
					App.getTracker(myCtx).trackEvent(myCtx,"SignUp","Failed",display_error_msg);
				} else {
					display_error_msg = "Please try again later";

				}

				return "ERROR";

			} catch (JSONException e) {
				display_error_msg = e.getMessage();
			} catch (UnsupportedEncodingException e) {
				display_error_msg = e.getMessage();
			} catch (HttpHostConnectException e) {
				display_error_msg = e.getMessage();
			} catch (DroidClient.ServiceIssuesException e) {
				display_error_msg = e.getMessage();
			} catch (DroidClient.NoNetworkException e) {
				display_error_msg = e.getMessage();
			}

			return "ERROR";
		}

		/**
		 * Dismisses whatever fragment holds the "dialog" tag, records a success or failure page
		 * view for the Facebook or manual path, then either moves on through showDefaultAndSync or
		 * shows display_error_msg.
		 */
		protected void onPostExecute(String result) {
			DialogFragment ft = (DialogFragment) getSupportFragmentManager()
					.findFragmentByTag("dialog");
			if (ft != null)

				ft.dismiss();
			if ("SUCCESS".equals(result)) {
				if (isfb)
					App.getTracker(myCtx).trackPageView(myCtx,"/signup/facebook/success");
				else
					App.getTracker(myCtx).trackPageView(myCtx,"/signup/success");					
					
				BrasatoUtils.showDefaultAndSync(CreateAccountAbstractActivity.this);

			} else {
				if (isfb)
					App.getTracker(myCtx).trackPageView(myCtx,"/signup/facebook/failed");
				else
					App.getTracker(myCtx).trackPageView(myCtx,"/signup/failed");					
				
				setError(display_error_msg);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * Finishes the activity, then replaces the default exit animation with a slide to the right.
	 */
	@Override
	public void onBackPressed() {

		finish();
		overridePendingTransition(R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_right_exit);
	}

}
