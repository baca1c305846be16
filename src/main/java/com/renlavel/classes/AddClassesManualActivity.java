/*
 * Hosts AddClassesFragment, which adds several classes at once, under the tag "addfrag" in
 * activity_content. onCreate sets the layout, attaches or reuses the fragment, then styles the
 * toolbar and resumes ads. Back and the toolbar save action both call the fragment's saveClasses,
 * while other menu items close the screen through ActivityNavigator. As EditPickerListener it
 * opens the date dialog for the fragment's date fields.
 */
package com.renlavel.classes;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;

import com.brasato.util.ColorEditText;
import com.brasato.util.DateEditText;
import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import classes.ui.AddClassesFragment;
import classes.ui.EditPickerListener;
import com.renlavel.frags.DateDialogFragment;
import com.renlavel.ui.UIUtils;

public class AddClassesManualActivity extends AdsActivity implements EditPickerListener {
	 

    /**
     * Set in setupFragment; saveClasses checks it for null before use.
     */
    AddClassesFragment classesFragment;
    
	
	
	 /**
	  * No super call, so back only triggers the save and never finishes the screen by itself.
	  */
	 @Override
		public void onBackPressed() {
			saveClasses();
	    }
	 @Override
	 protected void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			
	    	this.setContentView(R.layout.activity_add_classes_manual);
	    	setupFragment(savedInstanceState);
			
			
			applyToolbarStyle();
			setToolbarTitle("Add Classes");
			 getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
			 onResumeAds();
			 
			 UIUtils.hideViewWhenKeyboardShown(this);
			
		 }
		 @Override
		 public boolean onCreateOptionsMenu(Menu menu) {
		        getMenuInflater().inflate(R.menu.add_class, menu);
		        return super.onCreateOptionsMenu(menu);
		    }
		 /**
		  * The save item's action view takes taps before onOptionsItemSelected would see them, so
		  * the saving listener is attached here each time the menu is prepared.
		  */
		 @Override
		 public boolean onPrepareOptionsMenu(final Menu menu) {
		    MenuItem item = menu.findItem(R.id.action_save);
		    if (item != null) {
		        
		    	  View actionView = MenuItemCompat.getActionView(item);
		    	  actionView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							saveClasses();
							
						}
		    	  });
		    	  BaseActivity.themifyMenuItem(actionView);
		    	
		    }
		    return super.onPrepareOptionsMenu(menu);
		 }
		    @Override
		    public boolean onOptionsItemSelected(android.view.MenuItem item) {
		       	switch (item.getItemId()) {
		       	
		        	//handle home click which we set as just closing the activity
		        	default:
		        		// Any item, home included, closes the screen; returning false reports it
		        		// as not consumed.
		        		ActivityNavigator.closeActivity(this);
		        		return false;	
		        }
		        
		    }
		    
		    public void saveClasses()
		    {
			   if (classesFragment != null) classesFragment.saveClasses();
		    }
		    
		    /**
		     * After recreation, reuses the fragment the manager restored, found by "addfrag", so
		     * no second copy is added; a new one is built only when none is found.
		     */
		    protected void setupFragment(Bundle savedInstanceState){
		    	if (savedInstanceState != null)
				{
					classesFragment = (AddClassesFragment) getSupportFragmentManager().findFragmentByTag("addfrag");
				}
				if (classesFragment == null) 
				{
					classesFragment = new AddClassesFragment();
					classesFragment.setArguments(getIntent().getExtras());
				}
				// The keyboard starts hidden, and the window resizes for it once it is shown.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
				if (classesFragment.isAdded())
				{
					getSupportFragmentManager().beginTransaction()
					  .show(classesFragment)
					  .commitAllowingStateLoss();
				}
				else
				{
					getSupportFragmentManager().beginTransaction().add(R.id.activity_content, classesFragment, "addfrag").commitAllowingStateLoss();
				}
		    }

	@Override
	public void openDatePicker(DateEditText dateInput) {

	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    // When a date is picked, the field comes from DateDialogFragment.getDateEditText(), not
	    // from dateInput; a null field leaves the date unset.
	    DateDialogFragment.newInstance(dateInput, new DateDialogFragment.DateSetListener() {
	        @Override
	        public void onDateSet(final int year, final int monthOfYear, final int dayOfMonth) {
	        	DateEditText toSet = DateDialogFragment.getDateEditText();
	     		if (toSet != null)
	     		{
	     			toSet.setYearMonthDay(year, monthOfYear, dayOfMonth);
	     		}
	        }
	    }).show(ft, "dialog");
		
	}

	@Override
	public void openColorPicker(ColorEditText dateInput) {
		
	}
	
	
	

}
