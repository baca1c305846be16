/*
 * Lists school search results under a header that names the query, with a styled footer below.
 * Before binding, each result gets an "_info" line built from its "c", "st" and "pc" values, and
 * the results go to an AttachmentViews adapter. Tapping a row opens that school's details with the
 * result serialized as JSON.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brasato.widget.Button;
import com.renlavel.R;
import com.renlavel.ActivityNavigator;
import com.renlavel.ui.ThemeColors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import classes.ui.AttachmentViews;

public class SearchResultsFragment extends Fragment {


    JSONArray results;
    boolean expanded;
    Context context;
    String query;

    /**
     * Stores the arguments directly in fields rather than in an arguments bundle.
     */
    public static SearchResultsFragment newInstance(Context context, String query, JSONArray results, boolean expanded) {
        SearchResultsFragment srf = new SearchResultsFragment();
        srf.query = query;
        srf.context = context;
        srf.results = results;
        srf.expanded = expanded;
        return srf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vg = inflater.inflate(R.layout.todo_listfragment, container, false);

        LinearLayout header = (LinearLayout) inflater.inflate(R.layout.header, null);


        TextView tv = header.findViewById(R.id.hvtASsignment);
        tv.setBackgroundColor(Color.WHITE);

        // A null result array is replaced by an empty one, so the loop and the adapter always have
        // an array.
        if (null != results && results.length() != 0) {
            tv.setText("School results for \"" + query + "\"");
        } else {
            if (null == results)
                results = new JSONArray();
            tv.setText("No schools found matching \"" + query + "\"\nPlease try again.");
        }
        ListView listView = vg.findViewById(R.id.todo_lv);
        listView.addHeaderView(header);
        JSONObject item;
        // Builds "_info", for example c "Springfield", st "IL", pc "62701" gives "Springfield, IL
        // - 62701". A null or empty "st" gives "Springfield - 62701". A missing "c" or "pc"
        // throws, so that item is printed and left without "_info".
        for (int i = 0; i < results.length(); i++) {
            try {
                item = results.getJSONObject(i);
                String info = item.getString("c");
                if (!item.isNull("st") && !"".equals(item.getString("st"))) {
                    info += ", " + item.getString("st");
                }
                info += " - " + item.getString("pc");
                item.put("_info", info);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The adapter uses the context passed to newInstance, not the inflater's.
        listView.setAdapter(new AttachmentViews(context, results));

        LinearLayout footer = (LinearLayout) inflater.inflate(R.layout.todolist_footer, null);
        Button b = footer.findViewById(R.id.todoList_button2);
        ThemeColors.styleButton(b);
        b = footer.findViewById(R.id.teacherList_button1);
        ThemeColors.styleButton(b);

        listView.addFooterView(footer);
        listView.setFooterDividersEnabled(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    // Subtracting 1 skips the header row. Header and footer taps give out-of-range
                    // indexes, which throw and are only printed.
                    JSONObject item = results.getJSONObject(position - 1);

                    // The view's context is cast to Activity, and the result is passed on as its
                    // JSON string.
                    ActivityNavigator.openSchoolDetails((Activity) view.getContext(), item.toString(), null);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        return vg;
    }
}
