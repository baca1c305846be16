/*
 * Robolectric tests that drive the add-homework editor through its text fields, list pickers and
 * date and time pickers, then check the record in HomeworkStore, the copy the test server
 * receives, and the alerts that block a save. Each test opens the editor from the home screen's
 * add action and ends with save, which taps done and waits while a progress fragment is up.
 * setDate, setTime and alertTitle all find the fragment tagged "dialog" after running the main
 * looper, so they must be called after the click that opens that dialog. save and alertTitle are
 * also used by the edit tests.
 */
package com.renlavel.homework;

import static com.renlavel.homework.HomeworkScenarioTest.clickAction;
import static com.renlavel.homework.HomeworkScenarioTest.dialogButton;
import static com.renlavel.homework.HomeworkScenarioTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.planner.HomeworkStore;

import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.TimePickerDialog;
import com.rey.material.widget.EditText;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import server.TestServer;

/** Adding homework: every field of the editor, the save it makes, and the saves it refuses. */
@RunWith(PlannerTestRunner.class)
public class AddHomeworkTest {
    /**
     * JUnit builds a new test instance for each test method, so each test runs inside its own
     * TestServer rule.
     */
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void addsHomeworkWithEveryFieldAndQueuesItForSync() throws Exception {
        // Signing in first lets the saved item sync, and the token is needed later to read the
        // server's homework.
        String token = HomeworkScenarioTest.signIn();
        // The class has to exist before the class picker can offer it.
        HomeworkScenarioTest.saveClass("Math");
        AddHomeworkActivity add = openAdd();
        ((EditText) add.findViewById(R.id.titleEdit)).setText("Chapter 3");
        add.findViewById(R.id.classEdit).performClick();
        pick("Math");
        add.findViewById(R.id.typeEdit).performClick();
        pick("Read");
        add.findViewById(R.id.dueDateEdit).performClick();
        // The month is zero-based, so 2027, 0, 15 is stored as "2027-01-15" in the expected "d"
        // value below.
        setDate(add, 2027, 0, 15);
        add.findViewById(R.id.dueTimeEdit).performClick();
        // 14:30 becomes the "T14:30Z" part of the expected due value.
        setTime(add, 14, 30);
        add.findViewById(R.id.priorityEdit).performClick();
        pick("Medium");
        add.findViewById(R.id.repeatEdit).performClick();
        pick("Every Week");
        add.findViewById(R.id.reminderEdit).performClick();
        pick("1 Day Before");
        ((EditText) add.findViewById(R.id.notesEdit)).setText("pages 40-52");
        save(add);

        // Index 0 is the only record, because this test stores just one item.
        JSONObject hw = (JSONObject) HomeworkStore.getAllHomework(add).get(0);
        // Only these keys are compared, so generated fields such as the id "i" are not pinned.
        // Each picker choice above shows up here as a numeric code.
        JSONObject expected = new JSONObject().put("t", "Chapter 3").put("k", HomeworkScenarioTest.classId("Math"))
                .put("y", 4).put("q", 2).put("d", "2027-01-15T14:30Z").put("p", 2).put("n", "pages 40-52").put("s", 1);
        // The key is passed as the assertion message, so a failure names the field that differs.
        for (String key : new String[] {"t", "k", "y", "q", "d", "p", "n", "s"}) {
            assertEquals(key, expected.get(key), hw.get(key));
        }
        // Repeat and reminder are stored as nested objects, so they are checked apart from the
        // flat keys.
        assertEquals(2, hw.getJSONObject("rpt").getInt("t"));
        assertEquals(1, hw.getJSONObject("rm").getInt("d"));
        // Sync runs in the background, so the test polls until the server's homework for this
        // token contains the stored id.
        Screens.waitFor(() -> HomeworkScenarioTest.serverHomework(token).has(hw.optString("i")));
    }

    @Test
    public void tappingDoneTwiceStoresOneHomework() throws Exception {
        AddHomeworkActivity add = openAdd();
        ((EditText) add.findViewById(R.id.titleEdit)).setText("Essay");
        // This first done tap is followed by save's own tap; the test expects one record after
        // both.
        clickAction(add, R.id.action_done);
        save(add);
        assertTrue(add.isFinishing());
        assertEquals(1, HomeworkStore.getAllHomework(add).size());
    }

    @Test
    public void emptyTitleSavesNothingAndCloses() throws Exception {
        AddHomeworkActivity add = openAdd();
        // Nothing was entered, and the editor still closes, with no record stored.
        save(add);
        assertTrue(add.isFinishing());
        assertEquals(0, HomeworkStore.getAllHomework(add).size());
    }

