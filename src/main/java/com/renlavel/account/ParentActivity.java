/*
 * Shows the signed-in parent's name and a list of their children taken from the stored user
 * object, and opens a web parent view for a tapped child. onResume calls onSyncSuccess, which
 * calls updateViews, so the name and list are rebuilt on every resume and after every sync.
 * Tapping a row shows a progress dialog held in loadingDialog and starts ViewTokenTask. That task
 * posts for a temporary token, appends it to the returned URL and, on success, launches a web view
 * activity. onTokenResult dismisses the dialog whatever the outcome.
 */
package com.renlavel.account;

import app.planner.UserStore;

import app.dialog.IndeterminateProgressDialogFragment;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.android.vending.billing.IInAppBillingService;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.RewardsMenuActivity;
import com.renlavel.ui.UIUtils;
import com.renlavel.homework.help.HHWebViewActivity;

import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.AppUtils;
import app.common.NetworkUtils;

import adapters.ChildListAdapter;

import org.apache.http.client.methods.HttpPost;

import org.apache.http.entity.StringEntity;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentActivity extends RewardsMenuActivity {
    ApiClient apiClient = null;
    /**
     * Holds the child JSONObjects in list order. Click positions index into this list, not into
     * the original JSON array.
     */
    ArrayList childList = null;
    /**
     * Unbound in onDestroy only when it is non-null.
     */
    IInAppBillingService billingService;
    ServiceConnection billingConnection;
    /**
     * Set by the row click handler and dismissed by ViewTokenTask.onTokenResult, so it links the
     * click to the task's result.
     */
    IndeterminateProgressDialogFragment loadingDialog = null;

    private void populateChildren(JSONArray children) {
        // A null or empty array leaves the existing adapter and childList unchanged.
        if (children != null && children.length() > 0) {
            ListView lv = (ListView) findViewById(R.id.lvChildren);
            childList = new ArrayList();
            for (int index = 0; index < children.length(); ++index) {
                try {
                    // An entry that is not an object is printed and skipped. For example, an array
                    // of three with a string at index 1 yields two rows, and position 1 then maps
                    // to the third array element.
                    childList.add(children.getJSONObject(index));
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
            lv.setAdapter(new ChildListAdapter(this, 0, childList));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView adapterView, final View view, int pos, long id) {
                    Log.d("myhw:ParentActivity", "Clicked Parent:" + pos);
                    // pos matches a childList index because the adapter was built from that same
                    // list.
                    JSONObject childKid = (JSONObject) childList.get(pos);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    loadingDialog = IndeterminateProgressDialogFragment.newInstance(null, "Opening Parent View");
                    loadingDialog.show(ft, "view hall pass");
                    // optString returns a default instead of throwing when a child has no "ui"
                    // key, so the task still starts.
                    new ParentActivity.ViewTokenTask(ParentActivity.this, childKid.optString("ui")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            });
            AppUtils.fixListViewHeight(lv);
        }
    }

    @Override
    public void onSyncSuccess() {
        updateViews();
    }

    void updateViews() {
        // The name appears only when both names are non-blank, so both inner checks always pass.
        // For example, "Ana" and "Lee" give "Ana Lee". Otherwise the name view is hidden.
        if (!AppUtils.isBlank(UserStore.firstName) && !AppUtils.isBlank(UserStore.lastName)) {
            String name = "";
            if (!AppUtils.isBlank(UserStore.firstName)) {
                name = name + UserStore.firstName + " ";
            }

            if (!AppUtils.isBlank(UserStore.lastName)) {
                name = name + UserStore.lastName;
            }

            TextView tv = (TextView) findViewById(R.id.txtName);
            tv.setText(name);
        } else {
            View tv = findViewById(R.id.txtName);
            tv.setVisibility(View.GONE);
        }

        JSONObject userObj = UserStore.getUserObject(this);
        // optJSONArray returns null when "children" is missing, and populateChildren then does
        // nothing.
        JSONArray children = userObj.optJSONArray("children");
        populateChildren(children);
        // The offline check runs after the list is filled, so stored children still show beneath
        // the dialog.
        if (!NetworkUtils.isConnected(this)) {
            UIUtils.showSimpleDialog(ParentActivity.this, getSupportFragmentManager(), "Need a network connection", "You need a network connection to access child information", "Ok");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (App.debugLogging) {
            Log.d("myhw:ParentActivity", "Creating ParentActivity!");
        }

        setCurrentScreen("account");
        super.onCreate(savedInstanceState);
        // A separate landscape layout is used only on large screens held in landscape.
        if (AppUtils.isLargeScreenLandscape(this)) {
            setContentView(R.layout.activity_parent_landscape);
        } else {
            setContentView(R.layout.activity_parent);
        }

        applyToolbarStyle();
        setToolbarTitle("Home");

        // ViewTokenTask creates its own ApiClient rather than using this field.
        apiClient = new ApiClient(this);

        App.getTracker(this).trackScreen(this, "/parent");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding only when the service reference is set avoids unbinding a connection that was
        // never bound.
        if (billingService != null) {
            unbindService(billingConnection);
            billingService = null;
        }

    }

    @Override
    public void onResume() {
        // The views are refreshed from stored user data before the base class resume runs.
        onSyncSuccess();
        super.onResume();
    }

    public class ViewTokenTask extends AsyncTask {

        Context context;
        String childUiId;
        String viewUrl = null;

        public ViewTokenTask(Context c, String childUiId) {
            this.context = c;
            this.childUiId = childUiId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String requestViewToken(String... params) {
            // When offline, this returns null at once, and onTokenResult only dismisses the
            // dialog.
            if (NetworkUtils.isConnected(context)) {
                try {
                    ApiResponse response = new ApiResponse();
                    HttpPost request = new HttpPost(App.syncBaseUrl + "temp-auth-tokens/");
                    request.addHeader("Authorization", "OAuth " + UserStore.getUserToken(context));
                    request.addHeader("Accept", "application/json");
                    request.addHeader("Content-type", "application/json");
                    // The body holds the app version, the device id, the fixed login type
                    // "guardian_login", the iw flag and the tapped child's id.
                    JSONObject requestJson = new JSONObject();
                    requestJson.put("av", AppUtils.getAppVersion(context));
                    requestJson.put("di", UserStore.getDeviceId(context));
                    requestJson.put("extt", "guardian_login");
                    requestJson.put("iw", true);
                    requestJson.put("id", childUiId);
                    request.setEntity(new StringEntity(requestJson.toString(), "UTF-8"));
                    if (App.debugLogging) {
                        Log.d("OpenViewChildTask", "sending request:" + request.getURI());
                    }

                    ApiClient apiClient = new ApiClient(context);
                    apiClient.fetch(response, request);
                    if (response.getStatusCode() == 200) {
                        JSONObject responseJson = new JSONObject(response.getResponseBody());
                        // getString throws when "url" or "t" is missing, and that exception is
                        // caught below, giving null.
                        String viewUrlStr = responseJson.getString("url");
                        String tokenStr = responseJson.getString("t");
                        // The token goes in as a query parameter. "/view?x=1" has "?" at index 5,
                        // so it becomes "/view?x=1&tat=abc". "/view" has none, so it becomes
                        // "/view?tat=abc". A "?" at index 0 counts as no query.
                        if (viewUrlStr.indexOf("?") > 0) {
                            viewUrl = viewUrlStr + "&tat=" + tokenStr;
                        } else {
                            viewUrl = viewUrlStr + "?tat=" + tokenStr;
                        }
                        return "success";
                    } else {
                        // A non-200 reply returns the access token, which can never satisfy the
                        // "success" check in onTokenResult.
                        return response.getAccessToken();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ApiClient.NoConnectionException e) {
                    e.printStackTrace();
                } catch (ApiClient.ApiException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because the click handler passes new String[0] as the varargs array.
            return requestViewToken((String[]) params);
        }

        @Override
        protected void onPostExecute(Object param) {
            onTokenResult((String) param);
        }

        void onTokenResult(String result)
        {
            if ( loadingDialog != null ) {
                // dismissAllowingStateLoss avoids an IllegalStateException if the activity's state
                // was saved while the request ran.
                loadingDialog.dismissAllowingStateLoss();
            }
            // The web view opens only when both the result is "success" and viewUrl was built.
            // Every other outcome just leaves the dialog dismissed.
            if ( result != null && result.equals("success") && viewUrl != null ) {
                Intent intent = new Intent(context, HHWebViewActivity.class);
                intent.putExtra("title", "Parent View");
                intent.putExtra("url", viewUrl);
                ParentActivity.this.startActivity(intent);
            }
        }
    }
}
