/*
 * Shows a school's teacher list inside a SchoolDetailsActivity. On resume it reads the school
 * summary from the activity, takes its "s" value as the school id and looks up cached details in
 * SchoolStore. If details are cached it renders them at once. Otherwise a background task polls
 * the store up to ten times, half a second apart, and then either renders the details or shows an
 * error dialog. Rendering binds the summary through the activity, attaches a header, a teacher
 * adapter and a footer to the list view, and opens teacher details when a row is tapped.
 */
package app.school;

import app.planner.HomeworkStore;
import app.planner.SchoolStore;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brasato.widget.Button;
import com.renlavel.R;
import com.renlavel.ActivityNavigator;
import com.renlavel.schools.SchoolDetailsActivity;
import com.renlavel.ui.ThemeColors;

import app.common.ApiClient;
import app.common.AppUtils;
import app.common.ColoredTitleBuilder;
import app.common.ExternalLinkWebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import classes.ui.TeacherListAdapter;

public class SchoolDetailsFragment2 extends Fragment implements Refreshable {
    /**
     * Full details loaded from SchoolStore; its "tchr" array supplies the teachers.
     */
    JSONObject school;
    /**
     * Summary object taken from the hosting activity; its "s" value is the id used for every
     * SchoolStore lookup.
     */
    JSONObject schoolSummary;

    ApiClient dataStore;

    ListView listView;

    /**
     * Teacher array of the last rendered school; it may be null, and the click listener indexes
     * into it when a row is tapped.
     */
    JSONArray teachers;
    /**
     * Message shown in the failure dialog; it is replaced by a connection hint when polling ran
     * out of tries.
     */
    String errorMessage = "Please try again";

    /**
     * Looked up in onResume, or in showSchool when still null, and hidden once a school is
     * rendered.
     */
    ProgressBar progressBar;

    /**
     * Returns a fragment with an empty arguments bundle; all state comes from the hosting activity
     * at resume time.
     */
    public static SchoolDetailsFragment2 newInstance() {

        SchoolDetailsFragment2 sdf = new SchoolDetailsFragment2();
        sdf.setArguments(new Bundle());
        return sdf;
    }

