/*
 * Runs the app under Robolectric against a TestServer rule, and signs up a new user before each
 * test. One test saves an event through the calendar screens, checks the queued type 19 change,
 * syncs and reads it back from the server's full state, then removes it and checks the type 20
 * change and that the server has dropped it. Another stores an event, syncs, posts a type 20
 * removal as a second device would, and expects the local store to be empty after the next sync.
 * The third expects a synced hall pass to open a web screen with a "tat" link.
 */
package app.planner;

import static com.renlavel.CalendarScenarioTest.addFromMenu;
import static com.renlavel.CalendarScenarioTest.clickAction;
import static com.renlavel.CalendarScenarioTest.daysFromNow;
import static com.renlavel.CalendarScenarioTest.tapRow;
import static com.renlavel.events.EnsureEventTest.clickDialogButton;
import static com.renlavel.events.EnsureEventTest.pickListItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import app.common.AppUtils;

import com.renlavel.App;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.account.CreateAccountActivity;
import com.renlavel.activities.CalendarActivity;
import com.renlavel.events.EnsureEventActivity;
import com.renlavel.events.ViewEventActivity;
import com.renlavel.homework.help.HHWebViewActivity;
import com.rey.material.widget.EditText;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.TestServer;

/**
 * Events saved and removed by a signed-up user go to the change queue as types 19 and 20, reach
 * the server on the next sync, and a removal made on another device reaches this one; a synced
 * hall pass opens through a temporary link.
 */
