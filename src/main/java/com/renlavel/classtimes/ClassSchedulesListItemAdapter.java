/*
 * Renders a flat list of JSON class-schedule rows under sticky headers, grouped by "_groupId" and
 * labelled with "_group". Row views come from static builders that
 * HomeworksAndSchedulesListItemAdapter also uses; the two public ones differ only in choosing the
 * week-level or the day-level renderers of ClassListItemAdapter. Each row shows the class name, a
 * color swatch, an optional location, and then one schedule view for each of the flags
 * "_timeschedforday", "_blockschedforday" and "_periodschedforday" that is true. The list is kept
 * as passed in.
 */
package com.renlavel.classtimes;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.brasato.util.BrasatoUtils;
import com.renlavel.App;
import com.renlavel.CheckableFrameLayout;
import com.renlavel.R;
import com.renlavel.classes.ClassListItemAdapter;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassSchedulesListItemAdapter extends BaseAdapter implements
    StickyListHeadersAdapter
{
    protected static final String    LOG_TAG = "ClassSchedulesListItemAdapter";
    public LayoutInflater            inflater;

    /**
     * May be null, in which case getCount reports 0; the other methods assume a non-null list and
     * a position in range.
     */
    private ArrayList<JSONObject>       classes;

    public ClassSchedulesListItemAdapter(Context context,
        ArrayList<JSONObject> homework)
    {
        super();
        inflater = LayoutInflater.from_2(context);
        this.classes = homework;
    }

    @Override
    public int getCount()
    {
        return classes != null ? classes.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * GROUP each day
     */
    @Override
    public long getHeaderId(int position)
    {
        // A row whose "_groupId" is missing or not a number logs the exception and falls into
        // header group 0.
        long l = 0;
        try
        {
            l = classes.get(position).getLong("_groupId");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return l;
    }

    class HeaderViewHolder
    {
        TextView text;
    }

    /**
     * The header view has the name of the group
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        HeaderViewHolder holder;
        // A new header is inflated only when there is none to recycle; a recycled one carries its
        // holder in the tag, so findViewById runs once per header view.
        if (convertView == null)
        {
            holder = new HeaderViewHolder();
            convertView =
                inflater.inflate(R.layout.homework_list_group_header, null);
            holder.text =
                (TextView)convertView.findViewById(R.id.hw_list_header_text);
            convertView.setTag(holder);
        }
        else
        {
            holder = (HeaderViewHolder)convertView.getTag();
        }

        // optString gives an empty string when "_group" is absent, so such a header shows no text.
        holder.text.setText(classes.get(position).optString("_group"));

        return convertView;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The builder below ignores the recycled view for any non-null item and inflates a new
        // layout; only a null item returns the passed view unchanged.
        View v = convertView;
        JSONObject item = classes.get(position);

        return getClassScheduleListItem(v,inflater,item);
    }
    public static View getClassScheduleListItem(View v,LayoutInflater inflater,JSONObject item)
    {
    	return getClassScheduleListItem(v,inflater,item,true);
    }
    
    public static View getClassScheduleListItemDayView(View v,LayoutInflater inflater,JSONObject item)
    {
    	return getClassScheduleListItem(v,inflater,item,false);
    }
    	
    /**
     * showWeekStuff picks between ClassListItemAdapter's week renderers (true) and day renderers
     * (false) for time and period schedules; the block schedule path is the same in both cases.
     */
    private static View getClassScheduleListItem(View v,LayoutInflater inflater,JSONObject item,boolean showWeekStuff)
    {
        if (item != null)
        {

            v =
                (CheckableFrameLayout)inflater.inflate(
                    R.layout.class_list_item_checkable, null);

            LinearLayout classstuff =
                (LinearLayout)v.findViewById(R.id.classstuff);
            TextView classname =
                (TextView)classstuff.findViewById(R.id.classname);
            classname.setText(item.optString("_t"));

            // add colors
            View color_swatch = v.findViewById(R.id.color_swatch);
            // The color is stored as hex digits without a leading '#', which is added here for
            // parseColor; for example "3366FF" becomes "#3366FF". A blank value leaves the swatch
            // transparent.
            if (!BrasatoUtils.isBlankString(item
                .optString("_class_color")))
                color_swatch.setBackgroundColor(Color.parseColor("#"
                    + item.optString("_class_color")));
            else
                color_swatch.setBackgroundColor(Color.TRANSPARENT);

            // add locations
            String room = item.optString("_r");
            String building = item.optString("_b");

            // The location section is made visible only when room or building is non-empty;
            // otherwise it keeps the visibility set in the layout.
            if (!"".equals(room) || !"".equals(building))
            {
                LinearLayout locStuff =
                    (LinearLayout)v.findViewById(R.id.locationstuff);
                locStuff.setVisibility(View.VISIBLE);
                TextView classbuilding =
                    (TextView)locStuff.findViewById(R.id.classbuilding);
                classbuilding.setText(getLocationText(item));
            }

            try
            {

		            // The single item is wrapped in the schedule shape the renderers take: "w" set
		            // to 1 and an array under "w1" holding only this item.
		            if (item.optBoolean("_timeschedforday"))
		            {
		                // put the time sched in an array & use standard rendering
		                JSONArray tempArr = new JSONArray();
		                tempArr.put(item);
		
		                JSONObject tdayschedule = new JSONObject();
		                tdayschedule.put("w", 1);
		                tdayschedule.put("w1", tempArr);
		        
		                if (showWeekStuff)
		                {
			                ClassListItemAdapter.addTimeBasedSchedule(v.getContext(),classstuff,null,tdayschedule,inflater,false);
		                }
		                else
		                {
			                ClassListItemAdapter.addTimeBasedScheduleForDay(v.getContext(),classstuff,null,tdayschedule,inflater,false);
			                }
		            }
                
                // The flags are checked independently, so an item with more than one flag set gets
                // more than one schedule view appended to classstuff.
                if (item.optBoolean("_blockschedforday"))
		            {
                	JSONArray temp = new JSONArray();
		                temp.put(item);
		                if (App.isDebug)
		                    Log.d(LOG_TAG,"rendering " + temp.length() + "schedules");
		
		                // The block renderer takes the array directly, without the "w"/"w1"
		                // wrapper used by the time and period paths.
		                View tv =
		                    ClassListItemAdapter.getBlockBasedSchedule(null,
		                        temp, inflater,false);
		                classstuff.addView(tv);
                }
                if (item.optBoolean("_periodschedforday"))
                {
                	JSONArray tempArr = new JSONArray();
                	tempArr.put(item);
          
                	JSONObject tdayschedule = new JSONObject();
                	tdayschedule.put("w", 1);
                	tdayschedule.put("w1", tempArr);
                	if (showWeekStuff)
                	{
                		ClassListItemAdapter.addPeriodBasedSchedule(v.getContext(),classstuff,null,tdayschedule,inflater,false);
                	}
                	else
                	{
	                	ClassListItemAdapter.addPeriodBasedScheduleForDay(v.getContext(),classstuff,null,tdayschedule,inflater,false);
                	}
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return v;
    }

    /**
     * Joins room and building with a line break only when both are non-empty: room "101" with
     * building "North" gives "101\nNorth", while room "" with building "North" gives just "North".
     */
    public static CharSequence getLocationText(JSONObject item)
    {
        String room = item.optString("_r");
        String building = item.optString("_b");

        String location = "";
        if (room != null || building != null)
        {
            location += room;
            if (!"".equals(room) && !"".equals(building))
                location += "\n";
            location += building;
        }

        return location;
    }

}
