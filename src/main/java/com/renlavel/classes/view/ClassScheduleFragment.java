/*
 * Shows a class's homework through HomeworkGroupsListFragment, which gets the group type forclass,
 * the group prefix _scg and the class id from this subclass. onCreateView resolves the class and
 * stores its i key in the static id before the parent builds the view. On each resume, _updateView
 * fills in the title and term, and shows the no-content notice when the inherited homework list is
 * null or empty.
 */
package com.renlavel.classes.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.brasato.util.BrasatoUtils;
import com.renlavel.R;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.homework.HomeworkGroupsListFragment;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;
import org.json.JSONObject;

public class ClassScheduleFragment extends HomeworkGroupsListFragment  {

	
	StickyListHeadersListView stickyList;

	TextView className, termName;

	public int mCurCheckPosition;

	/**
	 * Static and shared: newInstance sets it from its argument, then onCreateView and _updateView
	 * replace it with the resolved class's i key.
	 */
	static 	String id;


	@Override
	public String getGroupType() {
		return "forclass";
	}

	@Override
	public String getClassId() {
		return id;
	}

	@Override
	public String getGroupPrefix() {
		return "_scg";
	}


	public static ClassScheduleFragment newInstance(String id) {
		ClassScheduleFragment f = new ClassScheduleFragment();

		Bundle args = new Bundle();
		args.putString("id", id);
		ClassScheduleFragment.id = id;
		f.setArguments(args);

		return f;
	}

	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		JSONObject cls = ClassDetailsAbstractActivity.getClz(getActivity());
		
		if (cls==null) {
			ClassesActivity.selectedClassId= getArguments()!=null ? getArguments().getString("id") : null;
			if (ClassesActivity.selectedClassId==null)
				ClassesActivity.selectedClassId=id;
			cls = ClassDetailsAbstractActivity.getClz(getActivity());
		}
		// Set before super.onCreateView, so any call to getClassId while the parent builds the
		// view sees the resolved class id.
		id = cls.optString("i");
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		return v;
	}


	private void _updateView(View v) {
		JSONObject cls = ClassDetailsAbstractActivity.getClz(getActivity());
		
		if (cls==null) {
			ClassesActivity.selectedClassId= getArguments()!=null ? getArguments().getString("id") : null;
			if (ClassesActivity.selectedClassId==null)
				ClassesActivity.selectedClassId=id;
			cls = ClassDetailsAbstractActivity.getClz(getActivity());
		}
		
		id = cls.optString("i");
		
		className = (TextView) v.findViewById(R.id.className);
		className.setText(cls.optString("t", ""));

		termName = (TextView) v.findViewById(R.id.termName);
		
		if (BrasatoUtils.isBlankString(cls.optString("td", "")))
			termName.setVisibility(View.GONE);
		else
			termName.setText(cls.optString("td", ""));
		

		// homework comes from the parent class; a null list counts as empty here.
		if (homework==null || homework.size()==0)
			((TextView) v.findViewById(R.id.nocontent)).setVisibility(View.VISIBLE);
		

	}

	@Override
	public void onResume() {
		super.onResume();
		_updateView(getView());
	}




}
