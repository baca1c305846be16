/*
 * Runs one long scenario from App's launch screen through the classes list, the add forms, class
 * details and the edit screen. It reads what the screens show through ClassSteps. The list's
 * ActivityController is kept so that a pause and resume makes the list reflect changes made by
 * other screens. Places in the expandable list follow the order the test relies on: the header is
 * at 0, Algebra at 1 and Biology at 2.
 */
package com.renlavel.classes;

import static com.renlavel.classes.ClassSteps.open;
import static com.renlavel.classes.ClassSteps.tapAction;
import static com.renlavel.classes.ClassSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ToggleButton;

import classes.ui.ClassListFragment;

import com.brasato.util.TimeEditText;
import com.renlavel.App;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.classes.view.ClassDetailsActivity;
import com.renlavel.classtimes.AddClassTimeActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A new user's classes, from the app's start: add two classes, give each a time today, see them in
 * the list and in their details, rename one and delete the other.
 */
@RunWith(PlannerTestRunner.class)
public class ClassScenarioTest {
    @Rule
    public final ClassSteps.Fresh fresh = new ClassSteps.Fresh();
    /**
     * The buttons are ordered Monday first, so index today() - 1 picks today's. today() maps
     * Calendar's Sunday 1 to Saturday 7 onto Monday 1 to Sunday 7. For example, Sunday gives (1 +
     * 5) % 7 + 1 = 7 and Monday gives (2 + 5) % 7 + 1 = 1.
     */
    private static final String[] DAY_BUTTONS = {"monbutton", "tuesbutton", "wedbutton", "thursbutton", "fributton", "satbutton", "sunbutton"};

    private static ExpandableListView allClasses(ClassesActivity classes) {
        // The fragment's root view is itself the ExpandableListView.
        return (ExpandableListView) ClassSteps.fragment(classes, ClassListFragment.class).getView();
    }

    /** Opens the class at this place in the list (place 0 is the "Current Classes" header). */
    private static ClassDetailsActivity openClass(ClassesActivity classes, int place) throws Exception {
        // Clicks with a null view, passing the place as both position and id.
        allClasses(classes).performItemClick(null, place, place);
        ClassDetailsActivity details = Screens.openNext(classes);
        Screens.settle();
        return details;
    }

    /** The first time the user picks a weekly time; later the screen opens on the kind used last. */
    private static void giveTimeToday(ClassDetailsActivity details, int hour, boolean firstTime) throws Exception {
        ClassSteps.tapMenuEntry(details, "Edit Class Times");
        // open keeps the edit screen's controller so it can be paused and resumed once the time
        // screen is done.
        ActivityController<EditClassActivity> edit = open(details);
        AddClassTimeActivity time = Screens.openNext(edit.get());
        // Only the first call taps submit and then one_week_button. Later calls skip them and rely
        // on the time screen reopening on that kind.
        if (firstTime) {
            time.findViewById(R.id.time_submit_button).performClick();
            time.findViewById(R.id.one_week_button).performClick();
        }
        // Today's toggle is checked so the class appears in the Today tab. The time runs from
        // hour:00 to hour:45.
        View week = time.findViewById(R.id.time_week_one_layout);
        ((ToggleButton) week.findViewWithTag(DAY_BUTTONS[ClassSteps.today() - 1])).setChecked(true);
        ((TimeEditText) week.findViewWithTag("begintime")).setHourMinute(hour, 0);
        ((TimeEditText) week.findViewWithTag("endtime")).setHourMinute(hour, 45);
        tapAction(time, R.id.action_modal_complete);
        // The edit screen is found finishing only after this pause and resume, as the next line
        // asserts.
        edit.pause().resume();
        assertTrue(edit.get().isFinishing());
    }

    @Test
    public void newUserAddsTimesEditsAndDeletesClasses() throws Exception {
        HomeworkActivity home = Screens.openNext(Robolectric.buildActivity(App.class).setup().get());
        home.findViewById(R.id.classes_btn).performClick();
        ActivityController<ClassesActivity> list = open(home);
        ClassesActivity classes = list.get();
        // With no classes, the tabs are hidden. After the two are added and the list is resumed,
        // they become visible.
        assertEquals(View.GONE, classes.findViewById(R.id.tabs).getVisibility());

        tapAction(classes, R.id.calendarToggle);
        AddClassChoiceActivity choice = Screens.openNext(classes);
        choice.findViewById(R.id.add_my_own_class_btn).performClick();
        AddClassesManualActivity many = Screens.openNext(choice);
        type(many, R.id.add_classes_name1, "Biology");
        type(many, R.id.add_classes_name2, "Algebra");
        tapAction(many, R.id.action_save);
        // Pausing and resuming makes the list pick up the classes just saved.
        list.pause().resume();
        assertEquals(View.VISIBLE, classes.findViewById(R.id.tabs).getVisibility());

        // Biology at place 2 gets 10:00, and Algebra at place 1 gets 08:00. The Today tab then
        // lists Algebra first, the earlier time.
        giveTimeToday(openClass(classes, 2), 10, true);
        giveTimeToday(openClass(classes, 1), 8, false);
        list.pause().resume();
        assertEquals(List.of("Algebra", "Biology"), ClassSteps.todaysClasses(classes));

        ClassDetailsActivity biology = openClass(classes, 2);
        List<String> about = ClassSteps.tab(biology, 0);
        assertTrue(about.toString(), about.contains("Biology") && about.stream().anyMatch(s -> s.contains("10:00")));
        // The action_share item opens EditClassActivity.
        tapAction(biology, R.id.action_share);
        EditClassActivity edit = Screens.openNext(biology);
        type(edit, R.id.class_name, "Marine Biology");
        // ab_cancel keeps the rename: the remaining class is later read as Marine Biology.
        tapAction(edit, R.id.ab_cancel);

        ClassDetailsActivity algebra = openClass(classes, 1);
        ClassSteps.tapMenuEntry(algebra, "Delete Class");
        // Confirming the delete makes the details screen start the classes list, which is opened
        // next.
        ClassSteps.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        ExpandableListAdapter remaining = allClasses(Screens.openNext(algebra)).getExpandableListAdapter();
        // Group 0 keeps one child, the renamed Biology; Algebra is gone.
        assertEquals(1, remaining.getChildrenCount(0));
        assertEquals("Marine Biology", ((JSONObject) remaining.getChild(0, 0)).optString("t"));
    }
}
