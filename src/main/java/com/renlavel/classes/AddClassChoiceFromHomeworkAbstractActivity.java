/*
 * Offers the add-class choices when the user arrives from homework entry, plus a class name field
 * that saves a personal class on the spot. setupContent starts the same nearby-school background
 * lookup and picks a logged-out, school-list or tutor layout. It then wires class_name_txt and
 * add_my_own_class_btn in every case, so each of those layouts must contain both ids. Pressing
 * Enter in the field or tapping the button calls submitClass, which builds a class JSON object,
 * saves it through HomeworkStore and closes the screen. The submitting flag is shared between
 * those two triggers.
 */
package com.renlavel.classes;

import app.planner.HomeworkStore;
import app.planner.SchoolStore;
import app.planner.UserStore;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.ui.ThemeColors;
import com.rey.material.widget.EditText;

import app.common.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddClassChoiceFromHomeworkAbstractActivity extends AdsActivity {

   
	/**
	 * Set while a save is under way; submitClass reads it to drop a repeated call.
	 */
	boolean submitting = false;
	/**
	 * Assigned in setupContent; submitClass reads it, so setupContent has to run before any
	 * submit.
	 */
	EditText classNameInput;
	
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
		
		
			new FromHomeworkLocationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		// Same mode test as the choice screen, but here "teachers" and "nosearching" get the tutor
		// layout instead of leaving, and the shared wiring below still runs.
		if ( ( !"teachers".equals(UserStore.getSearchMode(this))) &&   ( !"nosearching".equals(UserStore.getSearchMode(this))) )
		{
			if (AppUtils.isBlank(UserStore.getUserToken(this)))
			{
				ActivityNavigator.setActivityContent(this, R.layout.fragment_add_class_from_homework_logged_out);
				Button signup = (Button)findViewById(R.id.sign_up_to_join_class);
				ThemeColors.styleButton(signup);
				signup.setText("Sign Up to Join a Class");
				signup.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {	
						openSignInSignup(v);	
					}
					
				});
				
			}
			else
			{
				
				JSONArray schools = SchoolStore.loadUserSchools(this);
				// No saved schools falls back to the logged-out layout, just as when no token
				// exists.
				if (schools.length() == 0)
				{
					ActivityNavigator.setActivityContent(this, R.layout.fragment_add_class_from_homework_logged_out);
					Button signup = (Button)findViewById(R.id.sign_up_to_join_class);
					ThemeColors.styleButton(signup);
					
					Button personalClass = (Button)findViewById(R.id.add_my_own_class_btn);
					ThemeColors.styleLightButton(personalClass);		
					
					
				}
				else populateSchools(schools);
				
			}
		}
		else
		{
			ActivityNavigator.setActivityContent(this, R.layout.fragment_add_class_from_homework_tutor);
		
			
		}
		
		// Runs after every layout branch, so each possible layout needs class_name_txt for the
		// listener call below to succeed.
		classNameInput = (EditText)findViewById(R.id.class_name_txt);
			
		classNameInput.setOnKeyListener(new OnKeyListener()
		{

		    // The event action is not checked, so one Enter press delivers key-down and key-up,
		    // and both call submitClass; the submitting flag turns the second into a no-op.
		    // Returning true keeps the key from reaching the field itself.
		    public boolean onKey(View v, int keyCode, KeyEvent event)
		    {
		        if (keyCode == KeyEvent.KEYCODE_ENTER)
		        {
		            	
	      			submitClass();
	      			return (true);
	      			
		        }
		        return (false);
		    }

		});
		
		// Looked up after the branches so the button is wired in every layout, the tutor one
		// included.
		Button personalClass = (Button)findViewById(R.id.add_my_own_class_btn);
		   ThemeColors.styleLightButton(personalClass);	
		   
		personalClass.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {	
						submitClass();
						
					}
				});
				
		
		applyToolbarStyle();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		App.getTracker(this).trackScreen(this, "/classes/choiceFromHomework");
		
	}
	
	
	/**
	 * Like the choice screen's version but with no signup tile: only the search tile and one row
	 * per saved school, each with its own pressed-state background.
	 */
	private void populateSchools(JSONArray schools)
	{
		ActivityNavigator.setActivityContent(this, R.layout.fragment_add_class_from_homework);
		
		LinearLayout searchTile = (LinearLayout)findViewById(R.id.add_class_by_search);
		
		searchTile.setBackgroundDrawable(ThemeColors.createConfiguredPressedDrawable(this));
		searchTile.setClickable(true);
		searchTile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openFindClass(v);
			}
		});
		
		LinearLayout classList = (LinearLayout)findViewById(R.id.user_classes_list);
		
		// Each entry adds a row and a 1-pixel divider; a JSONException on an entry skips both and
		// the loop continues.
		for (int i=0; i < schools.length(); i++)
		{
			LayoutInflater inflater = getLayoutInflater();
		    LinearLayout schoolChoice = (LinearLayout)inflater.inflate(R.layout.fragment_add_class_item, null);
		    schoolChoice.setClickable(true);
		    // A fresh drawable per row, since one Drawable instance shared across views would also
		    // share its pressed state.
		    schoolChoice.setBackgroundDrawable(ThemeColors.createConfiguredPressedDrawable(this));
		    
		    try
		    {	JSONObject json = schools.getJSONObject(i);
		    
			    TextView schoolName  = (TextView)schoolChoice.findViewWithTag("schoolName");
			    schoolName.setText(json.optString("n",""));
			    schoolChoice.setOnClickListener(new FromHomeworkSchoolClickListener(json.optString("s", "")));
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
	 * Keeps the code read from "s", empty if missing, and opens that school's details on tap.
	 */
	class FromHomeworkSchoolClickListener implements OnClickListener
	{
		private String schoolCode;
		public FromHomeworkSchoolClickListener(final String scode)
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
		App.getTracker(this).trackScreen(this, "/classes/add/signupclicked");
		ActivityNavigator.openLogin(this);
	}
	
	public void submitClass()
	{
		try
		{
		String className = classNameInput.getText().toString();
		// A blank name saves nothing. A call made while submitting is set also saves nothing and
		// clears the flag, which absorbs the key-up that follows an Enter key-down.
		if (("".equals(className)) || (submitting))
		{
			submitting = false;
			return;
		}
		 submitting = true;
		 JSONObject json = new JSONObject();
		
		 json.put("a", 2);
		 // "c" and "u" come from two separate currentUtcTimestamp calls, so the two values can
		 // differ slightly.
		 json.put("c", AppUtils.currentUtcTimestamp());
		 json.put("z", 2);
		
		 json.put("u", AppUtils.currentUtcTimestamp());
		 // The entered name is stored under "t" after AppUtils.truncate with a limit of 100.
		 json.put("t", AppUtils.truncate(className, 100));
		
		 
		 // The save comes before ensureLoaded and closing, so the store holds the class by the
		 // time this screen goes away.
		 HomeworkStore.saveClassWithSync(this, json);
		 HomeworkStore.ensureLoaded(this);
		 App.getTracker(this).trackScreen(this, "/classes/addFromHomework/success");
		ActivityNavigator.closeActivity(this);
		}
		catch (JSONException err) {Log.e("myhw", err.toString());}
		
	}
	
	/**
	 * Same lookup as the choice screen's task: nearby schools are fetched only when a real lat and
	 * lng are stored and no school choices are cached, and its "" result is ignored.
	 */
	private class FromHomeworkLocationTask extends AsyncTask<String, String, String>
	{
		 @Override
	     protected String doInBackground(String... urls) { return fetchSchools(urls);}

	     @Override
	     protected void onPostExecute(String result) { onTaskResult(result); }	     
	     
	     protected String fetchSchools(String... urls)
	     {
	    		JSONObject geo = UserStore.getGeoJson(AddClassChoiceFromHomeworkAbstractActivity.this);
	    		if (geo != null)
	    		{
	    			// A missing lat or lng reads as noGeoValue and so blocks the fetch.
	    			if ((geo.optDouble("lat", UserStore.noGeoValue) != UserStore.noGeoValue) && (geo.optDouble("lng", UserStore.noGeoValue) != UserStore.noGeoValue))
	    			{
	    				JSONArray schools = SchoolStore.loadSchoolChoices(AddClassChoiceFromHomeworkAbstractActivity.this);
	    				if ((schools == null) || (schools.length() == 0))
	    				{
	    					SchoolStore.fetchNearbySchools(AddClassChoiceFromHomeworkAbstractActivity.this, geo.optDouble("lat"), geo.optDouble("lng"));
	    					
	    				}
	    			}
	    		}
	    		
	    		return "";
	     }
	 
	     protected void onTaskResult(String result) { 
	    	
	     }
	     
	};

}
