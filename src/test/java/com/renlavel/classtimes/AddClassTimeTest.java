/*
 * Adds, refuses and deletes class times for a Chemistry class stored with no times, driving
 * AddClassTimeActivity from the class editor or from the manual add screen. Helpers open the
 * details screen by id, reach the editor through its edit action or menu, open the add-time screen
 * and fill in one week's day and its start and end times. After each flow the stored "w" array is
 * read back as JSON text with the store's own "_" keys stripped. That text is compared with the
 * exact expected form: "t":1 for weekly days and times, "t":2 for block days and "t":4 for an "ft"
 * text.
 */
package com.renlavel.classtimes;

import static com.renlavel.classes.ClassSteps.open;
import static com.renlavel.classes.ClassSteps.tapAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.brasato.util.DateEditText;
import com.brasato.util.TimeEditText;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.activities.SettingsBlockScheduleActivity;
import com.renlavel.classes.AddClassManualActivity;
import com.renlavel.classes.ClassSteps;
import com.renlavel.classes.EditClassActivity;
import com.renlavel.classes.EditClassDialogActivity;
import com.renlavel.classes.view.ClassDetailsActivity;

import app.planner.HomeworkStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Class times: weekly days with start and end times, block days, the refusals, and deleting a time. */
@RunWith(PlannerTestRunner.class)
public class AddClassTimeTest {
    @Rule
    public final ClassSteps.Fresh fresh = new ClassSteps.Fresh();
    /**
     * Id of the class stored in start, read by details() and storedTimes().
     */
    private String id;

    @Before
    public void start() throws Exception {
        // The 0 and the nulls store the class without a time, so each test begins with an empty
        // time list.
        id = ClassSteps.storeClass(fresh.context, "Chemistry", 0, null, null).getString("i");
    }

    private ClassDetailsActivity details() {
        // The details screen finds the class through the "id" extra.
        Intent intent = new Intent(fresh.context, ClassDetailsActivity.class).putExtra("id", id);
        return Robolectric.buildActivity(ClassDetailsActivity.class, intent).setup().get();
    }

    /** The class editor as the details screen's edit action opens it. */
    private ActivityController<EditClassActivity> editor() throws Exception {
        ClassDetailsActivity details = details();
        tapAction(details, R.id.action_share);
        return open(details);
    }

    /** The editor's add-time row opens the class-time screen. */
    private static AddClassTimeActivity addTime(android.app.Activity edit) throws Exception {
        edit.findViewById(R.id.action_buttons).performClick();
        return Screens.openNext(edit);
    }

    private static void weeklyTime(AddClassTimeActivity time, String dayTag, int hour) {
        // Week-one children are found by tag: a day toggle such as "monbutton", and begin and end
        // fields set to hour:00 and hour:50, so hour 9 gives 09:00 to 09:50.
        View week = time.findViewById(R.id.time_week_one_layout);
        ((ToggleButton) week.findViewWithTag(dayTag)).setChecked(true);
        ((TimeEditText) week.findViewWithTag("begintime")).setHourMinute(hour, 0);
        ((TimeEditText) week.findViewWithTag("endtime")).setHourMinute(hour, 50);
    }

    /** The stored times without the keys the store's index adds (those starting with "_"). */
    private String storedTimes() {
        // The pattern removes each ,"_key": pair whose value is a quoted string or a single word,
        // so {"t":1,"_x":"a"} becomes {"t":1}; it only matches a key that follows a comma.
        return HomeworkStore.getClassById(fresh.context, id).optJSONArray("w").toString().replaceAll(",\"_\\w+\":(\"[^\"]*\"|\\w+)", "");
    }

