/*
 * Checks the homework and classes home-screen widgets under Robolectric, against the TestServer
 * rule, after a fresh install before each test. Each test fills HomeworkStore, then builds a
 * widget through ShadowAppWidgetManager. rows reads the widget's list through its
 * RemoteViewsService factory, and open taps a button, catches the launch intent and replays it
 * through App. The "place" extra is what links each button to the screen App opens.
 */
package com.renlavel.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import app.common.AppUtils;
import app.planner.HomeworkStore;
import app.sync.SyncManager;
import app.sync.SyncTest;

import com.renlavel.App;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.activities.HomeworkLateActivity;
import com.renlavel.activities.HomeworkUpcomingActivity;
import com.renlavel.homework.AddHomeworkActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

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
 * The two home-screen widgets: their counts and rows from the stores, their buttons opening the
 * app at the place each names, and the class widget kept for premium accounts.
 */
@RunWith(PlannerTestRunner.class)
public class WidgetTest {
    @Rule
    public final TestServer server = new TestServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);

    @Before
    public void start() throws Exception {
        SyncTest.freshInstall();
    }

    @Test
    public void homeworkWidgetShowsCountsRowsAndOpensPlaces() throws Exception {
        saveHomework("Late map", -1);
        saveHomework("Quiz today", 0);
        saveHomework("Reading", 1);
        HomeworkStore.ensureLoaded(app);
        // Before sign-up the views are built straight from buildViews; with no account logged in,
        // the inbox count is invisible.
        View loggedOut = new HomeworkSimpleWidget().buildViews(app).apply(app, new FrameLayout(app));
        assertEquals(View.INVISIBLE, loggedOut.findViewById(R.id.inbox).getVisibility());

        SyncTest.signUp("dee@school.example", "secret1");
        // The TreeSet sorts and removes duplicates, so the order of broadcasts and any repeated
        // update for one widget do not affect the assertion.
        Set<String> updated = new TreeSet<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // The short class name is relative to the package, for example
            // ".widgets.HomeworkSimpleWidget".
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())) updated.add(sent.getComponent().getShortClassName());
        }
        assertEquals("[.widgets.ClassesSimpleWidget, .widgets.HomeworkSimpleWidget]", updated.toString());

        int id = shadowOf(widgets).createWidget(HomeworkSimpleWidget.class, R.layout.homework_simple_widget);
        View widget = shadowOf(widgets).getViewFor(id);
        // Of the records due yesterday, today and tomorrow, inbox (which opens upcoming) shows 2
        // and bullseye (which opens late) shows 1.
        assertEquals("2", ((TextView) widget.findViewById(R.id.inbox)).getText().toString());
        assertEquals("1", ((TextView) widget.findViewById(R.id.bullseye)).getText().toString());
        // Every saved record appears as a row, the late one included.
        assertEquals("[Late map, Quiz today, Reading]", rows(HomeworkSimpleRemoteViewsService.class, R.id.homeworktitle).toString());
        assertEquals(HomeworkUpcomingActivity.class.getName(), open(widget, R.id.inbox, "upcominghwks"));
        assertEquals(HomeworkLateActivity.class.getName(), open(widget, R.id.bullseye, "duehwks"));
        assertEquals(AddHomeworkActivity.class.getName(), open(widget, R.id.cliconAddHomework, "addhwk"));
    }

    @Test
    public void classesWidgetIsForPremiumAccounts() throws Exception {
        SyncTest.signUp("eve@school.example", "secret1");
        // Days 1 to 7 from 00:00 to 23:59 put the class in every day, so it is listed whatever day
        // the test runs.
        JSONObject times = new JSONObject().put("d", new JSONArray("[1,2,3,4,5,6,7]")).put("b", "00:00").put("e", "23:59");
        HomeworkStore.saveClassWithSync(app, new JSONObject().put("a", 2).put("t", "Biology")
                .put("w", new JSONArray().put(new JSONObject().put("t", 1).put("w", 1).put("w1", new JSONArray().put(times)))));
        HomeworkStore.ensureLoaded(app);
        int id = shadowOf(widgets).createWidget(ClassesSimpleWidget.class, R.layout.classes_simple_widget);
        View widget = shadowOf(widgets).getViewFor(id);
        // getDay decides whether the widget shows today's or tomorrow's classes, so the expected
        // place follows its answer.
        String place = "today".equals(ClassesSimpleWidget.getDay(app)) ? "viewtodayclasses" : "viewtomorrowclasses";
        assertTrue(((TextView) widget.findViewById(R.id.uilistempty)).getText().toString().contains("only available for premium accounts"));
        // For an unpaid account the list is empty and shows the premium-only message.
        assertEquals(0, rows(ClassesSimpleRemoteViewsService.class, R.id.classtitle).size());

        // A renewal date far in the future makes the account paid, and syncNow brings that status
        // into the app.
        server.setPaid("eve@school.example", "20990101");
        SyncManager.syncNow(app);
        assertEquals("[Biology]", rows(ClassesSimpleRemoteViewsService.class, R.id.classtitle).toString());
        assertEquals(ClassesActivity.class.getName(), open(widget, R.id.titles, place));
    }

    // ---- steps ----

    void saveHomework(String title, int daysFromToday) throws Exception {
        Calendar due = Calendar.getInstance();
        // A negative offset gives a past date, for example -1 is yesterday and 0 is today.
        due.add(Calendar.DAY_OF_YEAR, daysFromToday);
        HomeworkStore.saveHomeworkRecordWithSync(app, SyncTest.homework(title).put("d", AppUtils.formatDateDashed(due)));
    }

    /** The text of one view in every row the widget's list service gives. */
    public static List<String> rows(Class<? extends android.widget.RemoteViewsService> service, int textId) {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created as Android would create it, and its factory is asked for the
        // rows, so the rows come from the same code the launcher uses.
        RemoteViewsFactory factory = Robolectric.buildService(service).create().get().onGetViewFactory(new Intent(app, service));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            View row = factory.getViewAt(i).apply(app, new FrameLayout(app));
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Taps a widget button; checks the place it hands to App and returns the screen App opens. */
    static String open(View widget, int button, String place) throws Exception {
        // getNextStartedActivity removes each intent it returns, so this empty loop drains earlier
        // launches and the intent read after the tap is the tap's own.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before the tap
        }
        widget.findViewById(button).performClick();
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(place, launch.getStringExtra("place"));
        // App receives the widget's intent and routes it by "place"; the screen it starts is the
        // result.
        App app = Robolectric.buildActivity(App.class, launch).setup().get();
        return Screens.nextStarted(app).getComponent().getClassName();
    }
}
