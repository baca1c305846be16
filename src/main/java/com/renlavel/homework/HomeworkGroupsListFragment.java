/*
 * Shows homework in a sticky-header list, with subclasses choosing the group type, header prefix
 * and class id. Each onResume calls updateView, which reloads the data from MyHwStore and clamps
 * the saved position to the list. It then records the selected id both here and in
 * HomeworkActivity.selectedHwkId, wires click and long-click handlers, and installs a new adapter.
 * When the activity's details frame is visible, the current row opens automatically. An
 * empty-state header is added for types other than "forclass" and removed once homework appears.
 * The checked position survives recreation under "curChoice".
 */
package com.renlavel.homework;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.brasato.util.BrasatoUtils;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.RewardsMenuActivity;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.db.MyHwStore;
import com.renlavel.homework.expandable.HomeworkExpandableListFragment;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.TextView;
import org.json.JSONObject;

public class HomeworkGroupsListFragment extends Fragment {
	private static final String LOG_TAG = "HomeworkGroupsListFragment";

	/**
	 * Index into homework of the selected row; saved, restored, and clamped by updateView.
	 */
	public int mCurCheckPosition;

	/**
	 * Replaced on every updateView; showDetails loads it if no view update has run yet.
	 */
	public ArrayList<JSONObject> homework;

	String type;

	boolean mDualPane;

	StickyListHeadersListView stickyList;

	MyHwStore lsh;

	private String selectedHwkId;

	/**
	 * Empty-state header currently attached to the list, or null when none is.
	 */
	private View emptyHeader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Defaults for the "all" list; subclasses override these three getters to change which
	 * homework loads and how headers are titled.
	 */
	public String getGroupType() {
		return "all";
	}

	public String getGroupPrefix() {
		return "_ag";
	}

	public String getClassId() {
		return "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (App.isDebug)
			Log.d(LOG_TAG, "Creating " + getGroupType() + " list");

		View v;

		// The "forclass" type uses the teacher schedule layout; every other type uses the plain
		// homework list.
		if (getGroupType().equals("forclass")) {
			v = inflater.inflate(R.layout.teacher_class_schedule_fragment,
					container, false);
		} else {
			v = inflater.inflate(R.layout.homework_list_fragment, container,
					false);
		}
		// A new view starts with no header attached, so the reference from an old view is dropped.
		emptyHeader = null;
		// Restores only the index; if the list has shrunk since then, updateView pulls it back to
		// the last row.
		if (savedInstanceState != null) {
			// Restore last state for checked position.
			mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
		}

		return v;
	}

