/*
 * Lists one day's classes and events, and holds the static date codes that other day views reuse
 * to look them up. For a compact day key, loadClassesForDay derives a weekday-based week code and
 * period code, plus a block-day code. The block code comes either from a per-day override or from
 * the rotation counted from HomeworkStore.semesterStart. All three codes go, with the day's
 * notified events, to HomeworkStore.getEventsAndClassesByDay. The fragment reads its day from the
 * "date" argument, builds the list in onCreateView and routes taps through onClassClicked. When
 * HomeworkStore.blockSchedule or semesterStart is null and no override matches, the block code is
 * null.
 */
package app.dayview;

import app.planner.HomeworkStore;
import app.planner.UserStore;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.events.EnsureNoSchoolActivity;
import com.renlavel.events.EnsureNoSchoolDialogActivity;
import com.renlavel.ui.UIUtils;

import app.common.AppUtils;
import app.common.ColoredTitleBuilder;
import app.dialog.DayPickerDialogFragment;
import app.schedule.CalendarDayListItemAdapter;
import app.planner.UserEventsStore;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassesByDayFragment extends Fragment
{
    /**
     * Shared counter that gives each inflated list view its own id; it starts at 1 and grows with
     * every onCreateView across all instances.
     */
    static int nextViewId;
    /**
     * Position of the last tapped row.
     */
    public int currentChoice;
    public String dayKey;
    /**
     * Rows are JSONObjects, and a row's position in the list is its index here, which
     * onClassClicked relies on.
     */
    public ArrayList classes;
    ListView listView;
    
    static {
        ClassesByDayFragment.nextViewId = 1;
    }
    
    /**
     * Appends "W1" and a three-letter weekday to the prefix, keyed on Calendar.DAY_OF_WEEK (1 is
     * Sunday through 7 Saturday). For example, a Tuesday with prefix "P" gives "PW1TUE", and a
     * value outside 1 to 7 gives just the prefix plus "W1".
     */
    private static String buildWeekdayCode(final Calendar calendar, final String s) {
        final int value = calendar.get(7);
        StringBuilder sb;
        String str;
        if (value == 2) {
            sb = new StringBuilder();
            sb.append(s);
            str = "W1MON";
        }
        else if (value == 3) {
            sb = new StringBuilder();
            sb.append(s);
            str = "W1TUE";
        }
        else if (value == 4) {
            sb = new StringBuilder();
            sb.append(s);
            str = "W1WED";
        }
        else if (value == 5) {
            sb = new StringBuilder();
            sb.append(s);
            str = "W1THU";
        }
        else if (value == 6) {
            sb = new StringBuilder();
            sb.append(s);
            str = "W1FRI";
        }
        else if (value == 7) {
            sb = new StringBuilder();
            sb.append(s);
            str = "W1SAT";
        }
        else {
            if (value != 1) {
                return s + "W1";
            }
            sb = new StringBuilder();
            sb.append(s);
            str = "W1SUN";
        }
        sb.append(str);
        return sb.toString();
    }
    
    /**
     * Returns the 1-based position, as a string, of the first entry in the "b" array whose "si"
     * matches scheduleId. A match at index 2 gives "3". Returns null when the array is missing or
     * empty or has no match.
     */
    public static String findBlockNumber(final JSONObject settings, final String scheduleId) {
        final JSONArray blocks = settings.optJSONArray("b");
        if (blocks != null && blocks.length() > 0) {
            for (int i = 0; i < blocks.length(); ++i) {
                if (scheduleId.equals(blocks.optJSONObject(i).optString("si"))) {
                    return "" + (i + 1);
                }
            }
        }
        return null;
    }
    
    public static String getBlockCode(final Context context, final Calendar calendar) {
        final String dayKey = AppUtils.formatDateCompact(calendar);
        // Saturdays, Sundays and days that UserEventsStore marks as off have no block day.
        if (calendar.get(7) == 7 || calendar.get(7) == 1 || UserEventsStore.isOffDay(context, dayKey)) {
            return null;
        }
        final JSONObject userSettings = HomeworkStore.getUserSettings(context);
        if (userSettings != null) {
            // Per-day overrides in "exbd" take precedence over the rotation. Each entry's "d" has
            // its hyphens removed and is compared to the compact day key, and the first match
            // yields "BD" plus that schedule's block number.
            final JSONArray optJSONArray = userSettings.optJSONArray("exbd");
            if (optJSONArray != null && optJSONArray.length() > 0) {
                for (int i = 1; i <= optJSONArray.length(); ++i) {
                    final JSONObject optJSONObject = optJSONArray.optJSONObject(i - 1);
                    if (optJSONObject != null && optJSONObject.optString("d", "").replaceAll("-", "").equals(dayKey)) {
                        return "BD" + findBlockNumber(userSettings, optJSONObject.optString("si"));
                    }
                }
            }
        }
        // Without an override, the block number follows the rotation, whose length is
        // blockSchedule's length, counted in school days from semesterStart.
        if (HomeworkStore.blockSchedule != null && HomeworkStore.semesterStart != null) {
            final int daysSinceStart = countSchoolDaysSince(context, calendar);
            // Only a day before the start that is not today takes the reverse path.
            if (!DateUtils.isToday(calendar.getTimeInMillis()) && HomeworkStore.semesterStart.getTimeInMillis() > calendar.getTimeInMillis()) {
                // days before the block start day run through the rotation backwards
                final int n = daysSinceStart % HomeworkStore.blockSchedule.length();
                if (App.debugLogging) {
                    Log.d("ClassesByDayListFrag", "Before Reverse Order -- This days block num:" + n + "  --days since block start day:" + daysSinceStart);
                }
                int blockNum = 1;
                // Example with a rotation of 4: daysSinceStart 1 gives n = 1 and block 4, 2 gives
                // block 3, and 8 gives n = 0 and block 1.
                if (n != 0) {
                    blockNum = HomeworkStore.blockSchedule.length() + 1 - n;
                }
                if (App.debugLogging) {
                    Log.d("ClassesByDayListFrag", "After Reverse Order -- This days block num:" + blockNum + "  --days since block start day:" + daysSinceStart);
                }
                return "BD" + blockNum;
            }
            // Forward path with 4 blocks: 0 days gives BD1, and 5 days gives 5 % 4 + 1 = BD2.
            final int blockNum = daysSinceStart % HomeworkStore.blockSchedule.length() + 1;
            if (App.debugLogging) {
                Log.d("ClassesByDayListFrag", "This days block num:" + blockNum + "  --days since block start day:" + daysSinceStart);
            }
            return "BD" + blockNum;
        }
        return null;
    }
    
    /**
     * Takes a compact day key; the lookup for today differs from other days only in the boolean
     * passed to getEventsAndClassesByDay.
     */
    public static ArrayList loadClassesForDay(final Context context, final String s) {
        final Calendar compactDate = AppUtils.parseCompactDate(s);
        final JSONArray notifiedEventsForDay = UserEventsStore.getNotifiedEventsForDay(context, UserStore.getAuthToken(context), s);
        final String weekCode = getWeekCode(compactDate);
        final String blockCode = getBlockCode(context, compactDate);
        final String periodCode = getPeriodCode(compactDate);
        if (DateUtils.isToday(compactDate.getTimeInMillis())) {
            return HomeworkStore.getEventsAndClassesByDay(context, compactDate, weekCode, blockCode, periodCode, true, notifiedEventsForDay);
        }
        return HomeworkStore.getEventsAndClassesByDay(context, compactDate, weekCode, blockCode, periodCode, false, notifiedEventsForDay);
    }
    
    /**
     * Requires HomeworkStore.semesterStart to be non-null; getBlockCode checks that before
     * calling.
     */
    private static int countSchoolDaysSince(final Context context, final Calendar calendar) {
        final Calendar semesterStart = HomeworkStore.semesterStart;
        if (App.debugLogging) {
            Log.d("ClassesByDayListFrag", "Getting working days between " + semesterStart.getTime().toString() + " and " + calendar.getTime().toString());
        }
        return AppUtils.countSchoolDaysBetween(context, semesterStart.getTime(), calendar.getTime());
    }
    
    public static String getPeriodCode(final Calendar calendar) {
        return buildWeekdayCode(calendar, "P");
    }
    
    public static String getWeekCode(final Calendar calendar) {
        return buildWeekdayCode(calendar, "T");
    }
    
    /**
     * Stores the day under "date", the key that onCreateView and onClassClicked read back.
     */
    public static ClassesByDayFragment newInstance(final String dayKey) {
        final ClassesByDayFragment classesByDayFragment = new ClassesByDayFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("date", dayKey);
        classesByDayFragment.setArguments(arguments);
        return classesByDayFragment;
    }
    
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }
    
    /**
     * Records the tapped class id in ClassesActivity.joinClassId before branching, so it is set on
     * every path, including the dialog-only ones.
     */
    void onClassClicked(final int currentChoice, final boolean fromUser) {
        this.currentChoice = currentChoice;
        final JSONObject classObj = (JSONObject)this.classes.get(currentChoice);
        final String optString = classObj.optString("_i");
        ClassesActivity.joinClassId = optString;
        // Placeholder rows only show an informational dialog.
        if (classObj.optBoolean("_isempty")) {
            new ColoredTitleBuilder(this.getActivity()).setTitle("Adding Class Times").setMessage("You can manage class times by visiting the class page.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    dialogInterface.dismiss();
                }
            }).create().show();
        }
        else if (!"".equals(classObj.optString("_notthisblockday"))) {
            // A non-empty _notthisblockday marks a class that meets on another block day, so the
            // day picker opens, with fromIndex always false here.
            final FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            final DayPickerDialogFragment instance = DayPickerDialogFragment.newInstance();
            final Bundle arguments = new Bundle();
            arguments.putBoolean("fromIndex", false);
            instance.setArguments(arguments);
            instance.show(transaction, "dialog");
        }
        else if (classObj.optInt("_notthisweek", -1) != 1 && classObj.optInt("_notthisweek", -1) != 2) {
            if (classObj.optBoolean("_isEvent")) {
                Intent intent;
                if (AppUtils.isLargeScreenLandscape(this.getActivity())) {
                    intent = new Intent(this.getActivity(), EnsureNoSchoolDialogActivity.class);
                }
                else {
                    intent = new Intent(this.getActivity(), EnsureNoSchoolActivity.class);
                }
                // Event rows reopen the no-school editor for this fragment's day, re-reading the
                // "date" argument the same way onCreateView does.
                if (this.getArguments() != null && this.getArguments().containsKey("date")) {
                    this.dayKey = this.getArguments().getString("date");
                }
                else {
                    this.dayKey = AppUtils.formatDateCompact(null);
                }
                intent.putExtra("dayKey", this.dayKey);
                intent.putExtra("id", classObj.optString("i"));
                ActivityNavigator.startActivityWithTransition(this.getActivity(), intent);
            }
            else if (classObj.optBoolean("_isTeacher", false)) {
                ActivityNavigator.openTeacherClassDetails(this.getActivity(), optString);
            }
            else {
                ActivityNavigator.openClassDetails(this.getActivity(), optString);
            }
        }
        else {
            // Rows in another week ask before switching. Yes refreshes all due statuses, finishes
            // the activity and starts it again with its own intent so the lists rebuild; No just
            // dismisses.
            UIUtils.showDialogWithTwoButtons(this.getActivity(), this.getActivity().getSupportFragmentManager(), "Switch Week", "Do you want to change the current week?", "Yes", new UIUtils.DialogCallback() {
                @Override
                public void onSelected(final com.rey.material.app.DialogFragment dialog) {
                    HomeworkStore.refreshAllDueStatus(dialog.getActivity());
                    ClassesByDayFragment.this.getActivity().finish();
                    final Fragment fragment = ClassesByDayFragment.this;
                    fragment.startActivity(fragment.getActivity().getIntent());
                }
            }, "No", new UIUtils.DialogCallback() {
                @Override
                public void onSelected(final com.rey.material.app.DialogFragment dialog) {
                    dialog.dismissAllowingStateLoss();
                }
            });
        }
    }
    
    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        if (this.getArguments() != null && this.getArguments().containsKey("date")) {
            this.dayKey = this.getArguments().getString("date");
        }
        else {
            this.dayKey = AppUtils.formatDateCompact(null);
        }
        // The list is loaded synchronously while the view is created.
        this.classes = loadClassesForDay(this.getActivity(), this.dayKey);
        final View inflate = layoutInflater.inflate(2131492935, viewGroup, false);
        if (App.debugLogging) {
            Log.d("ClassesByDayListFrag", "getting classes by day: " + this.classes.size());
        }
        (this.listView = (ListView)inflate.findViewWithTag("classeslist")).setAdapter(new CalendarDayListItemAdapter(this.getActivity(), this.classes, this.dayKey));
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                ClassesByDayFragment.this.onClassClicked(position, true);
            }
        });
        inflate.setId(ClassesByDayFragment.nextViewId);
        ++ClassesByDayFragment.nextViewId;
        // A saved state restores currentChoice from "curChoice", defaulting to 0.
        if (bundle != null) {
            this.currentChoice = bundle.getInt("curChoice", 0);
        }
        return inflate;
    }
}
