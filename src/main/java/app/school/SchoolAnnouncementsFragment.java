/*
 * Shows a school's announcements in a sticky-header list inside SchoolDetailsActivity. onResume
 * reads the school from the activity and its cached details from SchoolStore. When details exist,
 * showSchool binds the school header through the activity and fills the list; otherwise
 * SchoolFetchTask polls the store in the background and then shows the school or an error dialog.
 * refresh repeats the lookup without that fallback, and all these paths share the school,
 * schoolInfo, progressBar and announcements fields.
 */
package app.school;

import app.planner.HomeworkStore;
import app.planner.SchoolStore;
import app.common.ApiClient;
import app.common.ColoredTitleBuilder;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brasato.widget.Button;
import com.renlavel.R;
import com.renlavel.schools.SchoolDetailsActivity;
import com.renlavel.ui.ThemeColors;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolAnnouncementsFragment extends Fragment implements Refreshable {
    /**
     * Default dialog message; applyResult overwrites it when polling ends with "unavailable".
     */
    String errorMessage = "Please try again";
    StickyListHeadersListView listView;
    JSONObject school;
    ProgressBar progressBar;
    ApiClient dataHelper;
    JSONObject schoolInfo;
    ArrayList announcements;

    /**
     * Adds _group and _groupId in place to each given JSONObject and keeps the same list, so
     * AnnouncementsAdapter shows them under one header. Null or empty input becomes a single
     * placeholder row with _isempty true. If any put throws, announcements stays the empty list
     * created at the start.
     */
    private void setAnnouncements(ArrayList jannouncements) {
        announcements = new ArrayList();
        try {
            if (jannouncements != null && jannouncements.size() != 0) {
                for (int i = 0; i < jannouncements.size(); i++) {
                    ((JSONObject) jannouncements.get(i)).put("_group", "Announcements");
                    ((JSONObject) jannouncements.get(i)).put("_groupId", 1);
                }
                announcements = jannouncements;
            } else {
                JSONObject emptyannouncement = new JSONObject();
                emptyannouncement.put("_isempty", true);
                emptyannouncement.put("_groupId", 1);
                emptyannouncement.put("_group", "Announcements");
                announcements.add(emptyannouncement);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }


    /**
     * The arguments bundle is empty; what the fragment shows comes from the hosting activity and
     * the stores.
     */
    public static SchoolAnnouncementsFragment newInstance() {
        SchoolAnnouncementsFragment f = new SchoolAnnouncementsFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    /**
     * Needs getView to be non-null, so it can only run after onCreateView. The header is bound
     * from the school field, while schoolObj only gates loading the announcements, which come from
     * HomeworkStore rather than from the details.
     */
    private void showSchool(JSONObject schoolObj) {
        View fragmentView = getView();
        ((SchoolDetailsActivity)getActivity()).bindSchool(fragmentView,school);

        fragmentView.findViewById(R.id.schoolSharedWrapper).setVisibility(View.GONE);
        this.listView = (StickyListHeadersListView)fragmentView.findViewById(R.id.announcements);
        // refresh may run before onResume has looked up the progress bar, so it is found here when
        // needed.
        if (progressBar == null) progressBar = (ProgressBar)fragmentView.findViewById(R.id.apn_loadingProgressBar);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        if (schoolObj != null) {
            setAnnouncements(HomeworkStore.getAnnouncements(getActivity()));
            listView.setAdapter(new AnnouncementsAdapter(getActivity(), announcements));
        }
    }

    @Override
    public void refresh() {
        // If the school or its details are missing, the screen is left unchanged and no background
        // fetch starts.
        school = SchoolDetailsActivity.getSchool(getActivity());
        if (school != null) {
            schoolInfo = SchoolStore.loadSchoolDetails(getActivity(), school.optString("s"));
            if (schoolInfo != null) {
                showSchool(schoolInfo);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        school = SchoolDetailsActivity.getSchool(getActivity());
        progressBar = (ProgressBar)getView().findViewById(R.id.apn_loadingProgressBar);
        dataHelper = new ApiClient(getActivity());
        // school is assumed non-null here, unlike in refresh(); a null school throws.
        schoolInfo = SchoolStore.loadSchoolDetails(getActivity(), school.optString("s"));
        if (schoolInfo != null) {
            showSchool(schoolInfo);
        } else {
            // wait in the background until the school details are available
            SchoolFetchTask fetchTask = new SchoolFetchTask();
            fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and styles the share-info bar buttons. No click listeners are attached
        // here, and content is bound later in showSchool.
        View sharedView = inflater.inflate(R.layout.fragment_shared_with_info,container,false);
        Button redeemButton = (Button) sharedView.findViewById(R.id.shareInfoBarManageBtn);
        ThemeColors.styleLightButton(redeemButton);
        Button linkButton = (Button) sharedView.findViewById(R.id.shareInfoBarLinkButton);
        ThemeColors.styleLightButton(linkButton);
        Button scanBarcode = (Button) sharedView.findViewById(R.id.shareInfoBarQRButton);
        ThemeColors.styleLightButton(scanBarcode);
        return sharedView;
    }

    // nested classes
    private class SchoolFetchTask extends AsyncTask {
        /**
         * Polls SchoolStore up to 10 times with a 500 ms sleep after each miss, so it gives up
         * after about 5 seconds. Returns "success" once details load, or "unavailable" on timeout
         * or when the fragment has lost its activity. An interrupted sleep is logged and still
         * counts as an attempt.
         */
        protected String waitForSchool(String... params) {
            int cnter = 10;
            JSONObject response = null;
            while (cnter>0) {
                FragmentActivity activity = getActivity();
                if (activity == null) return "unavailable";
                response = SchoolStore.loadSchoolDetails(activity,school.optString("s"));
                if (response != null) return "success";
                try { Thread.sleep(500); } catch (Exception e) { Log.e("SchoolAnncementsFragmnt", "error sleeping",e ); }
                cnter--;
            }
            return "unavailable";
        }
        /**
         * Runs on the main thread through onPostExecute. Returns quietly if the fragment has no
         * activity or view. Reloads the details from SchoolStore rather than relying on the result
         * string, so details that arrive late are still shown.
         */
        protected void applyResult(String result) {
            if (getActivity() == null || getView() == null) return;
            schoolInfo = SchoolStore.loadSchoolDetails(getActivity(), school.optString("s"));
            if (schoolInfo != null) {
                showSchool(schoolInfo);
            } else {
                if ("unavailable".equals(result)) {
                    errorMessage = "Check your internet connection.";
                }
                new ColoredTitleBuilder(getActivity()).setTitle("Couldn't fetch school information.").setMessage(errorMessage)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create().show();
            }
        }
        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because onResume passes a String[] as the varargs array.
            return waitForSchool((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyResult((String)result);
        }
    }
}
