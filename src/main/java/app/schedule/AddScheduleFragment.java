/*
 * Builds the screen where a class's meeting times are entered in one of four forms: weekday
 * toggles with start and end times, period toggles for each weekday, block toggles for each
 * configured block day, or free text. The buttons wired in onCreateView drive the flow. selectTime
 * or selectPeriod records scheduleType, then the one-week or two-week choice fills the matching
 * grids, while stateStack records each step so handleBack and the secondary message can undo the
 * week choice. Which layouts are visible is the state that links showing and saving. saveSchedule
 * reads each visible section, checks it and appends JSON to the shared
 * ClassData.savedWeekSchedule. It also stores the last used type in local settings, which
 * onCreateView replays when "useLastSavedPrefs" is true.
 */
package app.schedule;

import app.planner.HomeworkStore;
import app.planner.ScheduleJson;
import app.planner.UserStore;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import app.common.AppUtils;

import classes.ui.BlockLabels;

import com.brasato.util.TimeEditText;
import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.R;
import com.renlavel.classes.ClassData;
import com.renlavel.classtimes.AddClassTimeActivity;
import com.renlavel.ui.ThemeColors;
import com.rey.material.widget.EditText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick a schedule kind (time, period, block or free text), shows the matching day
 * and week grids, and turns the checked state of those grids into entries appended to
 * ClassData.savedWeekSchedule.
 */
public class AddScheduleFragment extends Fragment {

    LinearLayout timeWeekOneLayout, timeWeekTwoLayout, otherLayout;
    EditText otherEditText;
    LinearLayout periodWeekOneLayout, periodWeekTwoLayout;
    /**
     * Filled in onCreateView with seven objects labelled Monday through Sunday under "l". A day's
     * index k drives the row tag "periodday" + (k + 1) and the day number k + 1 saved for periods,
     * so Monday is 1 and Sunday is 7.
     */
    JSONArray scheduleDays = new JSONArray();
    TextView messageView, secondaryMessageView;
    LinearLayout blockDaysLayout;
    TimeEditText startTimeOne, endTimeOne, startTimeTwo, endTimeTwo;
    /**
     * Raw list of step names. "selectScheduleType" is pushed when a kind is picked, and
     * "type_time" or "type_period" is pushed when a week count is chosen. handleBack reads the
     * last element, and the undo paths remove index 1, which is the week step when the kind step
     * came first.
     */
    ArrayList stateStack = new ArrayList();
    /**
     * Set to "time" or "period" by selectTime and selectPeriod. Any value other than "period"
     * makes the week selectors build time grids.
     */
    String scheduleType;
    Button saveButton, timeButton, blockButton, periodButton, otherButton,
            oneWeekButton, twoWeekButton;
    /**
     * Number of toggles looked up in every day row, by the tags "block1" to "block12". The row
     * layouts are expected to hold a view for each of these tags.
     */
    public final int maxBlocks = 12;
    LinearLayout messageLayout;
    LinearLayout errorLayout;
    /**
     * Kept from onCreateView so the populate methods can inflate rows later, which means they must
     * run after the view is created.
     */
    LayoutInflater inflater;
    /**
     * Built by buildSubtitle. It is used both as the block button's text and as the message shown
     * when the block grid opens.
     */
    String subtitle = null;


    /**
     * Appends the given day number only when the toggle is checked. Callers pass Sunday first as
     * 7, then Monday to Saturday as 1 to 6, so with Sunday and Monday checked the list becomes [7,
     * 1].
     */
    private void addCheckedDay(ToggleButton view, ArrayList list, int day) {
        if (view.isChecked())
            list.add(day);
    }

