/*
 * Shows a class's title and term and, when the class JSON has a syf object, a one-row list holding
 * that syllabus file. Otherwise it shows a notice that leads, when clicked, to uploading one.
 * updateView runs on each resume and resolves the class the same way the other class fragments do.
 * initializeObjects wraps the syllabus object as the list's only item, and a click on that row
 * sends its JSON to ViewFileActivity.
 */
package com.renlavel.classes.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brasato.util.BrasatoUtils;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.db.UsersStore;
import com.renlavel.files.MyhwFileUtils;
import com.renlavel.files.ViewFileActivity;
import com.renlavel.frags.DownloadProgressDialogFragment;
import com.renlavel.frags.DownloadableFilesFragment;
import com.renlavel.homework.view.ViewHomeworkResourceListItemAdapter;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.TextView;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassSyllabusFragment extends DownloadableFilesFragment  {

	ListView stickyList;
	DownloadProgressDialogFragment dlgfrag;

	TextView className, termName;

	public int mCurCheckPosition;

	/**
	 * Shared by all instances; the last newInstance call sets it, and updateView uses it only when
	 * the arguments carry no id.
	 */
	static 	String id;
	ArrayList<JSONObject> objects = null;


	public static ClassSyllabusFragment newInstance(String id) {
		ClassSyllabusFragment f = new ClassSyllabusFragment();

		Bundle args = new Bundle();
		args.putString("id", id);
		ClassSyllabusFragment.id = id;
		f.setArguments(args);

		return f;
	}

	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.class_manual_syllabus_fragment, container, false);

		return v;
	}


	private void updateView(View v) {

		// Stays false unless a syllabus row is bound, and it alone decides which of the two
		// sections is shown.
		boolean hazSyllabus=false;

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

		stickyList = (ListView) v.findViewById(R.id.resourceslist);

		LinearLayout syllabusFileSection = (LinearLayout) v.findViewById(R.id.syllabusFileSection);

		// Hidden first and shown only when a syllabus row is bound, so a later resume with no syf
		// hides it again.
		syllabusFileSection.setVisibility(View.GONE);


		// isNull is true both for a missing syf and for a JSON null value.
		if (!cls.isNull("syf")) {
			JSONObject syllabusFile=(JSONObject) cls.optJSONObject("syf");
			initializeObjects(syllabusFile);
			// After initializeObjects the list holds one item, unless put threw, in which case the
			// list is empty and the notice is shown instead.
			if (objects!=null && objects.size()>0) {
				hazSyllabus=true;
				syllabusFileSection.setVisibility(View.VISIBLE);
				stickyList.setAdapter(new ViewHomeworkResourceListItemAdapter(getActivity(), 0, objects));
				stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (App.isDebug)
							Toast.makeText(getActivity(), position+"", Toast.LENGTH_SHORT).show();
						ClassSyllabusFragment.this.onListItemClick(parent, view, position, id);
					}
				});
			}

		}


		View nocontent = v.findViewById(R.id.nocontent);

		if (!hazSyllabus) {
			nocontent.setVisibility(View.VISIBLE);
			v.findViewById(R.id.nocontentln).setVisibility(View.VISIBLE);
			// The checks run in order: a blank user token shows the account dialog, an account
			// with ads shows the premium dialog, and only otherwise does the upload open for this
			// class's i with the kind syllabus.
			nocontent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (BrasatoUtils.isBlankString(UsersStore.getUserToken(getActivity()))) {
						Dialog d = MyhwFileUtils.getAccountNeededForFilesDialog(getActivity());
						d.show();
					}
					else if (AdsActivity.hasAds(getActivity()))
					{
						Dialog d = MyhwFileUtils.getPremiumNeededForFilesDialog(getActivity());
						d.show();
					} else {
						JSONObject cls = ClassDetailsActivity.getClz(getActivity());
						NavDialogUtils.openFileUpload(getActivity(),cls.optString("i"),"syllabus");
					}
				}
			});
		}
		else {
			nocontent.setVisibility(View.GONE);
			v.findViewById(R.id.nocontentln).setVisibility(View.GONE);
		}


	}
	

	
	
	/**
	 * Adds _groupId 1 and _group Files to the given object in place, the same keys the resources
	 * list uses, and makes it the only entry of a new objects list.
	 */
	private void initializeObjects(JSONObject it) {
		objects = new ArrayList<JSONObject>();
		try {

			it.put("_groupId", 1);
			it.put("_group", "Files");
			objects.add(it);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		
	}
	
	public void onListItemClick(AdapterView<?> parent, View v, int position, long id) {

		mCurCheckPosition = position;

			// objects is filled by updateView; if a click arrives first, initializeObjects wraps
			// the class object from ClassDetailsActivity.
			if (objects==null) {
				JSONObject cls = ClassDetailsActivity.getClz(getActivity());

				initializeObjects(cls);

			}

			JSONObject resource = objects.get(position);
			Intent viewFileIntent = new Intent(getActivity(),ViewFileActivity.class);

			// The row's JSON, including the added group keys, is passed as a string, and
			// openingClass names this fragment.
			viewFileIntent.putExtra("fileobj", resource.toString());
			viewFileIntent.putExtra("openingClass", ClassSyllabusFragment.class.getName());


			NavDialogUtils.openActivityFromBottom(getActivity(), viewFileIntent);

	}


	@Override
	public void onResume() {
		super.onResume();
		updateView(getView());
	}


}