    @Test
    public void addsWeeklyTimesFromTheDetailsMenu() throws Exception {
        ClassDetailsActivity details = details();
        ClassSteps.tapMenuEntry(details, "Edit Class Times");
        ActivityController<EditClassActivity> edit = open(details);
        AddClassTimeActivity time = Screens.openNext(edit.get());
        // Picks a weekly time with a one-week cycle, which is stored as "w":1.
        time.findViewById(R.id.time_submit_button).performClick();
        time.findViewById(R.id.one_week_button).performClick();
        // Wednesday is checked before Monday, yet the stored days come out sorted as [1,3].
        weeklyTime(time, "wedbutton", 9);
        weeklyTime(time, "monbutton", 9);
        tapAction(time, R.id.action_modal_complete);
        assertTrue(time.isFinishing());
        // Pausing and resuming lets the editor come back to the front after the time screen
        // finishes and take in the new time.
        edit.pause().resume();

        assertTrue("a times-only edit saves as soon as a time is added", edit.get().isFinishing());
        assertEquals("[{\"t\":1,\"w\":1,\"w1\":[{\"d\":[1,3],\"b\":\"09:00\",\"e\":\"09:50\"}]}]", storedTimes());
    }

    @Test
    public void refusesTimesWithoutADayOrAStartTime() throws Exception {
        AddClassTimeActivity time = addTime(editor().get());
        time.findViewById(R.id.time_submit_button).performClick();
        // A start time with no day is refused with the Need more info dialog.
        time.findViewById(R.id.one_week_button).performClick();
        ((TimeEditText) time.findViewById(R.id.time_week_one_layout).findViewWithTag("begintime")).setHourMinute(9, 0);
        tapAction(time, R.id.action_modal_complete);
        assertTrue(ClassSteps.dialogText().startsWith("Need more info | Select at least one day & a start time"));

        // After switching to two weeks with no day in either week, the message names week 1 or 2.
        time.findViewById(R.id.two_week_button).performClick();
        tapAction(time, R.id.action_modal_complete);
        assertTrue(ClassSteps.dialogText().contains("Select at least one day and a start time for week 1 or 2"));
        ((ToggleButton) time.findViewById(R.id.time_week_two_layout).findViewWithTag("monbutton")).setChecked(true);
        tapAction(time, R.id.action_modal_complete);
        assertFalse("a day in week two without its start time is refused too", time.isFinishing());

        // After the secondary message tap, period_submit_button chooses period times, and with no
        // period picked the save is refused.
        time.findViewById(R.id.secondary_message_view).performClick();
        time.findViewById(R.id.period_submit_button).performClick();
        time.findViewById(R.id.one_week_button).performClick();
        tapAction(time, R.id.action_modal_complete);
        assertTrue(ClassSteps.dialogText().contains("Select at least one time period."));
        assertFalse(time.isFinishing());
    }

    @Test
    public void twoWeekTimesNeedAStartDate() throws Exception {
        // Starts from the manual add screen, which has the class start date field the two-week
        // cycle needs.
        ActivityController<AddClassManualActivity> add = Robolectric.buildActivity(AddClassManualActivity.class).setup();
        ClassSteps.type(add.get(), R.id.class_name, "Latin");
        AddClassTimeActivity time = addTime(add.get());
        time.findViewById(R.id.time_submit_button).performClick();
        time.findViewById(R.id.two_week_button).performClick();
        weeklyTime(time, "monbutton", 9);
        tapAction(time, R.id.action_modal_complete);
        // A two-week time needs the class start date, so saving without one keeps the screen open.
        add.pause().resume();
        tapAction(add.get(), R.id.action_save);
        assertTrue(ClassSteps.dialogText().contains("Please enter the start date"));
        assertFalse(add.get().isFinishing());

        ((DateEditText) add.get().findViewById(R.id.start_date)).setYearMonthDay(2030, 8, 2);
        // The month passed to setYearMonthDay above is zero-based, so 2030, 8, 2 is stored as
        // 2030-09-02.
        tapAction(add.get(), R.id.action_save);
        assertTrue(add.get().isFinishing());
        JSONObject latin = ClassSteps.classNamed(fresh.context, "Latin");
        assertEquals("2030-09-02", latin.optString("sd"));
        // The two-week cycle is stored as "w":2 on the first time.
        assertEquals(2, latin.getJSONArray("w").getJSONObject(0).getInt("w"));
    }

