/*
 * Feeds a planner sticky-header list whose rows are JSONObjects of mixed kinds. Headers are
 * grouped by _groupId and labelled with _group, and each recycled header keeps its label in a
 * PremiumSchoolHolder tag. getView dispatches on _itemtype: homework rows go to
 * HomeworkGroupAdapter, events go to CalendarDayListItemAdapter, and late-count and hallpass rows
 * are inflated here.
 */
package app.school;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.activities.HomeworkLateActivity;
import com.renlavel.ui.ThemeColors;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.homework.HomeworkGroupAdapter;
import app.schedule.CalendarDayListItemAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PremiumSchoolAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	class PremiumSchoolHolder {
		TextView label;
	}

    public LayoutInflater inflater;
    protected ArrayList items;

    public PremiumSchoolAdapter(Context context, ArrayList items) {
    	inflater = LayoutInflater.from(context);
    	this.items = items;
    }
    
    @Override
    public long getHeaderId(int position) {
    	try {
			// A JSONException from a missing or non-numeric _groupId is printed, and the row gets
			// header id 0.
			return ((JSONObject) items.get(position)).getLong("_groupId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
    	PremiumSchoolHolder holder;
    	View view;
	    
	    if (convertView == null) {
	      holder = new PremiumSchoolHolder();
	      view = inflater.inflate(R.layout.sticky_class_list_item, null);
	      holder.label = (TextView) view.findViewById(R.id.label);
	      holder.label.setTextColor(ThemeColors.getPrimaryColor(view.getContext()));
	      // Only the inner stickyLabelLayout gets the light background, not the whole header view.
	      ViewGroup vg = (ViewGroup)view.findViewById(R.id.stickyLabelLayout);
	      vg.setBackgroundColor(ThemeColors.getLightBackgroundColor(view.getContext()));
	      view.setTag(holder);
	    } else {
	      holder = (PremiumSchoolHolder) convertView.getTag();
	      view = convertView;
	    }
	    holder.label.setText(((JSONObject)items.get(position)).optString("_group"));
	    return view;
    }
    
    @Override 
	public int getCount() {
		return items!=null?items.size():0; 
	}
	
	@Override 
	public Object getItem(int position) {
		return items.get(position); 
	}
	
	@Override 
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Starting from convertView lets the shared bind helpers reuse it; an _itemtype with no
		// branch below returns it unchanged.
		View view = convertView;
		
		JSONObject entry = (JSONObject) items.get(position);
		if (App.debugLogging) Log.d("PremiumSchool", "getView position="+position);
		
		if ("hw".equals(entry.optString("_itemtype"))) {
			// An empty homework placeholder always inflates a fresh view. An _itemcat of
			// "upcoming" gets the due-today-or-tomorrow message, and any other value gets the
			// tests-and-projects message.
			if (entry.optBoolean("_isempty")) {
				view = inflater.inflate(R.layout.schoolplanner_nohomeworklist,null);
				((TextView)view.findViewById(R.id.kidNoHomeworkMsg)).setText(entry.optString("_itemcat").equals("upcoming")?"No incomplete homework due today or tomorrow.\nAdd new tasks and plan ahead now.":"No tests, projects or papers in the next week.\nSpecify the type while adding homework.");
			} else {
				view = HomeworkGroupAdapter.bindView(view, inflater, entry, true);
			}
		} else if ("ev".equals(entry.optString("_itemtype"))) {
			view = CalendarDayListItemAdapter.bindEventRow(view, inflater, entry);
		} else if ("latecnt".equals(entry.optString("_itemtype"))) {
			view = inflater.inflate(R.layout.planner_latecnt_row,null);
			Button lateHw = (Button)view.findViewById(R.id.plannerLateHwBtn);
			// For example, _latecnt 3 gives "3 Late Homework"; a missing count shows 0.
			lateHw.setText(entry.optInt("_latecnt")+" Late Homework");
			lateHw.setBackgroundColor(view.getContext().getResources().getColor(R.color.pumpkin));
			lateHw.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(view.getContext(),HomeworkLateActivity.class);
					// The transition helper is tried first. Any exception, including a
					// ClassCastException when the context is not an Activity, falls back to a
					// plain startActivity.
					try{
						ActivityNavigator.startActivityWithTransition((Activity)view.getContext(),intent);
					}catch(Exception e){
						view.getContext().startActivity(intent);
					}
				}
			});
		} else if ("hallpass".equals(entry.optString("_itemtype"))) {
			view = inflater.inflate(R.layout.planner_nohwmsg,null);
		}

		// Covers an unrecognized _itemtype with no recycled view, or a bind helper returning null,
		// so a row is always produced.
		if(view==null){
			view = inflater.inflate(R.layout.planner_nohwmsg,null);
		}
		
		return view;
	}
}
