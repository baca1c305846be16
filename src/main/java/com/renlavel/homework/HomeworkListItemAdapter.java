/*
 * Array adapter for homework rows that delegates each row to the shared static builder in
 * HomeworkGroupsListItemAdapter, with calendar mode off so recycled views are reused. The list
 * given to the constructor is both the adapter's backing data and the list rows are read from.
 */
package com.renlavel.homework;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renlavel.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeworkListItemAdapter extends ArrayAdapter<JSONObject> {

    private ArrayList<JSONObject> items;
    private Context context;
    int dtTmText;
    int dtTmDueText;
    int dtTmUpcomingText;
    int dtTmCompletedText;

    public HomeworkListItemAdapter(Context context, int textViewResourceId,
                                   ArrayList<JSONObject> objects) {
        super(context, textViewResourceId, objects);

        this.items = objects;
        this.context = context;
        // The four date colours are parsed once at construction; a resource string parseColor
        // cannot read makes the constructor throw.
        dtTmText = Color.parseColor(context.getResources().getString(
                R.color.primary_text_color));
        dtTmDueText = Color.parseColor(context.getResources().getString(
                R.color.due_hwk_text));
        dtTmUpcomingText = Color.parseColor(context.getResources().getString(
                R.color.upcoming_hwk_text));
        dtTmCompletedText = Color.parseColor(context.getResources().getString(
                R.color.completed_hwk_text));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        JSONObject item = items.get(position);

        // The inflater is fetched from the stored context for each row.
        return HomeworkGroupsListItemAdapter.getHomeworkListItem(v, ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)), item, false);
    }

}
