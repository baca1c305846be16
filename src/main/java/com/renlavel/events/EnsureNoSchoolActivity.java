/*
 * Edits or creates a no-school event of one of three kinds (a full no-school day, a late start or
 * an early release) and writes it to the user's event store. setupViews reads the intent's "id",
 * "dayKey" and "noschooltype" extras, preloads an existing event, and shows only the fields that
 * kind uses. saveNoSchool later reads those same fields back into a JSON event and passes it to
 * SaveNoSchoolTask, which saves it off the main thread and then closes the screen. The kind comes
 * from the "noschooltype" extra, or else defaultType infers it from the stored "p", "ad" and "et"
 * keys, so the key layout saveNoSchool writes must stay in step with what defaultType and
 * setupViews read.
 */
package com.renlavel.events;

import app.common.AppUtils;
import app.planner.HomeworkStore;
import app.planner.UserEventsStore;
import app.planner.UserStore;

import app.dialog.IndeterminateProgressDialogFragment;
import app.dialog.RepeatsListDialogFragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.brasato.util.DateEditText;
import com.brasato.util.KeyValueEditText;
import com.brasato.util.TimeEditText;
import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.frags.DateDialogFragment;
import com.renlavel.frags.TimeDialogFragment;
import com.renlavel.homework.AddHomeworkFragment;
import com.renlavel.ui.ThemeColors;
import com.renlavel.ui.UIUtils;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.EditText;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnsureNoSchoolActivity extends AdsActivity {

    /**
     * The view fields are bound once in setupViews and read back in saveNoSchool, so saveNoSchool
     * relies on setupViews having run.
     */
    DateEditText dateEdit;
    /**
     * End of a multi-day no-school span; it is shown only for noschoolday, and saveNoSchool turns
     * it into a daily repeat rule.
     */
    DateEditText endDateEdit;
    EditText titleEdit;
    TimeEditText timeEdit;
    /**
     * Its key string picks the repeat rule, and a blank value string means no repeat; it is shown
     * only for late start and early release.
     */
    KeyValueEditText repeatEdit;
    /**
     * Filled through the repeat picker; when blank, saveNoSchool sets the repeat end to 90 days
     * from today.
     */
    DateEditText repeatEndDateEdit;
    /**
     * Static, so every instance shares it; each saveNoSchool call replaces it, and
     * SaveNoSchoolTask uses whichever dialog is current when it finishes.
     */
    public static IndeterminateProgressDialogFragment savingDialog;
    /**
     * eventId comes from the "id" extra in setupViews; noSchoolType is worked out again both there
     * and in saveNoSchool.
     */
    String eventId = null, noSchoolType = null;

    /**
     * With "p" 1, a true "ad" gives noschoolday and a non-empty "et" gives latestart; with any
     * other "p", a false "ad" gives earlyrelease; every other mix gives an empty string, which
     * matches no branch in setupViews or saveNoSchool. An empty JSONObject reads as "p" 0 and "ad"
     * false, so it yields earlyrelease.
     */
    public static String defaultType(JSONObject e) {
        if (e.optInt("p") == 1) {
            if (e.optBoolean("ad")) {
                return "noschoolday";
            } else if (!AppUtils.isEmptyField(e, "et")) {
                return "latestart";
            }
        } else {
            if (!e.optBoolean("ad")) {
                return "earlyrelease";
            }
        }
        return "";
    }

    @Override
    public void onBackPressed() {
        // Finishes with the same slide-out animation the non-save menu items use, without calling
        // the superclass back handling.
        finish();
        overridePendingTransition(R.anim.static_anim, R.anim.slide_out_fade);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews sets the content view and looks up every field, so it must run after the
        // superclass has created the activity.
        setupViews(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.event, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item other than save closes the screen without saving.
        if (item.getItemId() != R.id.menu_save) {
            finish();
            overridePendingTransition(R.anim.static_anim, R.anim.slide_out_fade);
        } else {
            saveNoSchool();
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_save);
        if (item != null) {
            // Clicks on a menu item's action view do not reach onOptionsItemSelected, so
            // saveNoSchool is wired to the action view directly.
            final View selectedView = item.getActionView();
            selectedView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    saveNoSchool();
                }
            });
            themifyMenuItem(selectedView);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public void saveNoSchool() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        JSONObject event = null;
        // Kept in the static savingDialog so that SaveNoSchoolTask can reach it when the save
        // completes.
        savingDialog = IndeterminateProgressDialogFragment.newInstance(null, "Saving...");
        savingDialog.show(ft, "sendingfrag");

        // An existing event is loaded and updated in place, so keys this screen never writes are
        // kept; without an "id" extra a fresh object is used.
        if (getIntent().getStringExtra("id") != null)
            event = UserEventsStore.findEvent(this, UserStore.getAuthToken(this), getIntent().getStringExtra("id"));

        if (event == null) {
            event = new JSONObject();
        }
        // Worked out again with the same fallback as setupViews, except that a new event with no
        // extra becomes earlyrelease, because defaultType returns that for an empty object.
        noSchoolType = getIntent().getStringExtra("noschooltype");
        if (noSchoolType == null)
            noSchoolType = defaultType(event);
        try {
            if ("noschoolday".equals(noSchoolType)) {
                // A non-blank title is cut to 100 characters, and a blank one gets the kind's
                // default title; each branch repeats this pattern.
                if (titleEdit != null && titleEdit.getText() != null && !AppUtils.isBlank(titleEdit.getText().toString())) {
                    event.put("t", AppUtils.truncate(titleEdit.getText().toString(), 100));
                } else {
                    event.put("t", "No School Day");
                }
                // A no-school day stores only the date in "d" and is marked all-day with "p" 1,
                // which is the combination defaultType maps back to noschoolday.
                event.put("d", dateEdit.getStorageFormat());
                event.put("ns", true);
                event.put("ad", true);
                event.put("p", 1);

                //add the repeating dates for multi-day
                if (endDateEdit.getDate() != null && endDateEdit.getDate().after(dateEdit.getDate())) {
                    JSONObject rpt = new JSONObject();
                    rpt.put("e", endDateEdit.getStorageFormat());
                    rpt.put("t", 1);
                    JSONArray daysArray = new JSONArray("[1,2,3,4,5,6,7]");
                    rpt.put("dd", daysArray);
                    event.put("rpt", rpt);
                } else {
                    event.remove("rpt");
                }

            } else if ("latestart".equals(noSchoolType)) {
                if (titleEdit != null && titleEdit.getText() != null && !AppUtils.isBlank(titleEdit.getText().toString())) {
                    event.put("t", AppUtils.truncate(titleEdit.getText().toString(), 100));
                } else {
                    event.put("t", "Late Start");
                }
                // Late start keeps the day in "d" and the class start time in "et", built from the
                // date field's year, month and day plus the time field's hour and minute;
                // setupViews reads the time back from "et".
                event.put("d", dateEdit.getStorageFormat());
                event.put("et", AppUtils.formatUtcTimestamp(dateEdit.getYear(), dateEdit.getMonth(), dateEdit.getDay(), timeEdit.getHour(), timeEdit.getMinute()));
                event.put("ns", true);
                event.put("ad", false);
                event.put("p", 1);
            } else if ("earlyrelease".equals(noSchoolType)) {
                if (titleEdit != null && titleEdit.getText() != null && !AppUtils.isBlank(titleEdit.getText().toString())) {
                    event.put("t", AppUtils.truncate(titleEdit.getText().toString(), 100));
                } else {
                    event.put("t", "Early Release");
                }
                // Early release instead packs date and time together into "d" and uses "p" 2;
                // setupViews reads its time back from "d" when "et" is empty and "p" is 2.
                event.put("d", AppUtils.formatUtcTimestamp(dateEdit.getYear(), dateEdit.getMonth(), dateEdit.getDay(), timeEdit.getHour(), timeEdit.getMinute()));
                event.put("ns", true);
                event.put("ad", false);
                event.put("p", 2);
            }

            //if late start or early release, set repeating dates
            if (("earlyrelease".equals(noSchoolType) || "latestart".equals(noSchoolType)) &&
                    !AppUtils.isBlank(repeatEdit.getValueString())) {
                JSONObject newRpt = new JSONObject();
                // Keys map to rules as follows: everyday is type 1 on days 1 to 7, everyweekday is
                // type 1 on days 1 to 5, everyweek is type 2, biweekly is type 3 and everymonth is
                // type 4. An unknown key leaves "t" unset.
                if (repeatEdit.getKeyString().equals("everyday")) {
                    newRpt.put("t", 1);
                    JSONArray daysArray = new JSONArray("[1,2,3,4,5,6,7]");
                    newRpt.put("dd", daysArray);
                } else if (repeatEdit.getKeyString().equals("everyweekday")) {
                    newRpt.put("t", 1);
                    JSONArray daysArray = new JSONArray("[1,2,3,4,5]");
                    newRpt.put("dd", daysArray);
                } else if (repeatEdit.getKeyString().equals("everyweek")) {
                    newRpt.put("t", 2);
                } else if (repeatEdit.getKeyString().equals("biweekly")) {
                    newRpt.put("t", 3);
                } else if (repeatEdit.getKeyString().equals("everymonth")) {
                    newRpt.put("t", 4);
                }
                int oldType = -1, newType = -1;
                if (event.optJSONObject("rpt") != null)
                    oldType = event.optJSONObject("rpt").optInt("t");
                newType = newRpt.optInt("t");
                // A chosen repeat end is stored as picked, unless it falls more than 366 days
                // after the start date.
                if (!AppUtils.isBlank(repeatEndDateEdit.getStorageFormat())) {
                    newRpt.put("e", repeatEndDateEdit.getStorageFormat());
                    //never save a repeating date of longer than one year
                    if ((repeatEndDateEdit.getDate().getTime() - dateEdit.getDate().getTime()) > (366L * 24 * 3600 * 1000)) {
                        Calendar oneYearOut = Calendar.getInstance();
                        oneYearOut.setTime(dateEdit.getDate());
                        // Calendar is lenient by default, so a day-of-year past the end of the
                        // year carries over into the next year.
                        oneYearOut.set(Calendar.DAY_OF_YEAR, oneYearOut.get(Calendar.DAY_OF_YEAR) + 365);
                        newRpt.put("e", AppUtils.formatCalendarUtc(oneYearOut));
                    }
                }
                else {
                    //without a specified end date, default to 90 days out
                    Calendar oneQuarterOut = Calendar.getInstance();
                    // For example, today as day 300 plus 90 gives day 390, which the lenient
                    // Calendar turns into day 25 of the next year when the current year has 365
                    // days.
                    oneQuarterOut.set(Calendar.DAY_OF_YEAR, oneQuarterOut.get(Calendar.DAY_OF_YEAR) + 90);
                    newRpt.put("e", AppUtils.formatCalendarUtc(oneQuarterOut));
                }
                if (event.optJSONObject("rpt") != null) {
                    event.optJSONObject("rpt").optString("e", "").equals(newRpt.optString("e"));
                }
                // Any previous "rpt" is replaced whole by the new rule.
                event.put("rpt", newRpt);
            } else if ("earlyrelease".equals(noSchoolType) || "latestart".equals(noSchoolType)) {
                event.remove("rpt");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (App.debugLogging) Log.d("EnsureNoSchoolActivity", "Saving:" + event);

        // The store call runs on the shared thread pool, and SaveNoSchoolTask closes the activity
        // once it returns.
        new SaveNoSchoolTask(event).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Builds a DateDialogFragment for the given field. The listener writes the picked date to
     * whatever field the dialog reports as its target, skipping a null target, so one method
     * serves the start, end and repeat-end fields.
     */
    public void showDatePicker(DateEditText edit) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DateDialogFragment.newInstance(edit, new DateDialogFragment.DateSetListener() {
            @Override
            public void onDateSet(int year, int month, int day) {
                DateEditText edit = DateDialogFragment.getDateEditText();
                if (edit != null) {
                    edit.setYearMonthDay(year, month, day);
                }
            }
        }).show(ft, "dialog");
    }

    void setupViews(Bundle savedInstanceState) {
        // eventId also acts as the add/edit switch for the toolbar titles and for the delete
        // button below.
        eventId = getIntent().getStringExtra("id");
        if (App.debugLogging) Log.d("EnsureNoSchoolActivity", "entering with:" + eventId);
        // The content view must be set before the findViewById lookups that follow it.
        setContentView(R.layout.activity_editnoschool);
        applyToolbarStyle();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleEdit = (EditText) findViewById(R.id.editnoschool_title);
        dateEdit = (DateEditText) findViewById(R.id.editnoschool_date);
        endDateEdit = (DateEditText) findViewById(R.id.editnoschool_enddate);
        timeEdit = (TimeEditText) findViewById(R.id.editnoschool_time);
        repeatEdit = (KeyValueEditText) findViewById(R.id.editnoschool_repeat);
        repeatEndDateEdit = (DateEditText) findViewById(R.id.editnoschool_repeat_end);

        titleEdit.setBackgroundTintList(ThemeColors.createPressedColorList(this));
        JSONObject e = null;
        // When editing, the date, title, time and repeat are preloaded from the stored event; a late
        // start keeps its time in "et" and an early release keeps it in "d".
        if (eventId != null) {
            e = UserEventsStore.findEvent(this, UserStore.getAuthToken(this), eventId);
            if (e != null) {
                dateEdit.setDateFromStorageString(e.optString("d"));
                titleEdit.setText(e.optString("t"));
                if (!AppUtils.isEmptyField(e, "et")) {
                    timeEdit.setTimeFromStorageString(e.optString("et"));
                } else if (e.optInt("p") == 2) {
                    timeEdit.setTimeFromStorageString(e.optString("d"));
                }
                // The stored repeat too, so saving keeps it unless it is set to None.
                if (e.optJSONObject("rpt") != null) {
                    repeatEndDateEdit.setDateFromStorageString(e.optJSONObject("rpt").optString("e"));
                    String repeatKey = AddHomeworkFragment.repeatTypeOf(e);
                    repeatEdit.setKeyValue(repeatKey, HomeworkStore.repeatNames.get(repeatKey));
                }
            }
        } else {
            // A new event can be preset to a day passed in as a compact "dayKey" date string.
            if (getIntent().getStringExtra("dayKey") != null) {
                Calendar date = AppUtils.parseCompactDate(getIntent().getStringExtra("dayKey"));
                dateEdit.setDate(date);
            }
        }
        dateEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePicker(dateEdit);
            }
        });

        // With no extra and no stored event, the kind stays null, no branch below matches, and the
        // fields keep the visibility the layout gives them.
        noSchoolType = getIntent().getStringExtra("noschooltype");
        if ((noSchoolType == null) && (e != null)) {
            noSchoolType = defaultType(e);
        }

        if ("noschoolday".equals(noSchoolType)) {
            if (eventId != null) {
                setToolbarTitle("Edit No School Day");
            } else {
                setToolbarTitle("Add No School Day");
            }
            // A no-school day has no time or repeat rule, only an end date for a multi-day span.
            timeEdit.setVisibility(View.GONE);
            repeatEdit.setVisibility(View.GONE);
            repeatEndDateEdit.setVisibility(View.GONE);
            endDateEdit.setVisibility(View.VISIBLE);
            endDateEdit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showDatePicker(endDateEdit);
                }
            });
            //load the repeat end date
            if (e != null) {
                JSONObject rpt = e.optJSONObject("rpt");
                if (rpt != null && !AppUtils.isEmptyField(rpt, "e")) {
                    endDateEdit.setDateFromStorageString(rpt.optString("e"));
                }
            }
        } else if ("latestart".equals(noSchoolType)) {
            if (eventId != null) {
                setToolbarTitle("Edit Late Start");
            } else {
                setToolbarTitle("Add Late Start");
            }
            // Late start and early release share the same fields; only the hint tells whether the
            // time is when classes begin or when they end.
            timeEdit.setVisibility(View.VISIBLE);
            timeEdit.setHint("Classes Begin Time");
            endDateEdit.setVisibility(View.GONE);
            repeatEndDateEdit.setVisibility(View.GONE);
            repeatEdit.setVisibility(View.VISIBLE);
        } else if ("earlyrelease".equals(noSchoolType)) {
            if (eventId != null) {
                setToolbarTitle("Edit Early Release");
            } else {
                setToolbarTitle("Add Early Release");
            }
            timeEdit.setVisibility(View.VISIBLE);
            timeEdit.setHint("Classes End Time");
            endDateEdit.setVisibility(View.GONE);
            repeatEndDateEdit.setVisibility(View.GONE);
            repeatEdit.setVisibility(View.VISIBLE);
        }

        timeEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTimePicker(timeEdit);
            }
        });
        repeatEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The repeat picker receives the repeat-end field as well as the repeat field.
                showRepeatPicker(repeatEdit, repeatEndDateEdit, HomeworkStore.repeatNames, "Repeats");
                // The soft keyboard is hidden using the tapped view's window token.
                InputMethodManager imm = (InputMethodManager) EnsureNoSchoolActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        repeatEndDateEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePicker(repeatEndDateEdit);
            }
        });

        LinearLayout deleteButton = (LinearLayout) findViewById(R.id.editnoschool_deletebutton);
        // Delete only applies to a stored event, so the button is hidden when adding.
        if (eventId == null) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    UIUtils.showDialogWithTwoButtons(EnsureNoSchoolActivity.this, getSupportFragmentManager(), "Do you really want to delete this event?", null, "Yes",
                            new UIUtils.DialogCallback() {
                                public void onSelected(DialogFragment dialog) {
                            // On confirmation, the event named by the "id" extra is removed,
                            // HomeworkStore.ensureLoaded is called, and the screen closes, all on
                            // the main thread.
                            UserEventsStore.removeUserEvent(EnsureNoSchoolActivity.this, UserStore.getAuthToken(EnsureNoSchoolActivity.this), getIntent().getStringExtra("id"));
                            HomeworkStore.ensureLoaded(EnsureNoSchoolActivity.this);
                            ActivityNavigator.closeActivity(EnsureNoSchoolActivity.this);
                                }
                            }, "Cancel", new UIUtils.DialogCallback() {
                                public void onSelected(DialogFragment dialog) {
                                    dialog.dismissAllowingStateLoss();
                                }
                            });
                }
            });
        }
        supportInvalidateOptionsMenu();
    }

    /**
     * Builds a RepeatsListDialogFragment for the repeat field and its end-date field, using the
     * given names and title.
     */
    public void showRepeatPicker(KeyValueEditText editText, DateEditText toEdit, Map names, String title) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        RepeatsListDialogFragment.newInstance(editText, toEdit, names, title).show(ft, "dialog");
    }

    /**
     * Follows the same pattern as showDatePicker: the listener writes the hour and minute to the
     * dialog's target field if there is one.
     */
    public void showTimePicker(TimeEditText edit) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        TimeDialogFragment.newInstance(edit, new TimeDialogFragment.TimeSetListener() {
            @Override
            public void onTimeSet(int hour, int minute) {
                TimeEditText edit = TimeDialogFragment.getTimeEditText();
                if (edit != null) {
                    edit.setHourMinute(hour, minute);
                }
            }
        }).show(ft, "dialog");
    }

    /**
     * Carries the built event to the store off the main thread. onPostExecute, back on the main
     * thread, dismisses the static savingDialog if one is set and then closes the activity.
     */
    class SaveNoSchoolTask extends AsyncTask {

        JSONObject event;

        public SaveNoSchoolTask(JSONObject event) {
            this.event = event;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            UserEventsStore.saveUserEvent(EnsureNoSchoolActivity.this, UserStore.getAuthToken(EnsureNoSchoolActivity.this), event);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (savingDialog != null)
                savingDialog.dismissAllowingStateLoss();
            ActivityNavigator.closeActivity(EnsureNoSchoolActivity.this);
        }
    }
}
