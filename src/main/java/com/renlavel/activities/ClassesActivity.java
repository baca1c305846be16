/*
 * Shows classes in a view pager with All, Today and Tomorrow pages, or a single page with tabs
 * hidden when there are no classes. onSyncSuccess runs on every resume: it reloads the class map,
 * rebuilds the adapter and tabs, and restores viewPagerPosition. Tab changes update that position
 * and rebuild the options menu. On All the add action opens a class choice; on Today or Tomorrow
 * it uses an AddItemsProvider bound to that day. onCreate picks the starting page from saved
 * state, today's class count and intent extras, and may open a teacher class from a join id.
 */
package com.renlavel.activities;

import app.planner.HomeworkStore;
import app.common.AppUtils;
import app.common.PagerStateHolder;
import app.dayview.AddItemsProvider;
import app.dayview.ClassesByDayFragment;
import classes.ui.ClassListFragment;
import tabs.TabStripAdapter;
import icons.IconDrawable;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.brasato.util.FixedTabsStatefulView;
import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.RewardsMenuActivity;
import com.renlavel.ui.TabButtonAdapter;
import com.renlavel.ui.ThemeColors;

import java.util.Calendar;
import java.util.Collection;

import org.json.JSONObject;

 public class ClassesActivity extends RewardsMenuActivity implements PagerStateHolder {
    private ViewPager viewPager;

    private FixedTabsStatefulView tabs;

    /**
     * Static, so the join id set in onCreate can be read from other classes.
     */
    public static String joinClassId;

    private TabStripAdapter tabAdapter;

    Collection classes;

    /**
     * Number of pager pages: 3 normally, 1 when no classes exist. The adapter reads it on every
     * count call, so it must be set before the adapter is attached.
     */
    private int pageCount = 3;

    /**
     * Selected page index, kept across recreation: 0 All, 1 Today, 2 Tomorrow.
     */
    private int viewPagerPosition;

    AddItemsProvider calendarMenuHelper = null;

     private class ClassesPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public ClassesPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Position 0 lists all classes, 1 uses ClassesByDayFragment's default, and any other
         * position shows tomorrow.
         */
        @Override
        public Fragment getItem(int position) {
            if( position == 0 ) {
                return new ClassListFragment();
            } else if( position == 1) {
                return new ClassesByDayFragment();
            } else {
               Calendar start = AppUtils.parseCompactDate(AppUtils.formatDateCompact(null));
                // Relies on Calendar's default leniency: day 31 plus one becomes day 32, which
                // rolls over to the first of the next month.
                start.set(Calendar.DAY_OF_MONTH, start.get(Calendar.DAY_OF_MONTH)+1);
                return ClassesByDayFragment.newInstance(AppUtils.formatDateCompact(start));
            }
        }
    }

    /**
     * True only when at least pageSize classes exist and none has a non-empty "w" array. With
     * pageSize 2: two classes without "w" give true, a single class gives false, and any class
     * with one "w" entry gives false.
     */
    private boolean hasNoClassTimes(int pageSize) {
        if (classes == null)
            return false;
        if (classes.size() < pageSize)
            return false;

        for (JSONObject cl : (Collection<JSONObject>) classes) {
            if (!cl.isNull("w") && cl.optJSONArray("w") != null && cl.optJSONArray("w").length() > 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onSyncSuccess() {
            applyToolbarStyle();
            setToolbarTitle("Classes");

            classes = HomeworkStore.getClassMap(
                    this).values();

            // With no classes only page 0 exists and the tabs are hidden; viewPagerPosition is not
            // applied here, so the pager stays on page 0.
            if (classes == null || classes.size() == 0) {
                pageCount = 1;
                viewPager = (ViewPager) findViewById(R.id.pager);
                ClassesPagerAdapter adapter = new ClassesPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(0);

                tabs = (FixedTabsStatefulView) findViewById(R.id.tabs);
                tabs.setVisibility(View.GONE);

                updateBadge();
            } else {
                pageCount = 3;
                updateBadge();
                viewPager = ( ViewPager) findViewById(R.id.pager);
                ClassesPagerAdapter adapter = new ClassesPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(adapter);

                tabs = ( FixedTabsStatefulView) findViewById(R.id.tabs);
                tabs.setPagerStateHolder(this);
                tabAdapter = new TabButtonAdapter(this, new
                        String[]{"All", "Today", "Tomorrow"});
                tabs.setAdapter(tabAdapter);
                tabs.setViewPager(viewPager);
                tabs.setVisibility(View.VISIBLE);

                // Restores the page chosen in onCreate or by a tab, after the tabs are bound to
                // the pager.
                viewPager.setCurrentItem(viewPagerPosition);
            }

            // On the "All" tab, hint when no class has times set
            if (viewPagerPosition == 0 && hasNoClassTimes(2)) {
                Toast.makeText(this, "Add class times to see classes in order",
                        Toast.LENGTH_LONG).show();
            }
    }

    @Override
    public void onTabSelected(int position) {
        viewPagerPosition = position;
        // The menu depends on the page, so it is rebuilt for the new tab.
        invalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCurrentScreen("classes");
        super.onCreate(savedInstanceState);

        if( App.debugLogging ) {
            Log.d("myhw:ClassesActivity", "onCreate");
        }

        // A missing bundle or a missing key both give 0.
        if (savedInstanceState != null) {
            viewPagerPosition = savedInstanceState.getInt("viewPagerPosition", 0);
        } else {
            viewPagerPosition = 0;
        }

        // Only position 0 is re-evaluated, so a saved 0 can still switch to Today here. More than
        // one class today selects Today; the defaultToday extra, then the defaultTomorrow extra,
        // overrides that choice.
        if( viewPagerPosition == 0 ) {
            //If more than one class today, default to today.
        Collection classes = ClassesByDayFragment.loadClassesForDay(this, AppUtils.formatDateCompact(null));

            if( classes.size() > 1 ) {
                viewPagerPosition = 1;
            }

            if( getIntent().getBooleanExtra("defaultToday", false) ) {
                viewPagerPosition = 1;
            } else if( getIntent().getBooleanExtra("defaultTomorrow", false) ) {
                viewPagerPosition = 2;
            }
        }

        String joinId = getIntent().getStringExtra("joinclassid");

        if (AppUtils.isLargeScreenLandscape(this)) {
            setContentView(R.layout.classes_landscape);
        } else {
            setContentView(R.layout.classes);
        }

        if (joinId != null && !"".equals(joinId)) {
            joinClassId = joinId;

            // Clearing the extra means a later onCreate with this same intent does not open the
            // class again.
            getIntent().putExtra("joinclassid", "");
            ActivityNavigator.openTeacherClassDetails(this, joinId);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();


        // Needs viewPager already set by onSyncSuccess, which onResume calls; page 0 gets the
        // list_add menu, other pages the calendar menu.
        if (viewPager.getCurrentItem() == 0) {
            inflater.inflate(R.menu.list_add, menu);
        } else {
            inflater.inflate(R.menu.calendar, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Off page 0 the toggle click is consumed here; on page 0 it falls through to the base
        // class.
        if (item.getItemId() == R.id.calendarToggle && viewPager.getCurrentItem() != 0) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Get calendarToggle menu item from menu
        MenuItem calendarToggle = menu.findItem(R.id.calendarToggle);

        // On page 0 the calendarToggle item comes from list_add. The view returned by
        // MenuItemCompat.a gets a listener that opens the add-class choice.
        if (viewPager.getCurrentItem() == 0) {
            MenuItem add = calendarToggle;
            if (add != null) {
                View addView = MenuItemCompat.getActionView(add);
                addView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivityNavigator
                                .openAddClassChoice(ClassesActivity.this);
                    }
                });
                BaseActivity.themifyMenuItem(addView);
            }

        } else {
            IconDrawable icon = IconDrawable.fromRawResource(getResources(), R.raw.add);
            icon.setFillColor(ThemeColors.getPrimaryColor(this));
            calendarToggle.setIcon(icon);

            calendarMenuHelper = new AddItemsProvider(this, true);
            calendarMenuHelper.setActivity(this);
            // Page 1 targets today; page 2 targets tomorrow, computed the same way as in the pager
            // adapter.
            if( viewPager.getCurrentItem() == 1 ) {
                calendarMenuHelper.setDayKey(AppUtils.formatDateCompact(null));
            } else {
               Calendar start = AppUtils.parseCompactDate(AppUtils.formatDateCompact(null));
                start.set(Calendar.DAY_OF_MONTH, start.get(Calendar.DAY_OF_MONTH)+1);
                calendarMenuHelper.setDayKey(AppUtils.formatDateCompact(start));
            }
            MenuItemCompat.setActionProvider(calendarToggle, calendarMenuHelper);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        onSyncSuccess();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so onCreate can restore the selected page after recreation.
        outState.putInt("viewPagerPosition", viewPagerPosition);

    }
}
