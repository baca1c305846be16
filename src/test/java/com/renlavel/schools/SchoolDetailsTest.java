/*
 * Robolectric tests that drive the school details screen against a TestServer and check what it
 * shows and does. Each test reaches the home screen through SchoolScenarioTest.home(), opens
 * details through ActivityNavigator with either a school's JSON or its slug, and waits with the
 * Screens helpers before reading views. The pager's tabs are read by index: 0 is the school info,
 * 1 its resources, 2 its teachers and 3 its announcements. Some tests sign up or log in first so
 * that the attending and joined-class paths run, and stopping server.api makes the screen work
 * without the server.
 */
package com.renlavel.schools;

import static com.renlavel.SchoolScenarioTest.dialogMessage;
import static com.renlavel.SchoolScenarioTest.items;
import static com.renlavel.SchoolScenarioTest.page;
import static com.renlavel.SchoolScenarioTest.tap;
import static com.renlavel.SchoolScenarioTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.planner.HomeworkStore;
import app.planner.SchoolStore;
import app.sync.SyncTest;

import com.renlavel.AccountSteps;
import com.renlavel.ActivityNavigator;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.SchoolScenarioTest;
import com.renlavel.Screens;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.classes.SchoolTeacherDetailsActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import server.TestServer;

/** A school's details: info, resources, teachers and announcements, and attending it. */
@RunWith(PlannerTestRunner.class)
public class SchoolDetailsTest {
    /** Lincoln as the finder and search list it. */
    private static final String LINCOLN = "{\"s\":\"lincoln-high\",\"n\":\"Lincoln High School\",\"short_name\":\"Lincoln\","
            + "\"c\":\"Springfield\",\"st\":\"IL\",\"pc\":\"62701\",\"w\":\"https://lincoln.example\",\"tw\":\"lincolnhigh\",\"isprem\":true}";
    /**
     * JUnit builds this rule field anew for each test method, so a test that stops its api affects
     * only itself.
     */
    @Rule
    public final TestServer server = new TestServer();

    /**
     * Opens the details screen from home and returns it once SchoolStore can load the lincoln-high
     * details. The wait always checks that slug, so each caller here opens Lincoln, either by JSON
     * or by slug.
     */
    private static SchoolDetailsActivity open(HomeworkActivity home, String school, String slug) throws Exception {
        ActivityNavigator.openSchoolDetails(home, school, slug);
        SchoolDetailsActivity details = Screens.openNext(home);
        Screens.waitFor(() -> SchoolStore.loadSchoolDetails(details, "lincoln-high") != null);
        return details;
    }

    @Test
    public void showsTheSchoolItsResourcesAndTeachers() throws Exception {
        HomeworkActivity home = SchoolScenarioTest.home();
        SchoolDetailsActivity details = open(home, LINCOLN, null);
        List<String> info = texts(details);
        // The address line joins city, state and postal code as "Springfield, IL - 62701". Website
        // and Twitter appear because LINCOLN carries w and tw, and Facebook is absent because
        // LINCOLN has no key for it.
        assertTrue(info.containsAll(List.of("School Details", "Lincoln High School", "Springfield, IL - 62701", "Website", "Twitter")));
        assertFalse(info.contains("Facebook"));

        ViewPager tabs = details.findViewById(R.id.viewpager);
        tabs.setCurrentItem(1);
        assertTrue(texts(details).contains("School calendar"));
        tabs.setCurrentItem(2);
        // Teachers are on the third tab. Tapping position 2 opens Mr. Jones, whose JSON reaches
        // the teacher screen as the "teacher" extra with i set to t-jones.
        ListView teachers = page(tabs, 2).findViewById(R.id.todo_lv);
        assertTrue(texts(details).containsAll(List.of("Ms. Smith", "Mathematics", "Mr. Jones", "Biology")));
        tap(teachers, 2);
        SchoolTeacherDetailsActivity jones = Screens.openNext(details);
        assertEquals("t-jones", new JSONObject(jones.getIntent().getStringExtra("teacher")).getString("i"));
    }

    /** Resources with a sequence number come before those without, whatever their titles. */
    @Test
    public void numberedResourcesComeFirst() throws Exception {
        SchoolDetailsActivity details = open(SchoolScenarioTest.home(), LINCOLN, null);
        ViewPager tabs = details.findViewById(R.id.viewpager);
        tabs.setCurrentItem(1);
        // Settling lets the resources page fill its grouped list before its adapter is read by the
        // "t" title key.
        Screens.settle();
        StickyListHeadersListView resources = page(tabs, 1).findViewById(R.id.listGrouped);
        assertEquals(List.of("School calendar", "Bell schedule"), items(resources.getAdapter(), "t"));
    }

