/*
 * Builds an expandable homework list from MyHwStore, bucketed by the group type a subclass
 * returns, and expands every group. Long-pressing a homework row toggles its completion and
 * persists it. Tapping a child records its group and child position and, while the fragment is
 * visible, opens that homework. The positions survive recreation through the instance state
 * bundle. When the activity shows a details frame, the saved selection is reopened on creation. If
 * there are no homework entries, an explanatory header is shown above the empty list.
 */
package com.renlavel.homework.expandable;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.brasato.util.BrasatoUtils;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.RewardsActivity;
import com.renlavel.RewardsMenuActivity;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.db.ExpandableListGroupedItems;
import com.renlavel.db.MyHwStore;
import com.renlavel.db.RewardsStore;
import com.renlavel.homework.HomeworkGroupsListItemAdapter;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.TextView;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkExpandableListFragment extends Fragment
{

	private static final String LOG_TAG = "HomeworkExpandableListFragment";

	/**
	 * Indexes of the last selected group and child, written on each child click and in
	 * showDetails.
	 */
	public int mCurGroupCheckPosition;
	public int mCurChildCheckPosition;
	/**
	 * True only when the activity has a visible details frame; set in onCreateView.
	 */
	boolean mDualPane;

	/**
	 * Starts true so showDetails opens items before any visibility hint arrives;
	 * setUserVisibleHint keeps it current.
	 */
	boolean isVisibleToUser=true;

	FloatingGroupExpandableListView expListView;
	HomeworkExpandableListAdapter listAdapter;
	ExpandableListGroupedItems expandableItems;

	String type;

	MyHwStore hwStore;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * Group type used to bucket the homework list; subclasses override it.
	 */
	public String getGroupType()
	{
		return "all";
	}

	/**
	 * Paired with getGroupType; each subclass overrides both, and the base returns "_ag".
	 */
	public String getGroupPrefix()
	{
		return "_ag";
	}
	
	/**
	 * The base fragment always returns an empty string.
	 */
	public String getClassId()
	{
		return "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState)
	{

		if (App.isDebug)
		{Log.d(LOG_TAG, "Creating " + getGroupType() + " list");}
		

		expListView = (FloatingGroupExpandableListView) inflater.inflate(
				R.layout.homework_list_expandable_fragment, container, false);

		// disable group indicator arrow
		expListView.setGroupIndicator(null);
		// The group type decides how MyHwStore splits homework into headers and children.
		expandableItems = MyHwStore.getExpandableHomeworks(getActivity(),
				getGroupType());

		// Headers and children come from the same grouped result, so they stay aligned. The
		// adapter is wrapped in the library's WrapperExpandableListAdapter, which is what the
		// floating-group list view receives.
		listAdapter = new HomeworkExpandableListAdapter(getActivity(),
				expandableItems.getListHeaders(),
				expandableItems.getListChildren());
		WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(
				listAdapter);
		

		expListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
				{
					public boolean onItemLongClick(AdapterView<?> av, View v,
							int pos, long id)
					{
						boolean rc = false;
						try
						{
							// For rows that are not homework JSON, the cast throws and is caught.
							// rc then stays false, so the long click is not consumed.
							JSONObject hwk = (JSONObject) expListView
									.getItemAtPosition(pos);
							if (hwk != null)
							{
								toggleHwkComplete(v, hwk);
								rc = true;
							}
						}
						catch (ClassCastException cce)
						{
							// if its not a json object, do nothing if a group
							// header was selected
							if (App.isDebug)
							{Log.e(LOG_TAG, "catching cast exception", cce);
							}
						}

						// true consumes the long click so no click follows it
						return rc;
					}
				});

		expListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
				{
					@Override
					public boolean onChildClick(
							ExpandableListView parent,
							View v,
							int groupPosition,
							int childPosition,
							long id)
					{
						
						try
						{
							// The positions are stored before showDetails, which stores them
							// again, so state is saved even if the lookup below fails.
							JSONObject hwk = (JSONObject) listAdapter.getChild(groupPosition, childPosition);
							mCurGroupCheckPosition = groupPosition;
							mCurChildCheckPosition = childPosition;
							showDetails(mCurGroupCheckPosition,mCurChildCheckPosition,hwk,true);
							
						}
						catch (ClassCastException cce)
						{
							// if its not a json object, do nothing if a group
							// header was selected
							if (App.isDebug)
							{Log.e(LOG_TAG, "catching cast exception", cce);
							}
						}
						// Returning false reports the click as unhandled to the list view.
						return false;
					}
				});
		

		// The empty check looks only at the children collection of the grouped result.
		if (expandableItems.getListChildren().size() == 0)
		{
			View vg = getActivity().getLayoutInflater().inflate(
					R.layout.homework_empty_layout, null);
			// Only "upcoming" and "late" replace the blurb; other group types keep the layout's
			// default text.
			if (getGroupType().equals("upcoming"))
			{
				((TextView) vg.findViewById(R.id.homework_empty_blurb))
						.setText("Here is where any homework that are due today or tomorrow will be displayed.\n\nThroughout the app they will show in orange.");
			}
			else if (getGroupType().equals("late"))
			{
				((TextView) vg.findViewById(R.id.homework_empty_blurb))
						.setText("Here is where any homework that should already be completed will be displayed.\n\nThroughout the app they will show in red.");
			}

			RewardsMenuActivity.updateIcon(
					(ViewGroup) vg.findViewById(R.id.main_col),
					BrasatoUtils.themeDrawable(
							R.drawable.white_circle_background, getActivity()),
					BrasatoUtils.themeDrawable(R.drawable.menu_homework,
							getActivity()));
			if (App.isDebug)
			{Log.d(LOG_TAG, "adding empty homework layout to listview");
			}

			// Added before setAdapter, because ListView on older platform versions rejects headers
			// added after an adapter is set.
			expListView.addHeaderView(vg);
		}

		expListView.setAdapter(wrapperAdapter);

		// The loop runs from 1 to count and subtracts one, so every group is expanded. For
		// example, with count 3, groups 0, 1 and 2 are expanded.
		int count = listAdapter.getGroupCount();
        for (int position = 1; position <= count; position++)
        {
            expListView.expandGroup(position - 1);
        }		
		

		// Check to see if we have a frame in which to embed the details
		// fragment directly in the containing UI.
		View detailsFrame = getActivity().findViewById(R.id.details);
		
		// Below API 11 the details frame is hidden, which forces mDualPane to false on the next
		// line.
		if(detailsFrame!=null&&Build.VERSION.SDK_INT < 11)
		{
			detailsFrame.setVisibility(View.GONE);
			
		}
		
		
		mDualPane = detailsFrame != null
				&& detailsFrame.getVisibility() == View.VISIBLE;
		// The restored positions are only acted on below, when mDualPane is true.
		if (savedInstanceState != null)
		{
			// Restore last state for checked position.
			mCurGroupCheckPosition = savedInstanceState.getInt("curGroupChoice", 0);
			mCurChildCheckPosition = savedInstanceState.getInt("curChildChoice", 0);
		}

		if (mDualPane)
		{
			expListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			try
			{
				// Any exception from looking up or showing the saved child is ignored, so the list
				// view is still returned.
				JSONObject hwk = (JSONObject) listAdapter.getChild(
						mCurGroupCheckPosition, mCurChildCheckPosition);
				showDetails(mCurGroupCheckPosition, mCurChildCheckPosition, hwk, true);
			}
			catch (Exception e)
			{
				//ignore
			}
		
		}
	
		return expListView;
	}

    // The system calls this once the fragment becomes hidden or visible
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;

	}

	@SuppressWarnings("deprecation")
	public static void toggleHwkComplete(final View v, final JSONObject hwk)
	{
		// Read before toggling, so a value of 1 here means this call is the one that completed the
		// homework.
		int state = hwk.optInt("s", 1);
		try
		{
			// CompleteHomework flips and persists the state. The row text is then redrawn from the
			// updated object.
			CompleteHomework(v.getContext(), hwk);
			HomeworkGroupsListItemAdapter.setHomeworkListText(v, hwk);
			
			if (state == 1)
			{
				// if we just completed one, let RewardsActivity know to run
				// again
				try
				{
					((RewardsActivity) v.getContext()).updateRewards();
				}
				catch (Exception e)
				{
					if (App.isDebug)
					{Log.d("couldnt force", "reward", e);
					}
				}
			}
		}
		catch (JSONException e)
		{
			// JSON errors from put are printed, and the row text is not refreshed.
			e.printStackTrace();
		}
	}

	/**
	 * toggles the completed state of an item
	 */
	public static void CompleteHomework(Context c, JSONObject hwk)
			throws JSONException
	{
		// A missing "s" counts as 1. A value of 1 becomes 2 with "_complete" true; any other
		// value, such as 2 or 3, becomes 1 with "_complete" false. The change is stored and the
		// data refreshed. RewardsStore is notified only on the 1-to-2 transition.
		int state = hwk.optInt("s", 1);
		if (state == 1)
		{
			hwk.put("s", 2);
			hwk.put("_complete", true);
		}
		else
		{
			hwk.put("s", 1);
			hwk.put("_complete", false);
		}
		MyHwStore.updateHomework(c, hwk);
		MyHwStore.refreshData(c);
		if (state == 1)
		{
			RewardsStore.homeworkCompleted(c);
		}
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreateView.
		outState.putInt("curGroupChoice", mCurGroupCheckPosition);
		outState.putInt("curChildChoice", mCurChildCheckPosition);
	}

	void showDetails(int groupindex, int childindex, JSONObject hwk, boolean forceShow)
	{
		
		// Positions are stored even when the fragment is hidden, so the saved state keeps the
		// latest selection.
		mCurGroupCheckPosition = groupindex;
		mCurChildCheckPosition = childindex;
		
		if (App.isDebug)
		{Log.d(LOG_TAG, "showDetails " + getGroupType() + ":" + groupindex + " isVisibleToUser:"+isVisibleToUser);
		}

		// if this is onscreen, push it up to the top level
		if (isVisibleToUser)
		{
			// optString gives an empty string when "i" is absent.
			String hwid = hwk.optString("i");
			// The id is set on HomeworkActivity's static field and on this fragment before the
			// homework view opens.
			HomeworkActivity.selectedHwkId = hwid;
			setSelectedHwkId(hwid);
			NavDialogUtils.openViewHomework(getActivity(), hwid);
		}
	}

	public String getSelectedHwkId()
	{
		return selectedHwkId;
	}

	public void setSelectedHwkId(String selectedHwkId)
	{
		this.selectedHwkId = selectedHwkId;
	}

	/**
	 * Set only through showDetails and setSelectedHwkId; null until then.
	 */
	private String selectedHwkId;
	
	
}