	protected void updateView(View v) {
		if (getGroupType().equals("forclass")) {
			homework = MyHwStore
					.getHomeworksForClass(getActivity(), getClassId());
		} else {
			homework = MyHwStore.getGroupedHomeworks(getActivity(),
					getGroupType());
		}

		stickyList = (StickyListHeadersListView) v.findViewById(R.id.hwklist);

		if (homework.size() > 0) {
			// For example, a restored position of 5 with 3 rows becomes 2.
			if (mCurCheckPosition >= homework.size())
				mCurCheckPosition = homework.size() - 1;
			// Each homework object carries its id under "i".
			String hwid = homework.get(mCurCheckPosition).optString("i");
			HomeworkActivity.selectedHwkId = hwid;
			setSelectedHwkId(hwid);
		}

		stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (App.isDebug)
					Toast.makeText(getActivity(), "" + position,
							Toast.LENGTH_SHORT).show();
				onListItemClick(parent, view, position, id);
			}
		});

		stickyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos,
					long id) {
				// pos indexes homework directly; while homework is empty no lookup is made and the
				// long click is not consumed.
				JSONObject hwk = null;
				if (homework.size() > 0) {
					String hwid = homework.get(pos).optString("i");
					hwk = MyHwStore
							.getHomeworkById(getActivity(), hwid);
				}
				if (hwk != null) {
					// Returning true consumes the long press so it does not also count as a click.
					HomeworkExpandableListFragment.toggleHwkComplete(v, hwk);
					return true;
				} else {
					return false;
				}
			}
		});

		// The details frame belongs to the activity layout; its presence and visibility decide
		// dual-pane mode.
		View detailsFrame = getActivity().findViewById(R.id.details);

		if (detailsFrame != null) {
			// Below API 11 the details pane is hidden, forcing single-pane mode.
			if (Build.VERSION.SDK_INT < 11)
				detailsFrame.setVisibility(View.GONE);
		}

		mDualPane = detailsFrame != null
				&& detailsFrame.getVisibility() == View.VISIBLE;

		if (mDualPane) {
			stickyList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			// In dual pane the current row is opened at once so the details pane is filled.
			showDetails(mCurCheckPosition, true);
		}

		// The header is added at most once, since emptyHeader is set right after. Only "upcoming"
		// and "late" replace the layout's blurb text.
		if (homework.size() == 0 && !getGroupType().equals("forclass")
				&& emptyHeader == null) {
			View vg = getActivity().getLayoutInflater().inflate(
					R.layout.homework_empty_layout, null);
			if (getGroupType().equals("upcoming")) {
				((TextView) vg.findViewById(R.id.homework_empty_blurb))
						.setText("Here is where any homework that are due today or tomorrow will be displayed.\n\nThroughout the app they will show in orange.");
			} else if (getGroupType().equals("late")) {
				((TextView) vg.findViewById(R.id.homework_empty_blurb))
						.setText("Here is where any homework that should already be completed will be displayed.\n\nThroughout the app they will show in red.");
			}

			// Fills the empty-state icon slot with themed background and homework drawables.
			RewardsMenuActivity.updateIcon(
					(ViewGroup) vg.findViewById(R.id.main_col),
					BrasatoUtils.themeDrawable(
							R.drawable.white_circle_background, getActivity()),
					BrasatoUtils.themeDrawable(R.drawable.menu_homework,
							getActivity()));
			if (App.isDebug)
				Log.d(LOG_TAG, "adding empty homework layout to listview");

			emptyHeader = vg;
			stickyList.addHeaderView(vg);
		} else if (homework.size() > 0 && emptyHeader != null) {
			stickyList.removeHeaderView(emptyHeader);
			emptyHeader = null;
		}

		// A new adapter is installed on every update, with the prefix that decides how group
		// headers are titled.
		stickyList.setAdapter(new HomeworkGroupsListItemAdapter(getActivity(),
				getGroupPrefix(), homework));

	}

	/**
	 * Updated by setUserVisibleHint; while false, showDetails only records the position and opens
	 * nothing.
	 */
	private boolean isVisibleToUser = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChoice", mCurCheckPosition);
	}

	public void onListItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// A tap opens the row without forcing, so it still respects isVisibleToUser.
		showDetails(position, false);

	}

	public void saveHomework() {
	}

	/**
	 * Remembers the homework at the given position as selected and, when this
	 * fragment is visible, opens it.
	 */
	void showDetails(int index, boolean force) {
		// Stored even when not visible, so the selection is kept for a later save or update.
		mCurCheckPosition = index;

		if (App.isDebug)
			Log.d(LOG_TAG, "showDetails " + getGroupType() + ":" + index
					+ " isVisibleToUser:" + isVisibleToUser);

		if (isVisibleToUser) {
			// The fallback always uses the grouped lookup by type, even for "forclass".
			if (homework == null) {
				homework = MyHwStore
						.getGroupedHomeworks(getActivity(), getGroupType());
			}

			if (homework.size() > 0) {

				// index is not clamped here, so callers must pass a position inside the list.
				String hwid = homework.get(index).optString("i");
				HomeworkActivity.selectedHwkId = hwid;
				setSelectedHwkId(hwid);
				NavDialogUtils.openViewHomework(getActivity(), hwid);

			}
		}

	}

	public String getSelectedHwkId() {
		return selectedHwkId;
	}

	public void setSelectedHwkId(String selectedHwkId) {
		this.selectedHwkId = selectedHwkId;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloading on every resume makes changes made on other screens appear when the user
		// returns.
		updateView(getView());
	}

}
