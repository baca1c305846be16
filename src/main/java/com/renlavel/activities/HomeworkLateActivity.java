/*
 * Shows late homework as a single LateHomeworkFragment inside a ViewPager, with the tab strip
 * always hidden. onCreate sets the layout and toolbar. Each onResume calls onSyncSuccess, which
 * resets currentFilter, refreshes the toolbar and attaches a fresh one-page adapter. The
 * homework_menu action views open the add screen or the view screen, or run SaveTask behind a
 * progress dialog kept in dialogFragment, which the task's completion acts on. The key-value
 * editor callbacks open list or class picker dialogs, and refresh opens the add-class screen.
 */
package com.renlavel.activities;

import app.dialog.ClassPickerDialogFragment;
import app.dialog.IndeterminateProgressDialogFragment;
import app.dialog.KeyValueListDialogFragment;
import app.homework.KeyValueEditorListener;
import app.homework.LateHomeworkFragment;
import app.homework.Refreshable;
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

public class HomeworkLateActivity extends RewardsMenuActivity implements KeyValueEditorListener,Refreshable {

    /**
     * Points at the fragment most recently created by LateTabsAdapter.getItem. It is null until
     * the pager first asks for a page.
     */
    LateHomeworkFragment lateFragment;

    /**
     * Shared by the editor dialogs and the save action. SaveTask reads it when it finishes.
     */
    DialogFragment dialogFragment =null;


    private ViewPager viewPager;
    private LateTabsAdapter pagerAdapter;
    private FixedTabsStatefulView tabs;


    /**
     * Static and reset to null on each onSyncSuccess. The share action here reads
     * HomeworkActivity.sharedFilter instead.
     */
    public static String currentFilter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCurrentScreen("late");
        super.onCreate(savedInstanceState);

        // Uses the same layout as HomeworkActivity, so R.id.pager and R.id.tabs exist. The tabs
        // are hidden in onSyncSuccess.
        setContentView(R.layout.homework_activity);



        applyToolbarStyle();
        setToolbarTitle("Late");

        App.getTracker(this).trackPageView(this,"/homework/late");
    }


    /**
     * Runs on every resume and replaces the adapter each time.
     */
    @Override
    public void onSyncSuccess() {

        currentFilter = null;

        applyToolbarStyle();

            viewPager = (ViewPager)this.findViewById(R.id.pager);


            this.pagerAdapter = new LateTabsAdapter(getSupportFragmentManager());


            // A new adapter makes the pager request its page again, which creates a new
            // LateHomeworkFragment.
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
        dialogFragment.show(ft, "classlistfrag");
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

                ActivityNavigator.openAddHomework(HomeworkLateActivity.this);
            }
        });



        BaseActivity.themifyMenuItem(actionView);

        final MenuItem saveItem = menu.findItem(R.id.menu_save);
        if(saveItem!=null) {
            final View saveactionView = saveItem.getActionView();
            saveactionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FragmentTransaction ft = HomeworkLateActivity.this.getSupportFragmentManager().beginTransaction();
                    dialogFragment = IndeterminateProgressDialogFragment.newInstance(null, "Saving");
                    dialogFragment.show(ft, "savingfrag");
                    // Starts only after the dialog is stored, so onPostExecute finds it. Uses the
                    // thread pool rather than the serial executor.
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

                    // Passes the filter owned by HomeworkActivity, read at click time.
                    ActivityNavigator.openViewHomework(HomeworkLateActivity.this,HomeworkActivity.sharedFilter);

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
    private class LateTabsAdapter extends FragmentStatePagerAdapter {
        public LateTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at one page, and getItem never looks at position.
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
                // Builds a new fragment on each call and overwrites lateFragment with it.
                lateFragment = new LateHomeworkFragment();
                return lateFragment;

        }
    }



    private class SaveTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on the background thread and always returns null.
         */
        protected String loadData(String... id) {

            String result = null;
            return result;
        }


        protected void dismissDialog( String result) {

            // Runs on the main thread and acts only when a dialog is held. The field is read at
            // finish time, so it may hold a dialog opened after the save began.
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
