package com.renlavel.homework;

import static com.renlavel.homework.HomeworkScenarioTest.day;
import static com.renlavel.homework.HomeworkScenarioTest.pick;
import static com.renlavel.homework.HomeworkScenarioTest.saveHomework;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renlavel.ActivityNavigator;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.homework.help.BradaLorActivity;
import com.renlavel.homework.help.HHWebViewActivity;
import com.renlavel.snoozed.SnoozedManyDialogActivity;
import com.rey.material.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import server.TestServer;

/** Homework help: its pages when the partner is available, the refusals, and when it is not. */
@RunWith(PlannerTestRunner.class)
public class BradaLorTest {
    private TestServer server;

    @After
    public void stop() {
        server.after();
    }

    @Test
    public void walksExplanationConsentAndConfirmToTheSession() throws Exception {
        String id = start(available()).getString("i");
        BradaLorActivity help = openFromSnoozeAlert(id);
        assertEquals(3, pager(help).getAdapter().getCount());
        page(help).findViewById(R.id.consentContinue).performClick();
        ((EditText) page(help).findViewById(R.id.consentFirstName)).setText("Ada");
        page(help).findViewById(R.id.consentGradeLevel).performClick();
        pick("8th Grade");
        page(help).findViewById(R.id.consentContinue).performClick();
        ((EditText) page(help).findViewById(R.id.help_confirm_explanation_edittext)).setText("How do I balance this equation?");
        page(help).findViewById(R.id.help_confirm_submit).performClick();

        Intent session = HomeworkScenarioTest.started(help);
        assertEquals(HHWebViewActivity.class.getName(), session.getComponent().getClassName());
        assertEquals("https://help.example/session", session.getStringExtra("url"));
        assertEquals("https://help.example/session", Robolectric.buildActivity(HHWebViewActivity.class, session)
                .setup().get().<WebView>findViewById(R.id.webView).getUrl());
    }

    @Test
    public void picksTheHomeworkToSend() throws Exception {
        String id = start(available()).getString("i");
        HomeworkActivity home = HomeworkScenarioTest.home().get();
        ActivityNavigator.openBradaLor(home);
        BradaLorActivity help = Screens.openNext(home);
        Screens.waitFor(() -> pager(help).getAdapter() != null);
        assertEquals(4, pager(help).getAdapter().getCount());
        page(help).findViewById(R.id.consentContinue).performClick();
        ExpandableListView list = page(help).findViewById(R.id.list);
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals(2, pager(help).getCurrentItem());
        assertEquals(id, help.getSyncDetails().getString("hi"));
    }

    @Test
    public void consentAndConfirmRefuseMissingDetails() throws Exception {
        String id = start(available()).getString("i");
        BradaLorActivity help = openFromSnoozeAlert(id);
        page(help).findViewById(R.id.consentContinue).performClick();
        page(help).findViewById(R.id.consentContinue).performClick();
        assertEquals("Enter your first name", alertMessage(help));
        ((EditText) page(help).findViewById(R.id.consentFirstName)).setText("Ada");
        page(help).findViewById(R.id.consentContinue).performClick();
        assertEquals("Select your grade level", alertMessage(help));
        page(help).findViewById(R.id.consentGradeLevel).performClick();
        pick("7th Grade");
        page(help).findViewById(R.id.consentContinue).performClick();

        page(help).findViewById(R.id.help_confirm_submit).performClick();
        assertEquals("Enter an explanation of what you need help with.", alertMessage(help));
        ((EditText) page(help).findViewById(R.id.help_confirm_explanation_edittext)).setText("help");
        page(help).findViewById(R.id.help_confirm_submit).performClick();
        assertEquals("Enter a more detailed explanation.", alertMessage(help));
        assertEquals(null, Screens.nextStarted(help));
    }

    @Test
    public void unavailableHelpRemindsWhenItIsBack() throws Exception {
        String id = start(new JSONObject().put("t", "Homework Help").put("ia", false)
                .put("nam", "<p>Back tonight.</p>").put("nad", "2030-01-01T20:00Z")).getString("i");
        BradaLorActivity help = openFromSnoozeAlert(id);
        assertEquals(1, pager(help).getAdapter().getCount());
        page(help).findViewById(R.id.remindButton).performClick();
        assertTrue(help.isFinishing());
        long at = shadowOf((AlarmManager) help.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getTriggerAtMs();
        assertTrue(Math.abs(java.time.Instant.parse("2030-01-01T20:00:00Z").toEpochMilli() - at) < 60000);
    }

    /** The partner's settings when help is available, in the shape the server's data file holds. */
    static JSONObject available() throws Exception {
        return new JSONObject().put("t", "Homework Help").put("ia", true).put("sbt", "Start Live Help")
                .put("surl", "https://help.example/session")
                .put("exp", new JSONObject().put("i", "exp1").put("b", "Live help with your homework.")
                        .put("w", new JSONArray().put("We send your homework.").put("A tutor helps you.")))
                .put("cp", new JSONObject().put("i", "cp1").put("n", true).put("gl", true)
                        .put("glo", new JSONArray().put(new JSONArray().put("7").put("7th Grade")).put(new JSONArray().put("8").put("8th Grade")))
                        .put("tb", "By continuing you agree to the terms.").put("tbt", "Continue"))
                .put("cd", new JSONObject().put("i", "cd1").put("hw", true).put("q", "required"));
    }

    /** Starts the server with these help settings, signs in and stores one homework item. */
    JSONObject start(JSONObject help) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json"))));
        File file = File.createTempFile("server-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.put("help", help).toString().getBytes());
        System.setProperty("server.data", file.getPath());
        try {
            server = new TestServer();
        } finally {
            System.clearProperty("server.data");
        }
        server.before();
        HomeworkScenarioTest.freshStart();
        HomeworkScenarioTest.signIn();
        return saveHomework("Balance equations", "", day(1));
    }

    /** Homework help for this item, opened by the snooze alert's open button. */
    static BradaLorActivity openFromSnoozeAlert(String id) throws Exception {
        SnoozedManyDialogActivity alert = SnoozedManyTest.open(id);
        alert.findViewById(R.id.open_homework).performClick();
        BradaLorActivity help = Screens.openNext(alert);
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
        Screens.settle();
        ViewPager pager = pager(help);
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return page.getView();
    }
}
