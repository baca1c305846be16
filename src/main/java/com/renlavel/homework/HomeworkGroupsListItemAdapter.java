/*
 * Builds rows and sticky group headers for homework lists whose items are JSON objects. Each row
 * is filled by the static getHomeworkListItem, which sets the texts, class colour swatch and
 * attachment icon. It then calls setHomeworkListText to colour the row and strike it through by
 * completion and due status. HomeworkListItemAdapter reuses the same static builder. Headers group
 * rows by the id stored under the group prefix plus "Id", and take their title from the row itself
 * for class groups or from HomeworkGroupTitleHelper otherwise. The list passed in is kept by
 * reference.
 */
package com.renlavel.homework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.brasato.util.BrasatoUtils;
import com.renlavel.App;
import com.renlavel.R;

import java.util.ArrayList;

import org.holoeverywhere.drawable.ColorDrawable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkGroupsListItemAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	protected static final String LOG_TAG = "myhw:HomeworkGroupsListItemAdapter";
	
	public LayoutInflater inflater;

	private ArrayList<JSONObject> homeworks;

    /**
     * When true, every row is inflated afresh instead of reusing the recycled view.
     */
    boolean isCalendarView;

    /**
     * Key prefix that selects the grouping: header ids are read from prefix + "Id", and "_cg"
     * makes headers show the row's own "_cg" text.
     */
    private String groupPrefix;

    public HomeworkGroupsListItemAdapter(Context context, String group_prefix, ArrayList<JSONObject> homework, boolean isCalendarView)
    {
        inflater = LayoutInflater.from(context);
        this.homeworks = homework;
        this.isCalendarView = isCalendarView;
        this.groupPrefix = group_prefix;
    }

	public HomeworkGroupsListItemAdapter(Context context, String group_prefix, ArrayList<JSONObject> homework)
	{
		inflater = LayoutInflater.from(context);
		this.homeworks = homework;
        isCalendarView = false;
        this.groupPrefix = group_prefix;
	}

    public HomeworkGroupsListItemAdapter(Context context, ArrayList<JSONObject> homework) {
        inflater = LayoutInflater.from(context);
        this.homeworks = homework;
        isCalendarView = false;
        // Without a prefix the adapter groups by "_ag", reading header ids from "_agId".
        groupPrefix = "_ag";
    }

    public int getCount() {
		// A null list shows as empty; getItem, getView and getHeaderId still need a non-null list.
		return homeworks != null ? homeworks.size() : 0;
	}

	public Object getItem(int position) {
		return homeworks.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public long getHeaderId(int position) {
		long ret = 0;
		try {
			ret = homeworks.get(position).getLong(groupPrefix + "Id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // Header views are built once and then recycled through the holder kept in the tag, so the
        // background colour is applied only when inflating.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.homework_list_group_header, null);
            holder.text = (TextView) convertView.findViewById(R.id.hw_list_header_text);
            ViewGroup grp = (ViewGroup) convertView.findViewById(R.id.hw_list_header_text_holder);
            grp.setBackgroundDrawable(new ColorDrawable(App.getPrimaryBackgroundColor(convertView.getContext())));
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Class groups carry their own title; other groups look it up by id
        if (groupPrefix.equals("_cg")) {
            holder.text.setText(homeworks.get(position).optString("_cg"));
        } else {
            // The title is resolved from the numeric header id together with the prefix.
            holder.text.setText(HomeworkGroupTitleHelper.get(getHeaderId(position), groupPrefix));
        }

        return convertView;
    }

    /**
     * Caches the header's TextView so recycled headers skip findViewById.
     */
    class HeaderViewHolder {
        TextView text;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		JSONObject item = homeworks.get(position);
        // Delegates to the shared builder with this adapter's calendar flag.
        return getHomeworkListItem(v, inflater, item, this.isCalendarView);
	}

    /**
     * Fills a row from a homework object and needs no adapter instance. A recycled view is reused
     * unless it is null or isCalendarView is set. A null item returns the view with no fields set.
     */
    public static View getHomeworkListItem(View v, LayoutInflater inflater, JSONObject item, boolean isCalendarView) {
        if (v == null || isCalendarView) {

            v = inflater.inflate(R.layout.homework_list_item, null);

        }

        if (item != null) {

            TextView hwdescription = (TextView) v
                    .findViewById(R.id.hwdescription);
            TextView dueDateTm = (TextView) v.findViewById(R.id.dueDateTm);
            TextView className = (TextView) v.findViewById(R.id.className);
            TextView hwType = (TextView) v.findViewById(R.id.hwType);

            // On tablets the time text is appended after a space, so due text "A" and time "B"
            // show as "A B"; a blank time leaves the due text alone.
            String datetxt = item.optString("_java_dd_disp");

            hwdescription.setText(item.optString("t"));
            className.setText(item.optString("_class_title"));
            hwType.setText(item.optString("_type_disp"));

            if (BrasatoUtils.isTablet(v.getContext())) {
                if (BrasatoUtils.isBlankString(item.optString("_java_dt_disp")) == false) {
                    datetxt += " " + item.optString("_java_dt_disp");
                }
            }

            dueDateTm.setText(datetxt);

            setHomeworkListText(v, item);

            View color_swatch = v.findViewById(R.id.color_swatch);

            // The class colour is stored without the hash, so "ff0000" becomes "#ff0000"; a value
            // parseColor cannot read throws. A blank value resets the swatch to transparent, so a
            // recycled row loses its earlier colour.
            if (!BrasatoUtils.isBlankString(item.optString("_class_color"))) {
                color_swatch.setBackgroundColor(Color
                        .parseColor("#" + item.optString("_class_color")));
            } else {
                color_swatch.setBackgroundColor(v.getContext()
                        .getResources().getColor(R.color.transparent));
            }

            ImageView attachicon = (ImageView) v.findViewById(R.id.imgicon);

            JSONArray resources = item.optJSONArray("r");
            JSONArray manualfiles = item.optJSONArray("fi");

            // Resources

            if (resources != null && resources.length() > 0) {

                attachicon.setVisibility(View.VISIBLE);

            } else if (manualfiles != null && manualfiles.length() > 0) {

                attachicon.setVisibility(View.VISIBLE);

            } else {

                // no attachments

                attachicon.setVisibility(View.GONE);

            }

        }

        return v;
    }

    /**
     * Applies text colours and strike-through to a row; it reads the colours from string resources
     * on each call and expects v to hold the four row TextViews.
     */
    public static void setHomeworkListText(View v, JSONObject item) {
        int primaryTxtColor = Color.parseColor(v
                .getContext().getResources()
                .getString(R.color.primary_text_color));
        int secondaryTxtColor = Color
                .parseColor(v
                        .getContext()
                        .getResources()
                        .getString(
                                R.color.secondary_text_color));
        int dtTmDueText = Color.parseColor(v.getContext()
                .getResources()
                .getString(R.color.due_hwk_text));
        int dtTmUpcomingText = Color.parseColor(v
                .getContext()
                .getResources()
                .getString(R.color.upcoming_hwk_text));
        int dtTmCompletedText = Color.parseColor(v
                .getContext()
                .getResources()
                .getString(R.color.completed_hwk_text));

        TextView hwdescription = (TextView) v
                .findViewById(R.id.hwdescription);
        TextView dueDateTm = (TextView) v
                .findViewById(R.id.dueDateTm);

        hwdescription.setTextColor(primaryTxtColor);

        TextView className = (TextView) v
                .findViewById(R.id.className);
        TextView hwType = (TextView) v.findViewById(R.id.hwType);

        className.setTextColor(secondaryTxtColor);
        hwType.setTextColor(secondaryTxtColor);

        // optString gives an empty string when the key is absent, which falls through to the
        // primary colour below.
        String due_status = item.optString("_due_status");

        // Completed rows take the completed colour and are struck through whatever their due
        // status. Each of the other three views gets the description's flags with the strike bit
        // added, so all four end up matching.
        if (item.optBoolean("_complete")) {
            dueDateTm.setTextColor(dtTmCompletedText);

            hwdescription.setPaintFlags(hwdescription
                    .getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
            dueDateTm.setPaintFlags(hwdescription
                    .getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
            className.setPaintFlags(hwdescription
                    .getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
            hwType.setPaintFlags(hwdescription.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);

        } else {
            // Colour the due date by its due status.
            if (due_status.equals("due")) {
                dueDateTm.setTextColor(dtTmDueText);

            } else if (due_status.equals("upcoming")) {
                dueDateTm.setTextColor(dtTmUpcomingText);
            } else {
                dueDateTm.setTextColor(primaryTxtColor);
            }

            // The strike bit is cleared explicitly because a recycled view may last have shown a
            // completed row.
            hwdescription
                    .setPaintFlags(hwdescription
                            .getPaintFlags()
                            & ~Paint.STRIKE_THRU_TEXT_FLAG);
            dueDateTm
                    .setPaintFlags(hwdescription
                            .getPaintFlags()
                            & ~Paint.STRIKE_THRU_TEXT_FLAG);
            className
                    .setPaintFlags(hwdescription
                            .getPaintFlags()
                            & ~Paint.STRIKE_THRU_TEXT_FLAG);
            hwType.setPaintFlags(hwdescription
                    .getPaintFlags()
                    & ~Paint.STRIKE_THRU_TEXT_FLAG);

        }
    }
}
