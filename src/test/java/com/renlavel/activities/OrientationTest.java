/*
 * Checks the first-run tour: its five pages, the skip and close buttons, and that a second launch
 * finishes at once. It also checks that a stored older app version, once loaded into the store,
 * makes the tour finish straight away as it does for an upgrade.
 */
package com.renlavel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.planner.HomeworkStore;
import app.planner.ServerSync;

import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The first-run tour: its pages, its way to the home screen, and that it shows only once. */
@RunWith(PlannerTestRunner.class)
public class OrientationTest {
    @Test
    public void tourShowsItsPagesOnlyOnce() throws Exception {
        OrientationActivity tour = Robolectric.buildActivity(OrientationActivity.class).setup().get();
        // Settling lets the tour decide whether to finish before isFinishing is checked.
        Screens.settle();
        assertFalse(tour.isFinishing());
        ViewPager pager = tour.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue(pager.getHeight() > 0);
        assertEquals("Anywhere", ((TextView) pager.findViewById(R.id.caption)).getText().toString());
        // The skip button on the first page moves the pager to page 1 rather than closing the
        // tour.
        pager.findViewById(R.id.appSkip).performClick();
        assertEquals(1, pager.getCurrentItem());
        tour.findViewById(R.id.closeButton).performClick();
        assertEquals(HomeworkActivity.class.getName(), Screens.nextStarted(tour).getComponent().getClassName());

        // Closing the tour once marks it as seen, so a fresh instance finishes straight away.
        assertTrue(Robolectric.buildActivity(OrientationActivity.class).setup().get().isFinishing());
    }

    @Test
    public void upgradeFromAnOlderVersionSkipsTheTour() {
        Context app = RuntimeEnvironment.getApplication();
        // The saved version only takes effect after the store reloads from preferences, which is
        // why that call follows.
        ServerSync.saveStringPref(app, "userappversion", "2.7.4");
        HomeworkStore.loadFromPreferences(app);
        assertTrue(Robolectric.buildActivity(OrientationActivity.class).setup().get().isFinishing());
    }
}
