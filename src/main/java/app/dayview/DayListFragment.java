/*
 * Shows everything for one day in a single sticky-header list: the homework due that day, sorted,
 * followed by the day's events and classes. The day comes from the "date" argument. The week,
 * block and period lookups reuse ClassesByDayFragment's static code builders, so both day views
 * resolve classes the same way. Taps go through onItemClicked, which picks a screen from flags on
 * the row's JSONObject, and long presses complete homework. items is filled once in onCreateView,
 * and both listeners read rows from it by position, so its order must match what the adapter
 * shows.
 */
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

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
import homeworklist.HomeworkActions;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class DayListFragment extends Fragment
{
    /**
     * Index of the last tapped row, passed on as the "index" extra.
     */
    public int selectedIndex;
    /**
     * Chooses between the "fromindex" and "fromcal" extras and is forwarded to the day picker.
     */
    boolean fromIndex;
    public String dayKey;
    /**
     * Holds homework first, then events and classes; the adapter shows the same list, so positions
     * line up.
     */
    public ArrayList items;
    StickyListHeadersListView listView;
    
    /**
     * Routes a tapped row: events to the event viewer (no-school days to their editor), placeholder rows to nothing,
     * other-block-day rows to the day picker, other-week rows to a switch prompt, the rest to a
     * detail screen.
     */
    void onItemClicked(final int selectedIndex, final boolean fromUser) {
        this.selectedIndex = selectedIndex;
        // The index must be valid for items, which onCreateView fills.
        final JSONObject jsonObject = (JSONObject)this.items.get(selectedIndex);
        final boolean optBoolean = jsonObject.optBoolean("_isEvent");
        // Only events without the ns flag open the viewer; ns events fall through to the editor
        // branch below.
        if (optBoolean && !jsonObject.optBoolean("ns")) {
            final String optString = jsonObject.optString("i");
            Intent intent;
            if (AppUtils.isLargeScreenLandscape(this.getActivity())) {
                intent = new Intent(this.getActivity(), ViewEventDialogActivity.class);
            }
            else {
                intent = new Intent(this.getActivity(), ViewEventActivity.class);
            }
            intent.putExtra("dayKey", this.dayKey);
            intent.putExtra("id", optString);
            ActivityNavigator.startActivityWithTransition(this.getActivity(), intent);
        }
        else if (!jsonObject.optBoolean("_isempty")) {
            if (!"".equals(jsonObject.optString("_notthisblockday"))) {
                final FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
                transaction.addToBackStack(null);
                final DayPickerDialogFragment instance = DayPickerDialogFragment.newInstance();
                final Bundle arguments = new Bundle();
                // Unlike ClassesByDayFragment, which always passes false, this picker gets this
                // fragment's fromIndex.
                arguments.putBoolean("fromIndex", this.fromIndex);
                instance.setArguments(arguments);
                instance.show(transaction, "dialog");
            }
            else if (jsonObject.optInt("_notthisweek", -1) != 1 && jsonObject.optInt("_notthisweek", -1) != 2) {
                // Uses "i" when present and "_i" otherwise, so rows of either shape yield an id.
                String optString2 = jsonObject.optString("i");
                if ("".equals(optString2)) {
                    optString2 = jsonObject.optString("_i");
                }
                final Intent intent2 = new Intent();
                // _groupId 1 marks homework, which is also the only kind the long-press handler
                // acts on.
                if (jsonObject.optLong("_groupId") == 1L) {
                    if (AppUtils.isLargeScreenLandscape(this.getActivity())) {
                        intent2.setClass(this.getActivity(), ViewHomeworkDialogActivity.class);
                    }
                    else {
                        intent2.setClass(this.getActivity(), ViewHomeworkActivity.class);
                    }
                }
                else if (jsonObject.optBoolean("_isEvent")) {
                    // Any event reaching this branch has ns set, since other events were handled
                    // at the top, so it opens the no-school editor.
                    if (AppUtils.isLargeScreenLandscape(this.getActivity())) {
                        intent2.setClass(this.getActivity(), EnsureNoSchoolDialogActivity.class);
                    }
                    else {
                        intent2.setClass(this.getActivity(), EnsureNoSchoolActivity.class);
                    }
                }
                else {
                    // Class ids are also published to ClassesActivity.joinClassId before the
                    // details screen opens.
                    ClassesActivity.joinClassId = optString2;
                    if (jsonObject.optBoolean("_isTeacher", false)) {
                        if (AppUtils.isLargeScreenLandscape(this.getActivity())) {
                            intent2.setClass(this.getActivity(), TeacherClassDetailsDialogActivity.class);
                        }
                        else {
                            intent2.setClass(this.getActivity(), TeacherClassDetailsActivity.class);
                        }
                    }
                    else if (AppUtils.isLargeScreenLandscape(this.getActivity())) {
                        intent2.setClass(this.getActivity(), ClassDetailsDialogActivity.class);
                    }
                    else {
                        intent2.setClass(this.getActivity(), ClassDetailsActivity.class);
                    }
                }
                // Every target receives the same extras: the day, an origin flag, the row index
                // and the id.
                intent2.putExtra("dayKey", this.dayKey);
                if (this.fromIndex) {
                    intent2.putExtra("fromindex", true);
                }
                else {
                    intent2.putExtra("fromcal", true);
                }
                intent2.putExtra("index", this.selectedIndex);
                intent2.putExtra("id", optString2);
                ActivityNavigator.startActivityWithTransition(this.getActivity(), intent2);
            }
            else {
                // The switch-week prompt matches ClassesByDayFragment: Yes refreshes due statuses
                // and restarts the activity with its own intent, and No dismisses.
                UIUtils.showDialogWithTwoButtons(this.getActivity(), this.getActivity().getSupportFragmentManager(), "Switch Week", "Do you want to change the current week?", "Yes", new UIUtils.DialogCallback() {
                    @Override
                    public void onSelected(final com.rey.material.app.DialogFragment dialog) {
                        HomeworkStore.refreshAllDueStatus(dialog.getActivity());
                        DayListFragment.this.getActivity().finish();
                        final Fragment fragment = DayListFragment.this;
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
    }
    
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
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
        // Clears the container first, then builds the whole list before inflating.
        viewGroup.removeAllViews();
        if (this.getArguments() != null && this.getArguments().containsKey("date")) {
            this.dayKey = this.getArguments().getString("date");
        }
        else {
            // Without an argument, the day defaults to today's compact key.
            this.dayKey = AppUtils.formatDateCompact(Calendar.getInstance());
        }
        final JSONArray notifiedEventsForDay = UserEventsStore.getNotifiedEventsForDay(this.getActivity(), UserStore.getAuthToken(this.getActivity()), this.dayKey);
        final Calendar compactDate = AppUtils.parseCompactDate(this.dayKey);
        final String weekCode = ClassesByDayFragment.getWeekCode(compactDate);
        final String blockCode = ClassesByDayFragment.getBlockCode(this.getActivity(), compactDate);
        final String periodCode = ClassesByDayFragment.getPeriodCode(compactDate);
        (this.items = new ArrayList()).addAll(HomeworkStore.getHomeworkByDate(this.getActivity(), this.dayKey));
        int i = 0;
        while (i < this.items.size()) {
            final JSONObject jsonObject = (JSONObject)this.items.get(i);
            if (HomeworkUtils.isRepeating(jsonObject)) {
                HomeworkGroupAdapter.setRepeatingInstance(jsonObject, this.dayKey);
            }
            ++i;
        }
        // Only the homework part is sorted; events and classes are appended afterwards in the
        // order the store returns them.
        Collections.sort(this.items, new DueItemComparator(this.dayKey));
        if (DateUtils.isToday(compactDate.getTimeInMillis())) {
            this.items.addAll(HomeworkStore.getEventsAndClassesByDay(this.getActivity(), compactDate, weekCode, blockCode, periodCode, true, notifiedEventsForDay));
        }
        else {
            this.items.addAll(HomeworkStore.getEventsAndClassesByDay(this.getActivity(), compactDate, weekCode, blockCode, periodCode, false, notifiedEventsForDay));
        }
        final View inflate = layoutInflater.inflate(2131492968, viewGroup, false);
        (this.listView = (StickyListHeadersListView)inflate).setAdapter(new CalendarDayListItemAdapter(this.getActivity(), this.items, this.dayKey));
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                DayListFragment.this.onItemClicked(position, true);
            }
        });
        // Returns false for events, placeholders, other-block-day rows and anything not found as
        // homework, which leaves the press unhandled; returning true consumes it.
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
                new Intent();
                if (jsonObject.optLong("_groupId") == 1L) {
                    // Homework is reloaded from the store by id instead of using the row object,
                    // and nothing happens when the id is not found.
                    final JSONObject homeworkById = HomeworkStore.getHomeworkById(DayListFragment.this.getActivity(), s);
                    if (homeworkById != null) {
                        // Repeating homework is toggled only for this day and its row is restyled
                        // in place; a one-off item goes through
                        // HomeworkActions.completeWithPrompt.
                        if (HomeworkUtils.isRepeating(homeworkById)) {
                            HomeworkActions.toggleDateQuietly(DayListFragment.this.getActivity(), homeworkById, DayListFragment.this.dayKey);
                            HomeworkGroupAdapter.styleItem(view, homeworkById);
                            return true;
                        }
                        HomeworkActions.completeWithPrompt(DayListFragment.this.getActivity(), view, homeworkById);
                        return true;
                    }
                }
                return false;
            }
        });
        return inflate;
    }
}
