/*
 * Tests editing and deleting one stored class through its details screen. start() stores Chemistry
 * with a day-1 time from 09:00 to 09:50, plus one homework record linked to it under k. Each test
 * opens ClassDetailsActivity with the class's id extra. The edit screen is reached through the
 * action_share item and saved with ab_cancel or a back press. Deleting goes through the "Delete
 * Class" menu entry or ab_delete, then a dialog. Results are read back from HomeworkStore and,
 * when signed in, from the server's login-sync changes.
 */
package com.renlavel.classes;

import static com.renlavel.classes.ClassSteps.tapAction;
import static com.renlavel.classes.ClassSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.classes.view.ClassDetailsActivity;

import app.planner.HomeworkStore;
import app.planner.UserStore;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Editing and deleting a class from its details screen. */
@RunWith(PlannerTestRunner.class)
public class EditClassTest {
    @Rule
    public final ClassSteps.Fresh fresh = new ClassSteps.Fresh();
    /**
     * The "i" key is read from the returned object after storeClass saved it, so the save filled
     * it in.
     */
    private String id;

    @Before
    public void start() throws Exception {
        id = ClassSteps.storeClass(fresh.context, "Chemistry", 1, "09:00", "09:50").getString("i");
        // The record is linked to the class through its id under k. Both delete tests check what
        // becomes of it.
        HomeworkStore.saveHomeworkRecordWithSync(fresh.context, new JSONObject()
                .put("t", "Lab report").put("k", id).put("y", 1).put("q", 2).put("s", 1).put("p", 1).put("d", "2030-09-03T12:00:00Z"));
        HomeworkStore.ensureLoaded(fresh.context);
    }

    private ClassDetailsActivity details() {
        // The id extra tells the details screen which class to show.
        Intent intent = new Intent(fresh.context, ClassDetailsActivity.class).putExtra("id", id);
        return Robolectric.buildActivity(ClassDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void editsTheClassAndKeepsItsTimes() throws Exception {
        ClassDetailsActivity details = details();
        tapAction(details, R.id.action_share);
        EditClassActivity edit = Screens.openNext(details);
        // The form opens filled with the stored name, in a material EditText.
        assertEquals("Chemistry", ((com.rey.material.widget.EditText) edit.findViewById(R.id.class_name)).getText().toString());
        type(edit, R.id.class_name, "Organic Chemistry");
        type(edit, R.id.class_room, "B12");
        // ab_cancel saves the edits and finishes the screen.
        tapAction(edit, R.id.ab_cancel);

        assertTrue(edit.isFinishing());
        JSONObject saved = HomeworkStore.getClassById(fresh.context, id);
        assertEquals("Organic Chemistry", saved.optString("t"));
        assertEquals("B12", saved.optString("r"));
        // The weekly time, under w, then w1, then "b", survives the edit unchanged.
        assertEquals("09:00", saved.getJSONArray("w").getJSONObject(0).getJSONArray("w1").getJSONObject(0).optString("b"));
    }

    @Test
    public void deletesTheClassAndItsHomework() throws Exception {
        ClassDetailsActivity details = details();
        ClassSteps.tapMenuEntry(details, "Delete Class");
        // The dialog's text is read from every text in its window, joined with " | ".
        assertTrue(ClassSteps.dialogText().contains("Do you really want to delete this class and its homework?"));
        ClassSteps.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        // The class and its linked homework are both gone, and the details screen hands over to
        // the classes list.
        assertNull(HomeworkStore.getClassById(fresh.context, id));
        assertTrue(HomeworkStore.getHomeworkForClass(fresh.context, id).isEmpty());
        assertTrue(details.isFinishing());
        assertEquals(ClassesActivity.class.getName(), Screens.nextStarted(details).getComponent().getClassName());
    }

    @Test
    public void deletingTheClassKeepsHomeworkWithoutAClass() throws Exception {
        // Without a k key, this homework belongs to no class.
        JSONObject loose = new JSONObject().put("t", "Reading log").put("y", 1).put("q", 2).put("s", 1).put("p", 1).put("d", "2030-09-04T12:00:00Z");
        HomeworkStore.saveHomeworkRecordWithSync(fresh.context, loose);
        ClassDetailsActivity details = details();
        ClassSteps.tapMenuEntry(details, "Delete Class");
        ClassSteps.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        // As a new process reads it back from storage.
        HomeworkStore.loadFromPreferences(fresh.context);
        HomeworkStore.ensureLoaded(fresh.context);
        // After the reload, the class stays deleted while the unlinked record survives.
        assertNull(HomeworkStore.getClassById(fresh.context, id));
        // The save set "i" on this same object, so its id can be read back here.
        assertEquals("Reading log", HomeworkStore.getHomeworkById(fresh.context, loose.getString("i")).optString("t"));
    }

    @Test
    public void cancellingTheDeleteKeepsTheClass() throws Exception {
        ClassDetailsActivity details = details();
        tapAction(details, R.id.action_share);
        EditClassActivity edit = Screens.openNext(details);
        tapAction(edit, R.id.ab_delete);
        // The negative button dismisses the dialog without deleting.
        ClassSteps.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);

        assertEquals("Chemistry", HomeworkStore.getClassById(fresh.context, id).optString("t"));
        // The linked homework record is still there too.
        assertEquals(1, HomeworkStore.getHomeworkForClass(fresh.context, id).size());
    }

    @Test
    public void signedInEditsAndDeletesReachTheServer() throws Exception {
        // The account is made with no schools, then logged in before the class screens open.
        ClassSteps.signedIn("student@school.example", "secret1");
        String token = UserStore.getUserToken(fresh.context);
        ClassDetailsActivity details = details();
        tapAction(details, R.id.action_share);
        EditClassActivity edit = Screens.openNext(details);
        type(edit, R.id.class_name, "Physics");
        tapAction(edit, R.id.ab_cancel);
        // serverClasses lists each type 6 or 13 change as "type:title". The rename counts once one
        // type 6 entry titled Physics is there.
        Screens.waitFor(() -> ClassSteps.serverClasses(token).equals(List.of("6:Physics")));

        ClassSteps.tapMenuEntry(details, "Delete Class");
        ClassSteps.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Right after the delete, the server still lists Physics. The delete reaches it only after
        // the classes list's nav_sync, which empties the list.
        assertEquals(List.of("6:Physics"), ClassSteps.serverClasses(token));
        ClassesActivity classes = Screens.openNext(details);
        classes.findViewById(R.id.nav_sync).performClick();
        Screens.waitFor(() -> ClassSteps.serverClasses(token).isEmpty());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeLandscapeScreensEditInTheDialogScreen() throws Exception {
        ClassDetailsActivity details = details();
        tapAction(details, R.id.action_share);
        EditClassActivity edit = Screens.openNext(details);
        assertTrue(edit instanceof EditClassDialogActivity);
        type(edit, R.id.class_name, "Physics");
        // On the dialog screen, a back press saves the rename.
        edit.onBackPressed();

        assertEquals("Physics", HomeworkStore.getClassById(fresh.context, id).optString("t"));
    }
}
