/*
 * Shows the current class's title, description and a sticky-header list of its files and links,
 * and opens an entry when it is tapped. loadResources flattens the class's "fi" and "ln" arrays
 * into the resources list and tags each entry with the "_groupId" and "_group" that
 * ClassResourceAdapter reads. Tapping a file starts a download under a progress dialog; tapping a
 * link opens it with ACTION_VIEW.
 */
package classes.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.classes.TeacherClassDetailsActivity;

import app.dialog.DownloadFragment;
import app.dialog.SpinnerDialogFragment;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassResourcesFragment extends DownloadFragment {

    TextView titleView;
    TextView descriptionView;
    ArrayList resources;

    StickyListHeadersListView listView;

    SpinnerDialogFragment progressDialog;
    public int selectedPosition;

    /**
     * The class id goes into the arguments under "id", but onCreateView reads the class from
     * TeacherClassDetailsActivity.
     */
    public static ClassResourcesFragment newInstance(String classId) {
        ClassResourcesFragment newFragment = new ClassResourcesFragment();

        Bundle args = new Bundle();
        args.putString("id", classId);
        newFragment.setArguments(args);

        return newFragment;
    }


    /**
     * Files are added first (group 1), then links (group 2), so each group is one contiguous run
     * for the sticky headers. The tags are written into the class's own JSON objects, not copies.
     * A JSONException stops only the loop for its own array: a bad file entry drops the files
     * after it, but the links are still added.
     */
    private void loadResources(JSONObject c) {
        resources = new ArrayList();
        JSONArray files = c.optJSONArray("fi");
        JSONArray links = c.optJSONArray("ln");

        if (files != null && files.length() != 0) {
            try {
                for (int i = 0; i < files.length(); i++) {
                    JSONObject item = files.getJSONObject(i);
                    item.put("_groupId", 1);
                    item.put("_group", "Files");
                    resources.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        try {
            if (links != null && links.length() != 0) {
                for (int i = 0; i < links.length(); i++) {
                    JSONObject item = links.getJSONObject(i);
                    item.put("_groupId", 2);
                    item.put("_group", "Links");
                    resources.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * position indexes resources directly, which matches the adapter because the adapter holds
     * this same list. When resources is null, the list is first rebuilt from the current class.
     */
    public void onResourceClicked(AdapterView parent, View v, int position, long rowid) {
        selectedPosition = position;

        if (resources == null) {
            JSONObject homework = TeacherClassDetailsActivity.getCurrentClass(getActivity());
            loadResources(homework);
        }

        JSONObject item = (JSONObject) resources.get(position);

        // Entries without "_groupId" count as files. Downloads need both "u" and "c"; if either is
        // missing, nothing is started and no progress dialog is shown.
        if (item.optInt("_groupId", 1) == 1) {

            try {
                String url = item.getString("u");
                String type = item.getString("c");
                // The spinner dialog is added and committed before the task starts. The task
                // receives the URL and the MIME type and runs on the shared thread pool, not the
                // serial AsyncTask queue.
                FragmentTransaction fm = getFragmentManager().beginTransaction();
                progressDialog = SpinnerDialogFragment.newInstance(null, "Downloading");
                fm.add(progressDialog, "progress");
                fm.commit();
                new DownloadTask(progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url, type});
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getString("u")));
                startActivity(browserIntent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                // When no app can handle the URI, the failure is only logged and the tap shows
                // nothing.
                Log.e("ClassResourcesFragment", "no viewer for link", e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The class object comes from the hosting activity, not from the "id" argument.
        JSONObject homework = TeacherClassDetailsActivity.getCurrentClass(getActivity());


        View view = inflater.inflate(R.layout.fragment_classes_resources, container, false);
        titleView = view.findViewById(R.id.title);
        titleView.setText(homework.optString("t", ""));

        descriptionView = view.findViewById(R.id.description);
        descriptionView.setText(homework.optString("td", ""));

        loadResources(homework);

        listView = view.findViewById(R.id.resourceList);

        // loadResources never sets "_isempty", so this list has no placeholder rows; a class with
        // no resources is handled by the empty view below.
        ClassResourceAdapter adapter = new ClassResourceAdapter(getActivity(), resources);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long rowid) {
                if (App.debugLogging)
                    Toast.makeText(getActivity(), position + "", Toast.LENGTH_SHORT).show();
                onResourceClicked(parent, v, position, rowid);
            }

        });

        View emptyView = view.findViewById(R.id.empty_message);

        // The empty message replaces the list when the class has neither files nor links.
        if (resources != null && resources.size() != 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        return view;
    }
}
