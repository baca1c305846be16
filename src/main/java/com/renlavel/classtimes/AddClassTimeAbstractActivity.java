/*
 * Hosts the fragment used to add a class time and lets the screen close through a save only when
 * that save succeeds. setupContent adds the fragment, passing the intent extras as its arguments.
 * The save action view and the back key both go to saveIfValid, which finishes only when the
 * fragment's saveClassTime returns true. Choosing any options item finishes with a slide-right
 * animation and does not save. showTimeDialog opens a time picker and writes the chosen hour and
 * minute into the edit text that TimeDialogFragment holds.
 */
package com.renlavel.classtimes;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.brasato.util.TimeEditText;
import com.renlavel.AdsActivity;
import com.renlavel.R;
import com.renlavel.frags.TimeDialogFragment;

public class AddClassTimeAbstractActivity extends AdsActivity
{
    public static final int SAVE = 10;

    /**
     * canSave is read only when the options menu is created, so a change shows only once the menu
     * is created again.
     */
    public boolean canSave;

    AddClassTimeFragment      frag;

    protected void setupContent(Bundle savedInstanceState)
    {
        // The fragment is only created on a fresh start; after a restore the framework re-adds it,
        // and frag stays null until saveIfValid looks it up again.
        if (savedInstanceState == null)
        {

            frag = new AddClassTimeFragment();
            frag.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                .add(R.id.main_content, frag).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // When canSave is false the save menu is not inflated, so findItem in onPrepareOptionsMenu
        // returns null and no click listener is attached.
        if (canSave)
        {
            MenuInflater inflater = getSupportMenuInflater();
            inflater.inflate(R.menu.options_menu_save_only, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // wire up the save action view's click behavior
        MenuItem saveActionItem = menu.findItem(R.id.options_menu_save);
        if (saveActionItem != null)
        {
            // The save item is drawn as a custom action view, so its taps reach this listener
            // rather than onOptionsItemSelected.
            View saveActionView = saveActionItem.getActionView();
            saveActionView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    saveIfValid();
                }
            });
            themifyMenuItem(saveActionView);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // any item closes the screen
        item.getItemId();
        finish();
        overridePendingTransition(R.anim.fragment_slide_right_enter,
            R.anim.fragment_slide_right_exit);
        return false;
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so back leaves the screen only through a successful save; if
        // saveClassTime returns false the user stays here.
        saveIfValid();
    }

    public void saveIfValid()
    {
        if (frag == null)
            frag = (AddClassTimeFragment) getSupportFragmentManager()
                .findFragmentById(R.id.main_content);
        if (frag == null)
            return ;

        // The fragment decides whether the data is valid; a false result keeps the activity open.
        if (frag.saveClassTime())
            finish();

    }

    public void showTimeDialog(final TimeEditText dueTime)
    {
        FragmentTransaction ft =
            getSupportFragmentManager().beginTransaction();
        // Create and show the dialog.
        TimeDialogFragment.newInstance(
                dueTime,
                new TimeDialogFragment.TimeSetListener()
                {

                    @Override
                    public void onTimeSet(int hour, int minute)
                    {
                        // The target is fetched through TimeDialogFragment's static accessor
                        // rather than the captured dueTime; when that returns null the chosen time
                        // is dropped.
                        TimeEditText et =
                            TimeDialogFragment.getTimeEditText();

                        if (et != null)
                            et.setTime(hour, minute);

                    }
                }).show(ft, "dialog");
    }

}
