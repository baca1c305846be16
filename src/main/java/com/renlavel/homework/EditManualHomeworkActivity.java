/*
 * Opens an existing manual homework record for editing. The id extra is looked up in
 * HomeworkStore, the record is kept in static fields, and an editor fragment for that id is placed
 * in the container. Dialog callbacks and saving behave as on the add screen: the editor's
 * saveHomework runs on a background thread behind a progress dialog, and its status string decides
 * between alerts, closing, or opening homework. Records flagged _isTeacher get no fragment, which
 * leaves saving inert.
 */
package com.renlavel.homework;

import app.planner.HomeworkStore;

import app.homework.KeyValueEditorListener;
import app.homework.Refreshable;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;

import com.brasato.util.DateEditText;
import com.brasato.util.KeyValueEditText;
import com.brasato.util.TimeEditText;
import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.activities.CalendarActivity;
import com.renlavel.classes.AddClassChoiceActivity;
import com.renlavel.frags.DateDialogFragment;
import com.renlavel.frags.TimeDialogFragment;
import com.renlavel.ui.UIUtils;

import app.common.AppUtils;

import app.dialog.AlertDialogFragment;
import app.dialog.ClassPickerDialogFragment;
import app.dialog.IndeterminateProgressDialogFragment;
import app.dialog.KeyValueListDialogFragment;
import app.dialog.RemindersListDialogFragment;
import app.dialog.RepeatsListDialogFragment;

import java.util.Map;

import org.json.JSONObject;

