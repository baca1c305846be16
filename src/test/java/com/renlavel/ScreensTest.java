/*
 * Opens each activity the app's manifest declares, under Robolectric, and collects every failure
 * into one list, so a single run reports all broken screens at once. Before the loop it saves a
 * class, a homework linked to that class by its "i" id, and an event, all dated today, through the
 * app's stores. It also reads a teacher, a school and a theme from the server's data file, so
 * screens that look records up by id find them. A map from simple class name to intent supplies
 * each screen's extras, and screens missing from the map get an empty intent.
 */
package com.renlavel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import app.planner.HomeworkStore;
import app.planner.TeacherStore;
import app.planner.UserEventsStore;
import app.sync.SyncTest;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.TestServer;

/**
 * Every screen in the manifest, opened through its whole start-up by a signed-up user with the
 * extras its callers send, shows a layout; the launchers, which show none, hand on to the next
 * screen. The class, homework and event the screens open are made first through the app's
 * stores; the teacher, school and theme are the server's own.
 */
@RunWith(PlannerTestRunner.class)
public class ScreensTest {
    /**
     * A JUnit rule wraps each test method, so the server is set up before the test body runs and
     * torn down after it.
     */
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void everyScreenShowsItsLayout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncTest.signUp("pat@example.com", "secret1");
        JSONObject cls = new JSONObject().put("t", "Biology");
        // The class JSON is built with no "i"; the later reads of cls.get("i") and
        // cls.getString("i") rely on this save having put an id into this same object.
        HomeworkStore.saveClassWithSync(app, cls);
        // Today's date as yyyy-MM-dd; the ViewEventActivity entry strips the dashes, so its dayKey
        // has the eight-digit yyyyMMdd form.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONObject hw = new JSONObject().put("t", "Read chapter 2").put("k", cls.get("i")).put("d", today).put("p", 1).put("s", 1);
        HomeworkStore.saveHomeworkRecordWithSync(app, hw);
        HomeworkStore.ensureLoaded(app);
        JSONObject event = new JSONObject().put("t", "Field trip").put("d", today).put("p", 1);
        UserEventsStore.saveCurrentUserEvent(app, event);
        // the teacher, school and theme as the server hands them out
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json"))));
        JSONObject teacher = data.getJSONArray("teachers").getJSONObject(0);
        TeacherStore.saveTeacher(app, teacher);
        JSONObject school = data.getJSONArray("schools").getJSONObject(0);
        // Takes the second entry (index 1) of the first theme's "l" array, so the data file needs
        // at least two entries there; otherwise getJSONObject throws a JSONException before any
        // screen opens.
        JSONObject theme = data.getJSONArray("themes").getJSONObject(0).getJSONArray("l").getJSONObject(1);

        // Keys are simple class names without the package, so one entry serves the screen whatever
        // package it lives in.
        Map<String, Intent> intents = new HashMap<>();
        intents.put("PayForRenewalWebViewActivity", new Intent().putExtra("title", "Renew premium account").putExtra("isRenewal", true));
        intents.put("EditClassActivity", new Intent().putExtra("id", cls.getString("i")));
        intents.put("ClassDetailsActivity", new Intent().putExtra("id", cls.getString("i")));
        intents.put("TeacherClassDetailsActivity", new Intent().putExtra("id", cls.getString("i")));
        intents.put("AddClassTimeActivity", new Intent().putExtra("id", cls.getString("i")).putExtra("useLastSavedPrefs", true));
        intents.put("ViewHomeworkActivity", new Intent().putExtra("id", hw.getString("i")));
        intents.put("EditManualHomeworkActivity", new Intent().putExtra("id", hw.getString("i")));
        intents.put("SnoozedManyActivity", new Intent().putExtra("id", hw.getString("i")));
        intents.put("ViewEventActivity", new Intent().putExtra("id", event.getString("i")).putExtra("dayKey", today.replace("-", "")));
        intents.put("TeacherActivity", new Intent().putExtra("id", teacher.getString("i")));
        intents.put("SchoolTeacherDetailsActivity", new Intent().putExtra("teacher", teacher.toString()));
        intents.put("SchoolDetailsActivity", new Intent().putExtra("school", school.toString()));
        intents.put("ThemePreviewActivity", new Intent().putExtra("themeobj", theme.toString()));
        intents.put("ThemeImagePreviewActivity", new Intent().putExtra("title", "Previewing " + theme.getString("sd")).putExtra("url", theme.getString("mpv")));
        intents.put("ViewFileActivity", new Intent().putExtra("fileobj", new JSONObject().put("t", "Notes").put("c", "text/plain").put("u", App.syncBaseUrl + "files/notes.txt").toString()));

        // Faults are gathered rather than asserted at once, so one broken screen does not hide the
        // others.
        List<String> faults = new ArrayList<>();
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // Drops the package, for example "com.renlavel.account.EditAccountDialogActivity"
            // becomes "EditAccountDialogActivity".
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            // "EditAccountDialogActivity" becomes "EditAccountActivity", so a dialog variant gets
            // the same extras as its full-screen form.
            Intent intent = intents.getOrDefault(name.replace("DialogActivity", "Activity"), new Intent());
            // Empties the queue of started activities left by the previous screen, so the check
            // below only sees what this screen started.
            shadowOf(app).clearNextStartedActivities();
            try {
                // setup() drives create, start, resume and showing the window, so the screen's
                // whole start-up code runs.
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
                // Lets the screen's background loading deliver its results before the layout is
                // inspected.
                Screens.settle();
                ViewGroup content = screen.get().findViewById(android.R.id.content);
                // A screen that finishes during start-up counts as a launcher and fails only if it
                // started nothing; any other screen fails if its content view is empty. For
                // example, a launcher that starts the home screen passes even though its own
                // content is empty.
                if (screen.get().isFinishing() ? Screens.nextStarted(screen.get()) == null : content.getChildCount() == 0) faults.add(name + " shows nothing");
                // Runs the rest of the lifecycle, so an exception in a screen's teardown is caught
                // below and counts as a fault as well.
                screen.pause().stop().destroy();
            } catch (Throwable e) {
                e.printStackTrace();
                // Throwable is caught rather than Exception, so Errors such as assertion or
                // linkage failures are recorded too.
                faults.add(name + ": " + e);
            }
        }
        // Comparing against "" makes the failure message list each fault on its own line.
        assertEquals("", String.join("\n", faults));
    }
}
