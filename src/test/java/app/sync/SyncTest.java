/*
 * Robolectric tests of sync against a TestServer rule, each starting from freshInstall. They check
 * that changes from one install reach a second one after login, that a failed sync (an unknown
 * path, then no network) leaves the change queue intact, that a no-response sync empties it, that
 * a payment-required answer opens the renewal screen, and that an unread announcement in a sync
 * response posts a notification that leads to the announcements screen. The public static helpers
 * at the end drive sign-up, login and screen opening for other test classes, and keep the opened
 * screen controllers in a static list that closeApp and freshInstall empty.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import androidx.core.app.JobIntentService;

import app.common.ApiClient;
import app.planner.ChangeTracker;
import app.planner.HomeworkStore;
import app.planner.UserStore;

import com.brasato.widget.EditText;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.account.CreateAccountActivity;
import com.renlavel.account.NeedRenewalDialogActivity;
import com.renlavel.activities.AnnouncementsActivity;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.activities.LoginActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.TestServer;

/**
 * Sync between two apps of one user against the replacement server: the second app is this one
 * after its storage and the stores' caches are cleared, as a fresh install has them.
 */
@RunWith(PlannerTestRunner.class)
public class SyncTest {
    /**
     * Static so that the shared helpers, called from other test classes, record every screen they
     * open; closeApp pauses and stops them, and freshInstall forgets them.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    @Rule
    public final TestServer server = new TestServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // Clears whatever an earlier test in the same process left in storage and in static state.
        freshInstall();
    }

    @Test
    public void changeOnOneAppReachesTheOther() throws Exception {
        BaseActivity home = signUp("ann@school.example", "secret1");
        JSONObject biology = new JSONObject().put("a", 2).put("t", "Biology");
        // Saving puts an "i" into the class object; the homework below links to it through "k".
        HomeworkStore.saveClassWithSync(app, biology);
        // The "k" link lets the second install show "_class_title" as "Biology" once it has logged
        // in.
        HomeworkStore.saveHomeworkRecordWithSync(app, homework("Cell essay").put("k", biology.getString("i")));
        // The 2 and {"a":1} passed here come back below as the settings' "q" and "rm"."a" on the
        // second install.
        HomeworkStore.saveRefreshSettings(app, new JSONObject().put("a", 1), 2, "", true, true, false, false);
        // Runs the home screen's SyncTask directly on the thread pool and polls until it has
        // finished, instead of going through the sync button.
        AsyncTask<?, ?, ?> sync = home.new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        Screens.waitFor(() -> sync.getStatus() == AsyncTask.Status.FINISHED);
        // An empty queue shows every change was sent before the storage is wiped.
        assertEquals(0, ChangeTracker.getChangesToSync(app).length());

        // From here the app acts as a second install: nothing is stored locally until the login
        // sync runs.
        freshInstall();
        assertEquals(0, HomeworkStore.getAllHomework(app).size());
        logIn("ann@school.example", "secret1");
        // The second install has only one homework item, so index 0 is the essay.
        JSONObject essay = (JSONObject) HomeworkStore.getAllHomework(app).get(0);
        assertEquals("Cell essay", essay.getString("t"));
        assertEquals("Biology", essay.getString("_class_title"));
        JSONObject settings = HomeworkStore.getUserSettings(app);
        assertEquals(2, settings.getInt("q"));
        assertEquals(1, settings.getJSONObject("rm").getInt("a"));
    }

    @Test
    public void failedSyncLeavesTheQueueForTheNextSync() throws Exception {
        signUp("ben@school.example", "secret1");
        HomeworkStore.saveHomeworkRecordWithSync(app, homework("Lab report"));
        String base = App.syncBaseUrl;

        // Under the wrong base path the server answers 404; syncNow returns without throwing, and
        // the one change stays queued.
        App.syncBaseUrl = base + "missing/";
        SyncManager.syncNow(app); // the server answers 404 under an unknown path
        assertEquals(1, ChangeTracker.getChangesToSync(app).length());

        App.syncBaseUrl = base;
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network syncNow must throw NoConnectionException; the AssertionError
        // fails the test if it returns instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            SyncManager.syncNow(app);
            throw new AssertionError("synced without a network");
        } catch (ApiClient.NoConnectionException expected) {
        }
        assertEquals(1, ChangeTracker.getChangesToSync(app).length());

        // Restores the network info saved above, so the third sync sends the change and the queue
        // empties.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        SyncManager.syncNow(app);
        assertEquals(0, ChangeTracker.getChangesToSync(app).length());
    }

    @Test
    public void aNoResponseSyncAnsweredWithNoContentEmptiesTheQueue() throws Exception {
        signUp("dee@school.example", "secret1");
        HomeworkStore.saveHomeworkRecordWithSync(app, homework("Book report"));
        assertEquals(1, ChangeTracker.getChangesToSync(app).length());
        // Relies on the server's 204 reply counting as success, so the queue is emptied with no
        // body to read.
        SyncManager.syncNoResponse(app); // as logout sends it; the server answers 204
        assertEquals(0, ChangeTracker.getChangesToSync(app).length());
    }

    @Test
    public void paymentRequiredOpensRenewal() throws Exception {
        signUp("cal@school.example", "secret1");
        HomeworkStore.saveHomeworkRecordWithSync(app, homework("Poem"));
        // After this the test expects the sync to open the renewal screen and leave the poem's
        // change queued.
        server.setPaid("cal@school.example", "20200101");

        // Starting App with "place" set to "sync" leads to the home screen, whose sync meets the
        // payment answer.
        HomeworkActivity home = openNext(open(App.class, new Intent().putExtra("place", "sync")));
        List<String> started = new ArrayList<>();
        // Gathers the class name of each screen the home screen starts, since others may come
        // before renewal, and stops once renewal appears.
        Screens.waitFor(() -> {
            Intent next = Screens.nextStarted(home);
            if (next != null) started.add(next.getComponent().getClassName());
            return started.contains(NeedRenewalDialogActivity.class.getName());
        });
        assertEquals(1, ChangeTracker.getChangesToSync(app).length());
    }

    @Test
    public void unreadAnnouncementPostsNotificationThatOpensAnnouncements() throws Exception {
        // The unread copy differs only in "i" and in "r" set to false; the toString round trip
        // gives it its own object.
        JSONObject read = new JSONObject().put("i", "An4r7dd").put("th", "Picture day").put("c", "2030-01-01T10:00:00Z").put("r", true);
        JSONObject unread = new JSONObject(read.toString()).put("i", "An5u8nr").put("r", false);
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A type 12 change holding a read announcement must post no notification.
        new SyncResponseHandler(app).handleResponse(new JSONObject().put("c", new JSONArray().put(new JSONObject().put("t", 12).put("o", read))));
        assertEquals(0, shadowOf(notes).size());

        new SyncResponseHandler(app).handleResponse(new JSONObject().put("c", new JSONArray().put(new JSONObject().put("t", 12).put("o", unread))));
        // Takes the intent saved in the notification's PendingIntent; opening App with it must
        // start AnnouncementsActivity next.
        Intent tap = shadowOf(shadowOf(notes).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(AnnouncementsActivity.class.getName(), Screens.nextStarted(open(App.class, tap)).getComponent().getClassName());
    }

    // ---- steps shared with the reminder, widget, settings, theme, file and screen tests ----

    /** A homework item as the add screen saves it. */
    public static JSONObject homework(String title) throws Exception {
        return new JSONObject().put("a", 2).put("s", 1).put("y", 1).put("t", title).put("p", 1).put("d", "2031-01-06");
    }

