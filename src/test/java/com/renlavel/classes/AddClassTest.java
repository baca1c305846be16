/*
 * Exercises the class-adding screens under Robolectric, each test starting from the Fresh rule's
 * store and reading results back from HomeworkStore. openChoice reaches the add-class choice
 * screen through the classes list's calendarToggle action. titles() gives an order-independent
 * view of what was saved. The tests cover the many-names form, the one-class form with its
 * details, a signed-in student's school list, blank-name handling, the shortcut from the
 * add-homework screen, and the xlarge-land dialog subclasses.
 */
package com.renlavel.classes;

import static com.renlavel.classes.ClassSteps.tapAction;
import static com.renlavel.classes.ClassSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasato.util.DateEditText;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.homework.AddHomeworkActivity;

import app.planner.HomeworkStore;

import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Adding classes: one at a time, several at once, from the add-homework screen, and the dialog screens. */
@RunWith(PlannerTestRunner.class)
public class AddClassTest {
    /**
     * Fresh extends TestServer, so this one rule gives both the server and the application context
     * the store is read from.
     */
    @Rule
    public final ClassSteps.Fresh fresh = new ClassSteps.Fresh();

    private AddClassChoiceActivity openChoice() throws Exception {
        ClassesActivity classes = Robolectric.buildActivity(ClassesActivity.class).setup().get();
        // calendarToggle is the add action on the classes list. tapAction clicks its action view
        // when it has one.
        tapAction(classes, R.id.calendarToggle);
        return Screens.openNext(classes);
    }

    private String titles() {
        // A TreeSet sorts the titles and drops duplicates. For example, the stored titles Biology
        // then Algebra print as "[Algebra, Biology]" whatever order the store's map returns.
        return new TreeSet<>(HomeworkStore.getVisibleClassTitles(fresh.context).values()).toString();
    }

    @Test
    public void addsSeveralClassesWhenThereAreNone() throws Exception {
        AddClassChoiceActivity choice = openChoice();
        TextView button = choice.findViewById(R.id.add_my_own_class_btn);
        // With no classes stored, this button leads to the many-names form. In the next test, one
        // stored class sends the same button to the single-class form.
        assertEquals("Add Classes Manually", button.getText().toString());
        button.performClick();
        AddClassesManualActivity many = Screens.openNext(choice);
        type(many, R.id.add_classes_name1, "Biology");
        // A whitespace-only name is skipped: only Biology and Algebra end up saved.
        type(many, R.id.add_classes_name3, "  ");
        // The sixth name field is typed into after tapping more_classes_button, and the title
        // check below shows its name is saved.
        many.findViewById(R.id.more_classes_button).performClick();
        type(many, R.id.add_classes_name6, "Algebra");
        ((DateEditText) many.findViewById(R.id.add_classes_start_date)).setYearMonthDay(2030, 8, 1);
        ((DateEditText) many.findViewById(R.id.add_classes_end_date)).setYearMonthDay(2030, 0, 15);
        tapAction(many, R.id.action_save);

        assertTrue(many.isFinishing());
        // Two titles only: the blank third field added nothing.
        assertEquals("[Algebra, Biology]", titles());
        JSONObject biology = ClassSteps.classNamed(fresh.context, "Biology");
        // The start set as (2030, 8, 1) reads back as 2030-09-01, so the month argument counts
        // from 0. The end (2030, 0, 15) is 15 January, before the start, so "ed" is left null.
        assertEquals("2030-09-01", biology.optString("sd"));
        assertTrue("an end before the start is dropped", biology.isNull("ed"));
    }

    @Test
    public void addsOneClassWithItsDetailsWhenSomeExist() throws Exception {
        ClassSteps.storeClass(fresh.context, "Biology", 0, null, null);
        AddClassChoiceActivity choice = openChoice();
        choice.findViewById(R.id.add_my_own_class_btn).performClick();
        AddClassManualActivity one = Screens.openNext(choice);
        // The choice screen is finishing once the single-class form has opened.
        assertTrue(choice.isFinishing());
        type(one, R.id.class_name, "Chemistry");
        type(one, R.id.class_building, "North Hall");
        type(one, R.id.class_room, "204");
        type(one, R.id.class_professor, "Dr. Lee");
        type(one, R.id.class_notes, "Bring goggles");
        tapAction(one, R.id.action_save);

        assertTrue(one.isFinishing());
        JSONObject chem = ClassSteps.classNamed(fresh.context, "Chemistry");
        // Building, room, professor and notes are read from keys b, r, p and ai. Joining them
        // checks all four in one assertion.
        assertEquals("North Hall|204|Dr. Lee|Bring goggles", chem.optString("b") + "|" + chem.optString("r") + "|" + chem.optString("p") + "|" + chem.optString("ai"));
    }

