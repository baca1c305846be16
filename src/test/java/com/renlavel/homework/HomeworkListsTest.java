/*
 * Checks the two homework list screens that a launch "place" extra opens: the upcoming list and
 * the late list. Each test stores homework dated relative to today with the shared saveHomework
 * and day helpers. It then opens a screen through openPlace, which builds the launcher activity
 * with the place and takes the next screen it starts. The test inspects the list adapter and the
 * screen a row or button leads to. confirm drives the alert dialogs that the complete-all action
 * shows, so the late test must call it in the order the alerts appear: "Yes", then "Ok".
 */
package com.renlavel.homework;

import static com.renlavel.homework.HomeworkScenarioTest.day;
import static com.renlavel.homework.HomeworkScenarioTest.saveHomework;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.homework.HomeworkGroupAdapter;
import app.planner.HomeworkStore;

import com.renlavel.App;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.activities.HomeworkLateActivity;
import com.renlavel.activities.HomeworkUpcomingActivity;
import com.renlavel.homework.view.ViewHomeworkActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import server.TestServer;

/** The upcoming and late lists that the widget counters open, and the complete-all-late action. */
@RunWith(PlannerTestRunner.class)
public class HomeworkListsTest {
    /**
     * The TestServer rule wraps each test in this class.
     */
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void upcomingListShowsWhatIsDueSoonAndOpensIt() throws Exception {
        // The three items fall today, 20 days ahead and 2 days back, so the upcoming list must
        // leave out both the far item and the late one.
        saveHomework("Due today", "", day(0));
        saveHomework("Due later", "", day(20));
        saveHomework("Late", "", day(-2));
        HomeworkUpcomingActivity upcoming = openPlace("upcominghwks");
        StickyListHeadersListView list = upcoming.findViewById(R.id.lv);
        HomeworkGroupAdapter adapter = (HomeworkGroupAdapter) list.getAdapter();
        // Only the item due today is expected, so the adapter holds exactly one row, under a
        // header titled "Due Today".
        assertEquals(1, adapter.getCount());
        assertEquals("Due today", ((JSONObject) adapter.getItem(0)).getString("t"));
        assertEquals("Due Today", ((TextView) adapter.getHeaderView(0, null, list).findViewById(R.id.textView_grouptitle)).getText().toString());

        // StickyListHeadersListView wraps a plain ListView, so the click goes to the wrapped list
        // at position 0 with no row view and id 0.
        list.getWrappedList().performItemClick(null, 0, 0);
        Intent next = Screens.nextStarted(upcoming);
        assertEquals(ViewHomeworkActivity.class.getName(), next.getComponent().getClassName());
        // The started details screen must receive the row's "i" field as its "id" extra.
        assertEquals(((JSONObject) adapter.getItem(0)).getString("i"), next.getStringExtra("id"));
    }

    @Test
    public void lateListCompletesAllLateHomework() throws Exception {
        // The items are 3 and 1 days late plus one due in a week, so the late list should show 2
        // rows.
        saveHomework("Late one", "", day(-3));
        saveHomework("Late two", "", day(-1));
        saveHomework("Next week", "", day(7));
        HomeworkLateActivity late = openPlace("duehwks");
        ListView list = late.findViewById(R.id.listView_lateassignments);
        assertEquals(2, list.getAdapter().getCount());

        // Complete-all asks for confirmation ("Yes") and then reports the result ("Ok"); only
        // after both does the home screen start.
        late.findViewById(R.id.button_markAllComplete).performClick();
        confirm("Yes");
        confirm("Ok");
        assertEquals(HomeworkActivity.class.getName(), Screens.nextStarted(late).getComponent().getClassName());
        // After completing, nothing is due, and each stored item is complete exactly when it is
        // not the future "Next week" item.
        assertEquals(0, HomeworkStore.getDueHomework(late).size());
        for (Object hw : HomeworkStore.getAllHomework(late)) {
            assertEquals(!((JSONObject) hw).getString("t").equals("Next week"), HomeworkStore.isComplete((JSONObject) hw));
        }
    }

    /** The screen a widget opens through the launcher with this place. */
    @SuppressWarnings("unchecked")
    static <T extends FragmentActivity> T openPlace(String place) throws Exception {
        // setup() runs the launcher through create, start and resume with the place extra, and
        // Screens.openNext then takes the screen it started.
        App launcher = Robolectric.buildActivity(App.class, new Intent().putExtra("place", place)).setup().get();
        T screen = Screens.openNext(launcher);
        Screens.settle();
        return screen;
    }

    /** Taps a button of the alert on screen. */
    static void confirm(String label) {
        // Idling the main looper first lets the alert that the last click queued actually show.
        ShadowLooper.idleMainLooper();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the positive and negative buttons are compared; contentEquals compares the button's
        // CharSequence text with the label.
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (label.contentEquals(alert.getButton(which).getText())) {
                alert.getButton(which).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // No button matching the label fails the test instead of silently doing nothing.
        throw new AssertionError("no button " + label);
    }
}
