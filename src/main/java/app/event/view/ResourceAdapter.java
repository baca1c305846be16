/*
 * Turns a list of attachment JSON objects into list rows. Each row reuses the recycled view when
 * one is given, or else inflates item_attachment. Filling the row is left to
 * ClassResourceAdapter.bindItemView.
 */
package app.event.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renlavel.App;
import com.renlavel.R;

import java.util.ArrayList;

import org.json.JSONObject;

import classes.ui.ClassResourceAdapter;

public class ResourceAdapter extends ArrayAdapter {
	public LayoutInflater inflater;
    
	/**
	 * Holds the same list that is passed to the superclass, so getView reads the elements the
	 * adapter counts.
	 */
	protected ArrayList items;
	
	public ResourceAdapter(Context context, int textViewResourceId,
			ArrayList objects
			) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);	
		items = objects;
	}
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
	
		
		// Every element must be a JSONObject; any other element type fails this cast with a
		// ClassCastException.
		JSONObject school = (JSONObject) items.get(position);
		
		if (App.debugLogging)
			Log.d("myhw:EditTeacherHomeworkResourceListItemAdapter", "getView position=" + position);
		
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_attachment, null);  
        }
        
        ClassResourceAdapter.bindItemView(convertView, school, false);
      
        return convertView;
    }
	
}
