/*
 * Adapts a JSON array of school objects to a sticky-header list: each row is filled by the static
 * updateView, and each row's hId value groups it under a header labelled from that id. updateView
 * and getSchoolLocation are static so another adapter can reuse the same row filling. Rows and
 * headers recycle convertView, so every binding step resets text, padding and visibility rather
 * than trusting the recycled state.
 */
package com.renlavel.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.koushikdutta.urlimageviewhelper.CustUrlImageViewHelper;
import com.renlavel.App;
import com.renlavel.R;

import org.holoeverywhere.drawable.ColorDrawable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindSchoolListItemAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	protected static final String LOG_TAG = "FindSchoolListItemAdapter";
	public LayoutInflater inflater;
	private JSONArray schools;

	public FindSchoolListItemAdapter(Context context,
			JSONArray schools) {
		inflater = LayoutInflater.from(context);
		this.schools = schools;
	}

	@Override
	public int getCount() {
		// A null array yields an empty list instead of failing.
		return schools != null ? schools.length() : 0;
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position is logged and yields null.
		Object o = null;
		try {
			o = schools.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class HeaderViewHolder {
		TextView text;
	}

	@Override
	public long getHeaderId(int position) {
		long ret = 0;
		try {
			// A missing or non-numeric hId is logged and yields 0, which getHeaderView labels
			// "Nearby Schools".
			ret = schools.getJSONObject(position).getLong("hId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		// Builds the header view and its holder once, then reuses the holder stored in the view
		// tag on later calls.
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.homework_list_group_header,
					null);

			holder.text = (TextView) convertView
					.findViewById(R.id.hw_list_header_text);
			ViewGroup grp = (ViewGroup) convertView
					.findViewById(R.id.hw_list_header_text_holder);

			grp.setBackgroundDrawable(new ColorDrawable(App
					.getPrimaryBackgroundColor(convertView.getContext())));

			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		// Maps header ids to labels: 1 gives "Your Schools", 2 gives "Schools from Facebook", and
		// any other value, such as 3, gives "Nearby Schools".
		if (getHeaderId(position) == 1) {
			holder.text.setText("Your Schools");
		} else if (getHeaderId(position) == 2) {
			holder.text.setText("Schools from Facebook");
		} else {
			holder.text.setText("Nearby Schools");
		}

		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			v = inflater.inflate(R.layout.search_school_list_item_checkable,
					null);
		}

		try {
			JSONObject school = schools.getJSONObject(position);
			updateView(v, school, inflater);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return v;
	}

	public static void updateView(View v, JSONObject school,
			LayoutInflater inflater) {
		try {
			// Objects flagged _isFindSchoolItem render as a padded "Find your School" prompt with
			// info and avatar hidden. Real schools need an "n" name, or the JSONException skips
			// the rest of the binding.
			if (school.optBoolean("_isFindSchoolItem", false)) {
				TextView schoolname = (TextView) v
						.findViewById(R.id.schoolname);
				schoolname.setText("Find your School");
				schoolname.setPadding(0, 12, 0, 12);
				((TextView) v.findViewById(R.id.schoolInfo))
						.setVisibility(View.GONE);
				v.findViewById(R.id.schoolAvatar).setVisibility(View.GONE);

			} else {

				TextView schoolname = (TextView) v
						.findViewById(R.id.schoolname);
				schoolname.setText(school.getString("n"));
				schoolname.setPadding(0, 0, 0, 0);

				ImageView avatar = ((ImageView) v
						.findViewById(R.id.schoolAvatar));

				// The avatar shows only when "a" is present, not empty and not the literal text
				// "null".
				if (school.has("a")
						&& !school.optString("a", "").equals("")
						&& !school.optString("a", "").equals("null")) {
					avatar.setVisibility(View.VISIBLE);
					CustUrlImageViewHelper.setCircleCutUrlDrawable(avatar,
							school.optString("a"));
				} else {
					avatar.setVisibility(View.GONE);
				}

				TextView schoolInfo = ((TextView) v
						.findViewById(R.id.schoolInfo));
				schoolInfo.setText(getSchoolLocation(school));
				schoolInfo.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds "c, st - pc": c "X", st "Y", pc "Z" gives "X, Y - Z", and a null or empty st drops
	 * the middle part, giving "X - Z". If pc is missing, the exception leaves the text without the
	 * dash suffix; a missing c makes it start with an empty string.
	 */
	public static String getSchoolLocation(JSONObject school) {
		String description = school.optString("c");
		try {
			if (!school.isNull("st") && !"".equals(school.getString("st"))) {
				description += ", " + school.getString("st");
			}
			description += " - " + school.getString("pc");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return description;
	}

}
