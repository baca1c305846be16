/*
 * Collects an email and optional first and last name for a parent or guardian and submits them to
 * the sync server. saveGuardian shows a progress dialog and starts SaveGuardianTask, which sends
 * the JSON request on a pool thread, stores the returned guardian list on HTTP 200, and reports
 * "success" or a failure. Leaving the screen by back press also saves; only a "success" result
 * closes it, and any other result shows a "Not Saved" dialog.
 */
package com.renlavel.parents;

import app.planner.GuardiansStore;
import app.planner.UserStore;

import app.dialog.IndeterminateProgressDialogFragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.brasato.widget.EditText;
import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.ui.UIUtils;

import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.AppUtils;

import org.apache.http.client.methods.HttpPost;

import org.apache.http.entity.StringEntity;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGuardianActivity extends AdsActivity  {
	IndeterminateProgressDialogFragment progressDialog;
	
	/**
	 * Copies the field text in the constructor, on the UI thread, so the background work never
	 * touches the views.
	 */
	class SaveGuardianTask extends AsyncTask<String, Void, String> {
		Context context = null;
		String firstName = null;
		String lastName = null;
		String email = null;

		/**
		 * Requires bindViews to have run; otherwise the field references are null.
		 */
		public SaveGuardianTask(Context context) {
			this.context = context;
			this.firstName = firstNameField.getText().toString();
			this.lastName = lastNameField.getText().toString();
			this.email = emailField.getText().toString();
		}

		protected String submitGuardian(String... params) {
			try {
				ApiResponse response = new ApiResponse();

				HttpPost request = new HttpPost(
						App.syncBaseUrl
								+ "guardians/");
				request.setHeader("Authorization", "OAuth "
						+ UserStore.getUserToken(context));
				request.setHeader("Accept", "application/json");
				request.setHeader("Content-type", "application/json");

				JSONObject json = new JSONObject();
				// "av" and "di" are always sent along with "e"; "f" and "l" are added only when
				// not blank, so two empty name fields yield a body with just those three keys.
				json.put("av", AppUtils.getAppVersion(context));
				json.put("di", UserStore.getDeviceId(context));
				
				json.put("e", email);
				if (!AppUtils.isBlank(firstName))
					json.put("f", firstName);
				if (!AppUtils.isBlank(lastName))
					json.put("l", lastName);
				
				StringEntity body = new StringEntity(json.toString(), "UTF-8");
				request.setEntity(body);

				if (App.debugLogging) {
					Log.d("AddGuardianActivity","sending request:"+request.getURI());
				}

				ApiClient client = new ApiClient(context);
				client.fetch(response, request);
				// Only 200 is handled as success; any other code returns a non-"success" value and
				// the failure dialog is shown.
				if (response.getStatusCode() == 200) {
					// The response holds the updated list of guardians under "grds"
					JSONObject o = new JSONObject(response.getResponseBody());
					// A missing "grds" key throws JSONException, which is caught below and ends in
					// the failure dialog.
					JSONArray childrenArray = o.getJSONArray("grds");
					GuardiansStore.saveGuardians(context, childrenArray);
					return "success";
				} else {
					return response.getAccessToken();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ApiClient.NoConnectionException e) {
				e.printStackTrace();
			} catch (ApiClient.ApiException e) {
				e.printStackTrace();
			}
			// Every caught exception falls through to null, which handleSubmitResult treats as a
			// failure.
			return null;

		}

		protected void handleSubmitResult(String result) {
			IndeterminateProgressDialogFragment progress = progressDialog;
			if (progress != null)
				progress.dismiss();

			// The constant is compared first, so a null result is handled without an exception.
			if ("success".equals(result)) {
				ActivityNavigator.closeActivity(AddGuardianActivity.this);
			} else {
				UIUtils.showSimpleDialog(context, getSupportFragmentManager(), "Not Saved", "The parent or guardian was not saved.  Try again.", "Ok");
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return submitGuardian(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleSubmitResult(result);
		}

	}

	EditText emailField;
	EditText firstNameField;
	EditText lastNameField;

	@Override
	public void onBackPressed() {
		saveGuardian();	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (App.debugLogging) Log.d("AddGuardianActivity", "Creating Activity!");
		super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_add_guardian);
			applyToolbarStyle();
			setToolbarTitle("Add Parent or Guardian");
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			bindViews();
			App.getTracker(this).trackPageView(this, "/guardians/add");
			UIUtils.hideViewWhenKeyboardShown(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.addguardian, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.action_save) {
			saveGuardian();
			return true;
		} else {
			// Any item other than save, such as navigation, closes without submitting.
			AddGuardianActivity.this.finish();
			overridePendingTransition(R.anim.backin, R.anim.backout);
			return true;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_save);
		if (item != null) {
			View saveMenuItem = item.getActionView();
			saveMenuItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveGuardian();
				}
			});
			BaseActivity.themifyMenuItem(saveMenuItem);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	void bindViews() {
		// Must run after setContentView, since these views come from the inflated layout.
		emailField = (EditText) this.findViewById(R.id.email_field);
		firstNameField = (EditText) this.findViewById(R.id.first_name_field);
		lastNameField = (EditText) this.findViewById(R.id.last_name_field);

	}

	private void saveGuardian() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		progressDialog = IndeterminateProgressDialogFragment.newInstance(null, "Adding Parent or Guardian");
		progressDialog.show(ft, "adding guardian");
		new SaveGuardianTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