    @Test
    public void refusedSavesKeepTheEditorOpen() throws Exception {
        // The editor is signed in here because a reminder without an account only offers sign-up,
        // as reminderNeedsAnAccount shows.
        HomeworkScenarioTest.signIn();
        AddHomeworkActivity add = openAdd();
        ((EditText) add.findViewById(R.id.titleEdit)).setText("Lab report");
        add.findViewById(R.id.repeatEdit).performClick();
        pick("Every Day");
        add.findViewById(R.id.repeatEndDateEdit).performClick();
        // With "Every Day" chosen, this end date draws the "Repeat 1 Year Max" alert on save.
        setDate(add, 2029, 0, 1);
        save(add);
        assertEquals("Repeat 1 Year Max", alertTitle(add));

        // The end date is moved closer so the next refusal comes from the custom reminder, not the
        // repeat range.
        add.findViewById(R.id.repeatEndDateEdit).performClick();
        setDate(add, 2027, 0, 1);
        add.findViewById(R.id.reminderEdit).performClick();
        // This choice opens a date picker and then a time picker, so setDate and setTime follow in
        // that order.
        pick("Pick Date & Time");
        setDate(add, 2027, 0, 1);
        setTime(add, 8, 0);
        save(add);
        assertEquals("Custom Reminder Problem", alertTitle(add));
        // After two refused saves the editor is still open and nothing has been stored.
        assertFalse(add.isFinishing());
        assertEquals(0, HomeworkStore.getAllHomework(add).size());
    }

    @Test
    public void reminderNeedsAnAccount() throws Exception {
        // The test does not sign in, so tapping the reminder field offers sign-up.
        AddHomeworkActivity add = openAdd();
        add.findViewById(R.id.reminderEdit).performClick();
        dialogButton(add, "Sign up (Free)");
        assertEquals("com.renlavel.activities.SignupActivity", Screens.nextStarted(add).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreensAddInADialog() throws Exception {
        AddHomeworkActivity add = openAdd();
        // The "xlarge-land" qualifier makes the add action open the dialog subclass, which must
        // save the same way.
        assertTrue(add instanceof AddHomeworkDialogActivity);
        ((EditText) add.findViewById(R.id.titleEdit)).setText("Quiz prep");
        save(add);
        assertEquals("Quiz prep", ((JSONObject) HomeworkStore.getAllHomework(add).get(0)).getString("t"));
    }

    /** The add screen, opened by the home screen's add action. */
    static AddHomeworkActivity openAdd() throws Exception {
        // Opens the home screen, taps its add action and returns the activity that this started.
        return Screens.openNext(clickAction(HomeworkScenarioTest.home().get(), R.id.action_add));
    }

    /** Taps done and waits (up to half a minute) for the save to finish. */
    static void save(FragmentActivity editor) throws Exception {
        clickAction(editor, R.id.action_done);
        // Stops at whichever comes first: 30 rounds, the editor finishing, or no progress fragment
        // showing. Each round sleeps one second, then runs the main looper so posted save
        // callbacks can finish. A save done after three rounds leaves at i = 3. If no progress
        // fragment is up at the first check, the loop does not wait.
        for (int i = 0; i < 30 && !editor.isFinishing() && saving(editor); i++) {
            Thread.sleep(1000);
            ShadowLooper.idleMainLooper();
        }
        // Settles any pending work after the loop ends, including when the save was refused and an
        // alert is open.
        Screens.settle();
    }

    private static boolean saving(FragmentActivity editor) {
        // The progress fragment is looked up under "savefrag" first, then under "dialog".
        androidx.fragment.app.Fragment progress = editor.getSupportFragmentManager().findFragmentByTag("savefrag");
        if (progress == null) progress = editor.getSupportFragmentManager().findFragmentByTag("dialog");
        // An alert shown under "dialog" is not a progress fragment, so a refused save ends the
        // wait at once.
        return progress instanceof app.dialog.IndeterminateProgressDialogFragment && progress.isAdded();
    }

    /** Sets a date in the date picker on screen and taps Ok. */
    static void setDate(FragmentActivity activity, int year, int month, int day) {
        ((DatePickerDialog) picker(activity)).date(day, month, year);
        // Ok confirms the date that was set on the picker.
        dialogButton(activity, "Ok");
    }

    /** Sets a time in the time picker on screen and taps Ok. */
    static void setTime(FragmentActivity activity, int hour, int minute) {
        ((TimePickerDialog) picker(activity)).hour(hour).minute(minute);
        dialogButton(activity, "Ok");
    }

    private static Object picker(FragmentActivity activity) {
        // Running the main looper first lets the dialog opened by the last click be attached
        // before the lookup.
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    static String alertTitle(FragmentActivity activity) {
        // Runs the main looper so the alert posted by the last action is attached.
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.DialogFragment alert =
                (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // Reads the title from the AppCompat alert layout's title view.
        TextView title = alert.getDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }
}
