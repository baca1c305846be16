/*
 * Adapts a JSONArray of class objects into rows for a StickyListHeaders list, grouping rows by
 * each item's numeric "hId" and labeling each group with its "header" text. Each row shows a title
 * and description and exactly one action state. That state is a drop button for classes
 * HomeworkStore already holds, an enroll button for open joinable classes, or a status message for
 * classes that cannot be joined or have ended. Button taps go to the ClassActionListener with the
 * row's class id and the adapter's own classId.
 */
package classes.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasato.widget.Button;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppUtils;
import app.planner.HomeworkStore;
import com.renlavel.R;
import com.renlavel.ui.ThemeColors;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ClassListAdapter2 extends BaseAdapter implements StickyListHeadersAdapter {
    public LayoutInflater inflater;
    /**
     * Passed unchanged as the last argument of every listener call, the parameter the interface
     * names teacherId.
     */
    String classId = null;
    private JSONArray items;
    ClassActionListener listener;

    public ClassListAdapter2(Context context, JSONArray items, String classId, ClassActionListener listener) {
        super();
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.classId = classId;
        this.listener = listener;

    }

    /**
     * Items without a numeric "hId" are logged and fall under header id 0, sharing that group.
     */
    @Override
    public long getHeaderId(int position) {
        try {
            return items.getJSONObject(position).getLong("hId");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Reuses a recycled header view through its ClassHeaderHolder tag, so findViewById and the
     * theme color run only when a header is first inflated.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ClassHeaderHolder holder = null;
        if (convertView == null) {
            holder = new ClassHeaderHolder();
            convertView = inflater.inflate(R.layout.list_class_header_row, null);

            holder.header = (TextView) convertView.findViewById(R.id.textView);
            holder.header.setTextColor(ThemeColors.getPrimaryColor(convertView.getContext()));

            convertView.setTag(holder);
        } else {
            holder = (ClassHeaderHolder) convertView.getTag();
        }

        try {
            holder.header.setText(items.getJSONObject(position).optString("header"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // A null array counts as empty.
        return items != null ? items.length() : 0;
    }

    /**
     * @see android.widget.ListAdapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Returns the raw element at the position, or null when it cannot be read.
        try {
            return items.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @see android.widget.ListAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an item's id changes if the array is reordered.
        return position;
    }

    /**
     * Rows are recycled, so every branch below sets the visibility of the drop button, the enroll
     * button and the status text. Leaving one out would show a control from a previous row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.class_row, null);
        }

        try {
            // A missing "t" or "i" throws here, and the row is returned with only the parts bound
            // before the failure.
            final JSONObject item = items.getJSONObject(position);
            ((TextView) convertView.findViewById(R.id.title)).setText(item.getString("t"));

            TextView description = ((TextView) convertView.findViewById(R.id.description));
            // optString gives "" for a missing "d", so the description is hidden both when the
            // value is missing and when it is empty.
            if ("".equals(item.optString("d"))) {
                description.setVisibility(View.GONE);
            } else {
                description.setVisibility(View.VISIBLE);
                description.setText(item.getString("d"));
            }

            Button drop = ((Button) convertView.findViewById(R.id.drop_button));
            Button enroll = ((Button) convertView.findViewById(R.id.enroll_button));
            TextView status = ((TextView) convertView.findViewById(R.id.status));

            // Membership in HomeworkStore decides the state first, so an enrolled class shows Drop
            // even after its end date or with "cnj" set.
            if (HomeworkStore.hasClass(convertView.getContext(), item.getString("i"))) {
                drop.setVisibility(View.VISIBLE);
                drop.setTag(item.getString("i"));
                drop.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String id = (String) view.getTag();
                        listener.dropClass(view.getContext(), id, ClassListAdapter2.this.classId);

                    }
                });
                enroll.setVisibility(View.GONE);
                status.setVisibility(View.GONE);
            } else {
                //if cnj is true this class can't be joined
                //if end date before now, can't be joined
                Date endDate = AppUtils.parseUtcDate(item.optString("e", "2999-08-30"));
                Date today = new Date();
                // A missing "e" defaults to a far-future date, so a class without an end date
                // counts as still open. Because compareTo must be positive, an end instant equal
                // to now counts as ended.
                if (endDate.compareTo(today) > 0) {
                    // optBoolean returns false when "cnj" is absent, so a class is joinable unless
                    // the flag is set to true.
                    if (!item.optBoolean("cnj")) {

                        enroll.setVisibility(View.VISIBLE);
                        enroll.setTag(item.getString("i"));

                        enroll.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                String id = (String) view.getTag();
                                listener.enrollClass(view.getContext(), id, ClassListAdapter2.this.classId);
                            }


                        });
                        status.setVisibility(View.GONE);
                        drop.setVisibility(View.GONE);
                    } else {
                        status.setText("Contact your teacher to be added to this class.");
                        status.setVisibility(View.VISIBLE);
                        enroll.setVisibility(View.GONE);
                        drop.setVisibility(View.GONE);
                    }

                } else {

                    // For example, an "e" in the past gives "Class ended " followed by that date
                    // in AppUtils' month-day-year format.
                    status.setText("Class ended " + AppUtils.formatMonthDayYearAgain(convertView.getContext(), endDate));
                    status.setVisibility(View.VISIBLE);
                    enroll.setVisibility(View.GONE);
                    drop.setVisibility(View.GONE);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Holds the header TextView in the header view's tag for reuse.
     */
    class ClassHeaderHolder {
        TextView header;
    }
}
