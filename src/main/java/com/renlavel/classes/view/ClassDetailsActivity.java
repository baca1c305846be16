/*
 * Shows one class in four pages (about, syllabus, schedule, resources), driven by a ViewPager and
 * a tab strip. The class lives in the static currentClass, looked up in HomeworkStore by
 * ClassesActivity.joinClassId. setUpViews takes that id from the intent, reloads the class and
 * builds the fragments before wiring the pager. Changing tab records currentTab and invalidates
 * the options menu, so the menu callbacks rebuild the actions for the visible page. currentTab is
 * saved under "viewPagerPosition" so the same page returns after recreation.
 */
package com.renlavel.classes.view;

import app.planner.HomeworkStore;
import app.planner.UserStore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.brasato.util.ColorEditText;
import com.brasato.util.FixedTabsStatefulView;
import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.files.MyhwFileUtils;
import com.renlavel.homework.AddHomeworkActivity;
import com.renlavel.homework.AddHomeworkDialogActivity;
import com.renlavel.ui.TabButtonAdapter;

import app.common.AppUtils;
import app.common.PagerStateHolder;
import app.classes.ui.ClassAboutFragment;
import app.classes.ui.ClassResourcesFragment;
import classes.ui.ClassScopedFragment;
import app.classes.ui.SyllabusFilesFragment;
import app.dialog.ColorPickerDialogFragment;
import tabs.TabStripAdapter;
import classes.ui.DeleteClassDialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassDetailsActivity extends AdsActivity implements PagerStateHolder
    {
    ClassAboutFragment aboutFragment;
    SyllabusFilesFragment syllabusFragment;
    ClassResourcesFragment resourcesFragment;
    ClassScopedFragment scheduleFragment;

    private ViewPager viewPager;
    private ClassDetailsPagerAdapter pagerAdapter;
    private TabStripAdapter tabsAdapter;
    private FixedTabsStatefulView tabs;

    /**
     * Index of the selected page; saved in onSaveInstanceState and restored by setUpViews.
     */
    private int currentTab;

    androidx.fragment.app.DialogFragment pendingDialog = null;

    /**
     * Static, so every screen shares the same loaded class until reloadCurrentClass or
     * setCurrentClass replaces it.
     */
    public static JSONObject currentClass;
    /**
     * File cap checked by addFile; debug logging lowers it to 10 for this instance.
     */
    int maxFiles = 100;

    /**
     * Fetches lazily: while no class matches joinClassId the result stays null, and every call
     * queries HomeworkStore again.
     */
    public static JSONObject loadCurrentClass(Context n)
        {
        if (currentClass == null) currentClass = (JSONObject) HomeworkStore.getClassMap(n).get(ClassesActivity.joinClassId);
        return currentClass;
        }

    /**
     * Always re-queries and replaces any cached object, so edits saved elsewhere are picked up.
     */
    public static void reloadCurrentClass(Context n)
        {
        currentClass = (JSONObject) HomeworkStore.getClassMap(n).get(ClassesActivity.joinClassId);
        }

    public static void setCurrentClass(JSONObject classDisplay)
        {
        currentClass = classDisplay;
        }

    /**
     * Records the tab and rebuilds the menu, then toggles three views found by fixed ids and sets
     * the title and tracked page path for tabs 0 to 3. Any other value only updates currentTab and
     * the menu, and setViewVisibility skips views that are not found.
     */
    @Override
    public void onTabSelected(int tab)
        {
        currentTab = tab;
        invalidateOptionsMenu();
        final View aboutLayout = findViewById(10);
        final View syllabusLayout = findViewById(11);
        final View resourceLayout = findViewById(12);

        if (tab == 0)
            {
            setViewVisibility(aboutLayout, View.VISIBLE);
            setViewVisibility(syllabusLayout, View.GONE);
            setViewVisibility(resourceLayout, View.GONE);
            ActivityNavigator.setActivityTitle(this, "Class Details - About");
            App.getTracker(this).trackPageView(this, "/class/about");
            }
        else if (tab == 1)
            {
            setViewVisibility(aboutLayout, View.GONE);
            setViewVisibility(syllabusLayout, View.VISIBLE);
            setViewVisibility(resourceLayout, View.GONE);
            ActivityNavigator.setActivityTitle(this, "Class Details - Syllabus");
            App.getTracker(this).trackPageView(this, "/class/syllabus");
            }
        else if (tab == 2)
            {
            setViewVisibility(aboutLayout, View.GONE);
            setViewVisibility(syllabusLayout, View.GONE);
            setViewVisibility(resourceLayout, View.GONE);
            ActivityNavigator.setActivityTitle(this, "Class Details - Schedule");
            App.getTracker(this).trackPageView(this, "/class/schedule");
            }
        else if (tab == 3)
            {
            setViewVisibility(aboutLayout, View.GONE);
            setViewVisibility(syllabusLayout, View.GONE);
            setViewVisibility(resourceLayout, View.VISIBLE);
            ActivityNavigator.setActivityTitle(this, "Class Details - Resource");
            App.getTracker(this).trackPageView(this, "/class/resources");
            }
        }

    /**
     * Reloads the class first so that the color dialog edits the latest stored version rather than
     * a stale cached object.
     */
    public void showColorPicker(ColorEditText colorField)
        {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.addToBackStack(null);
        reloadCurrentClass(this);
        ColorPickerDialogFragment colorDialog = ColorPickerDialogFragment.newInstance(colorField, "Pick a Color");
        colorDialog.setPendingClass(loadCurrentClass(this));
        colorDialog.show(ft, "dialog");
        }

    /**
     * Serves the four fragments built in setUpViews. c reports 4 to match the four tab labels, and
     * n maps positions 0 to 2 directly while every other position yields the resources fragment.
     */
    private class ClassDetailsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter
        {
        public ClassDetailsPagerAdapter(FragmentManager fm)
            {
            super(fm);
            }

        @Override
        public int getCount()
            {
            return 4;
            }

        @Override
        public Fragment getItem(int position)
            {
            if (position == 0)
                {
                return aboutFragment;
                }
            else if (position == 1)
                {
                return syllabusFragment;
                }
            else if (position == 2)
                {
                return scheduleFragment;
                }
            else return resourcesFragment;
            }
        }

    @Override
    protected void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);
        setUpViews(savedInstanceState);
        }

    /**
     * The menu depends on the visible page. Page 0 gets the details menu plus an overflow submenu
     * with id 10, pages 2 and 3 get the edit menu, and page 1 gets nothing beyond the inherited
     * items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
        {
        if (viewPager.getCurrentItem() == 0)
            {
            getMenuInflater().inflate(R.menu.activity_class_details, menu);
            SubMenu secondary = menu.addSubMenu(
                    Menu.NONE, 10, Menu.NONE, "OVERFLOW_MENU");
            secondary.add("Edit Class Times")
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                    {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem)
                        {
                        editClassTimes();
                        return true;
                        }
                    });
            secondary.add("Delete Class")
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                    {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem)
                        {
                        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                        ft.addToBackStack(null);

                        DeleteClassDialogFragment colorDialog = DeleteClassDialogFragment.newInstance(
                                loadCurrentClass(ClassDetailsActivity.this).optString("i"));
                        colorDialog.show(ft, "dialog");
                        return true;
                        }
                    });
            // The submenu's own item shows a tinted overflow icon in the action bar when there is
            // room.
            MenuItem settings = secondary.getItem();
            settings.setIcon(AppUtils.getTintedDrawable(R.drawable.ic_menu_overflow, this));
            MenuItemCompat.setShowAsAction(settings, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        else if (viewPager.getCurrentItem() == 2)
            {
            getMenuInflater().inflate(R.menu.activity_class_details_edit, menu);
            }
        else if (viewPager.getCurrentItem() == 3)
            {
            getMenuInflater().inflate(R.menu.activity_class_details_edit, menu);
            }

        return super.onCreateOptionsMenu(menu);
        }

    /**
     * Refreshes currentClass, then treats the overflow item (id 10) as handled; any other item
     * closes the screen with the back animation and returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
        {
        currentClass = loadCurrentClass(this);
        int itemId = item.getItemId();
        if (itemId == 10)
            {
            return true;
            }
        else
            {
            finish();
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
            return false;
            }
        }

    /**
     * Action views are clicked directly rather than through onOptionsItemSelected, so their
     * listeners are attached each time the menu is prepared. The add button adds homework on page
     * 2 and files on page 3.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
        {
        MenuItem share = menu.findItem(R.id.action_share);
        if (share != null)
            {
            View shareView = MenuItemCompat.getActionView(share);

            shareView.setOnClickListener(new View.OnClickListener()
            {
            public void onClick(View view)
                {
                shareClass();
                }
            });
            BaseActivity.themifyMenuItem(shareView);
            }
        MenuItem add = menu.findItem(R.id.action_add);
        if (add != null)
            {
            View addView = MenuItemCompat.getActionView(add);

            if (viewPager.getCurrentItem() == 2)
                {
                addView.setOnClickListener(new View.OnClickListener()
                {
                public void onClick(View view)
                    {
                    addHomework();
                    }
                });
                }
            else if (viewPager.getCurrentItem() == 3)
                {
                addView.setOnClickListener(new View.OnClickListener()
                {
                public void onClick(View view)
                    {
                    addFile();
                    }
                });
                }
            BaseActivity.themifyMenuItem(addView);
            }

        return super.onPrepareOptionsMenu(menu);
        }

    @Override
    protected void onSaveInstanceState(Bundle outState)
        {
        super.onSaveInstanceState(outState);

        outState.putInt("viewPagerPosition", currentTab);
        }

    void shareClass()
        {
        JSONObject classObj = loadCurrentClass(this);

        ActivityNavigator.openEditClass(this, classObj.optString("i"));
        }

    void editClassTimes()
        {
        JSONObject classObj = loadCurrentClass(this);
        ActivityNavigator.openEditClassTimes(this, classObj.optString("i"));
        }

    /**
     * Checks run in order. With no user token the account-required dialog is shown; if ads still
     * apply the premium-required dialog is shown; only then is the file count compared with maxFiles. For
     * example, with maxFiles at 100, a class holding 100 entries in "fi" gets a toast and a
     * tracked event instead of the upload screen. A missing "fi" array always allows the upload.
     */
    public void addFile()
        {
        if (App.debugLogging) maxFiles = 10;
        if (AppUtils.isBlank(UserStore.getUserToken(this)))
            {
            MyhwFileUtils.createAccountRequiredDialog(this).show(getSupportFragmentManager(), "dialog");
            }
        else
            {
            if (AdsActivity.hasAdsFor(this))
                {
                MyhwFileUtils.createPremiumRequiredDialog(this).show(getSupportFragmentManager(), "dialog");
                }
            else
                {
                JSONObject classObj = loadCurrentClass(this);
                JSONArray files = classObj.optJSONArray("fi");
                if (files != null && files.length() >= maxFiles)
                    {
                    App.getTracker(this).sendEvent(this, "class-max-files", "reached");
                    Toast.makeText(this, "Sorry.  There is a 100 file limit per class.", Toast.LENGTH_SHORT).show();
                    }
                else
                    ActivityNavigator.openUploadFile(this, classObj.optString("i"), "class");
                }
            }
        }

    /**
     * Picks the dialog form of the add-homework screen on large landscape screens and preselects
     * this class through the "classid" extra.
     */
    public void addHomework()
        {
        Intent addInt;
        if (AppUtils.isLargeScreenLandscape(this))
            addInt = new Intent(this, AddHomeworkDialogActivity.class);
        else
            addInt = new Intent(this, AddHomeworkActivity.class);
        addInt.putExtra("classid", loadCurrentClass(this).optString("i"));
        ActivityNavigator.startActivityWithTransition(this, addInt);
        }

    public void setViewVisibility(View view, int visibility)
        {
        if (view != null)
            view.setVisibility(visibility);
        }

    /**
     * Order matters: joinClassId must be set and the class reloaded before the fragments are
     * created with that id, and the fragments must exist before the pager adapter is attached.
     * Without an "id" extra, the id left by an earlier screen is used.
     */
    void setUpViews(Bundle savedInstanceState)
        {
        if (savedInstanceState != null)
            {
            currentTab = savedInstanceState.getInt(
                    "viewPagerPosition", 0);
            }
        else
            {
            currentTab = 0;
            }

        if (getIntent().getStringExtra("id") != null)
            ClassesActivity.joinClassId = getIntent().getStringExtra("id");

        // Reloading first discards a class cached by an earlier screen; the following load then
        // just returns that fresh object.
        reloadCurrentClass(this);
        currentClass = loadCurrentClass(this);

        // Each fragment receives the id through newInstance, and the intent's extras are then
        // passed to setArguments.
        aboutFragment = ClassAboutFragment.newInstance(ClassesActivity.joinClassId);
        aboutFragment.setArguments(getIntent().getExtras());

        syllabusFragment = SyllabusFilesFragment.newInstance(ClassesActivity.joinClassId);
        syllabusFragment.setArguments(getIntent().getExtras());

        resourcesFragment = ClassResourcesFragment.newInstance(ClassesActivity.joinClassId);
        resourcesFragment.setArguments(getIntent().getExtras());

        scheduleFragment = ClassScopedFragment.newInstance(ClassesActivity.joinClassId);
        scheduleFragment.setArguments(getIntent().getExtras());

        setContentView(R.layout.activity_class_details_pager);
        applyToolbarStyle();
        setToolbarTitle("Class Details - About");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new ClassDetailsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabs = (FixedTabsStatefulView) findViewById(R.id.tabs);
        // The tab strip reports selections back through this activity as its PagerStateHolder; the
        // labels and icon strings follow the pager's page order.
        tabs.setPagerStateHolder(this);
        tabsAdapter = new TabButtonAdapter(this,
                new String[]{"About", "Syllabus", "Schedule", "Resources"},
                new String[]{getString(R.string.button_tab_icon_about),
                        getString(R.string.button_tab_icon_syllabus),
                        getString(R.string.button_tab_icon_schedule),
                        getString(R.string.button_tab_icon_resources)});
        tabs.setAdapter(tabsAdapter);
        tabs.setViewPager(viewPager);
        // Restores the saved page, or page 0 on a fresh start.
        viewPager.setCurrentItem(currentTab);

        loadAds();

        }
    }
