/*
 * Shows homework rows and class-schedule rows together in one sticky-header list. Rows whose
 * "_groupId" is 1 are homework, drawn by HomeworkGroupsListItemAdapter; all others are class
 * schedules, drawn with ClassSchedulesListItemAdapter's day view. Either kind may be an "_isempty"
 * placeholder, and a schedule row carrying "_notthisblockday" becomes a placeholder that names
 * that day. Headers are grouped and labelled the same way as in ClassSchedulesListItemAdapter and
 * are painted with the app's primary background color.
 */
package com.renlavel.classtimes;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.homework.HomeworkGroupsListItemAdapter;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.drawable.ColorDrawable;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworksAndSchedulesListItemAdapter extends BaseAdapter implements
    StickyListHeadersAdapter
{
    protected static final String     LOG_TAG = "ClassSchedulesListItemAdapter";
    public LayoutInflater             inflater;

    /**
     * May be null, in which case getCount reports 0; the other methods assume a non-null list and
     * a position in range.
     */
    private ArrayList<JSONObject> objects;

    public HomeworksAndSchedulesListItemAdapter(Context context,
        ArrayList<JSONObject> homework)
    {
        super();
        inflater = LayoutInflater.from_2(context);
        this.objects = homework;
    }

    @Override
    public int getCount()
    {
        return objects != null ? objects.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return objects.get(position);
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
        long l = 0;
        try
        {
            // A missing or non-numeric "_groupId" logs the position and the row's "t" value, and
            // the row falls into header group 0.
            l = objects.get(position).getLong("_groupId");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Log.d(LOG_TAG, "falling " + position + " through:" + objects.get(position).optString("t"));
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
        if (convertView == null)
        {
            holder = new HeaderViewHolder();
            convertView =
                inflater.inflate(R.layout.homework_list_group_header, null);
            holder.text =
                (TextView)convertView.findViewById(R.id.hw_list_header_text);
                ViewGroup hText = (ViewGroup)convertView.findViewById(R.id.hw_list_header_text_holder);
            // The background is set only when a header is first inflated; recycled headers keep
            // the color they were given then.
            convertView.setBackgroundDrawable(new ColorDrawable(App.getPrimaryBackgroundColor(convertView.getContext())));
            convertView.setTag(holder);
        }
        else
        {
            holder = (HeaderViewHolder)convertView.getTag();
        }

        holder.text.setText(objects.get(position).optString("_group"));

        return convertView;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // For a non-null item the recycled view is never reused, because every branch inflates or
        // builds a new one; a null item returns the passed view.
        View v = convertView;
        JSONObject item = objects.get(position);

        if (item != null)
        {
            // optLong yields 0 when "_groupId" is missing, so such rows take the class-schedule
            // branch.
            if (item.optLong("_groupId") == 1)
            { // homeworks
                if (item.optBoolean("_isempty"))
                {
                    v =
                        inflater.inflate(
                            R.layout.homework_by_day_empty_fragment, null);
                }
                else
                    v =
                        HomeworkGroupsListItemAdapter.getHomeworkListItem(v,
                            inflater, item, true);

            }
            else
            { // class schedules
            	
                if (item.optBoolean("_isempty"))
                {
                    v =
                        inflater.inflate(
                            R.layout.classes_by_day_empty_fragment, null);
                }
                else if (!"".equals(item.optString("_notthisblockday")))
                {

		                v =
		                        inflater.inflate(
		                            R.layout.classes_by_day_empty_fragment, null);
		                
		                // The text view is looked up by its tag inside the empty layout, and its
		                // text is replaced with a prompt; for example, the value "B" gives "Not a
		                // 'B' day?  Change it...".
		                TextView txtcontent = (TextView)v.findViewWithTag("txtcontent");
		                
		                	txtcontent.setText("Not a '" + item.optString("_notthisblockday") + "' day?  Change it...");
                }
                else
                {
                    // The day view is used here, so time and period schedules are drawn with
                    // ClassListItemAdapter's day renderers rather than its week renderers.
                    v =
                        ClassSchedulesListItemAdapter
                            .getClassScheduleListItemDayView(v,
                                inflater, item);
                }
            }
        }

        return v;
    }

}
