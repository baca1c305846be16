/*
 * Base fragment for the homework lists, plus static helpers that change a homework JSON record's
 * completion state. onCreateView loads the titles and records for the grouping named by
 * getListType from HomeworkStore, shows them with every group expanded, and wires two handlers: a
 * child tap opens that item's view screen, and a long press completes or reopens it. The helpers
 * flip the status key s or the completed-dates array rpt.cd, then save the record with sync,
 * reload the store, and credit a reward when something becomes done. Subclasses override only
 * getListType.
 */
package homeworklist;

import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

import app.common.AppUtils;
import app.completion.CompleteAllListener;
import app.completion.CompleteLateListener;
import app.completion.CompleteThisListener;
import app.homework.HomeworkGroupAdapter;
import app.homework.HomeworkUtils;
import app.planner.HomeworkStore;
import app.planner.RewardStore;
import app.planner.ScheduleLists;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.ui.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkActions extends Fragment {

    /**
     * Created in onCreateView and read by the listeners attached there.
     */
    ExpandableListView listView;
    HomeworkExpandableAdapter adapter;

    /**
     * Last tapped group and child positions, saved in onSaveInstanceState and read back in
     * onCreateView.
     */
    public int groupChoice;
    public int childChoice;

    /**
     * Group titles and the records under each title for this list type; the adapter is given its
     * list and map directly.
     */
    ScheduleLists homeworkData;

    /**
     * Kept in step by setUserVisibleHint; it starts true, so a fragment that never gets a hint
     * still opens items on tap.
     */
    boolean isVisibleToUser = true;

    /**
     * Status 1 becomes 2 with _complete true, and any other value becomes 1 with _complete false;
     * a missing s defaults to 1. For example, s absent gives s=2 and one reward, s=2 gives s=1 and
     * no reward.
     */
    public static void toggleComplete(Context context, JSONObject data) throws JSONException {
        int status = data.optInt("s", 1);
        if (status == 1) {
            data.put("s", 2);
            data.put("_complete", true);
        } else {
            data.put("s", 1);
            data.put("_complete", false);
        }
        HomeworkStore.saveHomeworkRecordWithSync(context, data);

        HomeworkStore.ensureLoaded(context);

        // Tests the status read before the flip, so only the open-to-done direction earns a
        // reward.
        if (status == 1) {
            RewardStore.recordHomeworkCompleted(context);
        }
    }

    /**
     * Toggles one compact yyyymmdd date in rpt.cd, which holds dashed dates, and does nothing for
     * a blank date. A reward is recorded only when the date is added.
     */
    public static void toggleCompletedDate(Context context, JSONObject data, String yyyymmdd) throws JSONException {

        if (AppUtils.isBlank(yyyymmdd)) {
            return;
        }

        boolean markedComplete = false;

        // Precondition: data must contain an rpt object, because optJSONObject returns null
        // otherwise and the next line then throws NullPointerException.
        JSONObject rpt = data.optJSONObject("rpt");
        JSONArray dates = rpt.optJSONArray("cd");
        if (dates == null) {
            dates = new JSONArray();
        }
        if (HomeworkUtils.isDoneForDate(data, yyyymmdd)) {
            //remove date from completed dates
            JSONArray newArray = new JSONArray();
            for (int i = 0; i < dates.length(); i++) {
                String date = dates.optString(i);
                // Strips dashes before comparing, so a stored dashed entry matches the compact
                // argument; every matching entry is dropped, including repeats.
                if (!yyyymmdd.equals(date.replaceAll("-", ""))) {
                    newArray.put(date);
                }
            }
            rpt.put("cd", newArray);
            data.put("rpt", rpt);
        } else {
            // Stored in dashed form to match the existing entries.
            dates.put(AppUtils.compactToDashedDate(yyyymmdd));
            rpt.put("cd", dates);
            data.put("rpt", rpt);
            markedComplete = true;
        }

        HomeworkStore.saveHomeworkRecordWithSync(context, data);

        HomeworkStore.ensureLoaded(context);

        // only count towards rewards when marking complete
        if (markedComplete) {
            RewardStore.recordHomeworkCompleted(context);
        }

        HomeworkGroupAdapter.setRepeatingInstance(data, yyyymmdd);
    }

    /**
     * Appends each incomplete or late occurrence to rpt.cd in dashed form and keeps the earlier
     * entries. It then saves, reloads the store and records one reward for the whole batch. Like
     * toggleCompletedDate, it needs an rpt object.
     */
    public static void addCompletedDates(final Context context, final JSONObject data) {
        final String[] dates = HomeworkUtils.getRepeatingIncompleteAndLateDates(data);

        JSONObject rpt = data.optJSONObject("rpt");
        JSONArray previous = rpt.optJSONArray("cd");
        if (previous == null) {
            previous = new JSONArray();
        }

        for (String ymd : dates) {
            previous.put(AppUtils.compactToDashedDate(ymd));
        }
        try {
            rpt.put("cd", previous);
            data.put("rpt", rpt);
            HomeworkStore.saveHomeworkRecordWithSync(context, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HomeworkStore.ensureLoaded(context);

        RewardStore.recordHomeworkCompleted(context);
    }

    /**
     * Non-repeating items, and repeating ones whose s is 2, are toggled at once and their row is
     * restyled. Other repeating items get a two-button dialog. The second button reads All Late
     * when late or incomplete repeats exist, and All Items otherwise; each button's action lives
     * in its listener class.
     */
    public static void completeWithPrompt(final FragmentActivity activity, final View v, final JSONObject data) {
        if (!HomeworkUtils.isRepeating(data)||data.optInt("s", 1)==2) {
            int status = data.optInt("s", 1);
            try {
                toggleComplete(v.getContext(), data);
                // A repeating item only reaches here with s equal to 2, so it has just been
                // reopened and only its shown date needs refreshing.
                if (HomeworkUtils.isRepeating(data)) {
                    HomeworkGroupAdapter.updateDisplayDate(v, data);
                } else {
                    HomeworkGroupAdapter.styleItem(v, data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        if (HomeworkUtils.hasIncompleteOrLateRepeats(data)) {
            UIUtils.showDialogWithTwoButtons(activity, activity.getSupportFragmentManager(), "Complete repeating item",
                "Do you want to complete just this one or all late item?", "This one",
                new CompleteThisListener(activity, v, data), "All Late", new
                    CompleteLateListener(activity, v, data));
        } else {
            UIUtils.showDialogWithTwoButtons(activity, activity.getSupportFragmentManager(), "Complete repeating item",
                "Do you want to complete just this one or all items?", "This one",
                new CompleteThisListener(activity, v, data), "All Items", new
                    CompleteAllListener(activity, v, data));
        }
    }

    /**
     * Toggles one date with no view update or dialog; JSON errors are only printed.
     */
    public static void toggleDateQuietly(final Context context, final JSONObject data, final
                                         String dateToComplete) {
        int status = data.optInt("s", 1);
        try {
            toggleCompletedDate(context, data, dateToComplete);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("curGroupChoice", groupChoice);
        outState.putInt("curChildChoice", childChoice);
    }

    public String getListType() {
        return "all";
    }

    private String selectedItemId;

    public void setSelectedItemId(String selectedItemId) {
        this.selectedItemId = selectedItemId;
    }

    /**
     * Always stores the positions. Only while the fragment is visible does it publish the item's i
     * value to HomeworkActivity.sharedFilter and open the view screen for it.
     */
    void showDetails(int groupPosition, int childPosition, JSONObject data, boolean fireItemEvent) {
        groupChoice = groupPosition;
        childChoice = childPosition;

        if (App.debugLogging)
            Log.d("HomeworkExpandableList", "showDetails " + getListType() + ":" + groupPosition + " isVisibleToUser:" + isVisibleToUser);

        if (isVisibleToUser) {
            String selectedId = data.optString("i");

            HomeworkActivity.sharedFilter = selectedId;

            setSelectedItemId(selectedId);
            ActivityNavigator.openViewHomeworkList(getActivity(), selectedId);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (App.debugLogging) Log.d("HomeworkExpandableList", "Creating " + getListType() + " " +
            "list");

        // The inflated root is the ExpandableListView itself, and it is returned as the fragment's
        // view.
        listView = (ExpandableListView) inflater.inflate(
            R.layout.homework_expandable_list_fragment, container, false);
        listView.setGroupIndicator(null);

        homeworkData = HomeworkStore.getHomeworkAndTitlesForGroup(getActivity(), getListType());

        adapter = new HomeworkExpandableAdapter(getActivity(),
            homeworkData.getList(), homeworkData.getMap());

        WrapperExpandableListAdapter expandableAdapter = new WrapperExpandableListAdapter(adapter);

        listView
            .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView parent, final View v, int pos, long id) {
                    try {
                        // Flat positions can also hit group rows, which give a non-JSONObject and
                        // are caught below, or the empty-state header, which gives null. Both
                        // return false, so the long press is not consumed.
                        JSONObject item = (JSONObject) listView.getItemAtPosition(pos);
                        if (item != null) {
                            completeWithPrompt(HomeworkActions.this.getActivity(), v, item);
                            return true;
                        }
                    } catch (ClassCastException e) {
                        if (App.debugLogging)
                            Log.e("HomeworkExpandableList", "catching cast exception", e);
                    }
                    return false;
                }
            });

        listView
            .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                            int childPosition, long id) {
                    try {
                        JSONObject data = (JSONObject) adapter
                            .getChild(groupPosition, childPosition);

                        HomeworkActions.this.groupChoice = groupPosition;
                        HomeworkActions.this.childChoice = childPosition;

                        showDetails(groupPosition, childPosition, data, true);

                        // Returning false leaves the list's own child-click handling in place.
                        return false;
                    } catch (ClassCastException e) {
                        if (App.debugLogging)
                            Log.e("HomeworkExpandableList", "catching cast exception", e);
                    }
                    return false;
                }
            });

        // When there are no groups, an explanatory header is added before setAdapter, which older
        // Android versions require. Only upcoming and late replace the layout's text.
        if (homeworkData.getMap().size() == 0) {
            View empty = getActivity().getLayoutInflater().inflate(R.layout.empty_homework_layout,
                null);
            if (getListType().equals("upcoming")) {
                TextView t = (TextView) empty.findViewById(R.id.txt_text);
                t.setText(
                    "Here is where any homework that are due today or tomorrow will be displayed.\n\nThroughout the app they will show in orange.");
            } else if (getListType().equals("late")) {
                TextView t = (TextView) empty.findViewById(R.id.txt_text);
                t.setText(
                    "Here is where any homework that should already be completed will be displayed.\n\nThroughout the app they will show in red.");
            }
            if (App.debugLogging)
                Log.d("HomeworkExpandableList", "adding empty homework layout to listview");
            listView.addHeaderView(empty);
        }

        listView.setAdapter(expandableAdapter); // setting
        // the
        // adapter
        // in the
        // list

        int count = adapter.getGroupCount();

        // Expands groups 0 to count-1; with three groups it expands 0, 1 and 2.
        for (int pos = 1; pos <= count; pos++)
            listView.expandGroup(pos - 1);

        // Restored positions only go back into the fields and are not applied to the list.
        if (savedInstanceState != null) {
            groupChoice = savedInstanceState.getInt("curGroupChoice", 0);
            childChoice = savedInstanceState.getInt("curChildChoice", 0);
        }
        return listView;

    }
}
