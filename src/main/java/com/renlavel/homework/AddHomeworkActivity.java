/*
 * Hosts the homework editor fragment and serves its requests: key-value editor callbacks, date,
 * time and repeat requests each open a dialog fragment. Saving runs the fragment's saveHomework on
 * a background thread behind a progress dialog. The save returns a status string that onSaveResult
 * maps to an alert, to closing the activity, or to opening the homework screen. Back and the done
 * action both save, while other menu items leave without saving, and refresh routes to a
 * class-choice screen.
 */
package com.renlavel.homework;

import app.planner.HomeworkStore;

import app.homework.KeyValueEditorListener;
import app.homework.Refreshable;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import com.brasato.util.DateEditText;
import com.brasato.util.KeyValueEditText;
import com.brasato.util.TimeEditText;
import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.activities.CalendarActivity;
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

public class AddHomeworkActivity extends AdsActivity implements Refreshable, KeyValueEditorListener
{
    AddHomeworkFragment homeworkFragment;

    @Override
    public void onAddEntry(KeyValueEditText keyValueEditText, Map valueMap, String name)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        KeyValueListDialogFragment dlg = KeyValueListDialogFragment.newInstance(
                keyValueEditText, valueMap, name);
        dlg.show(ft, "dialog");
    }

    @Override
    public void onRemoveEntry(KeyValueEditText keyValueEditText, Map valueMap, String name)
    {
        // Removal opens the reminders list rather than a key-value list, passing true in place of
        // name.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        RemindersListDialogFragment dlg = RemindersListDialogFragment.newInstance(
                keyValueEditText, valueMap, true);
        dlg.show(ft, "dialog");
    }

    /**
     * Back never leaves directly; it starts a save, and whether the screen goes away depends on
     * the status handled in onSaveResult.
     */
    @Override
    public void onBackPressed()
    {
        saveHomework();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_edit);
        applyToolbarStyle();
        setToolbarTitle("Add Homework");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupFragment(savedInstanceState);
        onResumeAds();
        UIUtils.hideViewWhenKeyboardShown(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_textview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_done:
                saveHomework();
                return true;
            // Any other item closes without saving; when the launch intent carried dayKey,
            // CalendarActivity is started first with that same key.
            default:
                String val = getIntent().getStringExtra("dayKey");
                if (val != null)
                {
                    Intent i = new Intent(this, CalendarActivity.class);
                    i.putExtra("dayKey", getIntent().getStringExtra("dayKey"));
                    startActivity(i);
                    finish();
                    overridePendingTransition(R.anim.nothing, R.anim.exitdown);
                }
                else
                {
                    finish();
                    overridePendingTransition(R.anim.nothing, R.anim.exitdown);
                }

                return true;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The done item uses an action view, which takes taps itself, so the click listener on
        // that view is what triggers saveHomework; the action_done case in onOptionsItemSelected
        // covers the plain item.
        MenuItem done = menu.findItem(R.id.action_done);
        if (done != null)
        {
            View cv = done.getActionView();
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

    @Override
    public void onValueChange(KeyValueEditText keyValueEditText, Map valueMap, String name)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ClassPickerDialogFragment dlg = ClassPickerDialogFragment.newInstance(this,
                keyValueEditText, valueMap, name);
        dlg.show(ft, "dialog");
    }

    IndeterminateProgressDialogFragment savingDialog;
    boolean saveRunning;

    public void saveHomework()
    {
        // Without a fragment there is nothing to save, so no progress dialog is shown and no task
        // starts.
        if (homeworkFragment != null && !saveRunning)
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            savingDialog = IndeterminateProgressDialogFragment.newInstance(null, "Saving");
            savingDialog.show(ft, "savefrag");
            // THREAD_POOL_EXECUTOR lets this save run alongside other AsyncTasks instead of
            // waiting in the default serial queue; a second tap while one save is running is
            // ignored until that save reports its result.
            saveRunning = true;
            new AddHomeworkActivity.AddHomeworkSaveTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Declared as an inner class so that both the background step and the result step reach
     * homeworkFragment, savingDialog and the activity's fragment transactions.
     */
    private class AddHomeworkSaveTask extends AsyncTask<String, String, String>
    {
        private Context context;

        public AddHomeworkSaveTask(Context ctx)
        {
            this.context = ctx;
        }

        /**
         * Runs on the worker thread from doInBackground; the string it returns is the status that
         * onSaveResult interprets.
         */
        protected String saveInBackground(String... params)
        {
            String retStr = homeworkFragment.saveHomework(context);
            return retStr;
        }

        /**
         * Runs on the main thread via onPostExecute, so it can show dialogs; the progress dialog
         * is dismissed before any outcome is handled.
         */
        protected void onSaveResult(String result)
        {
            saveRunning = false;
            if (savingDialog != null)
                savingDialog.dismissAllowingStateLoss();

            // A null result counts as an error; a status matching none of the branches shows
            // nothing and leaves the activity open.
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
                ActivityNavigator.closeActivity(AddHomeworkActivity.this);
            else if (result.equals("WIDGET_SUCCESS"))
                AppUtils.openHomework(AddHomeworkActivity.this);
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

    /**
     * On recreation the existing fragment is found by the "addfrag" tag; only if none is found is
     * a new one made, with the launch intent's extras passed to setArguments.
     */
    protected void setupFragment(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            homeworkFragment = (AddHomeworkFragment) getSupportFragmentManager().findFragmentByTag("addfrag");
        }

        if (homeworkFragment == null)
        {
            homeworkFragment = new AddHomeworkFragment();
            homeworkFragment.setArguments(getIntent().getExtras());
        }

        // ADJUST_RESIZE shrinks the window for the keyboard, and STATE_HIDDEN keeps the keyboard
        // closed on entry.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        // Depending on isAdded, the fragment is shown or is added under "addfrag" into
        // R.id.container, the same tag the restore lookup above depends on.
        if (homeworkFragment.isAdded())
            getSupportFragmentManager().beginTransaction().show(homeworkFragment).commitAllowingStateLoss();
        else
            getSupportFragmentManager().beginTransaction().add(R.id.container, homeworkFragment, "addfrag").commitAllowingStateLoss();
    }

    public void showDatePicker(DateEditText dateEditText)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DateDialogFragment dlg = DateDialogFragment.newInstance(
                dateEditText, new DateDialogFragment.DateSetListener()
                {
                    @Override
                    public void onDateSet(int year, int monthOfYear, int dayOfMonth)
                    {
                        // Writes into the edit text held in DateDialogFragment's static field,
                        // which is the one passed here unless a later picker replaced it.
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
        RepeatsListDialogFragment dlg = RepeatsListDialogFragment.newInstance(
                keyValueEditText, repeatEndsDateEditText, valueMap, name);
        dlg.show(ft, "dialog");
    }

    public void showTimePicker(TimeEditText timeEditText)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        TimeDialogFragment dlg = TimeDialogFragment.newInstance(
                timeEditText, new TimeDialogFragment.TimeSetListener()
                {
                    @Override
                    public void onTimeSet(int hour, int minute)
                    {
                        // The same pattern for time: the target comes from TimeDialogFragment's
                        // static field, and a null target is skipped.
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
        // With at least one visible class title the homework-specific class-choice route is used;
        // with none, the general one.
        if (HomeworkStore.getVisibleClassTitles(this).values().size() > 0)
            ActivityNavigator.openAddClassChoiceFromHomework(this);
        else
            ActivityNavigator.openAddClassChoice(AddHomeworkActivity.this);
    }
}
