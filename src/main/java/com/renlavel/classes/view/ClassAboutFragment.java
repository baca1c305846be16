/*
 * Shows one class's details (title, term, dates, color, location, extra info, weekly times and
 * teacher) on the About page, rebuilding every section in onResume from the class JSON object. The
 * object comes from ClassDetailsAbstractActivity's static cache on the first resume and is re-read
 * from MyHwStore by its "i" key on later resumes. If no object can be found, the activity is
 * closed. Taps on the color field open the activity's color picker. Taps on the times section open
 * the class-times editor for the cached class.
 */
package com.renlavel.classes.view;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brasato.util.ColorEditText;
import com.brasato.util.BrasatoUtils;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.classes.ClassListItemAdapter;
import com.renlavel.db.MyHwStore;
import com.renlavel.ui.UIUtils;

import java.util.Date;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a host activity that is a ClassDetailsAbstractActivity, because touches on the color field
 * are cast to it.
 */
public class ClassAboutFragment extends org.holoeverywhere.app.Fragment {
	private static final String LOG_TAG = ClassAboutFragment.class
			.getSimpleName();

	TextView className;
	TextView location;
	TextView termName;
	TextView starts;
	TextView ends;
	TextView description;
	LinearLayout locationSection;
	LinearLayout descriptionSection;
	LinearLayout classTimesSection;
	LinearLayout classTimes;
	/**
	 * Stays null until the first onResume and then holds the last class object read, which decides
	 * whether later resumes use the activity cache or the store.
	 */
	JSONObject cls = null;
	ColorEditText color;
	/**
	 * Static, so it holds the id most recently given to newInstance and is shared by every
	 * instance; onResume falls back to it when the arguments carry no "id".
	 */
	static String id;

	/**
	 * Saves the id both in the argument bundle and in the static field, so the fallback still
	 * works if the bundle is later replaced.
	 */
	public static ClassAboutFragment newInstance(String id) {
		ClassAboutFragment f = new ClassAboutFragment();
		Bundle args = new Bundle();
		args.putString("id", id);
		ClassAboutFragment.id = id;
		f.setArguments(args);
		return f;
	}

	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		View v = getView();

		// The class object is taken from the activity's static cache. If it is missing, the
		// selected id is rebuilt from the arguments and then from the static field, and the lookup
		// is tried once more.
		if (cls == null) {
			// Lazily filled from the store using ClassesActivity.selectedClassId, so a null here
			// usually means that id was blank or unknown.
			cls = ClassDetailsAbstractActivity.getClz(getActivity());
			if (cls == null) {
				App.getTracker(getActivity()).trackEvent(getActivity(),
						"ClassAboutFragment", "Troubleshooting",
						"clssObjectIsStillNull");
				ClassesActivity.selectedClassId = getArguments() != null ? getArguments().getString(
						"id") : null;
				if (BrasatoUtils.isBlankString(ClassesActivity.selectedClassId)) {
					ClassesActivity.selectedClassId = id;
				}
				App.getTracker(getActivity())
						.trackEvent(
								getActivity(),
								"ClassAboutFragment",
								"Troubleshooting",
								"selectedClassId:"
										+ ClassesActivity.selectedClassId);
				if (BrasatoUtils.isBlankString(ClassesActivity.selectedClassId)) {
					App.getTracker(getActivity())
							.trackEvent(getActivity(),
									"ClassAboutFragment",
									"Troubleshooting",
									"selectedClassIdIsBlankOrNull");
					// finish() does not return, so the lookup below still runs; the null check
					// after it stops the method.
					getActivity().finish();
				}
				// Goes back to the cache; when the cache is still null, getClz uses the
				// selectedClassId just restored.
				cls = ClassDetailsAbstractActivity.getClz(getActivity());
			}
		} else {
			// Looked up again on each later resume, so times or details edited from here show.
			cls = (JSONObject) MyHwStore.getClassess(getActivity()).get(cls.optString("i"));
		}

		className = (TextView) v.findViewById(R.id.className);
		// Reached with null when both lookups fail, or when the class has been removed from the
		// store since the last resume.
		if (cls == null) {
			if (App.isDebug) {
				Log.e(LOG_TAG, "ClassAboutFragmen cls is null");
			}
			App.getTracker(getActivity()).trackPageView(getActivity(),
					"/ClassAboutFragmen/clssObjectIsNull");

			getActivity().finish();
			return;
		}
		className.setText(cls.optString("t", ""));

		termName = (TextView) v.findViewById(R.id.termName);
		if (BrasatoUtils.isBlankString(cls.optString("td", ""))) {
			termName.setVisibility(View.GONE);
		} else {
			termName.setText(cls.optString("td", ""));
		}

