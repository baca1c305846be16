/*
 * Shows the ways to add a class and sends the user on from there. setupContent, which subclasses
 * call from onCreate, first starts a background task. That task fetches nearby schools when a
 * location is stored and no school choices are cached. setupContent then picks a layout from the
 * search mode, the login token and the user's saved schools, or leaves the screen at once.
 * populateSchools builds one tappable row per saved school, and every add-class button ends in an
 * ActivityNavigator call plus finish(). Back and every menu item close the screen with the same
 * slide animation.
 */
package com.renlavel.classes;

import app.planner.HomeworkStore;
import app.planner.SchoolStore;
import app.planner.UserStore;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.ui.ThemeColors;

import app.common.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddClassChoiceAbstractActivity extends AdsActivity {

   
		/**
		 * Back does not call super; it finishes directly so the reverse slide animation can
		 * follow, and overridePendingTransition has to come right after finish() to apply.
		 */
		@Override
		public void onBackPressed() {
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	    }
		 @Override
		 public boolean onCreateOptionsMenu(Menu menu) {
		        
		        return super.onCreateOptionsMenu(menu);
		    }

		    
		    @Override
		    public boolean onOptionsItemSelected(android.view.MenuItem item) {
		       	// Every item, including the home arrow, falls through to default, so any selection
		       	// closes the screen and reports it handled.
		       	switch (item.getItemId()) {
		       	
		        	//handle home click which we set as just closing the activity
		        	default:
	        			finish();
	        			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		        			
		        }
		        return true;
		    }
	protected void setupContent(Bundle savedInstanceState)
	{
		// The lookup is started before any layout work and runs on the parallel pool executor, so
		// it runs alongside other AsyncTasks rather than queued behind them; the layout chosen
		// below never waits for it.
		new LocationSchoolsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		// Both "teachers" and "nosearching" skip the school screens entirely; any other mode,
		// including null, shows them.
		if ( ( !"teachers".equals(UserStore.getSearchMode(this))) &&   ( !"nosearching".equals(UserStore.getSearchMode(this))) )
		{
			// A blank token means not logged in, so the sign-up prompt and the manual add button
			// are shown.
			if (AppUtils.isBlank(UserStore.getUserToken(this)))
			{
				ActivityNavigator.setActivityContent(this, R.layout.fragment_add_class_logged_out);
				Button signup = (Button)findViewById(R.id.sign_up_to_join_class);
				ThemeColors.styleButton(signup);
				signup.setText("Sign up for myHomework");
				signup.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {	
						openSignInSignup(v);	
					}
					
				});
				setupAddClassButton();
			}
			else
			{
				
				// A logged-in user with no saved schools gets the logged-out layout again; only a
				// non-empty list gets school rows.
				JSONArray schools = SchoolStore.loadUserSchools(this);
				if (schools.length() == 0)
				{
					ActivityNavigator.setActivityContent(this, R.layout.fragment_add_class_logged_out);
					Button signup = (Button)findViewById(R.id.sign_up_to_join_class);
					ThemeColors.styleButton(signup);		
					setupAddClassButton();
					
					
				}
				else populateSchools(schools);
				
			}
			// Toolbar setup and screen tracking run only on this branch, because both paths of the
			// other branch leave the screen.
			applyToolbarStyle();
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		    App.getTracker(this).trackScreen(this, "/classes/choice");
		}
		else
		{
			// Users with visible classes go to the single-class manual screen, users with none go
			// to the multi-class one; either way this screen finishes.
			if (HomeworkStore.getVisibleClassTitles(this).values().size() > 0)
			{
				returnToClasses();
			}
			else
			{
				ActivityNavigator.openAddClassesManual(this);
				finish();
			}
			
		}
		
	}
	
	
	/**
	 * Fills fragment_add_class. The signup tile's target depends on whether classes already exist,
	 * the search tile opens the school finder, and each school becomes a row in user_classes_list.
	 */
	private void populateSchools(JSONArray schools)
	{
		ActivityNavigator.setActivityContent(this, R.layout.fragment_add_class);
		
		LinearLayout signupTile = (LinearLayout)findViewById(R.id.add_class_by_signup);
		signupTile.setClickable(true);
		// With existing classes the tile opens the single-class manual screen; otherwise it is
		// relabelled and opens the multi-class one, the same split as setupAddClassButton.
		if ( HomeworkStore.getVisibleClassTitles(this).values().size() > 0)
		{
	
			signupTile.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					returnToClasses();
				}
				
			});
		}
		else
		{
			TextView listName = ((TextView)findViewById(R.id.list_name));
			listName.setText("Add Classes Manually");
			signupTile.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityNavigator.openAddClassesManual(AddClassChoiceAbstractActivity.this);
					finish();
				}
				
			});
		}
		
		LinearLayout searchTile = (LinearLayout)findViewById(R.id.add_class_by_search);
		searchTile.setClickable(true);
		searchTile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openFindClass(v);
			}
		});
		
		LinearLayout classList = (LinearLayout)findViewById(R.id.user_classes_list);
		
		// Each entry appends two children, the row and a 1-pixel divider, so three schools add six
		// views; a JSONException on one entry skips both and the loop goes on.
		for (int i=0; i < schools.length(); i++)
		{
			LayoutInflater inflater = getLayoutInflater();
		    LinearLayout schoolChoice = (LinearLayout)inflater.inflate(R.layout.fragment_add_class_item, null);
		    schoolChoice.setClickable(true);
		    
		    try
		    {	JSONObject json = schools.getJSONObject(i);
		    
			    TextView schoolName  = (TextView)schoolChoice.findViewWithTag("schoolName");
			    // A missing "n" or "s" key falls back to an empty name or an empty school code.
			    schoolName.setText(json.optString("n",""));
			    schoolChoice.setOnClickListener(new SchoolClickListener(json.optString("s", "")));
				classList.addView(schoolChoice);
				
				LinearLayout spacer = new LinearLayout(this);
				spacer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
				spacer.setBackgroundColor(getResources().getColor(R.color.border));
				classList.addView(spacer);
		    }
			    catch (JSONException err) {err.printStackTrace();}

	    }
	}
	
	/**
	 * Holds one school's code, fixed when the row is built, so tapping that row opens that
	 * school's details.
	 */
	class SchoolClickListener implements OnClickListener
	{
		private String schoolCode;
		public SchoolClickListener(final String scode)
		{
			schoolCode = scode;
		}
		public void onClick(View v)
		{
			ActivityNavigator.openSchoolDetails((Activity)v.getContext(), null, schoolCode);
		}
	}
	
	public void openFindClass(View v)
	{
		ActivityNavigator.openFindSchool(this);
	}
	
	public void openSignInSignup(View v)
	{
		// The tap is recorded with the tracker before the login screen opens.
		App.getTracker(this).trackScreen(this, "/classes/add/signupclicked");
		ActivityNavigator.openLogin(this);
	}
	
	/**
	 * Opens the single-class manual screen through openAddClassManual and finishes this one, so
	 * back does not return here.
	 */
	public void returnToClasses()
	{
		
		ActivityNavigator.openAddClassManual(this);
					
		finish();
	}
	
	/**
	 * Styles add_my_own_class_btn and points it at the single-class manual screen when visible
	 * classes exist; otherwise it relabels the button and opens the multi-class screen.
	 */
	private void setupAddClassButton()
	{
		Button addClass = (Button)findViewById(R.id.add_my_own_class_btn);
		ThemeColors.styleLightButton(addClass);
	
			if (HomeworkStore.getVisibleClassTitles(this).values().size() > 0)
			{
								
				addClass.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						returnToClasses();
					}
					
				});
			}
			else
			{
				
				addClass.setText("Add Classes Manually");
				addClass.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityNavigator.openAddClassesManual(AddClassChoiceAbstractActivity.this);
						finish();
					}
					
				});
			}
	}
	
	/**
	 * The String result is always "" and onTaskResult ignores it, so the task's only effect is the
	 * SchoolStore.fetchNearbySchools call.
	 */
	private class LocationSchoolsTask extends AsyncTask<String, String, String>
	{
		 @Override
	     protected String doInBackground(String... urls) { return fetchSchools(urls);}

	     @Override
	     protected void onPostExecute(String result) { onTaskResult(result); }	     
	     
	     protected String fetchSchools(String... urls)
	     {
	    		JSONObject geo = UserStore.getGeoJson(AddClassChoiceAbstractActivity.this);
	    		if (geo != null)
	    		{
	    			// optDouble returns noGeoValue for a missing key, so a missing lat or lng
	    			// counts the same as the sentinel; both must hold real values before any
	    			// fetch.
	    			if ((geo.optDouble("lat", UserStore.noGeoValue) != UserStore.noGeoValue) && (geo.optDouble("lng", UserStore.noGeoValue) != UserStore.noGeoValue))
	    			{
	    				JSONArray schools = SchoolStore.loadSchoolChoices(AddClassChoiceAbstractActivity.this);
	    				// A fetch happens only when the cache is null or empty; a filled cache
	    				// means no request on this open.
	    				if ((schools == null) || (schools.length() == 0))
	    				{
	    					SchoolStore.fetchNearbySchools(AddClassChoiceAbstractActivity.this, geo.optDouble("lat"), geo.optDouble("lng"));
	    					
	    				}
	    			}
	    		}
	    		
	    		return "";
	     }
	 
	     protected void onTaskResult(String result) { 
	    	
	     }
	     
	};

}
