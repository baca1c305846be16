/*
 * Shows one homework item, looked up by the intent's "id" extra, inside a ViewEventFragment, and
 * saves it through that fragment when the user leaves. Saving always follows the same path:
 * saveHomework shows a progress dialog and starts a SaveHomeworkTask, which calls the fragment's
 * saveHomework on a pool thread and maps the returned status string to an alert, closing the
 * screen, or opening homework. The key-value editor callbacks open picker dialogs for the
 * fragment's fields. The loaded id and JSON are kept in static fields, so every instance reads and
 * overwrites the same pair.
 */
package com.renlavel.homework.view;

import app.planner.HomeworkStore;

import app.homework.KeyValueEditorListener;
import app.homework.Refreshable;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.AlertDialogFragment;
import app.dialog.ClassPickerDialogFragment;
import app.dialog.IndeterminateProgressDialogFragment;
import app.dialog.KeyValueListDialogFragment;
import app.dialog.RemindersListDialogFragment;

import app.homework.view.ViewEventFragment;

import com.brasato.util.KeyValueEditText;
import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.classes.AddClassChoiceActivity;
import com.renlavel.ui.UIUtils;

import app.common.AppUtils;

import java.util.Map;

import org.json.JSONObject;

public class ViewHomeworkActivity extends AdsActivity implements KeyValueEditorListener, Refreshable{
	ViewEventFragment contentFragment;
	IndeterminateProgressDialogFragment progressDialog;
	/**
	 * Static, so shared with ViewHomeworkDialogActivity and any other open instance; onCreate,
	 * setupContentFragment and the edit click handler all reassign these.
	 */
	public static String homeworkId;
	public static JSONObject homework;
	
	  
	/**
	 * Moves the save off the UI thread and turns the fragment's status string into UI feedback
	 * once it finishes.
	 */
	private class SaveHomeworkTask extends AsyncTask<String, Void, String> {
		private Context context;
		private String homeworkId;


		/**
		 * Despite the parameter name, saveHomework passes the activity itself.
		 */
		public SaveHomeworkTask(Context applicationContext, String homeworkId) {
			super();
			this.context = applicationContext;
			this.homeworkId = homeworkId;
		}

		/**
		 * Runs on a pool thread, so the fragment's saveHomework runs off the UI thread; its
		 * returned string alone decides what handleSaveResult does.
		 */
		protected String saveInBackground(String... params) {
			return contentFragment.saveHomework(context, homeworkId);
		}


		protected void handleSaveResult(String result) {
			// Reads the field at completion time, so it dismisses whichever progress dialog the
			// latest saveHomework call created.
			IndeterminateProgressDialogFragment progress = progressDialog;
			if (progress != null)
				progress.dismissAllowingStateLoss();

			// Null is tested first, so the equals calls below never see null; any failure keeps
			// the user on this screen.
			if (result==null || result.equals("ERROR")) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				AlertDialogFragment adf = AlertDialogFragment.newInstance("Error","There was a problem saving your homework.  Try again.");
		        ft.add(adf, "dialog").commitAllowingStateLoss();
		        return;
			}

