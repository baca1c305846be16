/*
 * Lists every stored class alphabetically and opens a class when tapped. The public static classes
 * list is rebuilt from MyHwStore on each onCreateView, and AddClassManualFragment reads it by
 * position. In a two-pane layout, marked by a visible R.id.details frame, the selection is checked
 * in the list and shown by a ClassDetailsFragment in that frame. Otherwise a tap opens a separate
 * screen: the teacher view or the class view, depending on "_isTeacher". The selected position is
 * saved as "curChoice".
 */
package com.renlavel.classes;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.brasato.util.BrasatoUtils;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.RewardsMenuActivity;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.db.ClassAlphaComparable;
import com.renlavel.db.MyHwStore;

import java.util.ArrayList;
import java.util.Collections;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ListView;
import org.json.JSONObject;

public class ClassListFragment extends Fragment {
    private static final String LOG_TAG = "ClassListFragment";
	boolean mDualPane;
    /**
     * Static, so the position is shared by all instances and survives even without saved state.
     */
    private static int mCurCheckPosition = 0;
    public static ArrayList<JSONObject> classes;
    ListView list;
    @Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

    	// Rebuilt on every view creation, so edits saved elsewhere appear when the view is
    	// recreated.
    	classes = new ArrayList<JSONObject>(MyHwStore.getClassess(getActivity()).values());
        Collections.sort(classes, new ClassAlphaComparable());
    	View v = inflater.inflate(R.layout.classes_by_day_listview_fragment, container, false);

        list = (ListView)v;
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDetails(position, true);
			}

        });
        View detailsFrame = getActivity().findViewById(R.id.details);
        // The layout counts as dual pane only when the activity has a details frame and it is
        // visible.
        mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;
        if (savedInstanceState != null) {
            mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
        }
        if (mDualPane) {
            list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        }
        
        // With no classes, an empty-state layout with a themed icon is added as a list header
        // above the empty adapter.
        if(classes.size() == 0){
        	View vg = getActivity().getLayoutInflater().inflate(R.layout.classes_empty_layout, null);
        	RewardsMenuActivity activity = ((RewardsMenuActivity)getActivity());
        	RewardsMenuActivity.updateIcon((ViewGroup)vg.findViewById(R.id.main_col), BrasatoUtils.themeDrawable(R.drawable.white_circle_background, getActivity()), "abc",App.getPrimaryThemeHex(getActivity()));
        	        	
	        if(App.isDebug)
	        	Log.d(LOG_TAG, "adding empty classes layout to listview");
        	list.addHeaderView(vg);
        }
        list.setAdapter(new ClassListItemAdapter(getActivity(), R.layout.class_list_item_checkable, classes));
        if (mDualPane) {
            // Restores the saved selection in the details pane.
            showDetails(mCurCheckPosition, true);
        }
        return v;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", mCurCheckPosition);
    }
    void showDetails(int index, boolean forceShow) {
        mCurCheckPosition = index;

        // An out-of-range position is ignored. For example, a saved position 4 after the list
        // shrinks to 3 classes does nothing.
        if(classes.size() > index){
            JSONObject cls = classes.get(index);
            String classid = cls.optString("i");
            // The selected id is published statically, and ClassDetailsActivity reads it when it
            // builds its fragment.
            ClassesActivity.selectedClassId = classid;
            if (mDualPane) {
                // We can display everything in-place with fragments, so update
                // the list to highlight the selected item and show the data.
                list.setItemChecked(index, true);

                // Check what fragment is currently shown, replace if needed.
                ClassDetailsFragment details = (ClassDetailsFragment)getFragmentManager().findFragmentById(R.id.details);
                // Both callers in this class pass forceShow true, so the details fragment is
                // replaced on every selection.
                if (details == null || forceShow) {
                    // Make new fragment to show this selection.
                	details = ClassDetailsFragment.newInstance(classid);

                    // Execute a transaction, replacing any existing
                    // fragment with this one inside the frame.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.details, details);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.commit();
                }

            } else {
            	// Single-pane layout: a separate screen opens instead of updating a details pane.
            	if (cls.optBoolean("_isTeacher", false))
            		NavDialogUtils.openTeacherClass(getActivity(), classid);
            	else
            		NavDialogUtils.openViewClass(getActivity(), classid);
            }
        }
    }
}
