/*
 * Follows reminders from the poll alarm to the notification. poll sends the poll alarm's broadcast
 * and runPollJob runs the enqueued job's service directly. The job schedules reminder alarms for
 * AlarmReceiver or EventReceiver plus the next poll alarm. fire triggers a scheduled alarm,
 * notifications reads what was posted, and the notification's content intent or actions are then
 * sent. freshInstall clears the static state the poll keeps between runs, both before and after
 * each test. The last test instead goes through the real add screen after signing up, and also
 * checks the home widget.
 */
package com.renlavel.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.common.AppUtils;
import app.planner.HomeworkStore;
import app.planner.UserEventsStore;
import app.sync.SyncTest;

import com.brasato.util.DateEditText;
import com.brasato.util.TimeEditText;
import com.renlavel.App;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.events.ViewEventActivity;
import com.renlavel.homework.AddHomeworkActivity;
import com.renlavel.homework.AddHomeworkFragment;
import com.renlavel.homework.view.ViewHomeworkActivity;
import com.renlavel.widgets.HomeworkSimpleRemoteViewsService;
import com.renlavel.widgets.HomeworkSimpleWidget;
import com.renlavel.widgets.WidgetTest;
import com.rey.material.widget.EditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import server.TestServer;

/**
 * Reminders from the poll alarm to the notification: the poll schedules each reminder due before
 * the next poll, the alarm posts the notification, and its actions snooze or complete the item.
 */
