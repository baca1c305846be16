/*
 * Shows the homework list screen and rebuilds a ViewPager of list fragments every time the
 * activity resumes. onResume calls onSyncSuccess, which reads all homework from HomeworkStore.
 * With none stored, it shows one HomeworkActions page and hides the tab strip. Otherwise it
 * creates four fragments (all, class, priority, type), binds a TabButtonAdapter strip to the pager
 * and returns to the remembered tab. The selected index lives in currentTab: onTabSelected updates
 * it and the saved-state Bundle carries it across recreation. Toolbar action views open the add
 * and view screens, or run SaveTask behind a progress dialog.
 */
package com.renlavel.activities;

import app.common.AppUtils;
import app.common.PagerStateHolder;
import app.dialog.ClassPickerDialogFragment;
import app.dialog.IndeterminateProgressDialogFragment;
import app.dialog.KeyValueListDialogFragment;
import app.homework.KeyValueEditorListener;
import app.homework.Refreshable;
import app.planner.HomeworkStore;
import tabs.TabStripAdapter;
import homeworklist.ClassesListFragment;
import homeworklist.HomeworkActions;
import homeworklist.PriorityListFragment;
import homeworklist.TypeListFragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brasato.util.FixedTabsStatefulView;
import com.brasato.util.KeyValueEditText;
import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.RewardsMenuActivity;
import com.renlavel.classes.AddClassChoiceActivity;
import com.renlavel.ui.TabButtonAdapter;

import java.util.Collection;
import java.util.Map;

public class HomeworkActivity extends RewardsMenuActivity implements KeyValueEditorListener,Refreshable,PagerStateHolder {

    private static final String TAG = "HomeworkActivity";

    private TabStripAdapter tabsAdapter;
    private ViewPager viewPager;
    /**
     * A new adapter is built on every onSyncSuccess. TabsAdapter reads tabCount and the fragment
     * fields below, so those must be set before it is attached.
     */
    private TabsAdapter pagerAdapter;
    private FixedTabsStatefulView tabs;



    /**
     * Index of the page to show. onCreate restores it, onTabSelected writes it,
     * onSaveInstanceState saves it, and the multi-tab branch of onSyncSuccess applies it to the
     * pager.
     */
    private int currentTab;



    /**
     * Page fragments are recreated on every onSyncSuccess. The last three are assigned only when
     * homework exists, so in the single-page case they keep whatever an earlier call left, or
     * null.
     */
    HomeworkActions allFragment;
    ClassesListFragment classFragment;
    PriorityListFragment priorityFragment;
    TypeListFragment typeFragment;



    /**
     * Holds the most recently shown dialog. The entry editors, the save action and SaveTask all
     * share it, and SaveTask acts on whatever it holds when the task finishes.
     */
    DialogFragment dialogFragment =null;


    /**
     * Page count reported by TabsAdapter.getCount: 1 when no homework is stored, 4 otherwise.
     */
    private int tabCount=4;


    /**
     * Static, so the Late and Upcoming activities read it too. Each onSyncSuccess here resets it
     * to null before the share action can pass it on.
     */
    public static String sharedFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCurrentScreen("homework");
        super.onCreate(savedInstanceState);

        // The key matches the one written in onSaveInstanceState. A fresh start, or a bundle
        // without the key, begins on the first tab.
        if(savedInstanceState!=null) {
            currentTab = savedInstanceState.getInt("viewPagerPosition",0);
        }
        else
        {
            currentTab=0;
        }
        // Large landscape screens get the tall layout. Both layouts must contain R.id.pager and
        // R.id.tabs, which onSyncSuccess looks up.
        if(AppUtils.isLargeScreenLandscape(this))
            setContentView(R.layout.homework_activity_tall);
        else
            setContentView(R.layout.homework_activity);

