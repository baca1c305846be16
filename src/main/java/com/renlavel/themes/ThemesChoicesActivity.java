/*
 * Lists themes and theme groups as tappable rows, taken either from the sync API or from a nested
 * list passed in the themelist extra. Entries with typ 2 are handed to
 * ActivityNavigator.openThemePreview. Entries with typ 1 hold a nested l array and go to
 * ActivityNavigator.openThemesChoices with their d and l. In the fetched case ThemesFetchTask
 * loads the JSON off the main thread and saves the pur array as purchased themes. updateViews then
 * fills a featured fragment and the list from fields shared with the task and the click handlers.
 */
package com.renlavel.themes;

import app.planner.ThemeStore;
import app.planner.UserStore;

import app.common.ApiClient;
import app.common.AppUtils;
import app.common.ColoredTitleBuilder;
import app.common.ApiResponse;
import app.common.NetworkUtils;

import app.theme.ui.ThemeListAdapter;

import org.apache.http.client.methods.HttpGet;

import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.ui.UIUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemesChoicesActivity extends AdsActivity {
    ApiClient apiClient;
    JSONObject themeChoices;
    JSONArray themeList;
    JSONArray freeThemes;
    JSONArray trialThemes;
    ProgressBar progressBar;
    ScrollView scrollView;
    Fragment featuredFragment;

    /**
     * Its outcome shows both in the returned string and in whether themeChoices ends up non-null.
     */
    private class ThemesFetchTask extends AsyncTask{
        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchThemes((String[])objects);
        }
        @Override
        protected void onPostExecute(Object values){
            onThemesFetched((String)values);
        }

        protected String fetchThemes(String... params) {
            // Cleared first, so onThemesFetched can treat a non-null themeChoices as the only sign
            // of success.
            themeChoices = null;
            try {

                String url = App.syncBaseUrl + "themes/?av="+ AppUtils.getAppVersion(ThemesChoicesActivity.this);
                ApiResponse response = new ApiResponse();
                HttpGet request = new HttpGet(url);

                request.setHeader("Authorization", "OAuth " + UserStore.getUserToken(ThemesChoicesActivity.this));
                request.setHeader("Accept", "application/json");
                request.setHeader("Content-type", "application/json");
                if (App.debugLogging)
                    Log.d("ThemesChoicesActivity", "sending request:" + request.getURI());

                // apiClient must already exist; setUpContent creates it before starting this task.
                apiClient.fetch(response, request);
                if (response.getStatusCode() == 200) {
                    themeChoices = new JSONObject(response.getResponseBody());
                    // Runs on the worker thread before the result reaches onThemesFetched; a
                    // missing pur key passes null here.
                    ThemeStore.savePurchasedThemes(ThemesChoicesActivity.this, themeChoices.optJSONArray("pur"));
                    if (App.debugLogging)
                        Log.d("ThemesChoicesActivity", "Updating Info:" + response.getResponseBody());
                    return "SUCCESS";
                }else {
                    // Any non-200 status returns getAccessToken's value and leaves errorMessage as
                    // it was, normally Please try again.
                    return response.getAccessToken();
                }

            } catch (JSONException e) {
                // A body that is not valid JSON returns Unknown issues. as both result and
                // message; the three failures below fall through to return unavailable instead.
                errorMessage = "Unknown issues.";
                if (App.debugLogging)
                    e.printStackTrace();
                return errorMessage;
            } catch (IOException e) {
                errorMessage = "unavailable";
                if (App.debugLogging)
                    e.printStackTrace();
            } catch (ApiClient.ApiException e) {
                errorMessage = "unavailable";
                if (App.debugLogging)
                    e.printStackTrace();
            } catch (ApiClient.NoConnectionException e) {
                errorMessage = "unavailable";
                if (App.debugLogging)
                    e.printStackTrace();
            }
            return "unavailable";
        }

        /**
         * Runs on the main thread. Traced cases: a parsed body reaches updateViews; unavailable
         * swaps the message for Check your internet connection.; a non-200 status shows Please try
         * again; bad JSON shows Unknown issues.
         */
        protected void onThemesFetched(String result) {
            if (themeChoices != null) {
                // short pause before showing the results, shorter on fast connections
                if (NetworkUtils.hasFastConnection(ThemesChoicesActivity.this) || NetworkUtils.isWifiConnected(ThemesChoicesActivity.this)) {
                    try {
                        Thread.sleep(700);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Skips building views if the task has been cancelled.
                if (!isCancelled())
                    updateViews();
            } else {
                if ("unavailable".equals(result)) {
                    errorMessage = "Check your internet connection.";
                }
                new ColoredTitleBuilder(ThemesChoicesActivity.this).setTitle("Couldn't fetch themes information.  Check your network connection.")
                        .setMessage(errorMessage).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Dismissing the dialog also finishes this screen.
                        finish();
                    }
                }).create().show();
            }
        }
    }

    /**
     * Created only on the root path; onDestroy cancels it.
     */
    ThemesFetchTask themesFetchTask;
    /**
     * Written by fetchThemes on the worker thread and read by the dialog on the main thread.
     */
    String errorMessage = "Please try again";

    /**
     * Walks the tree depth-first. A typ 2 entry with a non-empty mft goes to freeThemes, and one
     * with a non-empty tft goes to trialThemes, so an entry can land in both. A typ 1 entry is
     * walked through its l array. freeThemes and trialThemes must be created first; a null array
     * does nothing.
     */
    private void collectThemes(JSONArray themeInfos){
        if (themeInfos != null){
            for (int ti=0; ti < themeInfos.length(); ti++){
                try {
                    JSONObject themeInfo = themeInfos.getJSONObject(ti);
                    if (themeInfo.optInt("typ", -1) == 2) {
                        if (!(AppUtils.isEmptyField(themeInfo, "mft")))
                            freeThemes.put(themeInfo);
                        if (!(AppUtils.isEmptyField(themeInfo, "tft")))
                            trialThemes.put(themeInfo);
                    }else if(themeInfo.optInt("typ", -1) == 1){
                        collectThemes(themeInfo.optJSONArray("l"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Recursively counts typ 2 entries under l. Example: l = [theme, group with l = [theme,
     * theme], entry with typ 3] gives 1 + 2 + 0 = 3. A JSONException stops the walk and returns
     * the count so far.
     */
    public static int countThemes(JSONObject waitingParent){
        JSONArray themeInfos = waitingParent.optJSONArray("l");
        int themeCount = 0;
        try {
            for (int ti=0; ti < themeInfos.length(); ti++){

                JSONObject themeInfo = themeInfos.getJSONObject(ti);
                if (themeInfo.optInt("typ", -1) == 2) {
                    themeCount ++;
                }else if(themeInfo.optInt("typ", -1) == 1){
                    themeCount += countThemes(themeInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return themeCount;
    }

    /**
     * Keeps only top-level typ 2 and typ 1 entries, in order, dropping any other or missing typ
     * (optInt defaults to -1). Group entries get a _themecnt total from countThemes written into
     * the same objects, so the caller's array sees the new key too.
     */
    public static JSONArray buildThemeList(JSONArray themeInfos){
        JSONArray themeList = new JSONArray();

        try {
            for (int ti=0; ti < themeInfos.length(); ti++){

                JSONObject themeInfo = themeInfos.getJSONObject(ti);
                if (themeInfo.optInt("typ", -1) == 2) {
                    themeList.put(themeInfo);
                }else if(themeInfo.optInt("typ", -1) == 1){
                    themeInfo.put("_themecnt", countThemes(themeInfo));
                    themeList.put(themeInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return themeList;
    }

    /**
     * Appends one inflated row and one divider per themeList entry to the themelist layout.
     */
    private void populateThemeViews() {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout themeListWrapper = (LinearLayout) findViewById(R.id.themelist);
        for (int ti=0; ti < themeList.length(); ti++){
            JSONObject themeObj = themeList.optJSONObject(ti);

            View themeView = inflater.inflate(R.layout.theme_list_item, null);

            // The row index is stored as a string tag and parsed back on click to look up
            // themeList, so themeList must keep the same order while these rows are shown.
            themeView.setTag("" +ti);

            ThemeListAdapter.bindView(themeView, themeObj, inflater);

            themeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String tag = (String)(v.getTag());
                    JSONObject themeObj = themeList.optJSONObject(Integer.parseInt(tag));
                    if (App.debugLogging)
                        Log.d("ThemesChoicesActivity", "clicked on themeobj"+themeObj.toString());
                    if (themeObj.optInt("typ", -1) == 2) {
                        ActivityNavigator.openThemePreview((Activity)(v.getContext()), themeObj);

                    }else if(themeObj.optInt("typ", -1) == 1){
                        ActivityNavigator.openThemesChoices(ThemesChoicesActivity.this, themeObj.optString("d"), themeObj.optJSONArray("l"));
                    }
                }
            });

            themeListWrapper.addView(themeView);
            themeListWrapper.addView(UIUtils.createDivider(this));
        }

    }

    /**
     * Needs themeChoices from a successful fetch. Rebuilds the free and trial arrays from ti, then
     * the featured fragment, then the rows.
     */
    private void updateViews() {
        if (themeChoices != null) {


            freeThemes = new JSONArray();
            trialThemes = new JSONArray();
            collectThemes(themeChoices.optJSONArray("ti"));


            scrollView = (ScrollView) findViewById(R.id.scrollview);
            // Reuses a fragment left under featuredfrag by recreation; only a newly created one
            // receives the arrays just built.
            featuredFragment = getSupportFragmentManager().findFragmentByTag("featuredfrag");
            if (featuredFragment == null){
                 // Large-screen landscape features the trial themes; every other layout features
                 // the free ones.
                 if (AppUtils.isLargeScreenLandscape(this)){
                     featuredFragment = FeaturedThemesFragment.newInstance(trialThemes);
                 }else{
                     featuredFragment = FeaturedThemesFragment.newInstance(freeThemes);
                 }
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // An added fragment was restored by the manager, so it is only shown; adding it a
            // second time would throw.
            if (featuredFragment.isAdded()) {
                transaction.show(featuredFragment);
            } else {
                transaction.add(R.id.featuredthemewrapper, featuredFragment, "featuredfrag");
            }
            transaction.commitAllowingStateLoss();

            // The two checks let this step run whether or not the field was set and the layout has
            // a progress_bar.
            if (progressBar == null)
                progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

            themeList = buildThemeList(themeChoices.optJSONArray("ti"));
            populateThemeViews();
        }else{
            if (App.debugLogging)
                Log.d("ThemesChoicesActivity", "why is updateviews called without themechoiceresults?");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setUpContent(savedInstanceState);
        applyToolbarStyle();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().getStringExtra("title") != null) {
            setToolbarTitle(getIntent().getStringExtra("title"));
        } else {
            setToolbarTitle("Themes");
        }
    }

    @Override
    public void onDestroy(){
        // cancel(true) interrupts the worker and keeps onPostExecute from running, so no views or
        // dialog are built after destruction.
        if (themesFetchTask != null)
            themesFetchTask.cancel(true);
        super.onDestroy();
    }

    @Override
    protected void onResume(){
        super.onResume();
        onResumeAds();
    }

    /**
     * With a themelist extra, the list is parsed and shown at once, with no network call and no
     * featured fragment. Otherwise the fetch task starts, and the rows appear from
     * onThemesFetched.
     */
    protected void setUpContent(Bundle savedInstanceState){

        setContentView(R.layout.themeschoices);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // Created before either branch, so the fetch task finds it.
        apiClient = new ApiClient(this);

        if (getIntent().getStringExtra("themelist") != null ){
            if (App.debugLogging)
                Log.d("ThemesChoicesActivity", "folders themes");
            try {
                JSONArray foldersList = new JSONArray(getIntent().getStringExtra("themelist"));
                // The spinner is hidden before building, since the data is already local.
                progressBar.setVisibility(View.GONE);
                themeList = buildThemeList(foldersList);
                populateThemeViews();
                // Tracks /themes/ plus the group title, for example /themes/Nature for a title of
                // Nature.
                App.getTracker(this).trackPage(
                        "/themes/" + getIntent().getStringExtra("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            if (App.debugLogging)
                Log.d("ThemesChoicesActivity", "setting up root themes");

            themesFetchTask = new ThemesFetchTask();
            themesFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            App.getTracker(this).trackPage("/themes");
        }



    }
}
