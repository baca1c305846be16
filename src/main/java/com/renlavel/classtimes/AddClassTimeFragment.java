/*
 * Lets the user describe when a class meets: by clock time, by numbered period, by the block days
 * configured in app settings, or as free text. When the host asks, it appends the resulting
 * schedule objects to the shared AddClassManualFragment.classTimes array. The click handlers wired
 * in onCreateView reveal one panel at a time. Each step hides the row of buttons before it and
 * shows a header naming the choice, and every final choice sets the host's canSave flag.
 * saveClassTime then works out what to save only from which panels are visible, and reads toggle
 * states back by view tag. The host must be an AddClassTimeAbstractActivity, because getActivity()
 * is cast to it.
 */
package com.renlavel.classtimes;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brasato.util.BrasatoUtils;
import com.brasato.util.TimeEditText;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.classes.AddClassManualFragment;
import com.renlavel.db.ClassTimes;
import com.renlavel.db.MyHwStore;
import com.renlavel.frags.AlertDialogFragment;
import com.renlavel.ui.ThemeHelper;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.ToggleButton;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddClassTimeFragment extends Fragment {
    protected static final String LOG_TAG = "myhw:AddHomeworkFragment";

    /**
     * Container panels. Their visibility also records what the user chose: saveClassTime checks it
     * to decide which schedule kinds to build and whether one or two weeks apply.
     */
    LinearLayout selecttypebuttons;
    LinearLayout selectaltweekschedbuttons;
    LinearLayout selectblocksbuttons;
    LinearLayout selectweek1periodbuttons;
    LinearLayout selectweek2periodbuttons;
    LinearLayout selectweek1timebuttons;
    LinearLayout selectweek2timebuttons;
    LinearLayout othersched;

    /**
     * Set by showTimeChoices from views found by tag. The week-2 pair stays null when
     * selectweek2timebuttons holds no view with that tag, and the null checks there allow for
     * this.
     */
    TimeEditText week1begintime;
    TimeEditText week1endtime;
    TimeEditText week2begintime;
    TimeEditText week2endtime;
    Button timebutton;
    Button periodbutton;
    Button sameeveryweekbutton;
    Button alternatingweekbutton;
    Button otherbutton;
    Button blockbutton;

    EditText otherSchedInfo;

    /**
     * Seven label objects, Monday through Sunday, filled in onCreateView. In the period path,
     * index i becomes day number i + 1, so Monday is 1 and Sunday is 7, matching the numbers the
     * time path gives its day toggles.
     */
    JSONArray weekdays = new JSONArray();

    TextView subheadertxt;
    TextView subsubheadertxt;
    LayoutInflater layoutInflater;
    /**
     * Either "time" or "period", and null until a type button is tapped. The week-pattern handlers
     * treat any value other than "period" as a time schedule.
     */
    String selectedScheduleType;

    /**
     * Used as the fallback count for the "pp" and "bd" settings, and as the number of toggles that
     * saveClassTime scans per row. The picker loops also hardcode twelve toggles per row.
     */
    public final int MAX_PERIODS_PER_DAY = 12;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflater is kept because picker rows are inflated later, from click handlers that
        // run after this method has returned.
        this.layoutInflater = inflater;
        //  Receive the layout inflater

        View v = inflater.inflate(R.layout.class_add_time_fragment, container, false);

        selecttypebuttons = (LinearLayout) v.findViewById(R.id.selecttypebuttons);
        selectaltweekschedbuttons = (LinearLayout) v.findViewById(R.id.selectaltweekschedbuttons);
        selectblocksbuttons = (LinearLayout) v.findViewById(R.id.selectblocksbuttons);
        selectweek1periodbuttons = (LinearLayout) v.findViewById(R.id.selectweek1periodsbuttons);
        selectweek2periodbuttons = (LinearLayout) v.findViewById(R.id.selectweek2periodsbuttons);
        selectweek1timebuttons = (LinearLayout) v.findViewById(R.id.selectweek1timebuttons);
        selectweek2timebuttons = (LinearLayout) v.findViewById(R.id.selectweek2timebuttons);

        othersched = (LinearLayout) v.findViewById(R.id.othersched);

        otherSchedInfo = (EditText) v.findViewById(R.id.otherSchedInfo);

        subheadertxt = (TextView) v.findViewById(R.id.subheadertxt);
        subsubheadertxt = (TextView) v.findViewById(R.id.subsubheadertxt);

        // Time and period share the same next step: both show the same-week or alternating-week
        // choice. The recorded type string then decides which picker that choice builds.
        timebutton = (Button) v.findViewById(R.id.timebutton);
        timebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeekScheduleChoices(getResources().getString(R.string.timebutton));
                selectedScheduleType = "time";
            }
        });
        ThemeHelper.themeGrayButton(timebutton);
        periodbutton = (Button) v.findViewById(R.id.periodbutton);
        periodbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeekScheduleChoices(getResources().getString(R.string.periodbutton));
                selectedScheduleType = "period";
            }
        });
        ThemeHelper.themeGrayButton(periodbutton);
        sameeveryweekbutton = (Button) v.findViewById(R.id.sameeveryweekbutton);
        // One week of pickers. Saving is enabled as soon as the pickers appear, and completeness
        // is only checked inside saveClassTime.
        sameeveryweekbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSubSelectType(getResources().getString(R.string.sameeveryweekbutton));

                if ("period".equals(selectedScheduleType)) {
                    showPeriodChoices(1);
                } else {
                    showTimeChoices(1);
                }
                showSaveInActionBar();
            }
        });
        ThemeHelper.themeGrayButton(sameeveryweekbutton);
        alternatingweekbutton = (Button) v.findViewById(R.id.alternatingweekbutton);
        // Two weeks of pickers. These go into the week-2 containers, and that makes saveClassTime
        // treat the schedule as two-week.
        alternatingweekbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSubSelectType(getResources().getString(R.string.alternatingweekbutton));

                if ("period".equals(selectedScheduleType)) {
                    showPeriodChoices(2);
                } else {
                    showTimeChoices(2);
                }

                showSaveInActionBar();
            }
        });
        ThemeHelper.themeGrayButton(alternatingweekbutton);
        otherbutton = (Button) v.findViewById(R.id.otherbutton);
        // Free-text schedule. It is saved only if the text box is non-blank when saveClassTime
        // runs.
        otherbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOtherBox();

                showSaveInActionBar();
            }
        });
        ThemeHelper.themeGrayButton(otherbutton);
        blockbutton = (Button) v.findViewById(R.id.blockbutton);
        blockbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the settings have no "b" array there are no block days to pick from. The user
                // is sent to the block schedule settings instead, nothing is shown here, and
                // saving stays disabled.
                JSONObject appsettings = MyHwStore.getAppSettings(getActivity());
                JSONArray blockdays = appsettings.optJSONArray("b");
                if (blockdays == null) {
                    NavDialogUtils.openBlockScheduleSettings((Activity) v.getContext());
                } else {
                    showBlockChoices();
                    showSaveInActionBar();
                }
            }
        });
        ThemeHelper.themeGrayButton(blockbutton);


        // org.json parses these single-quoted literals leniently. A parse failure is ignored,
        // which would leave the list shorter and drop day rows from the period picker.
        try {
            weekdays.put(new JSONObject("{'l':'Monday'}"));
            weekdays.put(new JSONObject("{'l':'Tuesday'}"));
            weekdays.put(new JSONObject("{'l':'Wednesday'}"));
            weekdays.put(new JSONObject("{'l':'Thursday'}"));
            weekdays.put(new JSONObject("{'l':'Friday'}"));
            weekdays.put(new JSONObject("{'l':'Saturday'}"));
            weekdays.put(new JSONObject("{'l':'Sunday'}"));
        } catch (JSONException e) {
        }


        return v;
    }


    /**
     * Second step for the time and period types: names the chosen type in the header and reveals
     * the same-week or alternating-week buttons.
     */
    protected void showWeekScheduleChoices(String setto) {
        setSelectType(setto);

        selectaltweekschedbuttons.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the first row of buttons stops a second type from being picked. The header text shows
     * the one that was chosen.
     */
    private void setSelectType(String setto) {
        subheadertxt.setText(setto);
        subheadertxt.setVisibility(View.VISIBLE);
        selecttypebuttons.setVisibility(View.GONE);
    }

    /**
     * The same pattern one level down: shows the week-pattern choice in the second header and
     * hides those buttons.
     */
    private void setSubSelectType(String setto) {
        subsubheadertxt.setText(setto);
        subsubheadertxt.setVisibility(View.VISIBLE);
        selectaltweekschedbuttons.setVisibility(View.GONE);
    }

    /**
     * invalidateOptionsMenu makes the host rebuild its menu, so the new canSave value can take
     * effect there.
     */
    private void showSaveInActionBar() {
        ((AddClassTimeAbstractActivity) getActivity()).canSave = true;
        ((AddClassTimeAbstractActivity) getActivity()).invalidateOptionsMenu();
        NavDialogUtils.showActions(getActivity());
    }

    /**
     * Builds one row per entry of the "b" settings array. Each row is tagged "blockday" plus that
     * entry's "d" value, and saveClassTime finds the row by the same tag. For example, d = 3 gives
     * "blockday3". The "bd" setting limits how many of the twelve toggles stay visible.
     */
    private void showBlockChoices() {
        setSelectType(getResources().getString(R.string.blockbutton));

        JSONObject appsettings = MyHwStore.getAppSettings(getActivity());

        int numBlocks = appsettings.optInt("bd", MAX_PERIODS_PER_DAY);
        JSONArray blockdays = appsettings.optJSONArray("b");
        if (blockdays != null) {
            View v;
            for (int i = 0; i < blockdays.length(); i++) {
                // The tablet and phone layouts must both contain views tagged colorbox, dayname
                // and block1 through block12, because the lookups below expect them.
                if (BrasatoUtils.isTablet(getActivity())) {
                    v = layoutInflater.inflate(R.layout.class_time_block_picker_tablet, selectblocksbuttons, false);
                } else {
                    v = layoutInflater.inflate(R.layout.class_time_block_picker, selectblocksbuttons, false);
                }
                try {
                    JSONObject blockday = blockdays.getJSONObject(i);
                    v.setTag("blockday" + blockday.optInt("d"));
                    TextView colorbox = (TextView) v.findViewWithTag("colorbox");
                    // optString yields an empty string for a missing key, so a block day without
                    // "h" keeps the color box's default background.
                    if (blockday.optString("h") != null && !"".equals(blockday.optString("h"))) {
                        colorbox.setBackgroundDrawable(BrasatoUtils.getColorBitmap(v.getResources(), 30, 40, blockday.optString("h")));
                    }
                    TextView dayname = (TextView) v.findViewWithTag("dayname");
                    ToggleButton tb;
                    dayname.setText(blockday.optString("l"));
                    for (int j = 1; j <= 12; j++) {
                        tb = (ToggleButton) v.findViewWithTag("block" + j);
                        // With bd = 8, toggles block9 to block12 are hidden. Hidden toggles cannot
                        // be checked, so the twelve-toggle scan in saveClassTime only finds
                        // visible ones.
                        if (j > numBlocks) {
                            tb.setVisibility(View.GONE);
                        } else {

                            ThemeHelper.themeToggleButtons(tb);

                        }
                    }

                } catch (JSONException e) {
                    // The row is still added after a JSON error, possibly with a blank label or
                    // untagged.
                    e.printStackTrace();
                }
                selectblocksbuttons.addView(v);
            }
        }

        // saveClassTime takes this visible panel as the sign that a block schedule was chosen.
        selectblocksbuttons.setVisibility(View.VISIBLE);
    }

    private void showOtherBox() {
        setSelectType(getResources().getString(R.string.otherbutton));

        othersched.setVisibility(View.VISIBLE);
    }


    /**
     * Adds one weekday-toggle row for each week to that week's container. The begin and end fields
     * are then found by tag under each container and wired to the host's time dialog. The inflate
     * call passes selectweek1timebuttons only for layout parameters, because attachToRoot is
     * false. The row is actually added to layoutToUpdate.
     */
    private void showTimeChoices(int numweeks) {
        for (int weeknum = 1; weeknum <= numweeks; weeknum++) {
            LinearLayout layoutToUpdate = null;
            if (weeknum == 1) {
                layoutToUpdate = selectweek1timebuttons;
            } else if (weeknum == 2) {
                layoutToUpdate = selectweek2timebuttons;
            }

            // Inflate one row of weekday toggles for this week
            View v = layoutInflater.inflate(R.layout.class_time_weekday_picker, selectweek1timebuttons, false);

            // Week labels appear only in two-week mode. A single-week row keeps the label's layout
            // default.
            if (numweeks > 1) {
                TextView weekname = (TextView) v.findViewWithTag("weekname");
                weekname.setVisibility(View.VISIBLE);
                weekname.setText("Week " + weeknum);
            }

            ThemeHelper.themeToggleButtons((ToggleButton) v.findViewWithTag("sunbutton"));
            ThemeHelper.themeToggleButtons((ToggleButton) v.findViewWithTag("monbutton"));
            ThemeHelper.themeToggleButtons((ToggleButton) v.findViewWithTag("tuesbutton"));
            ThemeHelper.themeToggleButtons((ToggleButton) v.findViewWithTag("wedbutton"));
            ThemeHelper.themeToggleButtons((ToggleButton) v.findViewWithTag("thursbutton"));
            ThemeHelper.themeToggleButtons((ToggleButton) v.findViewWithTag("fributton"));
            ThemeHelper.themeToggleButtons((ToggleButton) v.findViewWithTag("satbutton"));

            // Showing the container matters for saving: if the week-2 container is visible,
            // saveClassTime treats the schedule as two-week.
            layoutToUpdate.addView(v);
            layoutToUpdate.setVisibility(View.VISIBLE);
        }
        week1begintime = (TimeEditText) selectweek1timebuttons.findViewWithTag("begintime");
        // On touch release, a negative minute (an unset time) is first seeded with 0, then the
        // host's time dialog opens on this field. Returning false lets the field handle the touch
        // itself as well.
        week1begintime.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (week1begintime.getMinute() < 0) {
                        week1begintime.setMinute(0);
                    }
                    ((AddClassTimeAbstractActivity) AddClassTimeFragment.this.getActivity()).showTimeDialog(week1begintime);
                }
                return false;
            }
        });

        week1endtime = (TimeEditText) selectweek1timebuttons.findViewWithTag("endtime");
        week1endtime.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (week1endtime.getMinute() < 0) {
                        // An unset end time is preloaded one hour after the begin time with the
                        // same minute. For example, a begin time of 9:30 opens the end dialog at
                        // 10:30.
                        week1endtime.setHour(week1begintime.getHour() + 1);
                        week1endtime.setMinute(week1begintime.getMinute());
                    }
                    ((AddClassTimeAbstractActivity) AddClassTimeFragment.this.getActivity()).showTimeDialog(week1endtime);
                }
                return false;
            }
        });

        week2begintime = (TimeEditText) selectweek2timebuttons.findViewWithTag("begintime");
        // Only wired when a week-2 field exists, which is the alternating-week case.
        if (week2begintime != null) {
            week2begintime.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (week2begintime.getMinute() < 0) {
                            week2begintime.setMinute(0);
                        }
                        ((AddClassTimeAbstractActivity) AddClassTimeFragment.this.getActivity()).showTimeDialog(week2begintime);
                    }
                    return false;
                }
            });
        }

        week2endtime = (TimeEditText) selectweek2timebuttons.findViewWithTag("endtime");
        if (week2endtime != null) {
            week2endtime.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Same one-hour default as week 1, but based on the week-2 begin time.
                        if (week2endtime.getMinute() < 0) {
                            week2endtime.setHour(week2begintime.getHour() + 1);
                            week2endtime.setMinute(week2begintime.getMinute());
                        }
                        ((AddClassTimeAbstractActivity) AddClassTimeFragment.this.getActivity()).showTimeDialog(week2endtime);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * For each week, adds seven rows from the block picker layout, one per entry in weekdays,
     * tagged "periodday" plus the day number, Monday being 1. The "pp" setting limits the visible
     * toggles: for example, pp = 7 hides block8 to block12. In two-week mode only the first row of
     * each week shows the week label.
     */
    private void showPeriodChoices(int numweeks) {
        JSONObject appsettings = MyHwStore.getAppSettings(getActivity());

        int numPeriods = appsettings.optInt("pp", MAX_PERIODS_PER_DAY);
        for (int weeknum = 1; weeknum <= numweeks; weeknum++) {
            LinearLayout layoutToUpdate = null;
            if (weeknum == 1) {
                layoutToUpdate = selectweek1periodbuttons;
            } else if (weeknum == 2) {
                layoutToUpdate = selectweek2periodbuttons;
            }

            if (weekdays != null) {
                View v;
                for (int i = 0; i < weekdays.length(); i++) {
                    v = layoutInflater.inflate(R.layout.class_time_block_picker, layoutToUpdate, false);
                    if (numweeks > 1) {
                        if (i == 0) {
                            TextView weekname = (TextView) v.findViewWithTag("weekname");
                            weekname.setVisibility(View.VISIBLE);
                            weekname.setText("Week " + weeknum);
                        }
                    }
                    try {
                        JSONObject blockday = weekdays.getJSONObject(i);
                        v.setTag("periodday" + (i + 1));
                        TextView colorbox = (TextView) v.findViewWithTag("colorbox");
                        // Period rows have no color, unlike block rows, which color the box from
                        // the "h" setting.
                        colorbox.setVisibility(View.GONE);
                        TextView dayname = (TextView) v.findViewWithTag("dayname");

                        ToggleButton tb;
                        dayname.setText(blockday.optString("l"));
                        for (int j = 1; j <= 12; j++) {
                            tb = (ToggleButton) v.findViewWithTag("block" + j);
                            if (j > numPeriods) {
                                tb.setVisibility(View.GONE);
                            } else {
                                ThemeHelper.themeToggleButtons(tb);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The row is added even after a JSON error. saveClassTime later looks it up by
                    // its periodday tag.
                    layoutToUpdate.addView(v);
                }
            }
            layoutToUpdate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds schedule objects from whichever panels are visible and appends them to
     * AddClassManualFragment.classTimes. It returns false, and shows a "Need more info" dialog,
     * only when a time schedule lacks a day, a start or an end for some week. In every other case
     * it returns true, even if nothing was appended, for example when no period toggle is checked.
     * Each kind is handled separately, so any visible panel that has data adds its entries.
     */
    public boolean saveClassTime() {
        //handle time based schedules
        if (selectweek1timebuttons.getVisibility() == View.VISIBLE || selectweek2timebuttons.getVisibility() == View.VISIBLE) {
            // Two weeks are assumed exactly when the week-2 container was made visible by the
            // alternating-week choice.
            int numweeks = 1;
            if (selectweek2timebuttons.getVisibility() == View.VISIBLE) {
                numweeks = 2;
            }
            // Day numbers run Monday = 1 to Saturday = 6, with Sunday = 7. Sunday is checked
            // first, so checking Sunday and Monday gives [7, 1].
            ArrayList<Integer> wk1SelDays = new ArrayList<Integer>();
            addToArrayIfSel((ToggleButton) selectweek1timebuttons.findViewWithTag("sunbutton"), wk1SelDays, 7);
            addToArrayIfSel((ToggleButton) selectweek1timebuttons.findViewWithTag("monbutton"), wk1SelDays, 1);
            addToArrayIfSel((ToggleButton) selectweek1timebuttons.findViewWithTag("tuesbutton"), wk1SelDays, 2);
            addToArrayIfSel((ToggleButton) selectweek1timebuttons.findViewWithTag("wedbutton"), wk1SelDays, 3);
            addToArrayIfSel((ToggleButton) selectweek1timebuttons.findViewWithTag("thursbutton"), wk1SelDays, 4);
            addToArrayIfSel((ToggleButton) selectweek1timebuttons.findViewWithTag("fributton"), wk1SelDays, 5);
            addToArrayIfSel((ToggleButton) selectweek1timebuttons.findViewWithTag("satbutton"), wk1SelDays, 6);

            int[] wk1IntArray = BrasatoUtils.convertIntegers(wk1SelDays);
            // The time fields are tested through their formatted text, so a field whose formatted
            // time is blank counts as unset.
            if (wk1IntArray.length == 0 || BrasatoUtils.isBlankString(week1begintime.getFormattedTime()) || BrasatoUtils.isBlankString(week1endtime.getFormattedTime())) {
                FragmentTransaction ftm = getFragmentManager().beginTransaction();
                String error_msg = "Select at least one day, a start time, and an end time";
                if (numweeks > 1) {
                    error_msg += " for week 1.";
                } else {
                    error_msg += ".";
                }
                AlertDialogFragment frag = AlertDialogFragment.newInstance(
                        "Need more info", error_msg);
                frag.show(ftm, "dialog");
                return false;
            } else {
                JSONObject timesched;
                if (numweeks == 2) {
                    // Set as soon as a two-week time schedule gets past week 1, before week 2 is
                    // validated. The flag therefore stays set even if week 2 then fails.
                    AddClassManualFragment.requireStartEndDates = true;
                    ArrayList<Integer> wk2SelDays = new ArrayList<Integer>();
                    addToArrayIfSel((ToggleButton) selectweek2timebuttons.findViewWithTag("sunbutton"), wk2SelDays, 7);
                    addToArrayIfSel((ToggleButton) selectweek2timebuttons.findViewWithTag("monbutton"), wk2SelDays, 1);
                    addToArrayIfSel((ToggleButton) selectweek2timebuttons.findViewWithTag("tuesbutton"), wk2SelDays, 2);
                    addToArrayIfSel((ToggleButton) selectweek2timebuttons.findViewWithTag("wedbutton"), wk2SelDays, 3);
                    addToArrayIfSel((ToggleButton) selectweek2timebuttons.findViewWithTag("thursbutton"), wk2SelDays, 4);
                    addToArrayIfSel((ToggleButton) selectweek2timebuttons.findViewWithTag("fributton"), wk2SelDays, 5);
                    addToArrayIfSel((ToggleButton) selectweek2timebuttons.findViewWithTag("satbutton"), wk2SelDays, 6);

                    int[] wk2IntArray = BrasatoUtils.convertIntegers(wk2SelDays);
                    if (wk2IntArray.length == 0 || BrasatoUtils.isBlankString(week2begintime.getFormattedTime()) || BrasatoUtils.isBlankString(week2endtime.getFormattedTime())) {
                        FragmentTransaction ftm = getFragmentManager().beginTransaction();
                        AlertDialogFragment frag = AlertDialogFragment.newInstance(
                                "Need more info", "Select at least one day, a start time, and an end time for week 2.");
                        frag.show(ftm, "dialog");
                        return false;
                    } else {
                        timesched = ClassTimes.getTimeSched(wk1IntArray, week1begintime.getFormattedTime(), week1endtime.getFormattedTime(), wk2IntArray, week2begintime.getFormattedTime(), week2endtime.getFormattedTime());
                    }
                } else {
                    // A single-week schedule passes null for all three week-2 arguments.
                    timesched = ClassTimes.getTimeSched(wk1IntArray, week1begintime.getFormattedTime(), week1endtime.getFormattedTime(), null, null, null);
                }
                // classTimes is a static array shared with AddClassManualFragment and created on
                // first use. Each successful save appends to it and never replaces its contents.
                if (AddClassManualFragment.classTimes == null) {
                    AddClassManualFragment.classTimes = new JSONArray();
                }
                AddClassManualFragment.classTimes.put(timesched);
            }
        }

        //handle period based schedules
        if (selectweek1periodbuttons.getVisibility() == View.VISIBLE || selectweek2periodbuttons.getVisibility() == View.VISIBLE) {
            // As in the time path, the visible week-2 container is the only sign of a two-week
            // schedule. When it is visible, requireStartEndDates is also set below.
            int numweeks = 1;
            if (selectweek2periodbuttons.getVisibility() == View.VISIBLE) {
                numweeks = 2;
            }
            JSONObject appsettings = MyHwStore.getAppSettings(getActivity());

            int numPeriods = appsettings.optInt("pp", MAX_PERIODS_PER_DAY);
            ToggleButton tb;
            JSONObject blockday;
            View v;
            // Collects one object per week and day that has checked periods, in the form
            // {"d":[day],"p":[periods],"_weeknum":n}. For example, week 1 Tuesday with periods 2
            // and 4 gives {"d":[2],"p":[2,4],"_weeknum":1}. ClassTimes.getPeriodSched then turns
            // the list into entries that are appended one by one.
            JSONArray sched = new JSONArray();
            for (int weeknum = 1; weeknum <= numweeks; weeknum++) {
                LinearLayout layoutUpdated = null;
                if (weeknum == 1) {
                    layoutUpdated = selectweek1periodbuttons;
                } else if (weeknum == 2) {
                    layoutUpdated = selectweek2periodbuttons;
                    AddClassManualFragment.requireStartEndDates = true;
                }

                for (int i = 0; i < weekdays.length(); i++) {
                    try {
                        blockday = weekdays.getJSONObject(i);
                        // The tag must match the one set in showPeriodChoices, so the row index
                        // and the day number stay tied together.
                        v = layoutUpdated.findViewWithTag("periodday" + (i + 1));

                        JSONArray periods = new JSONArray();

                        // All twelve toggles are scanned whatever the "pp" setting. Hidden ones
                        // were never checkable, so they add nothing.
                        for (int j = 1; j <= MAX_PERIODS_PER_DAY; j++) {
                            tb = (ToggleButton) v.findViewWithTag("block" + j);
                            if (tb.isChecked()) {
                                periods.put(j);
                            }
                        }

                        // Days with no checked period are left out. If every day is empty, nothing
                        // period-based is appended.
                        if (periods.length() > 0) {
                            JSONObject schedobj = new JSONObject();
                            JSONArray daysarr = new JSONArray();
                            daysarr.put(i + 1);
                            schedobj.put("d", daysarr);
                            schedobj.put("p", periods);
                            schedobj.put("_weeknum", weeknum);
                            sched.put(schedobj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (sched.length() > 0) {
                if (AddClassManualFragment.classTimes == null) {
                    AddClassManualFragment.classTimes = new JSONArray();
                }
                JSONArray periodScheds = ClassTimes.getPeriodSched(sched, numweeks);
                for (int i = 0; i < periodScheds.length(); i++) {
                    try {
                        AddClassManualFragment.classTimes.put(periodScheds.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        //handle block based schedules
        if (selectblocksbuttons.getVisibility() == View.VISIBLE) {
            // Uses the same "b" array and "bd" count that built the rows, so the "blockday" tags
            // line up with the rows shown.
            JSONObject appsettings = MyHwStore.getAppSettings(getActivity());

            int numBlocks = appsettings.optInt("bd", MAX_PERIODS_PER_DAY);
            ToggleButton tb;
            JSONArray blockdays = appsettings.optJSONArray("b");
            if (blockdays != null) {
                JSONObject blockday;
                View v;
                JSONArray sched = new JSONArray();
                for (int i = 0; i < blockdays.length(); i++) {
                    try {
                        blockday = blockdays.getJSONObject(i);
                        v = selectblocksbuttons.findViewWithTag("blockday" + blockday.optInt("d"));

                        // Unlike the period path, "d" is stored here as a single number rather
                        // than an array. For example, block day 2 with blocks 1 and 3 gives
                        // {"d":2,"b":[1,3]}. All days together become one entry from
                        // ClassTimes.getBlockSched.
                        JSONArray blocks = new JSONArray();

                        for (int j = 1; j <= MAX_PERIODS_PER_DAY; j++) {
                            tb = (ToggleButton) v.findViewWithTag("block" + j);
                            if (tb.isChecked()) {
                                blocks.put(j);
                            }
                        }

                        if (blocks.length() > 0) {
                            JSONObject schedobj = new JSONObject();
                            schedobj.put("d", blockday.optInt("d"));
                            schedobj.put("b", blocks);
                            sched.put(schedobj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (sched.length() > 0) {
                    if (AddClassManualFragment.classTimes == null) {
                        AddClassManualFragment.classTimes = new JSONArray();
                    }
                    AddClassManualFragment.classTimes.put(ClassTimes.getBlockSched(sched));
                }
            }
        }

        // The text is saved whenever the panel is not GONE and the text is non-blank. The result
        // is one entry holding the raw text.
        if ((othersched.getVisibility() != View.GONE) && !BrasatoUtils.isBlankString(otherSchedInfo.getText().toString())) {
            if (AddClassManualFragment.classTimes == null) {
                AddClassManualFragment.classTimes = new JSONArray();
            }
            AddClassManualFragment.classTimes.put(ClassTimes.getOtherSched(otherSchedInfo.getText().toString()));
        }

        return true;
    }

    /**
     * Appends daynum when the toggle is checked. Both weeks use it, whatever the list parameter is
     * called.
     */
    private void addToArrayIfSel(ToggleButton dayButton, ArrayList<Integer> wk1SelDays, int daynum) {
        if (dayButton.isChecked()) {
            wk1SelDays.add(daynum);
        }
    }


}
