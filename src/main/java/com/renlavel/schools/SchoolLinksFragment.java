/*
 * Lists the web links of the school picked in SchoolDetailsActivity under one sticky "Links"
 * group, and opens a tapped link in a browser. On resume it renders from SchoolsStore keyed by the
 * school's "s" value, or polls in WaitForSchoolLinks until the details appear, alerting on
 * failure. initializeObjects tags the "lnk" entries for the grouped adapter or adds one empty
 * placeholder. refreshUI redraws from the store on demand.
 */
package com.renlavel.schools;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.brasato.util.DroidClient;
import com.brasato.widget.AlertDialog;
import com.renlavel.R;
import com.renlavel.classes.TeacherClassResourceListItemAdapter;
import com.renlavel.db.SchoolsStore;
import com.renlavel.ui.ThemeHelper;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.ProgressBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolLinksFragment extends Fragment implements IRefreshable{
	
	private static final String LOG_TAG = "SchoolLinksFragment";
	
	JSONArray links;
	ArrayList<JSONObject> objects;
	JSONObject lastGeo;
	JSONObject resultObj;
	JSONObject school;
	JSONObject schooldetails;
	DroidClient client;
	StickyListHeadersListView list;
	ProgressBar spinner;
	String error_msg = "Please try again";
	
	/**
	 * Attaching an empty bundle keeps getShownIndex from reading null arguments; it returns 0
	 * unless "index" is set.
	 */
	public static SchoolLinksFragment newInstance(){
		SchoolLinksFragment f = new SchoolLinksFragment();
		
		Bundle args = new Bundle();
		f.setArguments(args);
		
		return f;
	}
	
    public int getShownIndex() {
        return getArguments().getInt("index", 0);
    }
    
 
    @Override
    public void onResume() {
        super.onResume();
    	school =  SchoolDetailsActivity.getSchool(getActivity());

        spinner = (ProgressBar) getView().findViewById(R.id.spinner);
        
        client = new DroidClient(getActivity());
        
        
        // A null result means the details are not in the store yet, so the background wait is
        // started instead.
        schooldetails = SchoolsStore.getUserSchoolDetails(getActivity(), school.optString("s"));
        if (schooldetails != null){
        	updateViews(schooldetails);
        }else{
            //wait for the school details to show up in the store
        	new WaitForSchoolLinks().execute(new String[]{});
        }
    }
    
    /**
     * Checks the store up to 10 times with a 500 ms sleep after each miss, giving up after about 5
     * seconds with "unavailable". It breaks early with "success".
     */
    private class WaitForSchoolLinks extends AsyncTask<String,Void, String>{
    	@Override
    	protected String doInBackground(String... params) {
    		String status ="unavailable";
    		// poll the store up to 10 times, half a second apart
    		for (int x = 10;x>0;x--){
	   	        if (SchoolsStore.getUserSchoolDetails(getActivity(), school.optString("s")) != null){
	        	  status = "success";
	        	  break;
	        	}
	    		try {
	    			Thread.sleep(500);
	    		} catch (Exception e) {
	    			Log.e(LOG_TAG, "error sleeping", e);
	           	}

    		}
    		return status;
    	} 
    	
    	@Override
        protected void onPostExecute(String result) {
    	    // Stops if the fragment lost its activity or view while waiting, since both are used
    	    // below.
    	    if (getActivity() == null || getView() == null){
    	        return;
    	    }
    	    schooldetails = SchoolsStore.getUserSchoolDetails(getActivity(), school.optString("s"));
   	        if (schooldetails != null){
   	        	updateViews(schooldetails);
   	        }else{
   	        	// The connection hint replaces the default text only after a timeout and remains
   	        	// set for later alerts.
   	        	if ("unavailable".equals(result)){
   	        		error_msg = "Check your internet connection.";
   	        	}
   			 	Dialog alert = new AlertDialog.Builder(getActivity())
			    		.setTitle("Couldn't fetch school information.")
			    		.setMessage(error_msg)
			    		.setNegativeButton("Ok", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){
							dialog.dismiss();
						}
			    		}).create();
			  	alert.show();   	        	
   	        }
    	}
    }

    private void updateViews(JSONObject details){
		View view = this.getView();
		list = (StickyListHeadersListView) view.findViewById(R.id.resourceslist);
    	((SchoolDetailsAbstractActivity)getActivity()).initSchoolInfo(view, school);
    	getLayoutInflater();
    	if (spinner==null){
	        spinner = (ProgressBar) view.findViewById(R.id.spinner);
    	}
    	if (spinner!=null)
    		spinner.setVisibility(View.GONE);
        
    	if (details!=null){
    	  // A missing "lnk" key gives null, which initializeObjects turns into the placeholder
    	  // row.
    	  links = details.optJSONArray("lnk");
    	  
    	  // Must run before the adapter is built, since the adapter reads the tagged objects list.
    	  initializeObjects(links);
    	  list.setAdapter(new TeacherClassResourceListItemAdapter(getActivity(), objects, true));
    	  list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Rebuilds the rows from the store if objects is null when a row is tapped.
					if (objects==null){
						schooldetails = SchoolsStore.getUserSchoolDetails(getActivity(), school.optString("s"));
						links = schooldetails.optJSONArray("lnk");
						initializeObjects(links);
					}
					// Positions map straight to objects with no header offset. The placeholder row
					// has no "u", so getString throws and the catch just prints it, with no
					// browser launched.
					JSONObject resource = objects.get(position);
		    		try {
		                // The link's "u" string is parsed as a URI and handed to any app that
		                // handles ACTION_VIEW for it.
		                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(resource.getString("u")));
		                startActivity(browserIntent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		    	  
    	  });
    	}
    }
    
    /**
     * Starts a new objects list and tags each link in place with group 2 "Links", for example two
     * links give two rows under one "Links" header. A null or empty array gives one "_isempty" row
     * so the group still shows. A JSONException ends the loop with the rows added so far.
     */
    private void initializeObjects(JSONArray links){
    	objects = new ArrayList<JSONObject>();
    	try{
    	  if (links!=null && links.length()!=0){
	    	  for (int i=0;i<links.length();i++){
	    		  JSONObject item = links.getJSONObject(i);
	    		  item.put("_groupId", 2);
	    		  item.put("_group", "Links");
	    		  objects.add(item);
	    	  }
    	  }else{
    		  // placeholder entry so the empty group still shows
    		  JSONObject item = new JSONObject();
    		  item.put("_isempty", true);
    		  item.put("_groupId", 2);
    		  item.put("_group", "Links");
    		  objects.add(item);
    	  }
    	}catch(JSONException e){
    		e.printStackTrace();
    	}
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.school_details_sticky_layout, container, false);
        ThemeHelper.themeBlueButton((Button)v.findViewById(R.id.website_btn));
        ThemeHelper.themeBlueButton((Button)v.findViewById(R.id.fb_btn));
        ThemeHelper.themeBlueButton((Button)v.findViewById(R.id.tw_btn));
		
        return v;
	}
    
    
    static void countDown(int x, int s){
    }
    
	@Override
	public void refreshUI(){
    	// Redraws only if both the school and its stored details are present; nothing is polled or
    	// shown otherwise.
    	school =  SchoolDetailsActivity.getSchool(getActivity());
    	if (school!=null){
            schooldetails = SchoolsStore.getUserSchoolDetails(getActivity(), school.optString("s"));
        	if (schooldetails != null){
            	updateViews(schooldetails);
            }
    	}
	}
}
