/*
 * Shows one school's announcements in a sticky-header list. On resume it looks up the school's
 * cached details by the school's "s" value. If they exist, the list is filled at once. Otherwise
 * WaitForSchoolLinks polls the store in the background, then either fills the list or shows an
 * error dialog. updateViews needs the view from onCreateView, and it puts every announcement under
 * a single "Announcements" header group. refreshUI repeats the lookup without polling.
 */
package com.renlavel.schools;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.brasato.util.DroidClient;
import com.brasato.widget.AlertDialog;
import com.renlavel.R;
import com.renlavel.db.SchoolsStore;
import com.renlavel.ui.ThemeHelper;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.ProgressBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolAnnouncementsFragment extends Fragment implements IRefreshable {
	private static final String LOG_TAG = "SchoolAnnouncementsFragment";

	StickyListHeadersListView list;
	ArrayList<JSONObject> objects;
	JSONObject school;
	JSONObject schooldetails;
	JSONArray announcements;
	JSONObject lastGeo;
	DroidClient client;
	JSONObject resultObj;
	ProgressBar spinner;
	/**
	 * Message for the error dialog, replaced when every polling attempt finds nothing.
	 */
	String error_msg = "Please try again";

	public static SchoolAnnouncementsFragment newInstance() {
		SchoolAnnouncementsFragment f = new SchoolAnnouncementsFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	public int getShownIndex() {
		// newInstance puts no "index" into the arguments, so this returns 0 unless a caller adds
		// one.
		return getArguments().getInt("index", 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		school = SchoolDetailsActivity.getSchool(getActivity());
		spinner = (ProgressBar) getView().findViewById(R.id.spinner);
		client = new DroidClient(getActivity());

		schooldetails = SchoolsStore.getUserSchoolDetails(getActivity(), school.optString("s"));
		if (schooldetails != null) {
			updateViews(schooldetails);
		} else {
			// The details may not be stored yet, so the list is filled once polling sees them.
			WaitForSchoolLinks backgroundTask = new WaitForSchoolLinks();
			backgroundTask.execute();
		}
	}

	private void updateViews(JSONObject details) {
		View view = getView();
		((SchoolDetailsAbstractActivity) getActivity()).initSchoolInfo(view, school);
		list = (StickyListHeadersListView) view.findViewById(R.id.resourceslist);
		// The spinner is looked up again for calls that run before onResume has set it, such as
		// refreshUI.
		if (spinner == null) {
			spinner = (ProgressBar) view.findViewById(R.id.spinner);
		}
		if (spinner != null)
			spinner.setVisibility(View.GONE);
		if (details != null) {
			announcements = details.optJSONArray("an");
			initializeObjects(announcements);
			// Each update rebuilds the row list and attaches a fresh adapter instead of changing
			// the old one.
			list.setAdapter(new AnnouncementsStickyListItemAdapter(getActivity(), objects));
		}
	}

	private void initializeObjects(JSONArray announcements) {
		objects = new ArrayList<JSONObject>();
		try {
			// A missing or empty array still yields one placeholder row flagged "_isempty", so the
			// list keeps a row under its header.
			if (announcements == null || announcements.length() == 0) {
				JSONObject it = new JSONObject();
				it.put("_isempty", true);
				it.put("_groupId", 1);
				it.put("_group", "Announcements");
				objects.add(it);
			} else {
				for (int i = 0; i < announcements.length(); i++) {
					JSONObject it = announcements.getJSONObject(i);
					// The group tags are written straight into the objects taken from the details
					// array. All rows share id 1, so a single header covers them.
					it.put("_groupId", 1);
					it.put("_group", "Announcements");
					objects.add(it);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.school_details_sticky_layout, container, false);
		ThemeHelper.themeBlueButton((Button) v.findViewById(R.id.website_btn));
		ThemeHelper.themeBlueButton((Button) v.findViewById(R.id.fb_btn));
		ThemeHelper.themeBlueButton((Button) v.findViewById(R.id.tw_btn));
		return v;
	}

	// Polls the store until the school details appear, giving up after ten tries.
	private class WaitForSchoolLinks extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... params) {
			String ret = "unavailable";

			// The store is checked up to ten times, 500 ms apart, which is about five seconds in
			// all.
			for (int x = 10; x > 0; x--) {
				if (SchoolsStore.getUserSchoolDetails(getActivity(), school.optString("s")) != null) {
					ret = "success";
					break;
				}
				try {
					Thread.sleep(500);
				} catch (Exception e) {
					Log.e(LOG_TAG, "error sleeping", e);
				}
			}
			return ret;
		}

		protected void onPostExecute(String result) {
			// The fragment may have been detached while polling ran, and then there is nothing to
			// update.
			if (getActivity() == null || getView() == null) {
				return;
			}
			// The store is read again here rather than trusting the result string, so details
			// stored after the last check are still used.
			schooldetails = SchoolsStore.getUserSchoolDetails(getActivity(), school.optString("s"));
			if (schooldetails == null) {
				// "unavailable" means all ten checks failed. Otherwise the default message is
				// kept.
				if ("unavailable".equals(result)) {
					error_msg = "Check your internet connection.";
				}
				Dialog d = new AlertDialog.Builder(getActivity()).setTitle("Couldn't fetch school information.")
						.setMessage(error_msg).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).create();
				d.show();

			} else {
				updateViews(schooldetails);
			}

		}
	}

	@Override
	public void refreshUI() {
		school = SchoolDetailsActivity.getSchool(getActivity());
		// Unlike onResume, a missing school or missing details just leaves the screen unchanged.
		if (school != null) {
			schooldetails = SchoolsStore.getUserSchoolDetails(getActivity(), school.optString("s"));
			if (schooldetails != null)
				updateViews(schooldetails);
		}
	}

}
