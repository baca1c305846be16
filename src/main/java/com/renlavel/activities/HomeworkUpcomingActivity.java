/*
 * Shows upcoming homework as a single UpcomingHomeworkFilter page inside a ViewPager, with the tab
 * strip always hidden. onCreate sets the layout and toolbar. Each onResume calls onSyncSuccess,
 * which resets currentFilter, refreshes the toolbar and attaches a fresh one-page adapter. The
 * homework_menu action views open the add screen or the view screen, or run SaveTask behind a
 * progress dialog. The task calls onSelectionCleared on the current page, if one exists, before
 * acting on the stored dialog. The editor callbacks open list or class picker dialogs, and refresh
 * opens the add-class screen.
 */
package com.renlavel.activities;

import app.dialog.ClassPickerDialogFragment;
import app.dialog.IndeterminateProgressDialogFragment;
import app.dialog.KeyValueListDialogFragment;
import app.homework.KeyValueEditorListener;
import app.homework.Refreshable;
import app.homework.UpcomingHomeworkFilter;
import app.planner.HomeworkStore;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brasato.util.FixedTabsStatefulView;
import com.brasato.util.KeyValueEditText;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.RewardsMenuActivity;
import com.renlavel.ActivityNavigator;
import com.renlavel.classes.AddClassChoiceActivity;

import java.util.Map;

public class HomeworkUpcomingActivity extends RewardsMenuActivity implements KeyValueEditorListener,Refreshable {


    /**
     * Most recent fragment from UpcomingTabsAdapter.getItem. SaveTask uses it, and leaves it alone
     * while it is still null.
     */
    UpcomingHomeworkFilter upcomingFragment;

    /**
     * Shared by the editor dialogs and the save action. SaveTask reads it when it finishes, not
     * when it starts.
     */
    DialogFragment dialogFragment =null;


    private ViewPager viewPager;
    private UpcomingTabsAdapter pagerAdapter;
    private FixedTabsStatefulView tabs;


    /**
     * Static and reset to null on each onSyncSuccess. The share action here reads
     * HomeworkActivity.sharedFilter instead.
     */
    public static String currentFilter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCurrentScreen("upcoming");
        super.onCreate(savedInstanceState);

        // Uses the same layout as HomeworkActivity, so R.id.pager and R.id.tabs are present for
        // onSyncSuccess.
        setContentView(R.layout.homework_activity);



        applyToolbarStyle();
        setToolbarTitle("Upcoming");

        App.getTracker(this).trackPageView(this,"/homework/late");
    }


    /**
     * Runs on every resume and replaces the adapter each time, so it must be safe to repeat.
     */
    @Override
    public void onSyncSuccess() {

        currentFilter = null;

        applyToolbarStyle();

            viewPager = (ViewPager)this.findViewById(R.id.pager);


            this.pagerAdapter = new UpcomingTabsAdapter(getSupportFragmentManager());


            // Attaching a new adapter makes the pager request its page again, which replaces
            // upcomingFragment.
            viewPager.setAdapter(pagerAdapter);

            tabs  = (FixedTabsStatefulView) findViewById(R.id.tabs);
            tabs.setVisibility(View.GONE);

    }

    @Override
    public void onAddEntry(KeyValueEditText parent, Map existingValues, String baseLabel) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        dialogFragment = KeyValueListDialogFragment.newInstance(parent, existingValues, baseLabel);
        dialogFragment.show(ft, "listfrag");
    }

    @Override
    public void onRemoveEntry(KeyValueEditText parent, Map existingValues, String baseLabel) {}

    @Override
    public void onValueChange(KeyValueEditText parent, Map existingValues, String baseLabel) {



        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        dialogFragment = ClassPickerDialogFragment.newInstance( this,parent, existingValues, baseLabel);
        dialogFragment.show(ft, "classfrag");
    }

    @Override
    public void refresh() {

        startActivity(new Intent(this, AddClassChoiceActivity.class));
        overridePendingTransition(R.anim.page_in, R.anim.page_out);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        final MenuInflater inflater = getMenuInflater();
           HomeworkStore.getAllHomework(this);


        inflater.inflate(R.menu.homework_menu, menu);


        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // findItem is used without a null check, so homework_menu must contain action_add with an
        // action view, or this line throws.
        final View actionView = menu.findItem(R.id.action_add).getActionView();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActivityNavigator.openAddHomework(HomeworkUpcomingActivity.this);
            }
        });



        BaseActivity.themifyMenuItem(actionView);

        final MenuItem saveItem = menu.findItem(R.id.menu_save);
        if(saveItem!=null) {
            final View saveactionView = saveItem.getActionView();
            saveactionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FragmentTransaction ft = HomeworkUpcomingActivity.this.getSupportFragmentManager().beginTransaction();
                    dialogFragment = IndeterminateProgressDialogFragment.newInstance(null, "Saving");
                    dialogFragment.show(ft, "savefrag");
                    // Starts only after the progress dialog is stored, so onPostExecute finds it.
                    // Runs on the thread pool rather than the serial executor.
                    new SaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            });
            BaseActivity.themifyMenuItem(saveactionView);
        }


        final MenuItem viewItem = menu.findItem(R.id.action_share);
        if(viewItem!=null)
        {
            final View actionView2 = viewItem.getActionView();

            actionView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Passes the filter owned by HomeworkActivity, read at click time rather than
                    // when the menu is prepared.
                    ActivityNavigator.openViewHomework(HomeworkUpcomingActivity.this,HomeworkActivity.sharedFilter);

                }
            });
            BaseActivity.themifyMenuItem(actionView2);
        }





        return super.onPrepareOptionsMenu(menu);
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; every selection goes to the superclass.
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onResume() {

        super.onResume();
        onSyncSuccess();
    }
    /**
     * Simple implementation of a fragment pager.
     */
    private class UpcomingTabsAdapter extends FragmentStatePagerAdapter {
        public UpcomingTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at one page, so getItem ignores position.
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
                // Builds a new fragment on each call and overwrites upcomingFragment, so SaveTask
                // always reaches the latest one.
                upcomingFragment = new UpcomingHomeworkFilter();
                return upcomingFragment;

        }


    }



    private class SaveTask extends AsyncTask<String, Void, String> {

        /**
         * Called from doInBackground, so onSelectionCleared runs on the worker thread, not the
         * main thread. The result is always null.
         */
        protected String loadData(String... id) {

            String result = null;
            if(upcomingFragment!=null)
                upcomingFragment.onSelectionCleared();
            return result;
        }


        protected void dismissDialog( String result) {


           // Runs on the main thread and acts only when a dialog is held. The field may hold a
           // dialog opened after the save began.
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
