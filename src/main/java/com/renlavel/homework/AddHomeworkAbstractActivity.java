/*
 * Hosts the add-homework form fragment and acts as the callback target for its pickers and its
 * save. setupContent reuses the fragment tagged "addfrag" after recreation, or creates one from
 * the launching intent's extras, then shows or attaches it. The picker methods open dialog
 * fragments over the field they are given. Date and time results are written back to whichever
 * field the dialog class currently reports. saveIfValid shows a spinner and runs the fragment's
 * saveHomework off the main thread, and the returned status string chooses between an error alert,
 * finishing the screen, or BrasatoUtils.showDefault.
 */
package com.renlavel.homework;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager.LayoutParams;

import com.brasato.util.DateEditText;
import com.brasato.util.BrasatoUtils;
import com.brasato.util.KeyValueEditText;
import com.brasato.util.TimeEditText;
import com.renlavel.AdsActivity;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.frags.AlertDialogFragment;
import com.renlavel.frags.ClassListDialogFragment;
import com.renlavel.frags.DateDialogFragment;
import com.renlavel.frags.KeyValueListDialogFragment;
import com.renlavel.frags.RemindersListDialogFragment;
import com.renlavel.frags.SpinnerDialogFragment;
import com.renlavel.frags.TimeDialogFragment;

import java.util.Map;

public abstract class AddHomeworkAbstractActivity extends AdsActivity
		implements IHomeworkEntry, IHomeworkDetails {
	public static final int SAVE = 10;

	private static final String LOG_TAG = "AddHomeworkActivity";

	/**
	 * Form fragment set by setupContent; saveIfValid does nothing while it is null, so
	 * setupContent must run before a save can start.
	 */
	AddHomeworkFragment frag;

	/**
	 * Spinner shown while a save runs; onPostExecute dismisses it.
	 */
	SpinnerDialogFragment dialogfrag;

	protected void setupContent(Bundle savedInstanceState) {
		// grab the fragment
		if (savedInstanceState != null) {
			// The tag is searched only on recreation; on a first start frag is still null here, so
			// a new fragment is built below.
			frag = (AddHomeworkFragment) getSupportFragmentManager()
					.findFragmentByTag("addfrag");
		}

		if (frag == null) {
			frag = new AddHomeworkFragment();
			// The intent's extras become the fragment's arguments, so whatever the launcher put in
			// the intent reaches the form.
			frag.setArguments(this.getIntent().getExtras());
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// An attached fragment is only shown. Otherwise any stale entry is removed before adding
		// under the same tag, so main_content holds a single form that later lookups by "addfrag"
		// find.
		if (frag.isAdded()) {
			ft.show(frag);
		} else {
			ft.remove(frag);
			ft.add(R.id.main_content, frag, "addfrag");
		}

		// Pan mode moves the window so the focused field stays visible above the keyboard instead
		// of resizing the layout.
		getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_ADJUST_PAN);
		ft.commit();

	}

	public void saveIfValid() {
		if (frag != null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// The spinner is shown before the task starts, so it is already on screen when
			// onPostExecute tries to dismiss it.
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
						// The listener ignores the field captured at creation and asks
						// DateDialogFragment for its current field, skipping the update when that
						// is null.
						DateEditText et = DateDialogFragment
								.getCurrentTextField();
						if (et != null)
							et.setDate(year, month, day);
					}
				});

		fr.show(ft, "dialog");
	}

	@Override
	public void showListDialog(KeyValueEditText field,
			Map<String, String> hwTypes, String title) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		KeyValueListDialogFragment.newInstance(field, hwTypes, title)
				.show(ft, "dialog");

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

	public void showTimeDialog(TimeEditText dueTime) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		TimeDialogFragment fr = TimeDialogFragment.newInstance(dueTime,
				new TimeDialogFragment.TimeSetListener() {
					@Override
					public void onTimeSet(int hour, int minute) {

						// As with dates, the target field comes from the dialog class at callback
						// time and a null field is skipped.
						TimeEditText et = TimeDialogFragment
								.getTimeEditText();
						if (et != null)
							et.setTime(hour, minute);

					}
				});

		fr.show(ft, "dialog");
	}

	@Override
	public void inlineAddClass() {
		NavDialogUtils.openAddClassChoice(this);
	}

	/**
	 * doInBackground runs the fragment's save on a worker thread; onPostExecute runs on the UI
	 * thread, so it can touch dialogs and the activity.
	 */
	private class SaveInBackground extends AsyncTask<String, Void, String> {

		private Context myCtx;

		public SaveInBackground(Context ctx) {
			myCtx = ctx;
		}

		@Override
		protected String doInBackground(String... params) {
			// Returns a status string: null or "ERROR" shows an alert, "SUCCESS" closes the
			// screen, "WIDGET_SUCCESS" calls showDefault, and any other value only dismisses the
			// spinner.
			return frag.saveHomework(myCtx);
		}

		@Override
		protected void onPostExecute(String result) {

			if (dialogfrag != null) {
				// Allowing state loss lets the dismissal go through even when the save finishes
				// after the activity has saved its state.
				dialogfrag.dismissAllowingStateLoss();
			}
			if (result == null || result.equals("ERROR")) {
				FragmentTransaction ftm = getSupportFragmentManager()
						.beginTransaction();
				// This local alert fragment shadows the outer form field of the same name.
				AlertDialogFragment frag = AlertDialogFragment
						.newInstance(
								"Error",
								"There was a problem saving your homework.  Try again.");
				frag.show(ftm);
			} else {
				if (result.equals("SUCCESS")) {
					NavDialogUtils.finishAndSlideOut(AddHomeworkAbstractActivity.this);
				} else if (result.equals("WIDGET_SUCCESS")) {
					BrasatoUtils.showDefault(AddHomeworkAbstractActivity.this);
				}
			}
		}
	}
}