    @Test
    public void signedInStudentsChooseAmongTheirSchools() throws Exception {
        // The account is made with lincoln-high among its schools and then logged in, so the
        // choice screen lists that school as its first row.
        ClassSteps.signedIn("student@school.example", "secret1", "lincoln-high");
        AddClassChoiceActivity choice = openChoice();
        // For a signed-in user, the manual option's label is read from list_name.
        assertEquals("Add Classes Manually", ((TextView) choice.findViewById(R.id.list_name)).getText().toString());
        View school = ((ViewGroup) choice.findViewById(R.id.user_classes_list)).getChildAt(0);
        assertEquals("Lincoln High School", ((TextView) school.findViewWithTag("schoolName")).getText().toString());
        school.performClick();
        // Tapping the school row starts the next screen with the slug in school_slug. That screen
        // is only inspected, not opened.
        assertEquals("lincoln-high", Screens.nextStarted(choice).getStringExtra("school_slug"));

        choice.findViewById(R.id.add_class_by_search).performClick();
        assertEquals(FindSchoolActivity.class.getName(), Screens.nextStarted(choice).getComponent().getClassName());
    }

    @Test
    public void classWithNoNameIsRefused() throws Exception {
        ClassSteps.storeClass(fresh.context, "Biology", 0, null, null);
        // Built directly rather than through the choice screen, with only a room typed. Backing
        // out with no title just finishes the screen, as the final title check confirms.
        AddClassManualActivity one = Robolectric.buildActivity(AddClassManualActivity.class).setup().get();
        type(one, R.id.class_room, "204");
        one.onBackPressed();
        assertTrue("an empty title closes the screen", one.isFinishing());

        AddClassesManualActivity many = Robolectric.buildActivity(AddClassesManualActivity.class).setup().get();
        // A name of spaces counts as empty here too.
        type(many, R.id.add_classes_name1, "   ");
        many.onBackPressed();
        assertTrue(many.isFinishing());

        // With its name field untouched, the from-homework button leaves the screen open instead
        // of finishing it.
        AddClassChoiceFromHomeworkActivity fromHomework = Robolectric.buildActivity(AddClassChoiceFromHomeworkActivity.class).setup().get();
        fromHomework.findViewById(R.id.add_my_own_class_btn).performClick();
        assertFalse("a blank name keeps the screen open", fromHomework.isFinishing());

        // None of the three screens added a class; only the stored Biology remains.
        assertEquals("[Biology]", titles());
    }

    @Test
    public void addsClassFromTheAddHomeworkScreen() throws Exception {
        ClassSteps.storeClass(fresh.context, "Biology", 0, null, null);
        AddHomeworkActivity homework = Robolectric.buildActivity(AddHomeworkActivity.class).setup().get();
        homework.findViewById(R.id.classEdit).performClick();
        // The class picker dialog offers "Add a New Class", which starts the from-homework choice
        // screen.
        ClassSteps.tapDialogItem("Add a New Class");
        AddClassChoiceFromHomeworkActivity choice = Screens.openNext(homework);
        type(choice, R.id.class_name_txt, "Geometry");
        // On this screen the name is typed on the choice screen itself, and the button saves it
        // and finishes.
        choice.findViewById(R.id.add_my_own_class_btn).performClick();

        assertTrue(choice.isFinishing());
        assertEquals("[Biology, Geometry]", titles());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeLandscapeScreensAddThroughTheDialogScreens() throws Exception {
        AddClassChoiceActivity choice = openChoice();
        assertTrue(choice instanceof AddClassChoiceDialogActivity);
        choice.findViewById(R.id.add_my_own_class_btn).performClick();
        AddClassesManualActivity many = Screens.openNext(choice);
        assertTrue(many instanceof AddClassesManualDialogActivity);
        type(many, R.id.add_classes_name1, "Biology");
        // The dialog form saves with its own save_button rather than the toolbar's action_save.
        many.findViewById(R.id.save_button).performClick();

        // Biology now exists, so the same button opens the single-class form this time.
        choice = openChoice();
        choice.findViewById(R.id.add_my_own_class_btn).performClick();
        AddClassManualActivity one = Screens.openNext(choice);
        assertTrue(one instanceof AddClassManualDialogActivity);
        type(one, R.id.class_name, "Chemistry");
        // This back press saves the typed name, since Chemistry appears in the final titles. With
        // an empty title, a back press only closes the screen.
        one.onBackPressed();

        AddHomeworkActivity homework = Robolectric.buildActivity(AddHomeworkActivity.class).setup().get();
        homework.findViewById(R.id.classEdit).performClick();
        ClassSteps.tapDialogItem("Add a New Class");
        AddClassChoiceFromHomeworkActivity fromHomework = Screens.openNext(homework);
        assertTrue(fromHomework instanceof AddClassChoiceFromHomeworkDialogActivity);
        type(fromHomework, R.id.class_name_txt, "Geometry");
        fromHomework.findViewById(R.id.add_my_own_class_btn).performClick();

        assertEquals("[Biology, Chemistry, Geometry]", titles());
    }
}
