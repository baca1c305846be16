/*
 * Loads one homework record and shows it in an editable fragment, saving it before the screen
 * closes. The launching intent's "id" extra picks the record, which is read through MyHwStore.
 * Pressing back with a fragment present starts saveIfValid, which shows a spinner and runs
 * SaveInBackground. That task calls the fragment's saveHomework off the main thread and acts on
 * the returned status string. The show*Dialog methods open pickers that write their choice into
 * the given edit field.
 */
package com.renlavel.homework.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.WindowManager;

import com.brasato.util.DateEditText;
import com.brasato.util.BrasatoUtils;
import com.brasato.util.KeyValueEditText;
import com.brasato.util.TimeEditText;
import com.renlavel.AdsActivity;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.classes.AddClassChoiceActivity;
import com.renlavel.db.MyHwStore;
import com.renlavel.frags.AlertDialogFragment;
import com.renlavel.frags.ClassListDialogFragment;
import com.renlavel.frags.DateDialogFragment;
import com.renlavel.frags.KeyValueListDialogFragment;
import com.renlavel.frags.RemindersListDialogFragment;
import com.renlavel.frags.SpinnerDialogFragment;
import com.renlavel.frags.TimeDialogFragment;
import com.renlavel.homework.IHomeworkDetails;
import com.renlavel.homework.IHomeworkEntry;

import java.util.Map;

import org.json.JSONObject;

public abstract class ViewHomeworkAbstractActivity extends AdsActivity implements IHomeworkDetails, IHomeworkEntry {
	private static final String LOG_TAG = "ViewHomeworkAbstractActivity";
	/**
	 * Because hwk and id are static, every instance of this activity shares them, and each
	 * onCreate or setupContent overwrites them from the current intent.
	 */
	public static JSONObject hwk;
	public static String id;
	/**
	 * Set only by setupContent when the homework is found; a null value means there is nothing to
	 * save.
	 */
	ViewHomeworkFragment frag;
	/**
	 * Holds the spinner shown by saveIfValid so the task's onPostExecute can dismiss it.
	 */
	SpinnerDialogFragment dialogfrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		id = getIntent().getStringExtra("id");
		hwk = MyHwStore.getHomeworkById(this, id);

		// ADJUST_PAN moves the window so the focused field stays visible instead of resizing the
		// layout under the keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	protected void setupContent(Bundle savedInstanceState) {
		id = getIntent().getStringExtra("id");
		hwk = MyHwStore.getHomeworkById(this, id);
		if (hwk != null) {
			// A launch with "fromcal" true builds the fragment from the id, the value 1 and the
			// "dayKey" extra; otherwise only the id is used.
			if (getIntent().getBooleanExtra("fromcal", false)) {
				frag = ViewHomeworkFragment.newEditableInstance_3(id, 1, getIntent().getStringExtra("dayKey"));
			} else {
				frag = ViewHomeworkFragment.newEditableInstance_2(id);
			}
			// commitAllowingStateLoss lets the add go through even after the activity's state has
			// been saved.
			getSupportFragmentManager().beginTransaction().add(R.id.main_content, frag).commitAllowingStateLoss();
		} else {
			// With no homework found, frag stays null, so back uses the normal back handling
			// and saveIfValid skips the save.
			Log.e(LOG_TAG, "Edit homework called without id");
		}
	}
	
	@Override
	public void onBackPressed() {
		// With a homework open, the screen closes only once the background save reports
		// success; with none, back is handled normally.
		if (frag == null) {
			super.onBackPressed();
			return;
		}
		saveIfValid();
	}

	/**
	 * Shows a saving spinner and saves the homework in the background.
	 */
	public void saveIfValid() {
		if (frag != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			dialogfrag = SpinnerDialogFragment.newInstance(null, "Saving");
			dialogfrag.show(ft);

			// The save runs on a worker thread, and its result comes back to onPostExecute on the
			// main thread.
			new SaveInBackground(this).execute();
		}
	}

	public void showDateDialog(final DateEditText date) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		DateDialogFragment fr = DateDialogFragment.newInstance(date, new DateDialogFragment.DateDialogFragmentListener() {
			public void updateChangedDate(int year, int month, int day) {
				// The update goes to the field held by DateDialogFragment.getCurrentTextField(),
				// not to the captured date; when that is null, the pick is dropped.
				DateEditText et = DateDialogFragment.getCurrentTextField();
				if (et != null)
					et.setDate(year, month, day);
			}
		});
		fr.show(ft);
	}

	public void showListDialog(KeyValueEditText field, Map<String, String> hwTypes, String title) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		KeyValueListDialogFragment.newInstance(field, hwTypes, title).show(ft, "dialog");
	}

	public void showClassListDialog(KeyValueEditText field, Map<String, String> hwTypes, String title) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ClassListDialogFragment.newInstance(this, field, hwTypes, title).show(ft, "dialog");
	}

	public void showRemindersListDialog(KeyValueEditText field, Map<String, String> hwTypes, String title) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		RemindersListDialogFragment.newInstance(field, hwTypes, true).show(ft, "dialog");
	}

	public void inlineAddClass() {
		Intent intent = new Intent(this, AddClassChoiceActivity.class);
		startActivity(intent);
		// The slide-right animation replaces the default transition into the class-adding screen.
		overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
	}

	public void showTimeDialog(final TimeEditText dueTime) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		TimeDialogFragment.newInstance(dueTime, new TimeDialogFragment.TimeSetListener() {
			public void onTimeSet(int hour, int minute) {
				// As with dates, the time goes to the field held by TimeDialogFragment, and
				// nothing happens if it is null.
				TimeEditText et = TimeDialogFragment.getTimeEditText();
				if (et != null)
					et.setTime(hour, minute);
			}
		}).show(ft, "dialog");
	}

	/**
	 * As an inner class, this task reads the outer activity's frag and dialogfrag fields.
	 */
	private class SaveInBackground extends AsyncTask<String, Void, String> {

		private Context myCtx;

		public SaveInBackground(Context ctx) {
			myCtx = ctx;
		}

		protected String doInBackground(String... urls) {
			// Returns the fragment's status string, which onPostExecute matches exactly.
			return frag.saveHomework(myCtx);
		}

		protected void onPostExecute(String result) {
			if (dialogfrag != null)
				dialogfrag.dismissAllowingStateLoss();

			// Null or "ERROR" shows an alert and keeps the screen open so the user can retry; any
			// string not matched below also leaves the screen open.
			if (result == null || result.equals("ERROR")) {
				FragmentTransaction ftm = getSupportFragmentManager().beginTransaction();
				// This local frag hides the activity's frag field inside this block.
				AlertDialogFragment frag = AlertDialogFragment.newInstance("Error",
						"There was a problem saving your homework.  Try again.");
				ftm.add(frag, "dialog").commitAllowingStateLoss();
			} else if (result.equals("SUCCESS")) {
				NavDialogUtils.finishAndSlideOut(ViewHomeworkAbstractActivity.this);
			} else if (result.equals("WIDGET_SUCCESS")) {
				// "WIDGET_SUCCESS" does not finish the activity; it only calls
				// BrasatoUtils.showDefault.
				BrasatoUtils.showDefault(ViewHomeworkAbstractActivity.this);
			}
		}

	}

}