    /** A school known only from a joined teacher's class, opened offline: tapping its teacher list's footer does nothing. */
    @Test
    public void footerTapOnASchoolWithoutTeacherListDoesNothing() throws Exception {
        // The account joins a t-jones class on the server before logging in, so after login
        // Lincoln is known only through that class. The api is then stopped, so the details screen
        // cannot fetch Lincoln's teachers.
        String token = AccountSteps.accountOnServer("offline@student.example", "secret1");
        AccountSteps.post("teachers/t-jones/classes/tc-bio/join", token, "{}");
        HomeworkActivity home = SyncTest.logIn("offline@student.example", "secret1");
        server.api.stop();
        SchoolDetailsActivity details = open(home, LINCOLN, null);
        ViewPager tabs = details.findViewById(R.id.viewpager);
        tabs.setCurrentItem(2);
        Screens.settle();
        ListView teachers = page(tabs, 2).findViewById(R.id.todo_lv);
        // The last position is the list's footer. The click passes no view, and no activity may
        // start.
        teachers.performItemClick(null, teachers.getCount() - 1, 0);
        assertNull(Screens.nextStarted(details));
    }

    @Test
    public void attendingThePremiumSchoolShowsItsAgendaAndAnnouncements() throws Exception {
        HomeworkActivity home = SchoolScenarioTest.home();
        SchoolScenarioTest.signUp(home, "attend@student.example");
        SchoolDetailsActivity details = open(home, LINCOLN, null);
        // Attending is complete once the school is stored among the user's schools and exactly one
        // announcement has been fetched.
        details.findViewById(R.id.attendLayout).performClick();
        Screens.waitFor(() -> SchoolStore.findUserSchool(details, "lincoln-high") != null
                && HomeworkStore.getAnnouncements(details).size() == 1);
        details.onBackPressed();
        assertTrue(SchoolScenarioTest.awaitNext(details) instanceof HomeworkActivity);

        // the menu's school button opens it by slug
        SchoolDetailsActivity premium = open(home, null, "lincoln-high");
        // Opened by slug, the action bar shows the short_name, Lincoln, rather than the full name.
        assertEquals("Lincoln", premium.getSupportActionBar().getTitle().toString());
        ViewPager tabs = premium.findViewById(R.id.viewpager);
        // For the attended premium school, the info tab shows the grouped list and hides the
        // teacher list layout.
        assertEquals(View.VISIBLE, page(tabs, 0).findViewById(R.id.listGrouped).getVisibility());
        assertEquals(View.GONE, page(tabs, 0).findViewById(R.id.teacher_list_layout).getVisibility());
        tabs.setCurrentItem(3);
        Screens.settle();
        StickyListHeadersListView announcements = page(tabs, 3).findViewById(R.id.announcements);
        assertEquals(List.of("an-lincoln-1"), items(announcements.getAdapter(), "i"));

        // Tapping attend again leaves the school, and the test ends once no user schools remain.
        page(tabs, 0).findViewById(R.id.attendLayout).performClick();
        Screens.waitFor(() -> SchoolStore.loadUserSchools(premium).length() == 0);
    }

    @Test
    public void schoolNotAttendedOpensBySlugAndShowsItsMenu() throws Exception {
        HomeworkActivity home = SchoolScenarioTest.home();
        SchoolScenarioTest.signUp(home, "sponsor@student.example");
        // The signed-up user has not attended Lincoln, and the screen is opened by slug alone.
        ActivityNavigator.openSchoolDetails(home, null, "lincoln-high");
        SchoolDetailsActivity details = Screens.openNext(home);
        Screens.settle();
        // the Menu key creates the options menu, with no pager on this path
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // A down event and then an up event of the Menu key go through the decor view, which
            // builds the options menu. The screen must stay open afterwards.
            details.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_MENU));
        }
        assertTrue(shadowOf(details).getOptionsMenu().findItem(R.id.menu_share) != null);
        assertFalse(details.isFinishing());
    }

    @Test
    public void unknownSchoolSaysSoAndCloses() throws Exception {
        HomeworkActivity home = SchoolScenarioTest.home();
        // The test server does not know closed-school, and the screen reports the failed lookup
        // with the network message.
        ActivityNavigator.openSchoolDetails(home, "{\"s\":\"closed-school\",\"n\":\"Closed School\"}", null);
        SchoolDetailsActivity details = Screens.openNext(home);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Check your network connection.", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button is pressed, settling lets the screen act on the dismissal, and
        // it must then be finishing.
        Screens.settle();
        assertTrue(details.isFinishing());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void dialogShowsTheSchool() throws Exception {
        HomeworkActivity home = SchoolScenarioTest.home();
        // Under the xlarge-land qualifier the screen that opens is a SchoolDetailsDialogActivity,
        // which still shows the name and address.
        SchoolDetailsActivity details = open(home, LINCOLN, null);
        assertTrue(details instanceof SchoolDetailsDialogActivity);
        assertTrue(texts(details).containsAll(List.of("Lincoln High School", "Springfield, IL - 62701")));
    }
}
