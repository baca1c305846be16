/*
 * Hosts AddClassManualFragment for editing a class and serves as its callback target for date,
 * colour and delete-class-time dialogs. setupContent reads "index", "id" and
 * "manageClassTimesOnly" from the launching intent, builds the fragment with all the intent extras
 * as arguments and adds it to main_content. Until that runs frag is null, and the redraw and save
 * calls then do nothing. A back press goes to saveIfValid instead of the default back handling.
 */
package com.renlavel.classes;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.brasato.util.ColorEditText;
import com.brasato.util.DateEditText;
import com.renlavel.AdsActivity;
import com.renlavel.R;
import com.renlavel.classtimes.DeleteClassTimeDialogFragment;
import com.renlavel.classtimes.DeleteClassTimeDialogFragmentInterface;
import com.renlavel.frags.ColorPickerListDialogFragment;
import com.renlavel.frags.DateDialogFragment;

public class EditClassAbstractActivity extends AdsActivity implements DeleteClassTimeDialogFragmentInterface, IClassEditControls {
	AddClassManualFragment frag;
	boolean manageClassTimesOnly;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        manageClassTimesOnly = getIntent().getBooleanExtra("manageClassTimesOnly", false);
	}

    protected void setupContent(Bundle savedInstanceState) {
        manageClassTimesOnly = getIntent().getBooleanExtra("manageClassTimesOnly", false);
    	// Defaults to -1 when the intent carries no index.
    	int index = getIntent().getIntExtra("index", -1);
    	String id = getIntent().getStringExtra("id");
    	frag = AddClassManualFragment.newEditableInstance(index, id);
    	frag.setArguments(getIntent().getExtras());
    	getSupportFragmentManager().beginTransaction().add(R.id.main_content, frag).commit();
    	// ADJUST_PAN pans the window for the soft keyboard instead of resizing it.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
	@Override
	public void redrawClassTimes() {
		if (frag != null) {
			frag.redrawSchedules();
		}
	}

    @Override
    public void onBackPressed() {
    	// Back handling is delegated entirely to the fragment's save.
    	saveIfValid();
    }

	public void saveIfValid() {
		if (frag != null) {
			frag.saveClass();
		}
	}
	
    public void showDateDialog(DateEditText date) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Create and show the dialog.
        DateDialogFragment.newInstance(date, new DateDialogFragment.DateDialogFragmentListener() {
            @Override
            public void updateChangedDate(int year, int month, int day) {
                // The new date goes to the field DateDialogFragment reports as current, not to the
                // date argument captured here; nothing happens if that field is null.
                DateEditText et = DateDialogFragment.getCurrentTextField();
                if (et != null) {
                    	et.setDate(year, month, day);
                }
            }
        }).show(ft, "dialog");
	}

	@Override
	public void showDeleteClassTime(int viewid) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Added to the back stack so a back press dismisses the dialog before reaching the
		// activity.
		ft.addToBackStack(null);
		
		DeleteClassTimeDialogFragment.newInstance(viewid).show(ft, "dialog");
	}
	
	@Override
	public void showColorPicker(ColorEditText v) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);

        // Create and show the dialog.
        ColorPickerListDialogFragment cpdf = ColorPickerListDialogFragment.newInstance(v, "Pick a Color");
        cpdf.show(ft, "dialog");
		
		
	}
}
