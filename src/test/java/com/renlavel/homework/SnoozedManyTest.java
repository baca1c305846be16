/*
 * Checks the alert screen that the launcher opens for the "snoozedmany" place, using a homework id
 * and a notification id. Each test saves one item due tomorrow and opens the alert for its id
 * through open. One test checks the row shown and the alarm set by snooze-again. The other checks
 * the help screen that the open button starts for the same id.
 */
package com.renlavel.homework;

import static com.renlavel.homework.HomeworkScenarioTest.day;
import static com.renlavel.homework.HomeworkScenarioTest.saveHomework;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlavel.App;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.homework.help.BradaLorActivity;
import com.renlavel.snoozed.SnoozedManyDialogActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import server.TestServer;

/** The snooze alert a reminder notification opens for homework snoozed many times. */
@RunWith(PlannerTestRunner.class)
public class SnoozedManyTest {
    /**
     * The TestServer rule wraps each test in this class.
     */
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void snoozesAgainForTheSnoozeTime() throws Exception {
        // The id is read from the saved record, so the alert is opened for an item that exists in
        // the store.
        String id = saveHomework("Essay draft", "", day(1)).getString("i");
        SnoozedManyDialogActivity alert = open(id);
        ViewGroup row = alert.findViewById(R.id.homework_container);
        // The container holds exactly one row: the item named by the id.
        assertEquals(1, row.getChildCount());
        assertEquals("Essay draft", ((TextView) row.findViewById(R.id.homeworkViewItem_title)).getText().toString());

        // Taking the time before the click gives a lower bound for the alarm the click schedules.
        long before = System.currentTimeMillis();
        alert.findViewById(R.id.snooze_again).performClick();
        assertTrue(alert.isFinishing());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) alert.getSystemService(Context.ALARM_SERVICE));
        long at = alarms.getNextScheduledAlarm().getTriggerAtMs();
        // 600000 ms is ten minutes. The alarm must fall between ten minutes after the click's
        // start and ten minutes after now; for example, a click at t gives an alarm time of
        // t+600000 or a few ms later.
        assertTrue(at >= before + 600000 && at <= System.currentTimeMillis() + 600000);
    }

    @Test
    public void opensHomeworkHelpForTheItem() throws Exception {
        String id = saveHomework("Proofs", "", day(1)).getString("i");
        SnoozedManyDialogActivity alert = open(id);
        alert.findViewById(R.id.open_homework).performClick();
        // The open button starts the help screen, which must carry the same homework id.
        Intent help = Screens.nextStarted(alert);
        assertEquals(BradaLorActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(id, help.getStringExtra("id"));
    }

    /** The snooze alert, opened by the launcher as the reminder's notification opens it. */
    static SnoozedManyDialogActivity open(String id) throws Exception {
        // The extras mirror a reminder notification's launch: place "snoozedmany", the homework id
        // and notification id 5.
        Intent launch = new Intent().putExtra("place", "snoozedmany").putExtra("id", id).putExtra("notification_id", 5);
        App launcher = Robolectric.buildActivity(App.class, launch).setup().get();
        return Screens.openNext(launcher);
    }
}
