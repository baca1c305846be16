/*
 * Lets a signed-in user change their email, first name, last name and birth date, and shows their
 * profile picture and school list. onCreate fills the fields from UserStore and builds the school
 * list. The save action in the menu shows a progress dialog and starts EditAccountTask, whose
 * constructor copies the field values on the UI thread. The background step posts only the fields
 * that differ from UserStore and, on a 200 response, writes the new values back into UserStore's
 * static fields. The result step then either closes the activity or shows the error in an alert.
 */
package com.renlavel.account;

import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.AppUtils;
import app.dialog.AlertDialogFragment;
import app.dialog.IndeterminateProgressDialogFragment;
import app.planner.SchoolStore;
import app.planner.UserStore;

import classes.ui.SchoolAdapter;

import com.squareup.picasso.Picasso;

import org.apache.http.client.methods.HttpPost;

import org.apache.http.conn.HttpHostConnectException;

import org.apache.http.entity.StringEntity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;

import com.brasato.util.DateEditText;
import com.brasato.widget.EditText;
import com.brasato.widget.TextView;
import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.frags.DateDialogFragment;
import com.renlavel.ui.UIUtils;
import com.renlavel.homework.help.HHWebViewActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAccountActivity extends AdsActivity {
	EditText emailField;
	EditText firstNameField;
	EditText lastNameField;

	DateEditText birthDateField;
	IndeterminateProgressDialogFragment progressDialog;
	/**
	 * Holds JSON objects for the user's schools plus one trailing find-school entry; the click
	 * listener relies on that entry being last.
	 */
	ArrayList schools;

	ApiClient apiClient;

	/**
	 * Each stored school that fails to read as a JSON object is skipped. The find-school item,
	 * marked with "_isFindSchoolItem", is appended after the schools. With two schools, positions
	 * 0 and 1 open school details and position 2 opens the school search.
	 */
	private void loadSchools() {
		ViewGroup schoolContainer = (ViewGroup) findViewById(R.id.schoolContainer);
		schoolContainer.setVisibility(View.VISIBLE);
		ListView schoolList = (ListView) findViewById(R.id.schoolListView);
		JSONArray userSchools = SchoolStore.loadUserSchools(this);
		schools = new ArrayList();
		for (int i = 0; i < userSchools.length(); i++) {
			try {
				schools.add(userSchools.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		try {
			JSONObject addSchool = new JSONObject();
			addSchool.put("_isFindSchoolItem", true);
			schools.add(addSchool);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SchoolAdapter adapter = new SchoolAdapter(this, 0, schools);

		schoolList.setAdapter(adapter);
		schoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.d("EditAccountActivity", "Clicked School:" + position);
				if (position == (schools.size() - 1)) {
					ActivityNavigator.openFindSchool(EditAccountActivity.this);
				} else {
					JSONObject object = (JSONObject) schools.get(position);
					ActivityNavigator.openSchoolDetails(
							EditAccountActivity.this, object.toString(), null);
				}
			}
		});
		AppUtils.fixListViewHeight(schoolList);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (App.debugLogging) {

			Log.d("EditAccountActivity", "Creating AccountActivity!");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editaccount);
		applyToolbarStyle();
		setToolbarTitle("Edit Account");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		apiClient = new ApiClient(this);
		populateFields();
		App.getTracker(this).trackPageView(this, "/account/edit");
		UIUtils.hideViewWhenKeyboardShown(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_editaccount, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The save item uses a custom action view, which does not route taps through
	 * onOptionsItemSelected, so its click listener is set here and calls saveChanges directly.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem saveItem = menu.findItem(R.id.saveText);
		if (saveItem != null) {
			View container = saveItem.getActionView();
			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveChanges();
				}
			});
			BaseActivity.themifyMenuItem(container);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Picture changes are made on the web settings page shown in HHWebViewActivity; both the
	 * picture and the set-picture text open it.
	 */
	void openPictureEditor() {

		Intent intent = new Intent(this, HHWebViewActivity.class);
		intent.putExtra("title", "Change Pic - studyplanner.example");
		intent.putExtra("url",
				"https://studyplanner.example/settings/picture?isapp=t");

		startActivity(intent);
		App.getTracker(EditAccountActivity.this).trackPageView(EditAccountActivity.this,
				"/account/edit-pic-web");
	}

	/**
	 * A non-blank UserStore.accountType is loaded with Picasso as the image source and the picture
	 * is shown; otherwise the set-picture text is shown. Text fields are filled only from
	 * non-blank stored values, so empty values leave the layout's defaults.
	 */
	void populateFields() {
		TextView setPicView = (TextView) findViewById(R.id.setPicTextView);
		ImageView picView = (ImageView) findViewById(R.id.profilePictureView);
		if (!AppUtils.isBlank(UserStore.accountType)) {
			if (App.debugLogging) {
				Log.d("EditAccountActivity", "Avatar: "
						+ UserStore.accountType);
			}
			setPicView.setVisibility(View.GONE);
			picView.setVisibility(View.VISIBLE);
			picView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openPictureEditor();
				}
			});

			Picasso.with(this).load(UserStore.accountType).into(picView);
		} else {
			setPicView.setVisibility(View.VISIBLE);
			setPicView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openPictureEditor();
				}
			});

			picView.setVisibility(View.GONE);
		}

		emailField = (EditText) findViewById(R.id.emailField);
		firstNameField = (EditText) findViewById(R.id.editFirst);
		lastNameField = (EditText) findViewById(R.id.editLast);
		birthDateField = (DateEditText) findViewById(R.id.birthDateField);
		if (!AppUtils.isBlank(UserStore.email))
			emailField.setText(UserStore.email);
		if (!AppUtils.isBlank(UserStore.firstName))
			firstNameField.setText(UserStore.firstName);
		if (!AppUtils.isBlank(UserStore.lastName))
			lastNameField.setText(UserStore.lastName);
		// The field is hidden but still loaded from storage; when it holds no date, the task falls
		// back to UserStore.birthDate.
		birthDateField.setVisibility(View.GONE);
		if (!AppUtils.isBlank(UserStore.birthDate))
			birthDateField.setDateFromStorageString(UserStore.birthDate);

		birthDateField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(birthDateField);
			}
		});
		loadSchools();
	}

	/**
	 * The listener looks up its target through DateDialogFragment.getDateEditText instead of
	 * capturing textField, and does nothing when that returns null.
	 */
	public void showDatePicker(DateEditText textField) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		DateDialogFragment dialog = DateDialogFragment.newInstance(textField,
				new DateDialogFragment.DateSetListener() {
					@Override
					public void onDateSet(int year, int month, int day) {
						DateEditText ed = DateDialogFragment.getDateEditText();
						if (ed != null)
							ed.setYearMonthDay(year, month, day);
					}
				});
		dialog.show(ft, "dialog");
	}

	/**
	 * The progress dialog is kept in a field so that onSaveResult can dismiss it when the task
	 * ends.
	 */
	public void saveChanges() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		progressDialog = IndeterminateProgressDialogFragment.newInstance(null,
				"Saving");
		progressDialog.show(ft, "savefrag");

		EditAccountTask t = new EditAccountTask(this);
		t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	/**
	 * Raw AsyncTask whose result is null on success or when nothing changed, and otherwise the
	 * message to show.
	 */
	private class EditAccountTask extends AsyncTask {
		private Context context;

		String birthDate;

		String lastName;

		String firstName;

		String email;

		/**
		 * Runs on the UI thread, so the field values are captured here for the background step.
		 */
		public EditAccountTask(Context context) {
			super();
			this.context = context;
			// An unset birth date is the stored one, unchanged.
			birthDate = birthDateField.getDate() != null ? birthDateField.getStorageFormat() : UserStore.birthDate;
			lastName = lastNameField.getText().toString();
			firstName = firstNameField.getText().toString();
			email = emailField.getText().toString();
		}

		/**
		 * Each of the four values is compared with UserStore and added only when it differs, so
		 * the request carries just the changed keys.
		 */
		protected String saveInBackground(String... params) {

			JSONObject payload = new JSONObject();
			// A changed birth date must be at least 13 years back. The cutoff is now moved back 13
			// years, and a later birth date, such as one 12 years ago, returns the error before
			// any request is sent.
			if (!UserStore.birthDate.equals(birthDate)) {
				Calendar earliestDate = Calendar.getInstance();

				earliestDate.set(Calendar.YEAR,
						earliestDate.get(Calendar.YEAR) - 13);
				earliestDate.set(Calendar.HOUR, 0);
				earliestDate.set(Calendar.MINUTE, 0);
				if (AppUtils.parseDateOrTime(birthDate).compareTo(
						earliestDate.getTime()) > 0) {
					return "Must be 13 years old to have a StudyPlanner account.";

				}
				try {
					payload.put("dob", birthDate);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			if (!UserStore.lastName.equals(lastName)) {
				try {
					payload.put("l", lastName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (!UserStore.firstName.equals(firstName)) {
				try {
					payload.put("f", firstName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (!UserStore.email.equals(email)) {
				try {
					payload.put("e", email);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// When no key changed, nothing is sent and null is returned, which closes the screen
			// just as a successful save does.
			if (payload.names() == null || payload.names().length() <= 0) {
				if (App.debugLogging) {
					Log.d("EditAccountActivity", "No changes");
				}
				return null;
			}
			if (App.debugLogging) {
				Log.d("EditAccountActivity", "Updating with:" + payload);
			}

			ApiResponse createResponse = new ApiResponse();
			HttpPost r = new HttpPost(App.syncBaseUrl
					+ "user-auth-info");

			try {
				// The app version is added only after the empty check, so it never causes a
				// request on its own.
				payload.put("av", AppUtils.getAppVersion(context));
				r.setHeader("Authorization", "OAuth "
						+ UserStore.getUserToken(context));
				r.setHeader("Accept", "application/json");
				r.setHeader("Content-type", "application/json");

				r.setEntity(new StringEntity(payload.toString(), "UTF-8"));
				if (App.debugLogging) {
					Log.d("EditAccountActivity",
							"sending request:" + r.getURI());
				}

				apiClient.fetch(createResponse, r);

				// Only a 200 writes the new values into UserStore, keeping the local copy in step
				// with the server.
				if (createResponse.getStatusCode() == 200) {

					UserStore.birthDate = birthDate;
					UserStore.lastName = lastName;
					UserStore.firstName = firstName;
					UserStore.email = email;

					return null; // success

				} else if (createResponse.getStatusCode() == 400) {
					// A 400 shows the server's error_description when it is non-empty, and a
					// general message otherwise.
					JSONObject json = new JSONObject(
							createResponse.getResponseBody());
					if (!json.optString("error_description", "").equals("")) {
						return json.optString("error_description");
					}
					return "There was a problem with the changes you wanted to make.";
				}
			} catch (JSONException e1) {
				e1.printStackTrace();

			} catch (HttpHostConnectException e) {
				e.printStackTrace();

			} catch (ApiClient.ApiException e) {
				e.printStackTrace();

			} catch (ApiClient.NoConnectionException e) {
				e.printStackTrace();
				return "Internet connection issues.  Check your internet and try again.";
			}

			// Reached for statuses other than 200 and 400, and for JSON, HttpHostConnectException and ApiException
			// failures.
			return "There was an error. Please try again.";
		}

		/**
		 * dismissAllowingStateLoss lets the dialog close even if the activity state was saved
		 * while the request ran.
		 */
		protected void onSaveResult(String error) {
			if (progressDialog != null) {
				progressDialog.dismissAllowingStateLoss();
			}
			if (error != null) {
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				AlertDialogFragment alertDialog = AlertDialogFragment
						.newInstance("Error", error);
				alertDialog.show(ft, "dialog");
			} else {
				ActivityNavigator.closeActivity(EditAccountActivity.this);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return saveInBackground((String[]) params);
		}

		@Override
		protected void onPostExecute(Object param) {
			onSaveResult((String) param);
		}
	}

}
