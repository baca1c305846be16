/*
 * Lists the announcements of the current class, built once in onCreateView. The class JSON from
 * TeacherClassDetailsActivity.getClz supplies the header name and term, and its "i" value keys the
 * announcements lookup in MyHwStore. With no announcements, a "nocontent" view is shown instead of
 * the list. A list tap records the tapped position and looks up the matching announcement object.
 */
package com.renlavel.classes;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.announcements.AnnouncementListItemAdapter;
import com.renlavel.db.MyHwStore;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.TextView;
import org.json.JSONObject;

public class TeacherClassAnnouncementsFragment extends Fragment {
	TextView className;
	TextView termName;
	ListView stickyList;
	String id;
	/**
	 * Holds the position of the last tapped item, set in onListItemClick.
	 */
	public int mCurCheckPosition;
	
	/**
	 * Backs the adapter, so list positions index straight into it. It stays null when no view was
	 * built.
	 */
	ArrayList<JSONObject> objects;
	public static TeacherClassAnnouncementsFragment newInstance(String id) {
		TeacherClassAnnouncementsFragment f = new TeacherClassAnnouncementsFragment();

		Bundle args = new Bundle();
		args.putString("id", id);
		f.setArguments(args);

		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		// The class may be missing, e.g. after process restore; no view is built then.
		JSONObject cls = TeacherClassDetailsActivity.getClz(getActivity());
		if (cls == null) {
			return null;
		}
        View v = inflater.inflate(R.layout.teacher_class_announcements_fragment, container, false);
        className = (TextView) v.findViewById(R.id.className);
        className.setText(cls.optString("t", ""));
        termName = (TextView) v.findViewById(R.id.termName);
        termName.setText(cls.optString("td", ""));
        // The class id under "i" selects which announcements are loaded.
        objects = MyHwStore.getAnnouncementsList(getActivity(), cls.optString("i"));
        // A null list and an empty list both take the no-content branch.
        if (objects != null && objects.size() > 0) {
	        stickyList = (ListView) v.findViewById(R.id.announcementslist);
	
			stickyList.setAdapter(new AnnouncementListItemAdapter(getActivity(), 0, objects, false));
			
			stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Debug builds show the tapped position as a toast.
					if (App.isDebug) {
						Toast.makeText(getActivity(), ""+position, Toast.LENGTH_SHORT).show();
					}
					onListItemClick((AdapterView<?>)parent, (View)view, position, id);
					
				}
	
			});
        } else {
        	TextView nocontent = (TextView) v.findViewById(R.id.nocontent);
        	nocontent.setVisibility(View.VISIBLE);
        	
        }
		return v;
	}
	
	public void onListItemClick(AdapterView<?> parent, View v, int position, long id) {
		mCurCheckPosition = position;
		// This reloads the list when it was never loaded, using the same class id lookup as
		// onCreateView.
		if (objects == null) {
			JSONObject cls = TeacherClassDetailsActivity.getClz(getActivity());
        	objects = MyHwStore.getAnnouncementsList(getActivity(), cls.optString("i"));		
		}
		// The adapter was given this same list, so a click position maps to the same index here.
		JSONObject object = objects.get(position);
	}
	
	
}
