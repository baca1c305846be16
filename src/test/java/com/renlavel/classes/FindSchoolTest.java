/*
 * Drives the school finder under Robolectric against a TestServer rule. One test opens the finder
 * once so that it stores two school choices. It then reopens the finder, checks the listed names
 * and taps a row to see which school the next screen receives. The other test runs on a large
 * landscape screen and starts with coarse location denied, so no choices are stored. It then
 * grants the permission, feeds a location fix to every provider and waits for the choices and the
 * premium schools to be stored.
 */
package com.renlavel.classes;

import static com.renlavel.SchoolScenarioTest.context;
import static com.renlavel.SchoolScenarioTest.items;
import static com.renlavel.SchoolScenarioTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import app.planner.SchoolStore;

import com.renlavel.ActivityNavigator;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.SchoolScenarioTest;
import com.renlavel.Screens;
import com.renlavel.activities.HomeworkActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import server.TestServer;

/** The school finder: nearby schools for the device's location, and choosing one. */
@RunWith(PlannerTestRunner.class)
public class FindSchoolTest {
    /**
     * JUnit makes a new test instance, and so a new TestServer, for each test method, and the rule
     * wraps that test's run.
     */
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void listsNearbySchoolsAndOpensTheOneTapped() throws Exception {
        SchoolScenarioTest.locate();
        HomeworkActivity home = SchoolScenarioTest.home();
        // The first finder only fills the store: the test waits until loadSchoolChoices holds two
        // entries before it looks at any list.
        ActivityNavigator.openFindSchool(home);
        Screens.openNext(home);
        Screens.waitFor(() -> SchoolStore.loadSchoolChoices(home).length() == 2);

        ActivityNavigator.openFindSchool(home);
        // A second finder, opened once the choices are stored, is the screen that home started,
        // typed as FindSchoolActivity.
        FindSchoolActivity find = Screens.openNext(home);
        StickyListHeadersListView list = find.findViewById(R.id.list);
        // featured, then premium, then every nearby school, nearest first
        assertEquals(List.of("Lincoln High School", "Lincoln High School", "Lincoln High School", "Riverside Academy"),
                items(list.getAdapter(), "n"));
        // Position 4 counts on the wrapped ListView, not among the adapter's four named items; the
        // test expects it to reach Riverside Academy, the last of them.
        tap(list.getWrappedList(), 4);
        // The tapped school reaches the next screen as a JSON string extra named "school", whose
        // "s" key holds the school's id.
        JSONObject chosen = new JSONObject(Screens.nextStarted(find).getStringExtra("school"));
        assertEquals("riverside-academy", chosen.getString("s"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void dialogAsksForTheLocationFirst() throws Exception {
        SchoolScenarioTest.locate();
        // Denied after locate() but before the dialog opens, so the finder starts without the
        // permission and, after settling, has stored no choices.
        shadowOf(context()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeworkActivity home = SchoolScenarioTest.home();
        ActivityNavigator.openFindSchool(home);
        FindSchoolDialogActivity find = Screens.openNext(home);
        Screens.settle();
        assertEquals(0, SchoolStore.loadSchoolChoices(find).length());

        // Granting alone is not enough; the test also hands the GRANTED result for this one
        // permission to onRequestPermissionsResult, as the system would after its prompt.
        shadowOf(context()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        find.onRequestPermissionsResult(9323, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // the fresh fix the finder asked for once allowed to, from whichever provider it chose
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // Each provider gets its own copy of the last known network fix, renamed to that provider,
        // so the stored last-known Location itself is never changed.
        for (String provider : manager.getAllProviders()) {
            Location fix = new Location(manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
            fix.setProvider(provider);
            shadowOf(manager).simulateLocation(fix);
        }
        // Both the choices and the premium list are stored by the same search; the premium list
        // must name lincoln-high.
        Screens.waitFor(() -> SchoolStore.loadSchoolChoices(find).length() == 2);
        assertTrue(SchoolStore.loadPremiumSchools(find).toString().contains("lincoln-high"));
    }
}
