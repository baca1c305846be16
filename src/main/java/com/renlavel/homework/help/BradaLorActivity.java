/*
 * Asks the server whether homework help is available and builds a paged, non-swipeable screen from
 * its JSON reply. initSession shows a loading dialog and starts SessionFetchTask, which POSTs
 * device details and keeps the reply in sessionDetails. On success, showHelpSession creates
 * explanation, homework-pick, consent and question pages, or a single unavailable page, then wires
 * the pager and tab bar. HelpPagerAdapter maps positions onto whichever pages exist and records
 * each tab's title for onTabSelected. The static sessionId, sessionInfo and fromTryItNow are
 * shared by all instances and reset in onCreate.
 */
package com.renlavel.homework.help;

import app.planner.HomeworkStore;
import app.planner.UserStore;

import app.bradalor.ConsentFragment;
import app.bradalor.HomeworkPickFragment;
import app.bradalor.ExplanationFragment;
import app.bradalor.BradaLorConfirmFragment;
import app.bradalor.BradaLorConstants;
import app.bradalor.TestHelpConfig;
import app.bradalor.HomeworkUnavailableFragment;

import app.dialog.IndeterminateProgressDialogFragment;

import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.AppUtils;
import app.common.PagerStateHolder;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.ui.NoSwipeViewPager;
import com.renlavel.ui.TabButtonAdapter;
import com.renlavel.ui.UIUtils;

import com.brasato.util.FixedTabsStatefulView;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage the tab layout and views for this session, including Sync /
 * determining if it is available
 *
 */
public class BradaLorActivity extends AdsActivity implements PagerStateHolder {

    /**
     * Tag used for every debug log line in this class.
     */
    public final static String DEBUG_KEY = "BradaLorActivity";

    /**
     * Static, so one value is shared by every instance; "justaquestion" marks a question-only
     * session with no stored homework behind it.
     */
    public static String sessionId;

    /**
     * Pages keep a fixed order of explanation, homework pick, consent and question, with absent
     * (null) pages skipped. Asking for a page also records that tab's title as a side effect.
     */
    class HelpPagerAdapter extends FragmentStatePagerAdapter {

        private Context context;

        public HelpPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        // page count
        @Override
        public int getCount() {
            // The unavailable page is only ever created alone, so it hides every other page.
            if (unavailableFragment != null) {
                return 1;
            }
            // One page for each non-null fragment. For example, explanation, consent and question
            // give 3.
            int i = 0;
            if (expertFragment != null)
                i++;
            if (discussFragment != null)
                i++;
            if (paymentFragment != null)
                i++;
            if (questionFragment != null)
                i++;

            if (App.debugLogging)
                Log.d(DEBUG_KEY, "getCount=" + i);
            return i;
        }

        // page at the given position
        @Override
        public Fragment getItem(int position) {
            if (App.debugLogging)
                Log.d(DEBUG_KEY, "getPosition=" + position);
            // Position 0 shows the unavailable page whenever it exists.
            if (position == 0) {
                if (unavailableFragment != null) {
                    return unavailableFragment;
                }
            }

            if (position == 0) {
                return getFirstFragment();
            }
            if (position == 1) {
                return getSecondFragment();
            }
            if (position == 2) {
                return getThirdFragment();
            }
            // Position 3 exists only when all four pages do, so it is always the question page.
            if (position == 3) {
                Fragment fragment = questionFragment;
                fourthTabTitle = questionTitle;
                return fragment;
            }
            // Positions beyond the counted pages have no fragment.
            return null;
        }

        /**
         * Picks the first non-null page in the fixed order and records its title. With no other
         * page present, it falls back to the question page.
         */
        public Fragment getFirstFragment() {
            Fragment fragment = expertFragment;
            if (fragment != null) {
                firstTabTitle = gradesTitle;
            } else if (discussFragment != null) {
                fragment = discussFragment;
                firstTabTitle = pickHomeworkTitle;
            } else if (paymentFragment != null) {
                fragment = paymentFragment;
                firstTabTitle = acceptTermsTitle;
            } else {
                fragment = questionFragment;
                firstTabTitle = questionTitle;
            }
            return fragment;
        }
        

        /**
         * Chooses the page after whichever one sits first. For example, with explanation, consent
         * and question, the second branch that applies is the third one, giving consent. Any other
         * mix falls through to the question page.
         */
        public Fragment getSecondFragment() {
            Fragment fragment = expertFragment;
            if (expertFragment != null && discussFragment != null) {
                fragment = discussFragment;
                secondTabTitle = pickHomeworkTitle;
            } else if (expertFragment == null && discussFragment != null
                    && paymentFragment != null) {
                fragment = paymentFragment;
                secondTabTitle = acceptTermsTitle;
            } else if (expertFragment != null && discussFragment == null
                    && paymentFragment != null) {
                fragment = paymentFragment;
                secondTabTitle = acceptTermsTitle;
            } else {
                fragment = questionFragment;
                secondTabTitle = questionTitle;
            }
            return fragment;
        }

