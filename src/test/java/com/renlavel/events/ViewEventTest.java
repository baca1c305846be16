/*
 * Robolectric tests that store events straight into UserEventsStore for a day two days ahead. Each
 * test opens ViewEventActivity the way the calendar's day list does, with an event id and a
 * compact day key, then checks what the viewer shows, saves on Back, deletes, downloads and
 * refuses. The helpers event, utc and store build and save event JSON for that fixed day, and
 * store returns the id the save puts under "i". Shared steps come from CalendarScenarioTest and
 * EnsureEventTest. setUp must run before any viewer is built, because viewer() passes dayKey.
 */
package com.renlavel.events;

import static com.renlavel.CalendarScenarioTest.addFromMenu;
import static com.renlavel.CalendarScenarioTest.clickAction;
import static com.renlavel.CalendarScenarioTest.daysFromNow;
import static com.renlavel.CalendarScenarioTest.tapRow;
import static com.renlavel.CalendarScenarioTest.views;
import static com.renlavel.events.EnsureEventTest.calendar;
import static com.renlavel.events.EnsureEventTest.clickDialogButton;
import static com.renlavel.events.EnsureEventTest.dialogText;
import static com.renlavel.events.EnsureEventTest.dialogs;
import static com.renlavel.events.EnsureEventTest.events;
import static com.renlavel.events.EnsureEventTest.onlyEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.common.AppUtils;
import app.planner.UserEventsStore;

import com.brasato.util.KeyValueEditText;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.activities.CalendarActivity;
import com.renlavel.homework.HomeworkScenarioTest;
import com.rey.material.widget.DatePicker;
import com.rey.material.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.TestServer;

/** Viewing an event from the calendar in ViewEventActivity, and editing or deleting it there. */
@RunWith(PlannerTestRunner.class)
public class ViewEventTest {
    /**
     * Starts the test server for each test, so that the sync calls and the attachment upload made
     * during a test have an endpoint to reach.
     */
    @Rule
    public final TestServer server = new TestServer();
    /**
     * Fixed for each test instance: every stored event is dated on this day, utc() builds its
     * times on it, and calendar(day) opens the calendar there.
     */
    private final Calendar day = daysFromNow(2);
    private String dayKey;

    @Before
    public void setUp() {
        // Compact form of day, passed as the dayKey extra so the viewer knows which day was
        // tapped; the repeating-delete test queries the store with the same key.
        dayKey = AppUtils.formatDateCompact(day);
    }

    @Test
    public void aTappedEventShowsItsDetailsAndEditOpensTheEditor() throws Exception {
        // The event gets an end time under "et" and notes under "n"; the time row is expected to
        // read start, " - ", end, each formatted by formatTimeOfDay, e.g. 19:00 and 20:30.
        String id = store(event("Recital").put("p", 2).put("d", utc(19, 0)).put("et", utc(20, 30)).put("n", "wear black"));
        CalendarActivity cal = calendar(day);
        tapRow(cal, "Recital");
        // openNext builds the activity that the row tap started; settle lets its loading finish
        // before any text is read.
        ViewEventActivity viewer = Screens.openNext(cal);
        Screens.settle();
        assertEquals("Recital", text(viewer, R.id.resourceTitle));
        assertEquals(AppUtils.formatTimeOfDay(viewer, 19, 0) + " - " + AppUtils.formatTimeOfDay(viewer, 20, 30), text(viewer, R.id.tv_A_B_time));
        assertEquals("wear black", notes(viewer).getText().toString());
        clickAction(viewer, R.id.menu_edit);
        // The edit action must hand EnsureEventActivity the same stored id that the viewer was
        // opened with.
        Intent edit = Screens.nextStarted(viewer);
        assertEquals(EnsureEventActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getStringExtra("id"));
    }

    @Test
    public void aNewDateAndNotesAreSavedOnBack() throws Exception {
        String id = store(event("Recital"));
        ViewEventActivity viewer = viewer(id);
        notes(viewer).setText("tickets at the door");
        // The due-date row opens a dialog holding a DatePicker; setting it six days ahead moves
        // the saved date from two days ahead to six. This picker takes day, month and year in that
        // order.
        viewer.findViewById(R.id.tv_A_B_dueDate).performClick();
        Screens.settle();
        Calendar later = daysFromNow(6);
        DatePicker picker = views(dialogs(viewer).get(0), DatePicker.class).get(0);
        picker.setDate(later.get(Calendar.DAY_OF_MONTH), later.get(Calendar.MONTH), later.get(Calendar.YEAR));
        clickDialogButton(viewer, "Ok");
        // Nothing is written before Back, so the wait for the viewer to finish comes before the
        // store is read.
        viewer.onBackPressed();
        Screens.waitFor(viewer::isFinishing);
        assertEquals("tickets at the door", onlyEvent().getString("n"));
        assertEquals(AppUtils.formatDateDashed(later), onlyEvent().getString("d"));
    }

