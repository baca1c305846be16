/*
 * Renders a flat list of homework JSON records, handing each row's layout and styling to
 * HomeworkGroupAdapter.bindView so flat and grouped lists share one row design.
 */
package app.homework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renlavel.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeworkArrayAdapter extends ArrayAdapter
{
    private Context context;
    /**
     * The same list given to the superclass; getView reads it directly by position, so each
     * element must be a JSONObject.
     */
    private ArrayList items;
    int titleColor;
    int dueColor;
    int upcomingColor;
    int completeColor;

    public HomeworkArrayAdapter(Context context, int resource, ArrayList items)
    {
        super(context, resource, items);
        this.items=items;
        this.context=context;
        titleColor = context.getResources().getColor(R.color.homeworklistitem_title);
        dueColor = context.getResources().getColor(R.color.homeworklistitem_due_soon);
        upcomingColor = context.getResources().getColor(R.color.homeworklistitem_upcoming);
        completeColor = context.getResources().getColor(R.color.homeworklistitem_complete);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        JSONObject item = (JSONObject) items.get(position);

        // forceDate is false, so a recycled convertView is refilled rather than reinflated, and
        // repeating items show their stored next-instance date.
        View view = HomeworkGroupAdapter.bindView(convertView,(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE),item,false);

        return view;
    }
}