    /** A new user opens the app and signs up; returns the home screen after its first sync. */
    public static HomeworkActivity signUp(String email, String password) throws Exception {
        // The launcher starts a screen first, which is opened and settled before sign-up, as a new
        // user sees it.
        openNext(open(App.class, null));
        Screens.settle();
        CreateAccountActivity create = open(CreateAccountActivity.class, null);
        ((EditText) create.findViewById(R.id.emailField)).setText(email);
        ((EditText) create.findViewById(R.id.passwordField)).setText(password);
        create.createAccount(null);
        return homeAfterSync(create);
    }

    /** Logs in from the login screen; returns the home screen after the login sync. */
    public static HomeworkActivity logIn(String email, String password) throws Exception {
        openNext(open(App.class, null));
        Screens.settle();
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.emailField)).setText(email);
        ((EditText) login.findViewById(R.id.passwordField)).setText(password);
        login.login(null);
        return homeAfterSync(login);
    }

    /** Opens the home screen the activity started and waits for its sync and widget refresh. */
    static HomeworkActivity homeAfterSync(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found: once next[0] is set the
        // || stops there, so a later poll cannot replace it with null.
        Screens.waitFor(() -> next[0] != null || (next[0] = Screens.nextStarted(from)) != null);
        HomeworkActivity home = open(HomeworkActivity.class, next[0]);
        Screens.settle();
        // Waits until the "syncfrag" fragment is removed, which marks the end of the first sync.
        Screens.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("syncfrag") == null);
        // the widget refresh after a sync broadcasts from its own thread 1.2 seconds later
        Thread.sleep(1500);
        // Settles again so the delayed widget broadcast is handled before the screen is returned.
        Screens.settle();
        return home;
    }

    /** Builds a screen through its start-up and keeps it among the screens the app has open. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the screen through create, start and resume before it is recorded.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /** Opens the next screen the activity started. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openNext(Activity from) throws Exception {
        Intent next = Screens.nextStarted(from);
        // The class is found by name from the started intent's component; the cast to T is
        // unchecked, so the caller must expect the right screen type.
        return open((Class<T>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** The user leaves the app: every open screen is paused and stopped. */
    public static void closeApp() {
        // Goes from newest to oldest, so the last screen opened is paused and stopped first.
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop();
        opened.clear();
    }

    /** Empties the app's storage and the stores' caches, as a fresh install has them. */
    public static void freshInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // list returns null when the directory is missing, which the loop guard allows; removing
        // ".xml" from each file name gives the preference name.
        String[] names = new File(app.getDataDir(), "shared_prefs").list();
        for (int i = 0; names != null && i < names.length; i++) {
            app.getSharedPreferences(names[i].replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
        // These names are cleared as well, so they are empty even when no file for them exists yet
        // in shared_prefs.
        for (String name : new String[] {"hwks", "classes", "cs", "user_app_settings", "lastsync", "widget_info", "ad_info"}) {
            app.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        }
        // Deletes only the top-level files in the files directory.
        for (File file : app.getFilesDir().listFiles()) file.delete();
        for (String db : app.databaseList()) app.deleteDatabase(db);
        // Nulls the stores' static arrays, so the next read loads them again from the now-empty
        // storage.
        HomeworkStore.homeworkArray = null;
        HomeworkStore.classesArray = null;
        HomeworkStore.settingsArray = null;
        HomeworkStore.announcementsArray = null;
        // Reloads the change queue and the session from the cleared storage.
        ChangeTracker.loadChanges(app);
        UserStore.loadSession(app);
        opened.clear();
        UserStore.deviceToken = null;
        // Reflection resets BaseActivity's static activityCount field to 0 for the new run.
        Field count = BaseActivity.class.getDeclaredField("activityCount");
        count.setAccessible(true);
        count.setInt(null, 0);
        // Empties JobIntentService's static map of work enqueuers, so none kept from an earlier
        // test is used again.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }
}
