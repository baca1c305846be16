/*
 * Feeds a StickyListHeadersListView from a JSONArray of teacher objects: each row shows "_name",
 * an optional "_t" description and an avatar. Section headers come from each element's "hId" and
 * "header" fields, so rows next to each other with the same "hId" share one header.
 * setTeacherAvatar is static and is also used by the teacher details activity.
 */
package com.renlavel.classes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.brasato.util.BrasatoUtils;
import com.koushikdutta.urlimageviewhelper.CustUrlImageViewHelper;
import com.renlavel.App;
import com.renlavel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolTeacherListItemAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    protected static final String LOG_TAG = "SchoolTeacherClssListItemAdapter";
    private JSONArray teachers;
    String schoolid;
    public LayoutInflater inflater;
    SchoolTeacherClassJoinLeaveInterface activity;
    Drawable defaultimg;

    public SchoolTeacherListItemAdapter(Context context, JSONArray teachers) {
        inflater = LayoutInflater.from(context);
        this.teachers = teachers;
        this.defaultimg = context.getResources().getDrawable(R.drawable.menu_account);
    }

    /**
     * A null array gives an empty list instead of throwing.
     */
    public int getCount() {
        return (teachers != null ? teachers.length() : 0);
    }

    /**
     * A JSON error while reading the element is caught and yields null.
     */
    public Object getItem(int position) {
        Object o;
        try {
            o = teachers.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
            o = null;
        }
        return o;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reads the section id from "hId". A missing or non-numeric value or a non-object element
     * gives 0, the same id as the first term; e.g. {hId:2} gives 2.
     */
    @Override
    public long getHeaderId(int position) {
        long ret = 0;
        try {
            ret = teachers.getJSONObject(position).getLong("hId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The holder kept in the view's tag saves the findViewById lookup when a header view is
        // reused.
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.homework_list_group_header, null);
            holder.text = (TextView) convertView.findViewById(R.id.hw_list_header_text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        try {
            // A missing "header" shows an empty header.
            holder.text.setText(teachers.getJSONObject(position).optString("header"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            v = inflater.inflate(R.layout.teacher_list_item_checkable, null);

        }

        // "_name" is read with getString, so a row without it throws; the exception is caught, and
        // the rest of a reused view keeps its earlier text and avatar.
        try {
            JSONObject clz = teachers.getJSONObject(position);
            TextView name = (TextView) v.findViewById(R.id.name);
            name.setText(clz.getString("_name"));
            TextView info = (TextView) v.findViewById(R.id.info);
            String desc = clz.optString("_t");
            if ("".equals(desc)) {
                info.setVisibility(View.GONE);
            } else {
                info.setVisibility(View.VISIBLE);
                info.setText(clz.getString("_t"));
            }
            ImageView avatar = (ImageView) v.findViewById(R.id.teacherAvatar);
            setTeacherAvatar(v.getContext(), avatar, defaultimg, clz);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return v;

    }

    /**
     * A blank "a" URL shows defaultImg; any other value is loaded as a circle-cut image, and the
     * URL is logged only in debug builds.
     */
    public static void setTeacherAvatar(Context c, ImageView target, Drawable defaultImg, JSONObject teacher) {
        String avurl = teacher.optString("a");
        if (!BrasatoUtils.isBlankString(avurl)) {
            if (App.isDebug) {
                Log.d(LOG_TAG, "Avatar: " + avurl);
            }
            CustUrlImageViewHelper.setCircleCutUrlDrawable(target, avurl);

        } else {
            target.setImageDrawable(defaultImg);
        }
    }

    class HeaderViewHolder {
        TextView text;
    }

}
