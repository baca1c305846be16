/*
 * Supplies the rows of a home-screen collection widget that lists homework. populateListItem reads
 * the widget data from MyHwStore, at construction and on every onDataSetChanged, and keeps its
 * hwks array, which getCount and getViewAt index by position. Each row shows the description, due
 * date and time, class title, type and a color swatch, colors the date and time by due status, and
 * carries a fill-in intent that opens the homework for editing.
 */
package com.renlavel.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.brasato.util.BrasatoUtils;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.db.MyHwStore;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkSimpleListProvider implements RemoteViewsService.RemoteViewsFactory {
	private static final String LOG_TAG = "HomeworkSimpleListProvider";
	private Context context = null;
	JSONArray hwks = null;
	public HomeworkSimpleListProvider(Context context, Intent intent) {
		this.context = context;
		populateListItem();
	}

	private void populateListItem() {
			JSONObject res = null;
			int tries = 0;
			// Because res starts null, the loop always runs at least once. hwks is not cleared, so
			// if all three tries return null or throw, the previous array keeps showing. Example:
			// the first try throws JSONException and the second returns an object with hwks, so
			// the loop stops with tries at 2.
			while ((res == null || hwks == null) && tries < 3) {
				try {
					res = MyHwStore.getWidgetInfo(context);
					// If res has no hwks array, optJSONArray sets hwks to null and the loop tries
					// again.
					if (res != null) hwks = res.optJSONArray("hwks");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				tries++;
			}
	}

	@Override
	public int getCount() {
		return hwks == null ? 0 : hwks.length();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews remoteView = new RemoteViews( context.getPackageName(), R.layout.widget_list_row );
		JSONObject item = hwks.optJSONObject(position);
		// A position with no JSON object yields the unfilled row layout and is reported to the
		// tracker as an event.
		if (item == null) {
			if (App.isDebug) Log.d(LOG_TAG, "app widget hwk for position: "+position+" is null");
			App.getTracker(context).trackEvent("widget", "hwk:getViewAtNull", "position="+position);
		}else {
			remoteView.setTextViewText(R.id.hwdescription, item.optString("t"));
			remoteView.setTextViewText(R.id.dueDate, item.optString("_java_dd_disp"));				
			remoteView.setTextViewText(R.id.className, item.optString("_class_title"));
			remoteView.setTextViewText(R.id.hwType, item.optString("_type_disp"));
			if (!BrasatoUtils.isBlankString(item.optString("_class_color"))) {
				setBackground(remoteView, R.id.color_swatch, Color.parseColor("#"+item.optString("_class_color")));
			}else {
				// Color 0 is fully transparent, which hides the swatch for homework with no class
				// color.
				setBackground(remoteView, R.id.color_swatch, 0);
			}
			// A blank due time removes the time view from the row; otherwise the view is filled
			// and made visible again.
			if (BrasatoUtils.isBlankString(item.optString("_java_dt_disp"))) {
				remoteView.setViewVisibility(R.id.dueTime, View.GONE);			
			}else {
				remoteView.setTextViewText(R.id.dueTime, item.optString("_java_dt_disp"));				
				remoteView.setViewVisibility(R.id.dueTime, View.VISIBLE);			
			}
			// optString returns an empty string for a missing key, so items without a status fall
			// through to the primary text color.
			String due_status = item.optString("_due_status");
			// Each color resource is read as its string value and parsed back into an ARGB int.
			int dtTmText = Color.parseColor(context.getResources().getString(R.color.primary_text_color));
			int dtTmDueText = Color.parseColor(context.getResources().getString(R.color.due_hwk_text));
			int dtTmUpcomingText = Color.parseColor(context.getResources().getString(R.color.upcoming_hwk_text));
			if(due_status.equals("due")){
				setDtTmViewsColor(remoteView, dtTmDueText);
			}else if(due_status.equals("upcoming")){
				setDtTmViewsColor(remoteView, dtTmUpcomingText);
			}else{
				setDtTmViewsColor(remoteView, dtTmText);
			}
			// The extras are merged into the collection's click template; place edithwk with the
			// item's i value picks the homework to edit.
			Intent fillInIntent = new Intent();
			Bundle extras = new Bundle();
			extras.putString("id", item.optString("i"));
			extras.putString("place", "edithwk");
			fillInIntent.putExtras(extras);
			remoteView.setOnClickFillInIntent(R.id.widget_content_region, fillInIntent);
		}
		return remoteView;
	}
	
	
	
	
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
	 * Gives the due date and due time text the same color, so both match the status.
	 */
	private void setDtTmViewsColor(RemoteViews views, int color) {
		views.setTextColor(R.id.dueDate, color);
		views.setTextColor(R.id.dueTime, color);
	}
}
