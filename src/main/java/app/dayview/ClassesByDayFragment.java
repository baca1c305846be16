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

import androidx.fragment.app.A_2;
import androidx.fragment.app.Fragment;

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
    static int nextViewId;
    public int currentChoice;
    public String dayKey;
    public ArrayList classes;
    ListView listView;
    
    static {
        ClassesByDayFragment.nextViewId = 1;
    }
    
    /**
     * Appends a weekday suffix to the prefix using Calendar.DAY_OF_WEEK (1 = Sunday ... 7 =
     * Saturday), e.g. prefix "P" on a Monday gives "PW1MON"; an unexpected value gives just prefix
     * + "W1".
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
     * Returns the 1-based position of the block whose "si" matches, e.g. a match at index 2 gives
     * "3"; null when there are no blocks or no match.
     */
    public static String findBlockNumber(final JSONObject settings, final String scheduleId) {
        final JSONArray blocks = settings.optJSONArray("b");
        if (blocks != null && blocks.length() > 0) {
            for (int i = 0; i < blocks.length(); ++i) {
                // Throws NullPointerException if an entry of "b" is not an object or scheduleId is
                // null.
                if (scheduleId.equals(blocks.optJSONObject(i).optString("si"))) {
                    return "" + (i + 1);
                }
            }
        }
        return null;
    }
    
    /**
     * Returns "BD" plus a block number for a school day, or null on Saturday, Sunday, an off day,
     * or when no block schedule is loaded.
     */
    public static String getBlockCode(final Context context, final Calendar calendar) {
        final String dayKey = AppUtils.formatDateCompact(calendar);
        if (calendar.get(7) == 7 || calendar.get(7) == 1 || UserEventsStore.isOffDay(context, dayKey)) {
            return null;
        }
        final JSONObject userSettings = HomeworkStore.getUserSettings(context);
        if (userSettings != null) {
            final JSONArray optJSONArray = userSettings.optJSONArray("exbd");
            if (optJSONArray != null && optJSONArray.length() > 0) {
                for (int i = 1; i <= optJSONArray.length(); ++i) {
                    final JSONObject optJSONObject = optJSONArray.optJSONObject(i - 1);
                    // An explicit override in "exbd" wins over the rotation; its date has its
                    // dashes removed to compare with the compact day key.
                    if (optJSONObject != null && optJSONObject.optString("d", "").replaceAll("-", "").equals(dayKey)) {
                        // If the override's schedule id matches no block, findBlockNumber returns
                        // null and the code becomes "BDnull".
                        return "BD" + findBlockNumber(userSettings, optJSONObject.optString("si"));
                    }
                }
            }
        }
        if (HomeworkStore.blockSchedule != null && HomeworkStore.semesterStart != null) {
            final int daysSinceStart = countSchoolDaysSince(context, calendar);
            // Dates before the semester start (other than today) count through the rotation
            // backwards.
            if (!DateUtils.isToday(calendar.getTimeInMillis()) && HomeworkStore.semesterStart.getTimeInMillis() > calendar.getTimeInMillis()) {
                // days before the block start day run through the rotation backwards
                final int n = daysSinceStart % HomeworkStore.blockSchedule.length();
                if (App.debugLogging) {
                    Log.d("ClassesByDayListFrag", "Before Reverse Order -- This days block num:" + n + "  --days since block start day:" + daysSinceStart);
                }
                int blockNum = 1;
                if (n != 0) {
                    // Backward mapping example: rotation length 4, n = 1 gives block 4, n = 3
                    // gives block 2; n = 0 stays block 1.
                    blockNum = HomeworkStore.blockSchedule.length() + 1 - n;
                }
                if (App.debugLogging) {
                    Log.d("ClassesByDayListFrag", "After Reverse Order -- This days block num:" + blockNum + "  --days since block start day:" + daysSinceStart);
                }
                return "BD" + blockNum;
            }
            // Forward mapping: 0 school days since start gives block 1; with length 4, day 5 gives
            // block 2.
            final int blockNum = daysSinceStart % HomeworkStore.blockSchedule.length() + 1;
            if (App.debugLogging) {
                Log.d("ClassesByDayListFrag", "This days block num:" + blockNum + "  --days since block start day:" + daysSinceStart);
            }
            return "BD" + blockNum;
        }
        return null;
    }
    
    /**
     * Builds the day's events and classes for a compact day key; the today flag is passed only
     * when the key is today.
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
     * Requires semesterStart to be non-null; getBlockCode checks this before calling.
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
     * The day key is stored under "date", which is the key onCreateView reads back.
     */
    public static ClassesByDayFragment newInstance(final String dayKey) {
        final ClassesByDayFragment classesByDayFragment = new ClassesByDayFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("date", dayKey);
        classesByDayFragment.B1(arguments);
        return classesByDayFragment;
    }
    
    @Override
    public void Q0(final Bundle bundle) {
        super.Q0(bundle);
    }
    
    void onClassClicked(final int currentChoice, final boolean fromUser) {
        this.currentChoice = currentChoice;
        final JSONObject classObj = (JSONObject)this.classes.get(currentChoice);
        final String optString = classObj.optString("_i");
        ClassesActivity.selectedClassId = optString;
        // Placeholder rows only show a hint dialog and open nothing.
        if (classObj.optBoolean("_isempty")) {
            new ColoredTitleBuilder(this.n()).n("Adding Class Times").h("You can manage class times by visiting the class page.").l("Ok", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    dialogInterface.dismiss();
                }
            }).a().show();
        }
        else if (!"".equals(classObj.optString("_notthisblockday"))) {
            final A_2 transaction = this.n().k0().p();
            transaction.g(null);
            final DayPickerDialogFragment instance = DayPickerDialogFragment.newInstance();
            final Bundle arguments = new Bundle();
            arguments.putBoolean("fromIndex", false);
            instance.B1(arguments);
            instance.e2(transaction, "dialog");
        }
        else if (classObj.optInt("_notthisweek", -1) != 1 && classObj.optInt("_notthisweek", -1) != 2) {
            if (classObj.optBoolean("_isEvent")) {
                Intent intent;
                if (AppUtils.isLargeScreenLandscape(this.n())) {
                    intent = new Intent(this.n(), EnsureNoSchoolDialogActivity.class);
                }
                else {
                    intent = new Intent(this.n(), EnsureNoSchoolActivity.class);
                }
                if (this.r() != null && this.r().containsKey("date")) {
                    this.dayKey = this.r().getString("date");
                }
                else {
                    // With no "date" argument the day key falls back to the value
                    // formatDateCompact gives for null.
                    this.dayKey = AppUtils.formatDateCompact(null);
                }
                intent.putExtra("dayKey", this.dayKey);
                intent.putExtra("id", classObj.optString("i"));
                ActivityNavigator.startDetailActivity(this.n(), intent);
            }
            else if (classObj.optBoolean("_isTeacher", false)) {
                ActivityNavigator.openTeacherClassDetails(this.n(), optString);
            }
            else {
                ActivityNavigator.openClassDetails(this.n(), optString);
            }
        }
        else {
            UIUtils.showDialogWithTwoButtons(this.n(), this.n().k0(), "Switch Week", "Do you want to change the current week?", "Yes", new UIUtils.DialogCallback() {
                @Override
                public void onSelected(final com.rey.materialmyhw.app.a_2 dialog) {
                    HomeworkStore.refreshAllDueStatus(dialog.n());
                    // Finishing and restarting the activity with its own intent reloads the view
                    // after due status is refreshed.
                    ClassesByDayFragment.this.n().finish();
                    final Fragment fragment = ClassesByDayFragment.this;
                    fragment.startActivity(fragment.n().getIntent());
                }
            }, "No", new UIUtils.DialogCallback() {
                @Override
                public void onSelected(final com.rey.materialmyhw.app.a_2 dialog) {
                    dialog.S1();
                }
            });
        }
    }
    
    @Override
    public void o0(final Bundle bundle) {
        super.o0(bundle);
    }
    
    @Override
    public void u0(final Bundle bundle) {
        super.u0(bundle);
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        if (this.r() != null && this.r().containsKey("date")) {
            this.dayKey = this.r().getString("date");
        }
        else {
            this.dayKey = AppUtils.formatDateCompact(null);
        }
        this.classes = loadClassesForDay(this.n(), this.dayKey);
        final View inflate = layoutInflater.inflate(2131492935, viewGroup, false);
        if (App.debugLogging) {
            Log.d("ClassesByDayListFrag", "getting classes by day: " + this.classes.size());
        }
        (this.listView = (ListView)inflate.findViewWithTag("classeslist")).setAdapter(new CalendarDayListItemAdapter(this.n(), this.classes, this.dayKey));
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                ClassesByDayFragment.this.onClassClicked(position, true);
            }
        });
        // Each created view gets a new id from a static counter shared by all instances; the
        // counter is never reset.
        inflate.setId(ClassesByDayFragment.nextViewId);
        ++ClassesByDayFragment.nextViewId;
        if (bundle != null) {
            // Restores the selection index only when saved state exists; the key is "curChoice".
            this.currentChoice = bundle.getInt("curChoice", 0);
        }
        return inflate;
    }
}
