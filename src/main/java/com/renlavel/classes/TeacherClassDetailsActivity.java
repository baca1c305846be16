/*
 * Shows a class as five swipeable tabs (about, syllabus, schedule, resources, announcements) and
 * hosts its leave, edit-times and add-homework actions. The class is chosen through the static
 * ClassesActivity.joinClassId, which an "id" extra can overwrite. Its JSON is cached in the
 * static currentClass, shared by every instance. onTabSelected records the tab index, uses it to
 * pick the toolbar title and tracked page, and invalidates the menu so onCreateOptionsMenu
 * rebuilds the items for that tab.
 */
package com.renlavel.classes;

import app.common.AppUtils;
import app.common.ColoredTitleBuilder;
import app.common.PagerStateHolder;
import app.dialog.ColorPickerDialogFragment;
import app.dialog.IndeterminateProgressDialogFragment;
import app.planner.HomeworkStore;
import app.planner.ServerSync;
import app.planner.TeacherStore;
import tabs.TabStripAdapter;

import classes.ui.ClassDetailsFragment;
import classes.ui.ClassListFragment2;
import classes.ui.ClassResourcesFragment;
import classes.ui.ClassScopedFragment;
import classes.ui.ClassSyllabusFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.brasato.util.ColorEditText;
import com.brasato.util.FixedTabsStatefulView;
import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.homework.AddHomeworkActivity;
import com.renlavel.homework.AddHomeworkDialogActivity;
import com.renlavel.ui.TabButtonAdapter;

import org.json.JSONObject;

public class TeacherClassDetailsActivity extends AdsActivity implements PagerStateHolder {

    /**
     * Static, so it outlives this activity and is shared by every instance; it is refreshed only
     * when loadCurrentClass runs.
     */
    private static JSONObject currentClass;
    /**
     * Loads only when nothing is cached, so after currentClassId changes the old class is still
     * returned until loadCurrentClass is called.
     */
    public static JSONObject getCurrentClass(Context context) {
        if (currentClass == null) {
            loadCurrentClass(context);
        }
        return currentClass;
    }

    static void loadCurrentClass(Context context) {
        // Always replaces the cache from the store, keyed by the global current class id.
        currentClass = (JSONObject) HomeworkStore.getClassMap(context).get(ClassesActivity.joinClassId);
    }

    private FixedTabsStatefulView tabs;
    private TabStripAdapter tabsAdapter;
    private ViewPager pager;
    private ClassPagerAdapter pagerAdapter;

    ClassDetailsFragment aboutFragment;
    ClassSyllabusFragment syllabusFragment;
    ClassResourcesFragment resourcesFragment;
    ClassScopedFragment scheduleFragment;
    ClassListFragment2 announcementsFragment;
    /**
     * Set by leaveClass and dismissed in onLeaveResult.
     */
    DialogFragment progressDialog = null;