@RunWith(PlannerTestRunner.class)
public class ReminderTest {
    /**
     * The Robolectric application that every store, alarm and broadcast call in this class uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void freshInstall() throws Exception {
        // The poll's last-run time and the receiver's scheduled-notification record are static, so
        // they are reset on both sides of each test, together with exact-alarm permission.
        SyncTest.freshInstall();
        ScheduleRemindersAndNextPollService.lastPolledTime = 0;
        AlarmReceiver.scheduledNotifications.clear();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    @Test
    public void pollSchedulesRemindersAndTheNextPoll() throws Exception {
        // One item is due in 10 minutes and one in 24 hours; only the first falls before the next
        // poll, so only one reminder alarm is set.
        JSONObject essay = saveHomework("Essay", minutesFromNow(10), "a:0");
        saveHomework("Test", minutesFromNow(24 * 60), "a:0");
        long start = System.currentTimeMillis();
        poll();

        List<ScheduledAlarm> reminders = alarms(AlarmReceiver.class);
        assertEquals(1, reminders.size());
        assertEquals(essay.getString("i"), intentOf(reminders.get(0)).getStringExtra("hwk_id"));
        // With an "a:0" reminder the alarm fires at the due time itself.
        assertEquals(dueMillis(essay), reminders.get(0).getTriggerAtMs());
        ScheduledAlarm next = alarms(KickOffServiceReceiver.class).get(0);
        assertEquals("com.renlavel.app.alarm.action.trigger", intentOf(next).getAction());
        // The next poll is about 15 minutes (900000 ms) after the poll began, within one minute.
        assertTrue(Math.abs(next.getTriggerAtMs() - start - 15 * 60000) < 60000);

        // When exact alarms are not allowed, the poll opens the system screen that asks for that
        // permission.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        poll();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void repeatingHomeworkRemindsAtTodaysInstance() throws Exception {
        // The first instance was due yesterday at 10 minutes from now's clock time, and the item
        // repeats daily until 2099.
        Calendar yesterday = minutesFromNow(10);
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        JSONObject daily = homework("Practice", yesterday, "a:0").put("rpt", new JSONObject()
                .put("t", 1).put("dd", new JSONArray("[1,2,3,4,5,6,7]")).put("e", "2099-01-01"));
        HomeworkStore.saveHomeworkRecordWithSync(app, daily);
        poll();
        Calendar today = Calendar.getInstance();
        // The expected trigger is the stored due time plus one day with seconds set to 1; for
        // example, due yesterday at 14:30 gives today at 14:30:01, checked within 1000 ms.
        today.setTimeInMillis(dueMillis(daily));
        today.add(Calendar.DAY_OF_YEAR, 1);
        today.set(Calendar.SECOND, 1);
        assertEquals(today.getTimeInMillis(), alarms(AlarmReceiver.class).get(0).getTriggerAtMs(), 1000);
    }

    @Test
    public void alarmPostsNotificationThatOpensTheHomework() throws Exception {
        // Firing the reminder alarm posts the homework notification.
        JSONObject essay = saveHomework("Essay", minutesFromNow(10), "a:0");
        poll();
        fire(alarms(AlarmReceiver.class).get(0));

        Notification note = notifications().get(0);
        // The title starts "Homework Due", the text is the item's title, and the actions are
        // Snooze first and Complete second.
        assertTrue(note.extras.getString(Notification.EXTRA_TITLE).startsWith("Homework Due"));
        assertEquals("Essay", note.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Snooze", note.actions[0].title);
        assertEquals("Complete", note.actions[1].title);

        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        // The tap intent carries place "edithwk"; the launcher turns it into the details screen
        // for the item's id.
        assertEquals("edithwk", tap.getStringExtra("place"));
        App opened = Robolectric.buildActivity(App.class, tap).setup().get();
        Intent view = Screens.nextStarted(opened);
        assertEquals(ViewHomeworkActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(essay.getString("i"), view.getStringExtra("id"));
        // Opening the homework clears its notification.
        assertEquals(0, notifications().size());
    }

    @Test
    public void homeworkAlarmAfterAnAlarmWithoutHomeworkStillNotifies() throws Exception {
        // This reminder has no homework id; it is fired first to check that a later homework alarm
        // still posts.
        ScheduleRemindersAndNextPollService.scheduleReminder(app, "Live Tutors Available Now", "Get help with your homework", System.currentTimeMillis() + 60000, "home");
        fire(alarms(AlarmReceiver.class).get(0));
        assertEquals(1, notifications().size());

        JSONObject essay = saveHomework("Essay", minutesFromNow(10), "a:0");
        poll();
        for (ScheduledAlarm alarm : alarms(AlarmReceiver.class)) {
            // Only the alarm carrying the essay's id is fired, leaving any other scheduled alarm
            // alone.
            if (essay.getString("i").equals(intentOf(alarm).getStringExtra("hwk_id"))) fire(alarm);
        }
        // Both the plain reminder and the homework reminder show, one of them titled "Homework
        // Due".
        assertEquals(2, notifications().size());
        assertTrue(notifications().stream().anyMatch(n -> n.extras.getString(Notification.EXTRA_TITLE).startsWith("Homework Due")));
    }

    @Test
    public void notificationSnoozesAndCompletes() throws Exception {
        JSONObject essay = saveHomework("Essay", minutesFromNow(10), "a:0");
        poll();
        fire(alarms(AlarmReceiver.class).get(0));
        long tapped = System.currentTimeMillis();
        // Sending the Snooze action clears the notification and schedules a new reminder.
        notifications().get(0).actions[0].actionIntent.send();
        Screens.settle();
        assertEquals(0, notifications().size());
        List<ScheduledAlarm> snoozed = alarms(AlarmReceiver.class);
        // The new alarm is the last one in the list and falls 600000 ms (ten minutes) after the
        // tap, within 5 seconds.
        assertTrue(Math.abs(snoozed.get(snoozed.size() - 1).getTriggerAtMs() - tapped - 600000) < 5000);

        fire(snoozed.get(snoozed.size() - 1));
        // Firing the snoozed alarm posts the notification again; its Complete action sets "s" to
        // 2.
        notifications().get(0).actions[1].actionIntent.send();
        Screens.settle();
        assertEquals(2, HomeworkStore.getHomeworkById(app, essay.getString("i")).getInt("s"));
    }

    @Test
    public void eventAlarmPostsNotificationThatOpensTheEvent() throws Exception {
        // The event has a timed due, "p" 2, and a reminder at "a" 0.
        JSONObject fair = new JSONObject().put("i", "Ev2t4fa").put("t", "Science fair").put("p", 2)
                .put("d", AppUtils.formatCalendarUtc(minutesFromNow(10))).put("rm", new JSONObject().put("a", 0));
        UserEventsStore.saveCurrentUserEvent(app, fair);
        // A copy with a different id and "ns" true is saved; only one event alarm is expected, so
        // that copy gets none.
        UserEventsStore.saveCurrentUserEvent(app, new JSONObject(fair.toString()).put("i", "Ns5h6dy").put("ns", true));
        poll();

        List<ScheduledAlarm> reminders = alarms(EventReceiver.class);
        assertEquals(1, reminders.size());
        fire(reminders.get(0));
        Notification note = notifications().get(0);
        assertEquals("Science fair", note.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        App opened = Robolectric.buildActivity(App.class, tap).setup().get();
        Intent view = Screens.nextStarted(opened);
        assertEquals(ViewEventActivity.class.getName(), view.getComponent().getClassName());
        // Tapping the event notification opens the event screen for the first event's id.
        assertEquals("Ev2t4fa", view.getStringExtra("id"));
    }

    @Test
    public void newUserSeesBothRemindersAndTheWidget() throws Exception {
        // This test starts its own TestServer and stops it in finally, because the class has no
        // server rule.
        TestServer server = new TestServer();
        server.before();
        try {
            HomeworkActivity home = SyncTest.signUp("fay@school.example", "secret1");
            // Essay is reminded when due, 5 minutes from now. Lab report is due in 70 minutes with
            // a one-hour-early reminder, so its reminder also falls at 10 minutes, before the next
            // poll.
            addHomework(home, "Essay", minutesFromNow(5), "When Due");
            addHomework(home, "Lab report", minutesFromNow(70), "1 Hour Before");
            SyncTest.closeApp();
            // The wait covers background work started by the add screens before the app is closed
            // and the poll runs.
            Thread.sleep(1500);
            Screens.settle();
            runPollJob();

            List<String> seen = new ArrayList<>();
            // Every reminder alarm is fired; the sorted notification texts must name both items.
            for (ScheduledAlarm alarm : alarms(AlarmReceiver.class)) fire(alarm);
            for (Notification note : notifications()) seen.add(note.extras.getString(Notification.EXTRA_TEXT));
            seen.sort(null);
            assertEquals("[Essay, Lab report]", seen.toString());

            AppWidgetManager widgets = AppWidgetManager.getInstance(app);
            int id = shadowOf(widgets).createWidget(HomeworkSimpleWidget.class, R.layout.homework_simple_widget);
            // The widget's counter shows 2, and its rows list both titles.
            assertEquals("2", ((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.inbox)).getText().toString());
            assertEquals("[Essay, Lab report]", WidgetTest.rows(HomeworkSimpleRemoteViewsService.class, R.id.homeworktitle).toString());
        } finally {
            server.after();
        }
    }

    // ---- steps ----

    /** Adds homework from the home screen's add button, with a due time and a reminder picked. */
    static void addHomework(HomeworkActivity home, String title, Calendar due, String reminder) throws Exception {
        // Taps the home screen's add action and works the real add screen.
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.action_add).getActionView().performClick();
        AddHomeworkActivity add = SyncTest.openNext(home);
        ((EditText) add.findViewById(R.id.titleEdit)).setText(title);
        ((DateEditText) add.findViewById(R.id.dueDateEdit)).setDate(due);
        ((TimeEditText) add.findViewById(R.id.dueTimeEdit)).setHourMinute(due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE));
        add.findViewById(R.id.reminderEdit).performClick();
        Screens.settle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The loop clicks every row whose label matches the reminder text; it does not stop at the
        // first match.
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (reminder.equals(choices.getAdapter().getItem(i).toString())) choices.performItemClick(choices.getChildAt(i), i, i);
        }
        Toolbar addBar = add.findViewById(R.id.toolbar);
        // Done saves the item; waiting for finishing makes sure the save is over before the caller
        // goes on.
        addBar.getMenu().findItem(R.id.action_done).getActionView().performClick();
        Screens.waitFor(add::isFinishing);
    }

    /**
     * Returns a fresh Calendar moved by that many minutes from the current time.
     */
    static Calendar minutesFromNow(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        return c;
    }

    /** A homework item due at that time with that reminder, as the add screen builds it. */
    static JSONObject homework(String title, Calendar due, String reminder) throws Exception {
        // "p" 2 marks a due with a time, matching the UTC time in "d"; "rm" is built by the add
        // fragment from the reminder text.
        return new JSONObject().put("a", 2).put("s", 1).put("y", 1).put("t", title).put("p", 2)
                .put("d", AppUtils.formatCalendarUtc(due)).put("rm", AddHomeworkFragment.reminderToJson(reminder));
    }

    /**
     * Saves through the store's synced save path, so the poll sees the item.
     */
    JSONObject saveHomework(String title, Calendar due, String reminder) throws Exception {
        JSONObject hw = homework(title, due, reminder);
        HomeworkStore.saveHomeworkRecordWithSync(app, hw);
        return hw;
    }

    /**
     * The due time is read back by the store's own parser, so it compares equal to what the poll
     * scheduled.
     */
    static long dueMillis(JSONObject hw) throws Exception {
        return HomeworkStore.parseDateTime(hw.getString("d")).getTime();
    }

    /** The poll alarm goes off: its receiver enqueues the poll job, which the system then runs. */
    static void poll() throws Exception {
        // The action and the package make the broadcast reach this app's poll receiver.
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.renlavel.app.alarm.action.trigger").setPackage(app.getPackageName()));
        Screens.settle();
        // The receiver only enqueues the job, so the job is run by hand next.
        runPollJob();
    }

    /** The system runs the enqueued poll job. */
    static void runPollJob() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The pending job for the receiver's JOB_ID must target the poll service before the
        // service is built and its work run directly.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(KickOffServiceReceiver.JOB_ID);
        assertEquals(ScheduleRemindersAndNextPollService.class.getName(), job.getService().getClassName());
        Robolectric.buildService(ScheduleRemindersAndNextPollService.class).create().get().onHandleWork(new Intent());
        // the poll ends with a widget refresh, which broadcasts from its own thread 1.2 seconds later
        Thread.sleep(1500);
        // Settling after the sleep delivers that widget broadcast before the test goes on.
        Screens.settle();
    }

    /**
     * Keeps the scheduled alarms whose saved intent targets the given receiver class, in the order
     * the shadow lists them.
     */
    static List<ScheduledAlarm> alarms(Class<?> receiver) {
        List<ScheduledAlarm> found = new ArrayList<>();
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (intentOf(alarm).getComponent().getClassName().equals(receiver.getName())) found.add(alarm);
        }
        return found;
    }

    static Intent intentOf(ScheduledAlarm alarm) {
        // The saved intent of the alarm's pending intent carries the receiver and extras such as
        // "hwk_id".
        return shadowOf(alarm.operation).getSavedIntent();
    }

    static void fire(ScheduledAlarm alarm) throws Exception {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Firing delivers the alarm's intent; settling lets the receiver post its notification.
        shadowOf(am).fireAlarm(alarm);
        Screens.settle();
    }

    static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // All notifications currently posted, read from the notification manager's shadow.
        return shadowOf(nm).getAllNotifications();
    }
}
