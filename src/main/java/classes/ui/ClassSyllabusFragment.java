/*
 * Shows the current class's syllabus: one section per "sy" entry, each with a header and an HTML
 * body in a WebView, plus an optional downloadable syllabus file from "syf". loadSyllabusFiles
 * wraps the file in a one-entry resources list tagged as group 1, and ResourceAdapter displays it.
 * Tapping the file starts a download under a spinner dialog. When there are no sections and no
 * file, an empty message and a divider are shown instead.
 */
package classes.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.classes.TeacherClassDetailsActivity;
import com.renlavel.ui.UIUtils;

import app.common.AppUtils;
import app.common.ExternalLinkWebViewClient;
import app.dialog.DownloadFragment;
import app.dialog.SpinnerDialogFragment;
import app.planner.HomeworkStore;
import app.event.view.ResourceAdapter;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassSyllabusFragment extends DownloadFragment {

    TextView titleView;
    TextView descriptionView;
    ListView listView;

    SpinnerDialogFragment progressDialog;
    ArrayList resources = null;
    public int selectedPosition;

    public static ClassSyllabusFragment newInstance(String classId) {
        ClassSyllabusFragment newFragment = new ClassSyllabusFragment();

        Bundle args = new Bundle();
        args.putString("id", classId);
        newFragment.setArguments(args);

        return newFragment;
    }

    /**
     * Replaces resources with a list holding only c, tagged as a file so that onResourceClicked
     * downloads it; the tags are written into c itself.
     */
    private void loadSyllabusFiles(JSONObject c) {
        resources = new ArrayList();
        try {
            c.put("_groupId", 1);
            c.put("_group", "Files");
            resources.add(c);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onResourceClicked(AdapterView parent, View v, int position, long rowid) {
        selectedPosition = position;

        // loadSyllabusFiles always tags group 1, so the syllabus file takes the download branch;
        // the link branch serves only entries with another "_groupId".
        int groupId = 1;

        // When resources is null, the file is looked up again. The homework with the "id" argument
        // must have an "r" array, and its "k" must name a class in the HomeworkStore class map;
        // that class's "syf" is then loaded. If any step finds nothing, resources stays null.
        if (resources == null) {
            // refetch the class and load its syf attachment
            Bundle args = getArguments();
            String id = args.getString("id");

            JSONObject homework = HomeworkStore.getHomeworkById(getActivity(), id);

            // This local JSONArray shadows the field of the same name; only loadSyllabusFiles
            // assigns the field.
            JSONArray resources = homework.optJSONArray("r");

            if (resources != null) {
                String clsId = homework.optString("k");
                if (clsId != null) {
                    Map teacherClasses = HomeworkStore.getClassMap(getActivity());
                    JSONObject clsObject = (JSONObject) teacherClasses.get(clsId);

                    if (clsObject != null) {
                        loadSyllabusFiles(clsObject.optJSONObject("syf"));
                    }
                }
            }
        }

        JSONObject item = (JSONObject) resources.get(position);

        if (item.optInt("_groupId", 1) == groupId) {

            try {
                String url = item.getString("u");
                String type = item.getString("c");
                FragmentTransaction fm = getFragmentManager().beginTransaction();
                progressDialog = SpinnerDialogFragment.newInstance(null, "Downloading");
                // Calling show with a transaction adds the dialog and commits it. The task then
                // receives the URL and the MIME type "c" and runs on the thread pool.
                progressDialog.show(fm, "dialog");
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
            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // The class object comes from the hosting activity, not from the "id" argument.
        JSONObject homework = TeacherClassDetailsActivity.getCurrentClass(getActivity());


        View view = inflater.inflate(R.layout.fragment_classes_syllabus, container, false);

        titleView = view.findViewById(R.id.title);
        titleView.setText(homework.optString("t", ""));

        descriptionView = view.findViewById(R.id.description);
        descriptionView.setText(homework.optString("td", ""));

        // set once any syllabus section or file is shown
        boolean tada = false;


        final LinearLayout container2 = view.findViewById(R.id.sectionRoot);

        // Sections are inflated and appended to sectionRoot in array order, with their children
        // found by the tags sectHeader and sectWebView. An entry lacking "h" or "t" is skipped
        // while the rest still show.
        JSONArray syEntries = homework.optJSONArray("sy");
        if (syEntries != null && syEntries.length() > 0) {
            tada = true;
            for (int i = 0; i < syEntries.length(); i++) {

                try {
                    JSONObject syEntry = syEntries.getJSONObject(i);

                    final View hr = inflater.inflate(R.layout.view_syllabus_section, null);
                    TextView header = hr.findViewWithTag("sectHeader");
                    WebView webView = hr.findViewWithTag("sectWebView");
                    header.setText(syEntry.getString("h"));
                    // The body in "t" is HTML; it is wrapped by AppUtils.wrapHtml and loaded with
                    // no base URL.
                    webView.loadDataWithBaseURL(null, AppUtils.wrapHtml(view.getContext(), syEntry.getString("t")), "text/html", "utf-8", null);
                    webView.setWebViewClient(new ExternalLinkWebViewClient());

                    container2.addView(hr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        // check syf field
        if (!homework.isNull("syf")) {

            // isNull is true both when "syf" is absent and when it holds JSON null, so only a
            // present value gets here.
            loadSyllabusFiles(homework.optJSONObject("syf"));

            if (resources != null && resources.size() > 0) {
                tada = true;
                View plan = view.findViewById(R.id.plan);
                plan.setVisibility(View.VISIBLE);
                listView = (ListView) view.findViewById(R.id.resourceList);

                // The same resources list backs this adapter and onResourceClicked, so position 0
                // is the syllabus file.
                ResourceAdapter adapter = new ResourceAdapter(getActivity(), 0, resources);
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
            }
        }

        // tada is still false only when there were no sections and no syllabus file; the empty
        // message and a divider then fill the section area.
        if (!tada) {
            final TextView emptyPlan = view.findViewById(R.id.empty_message);
            emptyPlan.setVisibility(View.VISIBLE);


            final View hr = UIUtils.createDivider(getActivity());
            container2.addView(hr);
        }

        return view;
    }
}
