/*
 * Drives the event editor through Robolectric the way the calendar and plain intents open it, then
 * checks what the user's event store loads back. A test builds the screen either from the
 * calendar's add menu or with an intent carrying a day key or an event id, edits its fields, taps
 * save and waits until the activity is finishing before reading the store. The static helpers at
 * the end (calendar, events, onlyEvent and the dialog helpers) are also imported by the no-school
 * tests, so changing them changes both test classes.
 */
package com.renlavel.events;

import static com.renlavel.CalendarScenarioTest.addFromMenu;
import static com.renlavel.CalendarScenarioTest.choose;
import static com.renlavel.CalendarScenarioTest.clickAction;
import static com.renlavel.CalendarScenarioTest.daysFromNow;
import static com.renlavel.CalendarScenarioTest.shownTexts;
import static com.renlavel.CalendarScenarioTest.texts;
import static com.renlavel.CalendarScenarioTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.common.AppUtils;
import app.planner.UserEventsStore;
import app.planner.UserStore;

import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.activities.CalendarActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.TestServer;

/** Adding and editing an event in EnsureEventActivity, as the calendar and the event viewer open it. */
@RunWith(PlannerTestRunner.class)
public class EnsureEventTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets its own
     * TestServer rule.
     */
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void addsATimedWeeklyEventOnTheChosenDay() throws Exception {
        // The calendar is opened on this day, and the editor it starts must carry it as its date,
        // which the dashed-date assertion below checks.
        Calendar day = daysFromNow(2);
        CalendarActivity cal = calendar(day);
        addFromMenu(cal, "Add Event");
        EnsureEventActivity editor = Screens.openNext(cal);
        assertEquals(AppUtils.formatDateDashed(day), editor.dateEdit.getStorageFormat());
        editor.titleEdit.setText("Chess club");
        editor.startTimeEdit.setHourMinute(16, 0);
        editor.endTimeEdit.setHourMinute(17, 15);
        editor.repeatEdit.performClick();
        // The repeat picker is a list dialog; choosing Every Week here is what the assertion on
        // rpt.t equal to 2 later checks.
        pickListItem(editor, "Every Week");
        clickAction(editor, R.id.action_save);
        // Saving finishes the activity asynchronously, so the test polls until it is finishing
        // before it reads the store.
        Screens.waitFor(editor::isFinishing);

        JSONObject saved = onlyEvent();
        assertEquals("Chess club", saved.getString("t"));
        assertEquals(2, saved.getInt("p"));
        // The stored end is the chosen day at 17:15 passed through formatUtcTimestamp; the 16:00
        // start is set but not checked here.
        assertEquals(AppUtils.formatUtcTimestamp(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 17, 15), saved.getString("et"));
        assertEquals(2, saved.getJSONObject("rpt").getInt("t"));
        // Nine days from now is seven days after the event's day, the same weekday one week later,
        // so the event can only appear there through its weekly repeat.
        Calendar nextWeek = daysFromNow(9);
        choose(cal, nextWeek);
        assertTrue(shownTexts(cal).contains("Chess club"));
    }

    @Test
    public void aMissingTitleIsRefusedAndTheScreenStays() throws Exception {
        // Opened straight with a day key for tomorrow and no id, so the editor starts a new event
        // rather than loading one.
        EnsureEventActivity editor = Robolectric.buildActivity(EnsureEventActivity.class,
                new Intent().putExtra("dayKey", AppUtils.formatDateCompact(daysFromNow(1)))).setup().get();
        // A title of only spaces must be refused: after save and then back, the screen is still
        // open, nothing is stored and the static saving dialog is not attached.
        editor.titleEdit.setText("   ");
        clickAction(editor, R.id.action_save);
        Screens.settle();
        editor.onBackPressed();
        Screens.settle();
        assertFalse(editor.isFinishing());
        assertEquals(0, events().length());
        assertFalse(EnsureEventActivity.savingDialog.isAdded());
    }

    @Test
    public void anEndBeforeTheStartIsNotKept() throws Exception {
        EnsureEventActivity editor = Robolectric.buildActivity(EnsureEventActivity.class,
                new Intent().putExtra("dayKey", AppUtils.formatDateCompact(daysFromNow(1)))).setup().get();
        editor.titleEdit.setText("Study group");
        editor.startTimeEdit.setHourMinute(14, 0);
        // The end, 13:00, is an hour before the 14:00 start; the saved event must then lack et
        // altogether while its d still begins with tomorrow's dashed date.
        editor.endTimeEdit.setHourMinute(13, 0);
        clickAction(editor, R.id.action_save);
        Screens.waitFor(editor::isFinishing);
        JSONObject saved = onlyEvent();
        assertFalse(saved.has("et"));
        assertTrue(saved.getString("d").startsWith(AppUtils.formatDateDashed(daysFromNow(1))));
    }

    @Test
    public void editingChangesTheStoredEventInPlaceAndDeleteRemovesIt() throws Exception {
        JSONObject stored = new JSONObject().put("t", "Dentist").put("n", "bring card").put("p", 1).put("d", AppUtils.formatDateDashed(daysFromNow(1)));
        UserEventsStore.saveCurrentUserEvent(RuntimeEnvironment.getApplication(), stored);
        // saveCurrentUserEvent writes the new id into this same object, which is why "i" can be
        // read from it right after the save.
        String id = stored.getString("i");

        // An intent with only an id opens the editor on that stored event and fills its fields
        // from it.
        EnsureEventActivity editor = Robolectric.buildActivity(EnsureEventActivity.class, new Intent().putExtra("id", id)).setup().get();
        assertEquals("Dentist", editor.titleEdit.getText().toString());
        assertEquals("bring card", editor.notesEdit.getText().toString());
        assertEquals(AppUtils.formatDateDashed(daysFromNow(1)), editor.dateEdit.getStorageFormat());
        editor.titleEdit.setText("Orthodontist");
        clickAction(editor, R.id.action_save);
        Screens.waitFor(editor::isFinishing);
        assertEquals("Orthodontist", onlyEvent().getString("t"));
        // The id is unchanged and onlyEvent proves no second copy exists, so the edit replaced the
        // stored event in place.
        assertEquals(id, onlyEvent().getString("i"));

        EnsureEventActivity again = Robolectric.buildActivity(EnsureEventActivity.class, new Intent().putExtra("id", id)).setup().get();
        // Delete asks for confirmation first; only after Yes does the screen finish and the store
        // become empty.
        again.findViewById(R.id.delete_button).performClick();
        clickDialogButton(again, "Yes");
        assertTrue(again.isFinishing());
        assertEquals(0, events().length());
    }

    @Test
    public void aRepeatSetToNoneIsDropped() throws Exception {
        // A stored repeat with t 2 and an end forty days out must be shown by the editor as Every
        // Week.
        JSONObject stored = new JSONObject().put("t", "Choir").put("p", 1).put("d", AppUtils.formatDateDashed(daysFromNow(1)))
                .put("rpt", new JSONObject().put("t", 2).put("e", AppUtils.formatDateDashed(daysFromNow(40))));
        UserEventsStore.saveCurrentUserEvent(RuntimeEnvironment.getApplication(), stored);

        EnsureEventActivity editor = Robolectric.buildActivity(EnsureEventActivity.class, new Intent().putExtra("id", stored.getString("i"))).setup().get();
        assertEquals("Every Week", editor.repeatEdit.getText().toString());
        editor.repeatEdit.performClick();
        pickListItem(editor, "None");
        clickAction(editor, R.id.action_save);
        Screens.waitFor(editor::isFinishing);
        // Choosing None removes the rpt key entirely instead of storing an empty repeat.
        assertFalse(onlyEvent().has("rpt"));
    }

    @Test
    public void aReminderNeedsAnAccount() throws Exception {
        // Built with no extras and nothing in this test signs in, so tapping the reminder field
        // shows the account-needed dialog and the reminder key stays null.
        EnsureEventActivity editor = Robolectric.buildActivity(EnsureEventActivity.class).setup().get();
        editor.reminderEdit.performClick();
        Screens.settle();
        assertTrue(dialogText(editor).contains("account is needed to setup reminders"));
        assertNull(editor.reminderEdit.getKeyString());
    }

    /** The calendar opened on a day, as screens that pass a day key open it. */
    public static CalendarActivity calendar(Calendar day) throws InterruptedException {
        CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class,
                new Intent().putExtra("dayKey", AppUtils.formatDateCompact(day))).setup().get();
        // Settling lets the calendar's background loading reach the main thread before a test
        // reads or taps it.
        Screens.settle();
        return cal;
    }

    public static JSONArray events() {
        // Events are read for whatever auth token the user store holds at the moment of the call.
        return UserEventsStore.loadEvents(RuntimeEnvironment.getApplication(), UserStore.getAuthToken(RuntimeEnvironment.getApplication()));
    }

    public static JSONObject onlyEvent() throws Exception {
        JSONArray all = events();
        // Fails unless exactly one event is stored, with the whole array as the message, so a
        // duplicated save shows up here.
        assertEquals(all.toString(), 1, all.length());
        return all.getJSONObject(0);
    }

    /** Picks an entry of the list dialog now shown (repeat or reminder picker). */
    public static void pickListItem(FragmentActivity activity, String label) throws InterruptedException {
        Screens.settle();
        // The picker must be a DialogFragment tagged "dialog" holding an AlertDialog; any other
        // case fails with a cast or null error rather than the AssertionError below.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            // Items are compared through String.valueOf, so entries that are not strings match on
            // their toString text.
            if (label.equals(String.valueOf(dialog.getListView().getItemAtPosition(i)))) {
                dialog.getListView().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** Taps the button with this text in the dialog now shown. */
    public static void clickDialogButton(FragmentActivity activity, String text) throws InterruptedException {
        Screens.settle();
        // Every TextView in every shown dialog is searched, which covers buttons since Button
        // extends TextView; the first whose text equals the label exactly is clicked.
        for (View dialog : dialogs(activity)) {
            for (TextView button : views(dialog, TextView.class)) {
                if (text.contentEquals(button.getText())) {
                    button.performClick();
                    Screens.settle();
                    return;
                }
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** All texts of the dialogs now shown. */
    public static String dialogText(FragmentActivity activity) {
        StringBuilder out = new StringBuilder();
        // Each dialog's texts are appended with no separator, so callers should check with
        // contains rather than equality.
        for (View dialog : dialogs(activity)) out.append(texts(dialog));
        return out.toString();
    }

    /** The windows of the dialogs now shown. */
    public static List<View> dialogs(FragmentActivity activity) {
        List<View> out = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Dialog fragments whose dialog is null are skipped, so only dialogs that exist are
            // searched.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) out.add(((DialogFragment) f).getDialog().getWindow().getDecorView());
        }
        return out;
    }
}
