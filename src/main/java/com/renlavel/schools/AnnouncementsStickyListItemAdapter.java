/*
 * Feeds a list of JSON announcement objects to a sticky-header list view. Rows are drawn by
 * AnnouncementListItemAdapter.drawResourceView on an inflated announcement item layout. Headers
 * are grouped by each object's "_groupId" and titled with its "_group" text. The list is shared by
 * reference with whoever built it.
 */
package com.renlavel.schools;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.renlavel.App;
import com.renlavel.CheckableFrameLayout;
import com.renlavel.R;
import com.renlavel.announcements.AnnouncementListItemAdapter;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.drawable.ColorDrawable;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementsStickyListItemAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	protected static final String LOG_TAG = "AnnouncementsStickyListItemAdapter";

	public LayoutInflater inflater;
	protected ArrayList<JSONObject> resources;

	public AnnouncementsStickyListItemAdapter(Context context, ArrayList<JSONObject> res) {
		inflater = LayoutInflater.from(context);
		resources = res;
	}

	public int getCount() {
		// A null list reports zero rows, so the list view never asks the other methods for a
		// position.
		int ret = 0;
		if (resources != null) {
			ret = resources.size();
		}
		return ret;
	}

	public Object getItem(int position) {
		return resources.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public long getHeaderId(int position) {
		long ret = 0;
		try {
			// Consecutive rows with the same "_groupId" share one header. If the key is missing,
			// the stack trace is printed and the id falls back to 0.
			ret = resources.get(position).getLong("_groupId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	class HeaderViewHolder {
		TextView text;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		// A holder is created only when a new header is inflated and is kept in the view's tag.
		// Recycled headers reuse it, and their background color stays as it was first set.
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.homework_list_group_header, null);
			holder.text = (TextView) convertView.findViewById(R.id.hw_list_header_text);
			convertView.setTag(holder);
			convertView.setBackgroundDrawable(new ColorDrawable(App
					.getPrimaryBackgroundColor(convertView.getContext())));
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// The header title comes from the row's "_group" field.
		holder.text.setText(resources.get(position).optString("_group"));
		return convertView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		JSONObject item = resources.get(position);
		if (App.isDebug) {
			Log.d(LOG_TAG, "getView position=" + position);
		}
		// A recycled row view is redrawn in place; a new one is inflated only when there is
		// nothing to reuse.
		if (v == null) {
			v = (CheckableFrameLayout) inflater.inflate(R.layout.announcement_list_item, null);
		}
		AnnouncementListItemAdapter.drawResourceView(v, item, true);
		return v;
	}

}
