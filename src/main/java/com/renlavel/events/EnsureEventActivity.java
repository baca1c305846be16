/*
 * Edits or creates a calendar event, held as a JSONObject with short keys, and writes it back
 * through UserEventsStore. onCreate runs initViews, which reads the event named by the "id" extra
 * (or a "dayKey" start day), fills the fields and wires each field to its picker dialog; onResume
 * then redraws the attached files with showFiles. The static files array is shared state:
 * initViews resets it, then it is restored from saved state or loaded by loadFiles, extended with
 * pendingFile, drawn by showFiles and finally written under "fi". Saving starts from the menu, the
 * action view or the back key: saveEvent turns the fields into JSON and SaveEventTask stores it
 * off the main thread, then closes the screen.
 */
package com.renlavel.events;

import app.planner.HomeworkStore;
import app.planner.UserEventsStore;
import app.planner.UserStore;

import app.dialog.IndeterminateProgressDialogFragment;
import app.dialog.RemindersListDialogFragment;
import app.dialog.RepeatsListDialogFragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasato.util.ClickableEditText;
import com.brasato.util.DateEditText;
import com.brasato.util.KeyValueEditText;
import com.brasato.util.TimeEditText;
import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.files.MyhwFileUtils;
import com.renlavel.files.ViewFileActivity;
import com.renlavel.frags.DateDialogFragment;
import com.renlavel.frags.TimeDialogFragment;
import com.renlavel.homework.AddHomeworkFragment;
import com.renlavel.ui.ThemeColors;
import com.renlavel.ui.UIUtils;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.EditText;

import app.common.AppUtils;

import classes.ui.ClassResourceAdapter;

