/*
 * Turns the JSON attachment objects into list rows, reusing recycled rows and delegating all
 * drawing to TeacherClassResourceListItemAdapter.drawResourceView.
 */
package com.renlavel.homework.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renlavel.App;
import com.renlavel.CheckableFrameLayout;
import com.renlavel.R;
import com.renlavel.classes.TeacherClassResourceListItemAdapter;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.json.JSONObject;

public class ViewHomeworkResourceListItemAdapter extends ArrayAdapter<JSONObject>{
	
	protected static final String LOG_TAG = "myhw:EditTeacherHomeworkResourceListItemAdapter";
	protected ArrayList<JSONObject> resources;
	public LayoutInflater inflater;
	
	public ViewHomeworkResourceListItemAdapter(Context context,
			int resource, ArrayList<JSONObject> res) {
		super(context, resource, res);
		this.inflater = LayoutInflater.from(context);
		// Keeps the same list given to ArrayAdapter, so getView reads the items the adapter
		// counts.
		resources = res;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		JSONObject item = resources.get(position);
		if(App.isDebug) Log.d(LOG_TAG,"getView position="+position);
		
		
		// A new row is inflated only when no recycled view is passed; the inflated root must be a
		// CheckableFrameLayout or the cast fails.
		if (v == null) {
			v = (CheckableFrameLayout) inflater.inflate(R.layout.teacher_class_resource_list_item, null);
		} 
		TeacherClassResourceListItemAdapter.drawResourceView(v, item, false) ;	

		
		return v;
	}
	
	}
