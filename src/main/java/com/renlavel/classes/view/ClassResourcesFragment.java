/*
 * Shows one class's title, term and files in a sticky-header list, rebuilt from the current class
 * JSON on every onResume. The class comes from ClassDetailsAbstractActivity.getClz. When that
 * lookup is empty, the fragment's id argument, or else the static id, is used to select the class.
 * initializeObjects turns the class's fi array into the adapter's list, and a click hands the
 * chosen item's JSON to ViewFileActivity.
 */
package com.renlavel.classes.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.brasato.util.BrasatoUtils;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.files.ViewFileActivity;
import com.renlavel.frags.DownloadableFilesFragment;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassResourcesFragment extends DownloadableFilesFragment  {

	
	StickyListHeadersListView stickyList;

	TextView className, termName;

	public int mCurCheckPosition;

	/**
	 * Shared by all instances: each newInstance call overwrites it, so it holds the id of the last
	 * fragment created.
	 */
	static 	String id;
	ArrayList<JSONObject> objects;

	/**
	 * The id goes both into the arguments and into the static field; updateView tries the
	 * arguments first.
	 */
	public static ClassResourcesFragment newInstance(String id) {
		ClassResourcesFragment f = new ClassResourcesFragment();

		Bundle args = new Bundle();
		args.putString("id", id);
		ClassResourcesFragment.id = id;
		f.setArguments(args);

		return f;
	}

	public int getShownIndex() {
		// newInstance puts no index argument, so fragments made there return 0.
		return getArguments().getInt("index", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.teacher_class_resources_fragment, container, false);
		return v;
	}


	private void updateView(View v) {
		// If no class is resolved, the selected class id is set from the arguments, or from the
		// static id when that is null, and the lookup runs again. A second null makes
		// cls.optString throw.
		JSONObject cls = ClassDetailsAbstractActivity.getClz(getActivity());
		
		if (cls==null) {
			ClassesActivity.selectedClassId= getArguments()!=null ? getArguments().getString("id") : null;
			if (ClassesActivity.selectedClassId==null)
				ClassesActivity.selectedClassId=id;
			cls = ClassDetailsAbstractActivity.getClz(getActivity());
		}
		
		
		className = (TextView) v.findViewById(R.id.className);
		className.setText(cls.optString("t", ""));

		termName = (TextView) v.findViewById(R.id.termName);
		
		if (BrasatoUtils.isBlankString(cls.optString("td", "")))
			termName.setVisibility(View.GONE);
		else
			termName.setText(cls.optString("td", ""));
		



		// objects is built before the adapter is created, so the adapter and the click handler
		// index the same list.
		initializeObjects(cls);

		stickyList = (StickyListHeadersListView) v.findViewById(R.id.resourceslist);

		// A new adapter on each resume, built with the two-argument constructor, so empty
		// placeholders are shown as plain text rather than in the WebView.
		stickyList.setAdapter(new ClassResourceListItemAdapter(getActivity(), objects));

		stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (App.isDebug)
					Toast.makeText(getActivity(), position+"", Toast.LENGTH_SHORT).show();
				ClassResourcesFragment.this.onListItemClick(parent, view, position, id);

			}
		});

	}
	
	

	public void onListItemClick(AdapterView<?> parent, View v, int position, long id) {

		mCurCheckPosition = position;
		
			// objects is normally filled by updateView; a click that comes before that rebuilds it
			// from ClassDetailsActivity's class.
			if (objects==null) {
				JSONObject cls = ClassDetailsActivity.getClz(getActivity());
				initializeObjects(cls);
			}

			JSONObject resource = objects.get(position);
			Intent viewFileIntent = new Intent(getActivity(),ViewFileActivity.class);

			// The item is sent as a JSON string, including the _groupId and _group keys that
			// initializeObjects added.
			viewFileIntent.putExtra("fileobj", resource.toString());
			viewFileIntent.putExtra("openingClass", ClassResourcesFragment.class.getName());

			NavDialogUtils.openActivityFromBottom(getActivity(), viewFileIntent);

		
	}


	/**
	 * Puts _groupId 1 and _group Files on each object of fi in place, so the class JSON itself
	 * gains these keys. With no files, a single _isempty placeholder is added so the Files header
	 * and its empty text still appear. Only the files group is ever built here.
	 */
	private void initializeObjects(JSONObject cls) {

		objects = new ArrayList<JSONObject>();

		JSONArray files = cls.optJSONArray("fi");
		try {
			if (files == null || files.length()==0) {
				JSONObject it = new JSONObject();
				it.put("_isempty", true);
				it.put("_groupId", 1);
				it.put("_group", "Files");
				objects.add(it);
			} else {
				for (int i = 0; i < files.length(); i++) {
					JSONObject it = files.getJSONObject(i);
					it.put("_groupId", 1);
					it.put("_group", "Files");
					objects.add(it);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}


	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the title, term and list are rebuilt from the class JSON
		// current at that time.
		updateView(getView());
	}




}
