/*
 * Supplies the rows of a home-screen collection widget that lists today's classes.
 * populateListItem builds the list at construction and again on every onDataSetChanged, and keeps
 * only the entries without the skip markers. getCount and getViewAt then read that list, and each
 * row shows the class title, color swatch, location and schedule, with a fill-in intent that opens
 * the class for editing.
 */
package com.renlavel.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.brasato.util.BrasatoUtils;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.calendar.ClassesByDayListFragment;
import com.renlavel.classes.ClassListItemAdapter;
import com.renlavel.classtimes.ClassSchedulesListItemAdapter;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class ClassesSimpleListProvider implements RemoteViewsService.RemoteViewsFactory {
	private static final String LOG_TAG = "ClassesSimpleListProvider";
	private Context context = null;
	/**
	 * Replaced by a new list on every refresh, and left empty while AdsActivity.hasAds reports
	 * true.
	 */
	ArrayList<JSONObject> classes = null;
	public ClassesSimpleListProvider(Context context, Intent intent) {
		this.context = context;
		populateListItem();
	}

	private void populateListItem() {
		if (App.isDebug) Log.d(LOG_TAG, "entering populateListItem");
		classes = new ArrayList<JSONObject>();
		// When ads are present nothing is loaded, so getCount returns 0 and the widget shows no
		// rows.
		if (!AdsActivity.hasAds(context)) {
			// The day key comes from the clock at refresh time, so the rows move to the next day
			// only when the host calls onDataSetChanged.
			String dayKey = BrasatoUtils.dayKey(Calendar.getInstance());
			if (App.isDebug) Log.d(LOG_TAG,"populating listItems for:"+dayKey);
			ArrayList<JSONObject> clazzes = ClassesByDayListFragment.getClassListForDay(context, dayKey);
			for (JSONObject obj : clazzes) {
				// Only the presence of each key is tested, so an entry carrying either marker is
				// dropped whatever its value.
				if (!obj.has("_notthisblockday") && !obj.has("_isempty")) {
					classes.add(obj);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return classes == null ? 0 : classes.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public RemoteViews getViewAt(int position) {
		if (App.isDebug) Log.d(LOG_TAG,"entering getremoteview");
		RemoteViews remoteView = new RemoteViews( context.getPackageName(), R.layout.widget_classes_list_row );
		JSONObject item = classes.get(position);
		if (App.isDebug) Log.d(LOG_TAG, "item="+item.toString());
		remoteView.setTextViewText(R.id.classname, item.optString("_t"));
		// A blank color leaves the swatch with the layout's own background; otherwise the stored
		// hex digits get a leading # so Color.parseColor can read them.
		if (!BrasatoUtils.isBlankString(item.optString("_class_color"))) {
			setBackground(remoteView, 
					R.id.color_swatch,
					Color.parseColor("#"+item.optString("_class_color")));
		}
		remoteView.setTextViewText(R.id.classlocation, ClassSchedulesListItemAdapter.getLocationText(item));
		remoteView.setTextViewText(R.id.classTime, ClassListItemAdapter.getScheduleDescription(context, item));

		// These extras are merged into the click template set on the collection; place editclass
		// with the item's _i value picks the class to edit.
		Intent fillInIntent = new Intent();
		Bundle extras = new Bundle();
		extras.putString("place", "editclass");
		extras.putString("id", item.optString("_i"));
		fillInIntent.putExtras(extras);
		remoteView.setOnClickFillInIntent(R.id.widget_content_region, fillInIntent);
		if (App.isDebug) Log.d(LOG_TAG,"returning remoteview");
		return remoteView;
	}
	
	
	
	
	/**
	 * Sets the background through the reflective setBackgroundColor call, and logs any exception
	 * from it instead of passing it on.
	 */
	void setBackground(RemoteViews remoteView, int viewid, int color) {
		try{
			remoteView.setInt(viewid, "setBackgroundColor", color);
		}catch (Exception e) {
			if (App.isDebug) Log.d(LOG_TAG, "catching attempt to set color", e);
		}
	}
	
	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDataSetChanged() {
		if (App.isDebug) Log.d(LOG_TAG, "onDataSetChanged!");
		populateListItem();
	}

	@Override
	public void onDestroy() {
	}
	/**
	 * Applies one text color to both the dueDate and dueTime views.
	 */
	private void setDtTmViewsColor(RemoteViews views, int color) {
		views.setTextColor(R.id.dueDate, color);
		views.setTextColor(R.id.dueTime, color);
	}
}