    /**
     * Adds "_name" and "_t" to the teacher object in place. "_name" is "f" and "l" joined by a
     * space unless "k" is non-empty, in which case "k" alone is used: f "Ann", l "Lee", k "" gives
     * "Ann Lee", while k "Ms. L" gives "Ms. L". If f and l are both missing, the name is a single
     * space.
     */
    public static void addDisplayFields(JSONObject teacher) {
        String _name = teacher.optString("f", "") + " " + teacher.optString("l", "");
        String key = teacher.optString("k", "");
        if (!"".equals(key)) {
            _name = teacher.optString("k", "");
        }
        // A JSONException from put is only printed, so the teacher may be left without one or both
        // keys.
        try {
            teacher.put("_name", _name);
            JSONObject stats = teacher.optJSONObject("s");
            // "_t" is copied from the "t" value of the "s" object only when "s" is present as an
            // object.
            if (stats != null) {
                teacher.put("_t", stats.optString("t", ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null array is a no-op. An element that is not an object is printed and skipped, and the
     * loop continues with the rest.
     */
    public static void addDisplayFieldsToAll(JSONArray teachers) {

        if (teachers == null)
            return;
        for (int i = 0; i < teachers.length(); i++) {
            try {
                addDisplayFields(teachers.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs a live view and a SchoolDetailsActivity host, because both are dereferenced and cast
     * without checks. The parameter shadows the field of the same name. refresh, onResume and the
     * load task can each call this method.
     */
    private void showSchool(JSONObject school) {
        View view = getView();

        ((SchoolDetailsActivity) getActivity()).bindSchool(view, schoolSummary);

        // The buttons row is hidden because actions on this screen come from the list footer
        // instead.
        View buttons = view.findViewById(R.id.buttons);
        buttons.setVisibility(View.GONE);

        listView = view.findViewById(R.id.todo_lv);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // refresh can run before onResume has set progressBar, so it is looked up here in that
        // case.
        if (progressBar == null) {
            progressBar = view.findViewById(R.id.webProgressBar);
        }
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        // The header is inflated without a parent and is attached below only when the list has no
        // header yet.
        LinearLayout header = (LinearLayout) inflater.inflate(R.layout.header, null);
        ViewGroup group = header.findViewById(R.id.bar_background);
        group.setBackgroundColor(ThemeColors.getLightBackgroundColor(header.getContext()));

        TextView tv = header.findViewById(R.id.hvtASsignment);
        tv.setTextColor(ThemeColors.getPrimaryColor(header.getContext()));

        if (null != school) {
            teachers = school.optJSONArray("tchr");

            // Both branches use the same title; when teachers are present, the header's bottom
            // line is also hidden.
            if (teachers == null || teachers.length() == 0) {
                tv.setText("Teachers");
            } else {
                View bottomBar = header.findViewWithTag("bottomhdrline");
                bottomBar.setVisibility(View.GONE);
                tv.setText("Teachers");
            }

            // The guard stops repeated renders from stacking headers. It keeps exactly one header
            // at position 0, which the click handler relies on.
            if (listView.getHeaderViewsCount() == 0) {
                listView.addHeaderView(header);
            }
            // The derived keys must be added before the adapter is built from the same array.
            addDisplayFieldsToAll(teachers);
            listView.setAdapter(new TeacherListAdapter(getActivity(), teachers));

            // The footer is built only once, so its empty-state content reflects the teacher list
            // at the first render.
            if (listView.getFooterViewsCount() == 0) {
                LinearLayout footer = (LinearLayout) inflater.inflate(R.layout.teacherlist_footer, null);
                Button b = footer.findViewById(R.id.teacherList_button2);
                ThemeColors.styleButton(b);

                b = footer.findViewById(R.id.teacherList_button1);
                ThemeColors.styleButton(b);

                // When HomeworkStore has no classes, the first footer button is relabelled "Add
                // Classes".
                if (HomeworkStore.getClassMap(getActivity()).values().size() == 0) {
                    b.setText("Add Classes");
                }

                // With no teachers, the footer shows the teacher-list help text as HTML in a web
                // view. The web view gets a margin equal to the min_width_tablet dimension on all
                // four sides, and the plain title is hidden.
                if (teachers == null || teachers.length() == 0) {
                    int maxwidth = header.getContext().getResources().getDimensionPixelSize(R.dimen.min_width_tablet);
                    TextView emptyTextTitle = footer.findViewById(R.id.emptyText);
                    WebView wv = (WebView) footer.findViewWithTag("empty_text");
                    // A null base URL and null history URL are passed, and
                    // ExternalLinkWebViewClient is set next to handle link taps.
                    wv.loadDataWithBaseURL(null, AppUtils.wrapHtml(header.getContext(), header.getResources().getText(R.string.teacherlist_text).toString()), "text/html", "utf-8", null);
                    wv.setWebViewClient(new ExternalLinkWebViewClient());
                    wv.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    p.setMargins(maxwidth, maxwidth, maxwidth, maxwidth);
                    wv.setLayoutParams(p);
                    emptyTextTitle.setVisibility(View.GONE);
                }

                listView.addFooterView(footer);
                listView.setFooterDividersEnabled(false);
            }
            // The listener is replaced on every render and reads the teachers field at tap time.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With no teacher array only the header and footer rows can be tapped.
                    if (teachers == null) return;
                    try {
                        // the first row is the header
                        JSONObject teacher = teachers.getJSONObject(position - 1);

                        ActivityNavigator.openSchoolTeacherDetails(getActivity(), teacher);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Unlike onResume, this tolerates a null summary and never starts a background load, so
     * nothing changes when the details are not cached.
     */
    @Override
    public void refresh() {
        schoolSummary = SchoolDetailsActivity.getSchool(getActivity());
        if (schoolSummary != null) {
            String schoolId = schoolSummary.optString("s");

            school = SchoolStore.loadSchoolDetails(getActivity(), schoolId);
            if (null != school) {
                showSchool(school);
            }
        }
    }

    /**
     * Expects a non-null summary and view, because both are dereferenced without checks.
     */
    @Override
    public void onResume() {
        super.onResume();

        schoolSummary = SchoolDetailsActivity.getSchool(getActivity());
        progressBar = getView().findViewById(R.id.webProgressBar);
        dataStore = new ApiClient(getActivity());

        String schoolId = schoolSummary.optString("s");

        // Renders from the cache when possible. Otherwise it starts the polling task on the thread
        // pool executor, so it runs in parallel with other AsyncTasks instead of queueing behind
        // them.
        school = SchoolStore.loadSchoolDetails(getActivity(), schoolId);
        if (null != school) {
            showSchool(school);
        } else
            new SchoolLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vg = inflater.inflate(R.layout.school_activity, container, false);

        Button b = vg.findViewById(R.id.school_button1);
        ThemeColors.styleButton(b);

        b = vg.findViewById(R.id.school_button2);
        ThemeColors.styleButton(b);

        b = vg.findViewById(R.id.teacherList_button3);
        ThemeColors.styleButton(b);

        return vg;
    }

    /**
     * Does not fetch anything itself; it only waits for the details to appear in SchoolStore. Its
     * params are ignored.
     */
    private class SchoolLoadTask extends AsyncTask<String, Void, String> {


        /**
         * Checks the store at most 10 times, sleeping 500 ms after each miss, so it gives up after
         * about 5 seconds. It returns "success" on the first hit and "unavailable" after the last
         * miss.
         */
        protected String waitForSchool(String... params) {
            int tries = 10;

            while (tries-- > 0) {
                JSONObject scl = SchoolStore.loadSchoolDetails(getActivity(), schoolSummary.optString("s"));
                if (null != scl) {
                    return "success";
                }
                try {
                    // An interrupted sleep is logged, and the loop goes on to the next try.
                    Thread.sleep(500); // wait .5 seconds
                } catch (Exception e) {
                    Log.e("SchoolDetailsFragment", "error sleeping", e);
                }

            }
            return "unavailable";
        }

        /**
         * Runs on the main thread and returns early if the fragment has lost its activity or view.
         * It reloads from the store instead of trusting the result, so details that arrived late
         * are still rendered.
         */
        protected void handleLoadResult(String result) {
            if (getActivity() == null || getView() == null) return;
            school = SchoolStore.loadSchoolDetails(getActivity(), schoolSummary.optString("s"));
            if (null != school) {

                showSchool(school);
            } else {
                // school details still not loaded
                if ("unavailable".equals(result)) {
                    errorMessage = "Check your internet connection.";
                }

                // A single OK button dismisses the dialog; nothing is retried.
                new ColoredTitleBuilder(getActivity()).setTitle("Couldn't fetch school information.").setMessage(errorMessage).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        }

        /**
         * Runs the polling loop on a worker thread, so the sleeps never block the UI.
         */
        @Override
        protected String doInBackground(String... params) {
            return waitForSchool(params);
        }

        /**
         * Hands the result to handleLoadResult on the main thread, where views may be touched.
         */
        @Override
        protected void onPostExecute(String result) {
            handleLoadResult(result);
        }
    }

}
