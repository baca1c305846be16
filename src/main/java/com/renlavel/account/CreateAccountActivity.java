/*
 * Collects an email and password for a new account, checks them on the UI thread, then posts a
 * JSON sign-up request from a background task. createAccount validates the fields, shows a
 * progress dialog tagged "dialog" and starts CreateAccountTask. The task's constructor copies the
 * field values into the payload, and the background step adds location, free-account and settings
 * data and calls the server. showResult then closes the dialog and either starts a sync or shows
 * the error. A static creationInProgress flag, shared by every instance, keeps a second request
 * from starting while one runs.
 */
package com.renlavel.account;

import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.AppUtils;
import app.common.ColoredTitleBuilder;
import app.dialog.IndeterminateProgressDialogFragment;
import app.planner.ChangeTracker;
import app.planner.HomeworkStore;
import app.planner.UserStore;

import org.apache.http.client.methods.HttpPost;

import org.apache.http.conn.HttpHostConnectException;

import org.apache.http.entity.StringEntity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;

import com.brasato.widget.EditText;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.activities.AboutActivity;
import com.renlavel.ui.UIUtils;
import com.renlavel.homework.help.HHWebViewActivity;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountActivity extends BaseActivity {

	EditText emailField;
	EditText passwordField;
	EditText ageField;

	TextView errorText;

	/**
	 * Shared by all instances of the activity and read or written only under the class lock. It is
	 * set in the background step and cleared in showResult for every result except
	 * ALREADYINPROGRESS.
	 */
	static boolean creationInProgress;

	/**
	 * Filled in the background step from the "isFree" intent extra; false adds no "ss" key and
	 * turns rewards off.
	 */
	boolean isFreeAccount = false;
	ApiClient apiClient;

	/**
	 * Writes the message to the error line and makes it visible; a later call replaces the text.
	 */
	void showError(String error) {
		errorText.setText(error);
		errorText.setVisibility(TextView.VISIBLE);
	}

	/**
	 * Called from onCreate; the ApiClient is created here, before any task can run, because the
	 * task reads it from the activity.
	 */
	void setupViews(Bundle savedInstanceState) {
		apiClient = new ApiClient(this);

		setContentView(R.layout.activity_createaccount);
		applyToolbarStyle();
		setToolbarTitle("Create Account");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		errorText = (TextView) findViewById(R.id.errorText);
		emailField = (EditText) findViewById(R.id.emailField);
		passwordField = (EditText) findViewById(R.id.passwordField);
		ageField = (EditText) findViewById(R.id.ageField);
		ageField.setVisibility(EditText.GONE);

		App.getTracker(this).trackPageView(this, "/signup");

		TextView termsText = (TextView) findViewById(R.id.tosTextView);
		termsText.setText("terms of use");
		termsText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.showTerms(v);
			}
		});

		// Enter on the password field submits the form. Both the down and the up event return
		// true, so the key is consumed, but only ACTION_DOWN calls createAccount, so one press
		// sends one request.
		passwordField.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						createAccount(v);
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * The checks run in order and stop at the first failure, each writing its message through
	 * showError: blank email, no "@", blank age, a password under 6 characters, then the age range
	 * 13 to 120. A five-character password such as "abcde" is refused and a six-character one
	 * passes. Only when every check passes are the dialog and the task started.
	 */
	public void createAccount(final View v) {
		if (AppUtils.isBlank(emailField.getText().toString())) {
			showError("Email cannot be blank.");
			return;
		}
		if (!emailField.getText().toString().contains("@")) {
			showError("You must enter a valid email address.");
			return;
		}
		ageField.setText("13"); // the age field is hidden, so a fixed age is sent
		if (AppUtils.isBlank(ageField.getText().toString())) {
			showError("Age cannot be blank.");
			return;
		} else {
			if (passwordField.getText().toString().length() < 6) {
				showError("Passwords must be at least 6 characters.");
				return;
			}
			// Any parse failure, such as a non-numeric string, is caught here and reported as "Age
			// must be a number".
			try {
				int age = Integer.parseInt(ageField.getText().toString());
				if (age < 13) {
					// An age under 13 shows a dialog that offers the under-13 terms page in a web
					// view and records the view, and it also leaves an error on the form.
					ColoredTitleBuilder builder = new ColoredTitleBuilder(this);

					App.getTracker(v.getContext()).sendEventWithLabel(v.getContext(), "Create Account",
							"Under13Alert", "Viewed");
					builder.setTitle("Under 13 Accounts");
					builder.setMessage("Students under 13 should have their parent or guardian create their StudyPlanner account.");
					builder.setPositiveButton("Learn More",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											CreateAccountActivity.this,
											HHWebViewActivity.class);
									intent.putExtra("title",
											"Under 13 Terms of Use");
									intent.putExtra(
											"url",
											"https://studyplanner.example/terms_young_users?isapp=t");

									startActivity(intent);
									dialog.dismiss();

									App.getTracker(CreateAccountActivity.this)
											.sendEventWithLabel(CreateAccountActivity.this,
													"Create Account",
													"Under13Alert",
													"LearnMoreViewed");
								}
							});

					builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					});

					builder.create().show();
					showError("Age must be at least 13");
					return;
				} else if (age > 120) {
					showError("Age must be less than 120");
					return;
				}
			} catch (Exception ex) {
				showError("Age must be a number");
				return;
			}
		}

		// The dialog is tagged "dialog" so that showResult can find and dismiss it by that tag.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		IndeterminateProgressDialogFragment progressDialog = IndeterminateProgressDialogFragment
				.newInstance(null, "Creating Account");
		progressDialog.show(ft, "dialog");

		CreateAccountTask t = new CreateAccountTask(this);
		// Runs on the thread pool rather than the default serial executor, so it does not queue
		// behind other AsyncTasks; duplicates are stopped by the static flag instead.
		t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	/**
	 * Raw AsyncTask whose doInBackground and onPostExecute only cast and forward. The result is
	 * one of "SUCCESS", "ERROR" or "ALREADYINPROGRESS".
	 */
	private class CreateAccountTask extends AsyncTask {
		private String email = null;
		private JSONObject payload = null;
		private Context context;
		String errorMessage;

		/**
		 * Runs on the UI thread, so this is where the field values are read. The password, email,
		 * age and app version go into the payload now, and the background step adds the rest. A
		 * JSONException is printed and leaves the payload partly filled.
		 */
		public CreateAccountTask(Context context) {
			super();
			this.context = context;
			payload = new JSONObject();
			try {
				payload.put("p", passwordField.getText().toString());
				payload.put("e", emailField.getText().toString());
				email = emailField.getText().toString();
				payload.put("a", Integer.parseInt(ageField.getText().toString()));
				payload.put("v", AppUtils.getAppVersion(context));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		protected String createAccountInBackground(String... params) {
			// The flag is checked and set under a lock, so only one of two tasks started at the
			// same moment can pass this check.
			synchronized (CreateAccountActivity.class) {
				if (creationInProgress) {
					return "ALREADYINPROGRESS";
				} else {
					creationInProgress = true;
				}
			}
			// Without a device token no request is made. The flag is already set at this point,
			// and showResult clears it because the result is ERROR.
			if (UserStore.getDeviceToken(context) == null) {
				errorMessage = "Internet failed.  Do you have a wifi or network signal?";
				return "ERROR";
			}

			JSONObject latlng = UserStore.getGeoJson(context);

			// optDouble returns 9999 when a key is missing or not a number, so 9999 acts as a
			// sentinel. A missing "lng" leaves out the "l" array entirely, while both values
			// present give [lat, lng].
			if (latlng != null && latlng.optDouble("lat", 9999) != 9999
					&& latlng.optDouble("lng", 9999) != 9999) {
				JSONArray arr = new JSONArray();
				try {
					arr.put(latlng.getDouble("lat"));
					arr.put(latlng.getDouble("lng"));
					payload.put("l", arr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			isFreeAccount = getIntent().getBooleanExtra("isFree", false);
			if (isFreeAccount) {
				try {
					payload.put("ss", "brasato");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				HomeworkStore.setRewardsEnabled(context, false);
			}

			// Builds the "s" settings object from the device's default time zone ID and the
			// locally stored settings; "lb" and "lp" fall back to 1 when the stored settings lack
			// them.
			try {
				JSONObject settings = new JSONObject();
				settings.put("t", TimeZone.getDefault().getID());

				JSONObject oldSettings = HomeworkStore
						.getUserSettings(context);

				settings.put("b", oldSettings.optJSONArray("b"));
				settings.put("das", oldSettings.optString("das"));
				AppUtils.copyOptionalInt(settings, "bd", oldSettings);
				settings.put("lb", oldSettings.optInt("lb", 1));
				settings.put("lp", oldSettings.optInt("lp", 1));
				AppUtils.copyOptionalInt(settings, "pp", oldSettings);

				AppUtils.copyOptionalInt(settings, "q", oldSettings);

				payload.put("s", settings);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			ApiResponse response = new ApiResponse();
			HttpPost r = new HttpPost(App.syncBaseUrl + "users");
			r.setHeader("Authorization", "OAuth " + UserStore.deviceToken);
			try {
				r.setEntity(new StringEntity(payload.toString(), "UTF-8"));
				r.setHeader("Accept", "application/json");
				r.setHeader("Content-type", "application/json");
				if (App.debugLogging) {
					Log.d("CreateAccountActivity",
							"sending request:" + r.getURI());
				}
				if (App.debugLogging) {
					Log.d("CreateAccountActivity",
							"payload keys=" + payload.names());
				}

				apiClient.fetch(response, r);
				// A 201 stores the returned login data together with the email typed here. It then
				// clears stored payment data and seeds change tracking from local data before
				// reporting success.
				if (response.getStatusCode() == 201) {
					JSONObject json = new JSONObject(response.getResponseBody());
					UserStore.saveLogin(context, json.optString("u"),
							json.optString("ui"), email, json.optString("t"),
							json.optString("rdt"), UserStore.fbToken,
							json.optString("f"), json.optString("l"),
							json.optString("a"), json.optString("goog_i"),
							json.optString("fb_i"), json.optString("g"),
							json.optString("dob"), json);

					HomeworkStore.clearPayment(context);
					ChangeTracker.initChangesFromLocal(context);
					return "SUCCESS";
				}
				// A 400 shows the server's error_description, or "Please try again later." when it
				// has none; any other status gets a generic message.
				if (response.getStatusCode() == 400) {
					JSONObject json = new JSONObject(response.getResponseBody());
					errorMessage = json.optString("error_description",
							"Please try again later.");
					App.getTracker(context).sendEventWithLabel(context, "SignUp", "Failed", errorMessage);
					return "ERROR";
				}
				errorMessage = "Please try again later";
				return "ERROR";
			} catch (JSONException e1) {
				errorMessage = e1.getMessage();

			} catch (HttpHostConnectException e) {
				errorMessage = e.getMessage();
			} catch (ApiClient.ApiException e) {
				errorMessage = e.getMessage();

			} catch (ApiClient.NoConnectionException e) {
				errorMessage = e.getMessage();
			}
			return "ERROR";
		}

		/**
		 * Runs on the UI thread after the background step has returned.
		 */
		protected void showResult(String result) {
			DialogFragment progressDialog = (DialogFragment) getSupportFragmentManager()
					.findFragmentByTag("dialog");
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// Cleared on every result except the duplicate case, so a later tap can try again once
			// the running request has finished.
			if (!"ALREADYINPROGRESS".equals(result)) {
				synchronized (CreateAccountActivity.class) {
					creationInProgress = false;
				}
			}

			// On success a forced sync is started and failures show errorMessage on the form. A
			// stopped duplicate only sends a tracking event and shows no error.
			if ("SUCCESS".equals(result)) {
				App.getTracker(context).trackPageView(context, "/signup/success");
				AppUtils.startHomeworkForceSync(CreateAccountActivity.this);
			} else if (!"ALREADYINPROGRESS".equals(result)) {
				App.getTracker(context).trackPageView(context, "/signup/failed");
				showError(errorMessage);
			} else {
				App.getTracker(context).sendEventWithLabel(context, "SignUp", "InProgress",
						"StoppedDuplicate");
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return createAccountInBackground((String[]) params);
		}

		@Override
		protected void onPostExecute(Object param) {
			showResult((String) param);
		}
	}

	/**
	 * overridePendingTransition is called after finish so that the back animations apply to this
	 * exit.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews(savedInstanceState);
		UIUtils.hideViewWhenKeyboardShown(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

}
