/*
 * Lists the stored announcements and, when any are unread, marks them read in the background and
 * syncs. onResume reloads announcementList and rebinds the list adapter through refresh, then
 * starts MarkReadTask with that same list. When the sync succeeds, the task calls refresh again on
 * the activity so the list shows the updated state. onCreate only picks the layout and the empty
 * state, whose text and login button depend on whether a user token is stored.
 */
package com.renlavel.activities;

import app.planner.HomeworkStore;
import app.planner.ChangeTracker;
import app.planner.UserStore;
import app.common.ApiClient;
import app.common.AppUtils;
import app.sync.SyncManager;
import app.sync.PaymentRequiredException;
import org.apache.http.conn.HttpHostConnectException;
import ui.announcements.ClassRowAdapter;
import ui.announcements.Refreshable;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.R;
import com.renlavel.RewardsMenuActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementsActivity extends RewardsMenuActivity implements Refreshable {

    ArrayList announcementList = null;
    ListView listView;

    /**
     * appContext must be the activity itself, because onSyncFinished casts it to Refreshable.
     */
    public class MarkReadTask extends AsyncTask<String, Void, String> {

        private Context appContext;
        private ArrayList announcements;

        public MarkReadTask(Context context, ArrayList results) {
            this.appContext = context;
            this.announcements = results;
        }

        /**
         * Marks each announcement whose "r" flag is false, saves announcements and queued changes,
         * pauses, then syncs and reloads the store. Returns "SUCCESS" only when every step after
         * the pause completes. Any caught exception, including the silently ignored
         * PaymentRequiredException, yields null, so no refresh follows.
         */
        protected String markReadAndSync(String... urls) {


            for (JSONObject announcement : (ArrayList<JSONObject>)announcements) {
                if( !announcement.optBoolean("r") ) {
                    //Add -> marks as read
                    try {
                        // The flag is set on the object in the list, which is then stored again. A
                        // JSONException skips only the store; the change keyed by the "i" id below
                        // is still queued.
                        announcement.put("r", true);
                        HomeworkStore.addAnnouncement(appContext, announcement);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ChangeTracker.enqueueDeleteWithoutDate(appContext, announcement.optString("i"), false);
                }
            }

            // Saved once after the loop rather than per announcement.
            HomeworkStore.saveAnnouncements(appContext);
            ChangeTracker.saveChanges(appContext);


            try {
                //Short pause before syncing.
                Thread.sleep(1500);

                SyncManager.syncNow(appContext);
                HomeworkStore.ensureLoaded(appContext);
                return "SUCCESS";
            } catch (HttpHostConnectException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ApiClient.ApiException e) {
                e.printStackTrace();
            } catch (ApiClient.NoConnectionException e) {
                e.printStackTrace();
            } catch (PaymentRequiredException e) {
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread through onPostExecute, so refresh can touch views.
         */
        protected void onSyncFinished(String result) {
            if( "SUCCESS".equals(result) ) {
               ((Refreshable)appContext).refresh();
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            return markReadAndSync(strings);
        }

        @Override
        protected void onPostExecute(String response) {
            onSyncFinished(response);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCurrentScreen("announcements");
        super.onCreate(savedInstanceState);

        if (AppUtils.isLargeScreenLandscape(this)) {
            setContentView(R.layout.announcements_landscape);
        } else {
            setContentView(R.layout.announcements);
        }

        ArrayList<JSONObject> announcements =
                HomeworkStore.getAnnouncements(AnnouncementsActivity.this);
        if (announcements.size() > 0) {
            listView = (ListView) findViewById(R.id.historyListView);
            listView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.no_announcements).setVisibility(View.VISIBLE);
            // With a stored token, the empty state explains where announcements come from and
            // hides the login button; otherwise the button opens login.
            if (!AppUtils.isBlank(UserStore.getUserToken(this))) {
                TextView desc = (TextView) findViewById(R.id.empty_announcement_desc);
                desc.setText("This is where announcements from your school and any Teachers.io classes you join will display.");
                ((Button) findViewById(R.id.loginButton)).setVisibility(View.GONE);
            } else {

                com.brasato.widget.Button loginButton = (com.brasato.widget.Button) findViewById(R.id.loginButton);
                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openLogin(AnnouncementsActivity.this);
                    }
                });
            }
        }

        applyToolbarStyle();
        setToolbarTitle("Announcements");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBadge();
        // refresh must come first: it fills announcementList, which is null until then and would
        // make the task's loop throw.
        refresh();

        // The task starts only while the store counts unread items, so an all-read list triggers
        // no sync.
        if( HomeworkStore.countUnreadAnnouncements(this) > 0 ) {
            new MarkReadTask(this, announcementList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onSyncSuccess() {

    }

    @Override
    public void refresh() {
        announcementList = HomeworkStore.getAnnouncements(this);
        // The lookup is repeated because onCreate sets listView only when announcements exist; if
        // the view is not found, binding is skipped.
        listView = (ListView) findViewById(R.id.historyListView);
        if( listView != null ) {
            listView.setAdapter(new ClassRowAdapter(this, 0, announcementList));
        }
    }
}
