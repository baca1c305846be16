/*
 * Shows a class's syllabus. Each entry of the "sy" array becomes a header plus an HTML WebView
 * section. An optional "syf" file appears as a one-row list that downloads the file when tapped.
 * hazSyllabus records whether either part was shown, and if neither was, the empty message
 * appears. The one-row list is built by initializeObjects. onListItemClick shares that list and
 * rebuilds it from the stored data if it is null.
 */
package com.renlavel.classes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brasato.util.EmbeddedWebViewClient;
import com.brasato.util.BrasatoUtils;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.db.MyHwStore;
import com.renlavel.frags.DownloadProgressDialogFragment;
import com.renlavel.frags.DownloadableFilesFragment;
import com.renlavel.homework.view.ViewHomeworkResourceListItemAdapter;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherClassSyllabusFragment extends DownloadableFilesFragment {

	ListView stickyList;
	TextView termName;
	TextView className;
	/**
	 * Null until a syllabus file is found; holds at most the single syllabus file row.
	 */
	ArrayList<JSONObject> objects = null;
	String id;
	DownloadProgressDialogFragment dlgfrag;

	public int mCurCheckPosition;

	public static TeacherClassSyllabusFragment newInstance(String id) {
		TeacherClassSyllabusFragment f = new TeacherClassSyllabusFragment();

		// Supply the id as an argument.
		Bundle args = new Bundle();
		args.putString("id", id);
		f.setArguments(args);

		return f;
	}

	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Set by either a non-empty section array or a syllabus file; it decides the empty message
		// at the end.
		boolean hazSyllabus = false;
		
		JSONObject cls = TeacherClassDetailsActivity.getClz(getActivity());

		View v = inflater.inflate(R.layout.teacher_class_syllabus_fragment, container, false);
		
		className = (TextView) v.findViewById(R.id.className);
		className.setText(cls.optString("t", ""));
		termName = (TextView) v.findViewById(R.id.termName);
		termName.setText(cls.optString("td", ""));
		
		LinearLayout syllabusSections = (LinearLayout) v.findViewById(R.id.syllabusSections);
		// Each section needs "h" (header text) and "t" (HTML body). A section missing either is
		// logged and skipped, and the other sections are still added.
		JSONArray sections = cls.optJSONArray("sy");
		if (sections != null && sections.length() > 0 ) {
			hazSyllabus = true;
			for (int i=0; i<sections.length(); i++) {
				JSONObject section;
				try {
					section = sections.getJSONObject(i);
					// Each section gets its own inflated view, so every WebView loads its own HTML
					// independently.
					final View sectview = inflater.inflate(R.layout.teacher_class_syllabus_sect);
					TextView sectHeader = (TextView) sectview.findViewWithTag("sectHeader");
					WebView sectWebView = (WebView) sectview.findViewWithTag("sectWebView");
					sectHeader.setText(section.getString("h"));
					String html = BrasatoUtils.getStandardWebViewString(v.getContext(), section.getString("t"));
					sectWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
					sectWebView.setWebViewClient(new EmbeddedWebViewClient());
					syllabusSections.addView(sectview);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// isNull is true both for a missing key and for JSON null, so either case skips the file
		// list.
		if (!cls.isNull("syf")) {
			JSONObject syllabusFile = cls.optJSONObject("syf");
			initializeObjects(syllabusFile);
			// The file section starts hidden and is made visible only here, once a row exists.
			if (objects != null && objects.size() > 0) {
				hazSyllabus = true;
				LinearLayout syllabusFileSection = (LinearLayout) v.findViewById(R.id.syllabusFileSection);
				syllabusFileSection.setVisibility(View.VISIBLE);
				stickyList = (ListView) v.findViewById(R.id.resourceslist);
				stickyList.setAdapter(new ViewHomeworkResourceListItemAdapter(getActivity(), 0, objects));
				stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (App.isDebug) Toast.makeText(getActivity(), ""+position, Toast.LENGTH_SHORT).show();
						onListItemClick(parent, view, position, id);
					}
				});
			}
		}
		if (!hazSyllabus) {
			((TextView) v.findViewById(R.id.nocontent)).setVisibility(View.VISIBLE);
		}
		return v;

	}
	
	/**
	 * Wraps one file object as a single "Files" row. The tags are written into that object itself,
	 * which is part of the stored class data.
	 */
	private void initializeObjects(JSONObject it) {
		objects = new ArrayList<JSONObject>();
		try {
			it.put("_groupId", 1);
			it.put("_group", "Files");
			objects.add(it);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

	public void onListItemClick(AdapterView<?> l, View v, int position, long id) {
		mCurCheckPosition = position;
		// Fallback when no list exists: it loads a homework record by the "id" argument. If that
		// record has a resources array "r", its class key "k" selects the class whose "syf" file
		// is used.
		if (objects == null) {
			String _id = getArguments().getString("id");
			JSONObject hwk = MyHwStore.getHomeworkById(getActivity(), _id);
	        JSONArray resources = hwk.optJSONArray("r");
	        if (resources != null) {
		        String cls_id = hwk.optString("k");
		        if (cls_id != null) {
		        	JSONObject clz = (JSONObject) MyHwStore.getClassess(getActivity()).get(cls_id);
		        	if (clz != null) {
				        JSONObject syllabusFile = clz.optJSONObject("syf");
					    initializeObjects(syllabusFile);
		        	}
		        }
	        }
		}
        // Every row from initializeObjects has group 1, so the file branch handles syllabus taps.
        JSONObject resource = objects.get(position);
        if (resource.optInt("_groupId",1) == 1) { //it's a file type
			try {
				String url = resource.getString("u");
				String type = resource.getString("c");
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				dlgfrag = DownloadProgressDialogFragment.newInstance(null, "Downloading");
				dlgfrag.show(ft, "dialog");
				new DownloadFile().execute(url, type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        } else { //it's a link
			// Unlike the resources fragment, only JSONException is caught here around opening a
			// link.
			try {
			  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(resource.getString("u")));
			  startActivity(browserIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }
	
}
