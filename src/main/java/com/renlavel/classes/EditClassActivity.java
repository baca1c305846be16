/*
 * Hosts a ClassData fragment that edits one class, chosen by the "id" and "index" intent extras,
 * and serves as the listener for that fragment's pickers and item actions. onCreate reads the
 * class JSON from HomeworkStore for its title "t", then calls addFragment, which creates and
 * attaches the fragment; the menu, delete, refresh and cancel handlers all reach the class through
 * that fragment. The "manageClassTimesOnly" extra switches the screen to a times-only mode with
 * its own title and no ads. Color, date, class-delete and class-time-delete choices open as dialog
 * fragments on top of the editor.
 */
package com.renlavel.classes;

import app.planner.HomeworkStore;

import app.schedule.DeleteClassTimeDialogFragment;
import app.schedule.ItemActionListener;

import app.dialog.ColorPickerDialogFragment;

import classes.ui.DeleteClassDialogFragment;
import classes.ui.EditPickerListener;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasato.util.ColorEditText;
import com.brasato.util.DateEditText;
import com.renlavel.AdsActivity;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.frags.DateDialogFragment;
import com.renlavel.ui.UIUtils;

import org.json.JSONObject;

public class EditClassActivity extends AdsActivity implements ItemActionListener, EditPickerListener {

    /**
     * Stays null until addFragment attaches the fragment, which is why refresh and cancelEdit
     * check it first.
     */
    ClassData classFragment = null;
    String className = null;
    JSONObject classJson;
    boolean manageTimesOnly;

    @Override
    public void openColorPicker(ColorEditText colorEditText) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Putting the dialog on the back stack lets the back key close the picker before it
        // reaches this activity's onBackPressed.
        ft.addToBackStack(null);
        DialogFragment newFragment = ColorPickerDialogFragment.newInstance(colorEditText, "Pick a Color");
        newFragment.show(ft, "dialog");
    }

    @Override
    public void openDatePicker(DateEditText ed) {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The callback looks up its target field through DateDialogFragment.getDateEditText()
        // rather than the ed passed in, and changes nothing when that lookup returns null.
        DialogFragment newFragment = DateDialogFragment.newInstance(ed, new DateDialogFragment.DateSetListener() {
            @Override
            public void onDateSet(int selectedYear, int selectedMonth, int selectedDay) {
                DateEditText ed = DateDialogFragment.getDateEditText();
                if (ed != null) {
                    ed.setYearMonthDay(selectedYear, selectedMonth, selectedDay);
                }
            }
        });
        newFragment.show(ft, "dialog");
    }

    @Override
    public void refresh() {
        // Called when class times change; the fragment rebuilds its week rows from the stored
        // times.
        if (classFragment != null)
            classFragment.populateWeeks();
    }

    @Override
    public void onBackPressed() {
        // Back does not call finish here; it goes to cancelEdit, which asks the fragment to save.
        cancelEdit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When true, the title names the class times and ads are not started.
        manageTimesOnly = getIntent().getBooleanExtra("manageClassTimesOnly", false);

        String classId = getIntent().getStringExtra("id");
        // The store lookup runs only when no class JSON is held yet and an id extra was passed.
        if (classJson == null && classId != null)
            classJson = HomeworkStore.getClassById(this,classId);
        // A missing "t" key gives null, and the times-only title then leaves off the class name.
        className = classJson != null ? classJson.optString("t", null) : null;

        setContentView(2131492905);
        applyToolbarStyle();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Attaches the fragment before the title is set, so every later handler can use
        // classFragment.
        addFragment(savedInstanceState);

        if (manageTimesOnly) {
            // For example, className "Biology" gives the title "Edit Class Times - Biology".
            setToolbarTitle(className != null ? "Edit Class Times - " + className : "Edit Class Times");
        } else {
            setToolbarTitle("Edit Class");
        }

        if (!manageTimesOnly)
            onResumeAds();
        UIUtils.hideViewWhenKeyboardShown(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(2131623949, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, the up arrow included, takes the default branch: close with the custom
        // transition and return false.
        switch (item.getItemId()) {
            default:
                finish();
                overridePendingTransition(R.anim.screen_slide_in, R.anim.screen_slide_out);
                break;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // themify the action bar item views
        final MenuItem cancelItem = menu.findItem(R.id.ab_cancel);
        // These items use custom action views, whose clicks are handled by the listeners set here
        // rather than by onOptionsItemSelected, so each one is wired by hand and themed.
        if (cancelItem != null) {
            View cancelView = MenuItemCompat.getActionView(cancelItem);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelEdit();
                }
            });
            BaseActivity.themifyMenuItem(cancelView);
        }

        final MenuItem deleteclassItem = menu.findItem(R.id.ab_delete);
        if (deleteclassItem != null) {
            View deleteClassView = MenuItemCompat.getActionView(deleteclassItem);
            deleteClassView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.addToBackStack(null);
                    // Uses the class id held by the fragment, so this click depends on addFragment
                    // having run.
                    DialogFragment newFragment = DeleteClassDialogFragment.newInstance(classFragment.classId);
                    newFragment.show(ft, "dialog");
                }
            });
            BaseActivity.themifyMenuItem(deleteClassView);
        }


        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Saves the edits through the fragment instead of discarding them; both the cancel item and
     * the back key end up here.
     */
    public void cancelEdit() {
        if (classFragment != null)
            classFragment.saveClass();
    }

    @Override
    public void select(int classTimeId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        DeleteClassTimeDialogFragment newFragment = DeleteClassTimeDialogFragment.newInstance(classTimeId);
        newFragment.show(ft, "dialog");
    }

    protected void addFragment(Bundle savedInstanceState) {
        // Reads the extras again, so the values are the same whether or not onCreate has set them
        // already; "index" falls back to -1 when absent.
        manageTimesOnly = getIntent().getBooleanExtra("manageClassTimesOnly", false);
        int index = getIntent().getIntExtra("index", -1);
        String classId = getIntent().getStringExtra("id");
        if (classJson == null && classId != null)
            classJson = HomeworkStore.getClassById(this,classId);
        classFragment = savedInstanceState != null
                ? (ClassData) getSupportFragmentManager().findFragmentByTag("addfrag") : null;
        if (classFragment == null) {
            classFragment = ClassData.newInstance(index, classId);
            // Fragment.setArguments replaces any bundle the factory set, so the fragment gets every
            // intent extra, the mode flag included.
            classFragment.setArguments(getIntent().getExtras());
            // The fragment goes into the class_fragment container under the tag "addfrag".
            getSupportFragmentManager().beginTransaction().add(R.id.class_fragment, classFragment, "addfrag").commit();
        }

        // The window resizes for the keyboard, and the keyboard stays hidden when the screen
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

}
