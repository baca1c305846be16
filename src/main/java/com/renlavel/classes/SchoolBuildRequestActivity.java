/*
 * Collects a school name, a location and a teacher email, checks them on send, then posts them as
 * JSON to the sync server's "schools/missing" endpoint. send shows a progress dialog, kept in a
 * static field, and starts SendRequestTask. The task builds the payload from the fields on the UI
 * thread, sends it in the background and returns a status string. showResult dismisses the dialog,
 * then either opens the homework screen or shows an error dialog.
 */
package com.renlavel.classes;

import app.planner.UserStore;

import app.dialog.IndeterminateProgressDialogFragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.brasato.widget.Button;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.ui.ThemeColors;
import com.rey.material.widget.EditText;

import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.AppUtils;
import app.common.ColoredTitleBuilder;

import org.apache.http.client.methods.HttpPost;

import org.apache.http.conn.HttpHostConnectException;

import org.apache.http.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolBuildRequestActivity extends AdsActivity {

    EditText schoolNameField, locationField, teacherEmailField;
    TextView errorView;
    ApiClient apiClient;

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.screen_slide_in, R.anim.screen_slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                finish();
                overridePendingTransition(R.anim.screen_slide_in, R.anim.screen_slide_out);
                break;
        }
        return false;
    }

    /**
     * The error view stays visible, showing the latest message, until the screen is closed.
     */
    void showError(String msg) {
        errorView.setText(msg);
        errorView.setVisibility(View.VISIBLE);
    }

    void initViews(Bundle savedInstanceState) {
        // Created here before any send, since the task's background request goes through it.
        apiClient = new ApiClient(this);
        setContentView(2131493097);
        applyToolbarStyle();
        setToolbarTitle("Add My School");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ThemeColors.styleLightButton((Button) findViewById(R.id.sbr_send));
        schoolNameField = (EditText) findViewById(R.id.fsr_school_name);
        locationField = (EditText) findViewById(R.id.fsr_location);
        teacherEmailField = (EditText) findViewById(R.id.fsr_teacher_email);
        errorView = (TextView) findViewById(R.id.fsr_error);
        onResumeAds();
    }

    public void send(View v) {
        // Checks run in order and the first failure shows its message and stops the send. The
        // email check needs only an "@": "a@b" passes, "teacher" fails.
        if (AppUtils.isBlank(schoolNameField.getText().toString())) {
            showError("School name cannot be blank");
            return;
        }

        if (AppUtils.isBlank(locationField.getText().toString())) {
            showError("School location cannot be blank");
            return;
        }

        if (AppUtils.isBlank(teacherEmailField.getText().toString())) {
            showError("You must enter a Teacher email");
            return;
        }

        if (!teacherEmailField.getText().toString().contains("@")) {
            showError("You must enter a valid email address");
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Stored in the static field so that showResult, run later by the task, can find and
        // dismiss it.
        sendingDialog = IndeterminateProgressDialogFragment.newInstance(null, "Sending...");
        sendingDialog.show(ft, "sendingfrag");

        // Runs on the shared thread pool, not the default serial executor; the empty array is what
        // doInBackground receives.
        new SendRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    public static IndeterminateProgressDialogFragment sendingDialog = null;

    private class SendRequestTask extends AsyncTask {

        /**
         * Shown on any failure that is not "nonetwork", such as a non-200 status; showResult
         * replaces it with the connection message for "nonetwork".
         */
        String errorMessage = "Please try again";
        JSONObject payload = null;

        @Override
        protected Object doInBackground(Object[] params) {
            return sendRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built in onPreExecute because the form fields can only be read on the UI thread; if
            // a put throws, the payload is sent with whatever keys were set before it.
            payload = new JSONObject();
            try {
                payload.put("av", AppUtils.getAppVersion(SchoolBuildRequestActivity.this));
                payload.put("n", schoolNameField.getText().toString());
                payload.put("c", locationField.getText().toString());
                payload.put("te", teacherEmailField.getText().toString());
            } catch (JSONException e) {
            }
        }

        protected String sendRequest(String... params) {
            String userToken = UserStore.getDeviceToken(SchoolBuildRequestActivity.this);
            // Having no device token stops the request and reports "nonetwork"; the Authorization
            // header, however, carries the user token.
            if (userToken == null)
                return "nonetwork";

            try {
                String url = App.syncBaseUrl + "schools/missing";
                ApiResponse apiResponse = new ApiResponse();
                HttpPost httpPost = new HttpPost(url);
                httpPost.setHeader("Authorization", "OAuth " + UserStore.getUserToken(SchoolBuildRequestActivity.this));
                httpPost.setEntity(new StringEntity(payload.toString(), "UTF-8"));
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                if (App.debugLogging)
                    Log.d("SchoolBuildRequestActivity", "payload=" + payload.toString());
                apiClient.fetch(apiResponse, httpPost);
                // Only status 200 counts as success; any other status returns "unavailabe", so the
                // dialog shows the default message.
                if (apiResponse.getStatusCode() == 200)
                    return "success";
                else
                    return "unavailabe";
            } catch (HttpHostConnectException e) {
                errorMessage = e.getMessage();
            } catch (ApiClient.NoConnectionException e) {
                e.printStackTrace();
            } catch (ApiClient.ApiException e) {
                e.printStackTrace();
            }

            // Every caught exception ends here, so showResult reports a connection problem.
            return "nonetwork";
        }

        protected void showResult(String result) {
            // The static dialog may be null, so it is checked before dismissal.
            if (sendingDialog != null) {
                sendingDialog.dismissAllowingStateLoss();
            }
            if ("success".equals(result)) {
                // A successful send leaves the form and opens the homework screen.
                AppUtils.openHomework(SchoolBuildRequestActivity.this);
            } else if (!isFinishing()) {
                if ("nonetwork".equals(result))
                    errorMessage = "Check your internet connection.";
                ColoredTitleBuilder b = new ColoredTitleBuilder(SchoolBuildRequestActivity.this);
                b.setTitle("Error").setMessage(errorMessage);
                b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        }
    }
}