        /**
         * Consent sits third only when explanation, homework pick and consent all exist. Otherwise
         * the third page is the question page.
         */
        public Fragment getThirdFragment() {
            Fragment fragment = questionFragment;
                
            if (expertFragment != null
                    && discussFragment != null
                    && paymentFragment != null) {
                fragment = paymentFragment;
                thirdTabTitle = acceptTermsTitle;
            } else {
                fragment = questionFragment;
                thirdTabTitle = questionTitle;
            }
            return fragment;
        }
        

    }

    /**
     * Server reply describing the session. It is kept so it can be saved and rebuilt after
     * recreation.
     */
    private JSONObject sessionDetails;
    /**
     * Fields the pages collect for syncing. It is created lazily by putDetail or getSyncDetails.
     */
    JSONObject syncDetails;
    ApiClient httpClient;

    NoSwipeViewPager viewPager;

    HelpPagerAdapter pagerAdapter;
    private FixedTabsStatefulView tabs;

    /**
     * A null fragment means that page is not shown. Each one is set only by showHelpSession.
     */
    ExplanationFragment expertFragment = null;
    ConsentFragment paymentFragment = null;
    BradaLorConfirmFragment questionFragment = null;
    HomeworkUnavailableFragment unavailableFragment = null;
    HomeworkPickFragment discussFragment = null;
    IndeterminateProgressDialogFragment loadingDialog;
    /**
     * Filled in as the adapter hands out each page. It stays null until that page has been
     * requested.
     */
    String firstTabTitle = null;
    String secondTabTitle = null;
    String thirdTabTitle = null;
    String fourthTabTitle = null;
    String gradesTitle = "Better Grades with Mentored";
    String acceptTermsTitle = "Accept Mentored Terms";
    String questionTitle = "Mentored Question";
    String unavailableTitle = "Mentored Unavailable";
    String pickHomeworkTitle = "Pick a Homework to Discuss";
    String tryAgainMessage = "Please try again";
    public static boolean fromTryItNow = false;

    /**
     * Stored homework for sessionId. It is static and shared like sessionId.
     */
    public static JSONObject sessionInfo;