@RunWith(PlannerTestRunner.class)
public class EventSyncTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own TestServer.
     */
    @Rule
    public final TestServer server = new TestServer();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs the launcher, opens the screen it starts, then signs up. It waits for a stored user
     * token, because sync and the raw post calls below need it.
     */
    @Before
    public void signUp() throws Exception {
        Screens.openNext(Robolectric.buildActivity(App.class).setup().get());
        Screens.settle();
        CreateAccountActivity signup = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        ((EditText) signup.findViewById(R.id.emailField)).setText("pat@school.example");
        ((EditText) signup.findViewById(R.id.passwordField)).setText("secret12");
        signup.createAccount(signup.findViewById(R.id.emailField));
        Screens.waitFor(() -> !AppUtils.isBlank(UserStore.getUserToken(app)));
    }

    @Test
    public void savedAndRemovedEventsReachTheServer() throws Exception {
        // The "dayKey" extra opens the calendar on tomorrow, so the new event is dated there.
        CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class,
                new Intent().putExtra("dayKey", AppUtils.formatDateCompact(daysFromNow(1)))).setup().get();
        addFromMenu(cal, "Add Event");
        EnsureEventActivity editor = Screens.openNext(cal);
        ((EditText) editor.findViewById(R.id.title)).setText("Debate");
        editor.findViewById(R.id.reminder).performClick();
        // The "1 Day Before" choice comes back below as the queued event's "rm" with "d" of 1.
        pickListItem(editor, "1 Day Before");
        clickAction(editor, R.id.action_save);
        Screens.waitFor(editor::isFinishing);
        // The user has no other events, so the first stored event is the one just saved, and its
        // "i" is the id assigned on save.
        String id = UserEventsStore.loadEvents(app, UserStore.getAuthToken(app)).getJSONObject(0).getString("i");
        // The save must be the newest entry in the change queue.
        JSONObject queued = last(ChangeTracker.getChangesToSync(app));
        assertEquals(19, queued.getInt("t"));
        assertEquals("Debate", queued.getJSONObject("o").getString("t"));
        assertEquals(1, queued.getJSONObject("o").getJSONObject("rm").getInt("d"));

        sync(cal);
        assertEquals("Debate", serverEvent(id).getString("t"));

        // Reloads the calendar after the sync, so the "Debate" row exists to be tapped.
        cal.onSyncSuccess();
        Screens.settle();
        tapRow(cal, "Debate");
        ViewEventActivity viewer = Screens.openNext(cal);
        Screens.settle();
        viewer.findViewById(R.id.removeRow).performClick();
        clickDialogButton(viewer, "Yes");
        // The removal confirmed with "Yes" is now the newest queued change, a type 20 that carries
        // only the event id to the server.
        queued = last(ChangeTracker.getChangesToSync(app));
        assertEquals(20, queued.getInt("t"));
        assertEquals(id, queued.getJSONObject("o").getString("i"));
        sync(cal);
        // After the removal syncs, the server's full state holds no type 19 change with this id.
        assertNull(serverEvent(id));
    }

    @Test
    public void anEventRemovedOnAnotherDeviceGoesHereOnSync() throws Exception {
        CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        JSONObject event = new JSONObject().put("t", "Debate").put("p", 1).put("d", AppUtils.formatDateDashed(daysFromNow(1)));
        // Saving puts an "i" into the event object, which the removal posted below uses.
        UserEventsStore.saveCurrentUserEvent(app, event);
        sync(cal);
        // Sent straight to the server under this account's token, as another device would send it;
        // "noresp" lets the server answer 204, which post handles.
        post("sync", new JSONObject().put("noresp", true).put("c", new JSONArray()
                .put(new JSONObject().put("t", 20).put("o", new JSONObject().put("i", event.getString("i"))))));
        // The second sync pulls that removal down and deletes the local event.
        sync(cal);
        assertEquals(0, UserEventsStore.loadEvents(app, UserStore.getAuthToken(app)).length());
    }

    @Test
    public void aHallPassOpensItsPageThroughATemporaryLink() throws Exception {
        CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // "hp" set to true makes this event a hall pass.
        JSONObject pass = new JSONObject().put("t", "Library pass").put("hp", true).put("p", 1).put("d", AppUtils.formatDateDashed(daysFromNow(0)));
        UserEventsStore.saveCurrentUserEvent(app, pass);
        sync(cal);
        ViewEventActivity viewer = Robolectric.buildActivity(ViewEventActivity.class, new Intent().putExtra("id", pass.getString("i"))).setup().get();
        // The viewer finishes itself once it has started the web screen, so waiting for that
        // ensures the intent was sent.
        Screens.waitFor(viewer::isFinishing);
        Intent web = Screens.nextStarted(viewer);
        assertEquals(HHWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The URL is also the assertion message, so a failure shows the actual link; it must end
        // in view_hall_pass?tat= followed by word characters.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").matches(".*/web/view_hall_pass\\?tat=\\w+"));
    }

    /** Taps the menu's sync button and waits until its progress dialog closes and the queue is sent. */
    private void sync(CalendarActivity cal) throws Exception {
        // Pressing the menu button shows a fragment tagged "syncfrag" while it runs.
        cal.findViewById(R.id.nav_sync).performClick();
        Screens.settle();
        // Both conditions are needed: the fragment being gone alone does not prove the queue went
        // out.
        Screens.waitFor(() -> cal.getSupportFragmentManager().findFragmentByTag("syncfrag") == null
                && ChangeTracker.getChangesToSync(app).length() == 0);
    }

    /**
     * Fails the test on an empty queue rather than throwing an index error.
     */
    private static JSONObject last(JSONArray changes) throws Exception {
        assertTrue(changes.length() > 0);
        return changes.getJSONObject(changes.length() - 1);
    }

    /** The event with this id in the account's full state, as the server gives it to a new device. */
    private JSONObject serverEvent(String id) throws Exception {
        // With "fs" true the server returns the whole account as changes; only type 19 entries
        // hold events.
        JSONArray all = post("sync", new JSONObject().put("fs", true)).getJSONArray("c");
        for (int i = 0; i < all.length(); i++) {
            JSONObject change = all.getJSONObject(i);
            if (change.getInt("t") == 19 && id.equals(change.getJSONObject("o").getString("i"))) return change.getJSONObject("o");
        }
        return null;
    }

    /** A call to the server with this account's token, as another device of the user makes it. */
    private JSONObject post(String path, JSONObject body) throws Exception {
        // Goes over HttpURLConnection, outside the app's own sync code, so the change arrives as
        // it would from another device.
        HttpURLConnection c = (HttpURLConnection) new URL(App.syncBaseUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "OAuth " + UserStore.getUserToken(app));
        c.setRequestProperty("Content-type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A 204 has no body to parse, so an empty object stands for it.
        if (c.getResponseCode() == 204) return new JSONObject();
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
