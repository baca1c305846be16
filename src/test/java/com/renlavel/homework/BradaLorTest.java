/*
 * Robolectric tests for the homework help flow, which is a pager of pages started from the details
 * screen, the home screen or the snooze alert. It walks the flow through to the help session URL
 * and checks the consent and confirm refusals, the unavailable page's reminder alarm, and a failed
 * settings fetch. The server is not a rule: each test first calls start, which can rewrite the
 * "help" entry of the server's data file into a temp file before building the server, and stop
 * ends it. The helpers page and alertMessage settle or run the main looper before reading the
 * screen, so they reflect the last click.
 */
package com.renlavel.homework;

import static com.renlavel.homework.HomeworkScenarioTest.day;
import static com.renlavel.homework.HomeworkScenarioTest.pick;
import static com.renlavel.homework.HomeworkScenarioTest.saveHomework;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.dialog.IndeterminateProgressDialogFragment;
import app.sync.SyncManager;

import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.MyHwApplication;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.homework.help.BradaLorActivity;
import com.renlavel.homework.help.HHWebViewActivity;
import com.renlavel.homework.view.ViewHomeworkActivity;
import com.renlavel.snoozed.SnoozedManyDialogActivity;
import com.rey.material.widget.EditText;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import server.TestServer;

/** Homework help: from the details' Help button through its pages to the server's session, the refusals, and when it is not available. */
@RunWith(PlannerTestRunner.class)
public class BradaLorTest {
    /**
     * Set by start, which every test calls before anything else.
     */
    private TestServer server;

    @After
    public void stop() {
        server.after();
    }

    @Test
    public void helpButtonOnTheDetailsWalksExplanationConsentAndConfirmToTheSession() throws Exception {
        // null keeps the help settings from the server's data file.
        start(null);
        SyncManager.syncNow(MyHwApplication.getAppContext());
        // Opens the details of the single item that start stored.
        ViewHomeworkActivity details = HomeworkScenarioTest.openRow(HomeworkScenarioTest.home().get(), 0, 1);
        Button button = details.findViewById(R.id.homeworkButton);
        assertEquals("Get live help with this homework", button.getText().toString());
        button.performClick();
        BradaLorActivity help = openHelp(details);
        // Started from details, the pager has 3 pages; started from home it has 4, the extra one
        // being the homework list that picksTheHomeworkToSend uses.
        assertEquals(3, pager(help).getAdapter().getCount());
        // The first Continue leaves the opening page. The second, after name and grade are set,
        // leaves the consent page.
        page(help).findViewById(R.id.consentContinue).performClick();
        ((EditText) page(help).findViewById(R.id.consentFirstName)).setText("Ada");
        page(help).findViewById(R.id.consentGradeLevel).performClick();
        pick("8th Grade");
        page(help).findViewById(R.id.consentContinue).performClick();
        ((EditText) page(help).findViewById(R.id.help_confirm_explanation_edittext)).setText("How do I balance this equation?");
        page(help).findViewById(R.id.help_confirm_submit).performClick();

        Intent session = HomeworkScenarioTest.started(help);
        assertEquals(HHWebViewActivity.class.getName(), session.getComponent().getClassName());
        String url = session.getStringExtra("url");
        // The session URL is built on App.syncBaseUrl, with the help-session path and a "tat"
        // query.
        assertTrue(url.startsWith(App.syncBaseUrl + "web/help_session?tat="));
        // Builds the web view screen from the started intent and checks that it loads exactly that
        // URL.
        assertEquals(url, Robolectric.buildActivity(HHWebViewActivity.class, session)
                .setup().get().<WebView>findViewById(R.id.webView).getUrl());
        // Fetches the page from the test server; finding the typed explanation there shows that
        // the submission reached the session.
        assertTrue(new String(new URL(url).openStream().readAllBytes()).contains("How do I balance this equation?"));
    }

    @Test
    public void picksTheHomeworkToSend() throws Exception {
        String id = start(null).getString("i");
        HomeworkActivity home = HomeworkScenarioTest.home().get();
        // No homework is chosen when help is opened from home, so the pager has a page for
        // choosing one.
        ActivityNavigator.openBradaLor(home);
        BradaLorActivity help = openHelp(home);
        assertEquals(4, pager(help).getAdapter().getCount());
        page(help).findViewById(R.id.consentContinue).performClick();
        ExpandableListView list = page(help).findViewById(R.id.list);
        // Clicking list position 2 moves the pager to page 2 and records that item's id under "hi"
        // in the sync details.
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals(2, pager(help).getCurrentItem());
        assertEquals(id, help.getSyncDetails().getString("hi"));
    }