    private void showHelpSession(final Context context, JSONObject helpDetails) {

        // The reply's "t" value titles the screen, with "Homework Help" used when it is missing.
        ActivityNavigator.setActivityTitle((BaseActivity) context, helpDetails.optString("t",
                "Homework Help"));


        setToolbarTitle(helpDetails.optString("t", "Homework Help"));

        // ---------- Im Available = true ---------
        if(helpDetails.optBoolean("ia", false)){
            String activityTitle = null;

            // The explanation page appears only when "exp" holds a non-null value.
            if (helpDetails.has("exp") && !helpDetails.isNull("exp")) {
                expertFragment = ExplanationFragment
                        .newInstance(helpDetails);
                activityTitle = gradesTitle;
            }

            // Without a loaded homework, an intent id loads it. With neither an id nor the
            // try-it-now flag, the user is first asked to pick a homework.
            if (sessionInfo == null) {
                sessionId = getIntent().getStringExtra("id");
                if (sessionId == null) {
                    if (fromTryItNow) {
                        sessionId = "justaquestion";
                    } else {
                        //launch discuss fragment
                        HomeworkPickFragment fragment = HomeworkPickFragment.newInstance(helpDetails);
                        discussFragment = fragment;
                        // The screen title goes to the first page added, so later pages keep an
                        // earlier title.
                        activityTitle = activityTitle != null ? activityTitle : pickHomeworkTitle;
                    }
                } else {
                    sessionInfo = HomeworkStore.getHomeworkById(context,
                            sessionId);
                }
            }
            if (helpDetails.has("cp") && !helpDetails.isNull("cp")) {

                paymentFragment = ConsentFragment
                        .newInstance(helpDetails);
                activityTitle = activityTitle != null ? activityTitle : acceptTermsTitle;
            }

            // The question page is always present when help is available.
            questionFragment = BradaLorConfirmFragment.newInstance(helpDetails);
            activityTitle = activityTitle != null ? activityTitle : this.questionTitle;
            ActivityNavigator.setActivityTitle(this, activityTitle);
        }else{
            // Unavailable replies get only this page, so getCount returns 1.
            unavailableFragment = HomeworkUnavailableFragment.newInstance(helpDetails);
            ActivityNavigator.setActivityTitle(this, this.unavailableTitle );
        }

        // --------- end Im Available == true ----
        

        pagerAdapter = new HelpPagerAdapter(getSupportFragmentManager(),
                context);
        viewPager = ((NoSwipeViewPager) findViewById(R.id.pager));
        viewPager.setAdapter(pagerAdapter);

        // Four tabs with empty labels; the titles appear in the action bar instead.
        TabButtonAdapter topMenu = new TabButtonAdapter(context, new String[]{"", "", "", ""},
                new int[]{R.drawable.help_tab_button, R.drawable.help_tab_button, R.drawable.help_tab_button, R.drawable.help_tab_button});
        tabs = ((FixedTabsStatefulView) findViewById(R.id.tabs));
        // Assumes context is a PagerStateHolder. Both callers pass this activity, which implements
        // it.
        tabs.setPagerStateHolder((PagerStateHolder) context);
        tabs.setAdapter(topMenu);
        tabs.setViewPager(viewPager);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first, so the layout is set and the fetch started before the toolbar is styled.
        // onPostExecute runs on the main thread only after onCreate returns, so the id and flag
        // set below are in place when showHelpSession reads them.
        initSession(savedInstanceState);
        
        applyToolbarStyle();
       
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The static fields may still hold values from an earlier instance, so they are cleared
        // before the intent is read again.
        sessionId = null;
        sessionInfo = null;

        sessionId = getIntent().getStringExtra("id");
        if (sessionId != null && !sessionId.equals("justaquestion")) {
            sessionInfo = HomeworkStore.getHomeworkById(this,
                    sessionId);
        }
        fromTryItNow = getIntent().getBooleanExtra("fromTryItNowPrompt", false);
        // The try-it-now flag overrides any id passed in the intent.
        if (fromTryItNow) {
            sessionId = "justaquestion";
        }

        // keyboard hidden at start, window pans when it opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A missing or blank saved reply leaves the screen to the fetch started in initSession. A
        // valid one rebuilds the pages right away.
        String savedInfo = savedInstanceState.getString("helpSessionInfo",
                null);
        if (!AppUtils.isBlank(savedInfo)) {
            try {
                sessionDetails = new JSONObject(savedInfo);
                showHelpSession(this, sessionDetails);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (sessionDetails != null)
            savedInstanceState.putString("helpSessionInfo",
                    sessionDetails.toString());
    }

    /**
     * Adds or overwrites one field in the sync JSON, creating it first if needed.
     */
    public void putDetail(String name, String value) {
        try {

            // New sync JSON starts with an empty "msg", plus "hi" set to the homework id when
            // there is a real one.
            if (syncDetails == null) {
                syncDetails = new JSONObject();
                syncDetails.put("msg", "");
                if (sessionId != null && !sessionId.equals("justaquestion")) {
                    syncDetails.put("hi", sessionId);
                }
            }
            syncDetails.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same lazy creation as putDetail, so callers never get null unless put throws.
     */
    public JSONObject getSyncDetails() {
        try {
            if (syncDetails == null) {
                syncDetails = new JSONObject();
                syncDetails.put("msg", "");
                if (sessionId != null && !sessionId.equals("justaquestion")) {
                    syncDetails.put("hi", sessionId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (App.debugLogging)
            Log.d(DEBUG_KEY, "Details to Sync:" + syncDetails);
        return syncDetails;
    }

    protected void initSession(Bundle savedInstanceState) {

        sessionId = getIntent().getStringExtra("id");
        if (sessionId != null && !sessionId.equals("justaquestion")) {
            sessionInfo = HomeworkStore.getHomeworkById(this,
                    sessionId);
        }


        // After recreation the old progress dialog may be restored by the fragment manager. It is
        // dismissed so only one loading dialog stays on screen.
        Fragment restoredDialog = getSupportFragmentManager().findFragmentByTag("dialog");
        if (restoredDialog instanceof IndeterminateProgressDialogFragment) {
            ((IndeterminateProgressDialogFragment) restoredDialog).dismiss();
        }
        loadingDialog = IndeterminateProgressDialogFragment.newInstance(
                "Loading", "Checking availability...");
        loadingDialog.show(getSupportFragmentManager(), "dialog");

        // Used by SessionFetchTask on its background thread.
        httpClient = new ApiClient(this);

        if (AppUtils.isLargeScreenLandscape(this)) {
            setContentView(R.layout.helpsession_pager_large);
        } else {
            setContentView(R.layout.helpsession_pager);
        }

        // Runs on the thread pool rather than the serial executor, so it is not queued behind
        // other tasks.
        new SessionFetchTask(this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Fetches the session on a background thread and shows the result on the main thread.
     */
    private class SessionFetchTask extends AsyncTask<String, Void, String> {

        private Context context;

        public SessionFetchTask(Context context) {
            super();
            this.context = context;
        }

        /**
         * Returns "SUCCESS" after storing the reply in sessionDetails; any other return value
         * means failure. Each caught exception sets tryAgainMessage and returns it: "Unknown
         * issues." for bad JSON and "unavailable" for network or API errors.
         */
        protected String fetchSession(String... ignore) {

            try {
                // In debug builds with the flag set, a built-in config replaces the server call.
                if (App.debugLogging && BradaLorConstants.isFlagSet) {
                    TestHelpConfig testHelpConfig = new TestHelpConfig();
                    sessionDetails = testHelpConfig.partnerConfig;
                    return "SUCCESS";
                } else {
                    String url = App.syncBaseUrl + "homework-help-sessions";
                    ApiResponse response = new ApiResponse();
                    HttpPost httpRequest = new HttpPost(url);
                    httpRequest.setHeader("Authorization",
                            "OAuth " + UserStore.getUserToken(BradaLorActivity.this));
                    httpRequest.setHeader("Accept", "application/json");
                    httpRequest.setHeader("Content-type", "application/json");
                    // The body carries the app version, the layout column count and device info.
                    JSONObject payload = new JSONObject();
                    payload.put("av", AppUtils.getAppVersion(context));
                    payload.put("dvt", AppUtils.getLayoutColumns(context));
                    payload.put("dua", AppUtils.getDeviceInfo(context));
                    httpRequest.setEntity(new StringEntity(payload.toString(), "UTF-8"));

                    if (App.debugLogging)
                        Log.d(DEBUG_KEY,
                                "sending request:"
                                        + httpRequest.getURI());

                    if (App.debugLogging) {
                        Log.d(DEBUG_KEY, "payload=" + payload.toString());

                    }

                    httpClient.fetch(response, httpRequest);
                    // Any status other than 200 returns something other than "SUCCESS", so no
                    // pages are shown; onSessionFetched shows tryAgainMessage instead.
                    if (response.getStatusCode() == 200) {
                        sessionDetails = new JSONObject(
                                response.getResponseBody());
                        return "SUCCESS";
                    } else {
                        return response.getAccessToken();
                    }
                }

            } catch (JSONException e) {
                tryAgainMessage = "Unknown issues.";
                if (App.debugLogging)
                    e.printStackTrace();
            } catch (IOException e) {
                tryAgainMessage = "unavailable";
                if (App.debugLogging)
                    e.printStackTrace();
            } catch (ApiClient.ApiException e) {
                tryAgainMessage = "unavailable";
                if (App.debugLogging)
                    e.printStackTrace();
            } catch (ApiClient.NoConnectionException e) {
                tryAgainMessage = "unavailable";
                if (App.debugLogging)
                    e.printStackTrace();
            }

            return tryAgainMessage;
        }

        protected void onSessionFetched(String result) {
            // The activity may have been destroyed while the request ran. Showing pages or dialogs
            // then would touch a dead fragment manager, so it stops here.
            if (getSupportFragmentManager().isDestroyed()) {
                return;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (result.equals("SUCCESS")) {
                showHelpSession(context, sessionDetails);
            } else {
                UIUtils.showSimpleDialog(context, getSupportFragmentManager(), unavailableTitle, tryAgainMessage, "Ok");
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchSession(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onSessionFetched(result);
        }

    }

    /**
     * ViewPager clamps the index, so calling this on the last page leaves it there.
     */
    public void showNextPage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    /**
     * Shows the title recorded for the chosen page. Indexes past 3 change nothing.
     */
    @Override
    public void onTabSelected(int index) {
        if (index == 0){

            ActivityNavigator.setActivityTitle(this, firstTabTitle);
        }
        else if(index ==1){
            ActivityNavigator.setActivityTitle(this, secondTabTitle);
        }
        else if(index ==2){
            ActivityNavigator.setActivityTitle(this, thirdTabTitle);
        }
        else if(index ==3){
            ActivityNavigator.setActivityTitle(this, fourthTabTitle);
        }
    }

    /**
     * Calls the question page's onStart directly, outside the fragment lifecycle, so its start
     * logic runs again. Before the session has loaded, there is no page and nothing happens.
     */
    public void refreshQuestion() {
        if (questionFragment != null) {
            questionFragment.onStart();
        }
    }
}
