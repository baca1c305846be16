/*
 * Shows a schedule form for adding a class time and closes only when the form's saveSchedule
 * result reports "valid". onCreate loads the class named by the "id" extra to build the toolbar
 * title, then setupFragment adds the form fragment. Back and the Done action both save through
 * formFragment. An invalid save on back is passed to the fragment's handleBack, while Done shows
 * the error to the user. Time fields use a picker dialog that writes the chosen hour and minute
 * back into the field.
 */
package com.renlavel.classtimes;

import app.planner.HomeworkStore;
import app.schedule.AddScheduleFragment;
import app.dialog.AlertDialogFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;

import com.brasato.util.TimeEditText;
import com.renlavel.AdsActivity;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.frags.TimeDialogFragment;

import org.json.JSONObject;

public class AddClassTimeActivity extends AdsActivity
{
    /**
     * Assigned only in setupFragment, so every use below checks it for null first.
     */
    AddScheduleFragment formFragment;
    JSONObject classTime;


    @Override
    public void onBackPressed()
    {
        // A valid save closes the screen. Otherwise the screen stays open only when handleBack
        // returns true.
        if (formFragment != null) {
            JSONObject result = formFragment.saveSchedule();
            if (result.optBoolean("valid"))
                finish();
            else {
                if (!this.formFragment.handleBack())
                    finish();
            }
        }

    }
    /**
     * Defaults to false, and only when it is true does onCreateOptionsMenu inflate the
     * add_schedule menu.
     */
    public boolean hasMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();

        String classTimeId = i.getStringExtra("id");
        // The class is fetched only if none is held yet and an id was passed.
        if (classTime == null && classTimeId != null)
            classTime = HomeworkStore.getClassById(this, classTimeId);

        String title = null;
        if (classTime != null)
            title = classTime.optString("t", null);

        // A class whose "t" field is "Math" gives the title "Add Class Time - Math". With no class
        // or no name, the title is plain "Add Class Time".
        if (title != null)
            title = "Add Class Time - " + title;
        else
            title = "Add Class Time";


        // The layout must be in place before the toolbar is styled and the form is placed into
        // add_schedule_container.
        setContentView(R.layout.activity_add_schedule);

        applyToolbarStyle();
        setToolbarTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupFragment(savedInstanceState);

        onResumeAds();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (hasMenu)
            getMenuInflater().inflate(R.menu.add_schedule, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle presses on the action bar items
        switch (item.getItemId())
        {
            case 10:
            {
                return true;
            }
            // Every other item id closes the screen with a fade transition and returns false.
            default:
            {
                //use default back here
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return false;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.action_modal_complete);
        if (item != null)
        {
            // The complete item uses an action view, so its clicks arrive through this listener
            // and not through onOptionsItemSelected.
            View v = MenuItemCompat.getActionView(item);

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    onDoneClicked();

                }
            });

            BaseActivity.themifyMenuItem(v);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    public void onDoneClicked()
    {
        if (formFragment != null) {
            JSONObject result = formFragment.saveSchedule();

            // Unlike back, an invalid result keeps the screen open and shows "Need more info" with
            // the result's error_msg text.
            if (result.optBoolean("valid"))
                finish();
            else {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                AlertDialogFragment adf = AlertDialogFragment.newInstance("Need more info", result.optString("error_msg"));
                adf.show(ft, "dialog");
            }
        }
    }

    protected void setupFragment(Bundle savedInstanceState)
    {
        // The form is created only when there is no saved state. It receives the "id" extra and
        // the "useLastSavedPrefs" flag, which defaults to false.
        if (savedInstanceState == null)
        {
            Intent i = getIntent();
            String classTimeId = i.getStringExtra("id");

            formFragment = AddScheduleFragment.newInstance(classTimeId, getIntent().getBooleanExtra("useLastSavedPrefs", false));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.add_schedule_container, formFragment)
                    .commit();
        }
        else
            formFragment = (AddScheduleFragment) getSupportFragmentManager().findFragmentById(R.id.add_schedule_container);
    }

    public void showTimePicker(final TimeEditText tet)
    {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        TimeDialogFragment tdf = TimeDialogFragment.newInstance(tet, new TimeDialogFragment.TimeSetListener() {

            @Override
            public void onTimeSet(int hour, int min) {
                // The edit text is read back from TimeDialogFragment instead of the captured tet,
                // and the update is skipped when it is null.
                TimeEditText tet = TimeDialogFragment.getTimeEditText();

                if (tet != null)
                    tet.setHourMinute(hour, min);
            }
        });

        tdf.show(ft, "dialog");
    }
}
