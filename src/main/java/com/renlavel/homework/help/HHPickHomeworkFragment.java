/*
 * Shows the user's homework as an expandable list under a header with the service image, and lets
 * the user pick one to move the help flow forward. hhInfo travels as a JSON string in the fragment
 * arguments, is parsed in onCreate, and supplies the header image URL under "l". onResume calls
 * updateView every time, which reloads homework from MyHwStore and builds a new adapter. Tapping a
 * child stores that homework in BradaLorAbstractActivity's static fields and then asks the
 * activity to refresh dependent fragments and advance. A long press toggles completion instead.
 */
package com.renlavel.homework.help;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.brasato.util.BrasatoUtils;
import com.koushikdutta.urlimageviewhelper.CustUrlImageViewHelper;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.db.ExpandableListGroupedItems;
import com.renlavel.db.MyHwStore;
import com.renlavel.frags.SpinnerDialogFragment;
import com.renlavel.homework.expandable.HomeworkExpandableListAdapter;
import com.renlavel.homework.expandable.HomeworkExpandableListFragment;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Step of the homework-help flow where the user picks one homework; the pick is stored in static
 * fields of BradaLorAbstractActivity for the later steps.
 */
public class HHPickHomeworkFragment extends Fragment{
    FloatingGroupExpandableListView hwklist;
    HomeworkExpandableListAdapter listAdapter;
    protected static final String LOG_TAG = "HHPickHomeworkFragment";
    SpinnerDialogFragment frag;
    Button continueButton;
    EditText helpMsg;
    boolean isViewShown;
    ExpandableListGroupedItems expandableItems;
    JSONObject hhInfo;
    JSONObject cdInfo;

    /**
     * hhInfo is stored as a string because a Bundle cannot hold a JSONObject; onCreate parses it
     * back.
     */
    public static HHPickHomeworkFragment newInstance( JSONObject hhInfo) {
		final HHPickHomeworkFragment fragment = new HHPickHomeworkFragment();
		
	    final Bundle args = new Bundle();
	    args.putString("hhInfo", hhInfo.toString());
		fragment.setArguments(args);
    	return fragment;
    }
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // If parsing throws, the trace is printed and hhInfo stays null; a missing key gives "{}",
        // so hhInfo becomes an empty object.
        try {
			hhInfo = new JSONObject(_getOptJSONObjStr(getArguments(),"hhInfo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    /**
     * Falls back to "{}" when the key is absent, so callers always get parseable JSON text; the
     * stored value must be a String or the cast throws.
     */
    public static String _getOptJSONObjStr(Bundle b, String key){
    	String str = (String) b.get(key);
    	return str==null ? "{}" : str;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable
    ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        if (App.isDebug) Log.d(LOG_TAG, "Creating homework help pick homework frag");
        View v = inflater.inflate(R.layout.homework_list_expandable_fragment, container, false);
        
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Make sure that we are currently visible
        if (isVisibleToUser) {
        	// Each change to visible logs one page view with the tracker.
        	isViewShown=true;
            App.getTracker(getActivity()).trackPageView(getActivity(),
                    "Homework Help - Pick Homework");

        }
        else{
        	isViewShown=false;
        }
    }
    /**
     * v must be the view inflated in onCreateView, since the list is looked up inside it.
     */
    private void updateView(View v) {
        hwklist = (FloatingGroupExpandableListView)v.findViewById(R.id.hwklist);
        
        // A header is inflated on every call, but it is attached only while the list has no
        // header.
        LinearLayout headerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.homework_help_pick_homework_layout, null);
        ImageView svcImg = (ImageView)headerView.findViewById(R.id.hh_service_img4);
        // The image is fetched only when "l" is non-blank, so an empty hhInfo leaves the default
        // image.
        if (!BrasatoUtils.isBlankStringAttribute(hhInfo,"l")){
            CustUrlImageViewHelper.setCachedUrlDrawable(svcImg, hhInfo.optString("l"));
        }

        // updateView runs on every onResume; the header is added only once per list view, while the
        // homework data is reloaded each time.
        if (hwklist.getHeaderViewsCount() == 0)
            hwklist.addHeaderView(headerView);
        
        hwklist.setGroupIndicator(null); 
        expandableItems = MyHwStore.getExpandableHomeworks(getActivity(),"classes");
        listAdapter = new HomeworkExpandableListAdapter(getActivity(), expandableItems.getListHeaders(), expandableItems.getListChildren());        		
        // The floating-group list receives the wrapper rather than the raw adapter; listAdapter is
        // still kept for getChild lookups in the click handler.
        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(listAdapter); 

        hwklist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {     		
    		@Override
            public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
  				boolean returnval = false;
      			try {
    					// Flat positions include the header and group rows. If the item is null or
    					// not a JSONObject, the press is left unconsumed.
    					JSONObject hwk = (JSONObject)hwklist.getItemAtPosition(pos);
    					if (hwk!=null){
    				        HomeworkExpandableListFragment.toggleHwkComplete(v, hwk);
    						returnval = true;
    					}
				    } catch (ClassCastException e) {
				       if (App.isDebug) Log.e("HHPickHomeworkFragment", "catching cast exception",e);
			  		}
  				return returnval;
  			}
        	  
          });

        hwklist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
  				boolean returnval = false;
      			try {
    					// Group and child indexes come straight from the adapter, so the header
    					// row does not shift them.
    					JSONObject hwk = (JSONObject)listAdapter.getChild(groupPosition, childPosition);
                        // The statics must be set before updateFragmentsThatNeedHomework, so
                        // refreshed fragments see the new pick before showNextFrag moves on.
                        BradaLorAbstractActivity.hwk = hwk;
                        BradaLorAbstractActivity.id = hwk.optString("i");
                        ((BradaLorAbstractActivity)v.getContext()).updateFragmentsThatNeedHomework();
                        ((BradaLorAbstractActivity)v.getContext()).showNextFrag();
    					returnval = true;

				    } catch (ClassCastException e) {
				       if (App.isDebug) Log.e("HHPickHomeworkFragment", "catching cast exception",e);
			  		}
  				return returnval;
        }});     
        
        hwklist.setAdapter(wrapperAdapter);
        // With exactly one group, it is expanded so its homework is visible without a tap.
        if (listAdapter.getGroupCount()==1)
        	hwklist.expandGroup(0);

        
    }
    @Override
    public void onResume(){
   	 super.onResume();
   	// Rebuilding on every resume makes the list reflect homework changed elsewhere.
   	updateView(getView());

   }
   
}
