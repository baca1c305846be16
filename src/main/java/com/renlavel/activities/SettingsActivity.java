/*
 * Builds the settings screen. onCreate reads the user settings JSON and notification prefs from
 * HomeworkStore, fills the checkboxes, radios and key/value fields, and wires listeners. Many of
 * those listeners write their toggle straight back to the store. Default reminder, default
 * priority, app-open choice and snooze time are written later by saveSettings, which runs from the
 * back button or the toolbar save view. It shows a progress dialog and runs SavePreferencesTask on
 * a background thread, or returns early when nothing needs saving. A manual sync runs SyncTask,
 * and on success the activity restarts itself so every field reloads from the store.
 */
package com.renlavel.activities;

import app.planner.BradaLorStore;
import app.planner.HomeworkStore;
import app.planner.UserStore;

import app.dialog.IndeterminateProgressDialogFragment;
import app.dialog.KeyValueListDialogFragment;
import app.dialog.RemindersListDialogFragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common.ApiClient.ApiException;
import app.common.ApiClient.NoConnectionException;
import app.common.AppUtils;
import app.common.ColoredTitleBuilder;
import app.sync.PaymentRequiredException;
import app.sync.SyncManager;
import org.apache.http.conn.HttpHostConnectException;

import com.brasato.util.KeyValueEditText;
import com.brasato.widget.HorizLine;
import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.RewardsMenuActivity;
import com.renlavel.homework.AddHomeworkFragment;
import com.renlavel.ui.ThemeColors;
import com.renlavel.homework.help.HHWebViewActivity;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.RadioButton;

import java.io.IOException;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen whose fields hold both the bound widgets and copies of stored values. The
 * background save reads these copies later; some fields stay null when their section is hidden.
 */
public class SettingsActivity extends RewardsMenuActivity {
    KeyValueEditText reminderEditText;
    KeyValueEditText priorityEditText;
    KeyValueEditText periodsEditText;
    CheckBox remindersCheckBox;
    CheckBox backgroundSyncCheckBox;
    CheckBox rewardsCheckBox;
    CheckBox snoozeCheckBox;
    KeyValueEditText snoozeTimeEditText;
    CheckBox bradaLorCheckBox;
    RadioButton homeworkRadio;
    RadioButton calendarRadio;
    CheckBox lastPeriodCheckBox;
    /**
     * Loaded from shouldShowCompleted and updated by the show-completed checkbox. It is the value
     * passed to saveRefreshSettings in the slot after the stored "das" string.
     */
    boolean syncEnabled;
    boolean rewardsEnabled;
    /**
     * Inverse of the homework-help checkbox, loaded from "hhh". It stays false when that section
     * is hidden because the "ia" flag is not set.
     */
    boolean bradaLorEnabled;
    /**
     * Set by the sync click listener just before SyncTask starts. onSyncDone dismisses it only if
     * it is non-null.
     */
    IndeterminateProgressDialogFragment syncDialog = null;
    /**
     * Assigned in saveSettings right before SavePreferencesTask starts; onSaved dismisses it when
     * the task finishes.
     */
    IndeterminateProgressDialogFragment savingDialog;
    /**
     * Block list, block duration and periods per day loaded in onCreate from "b", "bd" and "pp".
     * savePeriods passes blocks and blockDuration back unchanged.
     */
    JSONArray blocks;
    int blockDuration;
    int periodsPerDay;
    /**
     * Set true by the show-completed, rewards, homework-help and app-open radio listeners. It lets
     * saveSettings go ahead even when no reminder or priority is chosen. It is never reset, so
     * once set, every later save writes refresh settings.
     */
    boolean settingsChanged = false;

    /**
     * Keys and values are the same strings, "2" through "12". LinkedHashMap keeps insertion order,
     * so the dialog lists them in ascending order. savePeriods passes the selected value to
     * Integer.parseInt, so every value here must be a numeric string.
     */
    public static final Map periodOptions = new LinkedHashMap() {{
        put("2", "2");
        put("3", "3");
        put("4", "4");
        put("5", "5");
        put("6", "6");
        put("7", "7");
        put("8", "8");
        put("9", "9");
        put("10", "10");
        put("11", "11");
        put("12", "12");

    }};

