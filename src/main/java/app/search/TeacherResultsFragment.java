/*
 * Shows teacher search results under a header that names the query. Before binding, each teacher
 * gets its derived display keys from SchoolDetailsFragment.addDisplayFieldsToAll, and the array
 * goes to a TeacherListAdapter. Tapping a row sends a tracker event and opens that teacher's
 * details.
 */
package app.search;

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

import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.ActivityNavigator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.school.SchoolDetailsFragment;
import classes.ui.TeacherListAdapter;

public class TeacherResultsFragment extends Fragment {


    JSONArray results;
    boolean expanded;
    String query;

    Context context;

    /**
     * Stores the arguments directly in fields rather than in an arguments bundle.
     */
    public static TeacherResultsFragment newInstance(Context context, String query, JSONArray results, boolean expanded) {
        TeacherResultsFragment trf = new TeacherResultsFragment();

        trf.results = results;
        trf.expanded = expanded;
        trf.context = context;
        trf.query = query;
        return trf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vg = inflater.inflate(R.layout.todo_listfragment, container, false);

        LinearLayout header = (LinearLayout) inflater.inflate(R.layout.header, null);

        ListView listView = vg.findViewById(R.id.todo_lv);

        TextView tv = header.findViewById(R.id.hvtASsignment);
        tv.setBackgroundColor(Color.WHITE);

        // Null results change only the header text here; the null array is passed on as it is to
        // the display-field helper and the adapter.
        if (null != results && results.length() != 0) {
            tv.setText("Teachers for \"" + query + "\"");
        } else {
            tv.setText("No teachers found for \"" + query + "\"");
        }
        listView.addHeaderView(header);
        SchoolDetailsFragment.addDisplayFieldsToAll(results);
        TeacherListAdapter tla = new TeacherListAdapter(context, results);
        listView.setAdapter(tla);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    // Subtracting 1 skips the header row, so a header tap gives -1, which throws
                    // and is only printed.
                    JSONObject teacher = results.getJSONObject(position - 1);

                    // Records the choice under category "search" with a "first:last" label and
                    // value 1 before navigating.
                    App.getTracker(context).sendEventNoContextWithValue("search", "teacher-chosen", teacher.optString("f") + ":" + teacher.optString("l"), 1L);
                    ActivityNavigator.openSchoolTeacherDetails(TeacherResultsFragment.this.getActivity(), teacher);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        return vg;
    }
}
