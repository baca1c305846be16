/*
 * Robolectric tests for a school teacher's screen, for joining a class there, and for the list of
 * teachers from the user's classes. teacherClasses opens a teacher from JSON with the i and _name
 * keys and an optional _t key. join then clicks the enroll button and waits until the sync has
 * stored that teacher. TeachersListActivity is built directly through Robolectric, and its first
 * row opens TeacherActivity, whose pager tab 2 lists the class announcements. The xlarge-land test
 * checks that both screens come up as their dialog variants.
 */
package com.renlavel.teachers;

import static com.renlavel.SchoolScenarioTest.items;
import static com.renlavel.SchoolScenarioTest.page;
import static com.renlavel.SchoolScenarioTest.tap;
import static com.renlavel.SchoolScenarioTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import app.planner.TeacherStore;

import com.renlavel.ActivityNavigator;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.SchoolScenarioTest;
import com.renlavel.Screens;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.activities.LoginActivity;
import com.renlavel.classes.FindSchoolActivity;
import com.renlavel.classes.SchoolTeacherDetailsActivity;
import com.renlavel.classes.SchoolTeacherDetailsDialogActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import server.TestServer;

/** A school's teacher and their classes, joining one, and the teachers of the user's classes. */
@RunWith(PlannerTestRunner.class)
public class TeacherTest {
    /**
     * JUnit builds a fresh TestServer for each test method.
     */
    @Rule
    public final TestServer server = new TestServer();

    /** The teacher screen opened from a school's teacher list, with its classes loaded. */
    private static SchoolTeacherDetailsActivity teacherClasses(HomeworkActivity home, String teacher) throws Exception {
        ActivityNavigator.openSchoolTeacherDetails(home, new JSONObject(teacher));
        SchoolTeacherDetailsActivity details = Screens.openNext(home);
        // The presence of the enroll button is taken as the sign that the teacher's classes have
        // loaded.
        Screens.waitFor(() -> details.findViewById(R.id.enroll_button) != null);
        return details;
    }

    /** Joins the teacher's first open class, then waits for the sync that stores its teacher. */
    private static Activity join(SchoolTeacherDetailsActivity details) throws Exception {
        details.findViewById(R.id.enroll_button).performClick();
        // Enrolling starts another screen. Waiting for exactly one stored teacher covers the sync
        // after the join, and SchoolScenarioTest.drain then runs on that screen before it is
        // returned.
        Activity classes = SchoolScenarioTest.awaitNext(details);
        Screens.waitFor(() -> TeacherStore.loadTeachers(classes).length() == 1);
        SchoolScenarioTest.drain(classes);
        return classes;
    }

    @Test
    public void listsTheTeachersClassesByTermAndWhichCanBeJoined() throws Exception {
        HomeworkActivity home = SchoolScenarioTest.home();
        SchoolTeacherDetailsActivity jones = teacherClasses(home, "{\"i\":\"t-jones\",\"_name\":\"Mr. Jones\",\"_t\":\"Biology\"}");
        List<String> shown = texts(jones);
        // The screen shows the term heading, a class's period and room, a Join button, and the
        // message for a class that must be joined through the teacher.
        assertTrue(shown.containsAll(List.of("Mr. Jones", "Biology", "Fall Semester", "Period 4, Lab 2", "Join", "Chemistry",
                "Contact your teacher to be added to this class.")));
        assertEquals(View.VISIBLE, jones.findViewById(R.id.saveImageText).getVisibility());
    }

    @Test
    public void theTeachersListOpensATeacherWithTheClassAnnouncements() throws Exception {
        HomeworkActivity home = SchoolScenarioTest.home();
        SchoolScenarioTest.signUp(home, "list@student.example");
        // Joining one of Ms. Smith's classes gives the signed-up user one teacher to list.
        join(teacherClasses(home, "{\"i\":\"t-smith\",\"_name\":\"Ms. Smith\",\"_t\":\"Mathematics\"}"));

        TeachersListActivity list = Robolectric.buildActivity(TeachersListActivity.class).setup().get();
        tap(list.findViewById(R.id.classList), 0);
        TeacherActivity smith = Screens.openNext(list);
        // The opened teacher's id is read from the static TeacherActivity.teacherId field.
        assertEquals("t-smith", TeacherActivity.teacherId);
        assertTrue(texts(smith).containsAll(List.of("Teacher - Contact", "Ms. Smith")));
        ViewPager tabs = smith.findViewById(R.id.viewPager);
        tabs.setCurrentItem(2);
        Screens.settle();
        // Tab 2's page is itself the ListView, and it holds the joined class's one announcement.
        ListView announcements = (ListView) page(tabs, 2);
        assertEquals(List.of("an-alg1-1"), items(announcements.getAdapter(), "i"));
    }

    @Test
    public void anEmptyTeachersListLeadsToLoginOrToTheFinder() throws Exception {
        HomeworkActivity home = SchoolScenarioTest.home();
        // This list is built before any sign-up, and its action button leads to LoginActivity.
        TeachersListActivity signedOut = Robolectric.buildActivity(TeachersListActivity.class).setup().get();
        signedOut.findViewById(R.id.actionButton).performClick();
        assertTrue(Screens.openNext(signedOut) instanceof LoginActivity);

        SchoolScenarioTest.signUp(home, "empty@student.example");
        // After sign-up with no joined classes, the screen shows Find Teacher and the same button
        // opens FindSchoolActivity.
        TeachersListActivity signedIn = Robolectric.buildActivity(TeachersListActivity.class).setup().get();
        assertTrue(texts(signedIn).contains("Find Teacher"));
        signedIn.findViewById(R.id.actionButton).performClick();
        assertTrue(Screens.openNext(signedIn) instanceof FindSchoolActivity);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void dialogsShowTheTeacher() throws Exception {
        HomeworkActivity home = SchoolScenarioTest.home();
        SchoolScenarioTest.signUp(home, "tablet@student.example");
        // Under xlarge-land the teacher screen is exactly SchoolTeacherDetailsDialogActivity. Here
        // the JSON has no _t key and carries only the id and name.
        SchoolTeacherDetailsActivity details = teacherClasses(home, "{\"i\":\"t-smith\",\"_name\":\"Ms. Smith\"}");
        assertEquals(SchoolTeacherDetailsDialogActivity.class, details.getClass());
        join(details);

        TeachersListActivity list = Robolectric.buildActivity(TeachersListActivity.class).setup().get();
        tap(list.findViewById(R.id.classList), 0);
        TeacherActivity smith = Screens.openNext(list);
        // From the list, the teacher opens as TeacherDialogActivity rather than TeacherActivity
        // itself.
        assertEquals(TeacherDialogActivity.class, smith.getClass());
        assertTrue(texts(smith).contains("Ms. Smith"));
    }
}
