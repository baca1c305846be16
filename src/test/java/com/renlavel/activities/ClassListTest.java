/*
 * Checks the class list screen reached from the home screen's classes button, starting from a
 * fresh store each time through the Fresh rule. Each test stores classes first and then opens the
 * screen. It reads the All tab's expandable list as group titles followed by their children's
 * titles, or the Today tab's classes through ClassSteps. It also checks which tab the pager opens
 * on.
 */
package com.renlavel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.viewpager.widget.ViewPager;

import classes.ui.ClassListFragment;

import com.renlavel.App;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.classes.ClassSteps;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The class list, opened from the home screen's menu: all classes by title, and today's by time. */
@RunWith(PlannerTestRunner.class)
public class ClassListTest {
    @Rule
    public final ClassSteps.Fresh fresh = new ClassSteps.Fresh();

    private static ClassesActivity openFromHome() throws Exception {
        // Launches App and takes the screen it opens as the home screen. Settling after opening
        // Classes lets the tab fragments fill their lists.
        HomeworkActivity home = Screens.openNext(Robolectric.buildActivity(App.class).setup().get());
        home.findViewById(R.id.classes_btn).performClick();
        ClassesActivity classes = Screens.openNext(home);
        Screens.settle();
        return classes;
    }

    @Test
    public void allTabListsCurrentClassesByTitleThenPastOnes() throws Exception {
        ClassSteps.storeClass(fresh.context, "zoology", 0, null, null);
        ClassSteps.storeClass(fresh.context, "Art", 0, null, null);
        // Start and end dates on the returned object, both in 2001, place Music under Past
        // Classes.
        ClassSteps.storeClass(fresh.context, "Music", 0, null, null).put("sd", "2001-01-01").put("ed", "2001-06-01");

        ClassesActivity classes = openFromHome();

        assertEquals(0, ((ViewPager) classes.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.VISIBLE, classes.findViewById(R.id.tabs).getVisibility());
        ExpandableListAdapter list = ((ExpandableListView) ClassSteps.fragment(classes, ClassListFragment.class).getView()).getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        // Flattens the adapter into group titles, each followed by its children's "t" titles, so
        // one assertion covers both grouping and order.
        for (int g = 0; g < list.getGroupCount(); g++) {
            shown.add((String) list.getGroup(g));
            for (int c = 0; c < list.getChildrenCount(g); c++) shown.add(((JSONObject) list.getChild(g, c)).optString("t"));
        }
        assertEquals(List.of("Current Classes", "Art", "zoology", "Past Classes", "Music"), shown);
        // The title view must be laid out with a width, not just present.
        assertTrue(classes.findViewById(R.id.class_title).getWidth() > 0);
        // None of these classes has a meeting time, hence the hint toast.
        assertEquals("Add class times to see classes in order", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void todayTabListsTodaysClassesByStartTime() throws Exception {
        ClassSteps.storeClass(fresh.context, "Art", ClassSteps.today(), "10:00", "10:50");
        ClassSteps.storeClass(fresh.context, "Zoology", ClassSteps.today(), "08:00", "08:50");
        // today() % 7 + 1 is the next weekday number, wrapping 7 back to 1. For example, 3 gives 4
        // and 7 gives 1, so Latin never meets today.
        ClassSteps.storeClass(fresh.context, "Latin", ClassSteps.today() % 7 + 1, "08:00", "08:50");

        ClassesActivity classes = openFromHome();

        // Two classes meet today, so the pager opens on index 1, the Today tab, instead of 0.
        assertEquals("more than one class today opens on Today", 1, ((ViewPager) classes.findViewById(R.id.pager)).getCurrentItem());
        // Zoology at 08:00 comes before Art at 10:00, even though it was stored second.
        assertEquals(List.of("Zoology", "Art"), ClassSteps.todaysClasses(classes));
    }
}