    @Test
    public void consentAndConfirmRefuseMissingDetails() throws Exception {
        String id = start(null).getString("i");
        BradaLorActivity help = openFromSnoozeAlert(id);
        // The first tap leaves the opening page. The second, with the name still empty, is
        // refused.
        page(help).findViewById(R.id.consentContinue).performClick();
        page(help).findViewById(R.id.consentContinue).performClick();
        assertEquals("Enter your first name", alertMessage(help));
        ((EditText) page(help).findViewById(R.id.consentFirstName)).setText("Ada");
        page(help).findViewById(R.id.consentContinue).performClick();
        // The name is set, so the refusal now comes from the missing grade level.
        assertEquals("Select your grade level", alertMessage(help));
        page(help).findViewById(R.id.consentGradeLevel).performClick();
        pick("7th Grade");
        page(help).findViewById(R.id.consentContinue).performClick();

        page(help).findViewById(R.id.help_confirm_submit).performClick();
        assertEquals("Enter an explanation of what you need help with.", alertMessage(help));
        ((EditText) page(help).findViewById(R.id.help_confirm_explanation_edittext)).setText("help");
        page(help).findViewById(R.id.help_confirm_submit).performClick();
        assertEquals("Enter a more detailed explanation.", alertMessage(help));
        // No activity was started after any of the refusals.
        assertEquals(null, Screens.nextStarted(help));
    }

    @Test
    public void unavailableHelpRemindsWhenItIsBack() throws Exception {
        // These settings replace the "help" entry; with them the screen shows a single page, and
        // the "nad" time is what the reminder alarm must match.
        String id = start(new JSONObject().put("t", "Homework Help").put("ia", false)
                .put("nam", "<p>Back tonight.</p>").put("nad", "2030-01-01T20:00Z")).getString("i");
        BradaLorActivity help = openFromSnoozeAlert(id);
        assertEquals(1, pager(help).getAdapter().getCount());
        page(help).findViewById(R.id.remindButton).performClick();
        assertTrue(help.isFinishing());
        // Reads the trigger time of the next alarm that Robolectric's shadow AlarmManager holds.
        long at = shadowOf((AlarmManager) help.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getTriggerAtMs();
        // Allows up to 60000 ms, one minute, either side of the "nad" time.
        assertTrue(Math.abs(java.time.Instant.parse("2030-01-01T20:00:00Z").toEpochMilli() - at) < 60000);
    }

    @Test
    public void aFailedSessionFetchShowsTheTryAgainMessage() throws Exception {
        start(null);
        HomeworkActivity home = HomeworkScenarioTest.home().get();
        // The API server is stopped before help opens, so the settings fetch fails.
        server.api.stop();
        ActivityNavigator.openBradaLor(home);
        BradaLorActivity help = Screens.openNext(home);
        // Waits until the progress fragment under "dialog" has been replaced, here by the failure
        // alert.
        Screens.waitFor(() -> !(help.getSupportFragmentManager().findFragmentByTag("dialog") instanceof IndeterminateProgressDialogFragment));
        DialogFragment alert = (DialogFragment) help.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(List.of("Mentored Unavailable", "Ok", "unavailable"), Screens.texts(alert.getDialog().getWindow().getDecorView()));
        // The pager never gets an adapter when the fetch fails.
        assertEquals(null, pager(help).getAdapter());
    }

    /** Starts the server with these help settings (null: the data file's), signs in and stores one homework item. */
    JSONObject start(JSONObject help) throws Exception {
        if (help != null) {
            // The path is relative to the working directory of the test run.
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json"))));
            File file = File.createTempFile("server-data", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), data.put("help", help).toString().getBytes());
            // The property is set only around the server's constructor and cleared in finally,
            // even if construction throws, so it does not carry into later tests.
            System.setProperty("server.data", file.getPath());
        }
        try {
            server = new TestServer();
        } finally {
            System.clearProperty("server.data");
        }
        // Since the server is not a rule here, its setup is called by hand.
        server.before();
        HomeworkScenarioTest.freshStart();
        HomeworkScenarioTest.signIn();
        // The returned record is due tomorrow; its "i" field is the id that several tests need.
        return saveHomework("Balance equations", "", day(1));
    }

    /** Homework help for this item, opened by the snooze alert's open button. */
    static BradaLorActivity openFromSnoozeAlert(String id) throws Exception {
        SnoozedManyDialogActivity alert = SnoozedManyTest.open(id);
        alert.findViewById(R.id.open_homework).performClick();
        return openHelp(alert);
    }

    /** Opens the help screen this screen started, once the partner's settings are in. */
    static BradaLorActivity openHelp(Activity from) throws Exception {
        BradaLorActivity help = Screens.openNext(from);
        // The adapter is set once the help settings arrive, so waiting for it means the pages
        // exist.
        Screens.waitFor(() -> pager(help).getAdapter() != null);
        return help;
    }

    /** The message of the alert on screen. */
    static String alertMessage(BradaLorActivity help) {
        ShadowLooper.idleMainLooper();
        DialogFragment alert = (DialogFragment) help.getSupportFragmentManager().findFragmentByTag("dialog");
        return alert.getDialog().<TextView>findViewById(android.R.id.message).getText().toString();
    }

    static ViewPager pager(BradaLorActivity help) {
        return help.findViewById(R.id.pager);
    }

    /** The view of the page on screen. */
    static View page(BradaLorActivity help) throws Exception {
        // Settles first so that page changes from earlier clicks have finished.
        Screens.settle();
        ViewPager pager = pager(help);
        // Asks the adapter for the fragment at the current position and returns its view.
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return page.getView();
    }
}
