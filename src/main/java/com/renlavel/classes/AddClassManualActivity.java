/*
 * Hosts the ClassData fragment that edits one new class, and answers its callbacks. onCreate sets
 * the layout, attaches or reuses the fragment under the tag "addfrag", then styles the toolbar and
 * resumes ads. Back and the toolbar save action both ask the fragment to save, while any other
 * menu item closes the screen through ActivityNavigator. As ItemActionListener and
 * EditPickerListener it opens the color, date and delete-time dialogs, and refresh makes the
 * fragment repopulate its weeks.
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
import app.dialog.ColorPickerDialogFragment;
import app.schedule.DeleteClassTimeDialogFragment;
import app.schedule.ItemActionListener;
import classes.ui.EditPickerListener;
import com.renlavel.frags.DateDialogFragment;
import com.renlavel.ui.UIUtils;

public class AddClassManualActivity extends AdsActivity  implements ItemActionListener, EditPickerListener {
	 

    /**
     * Set by setupFragment; the null checks in saveClasses and refresh cover calls made before it
     * is set.
     */
    ClassData manualFragment;
    
	

	
	
	
	
	 /**
	  * Each request opens a new color dialog bound to the given field, shown under the "dialog"
	  * tag.
	  */
	 @Override
	 public void openColorPicker(ColorEditText colorInput)
	 {
	        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	        ft.addToBackStack(null);
	        
	        ColorPickerDialogFragment.newInstance(colorInput, "Pick a Color").show(ft, "dialog");
	 }
	
	 /**
	  * Does not call super, so back never finishes the activity by itself; it only asks the
	  * fragment to save.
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
			setToolbarTitle("Add Class");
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
		  * The save item uses an action view, and taps on an action view do not reach
		  * onOptionsItemSelected, so its click listener is attached here each time the menu is
		  * prepared.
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
		       	// Every other item, including home, closes through ActivityNavigator; returning
		       	// false reports the item as not consumed.
		       	switch (item.getItemId()) {
		       	
		        	//handle home click which we set as just closing the activity
		        	default:
		        		ActivityNavigator.closeActivity(this);
		        		return false;	
		        }
		        
		    }
		    
		    public void saveClasses()
		    {
			   if (manualFragment != null) manualFragment.saveClass();
		    }
		    
		    /**
		     * Called with a schedule item's id; opens the delete dialog for that class time.
		     */
		    @Override
		    public void select(int itemId) {
	        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	        ft.addToBackStack(null);
	        DeleteClassTimeDialogFragment.newInstance(itemId).show(ft, "dialog");
	    }
	    
		    /**
		     * After recreation the fragment manager already holds the old fragment, so it is found
		     * by "addfrag" rather than a second copy being added; a new one is made only when none
		     * is found.
		     */
		    protected void setupFragment(Bundle savedInstanceState){
		    	if (savedInstanceState != null)
				{
					manualFragment = (ClassData) getSupportFragmentManager().findFragmentByTag("addfrag");
				}
				if (manualFragment == null) 
				{
					manualFragment = new ClassData();
					manualFragment.setArguments(getIntent().getExtras());
				}
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				// The keyboard starts hidden, and the window resizes around it once it is shown.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
				if (manualFragment.isAdded())
				{
					transaction.show(manualFragment).commitAllowingStateLoss();
				}
				else
				{
					getSupportFragmentManager().beginTransaction().add(R.id.activity_content, manualFragment, "addfrag").commitAllowingStateLoss();
				}
		    }

	@Override
	public void openDatePicker(DateEditText dateInput) {

	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    // When a date is picked, the callback finds the target field through
	    // DateDialogFragment.getDateEditText() rather than the dateInput passed in, and does
	    // nothing if that returns null.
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

	/**
	 * Makes the fragment repopulate its weeks; does nothing before the fragment exists.
	 */
	@Override
	public void refresh() {
		if (manualFragment != null) manualFragment.populateWeeks();
		
	}
	
	
	

}
