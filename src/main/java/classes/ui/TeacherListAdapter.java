/*
 * Builds teacher rows from teacher JSON objects, both for a StickyListHeaders list grouped by
 * "hId" and through static helpers that ClassDetailsFragment uses to draw a single teacher row.
 * The display name comes from teacherName unless a "_name" override is set. The subtitle comes
 * from "_t" or from the teacher's subject entries, and Picasso loads the avatar from "a" when it
 * is present. getView builds a fresh row for each position through createTeacherView and
 * bindTeacherToSubject.
 */
package classes.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.ui.ThemeColors;
import com.renlavel.ui.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppUtils;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.squareup.picasso.Picasso;

public class TeacherListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    public LayoutInflater inflater;
    Context context;
    private JSONArray items;

    public TeacherListAdapter(Context context, JSONArray items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A non-empty "k" replaces the whole name. Otherwise first name "f" and last name "l" are
     * joined by a space, with "r" placed in front and "sf" after when present. For example, f
     * "Ann", l "Lee", r "Dr." and sf "PhD" give "Dr. Ann Lee PhD", and adding k "Coach" gives
     * "Coach". With f and l both missing, the base name is a single space.
     */
    public static String teacherName(Context context, JSONObject teacher) {
        String name = teacher.optString("f") + " " + teacher.optString("l");


        if (!"".equals(teacher.optString("k", ""))) {
            name = teacher.optString("k");
        } else {
            if (!"".equals(teacher.optString("r", ""))) {
                name = teacher.optString("r") + " " + name;
            }
            if (!"".equals(teacher.optString("sf", ""))) {
                name = name + " " + teacher.optString("sf");
            }
        }
        return name;
    }

    /**
     * Passes null for both the view and the subject, so a new row is always inflated. With no
     * subject to match, the subtitle comes from "_t", the first subject entry or "ci".
     */
    public static View bindTeacher(Context context, View view, JSONObject teacher) {
        return bindTeacherToSubject(context, null, teacher, null);
    }

    /**
     * Fills a row from teacher JSON, inflating one when view is null. When "_t" is empty, the "s"
     * array is searched for an entry whose "s" equals subject, and the last match wins since the
     * loop does not stop. Without a non-empty match it takes the first entry's "t", or the "t" of
     * "ci" when "s" is missing or empty. Example: subject "math" with s
     * [{s:"sci",t:"Biology"},{s:"math",t:"Algebra"}] gives "Algebra", while subject "art" gives
     * "Biology".
     */
    public static View bindTeacherToSubject(Context context, View view, JSONObject teacher, String subject) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.list_school_class_list_item, null);
        }
        TextView name = ((TextView) view.findViewById(R.id.title));
        if ("".equals(teacher.optString("_name", ""))) {
            name.setText(teacherName(context, teacher));
        } else {
            name.setText(teacher.optString("_name"));
        }

        TextView subjectTextView = ((TextView) view.findViewById(R.id.description));
        String subjectStr = teacher.optString("_t", "");
        if ("".equals(subjectStr)) {
            //populate subject string based on subject in teacher record (if available)
            String defaultTeacherName = "";
            JSONArray subjects = teacher.optJSONArray("s");
            if (subjects != null && !AppUtils.isBlank(subject)) {
                for (int i = 0; i < subjects.length(); i++) {
                    JSONObject subj = subjects.optJSONObject(i);
                    if (subj.optString("s", "").equals(subject)) {
                        defaultTeacherName = subj.optString("t");
                    }
                }
            }
            if (defaultTeacherName.equals("")) {
                if (subjects != null && subjects.length() > 0) {
                    defaultTeacherName = subjects.optJSONObject(0).optString("t", "");

                } else {
                    JSONObject classInfo = teacher.optJSONObject("ci");
                    if (classInfo != null) {
                        defaultTeacherName = classInfo.optString("t", "");
                    }
                }
            }
            subjectStr = defaultTeacherName;
        }
        if ("".equals(subjectStr)) {

            subjectTextView.setVisibility(View.GONE);
            // With no subtitle, the title gets a fixed 45dp height, converted to pixels for the
            // device density.
            name.setHeight((int) UIUtils.dpToPixels(context, 45));
        } else {
            subjectTextView.setVisibility(View.VISIBLE);
            subjectTextView.setText(subjectStr);
        }

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        View placeHolder = (com.brasato.widget.TextView) view.findViewById(R.id.icon_label);
        String image = teacher.optString("a");
        // A blank "a" shows the placeholder label instead of the image view; a non-blank one is
        // loaded asynchronously by Picasso into the icon.
        if (!AppUtils.isBlank(image)) {
            if (App.debugLogging) {
                Log.d("SchoolTeacherClssLi", "Avatar: " + image);
            }
            Picasso.with(view.getContext()).load(image).into(icon);
            icon.setVisibility(View.VISIBLE);
            placeHolder.setVisibility(View.GONE);

        } else {
            icon.setVisibility(View.GONE);
            placeHolder.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public static View createTeacherView(Context context, JSONObject teacher) {
        return bindTeacher(context, null, teacher);

    }


    /**
     * Loads the avatar from "a" only when it is not blank; otherwise the ImageView keeps its
     * current image.
     */
    public static void loadAvatar(Context c, ImageView avatar, JSONObject child) {
        String image = child.optString("a");
        if (!AppUtils.isBlank(image)) {
            if (App.debugLogging) {
                Log.d("SchoolTeacherClssLi", "Avatar: " + image);
            }
            Picasso.with(c).load(image).into(avatar);


        }
    }

    /**
     * A missing or non-numeric "hId" is logged and grouped under header id 0.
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
     * Header views are reused through a TeacherHeaderHolder tag, and the primary theme color is
     * applied only on first inflation.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TeacherHeaderHolder holder = null;
        if (convertView == null) {
            holder = new TeacherHeaderHolder();
            convertView = inflater.inflate(R.layout.list_class_header_row, null);

            holder.header = (TextView) convertView.findViewById(R.id.textView);

            holder.header.setTextColor(ThemeColors.getPrimaryColor(convertView.getContext()));

            convertView.setTag(holder);
        } else {
            holder = (TeacherHeaderHolder) convertView.getTag();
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
        return items != null ? items.length() : 0;
    }

    /**
     * @see android.widget.ListAdapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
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
        return position;
    }

    /**
     * convertView is not reused: each call builds a new row and adds the left padding from
     * student_list_view_padding. If the item cannot be read, the incoming convertView is returned
     * unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            JSONObject teacher = items.getJSONObject(position);
            convertView = createTeacherView(context, teacher);

            convertView.setPadding(convertView.getContext().getResources().getDimensionPixelSize(R.dimen.student_list_view_padding), 0, 0, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches the header TextView in the header view's tag.
     */
    class TeacherHeaderHolder {
        TextView header;
    }
}
