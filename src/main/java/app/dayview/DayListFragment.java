package app.dayview;

import app.planner.HomeworkStore;
import app.planner.UserEventsStore;
import app.planner.UserStore;
import app.planner.DueItemComparator;

import app.common.AppUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.A_2;
import androidx.fragment.app.Fragment;

import com.renlavel.ActivityNavigator;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.classes.TeacherClassDetailsActivity;
import com.renlavel.classes.TeacherClassDetailsDialogActivity;
import com.renlavel.classes.view.ClassDetailsActivity;
import com.renlavel.classes.view.ClassDetailsDialogActivity;
import com.renlavel.events.EnsureNoSchoolActivity;
import com.renlavel.events.EnsureNoSchoolDialogActivity;
import com.renlavel.events.ViewEventActivity;
import com.renlavel.events.ViewEventDialogActivity;
import com.renlavel.homework.view.ViewHomeworkActivity;
import com.renlavel.homework.view.ViewHomeworkDialogActivity;
import com.renlavel.ui.UIUtils;

import app.dialog.DayPickerDialogFragment;
import app.schedule.CalendarDayListItemAdapter;
import app.homework.HomeworkGroupAdapter;
import app.homework.HomeworkUtils;
import actions.HomeworkActions;
import agenda.AgendaListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class DayListFragment extends Fragment
{
    /**
     * Index into items of the last clicked row; passed to detail screens as "index".
     */
    public int selectedIndex;
    boolean fromIndex;
    public String dayKey;
    public ArrayList items;
    AgendaListView listView;
    
    /**
     * Routes a tapped row: events to the event viewer, placeholder rows to nothing,
     * other-block-day rows to the day picker, other-week rows to a switch prompt, the rest to a
     * detail screen.
     */
    void onItemClicked(final int selectedIndex, final boolean fromUser) {
        this.selectedIndex = selectedIndex;
        final JSONObject jsonObject = (JSONObject)this.items.get(selectedIndex);
        final boolean optBoolean = jsonObject.optBoolean("_isEvent");
        if (optBoolean) {
            final String optString = jsonObject.optString("i");
            Intent intent;
            if (AppUtils.isLargeScreenLandscape(this.n())) {
                intent = new Intent(this.n(), ViewEventDialogActivity.class);
            }
            else {
                intent = new Intent(this.n(), ViewEventActivity.class);
            }
            intent.putExtra("dayKey", this.dayKey);
            intent.putExtra("id", optString);
            ActivityNavigator.startDetailActivity(this.n(), intent);
        }
        else if (!jsonObject.optBoolean("_isempty")) {
            if (!"".equals(jsonObject.optString("_notthisblockday"))) {
                final A_2 transaction = this.n().k0().p();
                transaction.g(null);
                final DayPickerDialogFragment instance = DayPickerDialogFragment.newInstance();
                final Bundle arguments = new Bundle();
                arguments.putBoolean("fromIndex", this.fromIndex);
                instance.B1(arguments);
                instance.e2(transaction, "dialog");
            }
            else if (jsonObject.optInt("_notthisweek", -1) != 1 && jsonObject.optInt("_notthisweek", -1) != 2) {
                // Some rows carry their id in "i", others in "_i"; "i" is preferred when
                // non-empty.
                String optString2 = jsonObject.optString("i");
                if ("".equals(optString2)) {
                    optString2 = jsonObject.optString("_i");
                }
                final Intent intent2 = new Intent();
                // Group 1 holds homework and opens the homework viewer.
                if (jsonObject.optLong("_groupId") == 1L) {
                    if (AppUtils.isLargeScreenLandscape(this.n())) {
                        intent2.setClass(this.n(), ViewHomeworkDialogActivity.class);
                    }
                    else {
                        intent2.setClass(this.n(), ViewHomeworkActivity.class);
                    }
                }
                else if (jsonObject.optBoolean("_isEvent")) {
                    if (AppUtils.isLargeScreenLandscape(this.n())) {
                        intent2.setClass(this.n(), EnsureNoSchoolDialogActivity.class);
                    }
                    else {
                        intent2.setClass(this.n(), EnsureNoSchoolActivity.class);
                    }
                }
                else {
                    ClassesActivity.selectedClassId = optString2;
                    if (jsonObject.optBoolean("_isTeacher", false)) {
                        if (AppUtils.isLargeScreenLandscape(this.n())) {
                            intent2.setClass(this.n(), TeacherClassDetailsDialogActivity.class);
                        }
                        else {
                            intent2.setClass(this.n(), TeacherClassDetailsActivity.class);
                        }
                    }
                    else if (AppUtils.isLargeScreenLandscape(this.n())) {
                        intent2.setClass(this.n(), ClassDetailsDialogActivity.class);
                    }
                    else {
                        intent2.setClass(this.n(), ClassDetailsActivity.class);
                    }
                }
                intent2.putExtra("dayKey", this.dayKey);
                // Tells the detail screen whether the list came from the index or the calendar.
                if (this.fromIndex) {
                    intent2.putExtra("fromindex", true);
                }
                else {
                    intent2.putExtra("fromcal", true);
                }
                intent2.putExtra("index", this.selectedIndex);
                intent2.putExtra("id", optString2);
                ActivityNavigator.startDetailActivity(this.n(), intent2);
            }
            else {
                UIUtils.showDialogWithTwoButtons(this.n(), this.n().k0(), "Switch Week", "Do you want to change the current week?", "Yes", new UIUtils.DialogCallback() {
                    @Override
                    public void onSelected(final com.rey.materialmyhw.app.a_2 dialog) {
                        HomeworkStore.refreshAllDueStatus(dialog.n());
                        DayListFragment.this.n().finish();
                        final Fragment fragment = DayListFragment.this;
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
    }
    
    @Override
    public void Q0(final Bundle bundle) {
        super.Q0(bundle);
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
        // Clears the container before inflating so earlier content does not remain.
        viewGroup.removeAllViews();
        if (this.r() != null && this.r().containsKey("date")) {
            this.dayKey = this.r().getString("date");
        }
        else {
            this.dayKey = AppUtils.formatDateCompact(Calendar.getInstance());
        }
        final JSONArray notifiedEventsForDay = UserEventsStore.getNotifiedEventsForDay(this.n(), UserStore.getAuthToken(this.n()), this.dayKey);
        final Calendar compactDate = AppUtils.parseCompactDate(this.dayKey);
        final String weekCode = ClassesByDayFragment.getWeekCode(compactDate);
        final String blockCode = ClassesByDayFragment.getBlockCode(this.n(), compactDate);
        final String periodCode = ClassesByDayFragment.getPeriodCode(compactDate);
        (this.items = new ArrayList()).addAll(HomeworkStore.getHomeworkByGroup(this.n(), this.dayKey));
        int i = 0;
        while (i < this.items.size()) {
            final JSONObject jsonObject = (JSONObject)this.items.get(i);
            // Repeating homework is set to its occurrence on this day before sorting, so the
            // comparator sees the right instance.
            if (HomeworkUtils.isRepeating(jsonObject)) {
                HomeworkGroupAdapter.setRepeatingInstance(jsonObject, this.dayKey);
            }
            ++i;
        }
        Collections.sort(this.items, new DueItemComparator(this.dayKey));
        if (DateUtils.isToday(compactDate.getTimeInMillis())) {
            this.items.addAll(HomeworkStore.getEventsAndClassesByDay(this.n(), compactDate, weekCode, blockCode, periodCode, true, notifiedEventsForDay));
        }
        else {
            this.items.addAll(HomeworkStore.getEventsAndClassesByDay(this.n(), compactDate, weekCode, blockCode, periodCode, false, notifiedEventsForDay));
        }
        final View inflate = layoutInflater.inflate(2131492968, viewGroup, false);
        (this.listView = (AgendaListView)inflate).setAdapter(new CalendarDayListItemAdapter(this.n(), this.items, this.dayKey));
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                DayListFragment.this.onItemClicked(position, true);
            }
        });
        // Long press acts only on homework rows in group 1; returning false lets other handling
        // run for events, placeholders and other-block-day rows.
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                final JSONObject jsonObject = (JSONObject)DayListFragment.this.items.get(position);
                if (jsonObject.optBoolean("_isEvent")) {
                    return false;
                }
                if (jsonObject.optBoolean("_isempty")) {
                    return false;
                }
                if (!"".equals(jsonObject.optString("_notthisblockday"))) {
                    return false;
                }
                String s;
                if ("".equals(s = jsonObject.optString("i"))) {
                    s = jsonObject.optString("_i");
                }
                // This Intent is created and never used.
                new Intent();
                if (jsonObject.optLong("_groupId") == 1L) {
                    // Homework is read again from the store by id, so the action uses current
                    // data, not the row copy.
                    final JSONObject homeworkById = HomeworkStore.getHomeworkById(DayListFragment.this.n(), s);
                    if (homeworkById != null) {
                        if (HomeworkUtils.isRepeating(homeworkById)) {
                            HomeworkActions.onRepeatingHomeworkLongClick(DayListFragment.this.n(), homeworkById, DayListFragment.this.dayKey);
                            // Restyles the pressed row at once to show the repeating item's new
                            // state.
                            HomeworkGroupAdapter.styleItem(view, homeworkById);
                            return true;
                        }
                        HomeworkActions.onHomeworkLongClick(DayListFragment.this.n(), view, homeworkById);
                        return true;
                    }
                }
                return false;
            }
        });
        return inflate;
    }
}
