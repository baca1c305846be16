/*
 * Covers teacher-run classes, made either through the server or saved straight into HomeworkStore
 * with "_isTeacher" set. The first test enrolls from a teacher's page and walks the five tabs of
 * TeacherClassDetailsActivity. It checks the stored announcements and the server's class list,
 * then leaves the class and checks that the store and the server have both dropped it. The other
 * tests open a stored class through ClassesActivity's "joinclassid" extra. They cover the tablet
 * dialog with a class closed to joining, the add-time row across resumes, and a resource file
 * whose tap starts an ACTION_VIEW intent.
 */
package com.renlavel.classes;

import static com.renlavel.classes.ClassSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renlavel.ActivityNavigator;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.homework.HomeworkScenarioTest;

import app.planner.HomeworkStore;
import app.planner.UserStore;

import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** A teacher's class: joined from the teacher's page through the server, its five tabs, and leaving it. */
@RunWith(PlannerTestRunner.class)
public class TeacherClassTest {
    /**
     * ClassSteps.Fresh supplies the context each test stores into; as a rule field it is made anew
     * for every test.
     */
    @Rule
    public final ClassSteps.Fresh fresh = new ClassSteps.Fresh();

    @Test
    public void joinsSeesAndLeavesATeachersClass() throws Exception {
        HomeworkActivity home = ClassSteps.signedIn("student@school.example", "secret1");
        // The teacher JSON uses org.json's lenient syntax of single quotes and unquoted keys, as
        // the other JSON literals here do.
        ActivityNavigator.openSchoolTeacherDetails(home, new JSONObject("{i:'t-smith',_name:'Ms. Smith',_t:'Mathematics'}"));
        SchoolTeacherDetailsActivity teacher = Screens.openNext(home);
        StickyListHeadersListView list = teacher.findViewById(R.id.classList);
        // The class list fills in later, so the test waits for an adapter, then builds row 0 by
        // hand through getView rather than relying on layout.
        Screens.waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list.getWrappedList());
        assertEquals("Algebra I", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Enrolling finishes the teacher page, which starts the classes screen, which in turn
        // opens the joined class's details.
        row.findViewById(R.id.enroll_button).performClick();
        Screens.waitFor(teacher::isFinishing);
        ClassesActivity classes = Screens.openNext(teacher);
        TeacherClassDetailsActivity details = Screens.openNext(classes);
        Screens.settle();

        // tab returns the strings of the tab at the given index, 0 to 4 here; the about tab must
        // hold the name, the school and the period and room text.
        List<String> about = tab(details, 0);
        assertTrue(about.toString(), about.containsAll(List.of("Algebra I", "Lincoln High School", "Period 2, Room 104")));
        assertTrue(tab(details, 1).contains("Grading"));
        assertTrue(tab(details, 2).contains("Worksheet 1.1"));
        assertTrue(tab(details, 3).contains("Class page"));
        // Tab 4 is only selected; the assertions after it read the stored announcements and the
        // action bar title.
        tab(details, 4);
        // The announcements come back as untyped objects, hence the cast, and only their "i" ids
        // are compared.
        assertEquals("[an-alg1-1]", HomeworkStore.getAnnouncementsByKey(fresh.context, "tc-alg1").stream().map(a -> ((JSONObject) a).optString("i")).toList().toString());
        assertEquals("Class Details - Announcements", details.getSupportActionBar().getTitle().toString());
        // serverClasses reads the account's classes from the server using the token the store kept
        // at sign-in.
        assertEquals(List.of("13:Algebra I"), ClassSteps.serverClasses(UserStore.getUserToken(fresh.context)));

        tab(details, 0);
        // Leave Class is tapped from tab 0; it finishes the screen and removes the class and its
        // homework locally and on the server.
        ClassSteps.tapMenuEntry(details, "Leave Class");
        Screens.waitFor(details::isFinishing);
        assertNull(HomeworkStore.getClassById(fresh.context, "tc-alg1"));
        assertTrue(HomeworkStore.getHomeworkForClass(fresh.context, "tc-alg1").isEmpty());
        assertEquals(List.of(), ClassSteps.serverClasses(UserStore.getUserToken(fresh.context)));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeLandscapeScreensShowTheDialogScreenAndClosedClassesStay() throws Exception {
        // cnj:true closes the class to joining, and the screen it opens on is the teacher details
        // dialog.
        JSONObject joined = new JSONObject("{i:'tc-bio',t:'Biology',td:'Fall Semester',cnj:true,_isTeacher:true}");
        // The class is saved straight into the store without the server; ensureLoaded follows
        // every such save here before a screen is built.
        HomeworkStore.saveClassInternal(fresh.context, joined, true, true);
        HomeworkStore.ensureLoaded(fresh.context);
        // The joinclassid extra makes ClassesActivity open that class's details at once, which
        // openNext then picks up.
        Intent intent = new Intent(fresh.context, ClassesActivity.class).putExtra("joinclassid", "tc-bio");
        ClassesActivity classes = Robolectric.buildActivity(ClassesActivity.class, intent).setup().get();
        TeacherClassDetailsActivity details = Screens.openNext(classes);
        Screens.settle();

        assertTrue(details instanceof TeacherClassDetailsDialogActivity);
        assertTrue(tab(details, 0).contains("Biology"));
        ClassSteps.tapMenuEntry(details, "Edit Class Times");
        // Edit Class Times starts EditClassDialogActivity at this screen size.
        assertEquals(EditClassDialogActivity.class.getName(), Screens.nextStarted(details).getComponent().getClassName());
        // a class closed to joining ("cnj") cannot be left either
        assertThrows(AssertionError.class, () -> ClassSteps.tapMenuEntry(details, "Leave Class"));
    }

    /** A class with no times keeps one add-time row however often its details screen resumes. */
    @Test
    public void aClassWithoutTimesShowsOneAddTimeRowAfterResumes() throws Exception {
        // No "w" key, so the class has no times and its about tab offers the add-time row.
        HomeworkStore.saveClassInternal(fresh.context, new JSONObject("{i:'tc-bio',t:'Biology',_isTeacher:true}"), true, true);
        HomeworkStore.ensureLoaded(fresh.context);
        Intent intent = new Intent(fresh.context, ClassesActivity.class).putExtra("joinclassid", "tc-bio");
        // ClassSteps.open gives an ActivityController for the details screen, so the test can
        // drive pause and resume itself.
        ActivityController<TeacherClassDetailsActivity> details = ClassSteps.open(Robolectric.buildActivity(ClassesActivity.class, intent).setup().get());
        // After two pause and resume rounds the add-time row must still appear exactly once,
        // counted with Collections.frequency.
        details.pause().resume();
        details.pause().resume();
        assertEquals(1, Collections.frequency(tab(details.get(), 0), "Add Class Time"));
    }

    /** A teacher's class lists an email link with its files, and a tapped file downloads and opens. */
    @Test
    public void anEmailLinkIsListedWithTheResourcesAndAFileOpens() throws Exception {
        // A real upload: the file body is the text encoded in Base64 and posted to private-files,
        // and the returned JSON becomes the class's only "fi" entry.
        String token = HomeworkScenarioTest.signIn();
        JSONObject file = HomeworkScenarioTest.post("private-files", token, new JSONObject().put("n", "reading.txt")
                .put("c", "text/plain").put("p", Base64.getEncoder().encodeToString("Chapters 1-3".getBytes())));
        // "ln" holds the class's links, and the mailto entry shows on the resources tab beside the
        // file.
        JSONObject joined = new JSONObject("{i:'tc-eng',t:'English',_isTeacher:true,"
                + "ln:[{t:'Email Ms. Lee',u:'mailto:teacher@school.org'}]}").put("fi", new JSONArray().put(file));
        HomeworkStore.saveClassInternal(fresh.context, joined, true, true);
        HomeworkStore.ensureLoaded(fresh.context);
        Intent intent = new Intent(fresh.context, ClassesActivity.class).putExtra("joinclassid", "tc-eng");
        ClassesActivity classes = Robolectric.buildActivity(ClassesActivity.class, intent).setup().get();
        TeacherClassDetailsActivity details = Screens.openNext(classes);
        Screens.settle();
        assertTrue(tab(details, 3).contains("Email Ms. Lee"));
        ViewPager pager = details.findViewById(R.id.pager);
        StickyListHeadersListView list = ((Fragment) pager.getAdapter().instantiateItem(pager, 3)).getView().findViewById(R.id.resourceList);
        // Earlier started activities are cleared so that the peek below sees only what the file
        // tap starts.
        shadowOf(details).clearNextStartedActivities();
        // Position 0 of the resource list is the file; the click goes through the wrapped ListView
        // with no view.
        list.getWrappedList().performItemClick(null, 0, 0);
        // The file is fetched before anything starts, so the test waits for a started activity,
        // then expects it to be a view intent.
        Screens.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(details).getNextStartedActivity().getAction());
    }
}
