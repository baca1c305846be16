/*
 * Fills the about tab for one class from the class JSON object that
 * TeacherClassDetailsActivity.getClz returns. onCreateView only inflates the empty layout, and
 * onResume looks up each view and writes the values, so the tab is filled again on every resume.
 * If no class is available, it asks for a forced reload and leaves the views untouched. Touching
 * the color field hands off to the hosting activity's color picker, and tapping the class-times
 * section opens the class-times editor for the current class id.
 */
package com.renlavel.classes;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brasato.util.ColorEditText;
import com.brasato.util.BrasatoUtils;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.ui.UIUtils;

import java.util.Date;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherClassAboutFragment extends Fragment {
	static String id;

	TextView className;
	TextView termName;
	TextView starts;
	TextView ends;
	TextView location;
	TextView description;
	LinearLayout classTimes;
	
	LinearLayout locationSection;
	LinearLayout descriptionSection;
	LinearLayout classTimesSection;
	ColorEditText color;
	
	public static TeacherClassAboutFragment newInstance(String id) {
		TeacherClassAboutFragment f = new TeacherClassAboutFragment();

		Bundle args = new Bundle();
		args.putString("id", id);
		f.setArguments(args);

		return f;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A null class ends the method here, before any view is read or written.
		JSONObject cls = TeacherClassDetailsActivity.getClz(getActivity());
		if (cls == null) {
			BrasatoUtils.showDefaultForceReload(getActivity());
			return;
		}
		View v = getView();
        className = (TextView) v.findViewById(R.id.className);
        // optString with a "" default leaves the field blank when the key is absent.
        className.setText(cls.optString("t", ""));
        termName = (TextView) v.findViewById(R.id.termName);
        termName.setText(cls.optString("td", ""));
        
        // getString throws JSONException when "s", "e", "b", "r" or "d" is missing, so one missing
        // key skips every step after it in this block.
        try {
	        starts = (TextView) v.findViewById(R.id.starts);
	        // The stored start value is turned into a Date and shown as a medium date with the
	        // year.
	        Date startdt = BrasatoUtils.getLocalFromStorage(cls.getString("s"));
	        starts.setText(BrasatoUtils.getMediumDateFormatWithYear(getActivity(), startdt));
	        
	        ends = (TextView) v.findViewById(R.id.ends);
	        Date enddt = BrasatoUtils.getLocalFromStorage(cls.getString("e"));
	        ends.setText(BrasatoUtils.getMediumDateFormatWithYear(getActivity(), enddt));
	        
	        color = (ColorEditText) v.findViewById(R.id.color);
	        color.setHintText("Set Color");
	        // This checks both for an absent key and for an explicit JSON null. The inner catch
	        // stops a malformed color from skipping the location, description and class-times
	        // steps below.
	        if (cls.has("clr") && !cls.isNull("clr")) {
				try {
					
					color.setColor(cls.getJSONObject("clr").optString("h"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
	        // Only ACTION_UP opens the picker, so one tap opens it once. Returning true consumes
	        // every touch, so the field never takes focus for typing. The cast requires the host
	        // to be a TeacherClassDetailsAbstractActivity.
	        color.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						((TeacherClassDetailsAbstractActivity)getActivity()).showColorPicker((ColorEditText)v);
					}					
					return true;
				}	        	
			});
	        
	        // Building and room are joined with one space. For example, b "Hall" and r "12" give
	        // "Hall 12", and only r "12" gives "12".
	        String locationstr = "";
	        if (!BrasatoUtils.isBlankStringAttribute(cls, "b")) {
	        	locationstr+=cls.getString("b");
	        }
	        if (!BrasatoUtils.isBlankStringAttribute(cls, "r")) {
	        	if (!"".equals(locationstr)) locationstr+=" ";
	        	locationstr+=cls.getString("r");
	        }
	        // The section is only made visible here and never hidden, so with no location it keeps
	        // its layout visibility.
	        if (!"".equals(locationstr)) {
	        	locationSection = (LinearLayout) v.findViewById(R.id.locationSection);
	        	location = (TextView) v.findViewById(R.id.location);
	        	location.setText(locationstr);
	        	locationSection.setVisibility(View.VISIBLE);
	        }
	        
	        if (!BrasatoUtils.isBlankStringAttribute(cls, "d")) {
	        	descriptionSection = (LinearLayout) v.findViewById(R.id.descriptionSection);
		        description = (TextView) v.findViewById(R.id.description);
		        description.setText(cls.getString("d"));
		        descriptionSection.setVisibility(View.VISIBLE);
	        }
	        
	        classTimesSection = (LinearLayout) v.findViewById(R.id.classTimesSection);
	        classTimes = (LinearLayout) v.findViewById(R.id.classTimes);
	        // onResume runs on every return to the fragment, so old rows are cleared first to
	        // avoid stacking duplicates.
	        classTimes.removeAllViews();
	        classTimesSection.setVisibility(View.GONE);
	        // isNull is true for an absent key as well as for JSON null, so getJSONArray runs only
	        // when "w" has a value.
	        if (!cls.isNull("w") && cls.getJSONArray("w").length() > 0) {
		        	ClassListItemAdapter.addSchedules(getActivity(), null, cls,
		 			       classTimes, getLayoutInflater(), false);
		        	
		        	classTimesSection.setVisibility(View.VISIBLE);
					classTimesSection.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// The class is fetched again at click time, so the id comes from the
							// current cache and not from the object captured at resume.
							NavDialogUtils.openEditClassTimes(getActivity(), TeacherClassDetailsActivity.getClz(TeacherClassAboutFragment.this.getActivity()).optString("i"));
						}
					});
					// This adds a divider under the schedule rows with a 2 dp top margin.
					classTimes.addView(UIUtils.getHorizontalLineViewWithMargins(getActivity(), 0, (int)UIUtils.dpToPix(getActivity(), 2f), 0, 0));
			}
	        // The section is shown even when there are no schedules, because the "Set Class Times"
	        // row below is always appended.
	        classTimesSection.setVisibility(View.VISIBLE);
	        //inflate item and populate
			View newview = getLayoutInflater().inflate(R.layout.search_school_list_item_checkable, null);
			TextView schoolname = (TextView)newview.findViewById(R.id.schoolname);
			schoolname.setText("Set Class Times");
			schoolname.setTextColor(getResources().getColor(R.color.secondary_text_color));
			schoolname.setPadding((int)UIUtils.dpToPix(getActivity(), 2f), (int)UIUtils.dpToPix(getActivity(), 5f), 0, (int)UIUtils.dpToPix(getActivity(), 4f));
			TextView schoolInfo = (TextView)newview.findViewById(R.id.schoolInfo);
			schoolInfo.setVisibility(View.GONE);
			
			classTimesSection.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					NavDialogUtils.openEditClassTimes(getActivity(), TeacherClassDetailsActivity.getClz(TeacherClassAboutFragment.this.getActivity()).optString("i"));
				}
			});
			classTimes.addView(newview);
			
	        
        } catch (JSONException e) {
			// The error is only logged, and views set before the failing key keep their values.
			e.printStackTrace();
		}
        
        
        
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

        // The view is not attached to the container here. The fragment framework attaches the
        // returned view.
        View v = inflater.inflate(R.layout.teacher_class_about_fragment, container, false);
        
        
		return v;
	}
}
