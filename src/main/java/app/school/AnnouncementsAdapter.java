/*
 * Adapts a list of announcement JSONObjects to a sticky-header list. Each row's header group comes
 * from its _groupId and the header text from its _group, and ClassRowAdapter.bindView fills the
 * row body. SchoolAnnouncementsFragment tags every announcement with _groupId 1 and _group
 * "Announcements", so all rows share one header.
 */
package app.school;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlavel.App;
import com.renlavel.CheckableFrameLayout;
import com.renlavel.R;
import com.renlavel.ui.ThemeColors;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ui.announcements.ClassRowAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AnnouncementsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	/**
	 * Keeps the header label in the view's tag, so a recycled header view skips findViewById and
	 * theming.
	 */
	class AnnouncementHolder {
		TextView label;
	}

    public LayoutInflater inflater;
    protected ArrayList items;

    public AnnouncementsAdapter(Context context, ArrayList items) {
    	inflater = LayoutInflater.from(context);
    	this.items = items;
    }
    
    @Override
    public long getHeaderId(int position) {
    	// A missing or non-numeric _groupId prints the stack trace and falls through to 0, so that
    	// row groups under header id 0.
    	try {
			return ((JSONObject) items.get(position)).getLong("_groupId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
    	AnnouncementHolder holder;
    	View view;
	    
	    // Theme colors are set only when a header view is first inflated; recycled views keep them
	    // and only get new text.
	    if (convertView == null) {
	      holder = new AnnouncementHolder();
	      view = inflater.inflate(R.layout.sticky_class_list_item, null);
	      holder.label = (TextView) view.findViewById(R.id.label);
	      holder.label.setTextColor(ThemeColors.getPrimaryColor(view.getContext()));
	      view.setTag(holder);
      	  view.setBackgroundDrawable(new ColorDrawable(ThemeColors.getLightBackgroundColor(view.getContext())));
	    } else {
	      holder = (AnnouncementHolder) convertView.getTag();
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
		View view;
		
		JSONObject entry = (JSONObject) items.get(position);
		if (App.debugLogging) Log.d("AnnouncementsStickyListItemAdapter", "getView position="+position);
		// The root of group_row is cast to CheckableFrameLayout, so that layout's root must be of
		// that type.
		if (convertView == null) {
			view = (CheckableFrameLayout) inflater.inflate(R.layout.group_row, null);
		} else {
			view = convertView;
		}
		ClassRowAdapter.bindView(view, entry,true);		
		return view;
	}
}