        App.getTracker(this).trackPageView(this,"/homework");




    }
    /**
     * Called from onResume as well as after a sync, so it must be safe to repeat. Each call
     * replaces the fragments and the adapter rather than updating them.
     */
    @Override
    public void onSyncSuccess() {


        if(App.debugLogging)
            Log.d(TAG,"Refreshing UI");

        sharedFilter = null;


        applyToolbarStyle();

        setToolbarTitle("Homework");



        // The stored collection decides the layout: null or empty gives one untabbed page,
        // anything else gives the four tabs.
        Collection list = HomeworkStore.getAllHomework(this);
       if(list==null||list.size()==0)
        {
            tabCount=1;
            allFragment = new HomeworkActions();

            viewPager = (ViewPager)this.findViewById(R.id.pager);


            // A new adapter makes the pager ask again for tabCount and its fragments.
            this.pagerAdapter = new TabsAdapter(getSupportFragmentManager());

            // If setAdapter throws IllegalStateException, the error is logged only when App.debugLogging
            // is set, and setup carries on to the tabs view.
            try {
                viewPager.setAdapter(pagerAdapter);
            }catch(IllegalStateException e)
            {
                if(App.debugLogging)
                    Log.e(TAG,"Catching fragment error");
            }


            // This local shadows the field, so the single page is shown without changing the
            // remembered tab. A later call with homework still returns to that tab.
            int currentTab = 0;
            viewPager.setCurrentItem(currentTab);


            tabs  = (FixedTabsStatefulView) findViewById(R.id.tabs);
            tabs.setVisibility(View.GONE);
        }
        else
        {


            tabCount=4;
            allFragment = new HomeworkActions();

            classFragment = new ClassesListFragment();
            priorityFragment = new PriorityListFragment();
            typeFragment = new TypeListFragment();


            viewPager = (ViewPager)this.findViewById(R.id.pager);


            this.pagerAdapter = new TabsAdapter(getSupportFragmentManager());

            try {
                viewPager.setAdapter(pagerAdapter);
            }catch(IllegalStateException e)
            {
                if(App.debugLogging)
                    Log.e(TAG,"Catching fragment error");
            }




             tabs  = (FixedTabsStatefulView) findViewById(R.id.tabs);

            // The strip reports taps back through onTabSelected, which keeps currentTab in step
            // with the visible page.
            tabs.setPagerStateHolder(this);

            // Labels must stay in the same order as TabsAdapter.getItem positions 0 to 3.
            tabsAdapter = new TabButtonAdapter(this,new String[]{"All", "Class", "Priority", "Type"});
            tabs.setAdapter((TabButtonAdapter) tabsAdapter);

            tabs.setViewPager(viewPager);
            tabs.setVisibility(View.VISIBLE);



            // Applies the restored or last selected index. For example, after rotation on the
            // Priority tab, currentTab is 2 and the pager reopens there.
            viewPager.setCurrentItem(currentTab);


        }










        // Rebuilds the toolbar menu so that onPrepareOptionsMenu wires the action views again.
        invalidateOptionsMenu();
    }

    @Override
    public void onAddEntry(KeyValueEditText parent, Map existingValues, String baseLabel) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The new dialog replaces dialogFragment, so a SaveTask still running will act on this
        // dialog instead of its own.
        dialogFragment = KeyValueListDialogFragment.newInstance(parent, existingValues, baseLabel);
        dialogFragment.show(ft, "listfrag");
    }

    @Override
    public void onRemoveEntry(KeyValueEditText parent, Map existingValues, String baseLabel) {
    }

    @Override
    public void onValueChange(KeyValueEditText parent, Map existingValues, String baseLabel) {



        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Passes this activity to the class picker, together with the editor and its current
        // values.
        dialogFragment = ClassPickerDialogFragment.newInstance( this,parent, existingValues, baseLabel);
        dialogFragment.show(ft, "classlistfrag");
    }

    @Override
    public void refresh() {

        // overridePendingTransition must come after startActivity for the page animations to apply
        // to this transition.
        startActivity(new Intent(this, AddClassChoiceActivity.class));
        overridePendingTransition(R.anim.page_in, R.anim.page_out);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        final MenuInflater inflater = getMenuInflater();
        HomeworkStore.getAllHomework(this);


        // The Late and Upcoming activities use the same homework_menu. Its items are handled by
        // the action-view listeners set in onPrepareOptionsMenu.
        inflater.inflate(R.menu.homework_menu, menu);


        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Each item is looked up and null-checked, so a menu without it is skipped. Clicks land on
        // the action view's own listener.
        final MenuItem item = menu.findItem(R.id.action_add);
        if (item != null) {
            final View actionView = MenuItemCompat.getActionView(item);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ActivityNavigator.openAddHomework(HomeworkActivity.this);
                }
            });



            BaseActivity.themifyMenuItem(actionView);

        }
        final MenuItem saveItem = menu.findItem(R.id.menu_save);
        if (saveItem != null) {
            final View actionView = MenuItemCompat.getActionView(saveItem);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The progress dialog is stored in dialogFragment before the task starts, so
                    // onPostExecute finds it there.
                    FragmentTransaction ft = HomeworkActivity.this.getSupportFragmentManager().beginTransaction();
                    dialogFragment = IndeterminateProgressDialogFragment.newInstance(null, "Saving");
                    dialogFragment.show(ft, "dialog");



                    // Runs on the thread pool executor, so it is not queued behind other
                    // AsyncTasks on the default serial executor.
                    new SaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });


            BaseActivity.themifyMenuItem(actionView);

        }


        final MenuItem viewItem = menu.findItem(R.id.action_share);
        if(viewItem!=null)
        {
            final View actionView = MenuItemCompat.getActionView(viewItem);

            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // sharedFilter is read at click time, not when the menu is prepared.
                    ActivityNavigator.openViewHomework(HomeworkActivity.this,sharedFilter);

                }
            });
            BaseActivity.themifyMenuItem(actionView);



        }

        return super.onPrepareOptionsMenu(menu);
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 10:
                // Item 10 is consumed without further action
                return true;





        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onResume() {

        super.onResume();
        onSyncSuccess();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the field rather than the pager's current item, so only tab changes reported
        // through onTabSelected are kept.
        outState.putInt("viewPagerPosition", currentTab);
    }

    @Override
    public void onTabSelected(int index) {
        // Tracking path by index: 0 logs /homework, 1 logs class and 2 logs priority. Any other
        // index, for example 3, falls through to /homework/type.
        currentTab = index;

        if(index==0)
            App.getTracker(this).trackPageView(this,"/homework");

        else if(index==1)
            App.getTracker(this).trackPageView(this,"/homework/"+"class");
        else if(index==2)
            App.getTracker(this).trackPageView(this,"/homework/"+"priority");
        else
            App.getTracker(this).trackPageView(this,"/homework/"+"type");




    }







    /**
     * Simple implementation of a fragment pager.
     */
    private class TabsAdapter extends FragmentStatePagerAdapter {
        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Read from the activity field, so the count follows whichever branch the latest
            // onSyncSuccess took.
            return tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the held instances rather than creating new ones. Every position above 2
            // maps to typeFragment.
            if(position==0)
                return allFragment;
            else if(position==1)
                return classFragment;
            else if(position==2)
                return priorityFragment;
            else
                return typeFragment;
        }




    }

    private class SaveTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on the background thread through doInBackground and always returns null.
         */
        protected String loadData(String... id) {

            String result = null;
            HomeworkActions curFrag = ((HomeworkActions) pagerAdapter.getItem(currentTab));
            return result;
        }


        protected void dismissDialog( String result) {


            // Runs on the main thread from onPostExecute and acts only when a dialog is held. The
            // field is read when the task finishes, so it may hold a dialog opened after the save
            // began.
            if (dialogFragment != null) {

                dialogFragment.dismissAllowingStateLoss();

            }

        }
        @Override
        protected String doInBackground(String... params) {
            return loadData(params);
        }

        @Override
        protected void onPostExecute(String result) {
            dismissDialog(result);

        }
    }

}
