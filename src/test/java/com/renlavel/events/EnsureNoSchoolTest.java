/*
 * Checks the no-school editor for its three kinds, a day with no school, a late start and an early
 * release, and how the calendar's day view then filters classes. Every test starts from two
 * classes saved in setUp, and opens the editor either from the calendar's add menu or from an
 * intent carrying a day key and kind, or an event id to edit. After each save the test waits for
 * the editor to finish and reads the stored event back through helpers shared with the event
 * editor tests.
 */
package com.renlavel.events;

import static com.renlavel.CalendarScenarioTest.addFromMenu;
import static com.renlavel.CalendarScenarioTest.choose;
import static com.renlavel.CalendarScenarioTest.clickAction;
import static com.renlavel.CalendarScenarioTest.daysFromNow;
import static com.renlavel.CalendarScenarioTest.shownTexts;
import static com.renlavel.CalendarScenarioTest.tapRow;
import static com.renlavel.events.EnsureEventTest.calendar;
import static com.renlavel.events.EnsureEventTest.clickDialogButton;
import static com.renlavel.events.EnsureEventTest.events;
import static com.renlavel.events.EnsureEventTest.onlyEvent;
import static com.renlavel.events.EnsureEventTest.pickListItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import app.common.AppUtils;
import app.planner.HomeworkStore;

import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.activities.CalendarActivity;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.TestServer;

/** Marking days with no school, a late start or an early release, and what the calendar then shows. */
@RunWith(PlannerTestRunner.class)
public class EnsureNoSchoolTest {
    @Rule
    public final TestServer server = new TestServer();