    /**
     * Index of the visible tab, 0 to 4. It is saved as "viewPagerPosition" and restored by
     * setupViews.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be copied before setupViews, which reads the global id to load the class
        // and build every fragment.
        if (getIntent().hasExtra("id")) {
            ClassesActivity.joinClassId = getIntent().getStringExtra("id");
        }
        setupViews(savedInstanceState);
    }


    @Override
    public void onTabSelected(int position) {
        currentPage = position;
        invalidateOptionsMenu();
        if (position == 0) {
            setToolbarTitle("Class Details - About");
            App.getTracker(this).trackPageView(this, "/class/about");
        } else if (position == 1) {
            setToolbarTitle("Class Details - Syllabus");
            App.getTracker(this).trackPageView(this, "/class/syllabus");
        } else if (position == 2) {
            setToolbarTitle("Class Details - Schedule");
            App.getTracker(this).trackPageView(this, "/class/schedule");
        } else if (position == 3) {
            setToolbarTitle("Class Details - Resources");
            App.getTracker(this).trackPageView(this, "/class/resources");
        } else {
            setToolbarTitle("Class Details - Announcements");
            App.getTracker(this).trackPageView(this, "/class/announcements");
        }
    }

    /**
     * Reloads the class before opening the picker, so the picker gets the store's current copy
     * rather than the cached one.
     */
    public void showColorPicker(ColorEditText text) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        loadCurrentClass(this);
        ColorPickerDialogFragment colorPicker = ColorPickerDialogFragment.newInstance(text, "Pick a Color");
        colorPicker.setPendingClass(getCurrentClass(this));
        colorPicker.show(ft, "dialog");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Tab 0 gets an overflow submenu and tab 2 (schedule) the schedule menu; the other tabs
        // add no items here.
        if (pager.getCurrentItem() == 0) {
            SubMenu menuX = menu.addSubMenu(Menu.NONE, Menu.FIRST + 9, Menu.NONE, "OVERFLOW_MENU");
            JSONObject clas = currentClass;
            // optBoolean reads a missing "cnj" as false, so Leave Class is offered unless the
            // class sets it true. This reads the cached field directly, so an empty cache hides
            // the item instead of triggering a load.
            if (clas != null && !clas.optBoolean("cnj")) {
                menuX.add("Leave Class")
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                leaveClass();
                                return true;
                            }
                        });
            }
            menuX.add("Edit Class Times")
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            editClassTimes();
                            return true;
                        }
                    });

            // A submenu's getItem is the parent entry, which gets the tinted overflow icon and is
            // shown in the toolbar when there is room.
            MenuItem menuItemButton = menuX.getItem();


            menuItemButton.setIcon(AppUtils.getTintedDrawable(R.drawable.overflow_dots, this));
            MenuItemCompat.setShowAsAction(menuItemButton, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else if (pager.getCurrentItem() == 2) {
            getMenuInflater().inflate(R.menu.schedule_class_resources_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cache is refreshed before the switch. The overflow parent's id returns true, so
        // tapping it opens the submenu. Submenu entries never arrive here, because their own
        // listeners return true. Every other id closes the screen.
        currentClass = getCurrentClass(this);
        switch (item.getItemId()) {
            case Menu.FIRST + 9:
                return true;
            default:
                finish();
                overridePendingTransition(R.anim.hold, R.anim.roll_down);
                return false;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clicks on an action view do not pass through onOptionsItemSelected, so the add-homework
        // item is wired through its view here. The item exists only when the inflated menu
        // contains it.
        MenuItem item = menu.findItem(R.id.add_homework);
        if (item != null) {
            View b = MenuItemCompat.getActionView(item);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addHomework();
                }
            });
            BaseActivity.themifyMenuItem(b);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle saveThis) {
        super.onSaveInstanceState(saveThis);
        saveThis.putInt("viewPagerPosition", currentPage);
    }

    /**
     * Returns the fragments built in setupViews instead of creating new ones, so those fields must
     * be set before the adapter is attached.
     */
    private class ClassPagerAdapter extends FragmentPagerAdapter {

        public ClassPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Fragment getItem(int pos) {
            if (pos == 0) {
                return aboutFragment;
            } else if (pos == 1) {
                return syllabusFragment;
            } else if (pos == 2) {
                return scheduleFragment;
            } else if (pos == 3) {
                return resourcesFragment;
            } else {
                return announcementsFragment;
            }
        }
    }

    void leaveClass() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        progressDialog = IndeterminateProgressDialogFragment.newInstance(null, "Leaving Class");
        progressDialog.show(ft, "leavingdlg");
        // Passes the class's "i" id. The dialog is shown before the task starts and is dismissed
        // in onLeaveResult.
        new LeaveClassTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getCurrentClass(this).optString("i"));

    }

    void editClassTimes() {
        ActivityNavigator.openEditClassTimes(this, getCurrentClass(this).optString("i"));

    }

    public void addHomework ()  {
        Intent intent;
        // Large landscape screens use the dialog-style add screen; both variants get the class id
        // under "classid".
        if (AppUtils.isLargeScreenLandscape(this)) {
            intent = new Intent(TeacherClassDetailsActivity.this, AddHomeworkDialogActivity.class);
        } else {
            intent = new Intent(TeacherClassDetailsActivity.this, AddHomeworkActivity.class);
        }
        intent.putExtra("classid", getCurrentClass(this).optString("i"));
        ActivityNavigator.startActivityWithTransition(TeacherClassDetailsActivity.this, intent);
    }

    void setupViews(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("viewPagerPosition", 0);
        } else {
            currentPage = 0;
        }
        loadCurrentClass(this);
        currentClass = getCurrentClass(this);
        // optBoolean defaults to true here, so only a class explicitly marked false is redirected
        // to the plain class-details screen.
        if (!(currentClass.optBoolean("_isTeacher", true))) {
            ActivityNavigator.openClassDetails(this, currentClass.optString("i"));
            finish();
        }

        // All five fragments are built before setContentView and the pager adapter, which hands
        // them out by position; each also gets the intent's extras.
        aboutFragment = ClassDetailsFragment.newInstance(ClassesActivity.joinClassId);
        aboutFragment.setArguments(getIntent().getExtras());

        syllabusFragment = ClassSyllabusFragment.newInstance(ClassesActivity.joinClassId);
        syllabusFragment.setArguments(getIntent().getExtras());

        resourcesFragment = ClassResourcesFragment.newInstance(ClassesActivity.joinClassId);
        resourcesFragment.setArguments(getIntent().getExtras());

        scheduleFragment = ClassScopedFragment.newInstance(ClassesActivity.joinClassId);
        scheduleFragment.setArguments(getIntent().getExtras());

        announcementsFragment = ClassListFragment2.newInstance(ClassesActivity.joinClassId);
        announcementsFragment.setArguments(getIntent().getExtras());

        setContentView(R.layout.class_details_pager);

        applyToolbarStyle();

        setToolbarTitle("Class Details - About");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new ClassPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        tabs = (FixedTabsStatefulView) findViewById(R.id.tabs);
        tabs.setPagerStateHolder(this);

        tabsAdapter = new TabButtonAdapter(this, new String[] { "About", "Syllabus", "Schedule", "Resources", "Announcements"}, new String[] { getString(R.string.tab_button_label_about), getString(R.string.tab_button_label_syllabus), getString(R.string.tab_button_label_class_schedule), getString(R.string.tab_button_label_resources), getString(R.string.tab_button_label_announcements) });

        tabs.setAdapter((TabButtonAdapter) tabsAdapter);
        tabs.setViewPager(pager);

        // Restores the tab saved in onSaveInstanceState, or the first tab on a fresh start.
        pager.setCurrentItem(currentPage);

        App.getTracker(this).trackPageView(this, "/class/about");
    }

    /**
     * Unlike the leave task on the teacher screen, this one also syncs teachers after refreshAll
     * returns "SUCCESS", still on the background thread. On success it simply closes the screen
     * with the roll-down animation.
     */
    private class LeaveClassTask extends AsyncTask<String, Void, String> {

        protected String leaveClass(String... ids) {
            String result = ServerSync.refreshAll(TeacherClassDetailsActivity.this, ids[0]);
            if (result.equals("SUCCESS")) {
                TeacherStore.syncTeachers(TeacherClassDetailsActivity.this);
            }
            return result;
        }

        protected void onLeaveResult(String result) {
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
            }
            if ("SUCCESS".equals(result)) {
                finish();
                overridePendingTransition(R.anim.hold, R.anim.roll_down);
            } else {
                new ColoredTitleBuilder(TeacherClassDetailsActivity.this).setTitle("Error Leaving Class").setMessage("Please try again.\n" + result).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        }

        @Override
        protected String doInBackground(String... userids) {
            return leaveClass(userids);
        }

        @Override
        protected void onPostExecute(String  result) {
            onLeaveResult(result);
        }
    }
}
