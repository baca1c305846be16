/*
 * Shows teacher search results as a list under a header row that names the query or says none were
 * found. onCreateView prepares the teacher objects with SchoolDetailsFragment.prepTeacherObjects,
 * then hands them to SchoolTeacherListItemAdapter. Tapping a row logs a "teacher-chosen" event and
 * opens that teacher's details.
 */
package com.renlavel.search;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.classes.SchoolTeacherListItemAdapter;
import com.renlavel.schools.SchoolDetailsFragment;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists teacher results under a header row.
 */
public class SearchTeacherResultsListFragment extends Fragment
{
    JSONArray teachers;
    boolean areMore;
    Context c;
    String q;

    /**
     * Leaves teachers and q null, so onCreateView shows the no-results header.
     */
    public SearchTeacherResultsListFragment()
    {
    }

    public SearchTeacherResultsListFragment(Context c, String q, JSONArray teachers, boolean areMore)
    {
        this.teachers = teachers;
        this.areMore = areMore;
        this.c = c;
        this.q = q;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Reuses the school results layout for its resultslist ListView.
        View vfrag = inflater.inflate(R.layout.search_schools_list_fragment, container, false);


        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.homework_list_group_header, null);

        ListView list = (ListView) vfrag.findViewById(R.id.resultslist);

        TextView resultsHeader = (TextView) v.findViewById(R.id.hw_list_header_text);

        // A null or empty array gets the no-results header.
        if (teachers == null || teachers.length() == 0)
        {
            resultsHeader.setText("No teachers found for " + q);
        }
        else
        {
            resultsHeader.setText("Teachers for " + q);
        }

        list.addHeaderView(v);

        // Teachers are prepared before the adapter is built, so the adapter sees the prepared
        // objects.
        SchoolDetailsFragment.prepTeacherObjects(teachers);

        list.setAdapter(new SchoolTeacherListItemAdapter(c, teachers));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
            {
                try
                {
                    // position 0 is the header row
                    JSONObject q = teachers.getJSONObject(position - 1);

                    // The event label joins "f" and "l" with a colon, as in "Ann:Lee"; optString
                    // gives "" for a missing key, leaving just ":".
                    App.getTracker(c).trackEvent("search", "teacher-chosen", q.optString("f") + ":" + q.optString("l"), 1L);


                    NavDialogUtils.openTeacherDetails(getActivity(), q);

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

        return vfrag;
    }
}