    @Test
    public void deleteAsksFirstAndARepeatingEventCanLoseJustThisDay() throws Exception {
        String once = store(event("Recital"));
        ViewEventActivity viewer = viewer(once);
        // Cancel must leave the one event in place; the second tap confirmed with Yes removes it
        // and closes the viewer.
        viewer.findViewById(R.id.removeRow).performClick();
        clickDialogButton(viewer, "Cancel");
        assertEquals(1, events().length());
        viewer.findViewById(R.id.removeRow).performClick();
        clickDialogButton(viewer, "Yes");
        assertTrue(viewer.isFinishing());
        assertEquals(0, events().length());

        // A repeating event that ends 40 days ahead. Choosing "This one" keeps the event but lists
        // day under rpt.ed, so the store returns nothing for dayKey while the series itself stays.
        String weekly = store(event("Choir").put("rpt", new JSONObject().put("t", 2).put("e", AppUtils.formatDateDashed(daysFromNow(40)))));
        viewer = viewer(weekly);
        viewer.findViewById(R.id.removeRow).performClick();
        clickDialogButton(viewer, "This one");
        JSONObject left = onlyEvent();
        assertEquals(AppUtils.formatDateDashed(day), left.getJSONObject("rpt").getJSONArray("ed").getString(0));
        assertEquals(0, UserEventsStore.getEventsForDay(viewer, app.planner.UserStore.getAuthToken(viewer), dayKey, false).length());
    }

    /** An event that a sync removed meanwhile opens an empty viewer, which Back closes. */
    @Test
    public void aRemovedEventOpensAnEmptyViewerThatBackCloses() throws Exception {
        String id = store(event("Recital"));
        // The event is saved and then removed without a sync, so the id handed to the viewer
        // matches no stored event.
        UserEventsStore.removeUserEventSilently(RuntimeEnvironment.getApplication(), app.planner.UserStore.getAuthToken(RuntimeEnvironment.getApplication()), id);
        ViewEventActivity viewer = viewer(id);
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }

    /** A viewer keeps its own event when another opens on top of it, and one event page when it is recreated. */
    @Test
    public void aViewerKeepsItsEventUnderAnotherAndOnePageWhenRecreated() throws Exception {
        String recital = store(event("Recital"));
        // The first viewer is kept through its controller so it can still be reached after a
        // second viewer on another event is built over it.
        ActivityController<ViewEventActivity> first = Robolectric.buildActivity(ViewEventActivity.class,
                new Intent().putExtra("id", recital).putExtra("dayKey", dayKey)).setup();
        viewer(store(event("Choir")));
        // Its edit action must still carry the Recital id, not the Choir id opened after it.
        clickAction(first.get(), R.id.menu_edit);
        assertEquals(recital, Screens.nextStarted(first.get()).getStringExtra("id"));

        // recreate goes through the configuration-change path; afterwards fragContent must hold
        // exactly one child, not a restored page plus a new one.
        first.recreate();
        Screens.settle();
        assertEquals(1, ((ViewGroup) first.get().findViewById(R.id.fragContent)).getChildCount());
    }