public class EditManualHomeworkActivity extends AdsActivity
        implements KeyValueEditorListener, Refreshable
{
    AddHomeworkFragment homeworkFragment;
    IndeterminateProgressDialogFragment savingDialog;
    boolean saveRunning;

    /**
     * These are static, so they hold the record of the most recently created edit screen and are
     * shared by every instance; both onCreate and setupFragment overwrite them.
     */
    public static String homeworkId;
    public static JSONObject homework;
    
    @Override
    public void onAddEntry(KeyValueEditText keyValueEditText, 
            Map valueMap, String name)
    {
        // Adding an entry opens the key-value list, passing the map and name on unchanged.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        KeyValueListDialogFragment dlg = KeyValueListDialogFragment.newInstance(keyValueEditText, valueMap, name);
        dlg.show(ft, "dialog");        
    }
    
    /**
     * Removal opens the reminders list with true in place of name, as on the add screen.
     */
    @Override
    public void onRemoveEntry(KeyValueEditText keyValueEditText, Map valueMap, String name)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        RemindersListDialogFragment dlg = RemindersListDialogFragment.newInstance(keyValueEditText, valueMap, true);
        dlg.show(ft, "dialog");
    }
        
    /**
     * With an editor present, back starts a save instead of leaving; whether the screen closes
     * depends on the status handled in onSaveResult.
     */
    @Override
    public void onBackPressed()
    {
        if (homeworkFragment == null)
        {
            super.onBackPressed();
            return;
        }
        saveHomework();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {                
        super.onCreate(savedInstanceState);
        
        String id = getIntent().getStringExtra("id");
        homeworkId = id;
        homework = HomeworkStore.getHomeworkById(this, id);
        
        setContentView(R.layout.activity_homework_edit);
        applyToolbarStyle();
        setToolbarTitle("Edit Homework");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // setupFragment runs after setContentView because it adds the editor into R.id.container
        // from that layout.
        setupFragment(savedInstanceState);
        onResumeAds();
        
        UIUtils.hideViewWhenKeyboardShown(this);
        // Unlike on the add screen, the soft input mode is set here, after setupFragment: the
        // window resizes for the keyboard and the keyboard starts hidden.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_textview, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Every item ends the screen without saving, whatever its id; when the screen was launched
     * with fromcal true, CalendarActivity is started first with the dayKey extra.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        item.getItemId();
        
        if (getIntent().getBooleanExtra("fromcal", false))
        {
            Intent i = new Intent(this, CalendarActivity.class);
            i.putExtra("dayKey", getIntent().getStringExtra("dayKey"));
            startActivity(i);
        }
        
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.exitdown);
        return true;        
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The done item's action view handles its own taps, so its click listener is what saves;
        // MenuItemCompat fetches that view.
        MenuItem done = menu.findItem(R.id.action_done);
        if (done != null)
        {
            View cv = MenuItemCompat.getActionView(done);
            cv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    saveHomework();
                }
            });
            
            BaseActivity.themifyMenuItem(cv);
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * A value change is answered with the class picker, given this activity together with the
     * editor, map and name.
     */
    @Override
    public void onValueChange(KeyValueEditText keyValueEditText, Map valueMap, String name)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ClassPickerDialogFragment dlg = ClassPickerDialogFragment.newInstance(this, keyValueEditText, valueMap, name);
        dlg.show(ft, "dialog");    
    }
    
    public void saveHomework()
    {
        // With no fragment, as for teacher records or a null record, there is no progress dialog
        // and no save task.
        if (homeworkFragment != null && !saveRunning)
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            savingDialog = IndeterminateProgressDialogFragment.newInstance(null, "Saving");
            savingDialog.show(ft, "dialog");            
            // THREAD_POOL_EXECUTOR runs the save beside other AsyncTasks; the progress dialog here
            // uses the "dialog" tag that the other dialogs share. A second tap while one save is
            // running is ignored until that save reports its result.
            saveRunning = true;
            new EditHomeworkSaveTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class EditHomeworkSaveTask extends AsyncTask<String, String, String>
    {
        private Context context;

        public EditHomeworkSaveTask(Context ctx)
        {
            this.context = ctx;
        }

        /**
         * Called from doInBackground on the worker thread; its return value is the status string
         * for onSaveResult.
         */
        protected String saveInBackground(String... params)
        {
            String retStr = homeworkFragment.saveHomework(context);
            return retStr;
        }

        /**
         * Runs on the main thread through onPostExecute; the progress dialog is dismissed first,
         * and then the status picks one outcome.
         */
        protected void onSaveResult(String result)
        {
            saveRunning = false;
        	if (savingDialog != null)
        		savingDialog.dismissAllowingStateLoss();
            // A null result counts as ERROR; an unmatched status shows nothing and keeps the
            // screen open for another try.
            if (result == null || result.equals("ERROR"))
            {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                AlertDialogFragment dd = AlertDialogFragment.newInstance("Error", "There was a problem saving your homework.  Try again.");
                dd.show(ft, "dialog");
            }
            else if (result.equals("NO_CUSTOM_REMINDER_ON_REPEATING"))
            {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                AlertDialogFragment dd = AlertDialogFragment.newInstance("Custom Reminder Problem", "Repeating assignments cannot have a custom reminder time.  Try a different reminder selection.");
                dd.show(ft, "dialog");
            }
            else if (result.equals("MAX_REPEAT_1_YEAR"))
            {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                AlertDialogFragment dd = AlertDialogFragment.newInstance("Repeat 1 Year Max", "End date needs to be within a year of the begin date.");
                dd.show(ft, "dialog");
            }
            else if (result.equals("SUCCESS"))
                ActivityNavigator.closeActivity(EditManualHomeworkActivity.this);
            else if (result.equals("WIDGET_SUCCESS"))
                AppUtils.openHomework(EditManualHomeworkActivity.this);
        }

        @Override
        protected String doInBackground(String... params)
        {
            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(String result)
        {
            onSaveResult(result);
        }
    }

    protected void setupFragment(Bundle savedInstanceState)
    {
        String id = getIntent().getStringExtra("id");
        homeworkId = id;
        homework = HomeworkStore.getHomeworkById(this, id);
        // When the store returns null, only an error is logged, and homeworkFragment stays null.
        if (homework != null)
        {
            // teacher assignments get no editor
            if (homework.optBoolean("_isTeacher", false))
            {
            	return;
            }
            	
            if (savedInstanceState != null
                    && getSupportFragmentManager().findFragmentById(R.id.container) instanceof AddHomeworkFragment)
            {
                homeworkFragment = (AddHomeworkFragment) getSupportFragmentManager().findFragmentById(R.id.container);
                return;
            }
            // When launched from the calendar, the editor also gets 1 and the dayKey extra;
            // otherwise it gets only the id.
            if (getIntent().getBooleanExtra("fromcal", false))
                homeworkFragment = AddHomeworkFragment.newInstance(homeworkId, 1, 
                        getIntent().getStringExtra("dayKey"));
            else
                homeworkFragment = AddHomeworkFragment.newInstance(homeworkId);
            getSupportFragmentManager().beginTransaction().add(R.id.container, homeworkFragment).commitAllowingStateLoss();
        }
        else
        {
            Log.e("myhw:EditManualHomeworkActivity", "Edit homework called without id");
        }
    }

    public void showDatePicker(DateEditText dateEditText)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The listener writes into the edit text from DateDialogFragment's static field, normally
        // the one passed here, and skips null.
        DateDialogFragment dlg = DateDialogFragment.newInstance(dateEditText, new DateDialogFragment.DateSetListener()
        {
            @Override
            public void onDateSet(int year, int monthOfYear, int dayOfMonth)
            {
                DateEditText dateEditText = DateDialogFragment.getDateEditText();
                if (dateEditText != null)
                {
                    dateEditText.setYearMonthDay(year, monthOfYear, dayOfMonth);
                }
            }
        });

        dlg.show(ft, "dialog");
    }

    public void showRepeatDialog(KeyValueEditText keyValueEditText, DateEditText repeatEndsDateEditText, Map<String, Object> valueMap, String name)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        RepeatsListDialogFragment dlg = RepeatsListDialogFragment.newInstance(keyValueEditText, repeatEndsDateEditText, valueMap, name);
        dlg.show(ft, "dialog");
    }

    public void showTimePicker(TimeEditText timeEditText)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Time results go to the TimeEditText held statically by TimeDialogFragment, and a null
        // target is skipped.
        TimeDialogFragment dlg = TimeDialogFragment.newInstance(timeEditText, new TimeDialogFragment.TimeSetListener()
        {
            @Override
            public void onTimeSet(int hour, int minute)
            {
                TimeEditText dateEditText = TimeDialogFragment.getTimeEditText();
                if (dateEditText != null)
                {
                    dateEditText.setHourMinute(hour, minute);
                }
            }
        });

        dlg.show(ft, "dialog");
    }
    
    @Override
    public void refresh()
    {
        // Always opens AddClassChoiceActivity, without the visible-class check that the add screen
        // makes.
        Intent i = new Intent(this, AddClassChoiceActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.nothing, R.anim.exitdown);
    }
}
