/*
 * Invites a teacher at a known school: the form takes first name, last name and email, and sends
 * them with the school slug to the sync server's "teachers/let-em-know" endpoint. The slug and the
 * allowed email domains come from the intent; the domains drive both the hint under the email
 * field and a check on send. send validates in order, shows the static progress dialog and starts
 * SendTeacherRequestTask. That task reads the fields on the UI thread, posts in the background,
 * then shows the homework screen or an error dialog.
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

public class SchoolBuildTeacherRequestActivity extends AdsActivity {

    EditText firstNameField, lastNameField, emailField;
    TextView errorView, domainHint;
    ApiClient apiClient;
    /**
     * Taken from the "schoolSlug" extra and sent as "ss"; it is null when the extra is missing.
     */
    String schoolSlug;
    /**
     * May be null or empty, in which case the hint is not changed and any address with an "@" is
     * accepted.
     */
    String[] emailDomains;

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

    void showError(String msg) {
        errorView.setText(msg);
        errorView.setVisibility(View.VISIBLE);
    }

    void initViews(Bundle savedInstanceState) {
        schoolSlug = getIntent().getStringExtra("schoolSlug");
        emailDomains = getIntent().getStringArrayExtra("schoolEmailDomains");
        setContentView(2131493098);

        applyToolbarStyle();
        setToolbarTitle("Invite My Teacher");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ThemeColors.styleLightButton((Button) findViewById(R.id.sbr_send));
        apiClient = new ApiClient(this);
        firstNameField = (EditText) findViewById(R.id.fsr_teacher_first_name);
        lastNameField = (EditText) findViewById(R.id.fsr_teacher_last_name);
        emailField = (EditText) findViewById(R.id.fsr_teacher_email);
        domainHint = (TextView) findViewById(R.id.fsr_teacher_email_hint);
        // Hint text depends on the count: ["a.edu"] gives "*An @a.edu address", two domains are
        // joined with "or", and three or more list the first two followed by "etc..".
        if (emailDomains != null && emailDomains.length > 0) {
            if (emailDomains.length == 1) {
                domainHint.setText("*An @" + emailDomains[0] + " address");
            } else if (emailDomains.length == 2) {
                domainHint.setText("*An @" + emailDomains[0] + " or @" + emailDomains[1] + " address");
            } else {
                domainHint.setText("*e.g. An address @" + emailDomains[0] + ", @" + emailDomains[1] + " etc..");
            }
        }
        errorView = (TextView) findViewById(R.id.fsr_error);
        onResumeAds();
    }

    public void send(View v) {
        // The first failing check shows its message and stops; later checks run only once earlier
        // ones pass.
        if (AppUtils.isBlank(firstNameField.getText().toString())) {
            showError("Teacher first name cannot be blank.");
            return;
        }

        if (AppUtils.isBlank(lastNameField.getText().toString())) {
            showError("Teacher last name cannot be blank.");
            return;
        }

        if (AppUtils.isBlank(emailField.getText().toString())) {
            showError("You must enter a teacher email.");
            return;
        }

        if (!emailField.getText().toString().contains("@")) {
            showError("You must enter a valid email address.");
            return;
        }


        // Check against valid school domains
        if (emailDomains != null && emailDomains.length > 0) {
            boolean isValidDomain = false;
            // The loop stops at the first matching domain.
            for (int i = 0; !isValidDomain && i < emailDomains.length; i++) {
                String[] parts = emailField.getText().toString().toLowerCase().split("@");
                if (parts.length == 2 && parts[1].equals(emailDomains[i].toLowerCase())) {
                    isValidDomain = true;
                }
            }
            if (!isValidDomain) {
                showError("You must enter an email address at the school domain");
                return;
            }

        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Stored in the static field so that showResult can dismiss it once the background send
        // has finished.
        sendingDialog = IndeterminateProgressDialogFragment.newInstance(null, "Sending...");
        sendingDialog.show(ft, "sendingfrag");

        // Runs on the shared thread pool; the empty array is what doInBackground receives.
        new SendTeacherRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    public static IndeterminateProgressDialogFragment sendingDialog = null;

    private class SendTeacherRequestTask extends AsyncTask {

        /**
         * Used as the dialog text for a non-200 reply; showResult replaces it when the result is
         * "nonetwork".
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
            // Built on the UI thread before the background step because it reads the form fields;
            // a JSONException is ignored and leaves the payload partly filled.
            payload = new JSONObject();
            try {
                payload.put("av", AppUtils.getAppVersion(SchoolBuildTeacherRequestActivity.this));
                payload.put("f", firstNameField.getText().toString());
                payload.put("l", lastNameField.getText().toString());
                payload.put("e", emailField.getText().toString());
                payload.put("ss", schoolSlug);
            } catch (JSONException e) {
            }
        }

        protected String sendRequest(String... params) {
            String userToken = UserStore.getDeviceToken(SchoolBuildTeacherRequestActivity.this);
            // No device token means no request is made, and the user sees the connection-error
            // message.
            if (userToken == null)
                return "nonetwork";

            try {
                String url = App.syncBaseUrl + "teachers/let-em-know";
                ApiResponse apiResponse = new ApiResponse();
                HttpPost httpPost = new HttpPost(url);
                httpPost.setHeader("Authorization", "OAuth " + UserStore.getUserToken(SchoolBuildTeacherRequestActivity.this));
                httpPost.setEntity(new StringEntity(payload.toString(), "UTF-8"));
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                if (App.debugLogging)
                    Log.d("SchoolBuildRequestActivity", "payload=" + payload.toString());
                apiClient.fetch(apiResponse, httpPost);
                // Only status 200 counts as success; any other status returns "unavailabe" and
                // shows the default message.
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

            // Reached after any caught exception, which shows the user a connection-error message.
            return "nonetwork";
        }

        protected void showResult(String result) {
            // The static dialog may be null, so it is checked before dismissal.
            if (sendingDialog != null) {
                sendingDialog.dismissAllowingStateLoss();
            }
            if ("success".equals(result)) {
                // After a successful invite the form closes into the homework screen.
                AppUtils.openHomework(SchoolBuildTeacherRequestActivity.this);
            } else if (!isFinishing()) {
                if ("nonetwork".equals(result))
                    errorMessage = "Check your internet connection.";
                ColoredTitleBuilder b = new ColoredTitleBuilder(SchoolBuildTeacherRequestActivity.this);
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