    /** An attached file opens; a shorter copy that a broken download left behind is fetched again. */
    @Test
    public void anAttachmentLeftHalfDownloadedIsFetchedAgain() throws Exception {
        // Signs in a fresh account and posts the file body, Base64-encoded under "p", to
        // private-files; the returned record is attached to the event under "fi".
        String token = HomeworkScenarioTest.signIn();
        JSONObject file = HomeworkScenarioTest.post("private-files", token, new JSONObject().put("n", "program.txt")
                .put("c", "text/plain").put("p", Base64.getEncoder().encodeToString("Act one, act two".getBytes())));
        ViewEventActivity viewer = viewer(store(event("Recital").put("fi", new JSONArray().put(file))));
        // Leaves a 7-byte "Act one" where the viewer keeps downloads, shorter than the 16-byte
        // upload; tapping the row must fetch the file again before an ACTION_VIEW intent is sent.
        File partial = new File(viewer.getExternalFilesDir(null), "program.txt");
        Files.writeString(partial.toPath(), "Act one");
        ListView list = viewer.findViewById(R.id.resourceListView);
        // Drops the starts made so far, so the only intent seen is the one the tap triggers.
        shadowOf(viewer).clearNextStartedActivities();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The download finishes later than the click, so the test polls until an activity start is
        // recorded.
        Screens.waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(viewer).getNextStartedActivity().getAction());
        assertEquals("Act one, act two", Files.readString(partial.toPath()));
    }

    @Test
    public void aCustomReminderTimeIsRefusedOnARepeatingEvent() throws Exception {
        // Sets a custom "c" reminder time on day for a repeating event; on Back the viewer must
        // show the refusal, stay open and leave "rm" out of the stored event.
        String weekly = store(event("Choir").put("rpt", new JSONObject().put("t", 2).put("e", AppUtils.formatDateDashed(daysFromNow(40)))));
        ViewEventActivity viewer = viewer(weekly);
        ((KeyValueEditText) viewer.findViewById(R.id.editReminder)).setTextAndKeyValue("Friday 9:00 AM", "c", utc(9, 0));
        viewer.onBackPressed();
        Screens.settle();
        assertTrue(dialogText(viewer).contains("Repeating assignments cannot have a custom reminder time."));
        assertFalse(viewer.isFinishing());
        assertFalse(onlyEvent().has("rm"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void aLargeLandscapeScreenUsesTheDialogEditorsAndViewer() throws Exception {
        CalendarActivity cal = calendar(day);
        // A no-school day is saved first, so the final count of 2 checks that both it and the
        // event reached the events store.
        addFromMenu(cal, "Add No School Day");
        EnsureNoSchoolDialogActivity noSchool = Screens.openNext(cal);
        clickAction(noSchool, R.id.menu_save);
        Screens.waitFor(noSchool::isFinishing);
        addFromMenu(cal, "Add Event");
        EnsureEventDialogActivity editor = Screens.openNext(cal);
        editor.titleEdit.setText("Recital");
        clickAction(editor, R.id.action_save);
        Screens.waitFor(editor::isFinishing);
        // Calling onSyncSuccess directly makes the calendar reload its list, so the new Recital
        // row can be tapped.
        cal.onSyncSuccess();
        Screens.settle();
        tapRow(cal, "Recital");
        ViewEventDialogActivity viewer = Screens.openNext(cal);
        Screens.settle();
        assertEquals("Recital", text(viewer, R.id.resourceTitle));
        assertEquals(2, events().length());
    }

    private JSONObject event(String title) throws Exception {
        // Base event dated on day, with "ns" and "ad" false and "p" 1; tests add or override keys
        // with put, which replaces an existing value.
        return new JSONObject().put("t", title).put("ns", false).put("ad", false).put("p", 1).put("d", AppUtils.formatDateDashed(day));
    }

    private String utc(int hour, int minute) {
        // UTC timestamp string for hour:minute on day; e.g. utc(19, 0) gives 19:00 on that date.
        // The month is passed on as Calendar holds it.
        return AppUtils.formatUtcTimestamp(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), hour, minute);
    }

    private static String store(JSONObject event) throws Exception {
        // The save fills in "i" on the passed object, which is read back after the homework store
        // is loaded so screens opened next see the event.
        UserEventsStore.saveCurrentUserEvent(RuntimeEnvironment.getApplication(), event);
        app.planner.HomeworkStore.ensureLoaded(RuntimeEnvironment.getApplication());
        return event.getString("i");
    }

    /** The viewer as the calendar's day list opens it. */
    private ViewEventActivity viewer(String id) throws InterruptedException {
        // Built with the id and dayKey extras and run through setup, then settled so loading that
        // follows creation ends before views are read.
        ViewEventActivity viewer = Robolectric.buildActivity(ViewEventActivity.class,
                new Intent().putExtra("id", id).putExtra("dayKey", dayKey)).setup().get();
        Screens.settle();
        return viewer;
    }

    private static EditText notes(ViewEventActivity viewer) {
        return (EditText) viewer.findViewById(R.id.editDescription);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