    @Test
    public void blockDaysComeFromTheBlockSchedule() throws Exception {
        ActivityController<EditClassActivity> edit = editor();
        AddClassTimeActivity time = addTime(edit.get());
        // With no block schedule saved yet, choosing block times starts
        // SettingsBlockScheduleActivity.
        time.findViewById(R.id.block_submit_button).performClick();
        assertEquals(SettingsBlockScheduleActivity.class.getName(), Screens.nextStarted(time).getComponent().getClassName());

        JSONObject settings = HomeworkStore.getUserSettings(fresh.context);
        // "bd" set to 4 gives four blocks per day, and "b" lists two block days, numbered 1 and 2.
        HomeworkStore.saveUserSettings(fresh.context, settings.put("bd", 4).put("b", new JSONArray("[{d:1,l:'Red Day',h:'cc0000'},{d:2,l:'White Day'}]")));
        time = addTime(edit.get());
        time.findViewById(R.id.block_submit_button).performClick();
        // blockday2 is the day with d:2; with bd at 4, block5 is hidden, and blocks 2 and 4 are
        // chosen.
        View whiteDay = time.findViewById(R.id.block_days_layout).findViewWithTag("blockday2");
        assertEquals("only the schedule's 4 blocks show", View.GONE, whiteDay.findViewWithTag("block5").getVisibility());
        ((ToggleButton) whiteDay.findViewWithTag("block2")).setChecked(true);
        ((ToggleButton) whiteDay.findViewWithTag("block4")).setChecked(true);
        // Back keeps the block choice, and the editor's cancel does not undo it, as the stored
        // result shows.
        time.onBackPressed();
        assertTrue(time.isFinishing());
        edit.pause().resume();
        tapAction(edit.get(), R.id.ab_cancel);

        assertEquals("[{\"t\":2,\"b\":[{\"d\":2,\"b\":[2,4]}]}]", storedTimes());
    }

    @Test
    public void deletesAClassTime() throws Exception {
        JSONObject cls = HomeworkStore.getClassById(fresh.context, id);
        // Two times: a weekly one and a "t":4 entry with "ft" text, the weekly one showing as the
        // first row of weekContainer.
        HomeworkStore.saveClassWithSync(fresh.context, cls.put("w", new JSONArray("[{t:1,w:1,w1:[{d:[1],b:'09:00',e:'09:50'}]},{t:4,ft:'Lab on Fridays'}]")));
        HomeworkStore.ensureLoaded(fresh.context);
        ActivityController<EditClassActivity> edit = editor();
        ((ViewGroup) edit.get().findViewById(R.id.weekContainer)).getChildAt(0).performClick();
        // Tapping that row asks for confirmation, the positive button deletes it, and after cancel
        // only the "ft" entry is left.
        assertTrue(ClassSteps.dialogText().startsWith("Do you want to delete this class time?"));
        ClassSteps.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        tapAction(edit.get(), R.id.ab_cancel);

        assertEquals("[{\"t\":4,\"ft\":\"Lab on Fridays\"}]", storedTimes());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeLandscapeScreensAddTimesInTheDialogScreen() throws Exception {
        ActivityController<EditClassActivity> edit = editor();
        assertTrue(edit.get() instanceof EditClassDialogActivity);
        AddClassTimeActivity time = addTime(edit.get());
        assertTrue(time instanceof AddClassTimeDialogActivity);
        time.findViewById(R.id.time_submit_button).performClick();
        time.findViewById(R.id.one_week_button).performClick();
        // Friday from 13:00 to 13:50, saved with the dialog's save_button rather than the action
        // bar item.
        weeklyTime(time, "fributton", 13);
        time.findViewById(R.id.save_button).performClick();
        edit.pause().resume();
        // Back leaves the dialog editor, and the time is already stored, as the check shows.
        edit.get().onBackPressed();

        assertEquals("[{\"t\":1,\"w\":1,\"w1\":[{\"d\":[5],\"b\":\"13:00\",\"e\":\"13:50\"}]}]", storedTimes());
    }
}