    /**
     * Opens a single-choice list for editText under the fragment tag "dialog". The fragment
     * receives editText and fills it with the chosen key and value.
     */
    void showChoiceDialog(KeyValueEditText editText, Map values, String title) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DialogFragment dialog = KeyValueListDialogFragment.newInstance(editText, values, title);
        dialog.show(ft, "dialog");
    }

    /**
     * Opens the reminders list dialog instead of the plain key/value list, also bound to editText
     * and tagged "dialog".
     */
    public void showValueDialog(KeyValueEditText editText, Map values, String title) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DialogFragment dialog = RemindersListDialogFragment.newInstance(editText, values, false);
        dialog.show(ft, "dialog");
    }

    /**
     * Shown whenever a reminder-related control is used without a user token. The positive button
     * opens sign-up and the negative button only dismisses.
     */
    void showSignUpPrompt() {
        new ColoredTitleBuilder(this)
                .setMessage("You must have a StudyDesk account to setup reminders.")
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityNavigator.openSignup(SettingsActivity.this);
                    }
                })
                .create().show();
    }

    /**
     * Runs saveSettingsData off the main thread, then dismisses the saving dialog and shows a
     * toast on the main thread. The context it holds is the activity itself.
     */
    private class SavePreferencesTask extends AsyncTask<String, String, String> {

        private Context context;

        public SavePreferencesTask(Context context) {
            this.context = context;
        }

        /**
         * The returned string carries no information; onSaved only dismisses the dialog and shows
         * the toast.
         */
        protected String runInBackground(String... params) {

            saveSettingsData(context);

            return "";
        }

        protected void onSaved(String result) {
            // The isAdded check skips a dialog that is not attached. dismissAllowingStateLoss lets
            // the dismissal go through even after the activity has saved its state, which can
            // happen because onBackPressed starts this task and then leaves the screen.
            if (savingDialog != null && savingDialog.isAdded()) {
                savingDialog.dismissAllowingStateLoss();
            }
            Toast.makeText(context, "Changes Saved", Toast.LENGTH_SHORT).show();
        }

        /**
         * AsyncTask entry point on the worker thread; it delegates to runInBackground.
         */
        @Override
        protected String doInBackground(String... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onSaved(result);
        }

    }

    /**
     * Runs SyncManager.syncNow on a worker thread and returns "SUCCESS" or null to onSyncDone on
     * the main thread.
     */
    private class SyncTask extends AsyncTask<String, String, String> {

        /**
         * Every failure is logged and yields null; onSyncDone then shows a failure message instead
         * of restarting the screen.
         */
        protected String runSync(String... params) {
            try {
                // Each exception syncNow can throw is caught separately and printed, so control
                // falls through to the null return.
                SyncManager.syncNow(SettingsActivity.this);
                return "SUCCESS";
            } catch (HttpHostConnectException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            } catch (PaymentRequiredException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After a successful sync, finishes and relaunches this activity with its own intent so all
         * fields reload from the newly synced store.
         */
        protected void onSyncDone(String result) {
            if (syncDialog != null) {
                syncDialog.dismiss();
            }

            if (result == null) {
                Toast.makeText(SettingsActivity.this, "Sync failed. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Restart the screen without animation so it shows the freshly synced data
            Intent intent = getIntent();
            // getIntent returns the intent this activity was started with, so the relaunch keeps
            // any extras it was opened with. The no-animation flag makes the finish and restart
            // look like an in-place refresh.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            startActivity(intent);
        }

        @Override
        protected String doInBackground(String... params) {
            return runSync(params);
        }

        /**
         * Receives runSync's result on the main thread and hands it to onSyncDone.
         */
        protected void onPostExecute(String result) {
            onSyncDone(result);
        }
    }

    /**
     * Does nothing here; manual sync results are handled by SyncTask.onSyncDone.
     */
    @Override
    public void onSyncSuccess() {

    }

    /**
     * Reads the reminder and priority fields on the main thread only to decide whether a save is
     * needed. saveSettingsData reads them again on the worker thread. Example: if the priority
     * field's key is 0 or unset, getKeyInt is not greater than 0, so priority stays -1.
     */
    private void saveSettings() {
        JSONObject reminder = null;
        int priority = -1;
        if (reminderEditText.getKeyString() != null) {
            reminder = AddHomeworkFragment.reminderToJson(reminderEditText.getKeyString());
        }
        if (priorityEditText.getKeyInt() > 0) {
            priority = priorityEditText.getKeyInt();
        }

        // With no reminder, no priority and no flagged change, this returns before any dialog or
        // background write. Snooze-time and period selections made in that case are not written by
        // this path. Periods are still saved by their own listeners.
        if (reminder == null && priority < 0 && !settingsChanged) return;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The dialog is shown before the task starts so it is on screen while the worker thread
        // reads the widgets. onSaved dismisses it.
        savingDialog = IndeterminateProgressDialogFragment.newInstance(null, "Saving");
        savingDialog.show(ft, "savingfrag");

        // THREAD_POOL_EXECUTOR lets this run alongside other tasks instead of queueing behind them
        // on the serial default executor.
        new SavePreferencesTask(SettingsActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the worker thread. It writes, in order: the app-open preference, the refresh
     * settings (only when the same gate as saveSettings passes), then the snooze prefs, then the
     * periods.
     */
    private void saveSettingsData(Context context) {
        JSONObject reminder = null;
        int priority = -1;
        if (reminderEditText.getKeyString() != null) {
            reminder = AddHomeworkFragment.reminderToJson(reminderEditText.getKeyString());
        }
        if (priorityEditText.getKeyInt() > 0) {
            priority = priorityEditText.getKeyInt();
        }

        // Only the calendar radio is checked here; in every other case the preference is stored as
        // "homework".
        if (calendarRadio.isChecked()) {
            HomeworkStore.setAppOpenPref(context, "calendar");
        } else {
            HomeworkStore.setAppOpenPref(context, "homework");
        }

        // Same condition as the early return in saveSettings. It is evaluated again because that
        // method's locals are not shared with this one.
        if (reminder != null || priority >= 0 || settingsChanged) {

            JSONObject settings = HomeworkStore.getUserSettings(context);

            // The stored "das" string and isCalendarView(settings) are passed through from the
            // current settings. The reminder, priority and three flags come from the widgets and
            // fields.
            HomeworkStore.saveRefreshSettings(context, reminder, priority, settings.optString("das"), syncEnabled, rewardsEnabled, bradaLorEnabled, HomeworkStore.isCalendarView(settings));

        }

        JSONObject reminderPrefs = HomeworkStore.getNotificationPrefs(SettingsActivity.this);

        try {
            // Unchecked always stores 0. Checked stores 2 only if the key already exists. When the
            // key is absent it stays absent, and onCreate's read default of 2 still shows the box
            // as checked.
            if (!snoozeCheckBox.isChecked()) {
                reminderPrefs.put("snooze_priority", 0);
            } else {
                if (reminderPrefs.has("snooze_priority")) {
                    reminderPrefs.put("snooze_priority", 2);
                }
            }

            // The snooze time is written only when a key was chosen in the field. A null key
            // leaves the stored value untouched.
            if (snoozeTimeEditText.getKeyString() != null) {
                reminderPrefs.put("snooze_time", snoozeTimeEditText.getKeyString());
            }

            HomeworkStore.saveReminderPrefs(this, reminderPrefs);

            // Inside the try, so a JSONException from either put skips both saveReminderPrefs and
            // savePeriods.
            savePeriods();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from the periods selection listener, the last-period checkbox listener and
     * saveSettingsData. It writes schedule settings only when the periods count or the last-period
     * value differs from the stored one. Example: stored pp=7, lp=1, user picks 8 → 8 differs from
     * 7, so it saves and periodsPerDay becomes 8.
     */
    void savePeriods() {
        JSONObject settings = HomeworkStore.getUserSettings(this);
        String periodStr = periodsEditText.getValueString();

        int newPeriod = settings.optInt("pp", -1);
        // A blank field keeps the stored "pp", or -1 if that key is missing. A value of -1 then
        // matches the -1 default in the comparison below, so it does not count as a change by
        // itself.
        if(!AppUtils.isBlank(periodStr)){
            newPeriod = Integer.parseInt(periodStr);
        }
        // Checked maps to 0 and unchecked to 1, the inverse of onCreate, which shows the box
        // checked only when stored "lp" is 0.
        int lastPeriod = lastPeriodCheckBox.isChecked() ? 0 : 1;

        if (lastPeriod != settings.optInt("lp", -1) || newPeriod != settings.optInt("pp", -1)){
            // Block duration and block list come from the values loaded in onCreate. "lb" defaults
            // to 1 when missing, and the semester start is read from HomeworkStore's static field.
            HomeworkStore.saveScheduleSettings(this, blockDuration, settings.optInt("lb", 1), blocks,
                    HomeworkStore.semesterStart, newPeriod, lastPeriod);
            periodsPerDay = newPeriod;
        }

    }

    /**
     * Shows the sync title, line, last-sync text and sync action only when a user token is
     * present. Without a token these views keep their layout visibility and get no listeners.
     */
    private void setupSyncSection() {
        if (!AppUtils.isBlank(UserStore.getUserToken(this))) {

            TextView syncData = (TextView) findViewById(R.id.settings_sync_data);
            TextView syncTitle = (TextView) findViewById(R.id.settings_sync_title);
            HorizLine syncLine = (HorizLine) findViewById(R.id.settings_sync_line);
            LinearLayout syncAction = (LinearLayout) findViewById(R.id.settings_sync_action);
            syncTitle.setVisibility(View.VISIBLE);
            syncLine.setVisibility(View.VISIBLE);
            syncData.setVisibility(View.VISIBLE);
            syncAction.setVisibility(View.VISIBLE);

            // The last-sync text is set only for a non-empty stored timestamp. A ParseException is
            // printed and the text is left as the layout had it. With MINUTE_IN_MILLIS as the
            // minimum resolution, the relative time is given in minutes at the finest, e.g. "5
            // minutes ago".
            if (!"".equals(HomeworkStore.getLastUpdatedString(this))) {
                try {
                    syncData.setText("Last Sync:  " + DateUtils.getRelativeTimeSpanString(HomeworkStore.parseDateTime(HomeworkStore.getLastUpdatedString(this)).getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            syncAction.setClickable(true);
            // Each tap shows a new "Syncing" dialog, stores it in syncDialog, then starts SyncTask
            // on the parallel executor.
            syncAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    syncDialog = IndeterminateProgressDialogFragment.newInstance(null, "Syncing");
                    syncDialog.show(ft, "syncfrag");

                    new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });


            if (!AppUtils.isBlank(UserStore.getUserToken(this))) {
                backgroundSyncCheckBox = (CheckBox) findViewById(R.id.settings_background_sync);
                backgroundSyncCheckBox.setVisibility(View.VISIBLE);
                JSONObject settings = HomeworkStore.getUserSettings(this);

                // A missing "background_sync_disabled" key reads as false, so the checkbox starts
                // checked. The listener stores the inverse of the checked state.
                boolean backgroundSyncEnabled = !settings.optBoolean("background_sync_disabled");

                backgroundSyncCheckBox.setChecked(backgroundSyncEnabled);

                backgroundSyncCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                                                      @Override
                                                                      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                                          HomeworkStore.setBackgroundSyncDisabled(SettingsActivity.this, !isChecked);
                                                                      }
                                                                  }
                );

                findViewById(R.id.settings_sync_line).setVisibility(View.VISIBLE);

            }

        }

    }

    /**
     * Starts the save before super finishes the activity. The task keeps running afterwards, which
     * is why onSaved uses isAdded and dismissAllowingStateLoss.
     */
    @Override
    public void onBackPressed() {
        saveSettings();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCurrentScreen("settings");
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, and pans the window instead of
        // resizing it when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Large landscape screens get the wide layout. Both layouts must contain every view id
        // looked up below, or findViewById returns null.
        if (AppUtils.isLargeScreenLandscape(this)) {
            setContentView(R.layout.activity_settings_wide);
        } else {
            setContentView(R.layout.activity_settings);
        }

        applyToolbarStyle();

        setToolbarTitle("Settings");

        final JSONObject settings = HomeworkStore.getUserSettings(this);


        blocks = settings.optJSONArray("b");
        blockDuration = settings.optInt("bd", -1);
        // blockDuration defaults to 10 only when some block data exists. Example: "b" present but
        // "bd" missing → 10; neither present → stays -1.
        if (blocks != null || blockDuration != -1) {
            if (blockDuration == -1) {
                blockDuration = 10;
            }
        }
        // When "bn" is present, the header reads as its capitalized value followed by " Schedule
        // Options"; otherwise the layout's text stays.
        if(!AppUtils.isEmptyField(settings, "bn")) {
            ((TextView) findViewById(R.id.settings_block_header_text))
                    .setText(AppUtils.capitalize(settings.optString("bn", "Block")) + " Schedule Options");
        }

        CheckBox showCompletedCheckBox = (CheckBox) findViewById(R.id.settings_show_completed);
        // The checkbox starts from the stored show-completed flag. Each change is written at once
        // and also recorded in syncEnabled and settingsChanged for the next save.
        syncEnabled = HomeworkStore.shouldShowCompleted(this);
        showCompletedCheckBox.setChecked(syncEnabled);
        showCompletedCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                                             @Override
                                                             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                                 HomeworkStore.setShowCompleted(SettingsActivity.this, isChecked);
                                                                 settingsChanged = true;
                                                                 syncEnabled = isChecked;
                                                             }
                                                         }
        );

        JSONObject reminderPrefs = HomeworkStore.getNotificationPrefs(SettingsActivity.this);
        snoozeCheckBox = (CheckBox) findViewById(R.id.settings_snooze_switch);
        snoozeTimeEditText = (KeyValueEditText) findViewById(R.id.settings_snooze_time);

        // Without a user token the snooze controls are hidden and no listeners are attached, so
        // snoozeCheckBox keeps its default checked state. saveSettingsData still reads that state.
        if (AppUtils.isBlank(UserStore.getUserToken(SettingsActivity.this))) {
            snoozeTimeEditText.setVisibility(View.GONE);

            snoozeCheckBox.setVisibility(View.GONE);

        } else {


            // A missing "snooze_priority" defaults to 2, so the box starts checked. Any stored
            // value other than 2 starts it unchecked.
            if (reminderPrefs.optInt("snooze_priority", 2) == 2) {
                snoozeCheckBox.setChecked(true);
            } else {
                snoozeCheckBox.setChecked(false);
            }

            snoozeCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                                          @Override
                                                          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                              // Re-reads the prefs on each change instead of
                                                              // reusing the object read in onCreate, so it builds
                                                              // on the currently stored copy.
                                                              JSONObject reminderPrefs = HomeworkStore.getNotificationPrefs(SettingsActivity.this);
                                                              try {
                                                                  if (isChecked) {
                                                                      reminderPrefs.put("snooze_priority", 2);
                                                                  } else {
                                                                      reminderPrefs.put("snooze_priority", 0);
                                                                  }
                                                                  HomeworkStore.saveReminderPrefs(SettingsActivity.this, reminderPrefs);
                                                              } catch (JSONException e) {
                                                                  e.printStackTrace();
                                                              }
                                                          }
                                                      }
            );

            // isNull is true for both a missing key and a JSON null. The label is looked up in
            // reminderDurations by the raw stored value.
            if (!reminderPrefs.isNull("snooze_time")) {
                snoozeTimeEditText.setKeyValue(reminderPrefs.opt("snooze_time"), HomeworkStore.reminderDurations.get(reminderPrefs.opt("snooze_time")));
            }

            snoozeTimeEditText.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    showChoiceDialog(snoozeTimeEditText, HomeworkStore.reminderDurations, "After Snooze Alert In:");
                }
            });

        }

        com.brasato.widget.LinearLayout blockScheduleLayout = (com.brasato.widget.LinearLayout) findViewById(R.id.settings_block_schedule_container);

        blockScheduleLayout.setClickable(true);
        blockScheduleLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                ActivityNavigator.openSettingsBlockSchedule((Activity) v.getContext());
            }
        });

        periodsEditText = (KeyValueEditText) findViewById(R.id.settings_periods_per_day);

        // The periods field is filled only for a positive stored "pp". Otherwise it stays blank
        // and savePeriods falls back to the stored value.
        periodsPerDay = settings.optInt("pp", -1);
        if (periodsPerDay > 0) {
            periodsEditText.setKeyValue("" + periodsPerDay, "" + periodsPerDay);
        }

        lastPeriodCheckBox = (CheckBox) findViewById(R.id.settings_last_period_switch);
        // Only a stored "lp" of exactly 0 checks the box. A missing key reads as -1 and leaves it
        // unchecked.
        if (settings.optInt("lp", -1) == 0) {
            lastPeriodCheckBox.setChecked(true);
        } else {
            lastPeriodCheckBox.setChecked(false);
        }

        periodsEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                showChoiceDialog(periodsEditText, periodOptions, "Periods in a Day");
            }
        });

        // A new periods selection is saved at once on the main thread, not deferred to
        // saveSettings.
        periodsEditText.setOnSelectedListener(new KeyValueEditText.ValueSelectionListener() {
            @Override
            public void onSelected(Object key, Object value) {
                savePeriods();
            }
        });

        lastPeriodCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                                          @Override
                                                          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                              savePeriods();
                                                          }
                                                      }
        );

        remindersCheckBox = (CheckBox) findViewById(R.id.settings_reminders_switch);

        // Without a token the box starts checked. With a token it mirrors "reminders_disabled",
        // and the listener writes the checked state as the reminders-disabled flag.
        if (AppUtils.isBlank(UserStore.getUserToken(SettingsActivity.this))) {
            remindersCheckBox.setChecked(true);
        } else {
            remindersCheckBox.setChecked(settings.optBoolean("reminders_disabled"));
        }

        remindersCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                                         @Override
                                                         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                             // With no token, the change is not stored; the
                                                             // sign-up prompt opens and the box is forced
                                                             // unchecked.
                                                             if (AppUtils.isBlank(UserStore.getUserToken(SettingsActivity.this))) {
                                                                 showSignUpPrompt();
                                                                 remindersCheckBox.setChecked(false);
                                                             } else {
                                                                 HomeworkStore.setRemindersDisabled(SettingsActivity.this, isChecked);
                                                             }
                                                         }
                                                     }
        );

        JSONObject userObj = UserStore.getUserObject(this);
        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.settings_rewards_container);
        // A true "norwds" on the user object hides the rewards section. rewardsCheckBox then stays
        // null and rewardsEnabled stays false.
        if (userObj != null && userObj.optBoolean("norwds")) {
            containerLayout.setVisibility(View.GONE);
        } else {
            containerLayout.setVisibility(View.VISIBLE);
            rewardsCheckBox = (CheckBox) findViewById(R.id.settings_rewards_switch);

            rewardsEnabled = settings.optBoolean("rewards_enabled");

            rewardsCheckBox.setChecked(rewardsEnabled);
            rewardsCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                                           @Override
                                                           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                               HomeworkStore.setRewardsEnabled(SettingsActivity.this, isChecked);
                                                               settingsChanged = true;
                                                               // Each toggle is also reported to the tracker as a
                                                               // "rewards" event with the new state as text and a
                                                               // value of 1.
                                                               App.getTracker(SettingsActivity.this).sendEventWithValue(SettingsActivity.this, "rewards", "setting-enabled", "" + isChecked, 1L);
                                                               rewardsEnabled = isChecked;
                                                           }
                                                       }
            );

        }

        priorityEditText = (KeyValueEditText) findViewById(R.id.settings_default_priority);
        reminderEditText = (KeyValueEditText) findViewById(R.id.settings_default_reminder);
        // The priority key is read as an int. The reminder key is the stored "rm" text with braces
        // stripped, and its label comes from reminderNames via reminderFromJson.
        if (!settings.isNull("q")) {
            priorityEditText.setKeyValue(settings.optInt("q"), HomeworkStore.priorityNames.get(settings.optInt("q")));
        }
        if (!settings.isNull("rm")) {
            reminderEditText.setKeyValue(settings.optString("rm").replace("}", "").replace("{", ""), HomeworkStore.reminderNames.get(AddHomeworkFragment.reminderFromJson(settings.optJSONObject("rm"))));
        }

        priorityEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                showChoiceDialog(priorityEditText, HomeworkStore.priorityNames, "Default Priority");
            }
        });
        // Without a user token, tapping the reminder field opens the sign-up prompt instead of the
        // reminders list.
        reminderEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (AppUtils.isBlank(UserStore.getUserToken(SettingsActivity.this))) {
                    showSignUpPrompt();
                } else {
                    showValueDialog(reminderEditText, HomeworkStore.reminderNames, "Reminder");
                }
            }
        });

        // These two calls run regardless of the isNull checks above and set both fields again.
        // This time "q" is read as a string, so a missing key gives an empty string.
        priorityEditText.setKeyValue(settings.optString("q"), HomeworkStore.priorityNames.get(settings.optString("q")));
        reminderEditText.setKeyValue(settings.optString("rm").replace("}", "").replace("{", ""), HomeworkStore.reminderNames.get(AddHomeworkFragment.reminderFromJson(settings.optJSONObject("rm"))));

        // Confirmed removal clears the classes, then calls ensureLoaded so the store reloads
        // before the toast.
        findViewById(R.id.settings_remove_all_classes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ColoredTitleBuilder(v.getContext())
                        .setMessage("Do you really want to remove all classes and their homework?\n" +
                                "This will also leave any teacher's classes you have joined.")
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                HomeworkStore.clearClasses(SettingsActivity.this);
                                HomeworkStore.ensureLoaded(SettingsActivity.this);
                                Toast.makeText(getApplicationContext(),
                                        "All Classes Have Been Removed", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .create().show();
            }
        });


        // Confirmed removal calls refreshHomeworkFiltered, then ensureLoaded, then shows the
        // toast.
        findViewById(R.id.settings_remove_all_homework).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ColoredTitleBuilder(v.getContext())
                        .setMessage("Do you really want to remove all homework?\n" +
                                "Homework your teachers entered will stay until you leave their class.")
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                HomeworkStore.refreshHomeworkFiltered(SettingsActivity.this);
                                HomeworkStore.ensureLoaded(SettingsActivity.this);
                                Toast.makeText(getApplicationContext(),
                                        "All homework have been removed.", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .create().show();
            }
        });


        // Confirmed removal calls removeCompletedHomework, then ensureLoaded, then shows the
        // toast.
        findViewById(R.id.settings_remove_completed_homework).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ColoredTitleBuilder(v.getContext())
                        .setMessage("Do you really want to remove all completed homework?\n" +
                                "Homework your teachers entered will stay until you leave their class.")
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                HomeworkStore.removeCompletedHomework(SettingsActivity.this);
                                HomeworkStore.ensureLoaded(SettingsActivity.this);
                                Toast.makeText(getApplicationContext(),
                                        "All completed homework have been removed.", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .create().show();
            }
        });


        // Runs after the other sections are wired, so the background-sync checkbox and sync action
        // are set up last.
        setupSyncSection();

        TextView learnMoreTextView = (TextView) findViewById(R.id.settings_rewards_learn_more);
        // The link text uses the theme's primary color; tapping it opens HHWebViewActivity with a
        // title and url extra and tracks a screen view.
        learnMoreTextView.setTextColor(ThemeColors.getPrimaryColor(this));

        learnMoreTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent webViewIntent = new Intent(SettingsActivity.this, HHWebViewActivity.class);
                webViewIntent.putExtra("title", "What are Rewards?");
                webViewIntent.putExtra("url", "https://app.example/rewards");
                startActivity(webViewIntent);
                App.getTracker(SettingsActivity.this).trackScreen(SettingsActivity.this, "/settings/rewards-info");

            }
        });

        ((TextView) findViewById(R.id.settings_app_version)).setText("Version " + AppUtils.getAppVersion(this));

        JSONObject bradaLor = BradaLorStore.loadBradaLor(this);
        // The homework-help section is shown only when the loaded object has "ia" true. Otherwise
        // bradaLorCheckBox stays null and bradaLorEnabled stays false.
        if (bradaLor != null && bradaLor.optBoolean("ia", false)) {
            findViewById(R.id.settings_homework_help_container).setVisibility(View.VISIBLE);

            TextView mentoredInfoTextView = (TextView) findViewById(R.id.settings_mentored_learn_more);
            mentoredInfoTextView.setTextColor(ThemeColors.getPrimaryColor(this));

            mentoredInfoTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent webViewIntent = new Intent(SettingsActivity.this, HHWebViewActivity.class);
                    webViewIntent.putExtra("title", "What's Mentored?");
                    webViewIntent.putExtra("url", "https://app.example/mentored?isapp=t");
                    startActivity(webViewIntent);
                    App.getTracker(SettingsActivity.this).trackScreen(SettingsActivity.this, "/settings/mentoredinfo");

                }
            });

            bradaLorCheckBox = (CheckBox) findViewById(R.id.settings_homework_help_switch);

            bradaLorEnabled = settings.optBoolean("hhh", false);

            // The checkbox shows the inverse of "hhh", and it defaults to checked when "hhh" is
            // missing.
            bradaLorCheckBox.setChecked(!bradaLorEnabled);

            bradaLorCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                                                @Override
                                                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                                    // The assignment inside the argument updates
                                                                    // bradaLorEnabled to the inverse of the box and
                                                                    // passes that same value to setHeaderFlag and to the
                                                                    // tracker event.
                                                                    HomeworkStore.setHeaderFlag(SettingsActivity.this, bradaLorEnabled = !isChecked);
                                                                    App.getTracker(SettingsActivity.this).sendEventWithValue(SettingsActivity.this, "Homework Help", "setting-hhh", "" + bradaLorEnabled, 1L);
                                                                    settingsChanged = true;
                                                                }
                                                            }
            );
        }

        homeworkRadio = (RadioButton) findViewById(R.id.settings_appopen_homework_radio);
        calendarRadio = (RadioButton) findViewById(R.id.settings_appopen_calendar_radio);

        // Keeps the two app-open radios mutually exclusive
        CompoundButton.OnCheckedChangeListener rblsn = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Each radio ends up checked only if it was the one tapped. Unchecking the
                    // other radio fires this listener with false, which does nothing, so there is
                    // no recursion.
                    homeworkRadio.setChecked(homeworkRadio == buttonView);
                    calendarRadio.setChecked(calendarRadio == buttonView);
                    settingsChanged = true;
                }
            }
        };

        // A missing "appopen_pref" counts as "homework", and any other stored value selects
        // calendar. setCheckedImmediately runs before the listeners are attached, so the initial
        // state does not set settingsChanged.
        if(settings.optString("appopen_pref", "homework").equals("homework")){
            homeworkRadio.setCheckedImmediately(true);
        } else {
            calendarRadio.setCheckedImmediately(true);
        }

        homeworkRadio.setOnCheckedChangeListener(rblsn);
        calendarRadio.setOnCheckedChangeListener(rblsn);

        // Fills the help container with the shared about section, then records the screen view.
        AboutActivity.setUpAbout(findViewById(R.id.settings_help_container));
        App.getTracker(this).trackScreen(this, "/settings");
    }

    /**
     * Inflates the settings menu that holds the save item before the base class adds its own
     * items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settings_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The save item is shown through its action view. The click listener is attached to that
        // view, so a tap runs saveSettings directly. It is attached again on each menu
        // preparation.
        MenuItem item = menu.findItem(R.id.settings_save);
        if (item != null) {
            View view = MenuItemCompat.getActionView(item);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveSettings();
                }
            });
            BaseActivity.themifyMenuItem(view);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