    /**
     * Hides the save option. Clearing hasMenu and invalidating the options menu makes the host
     * activity rebuild the menu without it, and the content container is hidden. On large
     * landscape screens the inline save button is left visible.
     */
    private void resetSaveState() {

        ((AddClassTimeActivity) getActivity()).hasMenu = false;
        ((AddClassTimeActivity) getActivity()).invalidateOptionsMenu();
        ActivityNavigator.hideContentContainer(getActivity());

        if (saveButton != null && !AppUtils.isLargeScreenLandscape(getActivity())) {
            saveButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hides only the four week grids; the block and free-text layouts are left as they are.
     * Because saveSchedule picks its sections by visibility, a hidden grid drops out of the next
     * save.
     */
    private void hideWeekLayouts() {
        periodWeekOneLayout.setVisibility(View.GONE);
        periodWeekTwoLayout.setVisibility(View.GONE);
        timeWeekOneLayout.setVisibility(View.GONE);
        timeWeekTwoLayout.setVisibility(View.GONE);
    }

    /**
     * Packs the two values into the fragment arguments so they survive re-creation. Of the two,
     * onCreateView reads only "useLastSavedPrefs".
     */
    public static AddScheduleFragment newInstance(String activity, boolean usePrefs) {

        AddScheduleFragment f = new AddScheduleFragment();
        Bundle args = new Bundle();
        args.putString("id", activity);
        args.putBoolean("useLastSavedPrefs", usePrefs);
        f.setArguments(args);

        return f;
    }

    /**
     * Starts from the schedule_hint string. When the "bn" setting is not empty, it replaces that
     * with a label built from the capitalised "bn", followed by either the capitalised "bpn" and a
     * closing parenthesis or the word Block when "bpn" is empty.
     */
    private void buildSubtitle() {
        JSONObject settings = HomeworkStore.getUserSettings(getActivity());
        subtitle = getResources().getString(R.string.schedule_hint);
        if (!AppUtils.isEmptyField(settings, "bn")) {
            ThemeColors.styleLightButton(blockButton);
            subtitle = AppUtils.capitalize(settings.optString("bn")) + " Based ( Purple Day, 1st ";
            if (!AppUtils.isEmptyField(settings, "bpn")) subtitle = subtitle + " " + AppUtils.capitalize(settings.optString("bpn")) + ")";
            else subtitle = subtitle + " Block)";
        }
    }


    /**
     * Shows a message in the primary text view and hides the message layout and the secondary
     * message. The message is made clickable, and a tap calls finishAndReturn, which restarts the
     * screen at the type choice.
     */
    private void showMessage(String msg) {
        this.messageView.setText(msg);
        this.messageView.setVisibility(View.VISIBLE);
        this.messageView.setTextColor(ThemeColors.createPressedColorList(getActivity()));
        this.messageLayout.setVisibility(View.GONE);
        this.secondaryMessageView.setVisibility(View.GONE);

        this.messageView.setClickable(true);
        this.messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAndReturn();
            }
        });
    }


    /**
     * Shows the week-count hint. A tap on it undoes the week choice the same way handleBack does:
     * it shows the kind's hint, removes the week step from stateStack and hides the week grids. It
     * also hides the error box.
     */
    private void showSecondaryMessage(String msg) {
        this.secondaryMessageView.setText(msg);
        this.secondaryMessageView.setVisibility(View.VISIBLE);
        this.secondaryMessageView.setTextColor(ThemeColors.createPressedColorList(getActivity()));

        this.secondaryMessageView.setClickable(true);

        this.secondaryMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (scheduleType.equals("time")) {
                    showError(getResources().getString(R.string.time_schedule_hint));
                    // The size check lets the removal run only when a week step can follow the
                    // kind step. With ["selectScheduleType", "type_time"], index 1 is "type_time".
                    if (stateStack.size() > 1) stateStack.remove(1);
                    hideWeekLayouts();
                } else if (scheduleType.equals("period")) {
                    showError(getResources().getString(R.string.period_schedule_hint));
                    if (stateStack.size() > 1) stateStack.remove(1);
                    hideWeekLayouts();
                }
            }
        });

        this.errorLayout.setVisibility(View.GONE);

    }


    /**
     * Adds one row for each entry in the "b" settings array, using a wider row layout on large
     * landscape screens. Each row is tagged "blockday" followed by the entry's "d" value, which is
     * how saveSchedule finds it again. The layout is not cleared first, unlike in
     * populatePeriodWeeks.
     */
    private void populateBlockWeeks() {
        showMessage(this.subtitle);


        JSONObject settings = HomeworkStore.getUserSettings(getActivity());

        // Toggles numbered above this count are hidden and the rest are styled. For example, a
        // "bd" of 8 leaves block1 to block8 showing, and 12 is used when the key is absent.
        int numBlocks = settings.optInt("bd", /*default*/ 12);
        JSONArray blockDays = settings.optJSONArray("b");

        if (blockDays != null) {

            for (int i = 0; i < blockDays.length(); i++) {

                View v;
                if (AppUtils.isLargeScreenLandscape(getActivity())) {
                    v = inflater.inflate(R.layout.block_week_day, this.blockDaysLayout, false);
                } else {
                    v = inflater.inflate(R.layout.period_week_day, this.blockDaysLayout, false);
                }

                try {
                    JSONObject blockDay = blockDays.getJSONObject(i);
                    v.setTag("blockday" + blockDay.optInt("d"));

                    TextView colorBox = v.findViewWithTag("colorbox");
                    // The colour box gets a drawn background only when "h" is a non-empty string;
                    // otherwise it keeps the layout's own background.
                    if (blockDay.optString("h") != null && !"".equals(blockDay.optString("h"))) {

                        colorBox.setBackgroundDrawable(AppUtils.createColorDrawable(v.getResources(), 30, 40, blockDay.optString("h")));

                    }

                    TextView dayName = (TextView) v.findViewWithTag("dayname");
                    dayName.setText(blockDay.optString("l"));

                    for (int k = 1; k <= maxBlocks; k++) {

                        ToggleButton blockButton = (ToggleButton) v.findViewWithTag("block" + k);

                        // When "lb" is 0, toggle k is labelled with ordinal k - 1, so numbering
                        // starts at zero; any other value, including the default of 1, labels it
                        // with k. saveSchedule applies the same offset, so stored numbers match
                        // the labels.
                        if (settings.optInt("lb", 1) == 0) {
                            blockButton.setText(BlockLabels.ordinal(k - 1));
                            blockButton.setTextOn(BlockLabels.ordinal(k - 1));
                            blockButton.setTextOff(BlockLabels.ordinal(k - 1));
                        } else {
                            blockButton.setText(BlockLabels.ordinal(k));
                            blockButton.setTextOn(BlockLabels.ordinal(k));
                            blockButton.setTextOff(BlockLabels.ordinal(k));
                        }
                        if (k > numBlocks) blockButton.setVisibility(View.GONE);
                        else ThemeColors.styleToggleButton(blockButton);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The row is added even when reading its entry threw, in which case it may lack
                // its tag or labels.
                this.blockDaysLayout.addView(v);

            }

        }

        this.blockDaysLayout.setVisibility(View.VISIBLE);
    }


    private void showOtherMessage() {
        showMessage(getResources().getString(R.string.group_setup_other_schedule));
        otherLayout.setVisibility(View.VISIBLE);
    }

    /**
     * numWeeks must be 1 or 2, since only those two layouts are mapped. Each week layout is
     * cleared, then gets one row per scheduleDays entry tagged "periodday1" to "periodday7". The
     * colour box is hidden, and the toggle labels follow the "lp" offset in the same way as the
     * block rows.
     */
    private void populatePeriodWeeks(int numWeeks) {

        JSONObject settings = HomeworkStore.getUserSettings(getActivity());
        settings.optInt("pp", /*default*/ 12);

        for (int k = 1; k <= numWeeks; k++) {

            LinearLayout weekLayout = null;
            if (k == 1) weekLayout = this.periodWeekOneLayout;
            else if (k == 2) weekLayout = this.periodWeekTwoLayout;

            weekLayout.removeAllViews();

            if (scheduleDays != null) {
                for (int i = 0; i < scheduleDays.length(); i++) {

                    View v = inflater.inflate(R.layout.period_week_day, weekLayout, false);
                    // With two weeks, only the first day row of each week shows a header, such as
                    // "Week 2".
                    if (numWeeks > 1) {

                        if (i == 0) {
                            TextView weekName = v.findViewWithTag("weekname");
                            weekName.setVisibility(View.VISIBLE);
                            weekName.setText("Week " + k);
                        }

                    }

                    try {
                        JSONObject obj = scheduleDays.getJSONObject(i);
                        v.setTag("periodday" + (i + 1));
                        TextView colorBox = v.findViewWithTag("colorbox");
                        colorBox.setVisibility(View.GONE);

                        TextView dayName = (TextView) v.findViewWithTag("dayname");
                        dayName.setText(obj.optString("l"));

                        for (int j = 1; j <= maxBlocks; j++) {

                            ToggleButton periodButton = (ToggleButton) v.findViewWithTag("block" + j);

                            // A "lp" of 0 shifts the labels to start at zero, and saveSchedule
                            // stores j - 1 under the same condition.
                            if (settings.optInt("lp", 1) == 0) {
                                periodButton.setText(BlockLabels.ordinal(j - 1));
                                periodButton.setTextOn(BlockLabels.ordinal(j - 1));
                                periodButton.setTextOff(BlockLabels.ordinal(j - 1));
                            } else {
                                periodButton.setText(BlockLabels.ordinal(j));
                                periodButton.setTextOn(BlockLabels.ordinal(j));
                                periodButton.setTextOff(BlockLabels.ordinal(j));
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    weekLayout.addView(v);

                }
            }
            weekLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does the reverse of resetSaveState. It re-enables the options menu, shows the content
     * container and shows the inline save button on every screen size.
     */
    private void showSaveButton() {
        ((AddClassTimeActivity) getActivity()).hasMenu = true;
        ((AddClassTimeActivity) getActivity()).invalidateOptionsMenu();
        ActivityNavigator.showContentContainer(getActivity());

        if (saveButton != null) {
            saveButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * numWeeks must be 1 or 2. Each week gets a single row with seven day toggles and begin and
     * end time fields. The time fields are looked up and given listeners only after the rows are
     * attached, because they are found by tag inside the week layouts.
     */
    private void populateTimeWeeks(int numWeeks) {

        for (int k = 1; k <= numWeeks; k++) {

            LinearLayout weekLayout = null;
            if (k == 1) weekLayout = this.timeWeekOneLayout;
            else if (k == 2) weekLayout = this.timeWeekTwoLayout;

            weekLayout.removeAllViews();

            // Inflated against the week-one layout for layout parameters only. Since it is not
            // attached, the addView below puts it into the right week.
            View v = inflater.inflate(R.layout.time_week_day, timeWeekOneLayout, false);
            if (numWeeks > 1) {

                TextView weekName = v.findViewWithTag("weekname");
                weekName.setVisibility(View.VISIBLE);
                weekName.setText("Week " + k);

            }


            ThemeColors.styleToggleButton(v.findViewWithTag("sunbutton"));
            ThemeColors.styleToggleButton(v.findViewWithTag("monbutton"));
            ThemeColors.styleToggleButton(v.findViewWithTag("tuesbutton"));
            ThemeColors.styleToggleButton(v.findViewWithTag("wedbutton"));
            ThemeColors.styleToggleButton(v.findViewWithTag("thursbutton"));
            ThemeColors.styleToggleButton(v.findViewWithTag("fributton"));
            ThemeColors.styleToggleButton(v.findViewWithTag("satbutton"));

            weekLayout.addView(v);

            weekLayout.setVisibility(View.VISIBLE);

        }

        startTimeOne = timeWeekOneLayout.findViewWithTag("begintime");
        startTimeOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A negative minute means no time has been picked yet, so the picker opens with
                // minute 0.
                if (startTimeOne.getMinute() < 0) {
                    startTimeOne.setMinute(0);
                }
                ((AddClassTimeActivity) getActivity()).showTimePicker(startTimeOne);
            }
        });

        endTimeOne = timeWeekOneLayout.findViewWithTag("endtime");
        endTimeOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An end time that is unset is seeded one hour after the start with the same
                // minute before the picker opens. For example, a 9:15 start makes the picker open
                // at 10:15.
                if (endTimeOne.getMinute() < 0) {
                    endTimeOne.setHour(startTimeOne.getHour() + 1);
                    endTimeOne.setMinute(startTimeOne.getMinute());
                }

                ((AddClassTimeActivity) getActivity()).showTimePicker(endTimeOne);
            }
        });

        // Week-two fields exist only after a two-week build, so both lookups are null-checked
        // before listeners are attached.
        startTimeTwo = timeWeekTwoLayout.findViewWithTag("begintime");
        if (startTimeTwo != null) startTimeTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (startTimeTwo.getMinute() < 0) {
                    startTimeTwo.setMinute(0);
                }
                ((AddClassTimeActivity) getActivity()).showTimePicker(startTimeTwo);
            }
        });

        endTimeTwo = timeWeekTwoLayout.findViewWithTag("endtime");
        if (endTimeTwo != null) endTimeTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (endTimeTwo.getMinute() < 0) {
                    endTimeTwo.setHour(startTimeTwo.getHour() + 1);
                    endTimeTwo.setMinute(startTimeTwo.getMinute());
                }

                ((AddClassTimeActivity) getActivity()).showTimePicker(endTimeTwo);
            }
        });


    }


    /**
     * Shows the two-week hint, builds two weeks of period or time grids depending on scheduleType,
     * records the week step and shows the save controls.
     */
    void selectTwoWeekSchedule() {

        showSecondaryMessage(getResources().getString(R.string.schedule_two_week_hint));
        if ("period".equals(scheduleType)) {
            populatePeriodWeeks(2);
            stateStack.add("type_period");
        } else {
            stateStack.add("type_time");
            populateTimeWeeks(2);
        }
        showSaveButton();
    }

    /**
     * When the settings have no "b" array, it opens the block schedule settings and changes
     * nothing here. Otherwise it records the step, builds the block rows and shows the save
     * controls.
     */
    void selectBlockSchedule() {

        JSONObject settings = HomeworkStore.getUserSettings(getActivity());
        JSONArray blockDays = settings.optJSONArray("b");

        if (blockDays == null) {
            ActivityNavigator.openSettingsBlockSchedule(getActivity());
        } else {
            stateStack.add("selectScheduleType");
            populateBlockWeeks();
            showSaveButton();
        }
    }

    /**
     * Returns true only when it undid a week step. It returns false when the stack is empty, when
     * the last step is unknown, or after restarting the screen for "selectScheduleType".
     */
    public boolean handleBack() {
        if (this.stateStack != null && this.stateStack.size() > 0) {

            String state = (String) stateStack.get(stateStack.size() - 1);

            if (state.equals("selectScheduleType")) {
                finishAndReturn();
                return false;
            } else if (state.startsWith("type_")) {
                // Splitting "type_time" on "type_" gives an empty string followed by "time", so
                // index 1 holds the kind.
                String type = state.split("type_")[1];
                if (type.equals("time")) {
                    showError(getResources().getString(R.string.time_schedule_hint));
                    stateStack.remove(1);
                    hideWeekLayouts();
                    return true;
                } else if (type.equals("period")) {
                    showError(getResources().getString(R.string.period_schedule_hint));
                    this.scheduleType = "period";
                    stateStack.remove(1);
                    hideWeekLayouts();
                    return true;
                }
            }
        }
        return false;

    }


    /**
     * Records the step, shows the free-text message and field and enables saving. No week count is
     * needed for this kind.
     */
    void selectOther() {
        stateStack.add("selectScheduleType");
        showOtherMessage();
        showSaveButton();
    }

    /**
     * Uses showError to show the period hint, which also hides the save controls until a week
     * count is chosen. It then records the kind and the step.
     */
    void selectPeriod() {
        showError(getResources().getString(R.string.period_schedule_hint));
        this.scheduleType = "period";
        stateStack.add("selectScheduleType");
    }

    /**
     * Reuses the current Intent to start the same activity again after finishing it. Passing 0, 0
     * to overridePendingTransition removes the transition animation, so the restart looks like an
     * in-place reset.
     */
    void finishAndReturn() {
        Intent intent = getActivity().getIntent();
        getActivity().finish();
        intent.putExtra("useLastSavedPrefs", false); // restart without restoring the last used schedule type
        this.startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
    }


    void selectOneWeekSchedule() {

        showSecondaryMessage(getResources().getString(R.string.schedule_one_week_hint));
        if ("period".equals(scheduleType)) {
            populatePeriodWeeks(1);
            stateStack.add("type_period");
        } else {
            populateTimeWeeks(1);
            stateStack.add("type_time");
        }
        showSaveButton();
    }


    // Each visible section appends its entries to ClassData.savedWeekSchedule.
    public JSONObject saveSchedule() {

        // Sections are checked in order: time, period, block, then free text. More than one can be
        // visible, for example block rows next to a period grid, because hideWeekLayouts leaves
        // the block layout alone. Each visible section appends on its own, scheduleGroup ends as
        // the last one that matched, and a later section's error return keeps whatever earlier
        // sections already appended.
        JSONObject result = new JSONObject();
        String scheduleGroup = null;
        String scheduleSubType = null;

        try {

            result.put("valid", false);
            // In org.json, putting null removes the key, so a later optString("error_msg") reads
            // an empty string and the save button treats that as no error.
            result.put("error_msg", null);

            if (timeWeekOneLayout.getVisibility() == View.VISIBLE || timeWeekTwoLayout.getVisibility() == View.VISIBLE) {

                scheduleGroup = "time";
                int weekNum = 1;

                if (timeWeekTwoLayout.getVisibility() == View.VISIBLE) {
                    weekNum = 2;
                    scheduleSubType = "2";
                } else {
                    scheduleSubType = "1";

                }

                // Week-one toggles are always read. Day numbers run from Monday 1 to Saturday 6,
                // with Sunday 7.
                ToggleButton sundayButton = this.timeWeekOneLayout.findViewWithTag("sunbutton");
                ToggleButton mondayButton = this.timeWeekOneLayout.findViewWithTag("monbutton");
                ToggleButton tuesdayButton = this.timeWeekOneLayout.findViewWithTag("tuesbutton");
                ToggleButton wednesdayButton = this.timeWeekOneLayout.findViewWithTag("wedbutton");
                ToggleButton thursdayButton = this.timeWeekOneLayout.findViewWithTag("thursbutton");
                ToggleButton fridayButton = this.timeWeekOneLayout.findViewWithTag("fributton");
                ToggleButton saturdayButton = this.timeWeekOneLayout.findViewWithTag("satbutton");

                ArrayList weekdays = new ArrayList();

                addCheckedDay(sundayButton, weekdays, 7);
                addCheckedDay(mondayButton, weekdays, 1);
                addCheckedDay(tuesdayButton, weekdays, 2);
                addCheckedDay(wednesdayButton, weekdays, 3);
                addCheckedDay(thursdayButton, weekdays, 4);
                addCheckedDay(fridayButton, weekdays, 5);
                addCheckedDay(saturdayButton, weekdays, 6);

                int days[] = AppUtils.toIntArray(weekdays);

                JSONObject obj2 = null;
                int days2[] = null;

                if (weekNum == 2) {
                    // Sets the shared flag for alternating weeks. Nothing in this class sets it
                    // back to false.
                    ClassData.alternatingWeek = true;

                    sundayButton = this.timeWeekTwoLayout.findViewWithTag("sunbutton");
                    mondayButton = this.timeWeekTwoLayout.findViewWithTag("monbutton");
                    tuesdayButton = this.timeWeekTwoLayout.findViewWithTag("tuesbutton");
                    wednesdayButton = this.timeWeekTwoLayout.findViewWithTag("wedbutton");
                    thursdayButton = this.timeWeekTwoLayout.findViewWithTag("thursbutton");
                    fridayButton = this.timeWeekTwoLayout.findViewWithTag("fributton");
                    saturdayButton = this.timeWeekTwoLayout.findViewWithTag("satbutton");

                    weekdays = new ArrayList();

                    addCheckedDay(sundayButton, weekdays, 7);
                    addCheckedDay(mondayButton, weekdays, 1);
                    addCheckedDay(tuesdayButton, weekdays, 2);
                    addCheckedDay(wednesdayButton, weekdays, 3);
                    addCheckedDay(thursdayButton, weekdays, 4);
                    addCheckedDay(fridayButton, weekdays, 5);
                    addCheckedDay(saturdayButton, weekdays, 6);

                    days2 = AppUtils.toIntArray(weekdays);

                    obj2 = ScheduleJson.buildDays(days, startTimeOne.getFormattedTime(), endTimeOne.getFormattedTime(), days2, startTimeTwo.getFormattedTime(), endTimeTwo.getFormattedTime());

                } else {
                    obj2 = ScheduleJson.buildDays(days, startTimeOne.getFormattedTime(), endTimeOne.getFormattedTime(), /*days2*/ null, /*startTime2*/ null, /*endTime2*/ null);
                }

                // A one-week schedule needs at least one day and a start time. A two-week schedule
                // is rejected only when neither week has both a day and a start time.
                if (!(weekNum == 1 && (days.length == 0 || AppUtils.isBlank(startTimeOne.getFormattedTime())))) {
                    // Example: week 1 has no days, and week 2 has day [2] and a start time. The
                    // week-1 pair is true but the week-2 pair is false, so the combined test is
                    // false and saving continues.
                    if (weekNum == 2 && ((days.length == 0 || AppUtils.isBlank(startTimeOne.getFormattedTime()))
                            && (days2.length == 0 || AppUtils.isBlank(startTimeTwo.getFormattedTime())))
                            ) {
                        result.put("error_msg", "Select at least one day and a start time for week 1 or 2");
                        return result;
                    }
                } else {
                    result.put("error_msg", "Select at least one day & a start time");
                    return result;
                }

                // The shared array is created on first use and only appended to here, so repeated
                // saves add further entries.
                if (ClassData.savedWeekSchedule == null) ClassData.savedWeekSchedule = new JSONArray();

                ClassData.savedWeekSchedule.put(obj2);

                result.put("valid", true);

            }

            if (this.periodWeekOneLayout.getVisibility() == View.VISIBLE ||
                    this.periodWeekTwoLayout.getVisibility() == View.VISIBLE) {
                scheduleGroup = "period";
                int weekNum = 1;
                if (this.periodWeekTwoLayout.getVisibility() == View.VISIBLE) {
                    weekNum = 2;
                    scheduleSubType = "2";
                } else {
                    scheduleSubType = "1";
                }
                JSONObject userSettings = HomeworkStore.getUserSettings(getActivity());
                int numPeriods = userSettings.optInt("pp", /*default*/ 12);

                JSONArray json = new JSONArray();

                // Each week's rows are looked up inside that week's own layout, because both weeks
                // use the same "periodday" tags.
                for (int i = 1; i <= weekNum; i++) {

                    LinearLayout weekLayout = null;
                    if (i == 1) weekLayout = this.periodWeekOneLayout;
                    else if (i == 2) {
                        weekLayout = this.periodWeekTwoLayout;
                        ClassData.alternatingWeek = true;
                    }

                    for (int k = 0; k < this.scheduleDays.length(); k++) {

                        try {

                            this.scheduleDays.getJSONObject(k);
                            View dayView = weekLayout.findViewWithTag("periodday" + (k + 1));

                            JSONArray blocks = new JSONArray();

                            for (int j = 1; j <= 12; j++) {
                                ToggleButton periodButton = dayView.findViewWithTag("block" + j);
                                if (periodButton.isChecked()) {

                                    // The stored value follows the "lp" offset used for the
                                    // labels. With "lp" 0, toggle block3 stores 2.
                                    if (userSettings.optInt("lp", 1) == 0) {
                                        blocks.put(j - 1);
                                    } else {
                                        blocks.put(j);
                                    }
                                }
                            }
                            // Days with nothing checked are left out. For example, periods 1 and 3
                            // on Wednesday in week 2, with the default "lp", give
                            // {"d":[3],"p":[1,3],"_weeknum":2}.
                            if (blocks.length() > 0) {
                                JSONObject dayJson = new JSONObject();
                                JSONArray dayOfWeeks = new JSONArray();
                                dayOfWeeks.put(k + 1);
                                dayJson.put("d", dayOfWeeks);
                                dayJson.put("p", blocks);
                                dayJson.put("_weeknum", i);
                                json.put(dayJson);
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }

                }

                // Only when some period is checked in some week is the list converted by
                // buildWeekly and each resulting object appended. Otherwise the method returns
                // with an error.
                if (json.length() > 0) {

                    if (ClassData.savedWeekSchedule == null) ClassData.savedWeekSchedule = new JSONArray();

                    JSONArray destJson = ScheduleJson.buildWeekly(json, weekNum);

                    for (int x = 0; x < destJson.length(); x++) {

                        try {
                            ClassData.savedWeekSchedule.put(destJson.getJSONObject(x));
                            result.put("valid", true);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                } else {
                    result.put("error_msg", "Select at least one time period.");
                    return result;
                }
            }

            // Each row is found by "blockday" plus its "d" value, and only block1 up to the "bd"
            // count is read, matching the toggles left visible. When nothing is checked, nothing
            // is appended and no error message is set.
            if (this.blockDaysLayout.getVisibility() == View.VISIBLE) {
                scheduleGroup = "block";
                JSONObject userSettings = HomeworkStore.getUserSettings(getActivity());
                int numBlocks = userSettings.optInt("bd", 12);
                JSONArray blockDays = userSettings.optJSONArray("b");
                int blockLabelStart = userSettings.optInt("lb", 1);
                JSONArray json = new JSONArray();

                if (blockDays != null) {
                    for (int i = 0; i < blockDays.length(); i++) {
                        try {
                            JSONObject blockDay = blockDays.getJSONObject(i);
                            View dayView = this.blockDaysLayout.findViewWithTag("blockday" + blockDay.optInt("d"));

                            JSONArray blocks = new JSONArray();

                            for (int k = 1; k <= numBlocks; k++) {
                                if (((ToggleButton) dayView.findViewWithTag("block" + k)).isChecked()) {
                                    if (blockLabelStart == 0) {
                                        blocks.put(k - 1);
                                    } else {
                                        blocks.put(k);
                                    }
                                }
                            }
                            if (blocks.length() > 0) {
                                JSONObject dayJson = new JSONObject();
                                // Unlike the period entries, "d" here is a single number rather
                                // than an array. For example, blocks 1 and 4 on day 2 give
                                // {"d":2,"b":[1,4]}.
                                dayJson.put("d", blockDay.optInt("d"));
                                dayJson.put("b", blocks);
                                json.put(dayJson);
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }

                    if (json.length() > 0) {

                        if (ClassData.savedWeekSchedule == null) ClassData.savedWeekSchedule = new JSONArray();

                        ClassData.savedWeekSchedule.put(ScheduleJson.blockJson(json));
                        result.put("valid", true);
                    }
                }
            }

            // Any state other than GONE counts as shown. Blank text adds nothing and sets no
            // error.
            if (this.otherLayout.getVisibility() != View.GONE && !AppUtils.isBlank(this.otherEditText.getText().toString())) {

                if (ClassData.savedWeekSchedule == null) ClassData.savedWeekSchedule = new JSONArray();

                scheduleGroup = "other";
                ClassData.savedWeekSchedule.put(ScheduleJson.freeTextJson(this.otherEditText.getText().toString()));
                result.put("valid", true);

            }

            // Stores the kind only after some section succeeded, and stores the week count only
            // for time and period, which are the two kinds onCreateView replays with a week
            // choice.
            if (result.optBoolean("valid")) {

                UserStore.saveLocalSetting(getActivity(), "lastUsedScheduleType", scheduleGroup);


                if (scheduleGroup != null && (scheduleGroup.equals("time") || scheduleGroup.equals("period"))) {
                    UserStore.saveLocalSetting(getActivity(), "lastUsedScheduleSubType", scheduleSubType);
                }

            }


        } catch (JSONException e) {
            Log.i("myhw:AddHomeworkFragment", "Json issue", e);
        }


        return result;
    }


    /**
     * Hides the save controls and shows the text with the error box. The pick handlers also use it
     * to show the first hint of a kind.
     */
    protected void showError(String errorMsg) {

        resetSaveState();
        this.showMessage(errorMsg);
        this.errorLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Same steps as selectPeriod, but for weekday and time schedules.
     */
    void selectTime() {
        showError(getResources().getString(R.string.time_schedule_hint));
        this.scheduleType = "time";
        stateStack.add("selectScheduleType");
    }


    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);


    }

    /**
     * Caches the inflater, looks up every layout and wires the kind and week buttons. It then
     * builds the block label, fills the weekday list, wires the save button and, if asked, replays
     * the last used selection.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

        this.inflater = inflater;
        View view = inflater.inflate(R.layout.add_schedule_layout, container, false);

        messageLayout = (LinearLayout) view.findViewById(R.id.message_layout);
        errorLayout = (LinearLayout) view.findViewById(R.id.error_info_box_layout);
        blockDaysLayout = (LinearLayout) view.findViewById(R.id.block_days_layout);
        periodWeekOneLayout = (LinearLayout) view.findViewById(R.id.period_week_one_layout);
        periodWeekTwoLayout = (LinearLayout) view.findViewById(R.id.period_week_two_layout);
        timeWeekOneLayout = (LinearLayout) view.findViewById(R.id.time_week_one_layout);
        timeWeekTwoLayout = (LinearLayout) view.findViewById(R.id.time_week_two_layout);
        otherLayout = (LinearLayout) view.findViewById(R.id.other_layout);
        otherEditText = (EditText) view.findViewById(R.id.other_edittext);
        messageView = (TextView) view.findViewById(R.id.message_view);
        secondaryMessageView = (TextView) view.findViewById(R.id.secondary_message_view);
        timeButton = (Button) view.findViewById(R.id.time_submit_button);
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTime();
            }
        });
        ThemeColors.styleButton(timeButton);


        periodButton = (Button) view.findViewById(R.id.period_submit_button);
        periodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPeriod();
            }
        });
        ThemeColors.styleButton(periodButton);

        oneWeekButton = (Button) view.findViewById(R.id.one_week_button);
        oneWeekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOneWeekSchedule();
            }
        });
        ThemeColors.styleButton(oneWeekButton);


        twoWeekButton = (Button) view.findViewById(R.id.two_week_button);
        twoWeekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTwoWeekSchedule();
            }
        });
        ThemeColors.styleButton(twoWeekButton);


        otherButton = (Button) view.findViewById(R.id.other_button);
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOther();
            }
        });
        ThemeColors.styleButton(otherButton);

        blockButton = (Button) view.findViewById(R.id.block_submit_button);
        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectBlockSchedule();
            }
        });

        this.buildSubtitle();
        blockButton.setText(this.subtitle);
        ThemeColors.styleButton(blockButton);


        try {
            // The order here fixes the day numbers saved for periods, with Monday first as 1.
            // org.json's parser accepts the single-quoted keys.
            this.scheduleDays.put(new JSONObject("{'l':'Monday'}"));
            this.scheduleDays.put(new JSONObject("{'l':'Tuesday'}"));
            this.scheduleDays.put(new JSONObject("{'l':'Wednesday'}"));
            this.scheduleDays.put(new JSONObject("{'l':'Thursday'}"));
            this.scheduleDays.put(new JSONObject("{'l':'Friday'}"));
            this.scheduleDays.put(new JSONObject("{'l':'Saturday'}"));
            this.scheduleDays.put(new JSONObject("{'l':'Sunday'}"));
        } catch (JSONException e) {

        }

            this.saveButton = (Button) view.findViewById(2131297009);
            ThemeColors.styleLightButton(this.saveButton);
            this.saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On error it shows the message as a toast and stays on the screen. Otherwise
                    // it closes the activity, including when "valid" is false with no message.
                    JSONObject result = saveSchedule();
                    String errorMsg = result.optString("error_msg");
                    if (!AppUtils.isBlank(errorMsg)) {
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ActivityNavigator.closeActivity(getActivity());
                }
            });


        // "Save" is set only while the shared array is missing or empty; otherwise the button
        // keeps its text from the layout.
        if (ClassData.savedWeekSchedule == null || ClassData.savedWeekSchedule.length() == 0)
            this.saveButton.setText("Save");


        // Replays the same calls a user would make, the kind first and then the week count. This
        // leaves stateStack and the visible grids as if the buttons had been tapped.
        if (getArguments() != null && getArguments().getBoolean("useLastSavedPrefs")) {

            String lastUsedScheduleType = UserStore.getLocalSetting(getActivity(), "lastUsedScheduleType");

            if (lastUsedScheduleType != null) {
                if (lastUsedScheduleType.equals("time") || (lastUsedScheduleType.equals("period"))) {

                    String lastUsedScheduleSubType = UserStore.getLocalSetting(getActivity(), "lastUsedScheduleSubType");

                    if (lastUsedScheduleType.equals("period")) {
                        selectPeriod();
                    } else if (lastUsedScheduleType.equals("time")) {
                        selectTime();
                    }

                    if (lastUsedScheduleSubType.equals("1")) selectOneWeekSchedule();
                    else if (lastUsedScheduleSubType.equals("2")) selectTwoWeekSchedule();

                } else if (lastUsedScheduleType.equals("block")) {
                    selectBlockSchedule();
                } else if (lastUsedScheduleType.equals("other")) {
                    selectOther();
                }
            }
        }
        return view;
    }


}