			// The screen stays open so the reminder can be changed and saved again.
			if (result.equals("NO_CUSTOM_REMINDER_ON_REPEATING")) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				AlertDialogFragment adf = AlertDialogFragment.newInstance("Custom Reminder Problem","Repeating assignments cannot have a custom reminder time.  Try a different reminder selection.");
		        ft.add(adf, "dialog").commitAllowingStateLoss();
			}
			else if (result.equals("SUCCESS")) {
				ActivityNavigator.closeActivity(ViewHomeworkActivity.this);
			}	
			else if (result.equals("WIDGET_SUCCESS")) {
				AppUtils.openHomework(ViewHomeworkActivity.this);
			}	

		}

		@Override
		protected String doInBackground(String... params) {
			return saveInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) { 
			handleSaveResult(result);
		}

	}

	@Override
	public void onAddEntry(KeyValueEditText field, Map keyValues,
			String key) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		KeyValueListDialogFragment p = KeyValueListDialogFragment.newInstance(field, keyValues, key);
		p.show(ft, "dialog");
	}

	@Override
	public void onRemoveEntry(KeyValueEditText field, Map keyValues,
			String key) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		RemindersListDialogFragment p = RemindersListDialogFragment.newInstance(field, keyValues, true);
		p.show(ft, "dialog");
	}

	@Override
	public void onBackPressed() {
		saveHomework();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent=getIntent();
		homeworkId = intent.getStringExtra("id");
		// setupContentFragment reads the same extra and repeats this lookup.
		homework = HomeworkStore.getHomeworkById(this, homeworkId);

		// Keeps the keyboard hidden on entry and lets the layout shrink when it appears.
		this.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_view_homework);
		applyToolbarStyle();
		setToolbarTitle("Details");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setupContentFragment(savedInstanceState);
		onResumeAds();
		UIUtils.hideViewWhenKeyboardShown(this);
	}


	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu is shown when the item is missing, or when it is not a teacher item and has no
        // "ivi" key; an item with "_isTeacher" true gets no menu items.
        if (homework ==null || (!homework.optBoolean("_isTeacher", false) && homework.opt("ivi") ==null)) {
        	inflater.inflate(R.menu.viewhomework, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }
       
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {  
        if (item.getItemId() == R.id.action_edit) {
        	ActivityNavigator.openEditManualHomework(this, homework.optString("i"));
            return true;
        } 
        else {
        	// Every item other than edit, not only save, triggers a save.
        	saveHomework();
        	return true;
        }
    }
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// These items use action views, so clicks on them must be wired here rather than through
		// onOptionsItemSelected.
		MenuItem item = menu.findItem(R.id.action_save);
		if (item != null) {
			View saveMenuItem = MenuItemCompat.getActionView(item);
			saveMenuItem.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                saveHomework();
	            }
	        });
			BaseActivity.themifyMenuItem(saveMenuItem);
		}
		MenuItem editItem = menu.findItem(R.id.action_edit);
		if (editItem != null) {
			View editMenuItem = MenuItemCompat.getActionView(editItem);
			BaseActivity.themifyMenuItem(editMenuItem);
			editMenuItem.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Reload the homework if it is not loaded
	                if (homework == null) {
	                    homeworkId = getIntent().getStringExtra("id");
	                    homework = HomeworkStore.getHomeworkById(v.getContext(), homeworkId);
	                    if (homework == null)
	                        return;
	                }
	                ActivityNavigator.openEditManualHomework(ViewHomeworkActivity.this, homework.optString("i"));
	            }
	        });
		}
		// Looked up by its raw resource id and only themed; no click listener is attached.
		MenuItem extraItem = menu.findItem(2131296914);
		if (extraItem != null) {
			BaseActivity.themifyMenuItem(MenuItemCompat.getActionView(extraItem));
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onValueChange(KeyValueEditText field, Map keyValues, String d) {
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		ClassPickerDialogFragment p = ClassPickerDialogFragment.newInstance(this, field, keyValues, d);
		p.show(ft, "dialog");
	}

	public void saveHomework() {
		
		// Null when setupContentFragment found no homework; then neither a progress dialog nor a
		// save happens, so back press and save do nothing.
		if (contentFragment == null)
			return;
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        progressDialog = IndeterminateProgressDialogFragment.newInstance(null, "Saving");
        progressDialog.show(ft, "dialog");
        // The pool executor runs tasks in parallel, so repeated taps can start overlapping saves.
        new SaveHomeworkTask(this, getIntent().getStringExtra("id")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	protected void setupContentFragment(Bundle savedInstanceState) {
		Intent intent=getIntent();
		homeworkId = intent.getStringExtra("id");
		homework = HomeworkStore.getHomeworkById(this, homeworkId);
		if (homework != null) {
			// Extras are checked in order: "fromcal" wins over "isHwkList", and newInstance2 is
			// the fallback.
			if (getIntent().getBooleanExtra("fromcal", false))
				contentFragment = ViewEventFragment.newInstanceWithDayKey(homeworkId, 1,  getIntent().getStringExtra("dayKey"));
			else if (getIntent().getBooleanExtra("isHwkList", false))
				contentFragment = ViewEventFragment.newListInstance(homeworkId);
			else
				contentFragment = ViewEventFragment.newInstance2(homeworkId);
			
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_content,
							contentFragment).commitAllowingStateLoss();
		}
		else {
			// No fragment is added in this case, leaving contentFragment null.
			Log.e("ViewEventActivity", "Edit homework called without id");
		}
	}

	@Override
	public void refresh() {
		// Opens the class choice screen with the back transition animations.
		Intent intent = new Intent(this, AddClassChoiceActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.backin, R.anim.backout);
	 }



}
