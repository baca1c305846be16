/*
 * Checks the announcements screen against the TestServer rule's server. The first test builds
 * state one server-backed step at a time: sign up, attend a school, then enroll in a teacher's
 * class. It polls the stores after each click so the next step sees the result, then opens the
 * list. The second test opens the empty screen signed out and then signed in. List items are
 * compared through the scenario helpers by their "i" and "r" fields.
 */
package com.renlavel.activities;

import static com.renlavel.SchoolScenarioTest.items;
import static com.renlavel.SchoolScenarioTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import app.planner.HomeworkStore;
import app.planner.SchoolStore;

import com.renlavel.ActivityNavigator;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.SchoolScenarioTest;
import com.renlavel.Screens;
import com.renlavel.classes.SchoolTeacherDetailsActivity;
import com.renlavel.schools.SchoolDetailsActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.TestServer;

/** The announcements screen: the school's and the classes' announcements, newest first. */
@RunWith(PlannerTestRunner.class)
public class AnnouncementsTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void showsSchoolAndClassAnnouncementsNewestFirstAndMarksThemRead() throws Exception {
        HomeworkActivity home = SchoolScenarioTest.home();
        SchoolScenarioTest.signUp(home, "news@student.example");
        ActivityNavigator.openSchoolDetails(home, "{\"s\":\"lincoln-high\",\"n\":\"Lincoln High School\"}", null);
        SchoolDetailsActivity school = Screens.openNext(home);
        // The school screen must have loaded its details before the attend row is clicked.
        Screens.waitFor(() -> SchoolStore.loadSchoolDetails(school, "lincoln-high") != null);
        school.findViewById(R.id.attendLayout).performClick();
        // Attending brings in the school's single announcement. The count is polled, so later
        // steps do not run before the server answer is stored.
        Screens.waitFor(() -> HomeworkStore.getAnnouncements(school).size() == 1);
        ActivityNavigator.openSchoolTeacherDetails(home, new JSONObject("{\"i\":\"t-smith\",\"_name\":\"Ms. Smith\"}"));
        SchoolTeacherDetailsActivity smith = Screens.openNext(home);
        // The enroll button only exists once the teacher screen has loaded, so it is waited for
        // before the click.
        Screens.waitFor(() -> smith.findViewById(R.id.enroll_button) != null);
        smith.findViewById(R.id.enroll_button).performClick();
        // Enrolling adds the class's announcement, for two in all.
        Screens.waitFor(() -> HomeworkStore.getAnnouncements(smith).size() == 2);
        SchoolScenarioTest.drain(home);
        // Both announcements are unread before the screen opens, which sets the baseline for the
        // read flags checked at the end.
        assertEquals(2, HomeworkStore.countUnreadAnnouncements(home));

        home.findViewById(R.id.announcements_btn).performClick();
        AnnouncementsActivity announcements = Screens.openNext(home);
        ListView list = announcements.findViewById(R.id.historyListView);
        // The class announcement, which arrived after the school's, is listed first.
        assertEquals(List.of("an-alg1-1", "an-lincoln-1"), items(list.getAdapter(), "i"));
        // Opening the list marks its items read off the main thread. The unread count is polled
        // down to zero before the "r" flags are read, or they could still be false.
        Screens.waitFor(() -> HomeworkStore.countUnreadAnnouncements(announcements) == 0);
        assertEquals(List.of("true", "true"), items(list.getAdapter(), "r"));
    }

    @Test
    public void withNoneItInvitesToLogInOrExplainsWhereTheyComeFrom() throws Exception {
        HomeworkActivity home = SchoolScenarioTest.home();
        home.findViewById(R.id.announcements_btn).performClick();
        AnnouncementsActivity signedOut = Screens.openNext(home);
        // Signed out, the empty screen offers a login button, and it leads to LoginActivity.
        signedOut.findViewById(R.id.loginButton).performClick();
        assertTrue(Screens.openNext(signedOut) instanceof LoginActivity);

        SchoolScenarioTest.signUp(home, "quiet@student.example");
        home.findViewById(R.id.announcements_btn).performClick();
        AnnouncementsActivity signedIn = Screens.openNext(home);
        // After signing up, the login button is gone and the empty screen explains where
        // announcements come from.
        assertEquals(View.GONE, signedIn.findViewById(R.id.loginButton).getVisibility());
        assertTrue(texts(signedIn).contains(
                "This is where announcements from your school and any Teachers.io classes you join will display."));
    }
}