		try {
			starts = (TextView) v.findViewById(R.id.starts);
			// Stored dates are converted to local time before formatting; a blank "sd" hides the
			// title, both rule lines and the value.
			if (!BrasatoUtils.isBlankStringAttribute(cls, "sd")) {
				Date startdt = BrasatoUtils
						.getLocalFromStorage(cls.getString("sd"));
				starts.setText(BrasatoUtils.getMediumDateFormatWithYear(
						getActivity(), startdt));
			} else {
				v.findViewById(R.id.starts_title).setVisibility(View.GONE);
				v.findViewById(R.id.starts_ln1).setVisibility(View.GONE);
				v.findViewById(R.id.starts_ln2).setVisibility(View.GONE);
				starts.setVisibility(View.GONE);
			}

			ends = (TextView) v.findViewById(R.id.ends);
			if (!BrasatoUtils.isBlankStringAttribute(cls, "ed")) {
				Date enddt = BrasatoUtils.getLocalFromStorage(cls
						.getString("ed"));
				ends.setText(BrasatoUtils.getMediumDateFormatWithYear(
						getActivity(), enddt));
			} else {
				v.findViewById(R.id.ends_title).setVisibility(View.GONE);
				v.findViewById(R.id.ends_ln1).setVisibility(View.GONE);
				v.findViewById(R.id.ends_ln2).setVisibility(View.GONE);
				ends.setVisibility(View.GONE);
			}

			color = ((ColorEditText) v.findViewById(R.id.color));
			color.setHintText("Set Color");
			// A missing key and a JSON null are both skipped, so the field keeps only its hint
			// text.
			if (cls.has("clr") && !cls.isNull("clr")) {
				try {
					color.setColor(cls.getJSONObject("clr").optString("h"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Returning true consumes every touch, so the field cannot be edited directly and only
			// the picker changes the color on finger-up.
			color.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						((ClassDetailsAbstractActivity) getActivity())
								.showColorPicker((ColorEditText) v);
					}
					return true;
				}
			});

			// Joins building "b" and room "r" with one space, e.g. "Hall A" and "101" give "Hall A
			// 101"; if only "r" is set the result is "101", and if both are blank the section
			// stays hidden.
			String locationstr = "";
			if (!BrasatoUtils.isBlankStringAttribute(cls, "b")) {
				locationstr += cls.getString("b");
			}
			if (!BrasatoUtils.isBlankStringAttribute(cls, "r")) {
				if (!"".equals(locationstr)) {
					locationstr += " ";
				}
				locationstr += cls.getString("r");
			}
			if (!"".equals(locationstr)) {
				locationSection = (LinearLayout) v
						.findViewById(R.id.locationSection);
				location = (TextView) v.findViewById(R.id.location);
				location.setText(locationstr);
				locationSection.setVisibility(View.VISIBLE);
			}

			// The "ai" text is shown under a fixed "Additional Info" heading.
			if (!BrasatoUtils.isBlankStringAttribute(cls, "ai")) {
				descriptionSection = (LinearLayout) v
						.findViewById(R.id.descriptionSection);
				description = (TextView) v.findViewById(R.id.description);
				description.setText(cls.getString("ai"));
				descriptionSection.setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.descriptionSectionHdr))
						.setText("Additional Info");
			}

			classTimesSection = (LinearLayout) v
					.findViewById(R.id.classTimesSection);
			classTimes = (LinearLayout) v.findViewById(R.id.classTimes);

			// onResume runs again on every return to the page, so rows added before are cleared
			// first to avoid duplicates.
			classTimes.removeAllViews();
			classTimesSection.setVisibility(View.GONE);
			// isNull is true for a missing "w" key as well as for a JSON null, so getJSONArray is
			// only called when the array exists.
			if (!cls.isNull("w") && cls.getJSONArray("w").length() > 0) {
				ClassListItemAdapter.addSchedules(getActivity(), null, cls,
						classTimes, getLayoutInflater(), false);
				classTimesSection.setVisibility(View.VISIBLE);
				classTimesSection.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						NavDialogUtils.openEditClassTimes(
								ClassAboutFragment.this.getActivity(),
								ClassDetailsActivity.getClz(
										ClassAboutFragment.this.getActivity())
										.optString("i"));
					}
				});
				// A 2 dp top-margin divider separates the listed times from the "Set Class Times"
				// row added below.
				View lineview = UIUtils.getHorizontalLineViewWithMargins(
						getActivity(), 0, (int) UIUtils.dpToPix(getActivity(),
								2), 0, 0);
				classTimes.addView(lineview);
			}

			// Shown whether or not times exist, because the "Set Class Times" row below is always
			// added.
			classTimesSection.setVisibility(View.VISIBLE);
			View newview = getLayoutInflater().inflate(
					R.layout.search_school_list_item_checkable, null);
			TextView schoolname = (TextView) newview
					.findViewById(R.id.schoolname);
			schoolname.setText("Set Class Times");
			schoolname.setTextColor(getResources().getColor(
					R.color.secondary_text_color));
			schoolname
					.setPadding(
							(int) UIUtils.dpToPix(getActivity(), 2),
							(int) UIUtils.dpToPix(getActivity(), 5),
							0,
							(int) UIUtils.dpToPix(getActivity(), 4));
            ((TextView) newview.findViewById(R.id.schoolInfo)).setVisibility(View.GONE);
			// Set unconditionally after the one above, so this is the listener the section keeps
			// in both cases.
			classTimesSection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NavDialogUtils
							.openEditClassTimes(
									ClassAboutFragment.this.getActivity(),
									ClassDetailsAbstractActivity
											.getClz(
													ClassAboutFragment.this
															.getActivity())
											.optString("i"));
				}
			});
			classTimes.addView(newview);

			// A "p" value fills the manual teacher section, which otherwise keeps its layout
			// visibility.
			if (!BrasatoUtils.isBlankStringAttribute(cls, "p")) {
				v.findViewById(R.id.manualTeacherSection).setVisibility(
						View.VISIBLE);
				TextView manualTeachertxt = (TextView) v
						.findViewById(R.id.manualTeacherText);
				manualTeachertxt.setText(cls.optString("p", ""));
			}

		} catch (JSONException e) {
			// A JSON error stops the remaining sections from being filled for this resume; those
			// already set stay as they are.
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.teacher_class_about_fragment,
				container, false);
		return v;
	}

}
