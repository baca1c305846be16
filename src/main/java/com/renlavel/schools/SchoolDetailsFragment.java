/*
 * Shows the teachers of the school picked in SchoolDetailsActivity, read from SchoolsStore by the
 * school's "s" value. On resume it renders at once if the details are stored; otherwise
 * WaitForSchoolTeachers polls the store in the background and either renders or shows an alert.
 * updateViews fills the school info, a "Teachers" header, one row per teacher and a footer with
 * two buttons. A click on a row opens that teacher through NavDialogUtils. refreshUI lets the host
 * redraw from the store without polling.
 */
package com.renlavel.schools;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brasato.util.DroidClient;
import com.brasato.widget.AlertDialog;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.classes.SchoolTeacherListItemAdapter;
import com.renlavel.db.SchoolsStore;
import com.renlavel.ui.ThemeHelper;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolDetailsFragment extends Fragment implements IRefreshable{
	
	private static final String LOG_TAG = "SchoolDetailsFragment";
	
	/**
	 * Set from the details' "tchr" array in updateViews and read by the row click listener, so the
	 * listener sees the array from the latest render.
	 */
	JSONArray teachers;
	JSONObject lastGeo;
	JSONObject resultObj;
	JSONObject school;
	JSONObject schooldetails;
	DroidClient client;
	ListView list;
	ProgressBar spinner;
	LinearLayout listHeader;
	String error_msg = "Please try again";
	
	/**
	 * An empty argument bundle is attached so getArguments in getShownIndex is non-null and the
	 * "index" lookup falls back to 0.
	 */
	public static SchoolDetailsFragment newInstance(){
		SchoolDetailsFragment f = new SchoolDetailsFragment();
		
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
        
        
        // The school's "s" value is the key for SchoolsStore lookups; a null result means the
        // details have not arrived yet.
        schooldetails = SchoolsStore.getUserSchoolDetails(getActivity(), school.optString("s"));
        if (schooldetails != null){
        	updateViews(schooldetails);
        }else{
            //wait for the school details to show up in the store
        	new WaitForSchoolTeachers().execute(new String[]{});
        }
    }
    
    /**
     * Polls the store off the UI thread: up to 10 checks, each followed by a 500 ms sleep unless
     * the check succeeds, so about 5 seconds at most. It returns "success" on a hit and
     * "unavailable" after the last miss.
     */
    private class WaitForSchoolTeachers extends AsyncTask<String,Void, String>{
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
    	    // The fragment may have been detached during the wait; getActivity is needed both for
    	    // the store and for building the dialog.
    	    if (getActivity() == null){
    	    	return;
    	    }
    	    // The store is read again here rather than trusting the status, so details that land
    	    // after the last poll are still shown.
    	    schooldetails = SchoolsStore.getUserSchoolDetails(getActivity(), school.optString("s"));
   	        if (schooldetails != null){
   	        	updateViews(schooldetails);
   	        }else{
   	        	// Only a timeout switches the message; a "success" whose details are gone again
   	        	// keeps the default "Please try again". The change persists in the field for later
   	        	// alerts.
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
    	((SchoolDetailsAbstractActivity)getActivity()).initSchoolInfo(view, school);
    	list = (ListView) view.findViewById(R.id.resultslist);
    	LayoutInflater inflater = getLayoutInflater();
    	if (spinner==null){
	        spinner = (ProgressBar) view.findViewById(R.id.spinner);
    	}
    	if (spinner!=null)
    		spinner.setVisibility(View.GONE);
        
        LinearLayout header = listHeader;
        // The cached header is reused unless the list has no header views. A recreated view has a
        // fresh ListView with 0 headers, so a new header is inflated for it.
        if (header == null || list.getHeaderViewsCount()==0){
            header = (LinearLayout) inflater.inflate(R.layout.homework_list_group_header, null);
            listHeader = header;
        }
        TextView resultsHeader = (TextView) header.findViewById(R.id.hw_list_header_text);
    	if (details!=null){
    	  teachers = details.optJSONArray("tchr");
    	  if (teachers!=null && teachers.length()!=0){
    	    resultsHeader.setText("Teachers");
    	  }else{
    		resultsHeader.setText("No teachers at "+SchoolDetailsActivity.getSchool(getActivity()).optString("n"));
    	  }
    	  // Guards against adding the header a second time when refreshUI calls this again on the
    	  // same list.
    	  if (list.getHeaderViewsCount()==0){
	        list.addHeaderView(header);
    	  }
    	  
    	  // Must run before the adapter is built so each teacher already carries the derived
    	  // "_name" and "_t" keys.
    	  prepTeacherObjects(teachers);
    	  list.setAdapter(new SchoolTeacherListItemAdapter(getActivity(), teachers));
    	  // The footer is inflated and themed only on the first render of this list, just as the
    	  // header is added only once.
    	  if (list.getFooterViewsCount()==0){
	          LinearLayout footer = (LinearLayout) inflater.inflate(R.layout.school_cant_find_teacher_frag, null);
	          ThemeHelper.themeBlueButton((Button)footer.findViewById(R.id.invite_teacher_btn));
	          ThemeHelper.themeBlueButton((Button)footer.findViewById(R.id.add_class_manually_btn));
	          list.addFooterView(footer);
    	  }
    	  list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
		    		if (teachers == null){
		    			return;
		    		}
		    		try {
		    			// position 0 is the header view
		    			JSONObject teacher = teachers.getJSONObject(position-1);
		    			NavDialogUtils.openTeacherDetails(getActivity(), teacher);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		    	  
    	  });
    	}
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.school_details_layout, container, false);
        ThemeHelper.themeBlueButton((Button)v.findViewById(R.id.website_btn));
        ThemeHelper.themeBlueButton((Button)v.findViewById(R.id.fb_btn));
        ThemeHelper.themeBlueButton((Button)v.findViewById(R.id.tw_btn));
        return v;
	}
    
    /**
     * Mutates each teacher object in place. For {"f":"Ann","l":"Lee","s":{"t":"x"}} it adds
     * "_name" "Ann Lee" and "_t" "x". A missing part becomes an empty string, so "f" "Ann" alone
     * gives "Ann ". A null array does nothing, and a failing element is skipped without stopping
     * the loop.
     */
    public static void prepTeacherObjects(JSONArray teachobjs){
    	if (teachobjs!=null){
    		for (int i = 0;i<teachobjs.length();i++){
    			try {
					JSONObject teacher = teachobjs.getJSONObject(i);
					String name = teacher.optString("f") + " " + teacher.optString("l");
	    			teacher.put("_name", name);
	    			JSONObject schoolObj = teacher.optJSONObject("s");
	    			if (schoolObj!=null){
	        			teacher.put("_t", schoolObj.optString("t"));
	    			}
				} catch (JSONException e) {
					e.printStackTrace();
				}
    			
    		}
    	}
    }
    
	@Override
	public void refreshUI(){
    	// Unlike onResume this does no polling and does nothing when the school or its stored
    	// details are absent.
    	school =  SchoolDetailsActivity.getSchool(getActivity());
    	if (school!=null){
            schooldetails = SchoolsStore.getUserSchoolDetails(getActivity(), school.optString("s"));
        	if (schooldetails != null){
            	updateViews(schooldetails);
            }
    	}
	}
}
