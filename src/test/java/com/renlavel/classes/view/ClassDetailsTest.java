/*
 * Checks the regular class details screen for a Chemistry class stored in @Before with a 09:00 to
 * 09:50 time, building, room, a note and one homework record. Most tests reach it by tapping the
 * class in ClassListFragment's expandable list. One test edits the stored class while the screen
 * is paused. Another checks that both attach actions refuse without an account, and the large
 * landscape case expects the dialog subclass.
 */
package com.renlavel.classes.view;

import static com.renlavel.classes.ClassSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ExpandableListView;

import app.planner.HomeworkStore;
import classes.ui.ClassListFragment;

import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.classes.ClassSteps;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A class's details, opened from the class list: about, syllabus, schedule and resources tabs. */
@RunWith(PlannerTestRunner.class)
public class ClassDetailsTest {
    @Rule
    public final ClassSteps.Fresh fresh = new ClassSteps.Fresh();

    @Before
    public void start() throws Exception {
        // storeClass returns the stored JSON, and the extra keys are added to it and saved again
        // with sync, so the about tab shows "North Hall 204" and the note.
        JSONObject chem = ClassSteps.storeClass(fresh.context, "Chemistry", 1, "09:00", "09:50");
        HomeworkStore.saveClassWithSync(fresh.context, chem.put("b", "North Hall").put("r", "204").put("ai", "Bring goggles"));
        // The one homework record is tied to the class by "k" set to its id, and it is what the
        // schedule tab lists.
        HomeworkStore.saveHomeworkRecordWithSync(fresh.context, new JSONObject()
                .put("t", "Lab report").put("k", chem.getString("i")).put("y", 1).put("q", 2).put("s", 1).put("p", 1).put("d", "2030-09-03T12:00:00Z"));
        // ensureLoaded follows the saves so that screens built afterwards see them.
        HomeworkStore.ensureLoaded(fresh.context);
    }

    private static ClassDetailsActivity openFromList() throws Exception {
        ClassesActivity classes = Robolectric.buildActivity(ClassesActivity.class).setup().get();
        ((ExpandableListView) ClassSteps.fragment(classes, ClassListFragment.class).getView()).performItemClick(null, 1, 1);
        ClassDetailsActivity details = Screens.openNext(classes);
        // settle lets the details screen finish loading before its tabs are read.
        Screens.settle();
        return details;
    }

    @Test
    public void showsAboutSyllabusScheduleAndResources() throws Exception {
        ClassDetailsActivity details = openFromList();

        List<String> about = tab(details, 0);
        assertTrue(about.toString(), about.containsAll(List.of("Chemistry", "North Hall 204", "Bring goggles")));
        // The time is matched by substring, so any text around 9:00 in that entry passes.
        assertTrue(about.toString(), about.stream().anyMatch(s -> s.contains("9:00")));
        assertTrue(tab(details, 1).contains("No syllabus has been added for this class yet. Tap here to add one."));
        assertTrue(tab(details, 2).contains("Lab report"));
        assertTrue(tab(details, 3).contains("Chemistry"));
        // The title follows the last tab selected, here tab 3.
        assertEquals("Class Details - Resource", details.getSupportActionBar().getTitle().toString());
    }

    /** A class stored anew while the screen is away, as a sync stores it, shows its new room and times on return. */
    @Test
    public void aboutTabShowsEditsMadeWhileAway() throws Exception {
        ClassesActivity classes = Robolectric.buildActivity(ClassesActivity.class).setup().get();
        ((ExpandableListView) ClassSteps.fragment(classes, ClassListFragment.class).getView()).performItemClick(null, 1, 1);
        // open hands back a controller for the details screen the tap started, so that it can be
        // paused and resumed.
        ActivityController<ClassDetailsActivity> details = ClassSteps.open(classes);
        assertTrue(tab(details.get(), 0).contains("North Hall 204"));

        details.pause();
        // The copy is made through its string form, so the stored object is unchanged until the
        // save; the new "w" holds a 10:00 to 10:50 weekly time.
        JSONObject edited = new JSONObject(ClassSteps.classNamed(fresh.context, "Chemistry").toString()).put("r", "310")
                .put("w", new JSONArray("[{t:1,w:1,w1:[{d:[1],b:'10:00',e:'10:50'}]}]"));
        HomeworkStore.saveClassWithSync(fresh.context, edited);
        HomeworkStore.ensureLoaded(fresh.context);
        // The save happens between pause and resume, so the new room and time must come from the
        // screen reloading the class when it resumes.
        details.resume();

        List<String> about = tab(details.get(), 0);
        assertTrue(about.toString(), about.contains("North Hall 310"));
        assertTrue(about.toString(), about.stream().anyMatch(s -> s.contains("10:00")));
    }

    @Test
    public void attachingFilesNeedsAnAccount() throws Exception {
        ClassDetailsActivity details = openFromList();
        // Without an account, tapping the syllabus tab's empty area shows a refusal; that dialog
        // is kept to compare with the next one.
        tab(details, 1);
        details.findViewById(R.id.empty_resources_layout).performClick();
        assertTrue(ClassSteps.dialogText().contains("An account is needed to attach files."));
        Dialog syllabusRefused = ClassSteps.dialog();

        tab(details, 3);
        ClassSteps.tapAction(details, R.id.action_add);
        // assertNotSame shows that the resources tab opened a dialog of its own rather than
        // leaving the syllabus one showing.
        assertNotSame(syllabusRefused, ClassSteps.dialog());
        assertTrue(ClassSteps.dialogText().contains("An account is needed to attach files."));
        // Neither refusal starts another screen.
        assertNull(Screens.nextStarted(details));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeLandscapeScreensShowTheDialogScreen() throws Exception {
        ClassDetailsActivity details = openFromList();
        assertTrue(details instanceof ClassDetailsDialogActivity);
        assertTrue(tab(details, 0).contains("Chemistry"));
    }
}
