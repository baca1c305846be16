/*
 * Edits an existing homework record. The record id comes from the intent's "id" extra and is
 * loaded through MyHwStore into public static fields, in onCreate and again in setupContent.
 * setupContent builds an editable form fragment only when the record is not flagged "_isTeacher".
 * Back therefore leaves the screen when no form exists and saves when one does. Saving runs the
 * fragment's saveHomework on a background task behind a spinner and routes on its status string:
 * an error alert, finishing the screen, or BrasatoUtils.showDefault. The picker methods open
 * dialogs over the fields they are given and write date and time results back to the field the
 * dialog class reports.
 */
package com.renlavel.homework;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.WindowManager.LayoutParams;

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

import java.util.Map;

import org.json.JSONObject;

public abstract class EditManualHomeworkAbstractActivity extends AdsActivity
		implements IHomeworkDetails, IHomeworkEntry {
	private static final String LOG_TAG = "myhw:EditHomeworkActivity";

	/**
	 * Static, so each new instance overwrites the record id and record that any other code reading
	 * these fields sees.
	 */
	public static String id;
	public static JSONObject hwk;

	AddHomeworkFragment frag;
	SpinnerDialogFragment dialogfrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing "id" extra gives null here; setupContent later logs that case when the lookup
		// returns no record.
		id = this.getIntent().getStringExtra("id");
		hwk = MyHwStore.getHomeworkById(this, id);

		this.getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	protected void setupContent(Bundle savedInstanceState) {
		// Looked up again so setupContent works from the intent even if these static fields were
		// changed since onCreate.
		id = this.getIntent().getStringExtra("id");
		hwk = MyHwStore.getHomeworkById(this, id);
		if (hwk != null) {
			// Teacher-flagged records get no form, so frag stays null and back simply leaves.
			if (!hwk.optBoolean("_isTeacher", false)) {
				// When opened from the calendar, the editable instance also receives 1 and the
				// intent's "dayKey" extra.
				if (this.getIntent().getBooleanExtra("fromcal", false)) {
					frag = AddHomeworkFragment.newEditableInstance(id,
							1, this.getIntent()
									.getStringExtra("dayKey"));
				} else {
					frag = AddHomeworkFragment.newEditableInstance(id);
				}

				// Allows state loss so a late setupContent call does not throw; a fragment already
				// in the container after recreation is reused instead of adding another.
				Fragment existing = getSupportFragmentManager()
						.findFragmentById(R.id.main_content);
				if (existing instanceof AddHomeworkFragment) {
					frag = (AddHomeworkFragment) existing;
				} else {
					getSupportFragmentManager().beginTransaction()
							.add(R.id.main_content, frag).commitAllowingStateLoss();
				}
			}

		} else {
			// Reached whenever the lookup returns null, whether the id is absent or no record
			// matches it.
			Log.e(LOG_TAG, "Edit homework called without id");
		}

	}

	@Override
	public void onBackPressed() {
		// Back saves instead of simply leaving; when no fragment exists (teacher entry or missing
		// record), back leaves the screen.
		if (frag == null) {
			super.onBackPressed();
			return;
		}
		saveIfValid();
	}

	/**
	 * Does nothing while frag is null. The spinner is shown first, and the background save is then
	 * started with this activity as its Context.
	 */
	public void saveIfValid() {
		if (frag != null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();

			dialogfrag = SpinnerDialogFragment
					.newInstance(null, "Saving");
			dialogfrag.show(ft);
			new SaveInBackground(this).execute();
		}

	}

	public void showDateDialog(DateEditText date) {

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		DateDialogFragment fr = DateDialogFragment.newInstance(date,
				new DateDialogFragment.DateDialogFragmentListener() {
					@Override
					public void updateChangedDate(int year, int month, int day) {
						// The date target is read from DateDialogFragment at callback time and
						// skipped when null.
						DateEditText et = DateDialogFragment
								.getCurrentTextField();
						if (et != null)
							et.setDate(year, month, day);
					}
				});

		// Unlike the other dialogs here, the date dialog is shown without the "dialog" tag.
		fr.show(ft);
	}

	@Override
	public void showListDialog(KeyValueEditText field,
			Map<String, String> hwTypes, String title) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		KeyValueListDialogFragment.newInstance(field, hwTypes, title).show(ft,
				"dialog");

	}

	@Override
	public void showClassListDialog(KeyValueEditText field,
			Map<String, String> hwTypes, String title) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ClassListDialogFragment.newInstance(this, field, hwTypes, title).show(
				ft, "dialog");
	}

	@Override
	public void showRemindersListDialog(KeyValueEditText field,
			Map<String, String> hwTypes, String title) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		RemindersListDialogFragment.newInstance(field, hwTypes, true).show(ft,
				"dialog");
	}

	@Override
	public void inlineAddClass() {
		// Opens the add-class chooser as a separate activity with a slide-right transition; this
		// screen stays underneath.
		Intent intent = new Intent(this, AddClassChoiceActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_right_exit);
	}

	public void showTimeDialog(TimeEditText dueTime) {

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		TimeDialogFragment fr = TimeDialogFragment.newInstance(dueTime,
				new TimeDialogFragment.TimeSetListener() {
					@Override
					public void onTimeSet(int hour, int minute) {
						// The time target is taken from TimeDialogFragment when the time is set,
						// and a null field leaves nothing changed.
						TimeEditText et = TimeDialogFragment
								.getTimeEditText();
						if (et != null)
							et.setTime(hour, minute);
					}
				});

		fr.show(ft, "dialog");
	}

	private class SaveInBackground extends AsyncTask<String, Void, String> {

		private Context myCtx;

		public SaveInBackground(Context ctx) {
			myCtx = ctx;
		}

		@Override
		protected String doInBackground(String... params) {
			// Produces the status string that onPostExecute matches: null, "ERROR", "SUCCESS" or
			// "WIDGET_SUCCESS"; any other value only dismisses the spinner.
			return frag.saveHomework(myCtx);

		}

		@Override
		protected void onPostExecute(String result) {

			if (dialogfrag != null) {
				// Allowing state loss avoids a failure when the save completes after the
				// activity's state has been saved.
				dialogfrag.dismissAllowingStateLoss();
			}
			if (result == null || result.equals("ERROR")) {
				FragmentTransaction ftm = getSupportFragmentManager()
						.beginTransaction();
				// This local alert fragment shadows the form field named frag.
				AlertDialogFragment frag = AlertDialogFragment
						.newInstance(
								"Error",
								"There was a problem saving your homework.  Try again.");
				frag.show(ftm);
			} else {
				if (result.equals("SUCCESS")) {
					NavDialogUtils.finishAndSlideOut(EditManualHomeworkAbstractActivity.this);
				} else if (result.equals("WIDGET_SUCCESS")) {
					BrasatoUtils.showDefault(EditManualHomeworkAbstractActivity.this);
				}
			}
		}
	}
}