    @Before
    public void setUp() throws Exception {
        // Biology runs 08:00 to 12:00 and Chemistry 11:00 to 12:00, each on days 1 to 7, so both
        // appear on any shown day unless an event removes them.
        for (String cls : new String[] {"Biology,08:00", "Chemistry,11:00"}) {
            String[] c = cls.split(",");
            HomeworkStore.saveClassWithSync(RuntimeEnvironment.getApplication(), new JSONObject().put("t", c[0])
                    .put("w", new org.json.JSONArray("[{\"t\":1,\"w\":1,\"w1\":[{\"d\":[1,2,3,4,5,6,7],\"b\":\"" + c[1] + "\",\"e\":\"12:00\"}]}]")));
        }
        // Loading after both saves lets the calendar opened in each test see the two classes.
        HomeworkStore.ensureLoaded(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aNoSchoolSpanHidesTheClassesOfEachOfItsDaysAndStaysOneWhenEdited() throws Exception {
        Calendar first = daysFromNow(1), middle = daysFromNow(2), last = daysFromNow(3), after = daysFromNow(4);
        CalendarActivity cal = calendar(first);
        addFromMenu(cal, "Add No School Day");
        EnsureNoSchoolActivity editor = Screens.openNext(cal);
        // A no school day has no time field; the late start and early release tests set their time
        // on this field instead.
        assertEquals(View.GONE, editor.timeEdit.getVisibility());
        // Ending three days ahead makes one event spanning days one to three, stored as the first
        // date in d and the last day in rpt.e.
        editor.endDateEdit.setDate(last);
        clickAction(editor, R.id.menu_save);
        Screens.waitFor(editor::isFinishing);

        JSONObject saved = onlyEvent();
        assertEquals("noschoolday", EnsureNoSchoolActivity.defaultType(saved));
        assertEquals(AppUtils.formatDateDashed(first), saved.getString("d"));
        assertEquals(AppUtils.formatDateDashed(last), saved.getJSONObject("rpt").getString("e"));
        choose(cal, middle);
        tapRow(cal, "No School Day");
        EnsureNoSchoolActivity edit = Screens.openNext(cal);
        // Tapping the row on the middle day must open the span's own id, not a separate event for
        // that day.
        assertEquals(saved.getString("i"), edit.getIntent().getStringExtra("id"));
        clickAction(edit, R.id.menu_save);
        Screens.waitFor(edit::isFinishing);
        // Resaving keeps a single event, as onlyEvent checks, now carrying ns set to true.
        assertTrue(onlyEvent().getBoolean("ns"));
        // The calendar moves to the day after and back before the middle day is read again after
        // the edit.
        choose(cal, after);
        choose(cal, middle);
        List<String> shown = shownTexts(cal);
        assertTrue(shown.contains("No School Day"));
        // Neither class may show inside the span, while on day four, outside it, both are back.
        assertFalse(shown.contains("Biology") || shown.contains("Chemistry"));
        choose(cal, after);
        shown = shownTexts(cal);
        assertFalse(shown.contains("No School Day"));
        assertTrue(shown.contains("Biology") && shown.contains("Chemistry"));
    }

    @Test
    public void aLateStartDropsEarlierClassesAndAnEarlyReleaseLaterOnes() throws Exception {
        Calendar late = daysFromNow(1), early = daysFromNow(2);
        CalendarActivity cal = calendar(late);
        addFromMenu(cal, "Add Late Start");
        EnsureNoSchoolActivity editor = Screens.openNext(cal);
        // At 10:00, Biology starting at 08:00 falls before the late start and is dropped, while
        // Chemistry at 11:00 stays.
        editor.timeEdit.setHourMinute(10, 0);
        clickAction(editor, R.id.menu_save);
        Screens.waitFor(editor::isFinishing);
        choose(cal, early);
        addFromMenu(cal, "Add Early Release");
        editor = Screens.openNext(cal);
        // The same 10:00 as an early release reverses this: Biology starting at 08:00 stays and
        // Chemistry starting at 11:00 is dropped.
        editor.timeEdit.setHourMinute(10, 0);
        clickAction(editor, R.id.menu_save);
        Screens.waitFor(editor::isFinishing);

        // The assertions rely on events coming back in save order: the late start first, then the
        // early release.
        assertEquals("latestart", EnsureNoSchoolActivity.defaultType(events().getJSONObject(0)));
        assertEquals("earlyrelease", EnsureNoSchoolActivity.defaultType(events().getJSONObject(1)));
        choose(cal, late);
        List<String> shown = shownTexts(cal);
        assertTrue(shown.toString(), shown.contains("Late Start") && shown.contains("Chemistry") && !shown.contains("Biology"));
        choose(cal, early);
        shown = shownTexts(cal);
        assertTrue(shown.toString(), shown.contains("Early Release") && shown.contains("Biology") && !shown.contains("Chemistry"));
    }

    /** A weekly late start keeps its repeat on a plain save, and loses it once Repeats is set to None. */
    @Test
    public void aLateStartKeepsItsRepeatUntilItIsSetToNone() throws Exception {
        // The noschooltype extra picks the kind directly, without going through the calendar menu.
        EnsureNoSchoolActivity adder = Robolectric.buildActivity(EnsureNoSchoolActivity.class, new Intent()
                .putExtra("dayKey", AppUtils.formatDateCompact(daysFromNow(1))).putExtra("noschooltype", "latestart")).setup().get();
        adder.timeEdit.setHourMinute(10, 0);
        adder.repeatEdit.performClick();
        pickListItem(adder, "Every Week");
        clickAction(adder, R.id.menu_save);
        Screens.waitFor(adder::isFinishing);
        // The same intent opens both later editors on this one stored event.
        Intent edit = new Intent().putExtra("id", onlyEvent().getString("i"));

        EnsureNoSchoolActivity editor = Robolectric.buildActivity(EnsureNoSchoolActivity.class, edit).setup().get();
        clickAction(editor, R.id.menu_save);
        Screens.waitFor(editor::isFinishing);
        // Saving without changes keeps rpt.t at 2, the value the picker's Every Week stored.
        assertEquals(2, onlyEvent().getJSONObject("rpt").getInt("t"));
        editor = Robolectric.buildActivity(EnsureNoSchoolActivity.class, edit).setup().get();
        editor.repeatEdit.performClick();
        pickListItem(editor, "None");
        clickAction(editor, R.id.menu_save);
        Screens.waitFor(editor::isFinishing);
        assertFalse(onlyEvent().has("rpt"));
    }

    @Test
    public void editingLoadsTheStoredDayAndDeleteRemovesIt() throws Exception {
        EnsureNoSchoolActivity adder = Robolectric.buildActivity(EnsureNoSchoolActivity.class, new Intent()
                .putExtra("dayKey", AppUtils.formatDateCompact(daysFromNow(1))).putExtra("noschooltype", "noschoolday")).setup().get();
        // A custom title is set so the edit screen can be checked for loading it.
        adder.titleEdit.setText("Teacher workday");
        clickAction(adder, R.id.menu_save);
        Screens.waitFor(adder::isFinishing);
        String id = onlyEvent().getString("i");

        EnsureNoSchoolActivity editor = Robolectric.buildActivity(EnsureNoSchoolActivity.class, new Intent().putExtra("id", id)).setup().get();
        assertEquals("Teacher workday", editor.titleEdit.getText().toString());
        assertEquals(AppUtils.formatDateDashed(daysFromNow(1)), editor.dateEdit.getStorageFormat());
        // Unlike the time field, the end date field shows when a no school day is edited.
        assertEquals(View.VISIBLE, editor.endDateEdit.getVisibility());
        // Deleting asks for confirmation; after Yes the editor finishes and no events are left.
        editor.findViewById(R.id.editnoschool_deletebutton).performClick();
        clickDialogButton(editor, "Yes");
        assertTrue(editor.isFinishing());
        assertEquals(0, events().length());
    }
}
