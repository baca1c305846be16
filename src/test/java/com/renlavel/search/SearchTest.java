/*
 * Robolectric tests that open the search screen from home with a query and read what the
 * TestServer returns. The search helper waits until the progress bar is gone. The results helper
 * reads one JSON key from each row of a pager tab, where tab 0 holds schools and tab 1 holds
 * teachers. Other tests cover an empty query, a stopped server, a screen closed before results
 * arrive, and the xlarge-land dialog variant.
 */
package com.renlavel.search;

import static com.renlavel.SchoolScenarioTest.dialogMessage;
import static com.renlavel.SchoolScenarioTest.items;
import static com.renlavel.SchoolScenarioTest.page;
import static com.renlavel.SchoolScenarioTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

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
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.TestServer;

/** Searching schools and teachers on the server, and what the search screen does with the results. */
@RunWith(PlannerTestRunner.class)
public class SearchTest {
    @Rule
    public final TestServer server = new TestServer();

    /**
     * Returns the screen once its progress bar is GONE, which is taken to mean the search has
     * finished.
     */
    private static SearchActivity search(String query) throws Exception {
        HomeworkActivity home = SchoolScenarioTest.home();
        ActivityNavigator.openSearch(home, query);
        SearchActivity search = Screens.openNext(home);
        Screens.waitFor(() -> search.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return search;
    }

    private static List<String> results(SearchActivity search, int tab, String key) {
        ListView list = page(search.findViewById(R.id.viewPager), tab).findViewById(R.id.todo_lv);
        // The list's adapter is a HeaderViewListAdapter, so the helper unwraps it to read only the
        // result rows.
        return items(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(), key);
    }

    @Test
    public void findsSchoolsByTown() throws Exception {
        SearchActivity search = search("Springfield");
        // Springfield matches two schools and no teacher, and the pager stays on the schools tab.
        assertEquals(0, ((ViewPager) search.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(List.of("Lincoln High School", "Riverside Academy"), results(search, 0, "n"));
        assertEquals(List.of(), results(search, 1, "i"));
    }

    @Test
    public void teacherResultsOpenOnTheirTabAndLeadToTheTeacher() throws Exception {
        SearchActivity search = search("jones");
        ViewPager tabs = search.findViewById(R.id.viewPager);
        // For jones the pager starts on the teachers tab, index 1.
        assertEquals(1, tabs.getCurrentItem());
        assertEquals(List.of("t-jones"), results(search, 1, "i"));
        // Position 1 of the list opens t-jones, which is passed as the "teacher" extra with _name
        // set to Mr. Jones.
        tap(page(tabs, 1).findViewById(R.id.todo_lv), 1);
        SchoolTeacherDetailsActivity jones = Screens.openNext(search);
        assertEquals("Mr. Jones", new JSONObject(jones.getIntent().getStringExtra("teacher")).getString("_name"));
    }

    @Test
    public void aQueryUnderTwoLettersSearchesNothing() throws Exception {
        SearchActivity search = search("");
        // An empty query leaves the pager without an adapter and shows no error dialog.
        assertNull(((ViewPager) search.findViewById(R.id.viewPager)).getAdapter());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anUnreachableServerIsReported() throws Exception {
        // With the api stopped the search fails, and a dialog reports the connection problem.
        server.api.stop();
        search("Lincoln");
        assertEquals("Check your internet connection.", dialogMessage());
    }

    /** Results that arrive after the search screen was closed are dropped. */
    @Test
    public void resultsArrivingAfterTheScreenClosedAreDropped() throws Exception {
        HomeworkActivity home = SchoolScenarioTest.home();
        ActivityNavigator.openSearch(home, "Springfield");
        // The screen is built from the intent that home started and taken through create, start
        // and resume. It is then immediately taken through pause, stop and destroy.
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, Screens.nextStarted(home)).create().start().resume();
        search.pause().stop().destroy();
        // Once searchResult is set, the response has arrived. After settling, the destroyed screen
        // must not have given its pager an adapter.
        Screens.waitFor(() -> search.get().searchResult != null);
        Screens.settle();
        assertNull(((ViewPager) search.get().findViewById(R.id.viewPager)).getAdapter());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void dialogListsTheResults() throws Exception {
        SearchActivity search = search("Lincoln");
        // Under xlarge-land the started screen is exactly SearchDialogActivity, and Lincoln
        // matches one school.
        assertEquals(SearchDialogActivity.class, search.getClass());
        assertEquals(List.of("Lincoln High School"), results(search, 0, "n"));
    }
}
