/*
 * Checks the calendar's day list against a fixed schedule saved straight into the stores before
 * each test. That schedule has a two-day block rotation, A and B, starting on a coming Monday.
 * Biology meets by weekday time, Art only on block day 1, History only on block day 2, and a
 * homework is due that Monday. The tests pick days with the scenario helpers and read the shown
 * row texts. They check which rows appear, how a no-school event shifts the rotation, and which
 * screen each kind of row opens.
 */
package com.renlavel.activities;

import static com.renlavel.CalendarScenarioTest.choose;
import static com.renlavel.CalendarScenarioTest.shownTexts;
import static com.renlavel.CalendarScenarioTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import app.common.AppUtils;
import app.planner.HomeworkStore;
import app.planner.UserEventsStore;

import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.classes.view.ClassDetailsActivity;
import com.renlavel.homework.view.ViewHomeworkActivity;

import java.util.Calendar;
import java.util.List;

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
 * The calendar's day view: the homework due on the chosen day and the classes that meet then,
 * by weekday class times and by the block-day rotation, and where tapping a row leads.
 */
@RunWith(PlannerTestRunner.class)
public class CalendarTest {
    @Rule
    public final TestServer server = new TestServer();
    private Calendar monday;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        monday = Calendar.getInstance();
        // Stepping one day before the loop means that when today is Monday, the following Monday
        // is used, so the chosen day is always in the future.
        monday.add(Calendar.DAY_OF_MONTH, 1);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DAY_OF_MONTH, 1);
        // Round-tripping through the compact day format keeps only the day part, so the date
        // matches how days are keyed in the stores.
        monday = AppUtils.parseCompactDate(AppUtils.formatDateCompact(monday));
        // Two block days labelled A and B, with the rotation starting on that Monday. Monday is
        // therefore block day 1 and Tuesday block day 2.
        HomeworkStore.saveScheduleSettings(app, 1, 1, new JSONArray("[{\"d\":1,\"l\":\"A\"},{\"d\":2,\"l\":\"B\"}]"), monday, 0, 1);
        // Biology uses weekday times, 08:00 to 09:00 on its listed days. The first test shows
        // those days include Monday but not Tuesday.
        HomeworkStore.saveClassWithSync(app, new JSONObject("{\"i\":\"BIO1234\",\"t\":\"Biology\",\"w\":[{\"t\":1,\"w\":1,\"w1\":[{\"d\":[1,3],\"b\":\"08:00\",\"e\":\"09:00\"}]}]}"));
        // Art meets only on block day 1, which is the Monday.
        HomeworkStore.saveClassWithSync(app, new JSONObject("{\"i\":\"ART1234\",\"t\":\"Art\",\"w\":[{\"t\":2,\"b\":[{\"d\":1,\"b\":[1]}]}]}"));
        // History meets only on block day 2, so on Tuesday in a plain rotation.
        HomeworkStore.saveClassWithSync(app, new JSONObject("{\"i\":\"HIS1234\",\"t\":\"History\",\"w\":[{\"t\":2,\"b\":[{\"d\":2,\"b\":[1]}]}]}"));
        // The homework is due that Monday, so it shows on Monday and not on Tuesday.
        HomeworkStore.saveHomeworkRecordWithSync(app, new JSONObject().put("t", "Lab report").put("k", "BIO1234")
                .put("d", AppUtils.formatDateDashed(monday)).put("p", 1).put("s", 1).put("y", 1));
        // Loads the saved records into the store before any screen reads them.
        HomeworkStore.ensureLoaded(app);
    }

    @Test
    public void theChosenDayShowsItsHomeworkAndClassesByTimeAndBlockDay() throws Exception {
        CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        choose(cal, monday);
        // The day list must have been laid out with a height, so its rows are really on screen.
        assertTrue(cal.findViewById(R.id.dayListFragment).getHeight() > 0);
        List<String> shown = shownTexts(cal);
        assertTrue(shown.toString(), shown.contains("Lab report") && shown.contains("Biology") && shown.contains("Art"));
        assertFalse(shown.contains("History"));

        // Cloned so that moving a day forward leaves the shared monday field untouched.
        Calendar tuesday = (Calendar) monday.clone();
        tuesday.add(Calendar.DAY_OF_MONTH, 1);
        choose(cal, tuesday);
        shown = shownTexts(cal);
        assertTrue(shown.toString(), shown.contains("History"));
        assertFalse(shown.contains("Biology") || shown.contains("Art") || shown.contains("Lab report"));
    }

    @Test
    public void aNoSchoolDayPausesTheBlockRotationButALateStartDoesNot() throws Exception {
        Calendar tuesday = (Calendar) monday.clone(), wednesday = (Calendar) monday.clone();
        tuesday.add(Calendar.DAY_OF_MONTH, 1);
        wednesday.add(Calendar.DAY_OF_MONTH, 2);
        // An all-day event marked "ns" on Tuesday. With Tuesday skipped, Wednesday takes block day
        // 2, so History shows on Wednesday.
        JSONObject off = new JSONObject().put("t", "Snow day").put("ns", true).put("ad", true).put("p", 1)
                .put("d", AppUtils.formatDateDashed(tuesday));
        UserEventsStore.saveCurrentUserEvent(RuntimeEnvironment.getApplication(), off);
        Screens.settle(); // the save rewrites the stored days off in a background task
        CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        choose(cal, wednesday);
        assertTrue(shownTexts(cal).contains("History"));

        // The same event becomes a late start: it is no longer all day and ends at 10:00 on
        // Tuesday. Tuesday is a school day again, so Tuesday is block day 2 (History) and
        // Wednesday is block day 1 (Art).
        off.put("t", "Late start").put("ad", false).put("et", AppUtils.formatUtcTimestamp(tuesday.get(Calendar.YEAR),
                tuesday.get(Calendar.MONTH), tuesday.get(Calendar.DAY_OF_MONTH), 10, 0));
        UserEventsStore.saveCurrentUserEvent(RuntimeEnvironment.getApplication(), off);
        Screens.settle();
        choose(cal, tuesday);
        assertTrue(shownTexts(cal).toString(), shownTexts(cal).contains("History"));
        choose(cal, wednesday);
        assertTrue(shownTexts(cal).contains("Art"));
    }

    @Test
    public void rowsOpenTheHomeworkOrTheClassOfThatDay() throws Exception {
        // Passing the dayKey extra opens the calendar on that Monday without choose. Settling lets
        // the day list fill before rows are tapped.
        CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class,
                new Intent().putExtra("dayKey", AppUtils.formatDateCompact(monday))).setup().get();
        Screens.settle();
        tapRow(cal, "Lab report");
        Intent next = Screens.nextStarted(cal);
        assertEquals(ViewHomeworkActivity.class.getName(), next.getComponent().getClassName());
        // A homework row opens the homework view with the day's compact key and the fromcal flag
        // set.
        assertEquals(AppUtils.formatDateCompact(monday), next.getStringExtra("dayKey"));
        assertTrue(next.getBooleanExtra("fromcal", false));
        tapRow(cal, "Biology");
        next = Screens.nextStarted(cal);
        assertEquals(ClassDetailsActivity.class.getName(), next.getComponent().getClassName());
        // A class row opens the class details for that class's id.
        assertEquals("BIO1234", next.getStringExtra("id"));
    }
}
