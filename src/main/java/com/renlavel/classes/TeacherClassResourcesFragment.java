/*
 * Shows one class's files and links in a sticky-header list, with the class and term names above
 * it. initializeObjects flattens the class JSON into a single list: files first, then links, each
 * tagged with its group. An empty group gets one placeholder row. That list feeds
 * TeacherClassResourceListItemAdapter, and taps on the list come back to onListItemClick. There a
 * file starts a download behind a progress dialog, and a link opens in an external viewer.
 */
package com.renlavel.classes;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.frags.DownloadProgressDialogFragment;
import com.renlavel.frags.DownloadableFilesFragment;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherClassResourcesFragment extends DownloadableFilesFragment {
	
	StickyListHeadersListView stickyList;
	TextView termName;
	TextView className;
	/**
	 * Flattened rows shared with the adapter; both the list and click handling index into it by
	 * position.
	 */
	ArrayList<JSONObject> objects;
	String id;

	public int mCurCheckPosition;

	/**
	 * The id goes into the arguments bundle so it survives fragment re-creation. The class itself
	 * is read from the activity in onCreateView, not from this id.
	 */
	public static TeacherClassResourcesFragment newInstance(String id) {
		TeacherClassResourcesFragment f = new TeacherClassResourcesFragment();

		// Supply the id as an argument.
		Bundle args = new Bundle();
		args.putString("id", id);
		f.setArguments(args);

		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		JSONObject cls = TeacherClassDetailsActivity.getClz(getActivity());

		View v = inflater.inflate(R.layout.teacher_class_resources_fragment, container, false);
		
		className = (TextView) v.findViewById(R.id.className);
		className.setText(cls.optString("t", ""));
		termName = (TextView) v.findViewById(R.id.termName);
		termName.setText(cls.optString("td", ""));

		// The objects list must be built before the adapter is created, because the adapter keeps
		// this same list.
		initializeObjects(cls);
		
		stickyList = (StickyListHeadersListView) v.findViewById(R.id.resourceslist);
		stickyList.setAdapter(new TeacherClassResourceListItemAdapter(getActivity(), objects));
		stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (App.isDebug) Toast.makeText(getActivity(), ""+position, Toast.LENGTH_SHORT).show();
				onListItemClick(parent, view, position, id);
			}
		});
		return v;

	}

	public void onListItemClick(AdapterView<?> l, View v, int position, long id) {
		mCurCheckPosition = position;
		// If the list was never built, it is rebuilt from the activity's class so the position
		// lookup below has data.
		if (objects == null) {
	        JSONObject cls = TeacherClassDetailsActivity.getClz(getActivity());
	        initializeObjects(cls);
		}
        JSONObject resource = objects.get(position);
        // A row without "_groupId" is treated as a file. Placeholder rows have no "u", so tapping
        // one throws and is only logged.
        if (resource.optInt("_groupId",1) == 1) { //it's a file type
			try {
				// Both "u" (the URL) and "c" (the content type) are needed, so they are read
				// before the progress dialog is shown.
				String url = resource.getString("u");
				String type = resource.getString("c");
				// The dialog is shown before the download task starts, so the task has a dialog to
				// report progress to.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				dlgfrag = DownloadProgressDialogFragment.newInstance(null, "Downloading");
				dlgfrag.show(ft, "dialog");
				new DownloadFile().execute(url, type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        } else { //it's a link
			try {
			  // ActivityNotFoundException is caught so a link with no app to open it is logged
			  // instead of crashing.
			  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(resource.getString("u")));
			  startActivity(browserIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
        }
    }
	
	/**
	 * Builds a fresh list on each call. The real file and link objects are the class JSON's own
	 * objects, so the group tags are written into that shared data as well.
	 */
	private void initializeObjects(JSONObject cls) {
		objects = new ArrayList<JSONObject>();
		JSONArray files = cls.optJSONArray("fi");
		try {
			// An absent or empty "fi" array still yields one row, so the "Files" header and its
			// empty message always appear.
			if (files == null || files.length() == 0) {
				JSONObject it = new JSONObject();
				it.put("_isempty", true);
				it.put("_groupId", 1);
				it.put("_group", "Files");
				objects.add(it);
			} else {
				for (int i=0; i<files.length(); i++) {
					JSONObject it = files.getJSONObject(i);
					it.put("_groupId", 1);
					it.put("_group", "Files");
					objects.add(it);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray links = cls.optJSONArray("ln");
		try {
			// Links get group 2 and come after every file, which keeps each header's rows
			// contiguous.
			if (links == null || links.length() == 0) {
				JSONObject it = new JSONObject();
				it.put("_isempty", true);
				it.put("_groupId", 2);
				it.put("_group", "Links");
				objects.add(it);
			} else {
				for (int i=0; i<links.length(); i++) {
					JSONObject it = links.getJSONObject(i);
					it.put("_groupId", 2);
					it.put("_group", "Links");
					objects.add(it);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
