/*
 * Adapts an ArrayList of school JSON objects to a plain list, reusing the checkable school row
 * layout and the shared FindSchoolListItemAdapter.updateView binding so rows look the same as in
 * the sticky-header list.
 */
package com.renlavel.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renlavel.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class FindSchoolListViewItemAdapter extends
		ArrayAdapter<JSONObject> {

	private ArrayList<JSONObject> schools;
	private Context context;

	public FindSchoolListViewItemAdapter(Context context, int textViewResourceId,
			ArrayList<JSONObject> objects) {
		super(context, textViewResourceId, objects);
		this.schools = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	View v = convertView;
    	
        // Inflates the row only when no recycled view is given; updateView then overwrites every
        // field that varies per school.
        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
        if (v == null) {
            v = vi.inflate(R.layout.search_school_list_item_checkable, null);
            
        }
        
        	FindSchoolListItemAdapter.updateView(v, schools.get(position),vi);
           
       	    return v;
	}
}