import app.sync.SyncManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnsureEventActivity extends AdsActivity {

    /**
     * Input fields are bound in initViews and read in saveEvent; they are null until
     * setContentView has run there.
     */
    EditText titleEdit;
    DateEditText dateEdit;
    TimeEditText startTimeEdit;
    TimeEditText endTimeEdit;
    KeyValueEditText repeatEdit;
    DateEditText repeatEndDateEdit;

    protected EditText notesEdit;

    protected KeyValueEditText reminderEdit;

    //just used to adjust the reminder
    Calendar reminderCalendar;

    /**
     * Looked up again on every showFiles call; addFile also looks it up when it is still null.
     */
    protected ClickableEditText filesEdit;

    LinearLayout filesLayout;

    /**
     * Static, so the list outlives a single activity instance; initViews sets it to null first so
     * that loadFiles does not reuse a list left by an earlier screen.
     */
    public static JSONArray files;

    /**
     * Display copy of files, rebuilt by populateFileList; each file row's tag is an index into it.
     */
    public static ArrayList fileList;

    String eventId=null;
    /**
     * Count at which showFiles hides the add field; addFile checks a fixed 5 instead.
     */
    int maxFiles=5;

    /**
     * Static so that SaveEventTask and the blank-title return in saveEvent can both reach the
     * dialog shown by the latest save.
     */
    public static IndeterminateProgressDialogFragment savingDialog;

    /**
     * When set, loadFiles appends it to files once and then clears it.
     */
    public static JSONObject pendingFile;



    /**
     * Rebuilds fileList from the given array, tagging each object with _groupId 1 and _group
     * "Files". The tags are written into the same JSONObject instances that the array holds, so
     * they are also stored under "fi" on save. A null or empty array yields an empty list; a JSON
     * error stops the loop, keeping the entries added so far.
     */
    private void populateFileList(JSONArray files)
    {
        fileList = new ArrayList();
        if (files!=null && files.length()!=0)
        {
            try {
                for(int i=0; i < files.length();i++)
                {
                    JSONObject obj = files.getJSONObject(i);
                    obj.put("_groupId", 1);
                    obj.put("_group", "Files");
                    fileList.add(obj);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if (App.debugLogging)
        {
        Log.d("EnsureEventActivity", "initialized files list!:"+files);
        }



    }

    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        initViews(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_ensureevent, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Save goes through saveEvent, which closes the screen only after the background save
            // finishes.
            case R.id.action_save:
                saveEvent();

                return true;
            default:
                // Every other item, including the up arrow, leaves without saving, with a fade
                // transition.
                finish();
                this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return true;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {


        // The save item uses an action view, whose clicks do not reach onOptionsItemSelected, so
        // the view gets its own listener that calls saveEvent.
        MenuItem actionViewItem = menu.findItem(R.id.action_save);
        if(actionViewItem != null) {
            View v = actionViewItem.getActionView();
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveEvent();

                }
            });
            BaseActivity.themifyMenuItem(v);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Redraws the file rows on every resume, so changes to files made while this activity was
        // paused show on return.
        showFiles();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved as JSON text under "filesList", which initViews parses back before loadFiles gets
        // a chance to run.
        if (files!=null)
        {
            savedInstanceState.putString("filesList", files.toString());
        }


    }

    /**
     * Hooks the reminder field so that choosing the "c" entry leads through a date picker and then
     * a time picker before a value is stored.
     */
    void setReminderListener()
    {
        reminderEdit.setOnSelectedListener(new KeyValueEditText.ValueSelectionListener() {
            @Override
            public void onSelected(Object key, Object value) {

                // Only a "c" selection whose value lacks "Z" starts the chain: the field is
                // cleared, the date callback sets year, month and day, and the time callback sets
                // hour and minute and selects a weekday-month-day plus time label, key "c" and the
                // formatCalendarUtc string. Other keys, and values that contain "Z", are left as
                // selected.
                if ("c".equals(key) && value!=null && !((String)value).contains("Z"))
                {
                    reminderEdit.selectKeyValue("Reminder", null, null);
                    // Starts from the current moment; the pickers then overwrite the date, hour
                    // and minute, while the seconds stay as they were at this call.
                    reminderCalendar = Calendar.getInstance();
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    DateDialogFragment dateFrag = DateDialogFragment.newInstance((DateEditText) null, new DateDialogFragment.DateSetListener() {
                        @Override
                        public void onDateSet(int year, int month, int day) {
                            reminderCalendar.set(Calendar.YEAR, year);
                            reminderCalendar.set(Calendar.MONTH, month);
                            reminderCalendar.set(Calendar.DAY_OF_MONTH, day);

                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            // Any fragment still tagged "dialog" is dismissed before the time dialog
                            // is shown under that same tag.
                            DialogFragment prev = (DialogFragment)getSupportFragmentManager().findFragmentByTag("dialog");
                            if (prev!=null) {
                                prev.dismissAllowingStateLoss();
                            }

                            TimeDialogFragment timeFrag = TimeDialogFragment.newInstance(null, new TimeDialogFragment.TimeSetListener() {
                                @Override
                                public void onTimeSet(int hour, int minute) {
                                    reminderCalendar.set(Calendar.MINUTE, minute);
                                    reminderCalendar.set(Calendar.HOUR_OF_DAY, hour);

                                    reminderEdit.selectKeyValue(AppUtils.formatWeekdayMonthDay(EnsureEventActivity.this, reminderCalendar.getTime())
                                            + " " + AppUtils.formatTimeOfDay(EnsureEventActivity.this,reminderCalendar.get(Calendar.HOUR_OF_DAY), reminderCalendar.get(Calendar.MINUTE)), "c",AppUtils.formatCalendarUtc(reminderCalendar));

                                    DialogFragment prev = (DialogFragment)getSupportFragmentManager().findFragmentByTag("dialog");
                                    if (prev != null) {
                                        prev.dismissAllowingStateLoss();
                                    }
                                }

                            });
                            timeFrag.show(ft, "dialog");


                        }
                    });
                    dateFrag.show(ft, "dialog");


                }

            }
        });
    }
    /**
     * Resolves files in a fixed order: a list already restored from saved state wins, otherwise
     * the stored event's "fi" array, otherwise a new empty array. Then pendingFile, if set, is
     * appended and cleared, so it is added only once. Returns the same static array it assigns.
     */
    public JSONArray loadFiles(String eventId, Context ctx)
    {
        //only load this from the store if not restored from onSaveInstanceState
        if (files ==null && eventId!=null)
        {
            JSONObject event = UserEventsStore.getCurrentEvent(ctx, eventId);
            if (event!=null)
            {
                files = event.optJSONArray("fi");
            }
        }
        if (files==null)
        {
            files = new JSONArray();
        }
        if (pendingFile!=null)
        {
            files.put(pendingFile);
            pendingFile=null;
        }

        return files;
    }


    public void showDatePicker(DateEditText dateEdit) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Create and show the dialog.
        DateDialogFragment newFragment = DateDialogFragment.newInstance(dateEdit,
                new DateDialogFragment.DateSetListener() {
                    @Override
                    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                        // The callback writes to the field returned by
                        // DateDialogFragment.getDateEditText rather than to the parameter, and
                        // does nothing when that is null.
                        DateEditText e = DateDialogFragment.getDateEditText();
                        if (e != null) {
                            e.setYearMonthDay(year, monthOfYear, dayOfMonth);
                        }

                    }
                });
        newFragment.show(ft, "dialog");
    }

    public void showTimePicker(TimeEditText edit) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Create and show the dialog.
        DialogFragment newFragment = TimeDialogFragment.newInstance(edit, new TimeDialogFragment.TimeSetListener() {

            @Override
            public void onTimeSet(int hour, int minute) {
                // As with the date picker, the target comes from
                // TimeDialogFragment.getTimeEditText, and a null target is ignored.
                TimeEditText e = TimeDialogFragment.getTimeEditText();
                if (e != null) {
                    e.setHourMinute(hour, minute);
                }
            }
        });
        newFragment.show(ft, "dialog");


    }



    public void showRepeatPicker(KeyValueEditText repeatEdit, DateEditText repeatEndDateEdit, Map nameMap, String title) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // The repeat dialog receives both the repeat field and its end date field, so one choice
        // can fill both.
        DialogFragment newFragment = RepeatsListDialogFragment.newInstance(repeatEdit, repeatEndDateEdit, nameMap, title);
        newFragment.show(ft, "dialog");


    }

    public void showKeyValuePicker(KeyValueEditText edit, Map nameMap, String title) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                DialogFragment newFragment = RemindersListDialogFragment.newInstance(edit, nameMap, true);
        newFragment.show(ft, "dialog");
    }


    @Override
    public void onBackPressed() {



        // Back always tries to save; with a blank title saveEvent returns before starting the
        // task, so the screen stays open.
        saveEvent();
    }


    void initViews(Bundle savedInstanceState)
    {
        // A non-null id means edit mode: it decides loading, the toolbar title and whether delete
        // is shown.
        eventId =  getIntent().getStringExtra("id");

        if (App.debugLogging) {
            Log.d("EnsureEventActivity", "entering with:" + eventId);
        }

        setContentView(R.layout.ensure_event);


        applyToolbarStyle();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleEdit = (EditText)findViewById(R.id.title);
        dateEdit = (DateEditText)findViewById(R.id.date);

        startTimeEdit = (TimeEditText)findViewById(R.id.start_time);
        endTimeEdit = (TimeEditText)findViewById(R.id.end_time);


        repeatEdit = (KeyValueEditText)findViewById(R.id.repeat);
        repeatEndDateEdit = (DateEditText)findViewById(R.id.repeat_end_date);


        reminderEdit = (KeyValueEditText)findViewById(R.id.reminder);


        notesEdit = (EditText) findViewById(R.id.notes);

        titleEdit.setBackgroundTintList(ThemeColors.createPressedColorList(this));


        JSONObject homeObj = null;
        if (eventId != null) {
            homeObj = UserEventsStore.findEvent(this, UserStore.getAuthToken(this),  eventId);
        }
        if (homeObj != null) {
            dateEdit.setDateFromStorageString(homeObj.optString("d"));
            titleEdit.setText(homeObj.optString("t"));

            if (!AppUtils.isEmptyField(homeObj, "et"))
            {
                endTimeEdit.setTimeFromStorageString(homeObj.optString("et"));
            }



            // When "p" is 2 the "d" value also carries a time of day, so the start time is read
            // from it; with "p" 1 the start field stays empty.
            if (homeObj.optInt("p") == 2){
                startTimeEdit.setTimeFromStorageString(homeObj.optString("d"));
            }


        }
        else if (getIntent().getStringExtra("dayKey")!=null)
        {
            // A new event can open on a given day; dayKey is parsed with parseCompactDate into the
            // date field.
            Calendar html5Date = AppUtils.parseCompactDate(getIntent().getStringExtra("dayKey"));
            dateEdit.setDate(html5Date);
        }


        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(dateEdit);
            }
        });


        if (eventId !=null)
        {
            setToolbarTitle("Edit Event");
        }
        else
        {
            setToolbarTitle("Add Event");
        }




        startTimeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(startTimeEdit);
            }
        });

        endTimeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(endTimeEdit);
            }
        });


        repeatEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRepeatPicker(repeatEdit, repeatEndDateEdit, HomeworkStore.repeatNames, "Repeats");
                // Hides the soft keyboard after opening the repeat dialog.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });


        repeatEndDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(repeatEndDateEdit);
            }
        });



        // Repeat, reminder and notes are filled only for an existing event.
        if (homeObj!=null)
        {
            fillRepeat(homeObj);
            fillReminder(homeObj);

            AppUtils.setTextFromJson(notesEdit, homeObj, "n");

        }


        reminderEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reminders need a user token; without one a sign-up prompt is shown instead of
                // the reminder list.
                if (AppUtils.isBlank(UserStore.getUserToken(view.getContext())))
                {
                    showSignUpDialog();

                }
                else
                {
                    showKeyValuePicker(reminderEdit, HomeworkStore.reminderNames, "Reminder");

                }
            }
        });
        setReminderListener();


        View deleteButton = (LinearLayout)findViewById(R.id.delete_button);

        if (eventId == null)
        {
            deleteButton.setVisibility(View.GONE);
        }
        else
        {
            deleteButton.setVisibility(View.VISIBLE);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIUtils.showDialogWithTwoButtons(EnsureEventActivity.this, getSupportFragmentManager(),"Do you really want to delete this event?", null, "Yes", new UIUtils.DialogCallback() {
                        @Override
                        public void onSelected(com.rey.material.app.DialogFragment frag) {
                            // Deletes by the id extra, reloads HomeworkStore so lists drop the
                            // event, then closes; Cancel only dismisses the prompt.
                            UserEventsStore.removeUserEvent(EnsureEventActivity.this, UserStore.getAuthToken(EnsureEventActivity.this), getIntent().getStringExtra("id"));

                            HomeworkStore.ensureLoaded(EnsureEventActivity.this);

                            ActivityNavigator.closeActivity(EnsureEventActivity.this);

                        }
                    }, "Cancel", new UIUtils.DialogCallback() {
                        @Override
                        public void onSelected(com.rey.material.app.DialogFragment frag) {
                            frag.dismissAllowingStateLoss();
                        }
                    });


                }
            });
        }

        // Cleared because the field is static; without this a list from an earlier event would
        // keep loadFiles from reading this event's files.
        files = null;

        // An unparsable saved string is logged and leaves files null, so loadFiles then reads from
        // the store.
        if (savedInstanceState!=null) {
            //restore the files list saved in onSaveInstanceState
            String filesString = savedInstanceState.getString("filesList");
            if (filesString != null) {
                try {
                    files = new JSONArray(filesString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }


        if (files==null)
        {
            loadFiles(eventId, this);
        }




        onResumeAds();

    }



    /**
     * Shows the stored reminder. A non-null "c" member is a UTC string, parsed with parseUtcDate
     * and shown as weekday-month-day plus time while the raw string stays the value. Otherwise
     * reminderFromJson maps "rm" to an index into reminderNames, and the first argument is the
     * JSON text of "rm" with its braces removed; with "rm" absent, optString gives an empty
     * string.
     */
    protected void fillReminder(JSONObject home)
    {
        if (home!=null) {
            JSONObject rJSON = home.optJSONObject("rm");


           if (rJSON!=null && rJSON.has("c") && !rJSON.isNull("c"))
            {
                Calendar c = Calendar.getInstance();

                Date d = AppUtils.parseUtcDate(rJSON.optString("c"));
                c.setTime(d);


                reminderEdit.setTextAndKeyValue(AppUtils.formatWeekdayMonthDay(this, c.getTime())
                        + " " +AppUtils.formatTimeOfDay(this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)), "c",
                        rJSON.optString("c"));


            }

            else {
                String reminderEnum = AddHomeworkFragment.reminderFromJson(home.optJSONObject("rm"));

                reminderEdit.setKeyValue(home.optString("rm").replace("}","").replace("{",""), HomeworkStore.reminderNames.get(reminderEnum));
            }
        }
    }
    /**
     * Acts only when "rpt" is an object: it shows the end date field, fills it from the "e"
     * member, and maps repeatTypeOf to a label from repeatNames.
     */
    protected void fillRepeat(JSONObject home)
    {
        if (home.optJSONObject("rpt")!=null) {
            repeatEndDateEdit.setVisibility(View.VISIBLE);
            repeatEndDateEdit.setDateFromStorageString(home.optJSONObject("rpt").optString("e"));

            String repeatKey = AddHomeworkFragment.repeatTypeOf(home);
            repeatEdit.setKeyValue(repeatKey, HomeworkStore.repeatNames.get(repeatKey));
        }
    }

    /**
     * Rebuilds the file rows from scratch each call: old rows are removed, one materials_item row
     * plus a divider is added per entry, and the add field is hidden once maxFiles is reached.
     * Each row's tag is its index as a string, which the click handler parses back to fetch the
     * object from fileList and open it in ViewFileActivity as JSON text. With no files the whole
     * layout is hidden.
     */
    protected void showFiles()
    {
        filesEdit = (ClickableEditText) findViewById(R.id.files_editText);

        filesEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFile();
            }
        });

        filesLayout = (LinearLayout)findViewById(R.id.filesLayout);


        if (files!=null && files.length()>0)
        {

            populateFileList(files);
            if (files.length()>=maxFiles) {
                filesEdit.setVisibility(View.GONE);
            }
            if (App.debugLogging)
            Log.d("EnsureEventActivity", "set files list layout visible!:"+fileList);



            filesLayout.removeAllViews();
            filesLayout.setVisibility(View.VISIBLE);
            for(int i=0; i < fileList.size();i++)
            {
                View fileView = getLayoutInflater().inflate(R.layout.materials_item, null);



                ClassResourceAdapter.bindItemView(fileView, (JSONObject)fileList.get(i), false);
                fileView.setTag("" + i);

                fileView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String indexStr = (String)view.getTag();

                        JSONObject obj =(JSONObject)fileList.get(Integer.parseInt(indexStr));


                        //open viewfilesactivity
                        Intent myIntent = new Intent(EnsureEventActivity.this,ViewFileActivity.class);
                        myIntent.putExtra("fileobj", obj.toString());
                        myIntent.putExtra("openingClass", EnsureEventActivity.class.getName());
                        App.getTracker(EnsureEventActivity.this).trackPageView((EnsureEventActivity.this), "/files/view");

                        ActivityNavigator.startActivityWithFadeIn(EnsureEventActivity.this,myIntent);
                    }

                });

                filesLayout.addView(fileView);

                filesLayout.addView(UIUtils.createDivider(this));
            }


        }
        else
        {
            if (App.debugLogging)
                Log.d("EnsureEventActivity", "set files list layout GONE!");

            filesLayout.setVisibility(View.GONE);

        }
    }



    /**
     * Checks run in order: no user token shows the account-required dialog, hasAdsFor true shows
     * the premium-required dialog, and five or more files only records a tracker event and hides
     * the add field; otherwise the upload screen opens with source "event".
     */
    public void addFile() {

        if (App.debugLogging)
        {
            maxFiles=5;
        }

        if (AppUtils.isBlank(UserStore.getUserToken(this))) {
            MyhwFileUtils.createAccountRequiredDialog(this).show(getSupportFragmentManager(), "dialog");
            return;
        }


        if (EnsureEventActivity.this.hasAdsFor(this))
        {

            MyhwFileUtils.createPremiumRequiredDialog(this).show(getSupportFragmentManager(), "dialog");
            return;
        }

        if (files!=null && files.length()>=5)
        {
            App.getTracker(this).sendEvent(EnsureEventActivity.this, "events-max-files", "reached");

            if (filesEdit==null)
            {
                filesEdit = (ClickableEditText)findViewById(R.id.files_editText);

            }
            filesEdit.setVisibility(View.GONE);
        }
        else {
            ActivityNavigator.openUploadFile(this, null, "event");
        }

    }

    /**
     * The positive button opens sign-up before the base handler runs; the negative button only
     * calls the base handler.
     */
    void showSignUpDialog()
    {
        SimpleDialog.Builder builder = new SimpleDialog.Builder() {
            @Override
            public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialog) {
                super.onNegativeActionClicked(dialog);
            }

            @Override
            public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialog) {

                ActivityNavigator.openSignup(EnsureEventActivity.this);



                super.onPositiveActionClicked(dialog);
            }
        };


        builder.message( "A myHomework account is needed to setup reminders.")
                .positiveAction("Sign up (Free)").negativeAction("Ok");

        // Create an instance of the dialog fragment and show it
        DialogFragment dialog = com.rey.material.app.DialogFragment.newInstance(builder);
        dialog.show(getSupportFragmentManager(), "dialog");
    }


    /**
     * Collects the fields into the event JSON and hands it to SaveEventTask. The progress dialog
     * is shown first, so each exit dismisses it: the blank-title return does so here and
     * onPostExecute does so after a save. An existing event is reloaded from the store and updated
     * in place, so keys the form never writes keep their stored values; a missing id or event
     * starts from an empty object.
     */
    public void saveEvent() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        savingDialog = IndeterminateProgressDialogFragment.newInstance(null, "Saving...");
        savingDialog.show(ft, "sendingfrag");

        JSONObject homeObj = null;
        if (getIntent().getStringExtra("id")!=null)
        {
            homeObj = UserEventsStore.findEvent(this, UserStore.getAuthToken(this), getIntent().getStringExtra("id"));
        }

        if (homeObj ==null)
        {
            homeObj = new JSONObject();
        }


        try {
//			is required
            if (AppUtils.isBlank(titleEdit.getText().toString())) {

                if (savingDialog!=null) {
                    savingDialog.dismissAllowingStateLoss();
                }
                return;
            }

            //max title length allowed is 100 characters.
            homeObj.put("t", AppUtils.truncate(titleEdit.getText().toString(), 100) );

            homeObj.put("ns", false);
            homeObj.put("ad", false);


            // Becomes the event start when a date is set and is the point the end time must come
            // after; with no date it stays the current time.
            Calendar nowCalendar = Calendar.getInstance();


            //is required.

            if (dateEdit.getDate() != null) {
                String newDateString = null;

                // A negative hour or minute means no start time: then "d" holds only the storage
                // date and "p" is 1; otherwise "d" is a formatUtcTimestamp value and "p" is 2.
                if (startTimeEdit.getHour()>=0 && startTimeEdit.getMinute()>=0) {
                    newDateString = AppUtils.formatUtcTimestamp(dateEdit.getYear(), dateEdit.getMonth(), dateEdit.getDay(), startTimeEdit.getHour(), startTimeEdit.getMinute());
                    homeObj.put("p", 2);
                }
                else
                {

                    newDateString = dateEdit.getStorageFormat();
                    homeObj.put("p", 1);
                }
                if (!newDateString.equals(homeObj.opt("d"))) {
                }

                homeObj.put("d", newDateString);
                nowCalendar.setTimeInMillis(AppUtils.parseDateOrTime(newDateString).getTime());

            } else {
                // With no date the field is set to today, so the saved "d" is today's storage date
                // with "p" 1.
                Calendar tempCalendar = Calendar.getInstance();
                dateEdit.setYear(tempCalendar.get(Calendar.YEAR));
                dateEdit.setMonth(tempCalendar.get(Calendar.MONTH));
                dateEdit.setDay(tempCalendar.get(Calendar.DAY_OF_MONTH));
                homeObj.put("d", dateEdit.getStorageFormat());
                homeObj.put("p", 1);
            }




            //optional
            if (endTimeEdit.getHour()>=0 && endTimeEdit.getMinute()>=0){
                // The end time is placed on the same date as the start. Example: start 14:00 and
                // end 13:00 on one day gives an end before nowCalendar, so "et" is not written; an
                // end of 15:00 is kept.
                String eds = AppUtils.formatUtcTimestamp(dateEdit.getYear(), dateEdit.getMonth(), dateEdit.getDay(), endTimeEdit.getHour(), endTimeEdit.getMinute());

                //only keep the end time if it is after the start
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTimeInMillis(AppUtils.parseDateOrTime(eds).getTime());
                if (endCalendar.after(nowCalendar))
                {
                    homeObj.put("et", eds);
                }


            }


            //optional
            if (!AppUtils.isBlank(repeatEdit.getValueString())) {
                // The key picks the stored type: everyday is type 1 with days 1 to 7, everyweekday
                // type 1 with days 1 to 5, everyweek 2, biweekly 3, everymonth 4; any other key
                // leaves "t" out.
                JSONObject repeatJSON = new JSONObject();

                if (repeatEdit.getKeyString().equals("everyday")) {
                    repeatJSON.put("t", 1);
                    repeatJSON.put("dd", new JSONArray("[1,2,3,4,5,6,7]"));
                }else if (repeatEdit.getKeyString().equals("everyweekday")) {
                    repeatJSON.put("t", 1);
                    repeatJSON.put("dd", new JSONArray("[1,2,3,4,5]"));

                }else  if (repeatEdit.getKeyString().equals("everyweek")) {
                    repeatJSON.put("t", 2);
                }else  if (repeatEdit.getKeyString().equals("biweekly")) {
                    repeatJSON.put("t", 3);
                }else  if (repeatEdit.getKeyString().equals("everymonth")) {
                    repeatJSON.put("t", 4);

                }

                boolean changed = false;

                if (homeObj.optJSONObject("rpt")!=null)
                {
                    int originalTypeId = homeObj.optJSONObject("rpt").optInt("t");

                    if (originalTypeId !=  repeatJSON.optInt("t"))
                    {
                        changed=true;
                    }

                }

                //try to set end date to one entered by user
                if (!AppUtils.isBlank(repeatEndDateEdit.getStorageFormat()))
                {
                    repeatJSON.put("e", repeatEndDateEdit.getStorageFormat());

                    //but if more than one year ahead, cap the end date at one year from the start date
                    Date endDate = repeatEndDateEdit.getDate();
                    // dateEdit always has a date by now, because the branch above fills in today
                    // when none was picked.
                    Date startDate = dateEdit.getDate();

                    long time_diff = endDate.getTime() - startDate.getTime();

                    //this is more than one year ahead
                    if(31622400000L < time_diff) {
                        Calendar limitCal = Calendar.getInstance();
                        limitCal.setTime(startDate);
                        limitCal.set(Calendar.DAY_OF_YEAR, limitCal.get(Calendar.DAY_OF_YEAR)+365);
                        repeatJSON.put("e", AppUtils.formatCalendarUtc(limitCal));
                    }
                }
                else
                {
                    //if not specified set to three months ahead
                    Calendar threeMoreMonths = Calendar.getInstance();
                    // Counted from today, not from the event date; the lenient Calendar carries
                    // any overflow into the next year.
                    threeMoreMonths.set(Calendar.DAY_OF_YEAR, threeMoreMonths.get(Calendar.DAY_OF_YEAR)+90);
                    repeatJSON.put("e", AppUtils.formatCalendarUtc(threeMoreMonths));

                }


                if (homeObj.optJSONObject("rpt")!=null)
                {
                    String originalEndDate = homeObj.optJSONObject("rpt").optString("e", "");
                    if (!originalEndDate.equals(repeatJSON.optString("e")))
                    {
                        changed=true;
                    }
                }

                // Replaces the stored repeat as a whole; a blank repeat field drops it below.
                homeObj.put("rpt",repeatJSON);

            } else {
                homeObj.remove("rpt");
            }


            //optional
            if (reminderEdit.getKeyString()!=null) {

                JSONObject reminderJSON = null;
                // For "c" on a repeating event reminderJSON stays null, and org.json's put with a
                // null value removes "rm", so repeating events never keep an absolute reminder
                // time. Other keys go through reminderToJson.
                if ("c".equals(reminderEdit.getKeyString()))
                {
                    if (!AppUtils.isBlank(repeatEdit.getValueString())) {
                        //if its recurring no absolute date
                    }
                    else
                    {
                        reminderJSON = new JSONObject("{\"c\":\""+reminderEdit.getValueString() + "\"}");
                    }
                }
                else
                {
                    reminderJSON = AddHomeworkFragment.reminderToJson(reminderEdit.getKeyString());

                }




                boolean changed=false;
                if (! AppUtils.isJsonEqual(reminderJSON, homeObj.optJSONObject("rm")))
                {
                    changed=true;
                }




                homeObj.put("rm", reminderJSON);
            }



            // An empty list leaves any stored "fi" as it was; a non-empty one replaces it with the
            // shared static array.
            if (files !=null && files.length()>0)
            {
                boolean changed=false;

                JSONArray originalFiles = homeObj.optJSONArray("fi");

                if (originalFiles!=null)
                {
                    if (!(files.toString().equals(originalFiles.toString())))
                    {
                        changed=true;
                    }
                }
                homeObj.put("fi", files);
            }


            boolean changed=false;
            if (!(homeObj.optString("n").equals(notesEdit.getText().toString())))
            {
                changed=true;
            }
            // Notes are cut to 4096 characters, as the title is cut to 100 above.
            homeObj.put("n", AppUtils.truncate(notesEdit.getText().toString(), 4096));

            if (App.debugLogging)
            {
                Log.d("EnsureEventActivity", "Saving:" + homeObj);
            }

            // Runs on the shared thread pool so the store write, the HomeworkStore reload and
            // reminder handling stay off the main thread.
            SaveEventTask saveTask = new SaveEventTask(homeObj);
            saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs the save in the background and closes the activity when it finishes, reading the
     * enclosing activity's intent and the static savingDialog.
     */
    class SaveEventTask extends AsyncTask  {
        JSONObject event;

        public SaveEventTask(JSONObject e)
        {
            event=e;
        }


        @Override
        protected Object doInBackground(Object[] objects) {

            UserEventsStore.saveCurrentUserEvent(EnsureEventActivity.this, event);


            //update homework list
            HomeworkStore.ensureLoaded(EnsureEventActivity.this);

            // "_isEvent" is added after saveCurrentUserEvent, then the event goes to
            // SyncManager.handleReminder; events without "rm" skip this step.
            if (event.optJSONObject("rm")!=null)
            {
                try {
                    event.put("_isEvent", true);
                } catch (JSONException e) {
                }
                SyncManager.handleReminder(EnsureEventActivity.this, event);
            }

            // The tracked page depends on whether an id extra was given: edit when present, add
            // otherwise.
            if (getIntent().getStringExtra("id") != null) {
                App.getTracker(EnsureEventActivity.this).trackPageView((EnsureEventActivity.this), "/events/edit/success");

            } else {
                App.getTracker(EnsureEventActivity.this).trackPageView((EnsureEventActivity.this), "/events/add/success");
            }

            return null;
        }


        @Override
        protected void onPostExecute(Object Result)
        {
            // Dismisses the shared progress dialog, then closes the activity through
            // ActivityNavigator.
            if (savingDialog!=null) {
                savingDialog.dismissAllowingStateLoss();
            }

            ActivityNavigator.closeActivity(EnsureEventActivity.this);
        }
    }

}
