/*
 * Hosts the class add/edit fragment and serves as the controller that fragment calls back into: it
 * opens the date picker, the color picker and the class-time delete dialog through
 * IClassEditControls and DeleteClassTimeDialogFragmentInterface. setupContent reuses the fragment
 * tagged "addfrag" after recreation, and otherwise creates one with the intent extras as its
 * arguments. Saving is routed to the fragment from both the save action view and the Back key. The
 * fragment closes the activity itself after a save or an empty name, except when it shows the
 * missing-dates alert.
 */
package com.renlavel.classes;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.brasato.util.ColorEditText;
import com.brasato.util.DateEditText;
import com.renlavel.AdsActivity;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.classtimes.DeleteClassTimeDialogFragment;
import com.renlavel.classtimes.DeleteClassTimeDialogFragmentInterface;
import com.renlavel.frags.ColorPickerListDialogFragment;
import com.renlavel.frags.DateDialogFragment;

public class AddClassManualAbstractActivity extends AdsActivity implements DeleteClassTimeDialogFragmentInterface,IClassEditControls{
    /**
     * The hosted editor. It stays null until setupContent runs, which is why every callback below
     * checks it before use.
     */
    AddClassManualFragment frag;
    protected void setupContent(Bundle savedInstanceState){
        // After recreation the fragment manager has already restored the fragment, so it is found
        // by tag instead of creating a second copy.
        if(savedInstanceState != null){
            frag = (AddClassManualFragment)getSupportFragmentManager().findFragmentByTag("addfrag");
        }
        if(frag == null){
            frag = new AddClassManualFragment();
            frag.setArguments(getIntent().getExtras());
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // An attached (restored) fragment is only shown. Otherwise it is added under the "addfrag"
        // tag that the lookup above depends on.
        if (frag.isAdded()) {
            fragmentTransaction.show(frag);
        } else {
            fragmentTransaction.remove(frag);
            fragmentTransaction.add(R.id.main_content, frag,"addfrag");
        }
        // resize the layout when the soft keyboard is shown
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        fragmentTransaction.commit();
    }
    @Override
    public void redrawClassTimes(){
        if(frag != null)
            frag.redrawSchedules();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.options_menu_save_only, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The save item uses a custom action view, and clicks on that view do not reach
        // onOptionsItemSelected. A click listener is therefore attached here to trigger the save.
        MenuItem saveActionItem = menu.findItem(R.id.options_menu_save);
        if(saveActionItem!= null) {
            View saveActionView = saveActionItem.getActionView();
            saveActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveIfValid();
                }
            });
            themifyMenuItem(saveActionView);
        }

        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the screen; saving is done by the save action view's click listener
        NavDialogUtils.finishAndSlideOut(this);
        return false;
    }
    @Override
    public void onBackPressed(){
       // Back saves instead of just closing. saveClass finishes the activity itself, without
       // saving if the name is empty. The screen stays open only when the missing-dates alert is
       // shown.
       saveIfValid();
    }
    public void saveIfValid(){
    	if(frag != null){
        	frag.saveClass();
        }
	}
    @Override
    public void showDateDialog(DateEditText date){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        DateDialogFragment
                .newInstance(
                        date,
                        new DateDialogFragment.DateDialogFragmentListener() {
                            public void updateChangedDate(int year,
                                    int month, int day) {
                                DateEditText et = DateDialogFragment
                                        .getCurrentTextField();
                                if (et != null) {
                                    et.setDate(year, month, day);
                                }

                            }
                        }).show(ft, "dialog");
    }
    @Override
    public void showDeleteClassTime(int viewid){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);

        DeleteClassTimeDialogFragment
                .newInstance(viewid)
                .show(ft, "dialog");
    }
    @Override
    public void showColorPicker(ColorEditText v){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);

        ColorPickerListDialogFragment
                .newInstance(v, "Pick a Color").show(ft, "dialog");
    }
    
}
