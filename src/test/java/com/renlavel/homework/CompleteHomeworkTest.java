/*
 * Robolectric tests for completing repeating homework, from the home list's long-press choices and
 * from the details screen's check box, plus one lesson record that must stay out of the completed
 * group. Completion is read back from HomeworkStore: each completed date goes into the "rpt"
 * object's "cd" array, and the "s" field records the status. The items are built by
 * ViewHomeworkTest.repeating, and each test reopens the home screen so the list shows the current
 * records.
 */
package com.renlavel.homework;

import static com.renlavel.homework.HomeworkScenarioTest.day;
import static com.renlavel.homework.HomeworkScenarioTest.dialogButton;
import static com.renlavel.homework.HomeworkScenarioTest.home;
import static com.renlavel.homework.HomeworkScenarioTest.list;
import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;

import app.planner.HomeworkStore;

import com.renlavel.MyHwApplication;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.homework.view.ViewHomeworkActivity;
import com.rey.material.widget.CheckBox;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.TestServer;

/** Completing repeating homework from the list: this one, all late, or all items. */
@RunWith(PlannerTestRunner.class)
public class CompleteHomeworkTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void completesThisOneAllLateOrAllItems() throws Exception {
        // A repeating item starting three days ago, so it has three past dates.
        String late = ViewHomeworkTest.repeating("Flash cards", day(-3)).getString("i");
        HomeworkActivity home = home().get();
        longPressFirst(home);
        dialogButton(home, "This one");
        // "This one" records only the first date, day(-3), in the completed dates.
        assertEquals("[\"" + day(-3) + "\"]", completed(home, late).toString());
        longPressFirst(home);
        dialogButton(home, "All Late");
        // "All Late" records the three past dates. The array is joined, stripped of quotes and
        // split, giving day(-3), day(-2), day(-1) in order.
        assertEquals(Arrays.asList(day(-3), day(-2), day(-1)), Arrays.asList(completed(home, late).join(",").replace("\"", "").split(",")));

        // Deleted so the next item becomes the first row.
        HomeworkStore.deleteHomework(home, late);
        String ahead = ViewHomeworkTest.repeating("Journal", day(1)).getString("i");
        // The home screen is reopened so its list shows the new item.
        home = home().get();
        longPressFirst(home);
        dialogButton(home, "All Items");
        // "All Items" sets "s" to 2 on an item that starts tomorrow, while "This one" on the
        // details screen leaves 1.
        assertEquals(2, HomeworkStore.getHomeworkById(home, ahead).getInt("s"));
    }

    @Test
    public void detailsScreenCompletesThisOne() throws Exception {
        String id = ViewHomeworkTest.repeating("Scales", day(-2)).getString("i");
        ViewHomeworkActivity view = HomeworkScenarioTest.openRow(home().get(), 0, 1);
        ((CheckBox) view.findViewById(R.id.add_homework_due_pending_check)).setChecked(true);
        dialogButton(view, "This one");
        // The store is read only after leaving the details screen.
        ViewHomeworkTest.leave(view);
        assertEquals("[\"" + day(-2) + "\"]", completed(view, id).toString());
        assertEquals(1, HomeworkStore.getHomeworkById(view, id).getInt("s"));
    }

    @Test
    public void lessonWithoutFinishIsNotComplete() throws Exception {
        JSONObject lesson = HomeworkScenarioTest.saveHomework("Piano lesson", "", day(-2));
        // The record is rewritten with "y" 14 and "c" two days ago, then the store is reloaded so
        // the home screen reads the new values.
        HomeworkStore.saveHomeworkRecordWithSync(MyHwApplication.getAppContext(), lesson.put("y", 14).put("c", day(-2)));
        HomeworkStore.ensureLoaded(MyHwApplication.getAppContext());
        // a lesson due two days ago and not finished ("f") stays under "All", not "Completed"
        assertEquals(Arrays.asList("All"), HomeworkScenarioTest.groups(home().get(), 0));
    }

    static void longPressFirst(HomeworkActivity home) throws Exception {
        ExpandableListView all = list(home, 0);
        // Calls the list's long-click listener directly on child 1 at position 1, the first item
        // row under its group row.
        all.getOnItemLongClickListener().onItemLongClick(all, all.getChildAt(1), 1, 0);
    }

    static JSONArray completed(android.content.Context home, String id) {
        // Completed dates live in the "cd" array of the item's "rpt" object.
        return HomeworkStore.getHomeworkById(home, id).optJSONObject("rpt").optJSONArray("cd");
    }
}
