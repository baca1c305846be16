/*
 * Displays one class's stored fields: the record is loaded from MyHwStore by the "id" argument and
 * copied into the class_details_fragment layout, with the add-class-time link hidden. It is
 * created through newInstance by ClassListFragment's details pane and by ClassDetailsActivity.
 */
package com.renlavel.classes;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brasato.util.DateEditText;
import com.brasato.util.BrasatoUtils;
import com.renlavel.R;
import com.renlavel.db.MyHwStore;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.TextView;
import org.json.JSONObject;

public class ClassDetailsFragment extends Fragment{
	DateEditText endDate;
	DateEditText startDate;
	EditText className;
	EditText teacher;
	EditText room;
	EditText building;
	EditText additionalInfo;
	String id;
	public static ClassDetailsFragment newInstance(String id) {
		ClassDetailsFragment f = new ClassDetailsFragment();

        Bundle args = new Bundle();
        args.putString("id", id);
        f.setArguments(args);
        return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;

		// Returns before reading arguments, so no record is loaded when there is no frame.
		if (container == null) {
            // We have different layouts, and in one of them this
            // fragment's containing frame doesn't exist.  The fragment
            // may still be created from its saved state, but there is
            // no reason to try to create its view hierarchy because it
            // won't be displayed.
            return null;
		}
		// Arguments must be present. ClassDetailsActivity swaps newInstance's bundle for its
		// intent extras, so there the id comes from the intent.
		id = getArguments().getString("id");

        v = inflater.inflate(R.layout.class_details_fragment, container, false);
        startDate = (DateEditText)v.findViewById(R.id.classStartDate);
        endDate = (DateEditText)v.findViewById(R.id.classEndDate);
        className = (EditText)v.findViewById(R.id.className);
        building = (EditText)v.findViewById(R.id.building);
        room = (EditText)v.findViewById(R.id.room);
        teacher = (EditText)v.findViewById(R.id.teacher);
        additionalInfo = (EditText)v.findViewById(R.id.additionalInfo);

        JSONObject cls = MyHwStore.getClassById(this.getActivity(), this.id);
        // A missing "t" shows "Undefined". The other keys use optString, which gives an empty
        // string when a key is missing.
        className.setText(cls.optString("t", "Undefined"));
        BrasatoUtils.setOptionalDateEditText(startDate, cls.optString("sd"));
        BrasatoUtils.setOptionalDateEditText(endDate, cls.optString("ed"));
        BrasatoUtils.setOptionalEditText(building, cls.optString("b"));
        BrasatoUtils.setOptionalEditText(room, cls.optString("r"));
        BrasatoUtils.setOptionalEditText(teacher, cls.optString("p"));
        // A missing or JSON-null "ai" hides the field entirely, unlike the other optional fields.
        if(!cls.isNull("ai"))
        	BrasatoUtils.setOptionalEditText(additionalInfo, cls.optString("ai"));
        else
        	additionalInfo.setVisibility(View.GONE);
        TextView addClassTime = (TextView)v.findViewById(R.id.addClassTime);
    	// The add-class-time link from the shared layout is hidden on this screen.
    	addClassTime.setVisibility(View.GONE);
        return v;
	}

}
