/*
 * Shows one teacher's details, taken from the JSON in the intent extra "teacher", and lists that
 * teacher's classes grouped under term headers; it also joins or leaves a class. setupContent
 * parses the teacher, starts SetupSchoolTeacher and fills the name, description and avatar.
 * SetupSchoolTeacher fetches the teacher's classes into resultObj, flattens the "at" array with
 * _format_result_for_classes_adapter and hands the flat list to the class adapter, with this
 * activity as its join/leave interface. joinClass and leaveClass show a spinner dialog kept in
 * frag and start a background task whose onPostExecute dismisses it. On success, joining stores
 * the class, its homework and its announcements locally.
 */
package com.renlavel.classes;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.brasato.util.DroidClient;
import com.brasato.util.BrasatoUtils;
import com.brasato.util.RestClient;
import com.brasato.widget.AlertDialog;
import com.brasato.widget.DialogFragment;
import com.koushikdutta.urlimageviewhelper.CustUrlImageViewHelper;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.db.MyHwStore;
import com.renlavel.db.UsersStore;
import com.renlavel.db.Util;
import com.renlavel.frags.SpinnerDialogFragment;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.ProgressBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolTeacherDetailsAbstractActivity extends AdsActivity implements SchoolTeacherClassJoinLeaveInterface {


    private static final String LOG_TAG = "SchoolDetailsActivity";
    /**
     * Default text of the SetupSchoolTeacher error dialog; only a JSONException or
     * HttpHostConnectException in that task replaces it.
     */
    String error_msg = "Please try again";
    DroidClient client;
    Drawable defaultimg;
    /**
     * Parsed from the intent in setupContent and read by both the view setup and
     * SetupSchoolTeacher.
     */
    JSONObject teacher;
    JSONArray teacherClasses;
    /**
     * Written by SetupSchoolTeacher (the teacher's class list) and also by JoinClassOperation (the
     * single class JSON), so a join replaces the list response held here.
     */
    JSONObject resultObj;
    JSONObject lastGeo;
    StickyListHeadersListView list;
    ImageView avatar;
    ProgressBar spinner;
    /**
     * Spinner dialog of the join or leave in progress; each call replaces the reference, and the
     * task's onPostExecute dismisses whatever it points to then.
     */
    DialogFragment frag;
    /**
     * Set by JoinClassOperation on the background thread just before it returns "SUCCESS", and
     * read in its onPostExecute to open the joined class.
     */
    String classId;

    /**
     * The teacher must be parsed before SetupSchoolTeacher starts because the task reads its "i"
     * id. The task's onPostExecute is posted to the UI thread, so when this method runs on that
     * thread, avatar and defaultimg are assigned before the task uses them.
     */
    void setupContent(Bundle savedInstanceState) {

        try {
            teacher = new JSONObject(getIntent().getStringExtra("teacher"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        setCustomActionBarTitle("Teacher Details");


        NavDialogUtils.setContentView(this, R.layout.school_teacher_details_layout);
        onAdsResume();
        client = new DroidClient(this);
        new SetupSchoolTeacher().execute();
        defaultimg = getResources().getDrawable(R.drawable.menu_account);

        TextView name = (TextView) findViewById(R.id.name);
        name.setText(teacher.optString("_name"));
        TextView info = (TextView) findViewById(R.id.info);
        String desc = teacher.optString("_t");
        // optString returns "" for a missing key, so an absent or empty "_t" hides the description
        // row.
        if ("".equals(desc)) {

            info.setVisibility(View.GONE);
        } else {

            info.setVisibility(View.VISIBLE);
            info.setText(teacher.optString("_t"));
        }

        avatar = (ImageView) findViewById(R.id.teacherAvatar);
        String avurl = teacher.optString("a");
        // A blank avatar URL falls back to the account drawable; SetupSchoolTeacher later sets the
        // avatar again through the adapter's helper.
        if (!BrasatoUtils.isBlankString(avurl)) {
            CustUrlImageViewHelper.setCachedCircleCutUrlDrawable(avatar, avurl);
        } else {
            avatar.setImageDrawable(defaultimg);
        }
        App.getTracker(this).trackPageView(this, "/classes/school-teacher-details");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The item id is read but not checked, so any menu item closes the screen with the same
        // slide-right animation as Back.
        item.getItemId();

        finish();
        overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);

        return false;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
    }

    /**
     * Flattens terms into one list of classes for the sticky-header adapter, tagging each class
     * with "hId" (term index) and "header" (term "td"). Example:
     * [{td:"Fall",c:[A,B]},{td:"Spring"},{td:"Winter",c:[C]}] gives [A(0,Fall), B(0,Fall),
     * C(2,Winter)]. A term without "c" adds nothing but still uses up its index. The class objects
     * are changed in place, and op must not be null.
     */
    JSONArray _format_result_for_classes_adapter(JSONArray op) {
        JSONArray classlist = new JSONArray();
        for (int i = 0; i < op.length(); i++) {
            try {
                JSONObject term = op.getJSONObject(i);
                JSONArray termclasses = term.optJSONArray("c");
                if (termclasses != null) {
                    for (int k = 0; k < termclasses.length(); k++) {
                        JSONObject clz = termclasses.getJSONObject(k);
                        clz.put("hId", i);
                        clz.put("header", term.optString("td"));
                        classlist.put(clz);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return classlist;
    }

    /**
     * Arguments reach the task as (teacherId, classId), which JoinClassOperation reads as args[0]
     * and args[1].
     */
    public void joinClass(Context c, String classId, String teacherId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        frag = SpinnerDialogFragment.newInstance(null, "Joining Class");
        frag.show(ft);
        new JoinClassOperation().execute(teacherId, classId);

    }

    /**
     * Only the class id goes to the task; the teacher id is not passed on.
     */
    public void leaveClass(Context c, String classId, String teacherId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        frag = SpinnerDialogFragment.newInstance(null, "Leaving Class");
        frag.show(ft);
        new LeaveClassOperation().execute(classId);

    }

    /**
     * Runs a GET for the class, then a POST to its join endpoint, and returns "SUCCESS" or an
     * error text for the dialog.
     */
    private class JoinClassOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            JSONObject clzjoined = null;

            try {
                // GET teachers/{teacherId}/classes/{classId}. The class JSON is kept only on
                // status 200; any other status does not stop the join POST below.
                String uri = new StringBuilder().append(App.syncUri).append("teachers/").append(args[0])
                        .append("/classes/").append(args[1]).toString();
                RestClient httpgetclient = new RestClient();

                HttpGet httpget = new HttpGet(uri);

                httpget.setHeader("Authorization", "OAuth " + UsersStore.getUserToken(SchoolTeacherDetailsAbstractActivity.this));
                httpget.setHeader("Accept", "application/json");
                httpget.setHeader("Content-type", "application/json");
                if (App.isDebug) {
                    Log.d(LOG_TAG, "sending request:" + httpget.getURI());
                }

                client.executeRequest(httpgetclient, httpget);
                if (httpgetclient.getStatusCode() == 200) {
                    resultObj = new JSONObject(httpgetclient.getResponse());
                    clzjoined = resultObj;
                }

                // Create a new HttpClient and Post Header
                RestClient httpclient = new RestClient();
                HttpPost httpost = new HttpPost(new StringBuilder().append(App.syncUri).append("teachers/").append(args[0])
                        .append("/classes/").append(args[1]).append("/join").toString());
                httpost.setHeader("Authorization", "OAuth " + UsersStore.getUserToken(SchoolTeacherDetailsAbstractActivity.this));
                httpost.setHeader("Accept", "application/json");
                httpost.setHeader("Content-type", "application/json");
                // Build JSON string
                JSONObject jsonobj = new JSONObject();

                // The join body carries only the app version under "av".
                jsonobj.put("av", BrasatoUtils.getVersion(SchoolTeacherDetailsAbstractActivity.this));

                StringEntity se = new StringEntity(jsonobj.toString(), "UTF-8");
                httpost.setEntity(se);
                // Post the request:
                if (App.isDebug) {
                    Log.d(LOG_TAG, "sending request:" + httpost.getURI());
                }
                client.executeRequest(httpclient, httpost);
                if (httpclient.getStatusCode() == 200) {
                    JSONObject jr = new JSONObject(httpclient.getResponse());
                    if (App.isDebug) {
                        Log.d(LOG_TAG, "Updating Info:" + httpclient.getResponse());
                    }
                    // If the earlier GET failed, a successful join still ends here without storing
                    // the class, homework or announcements.
                    if (clzjoined == null) {
                        return "Lost class before joining completed";
                    }
                    // The class is flagged as a teacher class before it is stored; each homework
                    // item below gets the same flag.
                    clzjoined.put("_isTeacher", true);
                    MyHwStore.updateClass(SchoolTeacherDetailsAbstractActivity.this, clzjoined, true, true);
                    // update all local HW for the class
                    JSONArray classHw = jr.optJSONArray("hw");
                    // Every homework item is merged first and then written to disk once; a missing
                    // "hw" array skips both steps.
                    if (classHw != null) {
                        for (int i = 0; i < classHw.length(); i++) {
                            JSONObject hw = classHw.getJSONObject(i);
                            hw.put("_isTeacher", true);
                            MyHwStore.updateHomeworkFromSync(SchoolTeacherDetailsAbstractActivity.this, hw);
                        }
                        MyHwStore.saveHomeworkToDisk(SchoolTeacherDetailsAbstractActivity.this);
                    }
                    // update all local announcements for the class
                    JSONArray classAnn = jr.optJSONArray("an");
                    // Same pattern for announcements: merge each, then save once, or skip both
                    // when "an" is missing.
                    if (classAnn != null) {
                        for (int i = 0; i < classAnn.length(); i++) {
                            JSONObject announcement = classAnn.getJSONObject(i);
                            MyHwStore.ensureAnnouncementFromSync(SchoolTeacherDetailsAbstractActivity.this, announcement);
                        }
                        MyHwStore.saveAnnouncementsToDisk(SchoolTeacherDetailsAbstractActivity.this);
                    }

                    classId = args[1];
                    MyHwStore.refreshData(SchoolTeacherDetailsAbstractActivity.this);

                    // refresh account info in the background
                    new SilentRefreshAccountInfoOperation().execute();

                    return "SUCCESS";
                } else {
                    // A non-200 join returns the client's message, which the error dialog shows
                    // after "Please try again."
                    return httpclient.getMessage();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return e.getMessage();
            } catch (IOException e) {
                e.printStackTrace();

                return e.getMessage();
            } catch (DroidClient.ServiceIssuesException e) {
                e.printStackTrace();

                return e.getMessage();
            } catch (DroidClient.NoNetworkException e) {
                e.printStackTrace();

                return e.getMessage();
            }
        }

        /**
         * dismissAllowingStateLoss lets the spinner close even after the activity state has been
         * saved. The result must equal "SUCCESS" exactly; any other string, including error texts,
         * takes the error branch.
         */
        protected void onPostExecute(String result) {
            if (frag != null) {
                frag.dismissAllowingStateLoss();
            }
            if ("SUCCESS".equals(result)) {

                BrasatoUtils.showClassesAfterJoin(SchoolTeacherDetailsAbstractActivity.this, classId);
                App.getTracker(SchoolTeacherDetailsAbstractActivity.this).trackPageView(SchoolTeacherDetailsAbstractActivity.this, "/classes/join/success");

            } else {
                App.getTracker(SchoolTeacherDetailsAbstractActivity.this).trackPageView(SchoolTeacherDetailsAbstractActivity.this, "/classes/join/error");
                Dialog d = new AlertDialog.Builder(SchoolTeacherDetailsAbstractActivity.this).setTitle("Error Joining Class")
                        .setMessage("Please try again.\n" + result)
                        .setNeutralButton("Ok", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create();
                d.show();

            }
        }
    }

    /**
     * The leave request itself happens in Util.leaveClass; only its exact "SUCCESS" result leads
     * to the default screen, and anything else is shown as an error.
     */
    private class LeaveClassOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            return Util.leaveClass(SchoolTeacherDetailsAbstractActivity.this, args[0]);
        }

        protected void onPostExecute(String result) {
            if (frag != null) {
                frag.dismissAllowingStateLoss();
            }
            if ("SUCCESS".equals(result)) {
                App.getTracker(SchoolTeacherDetailsAbstractActivity.this).trackPageView(SchoolTeacherDetailsAbstractActivity.this, "/classes/leave/success");
                BrasatoUtils.showDefault(SchoolTeacherDetailsAbstractActivity.this);
            }

            else {
                App.getTracker(SchoolTeacherDetailsAbstractActivity.this).trackPageView(SchoolTeacherDetailsAbstractActivity.this, "/classes/leave/error");
                Dialog d = new AlertDialog.Builder(SchoolTeacherDetailsAbstractActivity.this).setTitle("Error Leaving Class")
                        .setMessage("Please try again.\n" + result)
                        .setNeutralButton("Ok", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create();

                d.show();

            }
        }
    }

    /**
     * Loads the teacher's classes and returns "success", "nonetwork" or "unavailabe".
     * onPostExecute treats only "success" as success, so every other result, including a non-200
     * status or bad JSON, shows the error_msg dialog.
     */
    private class SetupSchoolTeacher extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // No device token yet, so the request can't be made
            if (UsersStore.getDeviceToken(SchoolTeacherDetailsAbstractActivity.this) == null) {

                if (App.isDebug) {
                    Log.d(LOG_TAG, "No network -- free account unavailable");
                }
                return "nonetwork";

            }
            try {

                // GET teachers/{id}/classes, where the id is the teacher's "i" field.
                String uri = new StringBuilder().append(App.syncUri).append("teachers/").append(teacher.optString("i"))
                        .append("/classes").toString();

                RestClient httpclient = new RestClient();
                HttpGet httpget = new HttpGet(uri);

                httpget.setHeader("Authorization", "OAuth " + UsersStore.getUserToken(SchoolTeacherDetailsAbstractActivity.this));
                httpget.setHeader("Accept", "application/json");
                httpget.setHeader("Content-type", "application/json");
                if (App.isDebug) {
                    Log.d(LOG_TAG, "sending request:" + httpget.getURI());
                }
                client.executeRequest(httpclient, httpget);
                if (httpclient.getStatusCode() == 200) {
                    resultObj = new JSONObject(httpclient.getResponse());
                    return "success";
                }
            } catch (JSONException e) {
                error_msg = e.getMessage();
            } catch (HttpHostConnectException e) {
                error_msg = e.getMessage();
                return "nonetwork";
            } catch (DroidClient.ServiceIssuesException e) {
                e.printStackTrace();
                return "nonetwork";
            } catch (DroidClient.NoNetworkException e) {
                e.printStackTrace();
                return "nonetwork";
            }

            return "unavailabe";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs for every result, so the avatar is refreshed even when loading fails.
            SchoolTeacherListItemAdapter.setTeacherAvatar(SchoolTeacherDetailsAbstractActivity.this, avatar, defaultimg, teacher);
            // The spinner is looked up once and null-checked, because findViewById returns null if
            // the layout has no such view.
            if (spinner == null) {
                spinner = (ProgressBar) findViewById(R.id.spinner);
            }
            if (spinner != null) {
                spinner.setVisibility(View.GONE);
            }
            if ("success".equals(result)) {

                list = (StickyListHeadersListView) findViewById(R.id.resultslist);

                if (resultObj != null) {

                    // The "at" array is flattened so that each row carries its term header id and
                    // text.
                    teacherClasses = _format_result_for_classes_adapter(resultObj.optJSONArray("at"));
                    list.setAdapter(new SchoolTeacherClssListItemAdapter(SchoolTeacherDetailsAbstractActivity.this, teacherClasses,
                            teacher.optString("i"), SchoolTeacherDetailsAbstractActivity.this));

                }

            } else if (!isFinishing()) {
                Dialog d = new AlertDialog.Builder(SchoolTeacherDetailsAbstractActivity.this).setTitle("Error").setMessage(error_msg)
                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create();

                d.show();

            }

        }
    }

    /**
     * Has no onPostExecute, so the refresh result is discarded.
     */
    private class SilentRefreshAccountInfoOperation extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {
            return Util.refreshAccountInformation(SchoolTeacherDetailsAbstractActivity.this, client);
        }

    }

}
