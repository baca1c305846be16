/*
 * Rows for the account screen's guardian list. Each item is a guardian record as the server sends
 * it under "grds", with the person under "usr"; a row shows the first and last name ("f", "l"),
 * or the email when both are blank, and the email ("e") below it.
 */
package guardians;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.common.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class GuardianAdapter extends ArrayAdapter {
    private ArrayList guardians;
    private Context context;

    public GuardianAdapter(Context ctx, int textViewResourceId, ArrayList guardians) {
        super(ctx, textViewResourceId, guardians);
        this.guardians = guardians;
        this.context = ctx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        JSONObject person = ((JSONObject) guardians.get(position)).optJSONObject("usr");
        if (person == null) {
            person = new JSONObject();
        }
        String name = (person.optString("f") + " " + person.optString("l")).trim();
        if (AppUtils.isBlank(name)) {
            name = person.optString("e");
        }
        ((TextView) v.findViewById(android.R.id.text1)).setText(name);
        ((TextView) v.findViewById(android.R.id.text2)).setText(person.optString("e"));
        return v;
    }
}
