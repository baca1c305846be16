/*
 * Shows the account page: profile fields, subscription expiry, linked schools and guardians, plus
 * the upgrade and logout flows. onCreate either binds the Google Play billing service
 * (non-staging) or registers an Amazon in-app purchasing listener (staging), picks a layout, and,
 * for a user with a stored token, starts AccountRefreshTask, whose success fills the views through
 * bindAccountInfo and then scans owned purchases with ConsumeRenewalsTask. An upgrade goes through
 * startUpgrade, which waits for a store to be ready and launches a purchase; onActivityResult
 * checks the returned purchase, RemoveAdsTask reports it to the server, and the purchase is then
 * consumed. The billingService field is written by the service-connection callbacks and read by
 * the background tasks, and it stays null until the bind completes, which is why the purchase
 * flows poll for it.
 */
package com.renlavel.account;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.amazon.device.iap.PurchasingService;
import com.android.vending.billing.IInAppBillingService;
import com.brasato.widget.Button;
import com.brasato.widget.HeaderView;
import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.RewardsMenuActivity;
import com.renlavel.activities.LoginActivity;
import com.renlavel.ui.ThemeColors;
import com.renlavel.ui.UIUtils;
import com.renlavel.homework.help.HHWebViewActivity;

import org.apache.http.conn.HttpHostConnectException;
import classes.ui.SchoolAdapter;
import billing.BillingHelper;
import billing.SignatureVerifier;
import app.common.AnalyticsTracker;
import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.AppUtils;
import app.dialog.AlertDialogFragment;
import app.dialog.IndeterminateProgressDialogFragment;
import org.apache.http.entity.StringEntity;
import guardians.GuardianAdapter;
import org.apache.http.client.methods.HttpPost;
import app.purchase.PurchaseListener;
import com.squareup.picasso.Picasso;
import app.planner.GuardiansStore;
import app.planner.HomeworkStore;
import app.planner.SchoolStore;
import app.planner.ServerSync;
import app.planner.TeacherStore;
import app.planner.ThemeStore;
import app.planner.UserEventsStore;
import app.planner.UserStore;
import app.sync.PaymentRequiredException;
import app.sync.SyncManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account screen built on RewardsMenuActivity; most work runs in inner AsyncTasks whose UI-thread
 * result handlers update this activity's views and fields.
 */
public class AccountActivity extends RewardsMenuActivity {

    /**
     * Progress dialog shown by removeGuardian and dismissed by RemoveGuardianTask's result
     * handler; the field is the only link between them.
     */
    DialogFragment progressDialog = null;
    /**
     * Set in onServiceConnected, cleared in onServiceDisconnected and onDestroy; null before the
     * asynchronous bind finishes and on staging builds, where no bind happens.
     */
    IInAppBillingService billingService;

    ApiClient apiClient;
    ServiceConnection billingConnection;
    /**
     * In-app product requested by the normal Google purchase flow and matched by
     * ConsumeRenewalsTask when scanning owned purchases.
     */
    String removeAdsProductId = "com.renlavel.removeads.1.99";
    /**
     * Used in place of removeAdsProductId when App.logNotifications is true; purchases of this
     * product skip signature verification.
     */
    String testProductId = "android.test.purchased";

    /**
     * Written through setAmazonAvailable and polled from a background thread by AmazonWaitTask to
     * decide between an Amazon purchase and the web renewal page.
     */
    boolean amazonAvailable;
    TextView usernameView;
    TextView emailView;
    Button googleConnectButton;
    /**
     * Holds the JSONObjects the guardian adapter shows; the click handler indexes it by list
     * position, so it must be rebuilt together with the adapter.
     */
    ArrayList guardians;
    /**
     * Same role as guardians for the schools list; rebuilt on every loadSchools call.
     */
    ArrayList schools;
    /**
     * Hidden by onUpgradeResult when it is non-null.
     */
    LinearLayout progressView;

    /**
     * Rebuilds the guardian list from the locally stored guardians JSON, attaches a fresh adapter,
     * and wires a tap to a remove-confirmation dialog; called again after a removal or a
     * background sync so the list shows the latest stored data.
     */
    private void loadGuardians() {
        JSONArray guardiansJson = GuardiansStore.loadGuardians(this);
        ListView lv2 = (ListView) findViewById(R.id.grd_list);
        guardians = new ArrayList();

        // An entry that is not a JSON object throws JSONException, is logged and skipped, so the
        // list can be shorter than the stored array.
        for (int i = 0; i < guardiansJson.length(); i++) {
            try {
                guardians.add(guardiansJson.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        GuardianAdapter guardianAdapter = new GuardianAdapter(this, 0, guardians);
        lv2.setAdapter(guardianAdapter);

        lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, final int position, long id) {
                Log.d("myhw:AccountActivity", "Clicked Parent:" + position);

                // Captured as final so the dialog callback removes the guardian that was tapped;
                // the prompt text uses the nested usr object's e field.
                final JSONObject r = (JSONObject) guardians.get(position);
                UIUtils.showDialogWithTwoButtons((FragmentActivity) AccountActivity.this, AccountActivity.this.getSupportFragmentManager(), "Remove Guardian Access?",
                        "To remove access for " + r.optJSONObject("usr").optString("e") + " this parent or guardian, choose the remove option below.",
                        "Remove", new UIUtils.DialogCallback() {
                            @Override
                            public void onSelected(com.rey.material.app.DialogFragment dialog) {
                                // Shows the progress dialog and starts RemoveGuardianTask for this
                                // guardian.
                                removeGuardian(r);
                            }
                        },
                        "Cancel", new UIUtils.DialogCallback() {
                            @Override
                            public void onSelected(com.rey.material.app.DialogFragment dialog) {
                                // Cancel only closes the dialog; nothing is sent or changed.
                                dialog.dismiss();
                            }
                        });

            }
        });

        // Runs after the adapter is set so it works on the rows just attached.
        AppUtils.fixListViewHeight(lv2);
    }

