/*
 * Shows one teacher's name, subtitle, picture and class list, and lets the user join or leave
 * those classes. The teacher arrives as a JSON string extra. setup renders it, then
 * LoadClassesTask fetches the teacher's classes off the main thread. Back on the main thread, the
 * task flattens the sections into one list for ClassListAdapter2, which gets this activity as its
 * ClassActionListener. enrollClass and dropClass are that listener's callbacks: each shows a
 * progress dialog, then starts a background task whose post-execute step dismisses it. The tasks
 * share classesResponse, errorMessage, progressDialog and joinedClassId with the activity, so a
 * later task overwrites what an earlier one left there.
 */
package com.renlavel.classes;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import org.apache.http.conn.HttpHostConnectException;
import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.AppUtils;
import app.common.ColoredTitleBuilder;
import app.dialog.IndeterminateProgressDialogFragment;
import org.apache.http.entity.StringEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import com.squareup.picasso.Picasso;
import app.planner.HomeworkStore;
import app.planner.ServerSync;
import app.planner.UserStore;

import classes.ui.ClassActionListener;
import classes.ui.ClassListAdapter2;
import classes.ui.TeacherListAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolTeacherDetailsActivity extends AdsActivity implements ClassActionListener {

    /**
     * Parsed from the "teacher" intent extra. The keys read in this file are "_name" for the name
     * view, "_t" for the subtitle, "a" for the image URL and "i" for the id used in request paths.
     */
    JSONObject teacherJson;

    ApiClient networkClient;

    ProgressBar progressBar;

    StickyListHeadersListView classList;

    /**
     * Holds the last 200 body parsed by either LoadClassesTask (the teacher's whole class list) or
     * JoinClassTask (a single class), so what it contains depends on which task wrote last.
     */
    JSONObject classesResponse;

    /**
     * The flat list handed to the adapter, built by flattenSections from the response's "at"
     * array.
     */
    JSONArray classesArray;

    ImageView teacherImage;

    /**
     * Text for the load-failure dialog. It starts as a generic prompt and is replaced by the
     * exception message on JSON or request failures; every other failure path leaves the previous
     * value in place.
     */
    String errorMessage = "Please try again";

    /**
     * The progress dialog of the most recent join or leave. Each start replaces it, and the task's
     * result handler dismisses whatever it references at that moment.
     */
    DialogFragment progressDialog;

    /**
     * Set by JoinClassTask on its background thread just before it returns "SUCCESS", and read by
     * onJoinResult to open that class.
     */
    String joinedClassId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup(savedInstanceState);

    }

    /**
     * Runs the screen setup from onCreate. The teacher JSON is parsed first because everything
     * below, including the load task's URL, reads from it. The load task starts before the views
     * are filled in, but its result is delivered on the main thread only after onCreate returns,
     * so the views it touches already exist.
     */
    void setup(Bundle savedState) {
        try {
            teacherJson = new JSONObject(getIntent().getStringExtra("teacher"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.school_teacher_details);

        applyToolbarStyle();

        setToolbarTitle("Teacher Classes");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadAds();

        networkClient = new ApiClient(this);

        // THREAD_POOL_EXECUTOR lets this run alongside other tasks instead of queueing behind them
        // on the default serial executor.
        new LoadClassesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        ((TextView)findViewById(R.id.teacherName)).setText(teacherJson.optString("_name"));
        TextView subCo = ((TextView)findViewById(R.id.subtitle));
        // A missing "_t" key also reads as empty through optString, so both cases hide the
        // subtitle row.
        if ("".equals(teacherJson.optString("_t"))) {
            subCo.setVisibility(View.GONE);
        }
        else {
            subCo.setVisibility(View.VISIBLE);
            subCo.setText(teacherJson.optString("_t"));
        }

        teacherImage = (ImageView) findViewById(R.id.teacherImage);
        com.brasato.widget.TextView noimage = ((com.brasato.widget.TextView) findViewById(R.id.saveImageText));
        String imageURL = teacherJson.optString("a");
        // With no picture URL the image view is hidden and the saveImageText view is shown in its
        // place; the two are always toggled as a pair.
        if (!AppUtils.isBlank(imageURL)) {
            Picasso.with(this).load(imageURL).into(teacherImage);
            teacherImage.setVisibility(View.VISIBLE);
            noimage.setVisibility(View.GONE);
        }
        else {
            teacherImage.setVisibility(View.GONE);
            noimage.setVisibility(View.VISIBLE);
        }

        App.getTracker(this).trackPageView(this, "/classes/school-teacher-details");

    }

    /**
     * Fetches the teacher's classes in the background and returns a status word that showClasses
     * turns into either the list or an error dialog. The possible words are "success", "nonetwork"
     * and "unavailabe".
     */
    private class LoadClassesTask extends AsyncTask<String, Void, String> {

        protected String loadClasses(String... ids) {
            // Without a device token no request is made and errorMessage is left unchanged, so the
            // dialog shows its default text.
            if (UserStore.getDeviceToken(SchoolTeacherDetailsActivity.this) == null) {
                if (App.debugLogging) {
                    Log.d("SchoolTeacherDetailsActivity", "No network -- free account unavailable");
                }
                return "nonetwork";
            } else {
                try {
                    // Example: with teacher id "42" the URL becomes apiBaseUrl followed by
                    // "teachers/42/classes".
                    StringBuilder url = new StringBuilder(App.syncBaseUrl);
                    url.append("teachers/");
                    url.append(teacherJson.optString("i"));
                    url.append("/classes");

                    ApiResponse response = new ApiResponse();
                    HttpGet request = new HttpGet(url.toString());

                    // The user token goes in an OAuth-scheme Authorization header; every request
                    // in this file sends the same three headers.
                    request.setHeader("Authorization", "OAuth " + UserStore.getUserToken(SchoolTeacherDetailsActivity.this));
                    request.setHeader("Accept", "application/json");
                    request.setHeader("Content-type", "application/json");

                    if (App.debugLogging) {
                        Log.d("SchoolTeacherDetailsActivity", "sending request:" + request.getURI());
                    }
                    networkClient.fetch(response, request);

                    // Only status 200 counts. Any other status without an exception falls through
                    // to the final "unavailabe" return and does not touch errorMessage.
                    if (response.getStatusCode() == 200) {
                        classesResponse = new JSONObject(response.getResponseBody());
                        return "success";
                    }

                } catch (JSONException je) {
                    errorMessage = je.getMessage();
                    return "unavailabe";
                } catch (HttpHostConnectException je) {
                    errorMessage = je.getMessage();
                    return "nonetwork";
                } catch (ApiClient.ApiException e) {
                    e.printStackTrace();
                    return "nonetwork";
                } catch (ApiClient.NoConnectionException e) {
                    e.printStackTrace();
                    return "nonetwork";
                }
            }
            return "unavailabe";
        }
        /**
         * Runs on the main thread after the load finishes. The avatar is loaded again through
         * TeacherListAdapter whatever the result, and the spinner is hidden. Then either the list
         * is filled or an error dialog is shown.
         */
        protected void showClasses(String result) {

            TeacherListAdapter.loadAvatar(SchoolTeacherDetailsActivity.this, teacherImage, teacherJson);

            // The bar is looked up lazily, and the null check below tolerates a layout with no
            // R.id.progress view.
            if (progressBar == null) {
                progressBar = ((ProgressBar) findViewById(R.id.progress));
            }

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            if ("success".equals(result)) {
                classList = ((StickyListHeadersListView)findViewById(R.id.classList));
                if (classesResponse != null) {
                    // The response's "at" array holds sections, and flattening tags every class
                    // with its section. The teacher id goes to the adapter along with this
                    // activity as listener, so its join and drop callbacks arrive here with both
                    // ids.
                    classesArray = flattenSections(classesResponse.optJSONArray("at"));
                    classList.setAdapter(new ClassListAdapter2(SchoolTeacherDetailsActivity.this, classesArray, teacherJson.optString("i"),
                            SchoolTeacherDetailsActivity.this));
                }
            } else {
                // The dialog is shown only while canCommitFragments is true and the activity is
                // not finishing; otherwise the error is skipped without any message.
                if (canCommitFragments && !isFinishing()) {
                    new ColoredTitleBuilder(SchoolTeacherDetailsActivity.this).setTitle("Error").setMessage(errorMessage).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            }
        }

        @Override
        protected String doInBackground(String... userids) {
            return loadClasses(userids);
        }

        @Override
        protected void onPostExecute(String  result) {
            showClasses(result);
        }
    }

    /**
     * Listener callback from the class list. Argument order matters: joinClass reads ids[0] as the
     * teacher id and ids[1] as the class id.
     */
    @Override
    public void enrollClass(Context context, String classId, String teacherId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        progressDialog = IndeterminateProgressDialogFragment.newInstance(null, "Joining Class");
        progressDialog.show(ft, "joiningfrag");
        new JoinClassTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, teacherId, classId);
    }

    /**
     * Only the class id is passed on. LeaveClassTask hands it to ServerSync.refreshAll and reports
     * that method's result.
     */
    @Override
    public void dropClass(Context context, String classId, String teacherId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        progressDialog = IndeterminateProgressDialogFragment.newInstance(null, "Leaving Class");
        progressDialog.show(ft, "leavingfrag");
        new LeaveClassTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, classId);
    }

    /**
     * Joins a class with two requests. The first fetches the class record and the second calls its
     * join endpoint. On a 200 from the join, it stores the class, its homework and its
     * announcements locally, then starts a user-data sync.
     */
    private class JoinClassTask extends AsyncTask<String, Void, String> {

        protected String joinClass(String... ids) {
            try {
                // Stays null unless the first request returns 200. The join call is still sent in
                // that case, and a 200 from it then yields the "Lost class before joining
                // completed" message with nothing stored locally.
                JSONObject joinedClass = null;
                {
                    StringBuilder url = new StringBuilder(App.syncBaseUrl);
                    url.append("teachers/");
                    url.append(ids[0]);
                    url.append("/classes/");
                    url.append(ids[1]);

                    ApiResponse response = new ApiResponse();
                    HttpGet request = new HttpGet(url.toString());

                    request.setHeader("Authorization", "OAuth " + UserStore.getUserToken(SchoolTeacherDetailsActivity.this));
                    request.setHeader("Accept", "application/json");
                    request.setHeader("Content-type", "application/json");

                    if (App.debugLogging) {
                        Log.d("SchoolTeacherDetailsActivity", "sending request:" + request.getURI());
                    }
                    networkClient.fetch(response, request);

                    if (response.getStatusCode() == 200) {
                        // This also overwrites the shared classesResponse with this single class.
                        classesResponse = new JSONObject(response.getResponseBody());
                        joinedClass = classesResponse;
                    }
                }

                {
                    StringBuilder url = new StringBuilder(App.syncBaseUrl);
                    url.append("teachers/");
                    url.append(ids[0]);
                    url.append("/classes/");
                    url.append(ids[1]);
                    // Example: teacher "42" and class "7" give apiBaseUrl followed by
                    // "teachers/42/classes/7/join".
                    url.append("/join");

                    ApiResponse response = new ApiResponse();
                    HttpPost request = new HttpPost(url.toString());

                    request.setHeader("Authorization", "OAuth " + UserStore.getUserToken(SchoolTeacherDetailsActivity.this));
                    request.setHeader("Accept", "application/json");
                    request.setHeader("Content-type", "application/json");

                    JSONObject jbody = new JSONObject();

                    // The body carries only the app version, under "av".
                    jbody.put("av", AppUtils.getAppVersion(SchoolTeacherDetailsActivity.this));

                    request.setEntity(new StringEntity(jbody.toString(), "UTF-8"));

                    if (App.debugLogging) {
                        Log.d("SchoolTeacherDetailsActivity", "sending request:" + request.getURI());
                    }
                    networkClient.fetch(response, request);

                    // Any status other than 200 returns response.getAccessToken(), and
                    // onJoinResult shows that value in its error dialog.
                    if (response.getStatusCode() == 200) {
                        JSONObject resp = new JSONObject(response.getResponseBody());

                        if (App.debugLogging) {
                            Log.d("SchoolTeacherDetailsActivity", "Updating Info:" + response.getResponseBody());
                        }

                        if (joinedClass == null) {
                            return "Lost class before joining completed";
                        }

                        // The fetched class is what gets saved, not the join response. It is
                        // marked "_isTeacher" true, which TeacherClassDetailsActivity.setupViews
                        // checks before showing its tabs.
                        joinedClass.put("_isTeacher", true);
                        HomeworkStore.saveClassInternal(SchoolTeacherDetailsActivity.this, joinedClass, true, true);

                        JSONArray homeworkArray = resp.optJSONArray("hw");
                        if (homeworkArray != null) {
                            // Each homework item is tagged and stored with saveHomeworkNoNotify;
                            // saveHomework is then called once after the loop rather than once per
                            // item.
                            for (int i = 0; i < homeworkArray.length(); i++) {
                                JSONObject thisJson = homeworkArray.getJSONObject(i);
                                thisJson.put("_isTeacher", true);
                                HomeworkStore.saveHomeworkNoNotify(SchoolTeacherDetailsActivity.this, thisJson);
                            }
                            HomeworkStore.saveHomework(SchoolTeacherDetailsActivity.this);
                        }

                        JSONArray announcementsArray = resp.optJSONArray("an");
                        if (announcementsArray != null) {
                            // Announcements follow the same add-then-save-once pattern, but they
                            // get no "_isTeacher" tag.
                            for (int i = 0; i < announcementsArray.length(); i++) {
                                JSONObject thisJson = announcementsArray.getJSONObject(i);
                                HomeworkStore.addAnnouncement(SchoolTeacherDetailsActivity.this, thisJson);
                            }
                            HomeworkStore.saveAnnouncements(SchoolTeacherDetailsActivity.this);
                        }

                        // Must be set before "SUCCESS" is returned, since onJoinResult opens the
                        // class with this id.
                        joinedClassId = ids[1];

                        HomeworkStore.ensureLoaded(SchoolTeacherDetailsActivity.this);
                        // The sync is started from this background thread and is not awaited; its
                        // result is never read.
                        new SyncUserDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        return "SUCCESS";
                    }
                    else {
                        return response.getAccessToken();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                return e.getMessage();
            } catch (IOException e) {
                e.printStackTrace();
                return e.getMessage();
            } catch (ApiClient.ApiException e) {
                e.printStackTrace();
                return e.getMessage();
            } catch (ApiClient.NoConnectionException e) {
                e.printStackTrace();
                return e.getMessage();
            }
        }

        /**
         * Runs on the main thread. The progress dialog is dismissed first on both paths. Success
         * opens the joined class; any other result is shown as "Please try again." followed by the
         * returned text.
         */
        protected void onJoinResult(String result) {
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
            }
            if ("SUCCESS".equals(result)) {
                AppUtils.startClassesActivity(SchoolTeacherDetailsActivity.this, joinedClassId);
                App.getTracker(SchoolTeacherDetailsActivity.this).trackPageView(SchoolTeacherDetailsActivity.this, "/classes/join/success");
            } else {
                App.getTracker(SchoolTeacherDetailsActivity.this).trackPageView(SchoolTeacherDetailsActivity.this, "/classes/join/error");
                new ColoredTitleBuilder(SchoolTeacherDetailsActivity.this).setTitle("Error Joining Class").setMessage("Please try again.\n" + result).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        }

        @Override
        protected String doInBackground(String... userids) {
            return joinClass(userids);
        }

        @Override
        protected void onPostExecute(String  result) {
            onJoinResult(result);
        }
    }

    /**
     * Leaving is delegated to ServerSync.refreshAll with the class id. A "SUCCESS" result sends
     * the user to the homework screen, and any other text is shown in an error dialog.
     */
    private class LeaveClassTask extends AsyncTask<String, Void, String> {

        protected String leaveClass(String... ids) {
            return ServerSync.refreshAll(SchoolTeacherDetailsActivity.this, ids[0]);
        }

        protected void onLeaveResult(String result) {
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
            }
            if ("SUCCESS".equals(result)) {
                App.getTracker(SchoolTeacherDetailsActivity.this).trackPageView(SchoolTeacherDetailsActivity.this, "/classes/leave/success");
                AppUtils.openHomework(SchoolTeacherDetailsActivity.this);
            } else {
                App.getTracker(SchoolTeacherDetailsActivity.this).trackPageView(SchoolTeacherDetailsActivity.this, "/classes/leave/error");
                new ColoredTitleBuilder(SchoolTeacherDetailsActivity.this).setTitle("Error Leaving Class").setMessage("Please try again.\n" + result).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        }

        @Override
        protected String doInBackground(String... userids) {
            return leaveClass(userids);
        }

        @Override
        protected void onPostExecute(String  result) {
            onLeaveResult(result);
        }
    }

    /**
     * Refreshes user info through the shared networkClient without waiting for it. There is no
     * onPostExecute, so whatever fetchUserInfo returns is discarded.
     */
    private class SyncUserDataTask extends AsyncTask<String, Void, String> {

        protected String syncUserData(String... foo) {
            return ServerSync.fetchUserInfo(SchoolTeacherDetailsActivity.this, networkClient);
        }

        @Override
        protected String doInBackground(String... foo) {
            return syncUserData(foo);
        }

    }

    /**
     * Closes the screen with the hold and roll-down animation pair; onOptionsItemSelected does the
     * same for every item id.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.roll_down);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                finish();
                overridePendingTransition(R.anim.hold, R.anim.roll_down);
                return false;
        }
    }

    // Flattens the sections' class lists into one array, tagging each class with its section index and header.
    JSONArray flattenSections(JSONArray sections) {
        // Example: sections [{td:"P1", c:[A,B]}, {td:"P2", c:[C]}] give [A, B, C] with hId 0, 0, 1
        // and headers "P1", "P1", "P2". A section without "c" adds nothing but still uses up its
        // index. The class objects are changed in place, not copied.
        JSONArray r = new JSONArray();
        for (int i = 0; i < sections.length(); i++) {
            try {
                JSONObject obj = sections.getJSONObject(i);
                JSONArray classes = obj.optJSONArray("c");
                if (classes != null) {
                    for (int j = 0; j < classes.length(); j++) {
                        JSONObject thisObj = classes.getJSONObject(j);
                        thisObj.put("hId", i);
                        thisObj.put("header", obj.optString("td"));
                        r.put(thisObj);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return r;
    }
}
