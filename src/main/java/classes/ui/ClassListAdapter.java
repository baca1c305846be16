/*
 * An expandable list adapter whose groups are header strings from the groups list. Each group's
 * children are found by looking up the group object in the map, and each child is a class
 * JSONObject rendered by BlockLabels.createClassRow. Group headers show the title, an expand or
 * collapse hint, and a bottom line that is visible only while the group is expanded.
 */
package classes.ui;

import com.renlavel.ui.ThemeColors;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.renlavel.App;
import com.renlavel.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ClassListAdapter extends BaseExpandableListAdapter {

	private List groups;
	private HashMap childrenByGroup;
	public LayoutInflater inflater;
	private Context context;

	public ClassListAdapter(Context ctx, List groups, HashMap children) {
		inflater = LayoutInflater.from(ctx);
		this.context = ctx;
		this.groups = groups;
		this.childrenByGroup = children;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// The group object itself is the map key, so groups and the map must agree: every group
		// needs a list in the map.
		Object ti = groups.get(groupPosition);

		List classesForTeam = (List) childrenByGroup.get(ti);
		return classesForTeam.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		JSONObject c = (JSONObject) getChild(groupPosition, childPosition);

		// createClassRow ignores convertView and always inflates a new row with its schedules.
		return BlockLabels.createClassRow(convertView, inflater, c);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Object ti = groups.get(groupPosition);

		List classesForTeam = (List) childrenByGroup.get(ti);
		return classesForTeam.size();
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// Groups are cast to String here, so the groups list must hold header strings.
		String headerText = (String) getGroup(groupPosition);

		GroupHolder holder;
		// Theme colors are set once when the header is inflated. The hint text and the bottom line
		// are updated on every call because the expansion state changes.
		if (convertView == null) {
			holder = new GroupHolder();

			convertView = inflater.inflate(R.layout.class_header, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.expandable_header_title);
			holder.title.setTextColor(ThemeColors.getPrimaryColor(convertView
					.getContext()));
			ViewGroup topHdrLine = (ViewGroup) convertView
					.findViewById(R.id.topheaderline);
			topHdrLine.setBackgroundDrawable(new ColorDrawable(ThemeColors
					.getLightBackgroundColor(convertView.getContext())));

			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		TextView hint_expand_or_collapse_tv = (com.brasato.widget.TextView) convertView
				.findViewById(R.id.hint_expand_or_collapse);
		Context c = convertView.getContext();
		if (isExpanded) {
			convertView.findViewWithTag("bottomhdrline")
					.setVisibility(View.VISIBLE);
			hint_expand_or_collapse_tv.setText(c.getString(R.string.tap_to_collapse_list_label));

		} else {
			convertView.findViewWithTag("bottomhdrline").setVisibility(
					View.GONE);

			hint_expand_or_collapse_tv.setText(c.getString(R.string.tap_to_expand_list_label));

		}

		holder.title.setText(headerText);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, not stable keys, so they can change when the lists change.
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	class GroupHolder {
		TextView title;

	}

}
