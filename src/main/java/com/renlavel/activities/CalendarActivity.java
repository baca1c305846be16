/*
 * Shows a calendar fragment beside a list of items for one selected day. selectedDay comes from
 * the "dayKey" intent extra or today's compact date and is handed to the calendar fragment in
 * onCreate. On every resume or sync, showDay rebuilds it into a fresh DayListFragment. showDay
 * also passes the day to the add-items menu helper created in onPrepareOptionsMenu, so the add
 * menu targets the day on screen.
 */
package com.renlavel.activities;

import app.common.AppUtils;
import app.dayview.AddItemsProvider;
import app.dayview.CalendarFragment;
import app.dayview.DayListFragment;
import icons.IconDrawable;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;

import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.RewardsMenuActivity;
import com.renlavel.ui.ThemeColors;

public class CalendarActivity extends RewardsMenuActivity {

    androidx.fragment.app.DialogFragment pagerFragment = null;
    DayListFragment dayFragment;
    CalendarFragment calendarFragment;
    String selectedDay;
    AddItemsProvider menuHelper = null;

    @Override
    public void onSyncSuccess() {
        // Only the large landscape layout has a side panel to refresh.
        if (AppUtils.isLargeScreenLandscape(this)) {
            updateBadge();
        }
        showDay(selectedDay);
    }

    /**
     * Builds a new DayListFragment with the day under "date". When an earlier fragment exists, it
     * is passed to the transaction before the new one takes its place in dayFragment. selectedDay
     * is stored so a later sync redraws the same day.
     */
    public void showDay(String dayKey) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            DayListFragment frag = new DayListFragment();
            Bundle bundle = new Bundle();
            selectedDay = dayKey;
              // menuHelper stays null until the options menu is first prepared; until then only
              // selectedDay is updated.
              if( menuHelper != null ) {
                  menuHelper.setDayKey(dayKey);
              }
            bundle.putString("date", dayKey);
            frag.setArguments(bundle);

            if (dayFragment == null) {
                dayFragment = (DayListFragment) getSupportFragmentManager().findFragmentByTag("hwkclassesFrag");
            }
            if (dayFragment != null) {
                trans.remove(dayFragment);
            }
            dayFragment = frag;
           trans.add(R.id.dayListFragment, dayFragment, "hwkclassesFrag");
            trans.commitAllowingStateLoss();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCurrentScreen("calendar");
        super.onCreate(savedInstanceState);

        selectedDay = getIntent().getStringExtra("dayKey");
        if( selectedDay == null ) {
            selectedDay = AppUtils.formatDateCompact(null);
        }

        if (AppUtils.isLargeScreenLandscape(this)) {
            setContentView(R.layout.calendar_landscape);
        } else {
            setContentView(R.layout.calendar);
        }

        if (selectedDay == null) {
            selectedDay = AppUtils.formatDateCompact(null);
        }

        FragmentTransaction trans2 = getSupportFragmentManager().beginTransaction();
        calendarFragment = (CalendarFragment) getSupportFragmentManager().findFragmentByTag("calFrag");
        if (calendarFragment == null) {
            calendarFragment = new CalendarFragment();
            Bundle calbundle = new Bundle();
            calbundle.putString("dayKey", selectedDay);
            calendarFragment.setArguments(calbundle);
        }

        if (calendarFragment.isAdded()) {
            trans2.show(calendarFragment);
        } else {
            trans2.add(R.id.calendarFragment, calendarFragment, "calFrag");
        }
        trans2.commitAllowingStateLoss();
        applyToolbarStyle();
        setToolbarTitle("Calendar");
        App.getTracker(this).trackPageView(this, "/calendar");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calendar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clicks on the toggle are consumed here with no action, so the base class never handles
        // them.
        if (item.getItemId() == R.id.calendarToggle) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem calendarToggle = menu.findItem(R.id.calendarToggle);

        IconDrawable icon = IconDrawable.fromRawResource(getResources(), R.raw.add);
        icon.setFillColor(ThemeColors.getPrimaryColor(this));
        calendarToggle.setIcon(icon);

        // A new helper is built on each menu preparation; it takes its day from the shown day
        // fragment when one exists.
        menuHelper = new AddItemsProvider(this);
        menuHelper.setActivity(this);
        if( dayFragment != null ) {
            menuHelper.setDayKey(dayFragment.dayKey);
        }
        MenuItemCompat.setActionProvider(calendarToggle, menuHelper);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        onSyncSuccess();
    }

}