    /**
     * Shows the guardian section only when at least one linked school passes the premium filter;
     * otherwise the section keeps its layout visibility and no guardian sync starts.
     */
    private void setupGuardianSection(JSONArray schoolsJson) {
        JSONArray premiumSchools = SchoolStore.filterPremiumSchools(schoolsJson);

        if (premiumSchools.length() > 0) {
            JSONObject school = premiumSchools.optJSONObject(0);

            ViewGroup guardianSection = (ViewGroup) findViewById(R.id.grd_section);
            guardianSection.setVisibility(View.VISIBLE);

            Button addButton = (Button) findViewById(R.id.add_grd_btn);
            ThemeColors.styleButton(addButton);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.openAddGuardian(AccountActivity.this);
                }
            });

            // Shows the cached guardians at once, then GuardianReloadTask syncs with the server
            // and reloads the list after it finishes.
            loadGuardians();
            new GuardianReloadTask().execute();
        }

    }

    /**
     * Fills the schools list from the given array; an empty array leaves the section at its layout
     * visibility and the schools field untouched.
     */
    private void loadSchools(JSONArray schoolsJson) {
        if (schoolsJson.length() > 0) {
            ViewGroup schoolSection = (ViewGroup) findViewById(R.id.schools_section);
            schoolSection.setVisibility(View.VISIBLE);
            ListView lv2 = (ListView) findViewById(R.id.schools_list);
            schools = new ArrayList();
            // Entries that fail to parse as objects are logged and skipped, so list positions
            // follow the kept entries only.
            for (int i = 0; i < schoolsJson.length(); i++) {
                try {
                    schools.add(schoolsJson.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            SchoolAdapter schoolAdapter = new SchoolAdapter(this, 0, schools);
            lv2.setAdapter(schoolAdapter);

            lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    Log.d("myhw:AccountActivity", "Clicked School:" + position);

                    final JSONObject r = (JSONObject) schools.get(position);
                    // Passes the tapped school's whole JSON, as a string, to the details screen.
                    ActivityNavigator.openSchoolDetails(AccountActivity.this, r.toString(), null);

                }
            });

            // Applied after the adapter is attached so it sees the current school rows.
            AppUtils.fixListViewHeight(lv2);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Logging here and elsewhere in this class is gated by App.debugLogging.
        if (App.debugLogging) Log.d("myhw:AccountActivity", "Creating AccountActivity!");

        setCurrentScreen("account");
        super.onCreate(savedInstanceState);

        // Non-staging builds talk to the Google Play billing service; staging builds use the
        // Amazon purchasing SDK with a PurchaseListener bound to this activity instead.
        if (!App.isStaging) {
            billingConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name,
                                               IBinder service) {
                    if (App.debugLogging) Log.d("myhw:AccountActivity", "IAP connected!");
                    // Converts the raw binder into the billing AIDL interface; until this runs,
                    // every billingService use in the tasks sees null.
                    billingService = IInAppBillingService.Stub.asInterface(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    if (App.debugLogging) Log.d("myhw:AccountActivity", "IAP DISconnected!");
                    billingService = null;
                }
            };
            Intent serviceIntent =
                    new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // An explicit package is needed for bindService with an implicit action on Android 5.0
            // and later, which otherwise throws.
            serviceIntent.setPackage("com.android.vending");
            bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
        } else {
            PurchasingService.registerListener(this, new PurchaseListener(this));
        }

        // Large landscape screens get a separate layout; both layouts must declare every view id
        // looked up below.
        if (AppUtils.isLargeScreenLandscape(this))
            setContentView(R.layout.myaccount4_landscape);
        else
            setContentView(R.layout.myaccount4);

        applyToolbarStyle();

        setToolbarTitle("Account");

        // With no stored user token the page offers only the login button and the logged-out
        // description; no refresh task runs and apiClient stays null on this path.
        if (AppUtils.isBlank(UserStore.getUserToken(this))) {
            findViewById(R.id.loggedin_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.loggedout_layout).setVisibility(View.GONE);
            TextView loggedOutDescr = (TextView) findViewById(R.id.loggedout_descr);
            loggedOutDescr.setText(Html.fromHtml(getResources().getText(R.string.logged_out_description).toString()));
            Button loginButton = (Button) findViewById(R.id.login_btn);
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.openLogin(AccountActivity.this);

                }
            });
        } else {
            // Each of these intent flags logs an upgrade event labelled with its source and starts
            // the purchase flow; the checks are independent, so an intent carrying several flags
            // starts the flow once per flag.
            if (getIntent().getBooleanExtra("fromgpiwantstopay", false)) {
                App.getTracker(this).sendEventWithValue(this, "Account", "Upgrade", "GPI", 1);
                startUpgrade();
            }

            if (getIntent().getBooleanExtra("fromrenewalwantstopay", false)) {
                App.getTracker(this).sendEventWithValue(this, "Account", "Upgrade", "NeedsRenewal", 1);
                startUpgrade();
            }

            if (getIntent().getBooleanExtra("fromthemeswantstopay", false)) {
                App.getTracker(this).sendEventWithValue(this, "Account", "Upgrade", "Themes", 1);
                startUpgrade();
            }

            if (getIntent().getBooleanExtra("fromthemepreviewwantstopay", false)) {
                App.getTracker(this).sendEventWithValue(this, "Account", "Upgrade", "ThemePreview", 1);
                startUpgrade();
            }

            if (getIntent().getBooleanExtra("fromfeaturedthemeswantstopay", false)) {
                App.getTracker(this).sendEventWithValue(this, "Account", "Upgrade", "FeaturedThemes", 1);
                startUpgrade();
            }

            if (getIntent().getBooleanExtra("fromgopremiumbanner", false)) {
                App.getTracker(this).sendEventWithValue(this, "Account", "Upgrade", "GoPremiumBanner", 1);
                startUpgrade();
            }

            if (getIntent().getBooleanExtra("fromfilesgopremium", false)) {
                App.getTracker(this).sendEventWithValue(this, "Account", "Upgrade", "FilesGoPremium", 1);
                startUpgrade();
            }

            if (getIntent().getBooleanExtra("fromcloseadspromptwantstopay", false)) {
                App.getTracker(this).sendEventWithValue(this, "Account", "Upgrade", "CloseAdsPrompt", 1);
                startUpgrade();
            }

            findViewById(R.id.loggedin_layout).setVisibility(View.GONE);
            findViewById(R.id.loggedout_layout).setVisibility(View.VISIBLE);
            // upgrade_btn gets its click handler later in bindAccountInfo; here the two buttons
            // only receive the light theme style.
            Button upgradeButton = (Button) findViewById(R.id.upgrade_btn);
            Button button2 = (Button) findViewById(R.id.edit_accountdetails_cell);


            ThemeColors.styleLightButton(upgradeButton);

            ThemeColors.styleLightButton(button2);

            // Created only for a signed-in user; AccountRefreshTask and RemoveAdsTask read this
            // field.
            apiClient = new ApiClient(AccountActivity.this);
            App.getTracker(this).trackPageView(this, "/account");
            // Runs on the thread-pool executor so it is not queued behind other AsyncTasks on the
            // default serial executor.
            new AccountRefreshTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Public with a single View parameter, the form required for an android:onClick handler; opens
     * LoginActivity with the straightupFBlogin extra and finishes this screen.
     */
    public void fbConnect(View v) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("straightupFBlogin", true);
        startActivity(intent);
        finish();
    }

    /**
     * Same as fbConnect but sets the googConnectlogin extra.
     */
    public void googConnect(View v) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("googConnectlogin", true);
        startActivity(intent);
        finish();
    }

    /**
     * Returns "SUCCESS", "needsrenewal" on PaymentRequiredException, "" on a JSON error, and
     * otherwise keeps the "nonetwork" default for connection, IO and API failures.
     */
    private class LogoutTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = "nonetwork";
            try {
                // Syncing comes first so local changes reach the server before local data is
                // wiped; if the sync throws, none of the clearing steps run and the user stays
                // signed in.
                SyncManager.syncNoResponse(AccountActivity.this);
                UserStore.clearAdInfo(AccountActivity.this);
                SchoolStore.saveUserSchools(AccountActivity.this, new JSONArray()); // clear out schools
                UserStore.logout(AccountActivity.this);
                HomeworkStore.clearAllData(AccountActivity.this);
                ThemeStore.resetThemes(AccountActivity.this);
                TeacherStore.clearTeachers(AccountActivity.this);
                // Runs after UserStore.logout, so getAuthToken here reads the token after logout
                // has run.
                UserEventsStore.clearEvents(AccountActivity.this, UserStore.getAuthToken(AccountActivity.this));
                // Reloads the homework store after it was cleared so later screens find it
                // initialised rather than unloaded.
                HomeworkStore.ensureLoaded(AccountActivity.this);
                UserStore.saveLocalSetting(AccountActivity.this, "lastUsedScheduleType", null);
                UserStore.saveLocalSetting(AccountActivity.this, "lastUsedScheduleSubType", null);

                result = "SUCCESS";
            } catch (HttpHostConnectException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
                result = "";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ApiClient.ApiException e) {
                e.printStackTrace();
            } catch (ApiClient.NoConnectionException e) {
                e.printStackTrace();
            } catch (PaymentRequiredException e) {
                e.printStackTrace();
                result = "needsrenewal";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            onLogoutResult(result);
        }

        /**
         * Finds the progress dialog by the "dialog" tag used by the logout menu action; on success
         * it updates that dialog's message, refreshes widgets, opens login and finishes; every
         * branch dismisses the dialog at the end.
         */
        protected void onLogoutResult(String result) {

            DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
            if ("SUCCESS".equals(result)) {

                if (dialog != null) {
                    ProgressDialog pdialog = (ProgressDialog) dialog.getDialog();
                    pdialog.setIndeterminate(false);
                    pdialog.setMessage("Success");
                }
                SyncManager.forceWidgetUpdate(AccountActivity.this);
                ActivityNavigator.openLogin(AccountActivity.this);
                AccountActivity.this.finish();
            } else if ("needsrenewal".equals(result)) {
                UserStore.setExpirationWarned(AccountActivity.this, true);
                Intent intent = new Intent(AccountActivity.this, NeedRenewalDialogActivity.class);
                ActivityNavigator.startActivityWithTransition(AccountActivity.this, intent);
            } else {
                // For example a JSON error gives result "", so the message reads "Please try
                // again." followed by an empty line; "nonetwork" gets its own network message
                // instead.
                String resultText = "Please try again.\n" + result;
                if ("nonetwork".equals(result))
                    resultText = "Changes could not by sync'd.  Check your network signal and try again.";

                UIUtils.showSimpleDialog((FragmentActivity) AccountActivity.this, AccountActivity.this.getSupportFragmentManager(), "Error On Logout", resultText, "Ok");
            }

            if (dialog != null) {
                dialog.dismiss();
            }

        }
    }

    /**
     * Asks the server to remove one guardian; results are "success", "addedbyschool", the
     * response's access token for other statuses, or null when an exception was caught.
     */
    public class RemoveGuardianTask extends AsyncTask<String, Void, String> {

        Context context;
        JSONObject guardian;

        public RemoveGuardianTask(Context context, JSONObject r) {
            this.context = context;
            this.guardian = r;
        }

        @Override
        protected String doInBackground(String... strings) {

            String result = null;
            try {
                ApiResponse response = new ApiResponse();
                // Posts to guardians/<usr.ui>/remove under App.syncBaseUrl, authorised with the
                // stored user token and carrying the app version and device id as JSON.
                HttpPost request = new HttpPost(App.syncBaseUrl + "guardians/" + guardian.optJSONObject("usr").optString("ui") + "/remove");
                request.addHeader("Authorization", "OAuth " + UserStore.getUserToken(context));
                request.addHeader("Accept", "application/json");
                request.addHeader("Content-type", "application/json");

                JSONObject json = new JSONObject();
                json.put("av", AppUtils.getAppVersion(context));
                json.put("di", UserStore.getDeviceId(context));
                request.setEntity(new StringEntity(json.toString(), "UTF-8"));
                if (App.debugLogging)
                    android.util.Log.d("RemoveGuardianTask", "sending request:" + request.getURI());
                ApiClient apiClient = new ApiClient(context);
                apiClient.fetch(response, request);
                // On 200 the server's updated guardian list under "grds" replaces the stored one,
                // so loadGuardians later reads the post-removal list.
                if (response.getStatusCode() == 200) {
                    JSONObject json2 = new JSONObject(response.getResponseBody());
                    JSONArray grdsJson = json2.getJSONArray("grds");
                    GuardiansStore.saveGuardians(context, grdsJson);
                    return "success";
                } else if ("cant_remove_guardian".equals(new JSONObject(response.getResponseBody().replaceAll("\n", "")).optString("error"))) {
                    return "addedbyschool";
                }
                return response.getAccessToken();

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ApiClient.ApiException e) {
                e.printStackTrace();
            } catch (ApiClient.NoConnectionException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            onRemoveGuardianResult(result);
        }

        /**
         * Dismisses the dialog stored in progressDialog by removeGuardian, then reports the
         * outcome.
         */
        protected void onRemoveGuardianResult(String result) {
            DialogFragment dialog = progressDialog;
            if (dialog != null) {
                dialog.dismiss();
            }

            if ("success".equals(result)) {
                // Re-reads the list from the store that doInBackground just saved.
                AccountActivity.this.loadGuardians();
                UIUtils.showSimpleDialog(context, AccountActivity.this.getSupportFragmentManager(), "Removed Parent or Guardian", "The parent or guardian has been removed.  Try again.", "Ok");
            } else if (result == "addedbyschool") {
                UIUtils.showSimpleDialog(context, AccountActivity.this.getSupportFragmentManager(), "Not Allowed", "Only a Teacher at the school may remove that parent or guardian.", "Ok");

            } else {
                UIUtils.showSimpleDialog(context, AccountActivity.this.getSupportFragmentManager(), "Not Removed", "The parent or guardian was not removed.  Try again.", "Ok");
            }

        }
    }

    /**
     * Keeps the progress dialog in a field so RemoveGuardianTask can dismiss it when it finishes.
     */
    void removeGuardian(JSONObject r) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        progressDialog = IndeterminateProgressDialogFragment.newInstance(null, "Removing Guardian");
        progressDialog.show(ft, "removing guardian");

        new AccountActivity.RemoveGuardianTask(this, r).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sets the renew button's HTML text and makes it open the renewal dialog activity;
     * bindAccountInfo calls it for expired and soon-to-expire accounts.
     */
    void showRenewalPrompt() {
        Button renewalButton = (Button) findViewById(R.id.renew_btn);
        renewalButton.setText(Html.fromHtml(getResources().getString(R.string.renew_text)));
        renewalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AccountActivity.this, NeedRenewalDialogActivity.class);
                ActivityNavigator.startActivityWithTransition(AccountActivity.this, i);
                App.getTracker(AccountActivity.this).trackPageView(AccountActivity.this, "/openMyhwRenewal/clicked");
            }
        });
    }

    /**
     * Polls amazonAvailable every 100 ms up to 100 times, about ten seconds, then on the UI thread
     * buys through Amazon if it became available or falls back to the web upgrade page.
     */
    private class AmazonWaitTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            int waitCount = 0;
            // Stops early as soon as setAmazonAvailable(true) has been called; an interrupted
            // sleep is logged and still counts as one attempt.
            while (waitCount < 100 && !amazonAvailable) {
                try {
                    if (App.debugLogging)
                        Log.d("myhw:AccountActivity", "amazonPurchaseSDK not available:" + waitCount);
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                waitCount++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            onAmazonReady(result);
        }

        protected void onAmazonReady(String result) {
            if (amazonAvailable) {
                PurchasingService.purchase("com.renlavel.removeads");

            } else {
                Intent i = new Intent(AccountActivity.this, PayForRenewalWebViewActivity.class);
                i.putExtra("title", "app.example/upgrade-to-premium-account");
                ActivityNavigator.startActivityWithFadeIn(AccountActivity.this, i);
                App.getTracker(AccountActivity.this).trackPageView(AccountActivity.this, "/openMyhwRemoveAds/clicked");
            }
        }
    }

    /**
     * Polls BillingHelper.isBillingAvailable every 100 ms up to 20 times, about two seconds,
     * giving the asynchronous service bind time to set billingService.
     */
    private class GooglePaymentWaitTask extends AsyncTask<String, Void, String> {

        private Context context;

        public GooglePaymentWaitTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            int waitCount = 0;
            while (!BillingHelper.isBillingAvailable(context, billingService) && waitCount < 20) {
                try {
                    if (App.debugLogging)
                        Log.d("myhw:AccountActivity", "Goog Payments not available:" + waitCount);
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                waitCount++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String googAvailable) {
            onGooglePaymentsReady(googAvailable);
        }

        /**
         * Rechecks availability on the UI thread; without billing it opens the web renewal page,
         * otherwise it requests a buy intent from billing API version 3.
         */
        protected void onGooglePaymentsReady(String googAvailable) {
            Bundle buyIntentBundle = null;
            if (BillingHelper.isBillingAvailable(context, billingService)) {
                // App.logNotifications switches the request to testProductId; the user token goes
                // in as the developer payload, which onActivityResult and ConsumeRenewalsTask
                // later compare with the current token.
                if (App.logNotifications) {
                    try {

                        buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
                                testProductId, "inapp", UserStore.getUserToken(context));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {

                        buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
                                removeAdsProductId, "inapp", UserStore.getUserToken(context));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                // The returned PendingIntent is launched with request code 1001, the code
                // onActivityResult handles.
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                if (pendingIntent != null && pendingIntent.getIntentSender() != null) {
                    try {
                        AccountActivity.this.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                    App.getTracker(AccountActivity.this).trackPageView(AccountActivity.this, "/remove-ads");
                } else {
                    // Without a usable pending intent or sender, ConsumeRenewalsTask in
                    // applyRenewal mode looks for an already owned purchase instead, and the case
                    // is logged as an analytics event.
                    new AccountActivity.ConsumeRenewalsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"applyRenewal");
                    App.getTracker(AccountActivity.this).sendEventWithLabel(AccountActivity.this, "InApp", "AccountPurchase", "PendingIntentOrSenderNull");
                }
            } else {
                AccountActivity.this.openRenewalPage();
            }
        }

    }

    /**
     * Runs RemoveAdsTask with no purchase token, so purchaseToken stays null and the tracked
     * transaction id falls back to a timestamp.
     */
    public void submitRenewal() {
            new AccountActivity.RemoveAdsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reports an upgrade to the server's renewals endpoint; returns "SUCCESS" after a 200 and a
     * user-info refresh, the response's access token for other statuses, or null when an exception
     * was caught.
     */
    private class RemoveAdsTask extends AsyncTask<String, Void, String> {
        String purchaseToken;

        protected String doInBackground(String... urls) {
            String result = null;
            try {
                if (App.debugLogging) Log.d("myhw:AccountActivity", "RemovedAdsOperation ");
                ApiResponse resp = new ApiResponse();
                HttpPost request = new HttpPost(App.syncBaseUrl + "renewals");
                // The Google purchase token is optional; when given it is kept for tracking and
                // for the consume step in onUpgradeResult.
                if (urls != null && urls.length > 0) purchaseToken = urls[0];
                request.addHeader("Authorization", "OAuth " + UserStore.getUserToken(AccountActivity.this));
                request.addHeader("Accept", "application/json");
                request.addHeader("Content-type", "application/json");

                JSONObject jsonBody = new JSONObject();
                jsonBody.put("av", AppUtils.getAppVersion(AccountActivity.this));
                jsonBody.put("di", UserStore.getDeviceId(AccountActivity.this));
                // The JSON body carries the app version, device id and the fixed rwa and m values.
                jsonBody.put("rwa", false);
                jsonBody.put("m", "4.99");
                request.setEntity(new StringEntity(jsonBody.toString(), "UTF-8"));
                if (App.debugLogging)
                    Log.d("myhw:AccountActivity", "sending request:" + request.getURI());

                apiClient.fetch(resp, request);

                if (resp.getStatusCode() == 200) {
                    String body = resp.getResponseBody();
                    // Parsing the 200 body means a non-JSON body throws here and the task returns
                    // null, which is treated as a failure.
                    JSONObject json = new JSONObject(body);
                    if (App.debugLogging) Log.d("myhw:AccountActivity", "Updating Info:" + body);

                    // Marks the expiry warning as shown and refetches user info so stored account
                    // state reflects the upgrade before home restarts.
                    UserStore.setExpirationWarned(AccountActivity.this, true);
                    ServerSync.fetchUserInfo(AccountActivity.this, apiClient);
                    return "SUCCESS";
                } else {
                    result = resp.getAccessToken();
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ApiClient.ApiException e) {
                e.printStackTrace();
            } catch (ApiClient.NoConnectionException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            onUpgradeResult(result);
        }

        /**
         * Hides the progress view, then, on the Google path, consumes the purchase whatever the
         * server result was, since a consumed in-app product can be bought again.
         */
        protected void onUpgradeResult(String result) {
            if (progressView != null) progressView.setVisibility(View.GONE);
            if (!amazonAvailable && BillingHelper.isBillingAvailable(AccountActivity.this, billingService)) {
                new AccountActivity.ConsumePurchaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, purchaseToken);
            }
            if ("SUCCESS".equals(result)) {
                App.getTracker(AccountActivity.this).sendEventWithValue(AccountActivity.this, "Account", "Upgrade", "Success", 1);
                AnalyticsTracker tracker2 = App.getTracker(AccountActivity.this);
                // Uses the purchase token as transaction id when there is one, otherwise the
                // current time in milliseconds as a string.
                tracker2.trackPurchase(AccountActivity.this, purchaseToken != null ? purchaseToken : "" + System.currentTimeMillis(),
                        "Upgrade Account", "com.renlavel.removeads", "Upgrades", 3.50);
                // On success the stored ad info is cleared and the homework screen restarts in its
                // just-upgraded state.
                UserStore.clearAdInfo(AccountActivity.this);
                AppUtils.startHomeworkJustBoughtAccount(AccountActivity.this);
            } else {
                // On failure an error dialog asks the user to email their receipt, then the
                // homework screen restarts with sync and login.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                AlertDialogFragment dialog = AlertDialogFragment.newInstance("Error Saving Purchase", "Please email your receipt to contactus@app.example for help.");
                dialog.show(ft, "dialog");

                AppUtils.startHomeworkWithSyncAndLogin(AccountActivity.this);
            }
        }
    }

    /**
     * Opens the web upgrade page; the isRenewal extra is added only when the user has no ads,
     * meaning the page is used to extend an existing premium account.
     */
    void openRenewalPage() {

        Intent i = new Intent(this, PayForRenewalWebViewActivity.class);
        i.putExtra("title", "app.example/upgrade-to-premium-account");
        if (!AdsActivity.hasAdsFor(this)) i.putExtra("isRenewal", true);
        ActivityNavigator.startActivityWithFadeIn(this, i);
        App.getTracker(AccountActivity.this).trackPageView(AccountActivity.this, "/openMyhwRemoveAds/clicked");

    }

    /**
     * Opens the picture-settings page in HHWebViewActivity and logs the page view; both avatar
     * views call it on tap.
     */
    void openChangePicture() {
        Intent i = new Intent(this, HHWebViewActivity.class);
        i.putExtra("title", "Change Pic - app.example");
        i.putExtra("url", "https://app.example/settings/picture?isapp=t");
        startActivity(i);
        App.getTracker(AccountActivity.this).trackPageView(AccountActivity.this, "/account/edit-pic-web");

    }

    /**
     * Fills the page from UserStore's static fields, hiding each row whose value is blank; it runs
     * from onResume and after each successful refresh, so listeners and lists are set up again on
     * every call.
     */
    void bindAccountInfo() {
        com.brasato.widget.TextView avatarTextView = (com.brasato.widget.TextView) findViewById(R.id.avatar_text);
        ImageView avatarImageView = (ImageView) findViewById(R.id.avatar_img);


        //set avatar
        if (!AppUtils.isBlank(UserStore.accountType)) {
            if (App.debugLogging) Log.d("myhw:AccountActivity", "Avatar: " + UserStore.accountType);
            avatarTextView.setVisibility(View.GONE);
            avatarImageView.setVisibility(View.VISIBLE);
            avatarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openChangePicture();
                }
            });
            Picasso.with(this).load(UserStore.accountType)
                    .into(avatarImageView);
        } else {
            avatarTextView.setVisibility(View.VISIBLE);
            avatarTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openChangePicture();
                }
            });
            avatarImageView.setVisibility(View.GONE);
        }


        //set full name
        if (!AppUtils.isBlank(UserStore.firstName) || !AppUtils.isBlank(UserStore.lastName)) {

            // A blank first or last name is left out; a first name alone keeps its trailing space,
            // while a last name alone has none.
            String fullName = "";
            if (!AppUtils.isBlank(UserStore.firstName)) {
                fullName += UserStore.firstName + " ";
            }
            if (!AppUtils.isBlank(UserStore.lastName)) {
                fullName += UserStore.lastName;
            }

            ((TextView) findViewById(R.id.accountdetails_name)).setText(fullName);
        } else {
            ((LinearLayout) findViewById(R.id.name_accountdetails)).setVisibility(View.GONE);
        }

        //set username
        if (!AppUtils.isBlank(UserStore.username)) {
            usernameView = (TextView) findViewById(R.id.accountdetails_username);
            usernameView.setText(UserStore.username);
        } else {
            ((LinearLayout) findViewById(R.id.username_accountdetails)).setVisibility(View.GONE);
        }

        //set email address
        if (!AppUtils.isBlank(UserStore.email)) {
            emailView = (TextView) findViewById(R.id.accountdetails_email);
            emailView.setText(UserStore.email);
        } else {
            ((LinearLayout) findViewById(R.id.email_accountdetails)).setVisibility(View.GONE);
        }

        googleConnectButton = (Button) findViewById(R.id.googconnect_btn);

        if (App.debugLogging) Log.d("myhw:AccountActivity", "googID" + UserStore.googleId);

        // The Google connect button shows only while no Google id is stored for the user.
        if (!AppUtils.isBlank(UserStore.googleId))
            googleConnectButton.setVisibility(View.GONE);
        else
            googleConnectButton.setVisibility(View.VISIBLE);

        findViewById(R.id.edit_accountdetails_cell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openEditAccount(AccountActivity.this);
            }
        });

        ViewGroup expirationSection = (LinearLayout) findViewById(R.id.account_expiration_panel);


        // The expiry section shows only when an expiration date is stored and the user has no ads;
        // hyphens are removed so a YYYY-MM-DD value parses as the compact YYYYMMDD form.
        if (!AppUtils.isBlank(UserStore.expirationDate) && !AdsActivity.hasAdsFor(this)) {
            Calendar gcpd = AppUtils.parseCompactDate(UserStore.expirationDate.replace("-", ""));

            Calendar now = Calendar.getInstance();
            // daysLeft comes from UserStore.getDaysRemaining, separately from the parsed date; it
            // only matters once the date is not yet past.
            int daysLeft = UserStore.getDaysRemaining();
            TextView tv2 = (TextView) findViewById(R.id.account_expiration);
            // Three cases: a past date shows the expired text in red, fewer than 45 days left
            // shows a countdown in orange, and anything later shows the end date with the renew
            // button hidden; the first two also wire the renew button.
            if (gcpd.getTime().getTime() < now.getTime().getTime()) {
                tv2.setTextColor(getResources().getColor(R.color.holo_faint_red));
                tv2.setText("Your account has expired.  Login to app.example to choose how you would like to continue.");
                showRenewalPrompt();

                expirationSection.setVisibility(View.VISIBLE);
            } else if (daysLeft < 45) {
                tv2.setTextColor(getResources().getColor(R.color.orange));
                tv2.setText("Your account will expire in " + daysLeft + " days.  Login to app.example to choose how you would like to renew and avoid any service disruption.");
                showRenewalPrompt();

                expirationSection.setVisibility(View.VISIBLE);
            } else {
                tv2.setTextColor(getResources().getColor(R.color.comment_metadata_text_color));
                HeaderView h2 = (HeaderView)findViewById(R.id.ad_header);
                h2.setText("Account Subscription");
                String infoText = "You have premium access until " + AppUtils.formatWeekdayNoYear(this, gcpd.getTime());
                // The year is appended only when the expiry falls in a different calendar year
                // from today.
                if (now.get(Calendar.YEAR) != gcpd.get(Calendar.YEAR)) {
                    infoText += ", " + gcpd.get(Calendar.YEAR);
                }
                infoText += ".";
                tv2.setText(infoText);
                expirationSection.setVisibility(View.VISIBLE);

                ((Button) findViewById(R.id.renew_btn)).setVisibility(View.GONE);
            }
        } else {
            expirationSection.setVisibility(View.GONE);
        }

        ViewGroup upgradeSection = (LinearLayout) findViewById(R.id.account_upgrade_panel);
        // The upgrade panel shows only for users who still get ads; its button starts the same
        // upgrade flow as the intent flags in onCreate and tags the event with the account page as
        // source.
        if (AdsActivity.hasAdsFor(this)) {
            upgradeSection.setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.upgrade_btn)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startUpgrade();
                    App.getTracker(AccountActivity.this).sendEventWithValue(AccountActivity.this, "Account", "Upgrade", "AccountPage", 1);

                }
            });


            // This button's click only applies a transition and logs an analytics event.
            Button btn = (Button) findViewById(R.id.button2);
            btn.setVisibility(View.VISIBLE);
            ThemeColors.styleButton(btn);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    overridePendingTransition(R.anim.fade_slow_in, R.anim.hold);
                    App.getTracker(AccountActivity.this).sendEventWithValue(AccountActivity.this, "AccountPage", "EarnUpgradePoints", "AccountPage", 1);

                }
            });
        } else {
            upgradeSection.setVisibility(View.GONE);
        }

        // Schools are read from the local store on every bind and drive both the schools list and
        // the guardian section.
        JSONArray schools = SchoolStore.loadUserSchools(AccountActivity.this);
        loadSchools(schools);
        setupGuardianSection(schools);
    }

    /**
     * Picks the store by build: staging waits for Amazon, beta goes straight to the web page, and
     * all others wait for Google Play billing.
     */
    public void startUpgrade() {
        if (App.isStaging) {
            new AmazonWaitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (App.isBeta) {
            openRenewalPage();
        } else {
            new GooglePaymentWaitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A completed sync rebinds the page from the refreshed UserStore data.
     */
    @Override
    public void onSyncSuccess() {
        bindAccountInfo();
    }

    /**
     * Sets the flag AmazonWaitTask polls.
     */
    public void setAmazonAvailable(boolean amazonAvailable) {
        this.amazonAvailable = amazonAvailable;
    }

    /**
     * Syncs guardians with the server in the background, then reloads the list from the store when
     * the returned result matches "success".
     */
    private class GuardianReloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String result = GuardiansStore.syncGuardians(AccountActivity.this);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            onGuardiansFetched(result);
        }

        protected void onGuardiansFetched(String result) {
            if ("success" == result) {
                AccountActivity.this.loadGuardians();
            }
        }
    }

    /**
     * Refreshes user info through the shared apiClient; on "SUCCESS" the page is rebound and, when
     * Google billing is ready, owned purchases are checked: users with ads get a found renewal
     * applied, others only have it consumed.
     */
    private class AccountRefreshTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String result = ServerSync.fetchUserInfo(AccountActivity.this, apiClient);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            onAccountLoaded(result);
        }

        protected void onAccountLoaded(String result) {
            // Dismisses any dialog tagged "dialog" first, whatever the result.
            DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
            if (dialog != null) {
                dialog.dismiss();
            }
            if ("SUCCESS".equals(result)) {
                AccountActivity.this.bindAccountInfo();
                if (BillingHelper.isBillingAvailable(AccountActivity.this, billingService)) {
                    if (AdsActivity.hasAdsFor(AccountActivity.this)) {
                        new AccountActivity.ConsumeRenewalsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"applyRenewal");
                    } else {
                        new AccountActivity.ConsumeRenewalsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"justConsume");
                    }
                }
            }
        }
    }

    /**
     * Consumes the purchase whose token is urls[0] through billing API version 3; billingService
     * must be non-null when this runs, and a RemoteException is only logged.
     */
    public class ConsumePurchaseTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... urls) {
            if (App.debugLogging) Log.d("myhw:AccountActivity", "ConsumePurchaseTask -" + urls[0]);
            String purchaseToken = urls[0];
            try {
                billingService.consumePurchase(3, getPackageName(), purchaseToken);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Scans the user's owned in-app purchases and returns "purchaseToken" for the first one
     * matching the upgrade product, or "" when none matches or the query fails.
     */
    private class ConsumeRenewalsTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... urls) {
            try {
                if (App.debugLogging) Log.d("myhw:AccountActivity", "ConsumeAnyRenewals: " + urls[0]);
                // "applyRenewal" turns on signature and payload checks; any other value, such as
                // "justConsume", accepts the first matching purchase without them.
                boolean applyRenewal = urls[0].equals("applyRenewal");
                Bundle ownedProductData = billingService.getPurchases(3, getPackageName(), "inapp", null);
                // A response code of 0 means the query succeeded; anything else skips the scan and
                // returns "".
                int response = ownedProductData.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> ownedSkus =
                            ownedProductData.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList =
                            ownedProductData.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList =
                            ownedProductData.getStringArrayList("INAPP_DATA_SIGNATURE");
                    if (ownedSkus != null && ownedSkus.size() > 0) {
                        if (App.debugLogging)
                            Log.d("myhw:AccountActivity", "Owned Purchases: " + ownedSkus.toString());
                    } else {
                        if (App.debugLogging)
                            Log.d("myhw:AccountActivity", "No Owned SKUS");
                    }

                    // The SKU, purchase-data and signature lists are read by the same index, so
                    // entry i in each describes the same purchase.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String sku = ownedSkus.get(i);
                        JSONObject json = new JSONObject(purchaseData);
                        String signature = null;
                        boolean isTest = false;
                        // Test-product purchases carry no signature check; other purchases take
                        // their signature from the same index when a signature list exists.
                        if (App.logNotifications && sku.equals(testProductId)) {
                            isTest = true;
                        } else if (signatureList != null) {
                            signature = signatureList.get(i);
                        }

                        if (sku.equals(removeAdsProductId) ||
                                App.logNotifications && sku.equals(testProductId)) {
                            if (App.debugLogging)
                                Log.d("myhw:AccountActivity", "Unconsumed Renewal!!!" + json.toString());
                            if (applyRenewal) {
                                // A failed signature check logs the purchase's developer payload
                                // as an analytics label and moves to the next purchase.
                                if (!isTest && !SignatureVerifier.verifyPurchase("123456", purchaseData, signature)) {
                                    if (App.debugLogging)
                                        Log.d("myhw:AccountActivity", " Signature verification failed....");
                                    String oldAccountToken = json.getString("developerPayload");
                                    App.getTracker(AccountActivity.this).sendEventWithLabel(AccountActivity.this, "InApp", "AccountPurchaseSigVerificationFailedForPayload", oldAccountToken);
                                    continue;
                                } else if (!json.getString("developerPayload").equals(UserStore.getUserToken(AccountActivity.this))) {
                                    if (App.debugLogging)
                                        Log.d("myhw:AccountActivity", "Developer verification failed...make sure they're on same device they purchased from...");
                                    App.getTracker(AccountActivity.this).sendEventWithLabel(AccountActivity.this, "InApp", "AccountPurchase", "DevVerificationFailed!");
                                    continue;
                                } else {
                                    App.getTracker(AccountActivity.this).sendEventWithLabel(AccountActivity.this, "InApp", "AccountPurchase", "Restored!");
                                }
                            }

                            // Only the first purchase that passes is reported; later ones stay
                            // unconsumed until a later scan.
                            return "purchaseToken";
                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String resultData) {
            onConsumeRenewalsResult(resultData);
        }

        /**
         * A found purchase leads to a ConsumePurchaseTask; an empty result does nothing.
         */
        protected void onConsumeRenewalsResult(String resultData) {
            if (resultData.equals("purchaseToken")) {
                new AccountActivity.ConsumePurchaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "purchaseToken");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code used when GooglePaymentWaitTask launched the buy intent; other
        // codes are ignored here.
        if (requestCode == 1001) {

            if (data == null) {
                return;
            }
            // A missing RESPONSE_CODE extra defaults to 0, the success code, so only resultCode
            // and the checks below can reject the purchase.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            boolean isTest = false;

            if (resultCode == RESULT_OK && responseCode == 0) {
                try {
                    JSONObject purchase = new JSONObject(purchaseData);
                    String sku = purchase.getString("productId");
                    if (App.logNotifications && sku.equals(testProductId))
                        isTest = true;
                    if (App.debugLogging) Log.d("myhw:AccountActivity", "Purchased:" + sku);
                    // The purchase is accepted only when its signature verifies (test products
                    // skip this) and its developer payload equals the current user token; rejected
                    // purchases are only logged.
                    if (!isTest && !SignatureVerifier.verifyPurchase("123456", purchaseData, dataSignature)) {
                        android.util.Log.e("myhw:AccountActivity", "Signature verification failed....");
                    } else if (!purchase.getString("developerPayload").equals(UserStore.getUserToken(this))) {
                        Log.e("myhw:AccountActivity", "Developer verification failed...make sure they're on same device they purchased from...");
                    } else {
                        // RemoveAdsTask reports the purchase to the server and, through
                        // onUpgradeResult, consumes it with this token.
                        new AccountActivity.RemoveAdsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, purchase.getString("purchaseToken"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A cancelled or failed purchase only logs; no dialog is shown.
                if (App.debugLogging)
                    Log.d("myhw:AccountActivity", "something failed on google payments...most likely payment was cancelled");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The account menu, including logout, is inflated only for a signed-in user.
        if (!AppUtils.isBlank(UserStore.getUserToken(this)))
            getMenuInflater().inflate(R.menu.menu_account, menu);

        // Be sure to call the super class.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The logout item uses an action view, so the click listener goes on that view rather than
        // through onOptionsItemSelected.
        MenuItem logoutItem = menu.findItem(R.id.action_logout);

        if (null != logoutItem) {
            // Set up the menu action view.

            View v = MenuItemCompat.getActionView(logoutItem);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    DialogFragment dialog = IndeterminateProgressDialogFragment.newInstance(null, "Logging Out");
                    // Shown under the "dialog" tag, which LogoutTask's result handler looks up to
                    // update and dismiss it.
                    dialog.show(ft, "dialog");
                    new AccountActivity.LogoutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                }
            });
            BaseActivity.themifyMenuItem(v);

        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Item id 10 is consumed with no action; every other item goes to the superclass.
            case 10:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // Rebinds before super.onResume so returning from edit, upgrade or login screens shows
        // current UserStore data; staging builds also ask Amazon for user data.
        onSyncSuccess();
        super.onResume();
        if (App.isStaging) PurchasingService.getUserData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinds only when a service reference is held; staging builds never bind, and clearing
        // the field stops tasks from using a stale binder.
        if (billingService != null) {
            unbindService(billingConnection);
            billingService = null;
        }
    }
}
