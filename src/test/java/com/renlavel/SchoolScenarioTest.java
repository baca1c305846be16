package com.renlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.common.AppUtils;
import app.planner.HomeworkStore;
import app.planner.SchoolStore;
import app.planner.TeacherStore;
import app.planner.UserStore;

import com.renlavel.account.CreateAccountActivity;
import com.renlavel.account.EditAccountActivity;
import com.renlavel.activities.AnnouncementsActivity;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.classes.FindSchoolActivity;
import com.renlavel.classes.SchoolBuildTeacherRequestActivity;
import com.renlavel.classes.SchoolTeacherDetailsActivity;
import com.renlavel.schools.SchoolDetailsActivity;
import com.renlavel.search.SearchActivity;
import com.renlavel.teachers.TeacherActivity;
import com.renlavel.teachers.TeachersListActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import server.TestServer;

/**
 * A new user in Springfield, with the replacement server's schools and teachers: signs up, finds
 * the nearby schools from the account screen, attends one, joins a teacher's class from its
 * teacher list, reads the school's and the class's announcements, opens the teacher, searches
 * for the other school and invites a teacher there. The static helpers serve the other school,
 * teacher, search and announcement tests.
 */
@RunWith(PlannerTestRunner.class)
public class SchoolScenarioTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void newUserFindsSchoolJoinsClassAndInvitesTeacher() throws Exception {
        locate();
        HomeworkActivity home = home();
        signUp(home, "new@student.example");

        ActivityNavigator.openEditAccount(home);
        EditAccountActivity account = Screens.openNext(home);
        ListView accountSchools = account.findViewById(R.id.schoolListView);
        tap(accountSchools, accountSchools.getCount() - 1);
        FindSchoolActivity first = Screens.openNext(account);
        Screens.waitFor(() -> SchoolStore.loadSchoolChoices(first).length() == 2);

        ActivityNavigator.openFindSchool(home);
        FindSchoolActivity find = Screens.openNext(home);
        StickyListHeadersListView found = find.findViewById(R.id.list);
        assertTrue(items(found.getAdapter(), "n").contains("Riverside Academy"));
        tap(found.getWrappedList(), 1);
        SchoolDetailsActivity school = Screens.openNext(find);
        Screens.waitFor(() -> SchoolStore.loadSchoolDetails(school, "lincoln-high") != null);
        school.findViewById(R.id.attendLayout).performClick();
        Screens.waitFor(() -> HomeworkStore.getAnnouncements(school).size() == 1);

        ViewPager tabs = school.findViewById(R.id.viewpager);
        tabs.setCurrentItem(2);
        assertTrue(texts(school).containsAll(List.of("Ms. Smith", "Mr. Jones")));
        tap(page(tabs, 2).findViewById(R.id.todo_lv), 1);
        SchoolTeacherDetailsActivity smith = Screens.openNext(school);
        Screens.waitFor(() -> smith.findViewById(R.id.enroll_button) != null);
        smith.findViewById(R.id.enroll_button).performClick();
        Activity classes = awaitNext(smith);
        Screens.waitFor(() -> HomeworkStore.getAnnouncements(classes).size() == 2);

        classes.findViewById(R.id.announcements_btn).performClick();
        AnnouncementsActivity announcements = Screens.openNext(classes);
        ListView list = announcements.findViewById(R.id.historyListView);
        assertEquals(List.of("an-alg1-1", "an-lincoln-1"), items(list.getAdapter(), "i"));

        Screens.waitFor(() -> TeacherStore.loadTeachers(announcements).length() == 1);
        drain(announcements);
        TeachersListActivity teacherList = Robolectric.buildActivity(TeachersListActivity.class).setup().get();
        tap(teacherList.findViewById(R.id.classList), 0);
        TeacherActivity teacher = Screens.openNext(teacherList);
        assertTrue(texts(teacher).contains("Ms. Smith"));

        EditText searchField = find.findViewById(R.id.search_field);
        searchField.setText("Riverside");
        searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchActivity search = Screens.openNext(find);
        Screens.waitFor(() -> search.findViewById(R.id.todo_lv) != null);
        tap(page(search.findViewById(R.id.viewPager), 0).findViewById(R.id.todo_lv), 1);
        SchoolDetailsActivity riverside = Screens.openNext(search);
        page(riverside.findViewById(R.id.viewpager), 0).findViewById(R.id.subjects_layout).performClick();
        SchoolBuildTeacherRequestActivity invite = Screens.openNext(riverside);
        assertTrue(texts(invite).contains("*An @riverside.example address"));
        setText(invite, R.id.fsr_teacher_first_name, "Rosa");
        setText(invite, R.id.fsr_teacher_last_name, "Park");
        setText(invite, R.id.fsr_teacher_email, "rpark@riverside.example");
        invite.send(null);
        assertTrue(awaitNext(invite) instanceof HomeworkActivity);
    }

    // ---- helpers for the school, teacher, search and announcement tests ----

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the app read the location (Springfield, near both schools) from the network provider. */
    public static void locate() {
        shadowOf(context()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.78);
        here.setLongitude(-89.65);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** The app from its launcher to the home screen, with nothing else left started. */
    public static HomeworkActivity home() throws Exception {
        App launcher = Robolectric.buildActivity(App.class).setup().get();
        HomeworkActivity home = Screens.openNext(launcher);
        Screens.settle();
        drain(home);
        return home;
    }

    /** Creates an account through the sign-up screen and waits for its first sync. */
    public static void signUp(HomeworkActivity from, String email) throws Exception {
        ActivityNavigator.openCreateAccount(from);
        CreateAccountActivity create = Screens.openNext(from);
        setText(create, R.id.emailField, email);
        setText(create, R.id.passwordField, "secret1");
        create.createAccount(null);
        Screens.waitFor(() -> !AppUtils.isBlank(UserStore.getUserToken(create)));
        Screens.settle();
        drain(from);
    }

    public static void setText(Activity activity, int id, String text) {
        ((com.rey.material.widget.EditText) activity.findViewById(id)).setText(text);
    }

    /** Drops the screens started so far, so the next one looked at is the one an action starts. */
    public static void drain(Activity activity) {
        while (Screens.nextStarted(activity) != null) {
        }
    }

    /** Waits for the screen that background work starts, and opens it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T awaitNext(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> next[0] != null || (next[0] = Screens.nextStarted(from)) != null);
        Class<T> type = (Class<T>) Class.forName(next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Taps a row the way the list's own click handling does. */
    public static void tap(ListView list, int position) throws InterruptedException {
        Screens.settle();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** The view of a pager's page; the screens' pager adapters hand back the fragments they keep. */
    public static View page(ViewPager pager, int position) {
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** One field of each row of a list whose rows are JSON objects. */
    public static List<String> items(android.widget.Adapter adapter, String key) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) out.add(((JSONObject) adapter.getItem(i)).optString(key));
        return out;
    }

    /** The texts of the shown text views and their list rows, after pending work has run. */
    public static List<String> texts(Activity activity) {
        try {
            Screens.settle();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return Screens.texts(activity.getWindow().getDecorView());
    }
}
