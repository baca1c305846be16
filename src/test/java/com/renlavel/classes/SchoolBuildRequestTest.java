/*
 * Fills in and sends the two request forms: asking for a school the finder lacks, and inviting a
 * teacher to a school it lists. The tests set fields by id, call send(null) and read the fsr_error
 * text after each refused send. Filling one field at a time walks through each refusal in the
 * order the form checks them. A complete form leads back to HomeworkActivity, and the school
 * request is also checked among the TestServer's recorded requests. On large landscape screens
 * both forms open as their dialog subclasses.
 */
package com.renlavel.classes;

import static com.renlavel.SchoolScenarioTest.setText;
import static com.renlavel.SchoolScenarioTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.renlavel.ActivityNavigator;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.SchoolScenarioTest;
import com.renlavel.Screens;
import com.renlavel.activities.HomeworkActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.TestServer;

/** Asking for a missing school (schools/missing) and inviting a missing teacher (teachers/let-em-know). */
@RunWith(PlannerTestRunner.class)
public class SchoolBuildRequestTest {
    /** Riverside as the finder lists it, with the email domain of its teachers. */
    private static final String RIVERSIDE = "{\"s\":\"riverside-academy\",\"n\":\"Riverside Academy\",\"sed\":[\"riverside.example\"]}";
    /**
     * Each test gets its own TestServer, whose api records the school requests it receives.
     */
    @Rule
    public final TestServer server = new TestServer();

    /**
     * Returns the form's error line as plain text; the tests call it after each refused send to
     * see which check failed.
     */
    private static String error(Activity form) {
        return ((TextView) form.findViewById(R.id.fsr_error)).getText().toString();
    }

    @Test
    public void theFinderAsksForAMissingSchool() throws Exception {
        HomeworkActivity home = SchoolScenarioTest.home();
        // Every test here that sends a complete form signs up first; the refusal test never sends
        // one and skips it.
        SchoolScenarioTest.signUp(home, "ask@student.example");
        ActivityNavigator.openFindSchool(home);
        FindSchoolActivity find = Screens.openNext(home);
        // The make_class button finishes the finder and starts the school request form in its
        // place.
        find.findViewById(R.id.make_class).performClick();
        assertTrue(find.isFinishing());
        SchoolBuildRequestActivity form = Screens.openNext(find);
        setText(form, R.id.fsr_school_name, "Oak Grove Middle School");
        setText(form, R.id.fsr_location, "Springfield, IL");
        setText(form, R.id.fsr_teacher_email, "principal@oakgrove.example");
        // The tests call send directly with a null View rather than clicking a button.
        form.send(null);
        // After a good request the next screen is home, and the server's first recorded school
        // request carries the typed location under "c".
        assertTrue(SchoolScenarioTest.awaitNext(form) instanceof HomeworkActivity);
        assertEquals("Springfield, IL", server.api.schoolRequests.get(0).getString("c"));
    }

    @Test
    public void anIncompleteSchoolRequestIsRefused() throws Exception {
        HomeworkActivity home = SchoolScenarioTest.home();
        ActivityNavigator.openSchoolBuildRequest(home);
        SchoolBuildRequestActivity form = Screens.openNext(home);
        // Each send reports only the first failing check, so an empty form gives the school-name
        // message and each filled field moves on to the next one.
        form.send(null);
        assertEquals("School name cannot be blank", error(form));
        setText(form, R.id.fsr_school_name, "Oak Grove");
        form.send(null);
        assertEquals("School location cannot be blank", error(form));
        setText(form, R.id.fsr_location, "Springfield");
        form.send(null);
        assertEquals("You must enter a Teacher email", error(form));
        // A non-empty value with no domain passes the blank check but fails the email format
        // check.
        setText(form, R.id.fsr_teacher_email, "principal");
        form.send(null);
        assertEquals("You must enter a valid email address", error(form));
        // After pending work has run, no screen has been started: a refused form stays open.
        Screens.settle();
        assertNull(Screens.nextStarted(form));
    }

    @Test
    public void aTeacherIsInvitedOnlyAtTheSchoolsDomain() throws Exception {
        HomeworkActivity home = SchoolScenarioTest.home();
        SchoolScenarioTest.signUp(home, "invite@student.example");
        // The school JSON is passed to the screen, and its "sed" list gives the one domain the
        // form shows in its hint and checks against.
        ActivityNavigator.openSchoolBuildTeacherRequest(home, new JSONObject(RIVERSIDE));
        SchoolBuildTeacherRequestActivity form = Screens.openNext(home);
        assertTrue(texts(form).contains("*An @riverside.example address"));
        form.send(null);
        assertEquals("Teacher first name cannot be blank.", error(form));
        setText(form, R.id.fsr_teacher_first_name, "Rosa");
        form.send(null);
        assertEquals("Teacher last name cannot be blank.", error(form));
        setText(form, R.id.fsr_teacher_last_name, "Park");
        form.send(null);
        assertEquals("You must enter a teacher email.", error(form));
        setText(form, R.id.fsr_teacher_email, "rosa.park");
        form.send(null);
        assertEquals("You must enter a valid email address.", error(form));
        // A well-formed address at another domain, so only the domain check is left to refuse it.
        setText(form, R.id.fsr_teacher_email, "rosa@gmail.example");
        form.send(null);
        assertEquals("You must enter an email address at the school domain", error(form));

        // Mixed case is accepted, so the domain comparison ignores letter case.
        setText(form, R.id.fsr_teacher_email, "Rosa@Riverside.example");
        form.send(null);
        assertTrue(SchoolScenarioTest.awaitNext(form) instanceof HomeworkActivity);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void dialogsSendTheirRequests() throws Exception {
        HomeworkActivity home = SchoolScenarioTest.home();
        SchoolScenarioTest.signUp(home, "tablet@student.example");
        ActivityNavigator.openSchoolBuildRequest(home);
        SchoolBuildRequestActivity school = Screens.openNext(home);
        // On xlarge-land the form opened is the dialog subclass, and the same send call completes
        // it.
        assertEquals(SchoolBuildRequestDialogActivity.class, school.getClass());
        setText(school, R.id.fsr_school_name, "Oak Grove");
        setText(school, R.id.fsr_location, "Springfield");
        setText(school, R.id.fsr_teacher_email, "principal@oakgrove.example");
        school.send(null);
        assertTrue(SchoolScenarioTest.awaitNext(school) instanceof HomeworkActivity);

        // This school has no "sed" list, and an address at mail.example still leads back home.
        ActivityNavigator.openSchoolBuildTeacherRequest(home, new JSONObject("{\"s\":\"lincoln-high\"}"));
        SchoolBuildTeacherRequestActivity teacher = Screens.openNext(home);
        assertEquals(SchoolBuildTeacherRequestDialogActivity.class, teacher.getClass());
        setText(teacher, R.id.fsr_teacher_first_name, "Ann");
        setText(teacher, R.id.fsr_teacher_last_name, "Lee");
        setText(teacher, R.id.fsr_teacher_email, "ann.lee@mail.example");
        teacher.send(null);
        assertTrue(SchoolScenarioTest.awaitNext(teacher) instanceof HomeworkActivity);
    }
}
