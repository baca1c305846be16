/*
 * Shows school search results as a list with a header row naming the query, or saying none
 * matched, and a footer holding contact-us and manual-add buttons. onCreateView first writes an
 * "_info" string into each school object, then binds "n" and "_info" to two text views through
 * JSONArrayAdapter. Tapping a row opens that school's details with its JSON.
 */
package com.renlavel.search;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasato.util.JSONArrayAdapter;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.ui.ThemeHelper;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.ListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSchoolResultsListFragment extends Fragment
{
    JSONArray schools;
    String q;
    Context c;

    boolean areMore;

    /**
     * Leaves schools and q null, so onCreateView takes the no-results branch and adds no rows.
     */
    public SearchSchoolResultsListFragment()
    {
    }

    public SearchSchoolResultsListFragment(Context c, String q, JSONArray schools, boolean areMore)
    {
        this.q = q;
        this.c = c;
        this.schools = schools;
        this.areMore = areMore;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View vfrag = inflater.inflate(R.layout.search_schools_list_fragment, container, false);

        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.homework_list_group_header, null);

        TextView resultsHeader = (TextView) v.findViewById(R.id.hw_list_header_text);
        // A null or empty array gets the no-results header.
        if (schools == null || schools.length() == 0)
        {
            resultsHeader.setText("No schools found matching \"" + q + "\"\nPlease try again.");
        }
        else
        {
            resultsHeader.setText("School results for \"" + q + "\"");
        }

        ListView list = (ListView) vfrag.findViewById(R.id.resultslist);

        // The header goes in before setAdapter, which older ListView versions require.
        list.addHeaderView(v);

        // add _info obj
        for (int i = 0; schools != null && i < schools.length(); i++)
        {
            try
            {
                // This local q shadows the query field q inside the loop.
                JSONObject q = schools.getJSONObject(i);
                // For c "Springfield", st "IL", pc "62701" the info is "Springfield, IL - 62701";
                // a null, missing or empty st gives "Springfield - 62701". A missing c or pc
                // throws, that school gets no "_info", and the loop goes on.
                String info = q.getString("c");
                if (!q.isNull("st") && !"".equals(q.getString("st")))
                {
                    info += (", " + q.getString("st"));
                }
                info += (" - " + q.getString("pc"));
                q.put("_info", info);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // Key "n" fills schoolname and "_info" fills schoolInfo in each row.
        list.setAdapter(new JSONArrayAdapter(c,
                schools, R.layout.search_school_list_item_checkable, new String[]{"n", "_info"}, new int[]{R.id.schoolname, R.id.schoolInfo}));

        LinearLayout v2 = (LinearLayout) inflater.inflate(R.layout.search_cant_find_school_frag, null);

        Button contactUsButton = (Button) v2.findViewById(R.id.contact_us);
        Button addManual = (Button) v2.findViewById(R.id.add_class_manual);

        ThemeHelper.themeBlueButton(contactUsButton);
        ThemeHelper.themeBlueButton(addManual);

        list.addFooterView(v2);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
            {
                try
                {
                    // position 0 is the header row
                    JSONObject q = schools.getJSONObject(position - 1);
                    // Passes the school as a JSON string; the row's context is cast to Activity.
                    NavDialogUtils.openSchoolDetails((Activity) v.getContext(), q.toString(), null);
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
