/*
 * Collects a school name, location and teacher email for a missing school and posts them as JSON
 * to the sync server. send validates the three fields, shows a spinner dialog held in the static
 * frag, and starts SendBuildReq. That task's background step makes the HTTP call and returns a
 * status string. Its UI step closes the spinner, then shows either the default success message or
 * an error dialog. setupContent must run first, since it creates the client and finds the fields
 * the task reads.
 */
package com.renlavel.classes;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.brasato.util.DroidClient;
import com.brasato.util.BrasatoUtils;
import com.brasato.util.RestClient;
import com.brasato.widget.AlertDialog;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.db.UsersStore;
import com.renlavel.frags.SpinnerDialogFragment;
import com.renlavel.ui.ThemeHelper;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.Button;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolBuildRequestAbstractActivity extends AdsActivity {
	private static final String LOG_TAG = "SchoolBuildRequestActivity";

	private class SendBuildReq extends AsyncTask<String, Void, String> {
		/**
		 * Error text for the dialog; it starts as a generic retry message and may be replaced by
		 * an exception message.
		 */
		String error_msg = "Please try again";

		@Override
		protected String doInBackground(String... params) {
			// check to see if a device token exists first
			String device_token = UsersStore
					.getDeviceToken(SchoolBuildRequestAbstractActivity.this);
			// With no device token, the request is never sent and the result is treated as a
			// network failure.
			if (device_token == null) {
				return "nonetwork";
			}

			try {
				String uri = App.syncUri + "schools/missing";
				RestClient httpclient = new RestClient();
				HttpPost httpost = new HttpPost(uri);

				// The user token goes in an OAuth Authorization header. The body carries the app
				// version plus the three field values under av, n, c and te.
				httpost.setHeader("Authorization",
						"OAuth "
								+ UsersStore
										.getUserToken(SchoolBuildRequestAbstractActivity.this));

				JSONObject jsonobj = new JSONObject();
				jsonobj.put("av",
						BrasatoUtils
								.getVersion(SchoolBuildRequestAbstractActivity.this));
				jsonobj.put("n", name.getText().toString());
				jsonobj.put("c", location.getText().toString());
				jsonobj.put("te", teacherEmail.getText().toString());

				StringEntity se = new StringEntity(jsonobj.toString(), "UTF-8");
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");

				if (App.isDebug) {
					Log.d(LOG_TAG, "payload=" + jsonobj.toString());
				}
				client.executeRequest(httpclient, httpost);
				// Only status 200 counts as success; any other status falls through to the
				// "unavailabe" result below.
				if (httpclient.getStatusCode() == 200) {
					return "success";
				}
			} catch (JSONException e) {
				error_msg = e.getMessage();
			} catch (HttpHostConnectException e) {
				error_msg = e.getMessage();
				return "nonetwork";

			} catch (DroidClient.ServiceIssuesException e) {
				e.printStackTrace();
				return "nonetwork";
			} catch (DroidClient.NoNetworkException e) {
				e.printStackTrace();
				return "nonetwork";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Reached for non-200 replies and for JSON or encoding failures; onPostExecute shows
			// error_msg for it.
			return "unavailabe";
		}

		protected void onPostExecute(String result) {
			if (frag != null) {
				// dismissAllowingStateLoss lets the spinner close even if the activity's state has
				// already been saved.
				frag.dismissAllowingStateLoss();
			}
			if ("success".equals(result)) {
				BrasatoUtils.showDefault(SchoolBuildRequestAbstractActivity.this);
			} else if (!isFinishing()) {
				if ("nonetwork".equals(result)) {
					error_msg = "Check your internet connection.";
				}

				Dialog d = new AlertDialog.Builder(
						SchoolBuildRequestAbstractActivity.this)
						.setTitle("Error").setMessage(error_msg)
						.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();
				d.show();

			}
		}
	}

	/**
	 * Static, so it is shared across instances of this activity; send sets it and onPostExecute
	 * dismisses it.
	 */
	public static SpinnerDialogFragment frag;
	DroidClient client;
	EditText location;
	EditText name;
	EditText teacherEmail;
	TextView errorText;

	void setupContent(Bundle savedInstanceState) {
		client = new DroidClient(this);
		NavDialogUtils.setContentView(this, R.layout.school_build_req);

		ThemeHelper.themeBlueButton(((Button) findViewById(R.id.sendButton)));

		name = (EditText) this.findViewById(R.id.name);
		location = (EditText) this.findViewById(R.id.location);
		teacherEmail = (EditText) findViewById(R.id.teacherEmail);

		errorText = (TextView) this.findViewById(R.id.errorText);
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		default:
			finish();
			SchoolBuildRequestAbstractActivity.this.overridePendingTransition(
					R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_right_exit);
		}
		return false;
	}

	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_right_exit);
	}


	/**
	 * Checks run in order and only the first failure is shown; the email check only requires an
	 * "@" anywhere in the text.
	 */
	public void send(View view) {
		// all three fields are required
		if (BrasatoUtils.isBlankString(name.getText().toString())) {
			setError("School name cannot be blank");
		} else if (BrasatoUtils.isBlankString(location.getText().toString())) {
			setError("School location cannot be blank");
		} else if (BrasatoUtils.isBlankString(teacherEmail.getText().toString())) {
			setError("You must enter a Teacher email");

		} else if (!teacherEmail.getText().toString().contains("@")) {
			setError("You must enter a valid email address");
		} else {

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			frag = SpinnerDialogFragment.newInstance(null, "Sending...");
			// The spinner is shown before the task starts, so it is up while the request runs;
			// only onPostExecute closes it.
			frag.show(ft);

			new SendBuildReq().execute();
		}
	}

	/**
	 * Shows the message in the inline error text view, making it visible if it was hidden.
	 */
	void setError(String errmsg) {
		errorText.setText(errmsg);
		errorText.setVisibility(View.VISIBLE);
	}
}
