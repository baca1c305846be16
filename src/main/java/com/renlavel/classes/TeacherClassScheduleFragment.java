/*
 * Shows a class's homework schedule by reusing HomeworkGroupsListFragment and supplying its group
 * type, group prefix and class id. The class comes from the hosting activity. Its id is stored
 * before the parent builds the view. After updateView, an empty-state message appears if no
 * homework was loaded.
 */
package com.renlavel.classes;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.renlavel.R;
import com.renlavel.homework.HomeworkGroupsListFragment;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;
import org.json.JSONObject;

public class TeacherClassScheduleFragment extends HomeworkGroupsListFragment {
	StickyListHeadersListView stickyList;
	TextView termName;
	TextView className;
	String id;

	public int mCurCheckPosition;
	
	/**
	 * Constant strings returned to the parent class, naming the grouping mode and the prefix for
	 * group keys used for this schedule.
	 */
	public String getGroupType() {
		return "forclass";
	}
	
	public String getClassId() {
		return id;
	}

	public String getGroupPrefix() {
		return "_scg";
	}

	public static TeacherClassScheduleFragment newInstance(String id) {
		TeacherClassScheduleFragment f = new TeacherClassScheduleFragment();

		// Supply the id as an argument.
		Bundle args = new Bundle();
		args.putString("id", id);
		f.setArguments(args);

		return f;
	}

	/**
	 * newInstance sets only "id", so this returns 0 unless some other caller puts an "index"
	 * argument.
	 */
	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		JSONObject cls = TeacherClassDetailsActivity.getClz(getActivity());
        // Set before super.onCreateView so getClassId already returns the class id while the
        // parent builds its view.
        id = cls.optString("i");
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		className = (TextView) v.findViewById(R.id.className);
		className.setText(cls.optString("t", ""));
		termName = (TextView) v.findViewById(R.id.termName);
		termName.setText(cls.optString("td", ""));
		
		// The empty check after this line depends on homework having been filled in by updateView.
		updateView(v);
		
		// show the empty message when there is no homework
		if (homework == null || homework.size() == 0) {
			((TextView) v.findViewById(R.id.nocontent)).setVisibility(View.VISIBLE);
		}
		
		return v;

	}

}
