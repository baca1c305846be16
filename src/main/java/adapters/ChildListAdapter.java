/*
 * Rows for the parent screen's list of children. Each item is a child record from the user
 * object's "children" array, named like a user: a row shows the first and last name ("f", "l"),
 * or the username ("u") when both are blank, and the username below it.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.common.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChildListAdapter extends ArrayAdapter {
    private ArrayList children;
    private Context context;

    public ChildListAdapter(Context ctx, int textViewResourceId, ArrayList children) {
        super(ctx, textViewResourceId, children);
        this.children = children;
        this.context = ctx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        JSONObject child = (JSONObject) children.get(position);
        String name = (child.optString("f") + " " + child.optString("l")).trim();
        if (AppUtils.isBlank(name)) {
            name = child.optString("u");
        }
        ((TextView) v.findViewById(android.R.id.text1)).setText(name);
        ((TextView) v.findViewById(android.R.id.text2)).setText(child.optString("u"));
        return v;
    }
}
