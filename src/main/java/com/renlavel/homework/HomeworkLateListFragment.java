/*
 * Shows late homework from MyHwStore in a list, with a button that marks all of it complete after
 * a confirm dialog. The list lives in a static field that the button, the item listeners and
 * showDetails read when they fire, and onCreateView loads it before attaching the adapter. A tap
 * opens the homework by its "i" id through showDetails. A long press passes the stored record to
 * HomeworkExpandableListFragment.toggleHwkComplete. An empty list hides the button and adds an
 * explanatory header row. The selected position is static and round-trips through the saved state
 * under "curChoice".
 */
package com.renlavel.homework;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brasato.util.BrasatoUtils;
import com.brasato.widget.AlertDialog;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.RewardsMenuActivity;
import com.renlavel.db.MyHwStore;
import com.renlavel.db.RewardsStore;
import com.renlavel.homework.expandable.HomeworkExpandableListFragment;
import com.renlavel.ui.ThemeHelper;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkLateListFragment extends Fragment {

	/**
	 * True only when the activity has a details view that is visible at creation.
	 */
	boolean mDualPane;

	/**
	 * Static, so it survives across fragment instances as well as through the saved state.
	 */
	public static int mCurCheckPosition = 0;

	/**
	 * Static and shared with the listeners and showDetails; it is replaced each time the view is
	 * created.
	 */
	public static ArrayList<JSONObject> homework;

	ListView listView;

	Context mContext;

	private final static String LOG_TAG = "HomeworkLateListFragment";

	static MyHwStore lsh;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.homework_late_list_fragment,
				container, false);

		listView = (ListView) v.findViewById(R.id.hwklist);
                		
		mContext = getActivity();
		
		Button button = ((Button) v.findViewById(R.id.mark_all_complete));
    	ThemeHelper.themeBlueButton(button);
    	button.setOnClickListener(
				 new View.OnClickListener() {
					 @Override
					public void onClick(View arg0) {
						Dialog d = new AlertDialog.Builder(mContext)
						.setTitle("Complete all late")
						.setMessage("Do you really want to mark all late homework complete?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										
										// Each late item is re-read from the store by its "i" id;
										// missing records are skipped, and a JSONException on one
										// item is printed and the loop moves on.
										for (int i = 0;i<homework.size();i++) {
											String hwid = homework.get(i).optString("i");
											JSONObject hwk = MyHwStore.getHomeworkById(getActivity(), hwid);
											if (hwk == null) {
												continue;
											}
											try {
												hwk.put("s", 2);
												hwk.put("_complete", true);
												MyHwStore.updateHomework(mContext, hwk);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										
										// The store is refreshed once after all writes, and the
										// reward hook is called once for the whole batch rather
										// than per item.
										MyHwStore.refreshData(mContext);
										
										RewardsStore.homeworkCompleted(mContext);
										
										dialog.dismiss();
										
										Dialog d = new AlertDialog.Builder(mContext)
										.setTitle("Good job!")
										.setMessage("All late homework have been marked complete.")
										.setPositiveButton("Ok",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
													DialogInterface dialog,
													int whichButton) {
													BrasatoUtils.showDefault(getActivity());
													
													dialog.dismiss();
												}
											}).create();
										d.show();					
										
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).create();
						d.show();					
					 }
				 }					 
			 );
		
		// Loaded here, after the button listener is set but before it can fire, so a click sees
		// this list.
		homework = MyHwStore
				.getLateHomeworks(getActivity());

		View detailsFrame = getActivity().findViewById(R.id.details);
		mDualPane = detailsFrame != null
				&& detailsFrame.getVisibility() == View.VISIBLE;

		// Below API 11 the details view is hidden, but mDualPane was computed before this and
		// keeps its value.
		if (detailsFrame != null && Build.VERSION.SDK_INT < 11) {
			detailsFrame.setVisibility(View.GONE);
		}

		if (savedInstanceState != null) {
			// Restore last state for checked position.
			mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
		}

		// In dual-pane mode the restored position is opened at once.
		if (mDualPane) {
			// In dual-pane mode, the list view highlights the selected item.
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// Make sure our UI is in the correct state.
			showDetails(mCurCheckPosition, true);
		}

		AdapterView.OnItemClickListener clicklistener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDetails(position, false);
			};
		};

		AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// When the list is empty the header row sits at position 0, which this check
				// rejects because the size is 0.
				if (position < 0 || position >= homework.size()) {
					return false;
				}
				String hwid = homework.get(position).optString("i");
				JSONObject hwk = MyHwStore.getHomeworkById(getActivity(), hwid);
				if (hwk != null) {
					HomeworkExpandableListFragment.toggleHwkComplete(view, hwk);
					return true;
				} else {
					return false;
				}
			};
		};

		listView.setOnItemClickListener(clicklistener);
		listView.setOnItemLongClickListener(listener);
		
		// The host must be a RewardsMenuActivity or the cast below throws.
		if (homework.size() == 0) {
			button.setVisibility(View.GONE);
			
			View vg = getActivity().getLayoutInflater().inflate(R.layout.homework_empty_layout, null);
			
			((TextView) vg.findViewById(R.id.homework_empty_blurb)).setText("Here is where any homework that should already be completed will be displayed.\n\nThroughout the app they will show in red.");
			
			RewardsMenuActivity activity = (RewardsMenuActivity) getActivity();
		      
		      RewardsMenuActivity.updateIcon((ViewGroup) vg.findViewById(R.id.main_col), 
					  BrasatoUtils.themeDrawable(R.drawable.white_circle_background, getActivity()),
		    		  BrasatoUtils.themeDrawable(R.drawable.menu_homework, getActivity()));
			
			// The header is added before setAdapter, which older platform versions require.
			listView.addHeaderView(vg);
		}
		
		listView.setAdapter(new HomeworkListItemAdapter(getActivity(), R.layout.homework_list_item, homework));
		
		return v;
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChoice", mCurCheckPosition);
	}

	/**
	 * Records the requested index before clamping, so a request for index 5 with 3 items opens
	 * item 0 while mCurCheckPosition stays 5. With an empty list nothing opens. The list is
	 * reloaded if it is still null.
	 */
	void showDetails(int index, boolean forceShow) {
		mCurCheckPosition = index;

		if (homework == null) {
			homework = MyHwStore
					.getLateHomeworks(getActivity());
		}
		
		if (index >= homework.size()) {
			if (App.isDebug) {
				Log.d(HomeworkLateListFragment.LOG_TAG,
						"averting index out of bounds...just using first item");
			}
			index = 0;
		}

		if (homework.size() > 0 ) {
			String hwkid = homework.get(index).optString("i");
			NavDialogUtils.openViewHomework(getActivity(), hwkid);
		}

	}
	

	
}
