/*
 * Feeds an ExpandableListView from a list of group titles and a map from each title to a list of
 * homework JSON records. Group rows show the title in theme colors with an expand or collapse
 * hint, and child rows are drawn by HomeworkGroupAdapter.bindView. Ids are plain positions and
 * hasStableIds returns false, so ids follow positions whenever the data changes.
 */
package homeworklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import app.homework.HomeworkGroupAdapter;

import com.renlavel.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HomeworkExpandableAdapter extends BaseExpandableListAdapter {

    public LayoutInflater inflater;
    private List groups;
    private HashMap children;
    private Context context;

    public HomeworkExpandableAdapter(Context context, List groups, HashMap children) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Takes the title at groupPosition and indexes that title's list; a title missing from the
        // map yields null and then a NullPointerException.
        return ((List) children.get(groups.get(groupPosition))).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // Every record in the map's lists must be a JSONObject, or this cast throws.
        JSONObject data = (JSONObject) getChild(groupPosition, childPosition);

        View view = HomeworkGroupAdapter.bindView(convertView,
            inflater, data, false);

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Same lookup as getChild, so the same rule holds for missing titles.
        return ((List) children.get(groups.get(groupPosition))).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        String title = (String) getGroup(groupPosition);

        GroupViewHolder holder;
        // Views are inflated and themed only when none is recycled. The holder kept as the view's
        // tag lets a recycled row skip the title lookup.
        if (convertView == null) {
            holder = new GroupViewHolder();

            convertView = inflater.inflate(R.layout.homework_group_listitem, null);

            holder.groupTitle = (TextView) convertView.findViewById(R.id.homework_group_title);
            holder.groupTitle.setTextColor(com.renlavel.ui.ThemeColors.getPrimaryColor(convertView.getContext()));
            ViewGroup grouplayout =  (ViewGroup) convertView.findViewById(R.id.homework_group_layout);
            grouplayout.setBackgroundColor(com.renlavel.ui.ThemeColors.getLightBackgroundColor(convertView.getContext()));
            convertView.setTag(holder);

        } else {
            holder = (GroupViewHolder) convertView.getTag();

        }

        // The hint text and bottom line are set on every call because they depend on isExpanded,
        // unlike the colors set once per inflated view.
        com.brasato.widget.TextView count = (com.brasato.widget.TextView) convertView.findViewById(R.id.group_count);
        Context context = convertView.getContext();
        if (isExpanded) {
            convertView.findViewWithTag("bottomhdrline").setVisibility(View.VISIBLE);
            count.setText(context.getString(R.string.tap_to_collapse));
        } else {
            convertView.findViewWithTag("bottomhdrline").setVisibility(View.GONE);
            count.setText(context.getString(R.string.tap_to_expand));
        }
        holder.groupTitle.setText(title);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupViewHolder {

        TextView groupTitle;
    }
}
