/*
 * Shows one stored event for viewing, or, for an event flagged "hp", requests a temporary link and
 * opens it in HHWebViewActivity instead. onCreate loads the event into this screen's eventId and
 * eventJson, which the menu code, setupViews and OpenHallPassTask all read, and on the normal path
 * setupViews places a ViewEventFragment in the layout. Back, and every menu item other than edit,
 * go through saveEvent. Its SaveViewEventTask asks the fragment to save off the main thread and
 * closes the activity only on a "SUCCESS" result.
 */
package com.renlavel.events;

import app.planner.UserEventsStore;
import app.planner.UserStore;

import app.dialog.AlertDialogFragment;
import app.dialog.IndeterminateProgressDialogFragment;
import app.dialog.RemindersListDialogFragment;
import app.event.view.ViewEventFragment;

import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.AppUtils;
import app.common.NetworkUtils;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;

import com.brasato.util.KeyValueEditText;
import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.ui.UIUtils;
import com.renlavel.homework.help.HHWebViewActivity;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewEventActivity extends AdsActivity {

    ViewEventFragment eventFragment;
    /**
     * Held per screen, so a viewer opened on top does not change this one's event; setupViews
     * looks the event up again only when eventJson is null.
     */
    public String eventId;
    public JSONObject eventJson;

    IndeterminateProgressDialogFragment progressDialog;

    /**
     * Builds a RemindersListDialogFragment for the given field and names.
     */
    public void showKeyValuePicker(KeyValueEditText editText, Map names, String title) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        RemindersListDialogFragment.newInstance(editText, names, true).show(ft, "dialog");
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly when an event is shown; it triggers a save, and the
        // activity closes only when that save reports success.
        saveEvent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventId = getIntent().getStringExtra("id");
        eventJson = UserEventsStore.getCurrentEvent(this, eventId);
        // A hall pass event never gets a layout or fragment here. Only the progress dialog and the
        // network task run, and on success the task replaces this screen with a web view.
        if (eventJson != null && eventJson.has("hp") && eventJson.optBoolean("hp")) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            progressDialog = IndeterminateProgressDialogFragment.newInstance(null, "Opening Hall Pass");
            progressDialog.show(ft, "view hall pass");
            new OpenHallPassTask(this, eventJson).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            // The window resizes for the soft keyboard and starts with the keyboard hidden.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            setContentView(R.layout.activity_viewhw);
            applyToolbarStyle();
            setToolbarTitle("Event Details");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            setupViews(savedInstanceState);
            supportInvalidateOptionsMenu();

            UIUtils.hideViewWhenKeyboardShown(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The edit menu is inflated only for events that are not marked "_isTeacher" and have an
        // empty "ss" field; a null event also gets it.
        if (eventJson==null || !eventJson.optBoolean("_isTeacher", false)) {
                if (eventJson==null || AppUtils.isEmptyField(eventJson, "ss")) {
                inflater.inflate(R.menu.eventviewer, menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item other than edit goes through saveEvent rather than closing directly.
        if (item.getItemId() != R.id.menu_edit) {
            saveEvent();
        } else {
            openEditEvent(eventId);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_edit);
        // The same "ss" check as onCreateOptionsMenu guards the edit action view's click wiring;
        // the event is reloaded from the "id" extra first if it is null.
        if (eventJson==null || AppUtils.isEmptyField(eventJson, "ss")) {
            if (item != null) {
                final View selectedView = MenuItemCompat.getActionView(item);
                themifyMenuItem(selectedView);
                selectedView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (eventJson == null) {
                            eventId = getIntent().getStringExtra("id");
                            eventJson = UserEventsStore.getCurrentEvent(v.getContext(), eventId);
                        }
                        openEditEvent(eventId);
                    }
                });
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    void openEditEvent(String eventId) {
        Intent intent;
        // Large landscape screens get the dialog variant of the editor; both variants receive the
        // event id as the "id" extra.
        if (AppUtils.isLargeScreenLandscape(this)) {
            intent = new Intent(this, EnsureEventDialogActivity.class);
        } else {
            intent = new Intent(this, EnsureEventActivity.class);
        }
        intent.putExtra("id", eventId);
        ActivityNavigator.startActivityWithTransition(this, intent);
    }

    public void saveEvent() {
        // Saves only once setupViews has added eventFragment; on the hall pass path or when no
        // event was found there is nothing to save, and the screen just closes.
        if (eventFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            progressDialog = IndeterminateProgressDialogFragment.newInstance(null, "Saving");
            progressDialog.show(ft, "dialog");
            new ViewEventActivity.SaveViewEventTask(ViewEventActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            finish();
        }
    }

    protected void setupViews(Bundle savedInstanceState) {
        eventId = getIntent().getStringExtra("id");
        // onCreate normally fills eventJson already, so this lookup is only a fallback for when it
        // is null.
        if (eventJson==null)
            eventJson = UserEventsStore.findEvent(this, eventId, UserStore.getAuthToken(this));
        if (eventJson != null) {
            // A recreated screen keeps the fragment restored from its saved state.
            eventFragment = (ViewEventFragment) getSupportFragmentManager().findFragmentById(R.id.fragContent);
            if (eventFragment == null) {
                // The fragment receives the event id and the intent's "dayKey" extra.
                eventFragment = ViewEventFragment.newInstanceForDay(eventId, getIntent().getStringExtra("dayKey"));
                getSupportFragmentManager().beginTransaction().add(R.id.fragContent, eventFragment).commitAllowingStateLoss();
            }
        } else {
            Log.e("ViewEventActivity", "View event called without id");
        }
    }

   /**
    * Fetches a short-lived hall pass link off the main thread: onPreExecute warns when offline,
    * fetchHallPassUrl makes the request, and handleHallPassResult acts on the string it returns.
    */
   public class OpenHallPassTask extends AsyncTask {

        Context context;
        String hallPassUrl = null;
        JSONObject event;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The offline warning only informs the user; the background step checks connectivity
            // again and returns null if the device is still offline.
            if (!NetworkUtils.isConnected(context)) {
                UIUtils.showSimpleDialog(context, getSupportFragmentManager(), "Need a network connection",
                        "You need a network connection to view a hall pass", "Ok");
            }
        }

        /**
         * Returns "success" and sets hallPassUrl on a 200 reply. Any other status returns the
         * response's access token string, and being offline or any caught exception returns null.
         */
        protected String fetchHallPassUrl(String... params) {
            if (NetworkUtils.isConnected(context)) {
                try {
                    ApiResponse response = new ApiResponse();
                    HttpPost request = new HttpPost(App.syncBaseUrl + "temp-auth-tokens/");
                    request.setHeader("Authorization", "OAuth " + UserStore.getUserToken(context));
                    request.setHeader("Accept", "application/json");
                    request.setHeader("Content-type", "application/json");
                    // The request body carries the app version, the device id, the
                    // "view_hall_pass" type and the "i" id taken from eventJson.
                    JSONObject obj = new JSONObject();
                    obj.put("av", AppUtils.getAppVersion(context));
                    obj.put("di", UserStore.getDeviceId(context));
                    obj.put("extt", "view_hall_pass");
                    obj.put("iw", true);
                    obj.put("id", eventJson.optString("i"));
                    request.setEntity(new StringEntity(obj.toString(), "UTF-8"));

                    if (App.debugLogging)
                        Log.d("OpenViewHallPassTask", "sending request:" + request.getURI());
                    ApiClient client = new ApiClient(context);
                    client.fetch(response, request);
                    if (response.getStatusCode() == 200) {
                        JSONObject tatJson = new JSONObject(response.getResponseBody());
                        // The "t" token is appended as a tat query parameter, joined with & when
                        // the url already has a query and with ? otherwise. For example, /pass
                        // becomes /pass?tat=T and /pass?a=1 becomes /pass?a=1&tat=T.
                        hallPassUrl = tatJson.getString("url");
                        if (hallPassUrl.indexOf("?") > 0) {
                            hallPassUrl += "&tat=" + tatJson.getString("t");
                        } else {
                            hallPassUrl += "?tat=" + tatJson.getString("t");
                        }
                        return "success";
                    } else {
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

        public OpenHallPassTask(Context context, JSONObject hallPassJson) {
            this.context = context;
            this.event = hallPassJson;
        }


        protected void handleHallPassResult(String result) {
            if (progressDialog != null)
                progressDialog.dismissAllowingStateLoss();
            // Only an exact "success" with a url opens the web view and finishes this activity,
            // unless Back has closed it already; any other result leaves the screen as it is.
            if (result != null && result.equals("success") && hallPassUrl != null && !isFinishing()) {
                Intent intent = new Intent(context, HHWebViewActivity.class);
                intent.putExtra("title", "View Hall Pass");
                intent.putExtra("url", hallPassUrl);
                startActivity(intent);
                finish();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchHallPassUrl((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleHallPassResult((String) o);
        }
    }

    /**
     * Runs the fragment's own save off the main thread and turns the status string it returns into
     * what the user sees.
     */
    private class SaveViewEventTask extends AsyncTask {
        private Context context;

        public SaveViewEventTask(Context context) {
            this.context = context;
        }

        protected String saveRemotely(String... params) {
            return eventFragment.saveEvent(context);
        }


        protected void handleSaveResult(String result) {
            if (progressDialog != null)
                progressDialog.dismissAllowingStateLoss();
            // Null or "ERROR" shows a generic error dialog, "NO_CUSTOM_REMINDER_ON_REPEATING"
            // explains the reminder conflict and keeps the screen open, "SUCCESS" closes the
            // screen, and any other string does nothing.
            if (result != null && !result.equals("ERROR")) {
                if (result.equals("NO_CUSTOM_REMINDER_ON_REPEATING")) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    AlertDialogFragment newFragment = AlertDialogFragment.newInstance("Custom Reminder Problem",
                            "Repeating assignments cannot have a custom reminder time.  Try a different reminder selection.");
                    ft.add(newFragment, "dialog").commitAllowingStateLoss();
                } else if ((result.equals("SUCCESS"))) {
                    ActivityNavigator.closeActivity(ViewEventActivity.this);
                }
            } else {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                AlertDialogFragment newFragment = AlertDialogFragment.newInstance("Error", "There was a problem saving your homework.  Try again.");
                ft.add(newFragment, "dialog").commitAllowingStateLoss();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveRemotely((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleSaveResult((String) o);
        }
    }

}
