/*
 * Robolectric tests that open the edit screen from an item's details screen, change fields, and
 * check the stored record and, for a signed-in user, the server's copy. Saving reuses
 * AddHomeworkTest.save, so the edit screen follows the same done-and-wait path as the add screen.
 * One test drives the editor's lifecycle by hand to show that unsaved text survives the screen
 * being stopped and restarted.
 */
package com.renlavel.homework;

import static com.renlavel.homework.HomeworkScenarioTest.clickAction;
import static com.renlavel.homework.HomeworkScenarioTest.day;
import static com.renlavel.homework.HomeworkScenarioTest.home;
import static com.renlavel.homework.HomeworkScenarioTest.openRow;
import static com.renlavel.homework.HomeworkScenarioTest.pick;
import static com.renlavel.homework.HomeworkScenarioTest.saveHomework;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.planner.HomeworkStore;

import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.classes.ClassSteps;
import com.renlavel.homework.view.ViewHomeworkActivity;
import com.rey.material.widget.EditText;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.TestServer;

/** Editing homework from its details screen, and the server getting the change. */
@RunWith(PlannerTestRunner.class)
public class EditHomeworkTest {
    /**
     * JUnit makes a new instance for each test, so each test runs inside its own TestServer rule.
     */
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void editsTitleClassAndPriority() throws Exception {
        String token = HomeworkScenarioTest.signIn();
        HomeworkScenarioTest.saveClass("Biology");
        // Stored four days ahead; its id is used to read the edited record back.
        String id = saveHomework("Cells", "", day(4)).getString("i");
        EditManualHomeworkActivity edit = openEdit();
        // The editor opens filled with the stored title.
        assertEquals("Cells", ((EditText) edit.findViewById(R.id.titleEdit)).getText().toString());
        ((EditText) edit.findViewById(R.id.titleEdit)).setText("Cell diagram");
        edit.findViewById(R.id.classEdit).performClick();
        pick("Biology");
        edit.findViewById(R.id.priorityEdit).performClick();
        pick("High");
        AddHomeworkTest.save(edit);
        assertTrue(edit.isFinishing());

        JSONObject hw = HomeworkStore.getHomeworkById(edit, id);
        assertEquals("Cell diagram", hw.getString("t"));
        assertEquals(HomeworkScenarioTest.classId("Biology"), hw.getString("k"));
        // Choosing "High" stores "q" as 1; the add test shows "Medium" stored as 2.
        assertEquals(1, hw.getInt("q"));
        // Polls until the server's copy of this id carries the new title.
        Screens.waitFor(() -> "Cell diagram".equals(HomeworkScenarioTest.serverHomework(token).optJSONObject(id).optString("t")));
    }

    @Test
    public void editedTitleSurvivesLeavingTheScreenAndComingBack() throws Exception {
        String id = saveHomework("Cells", "", day(4)).getString("i");
        ViewHomeworkActivity view = openRow(home().get(), 0, 1);
        // A controller is kept, not just the activity, so the test can step the editor through its
        // lifecycle.
        ActivityController<EditManualHomeworkActivity> edit = ClassSteps.open(clickAction(view, R.id.action_edit));
        ((EditText) edit.get().findViewById(R.id.titleEdit)).setText("Cell diagram");
        // as when a file or the upload screen is opened from the editor
        edit.pause().stop().restart().start().resume();
        // The unsaved title is still there after the restart.
        assertEquals("Cell diagram", ((EditText) edit.get().findViewById(R.id.titleEdit)).getText().toString());
        AddHomeworkTest.save(edit.get());
        assertEquals("Cell diagram", HomeworkStore.getHomeworkById(edit.get(), id).getString("t"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreensEditInADialog() throws Exception {
        saveHomework("Map", "", day(4));
        EditManualHomeworkActivity edit = openEdit();
        // The "xlarge-land" qualifier makes the edit action open the dialog subclass.
        assertTrue(edit instanceof EditManualHomeworkDialogActivity);
        ((EditText) edit.findViewById(R.id.titleEdit)).setText("Map of Europe");
        AddHomeworkTest.save(edit);
        // Index 0 is the only record, because this test stores one item.
        assertEquals("Map of Europe", ((JSONObject) HomeworkStore.getAllHomework(edit).get(0)).getString("t"));
    }

    /** The edit screen, opened by the edit action of the first item's details screen. */
    static EditManualHomeworkActivity openEdit() throws Exception {
        // Row 1 of the first list is the only stored item.
        ViewHomeworkActivity view = openRow(home().get(), 0, 1);
        return Screens.openNext(clickAction(view, R.id.action_edit));
    }
}
