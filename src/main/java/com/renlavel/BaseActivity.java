/*
 * Base activity for the app's screens: it keeps a static count of started activities, styles the
 * toolbar and status bar from the current theme, and turns widget or notification launch extras
 * into navigation. onStart and onStop raise and lower the shared count, and when it reaches zero
 * pending changes are synced in the background and background work is scheduled. Sync runs either
 * through SyncTask, which uses the static syncRunning flag to avoid stacking progress dialogs, or
 * through a bare thread. Location flows from requestLocation or the permission result into
 * onLocationReceived, which saves it and starts a nearby-school fetch.
 */
package com.renlavel;

import app.planner.HomeworkStore;
import app.planner.ThemeStore;
import app.planner.UserStore;
import app.planner.SchoolStore;
import app.planner.ChangeTracker;
import app.dialog.IndeterminateProgressDialogFragment;
import app.common.AppUtils;
import app.common.ApiClient;
import app.common.CustomTypefaceSpan;
import app.common.LocationHelper;
import app.common.NetworkUtils;
import app.bradalor.BradaLorConstants;
import app.sync.SyncManager;
import app.sync.PaymentRequiredException;
import work.WorkScheduler;
import org.apache.http.conn.HttpHostConnectException;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.debug.hv.ViewServer;
import com.brasato.widget.CustomToolbar;
import com.renlavel.activities.AnnouncementsActivity;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.activities.HomeworkLateActivity;
import com.renlavel.activities.HomeworkUpcomingActivity;
import com.renlavel.events.EnsureNoSchoolActivity;
import com.renlavel.events.EnsureNoSchoolDialogActivity;
import com.renlavel.events.ViewEventActivity;
import com.renlavel.events.ViewEventDialogActivity;
import com.renlavel.reminders.AlarmReceiver;
import com.renlavel.ui.ThemeColors;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity{

	/**
	 * Shared by every activity and every SyncTask: set in onPreExecute and cleared in
	 * onSyncComplete, so a second task started meanwhile shows no progress dialog.
	 */
	public static boolean syncRunning = false;
	/**
	 * Cleared in onSaveInstanceState and set again in onRestoreInstanceState and onResume; showDialogSafely
	 * checks it so no fragment is committed after state is saved.
	 */
	public boolean canCommitFragments = true;

	/**
	 * Static, so it counts started BaseActivity instances across the whole process. On a move from
	 * screen A to screen B, B's onStart runs before A's onStop (1 to 2 to 1), so it reaches zero
	 * only when no screen is visible.
	 */
	static int activityCount = 0;
	/**
	 * Holds the latest intent from onNewIntent; getIntent returns it in place of the original
	 * launch intent.
	 */
	Intent pendingIntent = null;

	/**
	 * Set in requestLocation once the permission is held and a fetch starts.
	 */
	boolean awaitingLocation = false;
	View pendingView = null;

	/**
	 * Stays null until applyToolbarStyle finds R.id.toolbar; setToolbarNavigationIcon and the
	 * restyling in onResume depend on it.
	 */
	private CustomToolbar toolbar;

	/**
	 * Fetches nearby schools off the main thread, using the coordinates held in UserStore.latitude
	 * and UserStore.longitude.
	 */
	private class SilentSyncTask extends AsyncTask {

		protected String syncData(String... params) {
			SchoolStore.fetchNearbySchools(BaseActivity.this, UserStore.latitude, UserStore.longitude);
			return "";
		}

		protected void onSilentSyncFinished(String result) {
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The cast works because onLocationReceived starts the task with a String[], which
			// arrives here as the varargs array.
			return syncData((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onSilentSyncFinished((String)result);
		}
	}

	/**
	 * Runs a sync on an AsyncTask worker thread. onPreExecute and onPostExecute run on the main
	 * thread, so the progress dialog is shown and dismissed there.
	 */
	public class SyncTask extends AsyncTask {
		DialogFragment f;

		boolean showProgress  = false;

		/**
		 * The first parameter picks the mode: "loginsync" runs a full sync, any other value runs
		 * syncNow, and no parameters run a background sync. Returns "SUCCESS", "NEEDS_RENEWAL"
		 * when PaymentRequiredException is thrown, or null after any other caught failure, which
		 * is only printed.
		 */
		protected String performSync(String... params) {
			try {

				if (params.length > 0) {
					if (params[0].equals("loginsync")) {
						SyncManager.syncFull(BaseActivity.this);
						HomeworkStore.ensureLoaded(BaseActivity.this);
					} else {
						SyncManager.syncNow(BaseActivity.this);
						HomeworkStore.ensureLoaded(BaseActivity.this);
					}
				} else {
					SyncManager.syncInBackground(BaseActivity.this);
					HomeworkStore.ensureLoaded(BaseActivity.this);
				}
				// Reached only when the sync did not throw, so widgets refresh only after a
				// completed sync.
				SyncManager.forceWidgetUpdate(BaseActivity.this);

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
				return "NEEDS_RENEWAL";
			}
			return null;
		}

		protected void onSyncComplete(String result) {
			// f is null when showProgress was false or another sync was already running, so there
			// is no dialog to act on.
			if (f != null) {
				f.dismissAllowingStateLoss();
			}
			syncRunning = false;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return performSync((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onSyncComplete((String)result);
		}

		@Override
		protected void onPreExecute() {
			// The dialog is created only for the first of any overlapping tasks; every task still
			// sets syncRunning, and the first to finish clears it.
			if (showProgress && syncRunning == false) {
				f = IndeterminateProgressDialogFragment.newInstance(null, "Syncing");

				f.show(BaseActivity.this.getSupportFragmentManager(), "syncfrag");
			}
			syncRunning = true;
		}
	}

	/**
	 * Runs a background sync and widget refresh on a new plain thread and returns at once. The
	 * caller gets no result, and every listed exception is only printed.
	 */
	public static void syncInBackground(final Context context) {
		new Thread() {
			public void run() {
				try {
					if (App.debugLogging) Log.d("Base_Activity:", "Sync!");
					SyncManager.syncInBackground(context);
					SyncManager.forceWidgetUpdate(context);
					if (App.debugLogging) Log.d("Base_Activity:","Sync Complete!");

				} catch (HttpHostConnectException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ApiClient.ApiException e) {
					e.printStackTrace();
				} catch (ApiClient.NoConnectionException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (PaymentRequiredException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void initViews(){
		
	}
	/**
	 * Tints the child tagged "img" with the theme and colors the child tagged "text" with the
	 * primary color; a child that lacks either tag is left alone.
	 */
	public static void themifyMenuItem(View view){
	 	ImageView image = (ImageView)view.findViewWithTag("img");
		 if(image != null){
			 Drawable drawable =  image.getDrawable();
			 image.setImageDrawable(AppUtils.tintDrawableWithTheme(drawable, view.getContext()));
		 }
		 TextView text = (TextView)view.findViewWithTag("text");
		 if(text != null){
			 text.setTextColor(ThemeColors.getPrimaryColor(view.getContext()));
		 }
	}
	
	 
	
	void incrementActivityCount() {
		activityCount++;
		if (App.debugLogging) Log.d("Base_Activity:","started activity:" + activityCount);
	}
	
	/**
	 * Called from onStop. At zero, a sync starts only if the user token is not blank,
	 * ChangeTracker has at least one change, and the connection is fast; otherwise only the
	 * widgets refresh. Background work is scheduled in both cases.
	 */
	void decrementActivityCount() {
		activityCount--;

		if (App.debugLogging) Log.d("Base_Activity:","stopped activity:" + activityCount);
		if (activityCount == 0) {
			if (App.debugLogging) Log.d("Base_Activity:","stopped FINALactivity:" + activityCount);
			if (!AppUtils.isBlank(UserStore.getUserToken(this)) 
					&& ChangeTracker.getChangesToSync(this).length()>0 && NetworkUtils.hasFastConnection(this)) {
				if (App.debugLogging) Log.d("Base_Activity:","There are changes to sync!");
				
				syncInBackground(this);
			} else {
				SyncManager.forceWidgetUpdate(this);
			}
			
			WorkScheduler.getInstance(this).schedule();
		}
		
	}

	/**
	 * Checks if permssion has been granted.
	 * @param apiLevel	minimum API Level the device must be to require asking for this permission
	 * @param permission	permission to check
	 * @return	true if the permission has been granted or the API level is not high enough to require the permission to be requested
	 */
    public boolean hasPermission(int apiLevel, String permission) {
        // Short-circuits before any check on older devices. For example, with apiLevel M (23) on a
        // device at API 22 the result is true at once.
        return android.os.Build.VERSION.SDK_INT < apiLevel || androidx.core.content.ContextCompat.checkSelfPermission(this, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public int getActivityCount() {
		return activityCount;
	}

	/**
	 * Compares the time since HomeworkStore's last-updated stamp with the interval in
	 * milliseconds. For example, with 3600 seconds and an update 2 hours ago (7,200,000 ms against
	 * 3,600,000), the result is true. An unparsable stamp returns false.
	 */
	public boolean isSyncStale(int secondsInterval) {
		boolean stale = false;
		try {
			String lastUpdatedString = HomeworkStore.getLastUpdatedString(this);

			Date lastUpdatedDate = HomeworkStore.parseDateTime(lastUpdatedString);

			long timeSinceUpdateMillis = new Date().getTime() - lastUpdatedDate.getTime();
			if (timeSinceUpdateMillis > secondsInterval * 1000) {
				stale = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return stale;
	}


	/**
	 * Null locations are ignored. Coordinates are narrowed to float before saving, and the
	 * nearby-school fetch runs on the thread pool only when UserStore.getGeoJson returns non-null
	 * after the save.
	 */
	void onLocationReceived(Location location) {
		if (location != null) {
			UserStore.saveGeo(this, (float)location.getLatitude(), (float)location.getLongitude(), location.getTime());
			if (UserStore.getGeoJson(this)!= null) {
				SilentSyncTask task = new SilentSyncTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			}
		}
	}

	/**
	 * Needs applyToolbarStyle to have found a toolbar first; otherwise toolbar is null here.
	 */
	protected void setToolbarNavigationIcon(Drawable icon) {
        toolbar.setNavigationIcon(icon);
	}

	protected void setToolbarTitle(String title) {
		// When getSupportActionBar() returns null, no title is set.
		if (getSupportActionBar() != null) {
            SpannableString s = new SpannableString(title);
            // Both spans cover the whole title, from 0 to its length, so the typeface and the
            // color apply to every character.
            s.setSpan(new CustomTypefaceSpan(this, "roboto_medium.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // optional, if you want a specific color also
            s.setSpan(new ForegroundColorSpan(ThemeColors.getPrimaryColor(this)), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(s);
		}
	}

	/**
	 * Subclasses call this after their layout is set, so the toolbar can be found. Once it is
	 * found, onResume reapplies the style on every resume.
	 */
	protected void applyToolbarStyle() {
        toolbar = (CustomToolbar) BaseActivity.this.findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setBackgroundDrawable(new ColorDrawable(ThemeColors.getLightBackgroundColor(this)));
			toolbar.setItemColor(ThemeColors.getPrimaryColor(this));

			if (getSupportActionBar() == null) {
				setSupportActionBar(toolbar);
			}
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ThemeColors.getLightBackgroundColor(this)));
        }
        Window window = getWindow();
        {
			// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set, and the translucent flag cleared, for
			// setStatusBarColor to take effect.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			JSONObject theme = ThemeStore.loadCurrentTheme(this);
			// A theme whose "i" value is neither "default" nor empty gets a status bar built from
			// its primary color; a missing key gives an empty value and so falls back to black.
			if (!"default".equals(theme.optString("i"))
					&& !"".equals(theme.optString("i"))) {
				window.setStatusBarColor(ThemeColors.buildPrimaryColor(this, "E6"));
			} else {
				window.setStatusBarColor(Color.BLACK);
			}

			if (toolbar != null) {
				toolbar.setElevation(2);
			}
        }
	}
    /**
     * The dialog is dropped silently when state has already been saved or the activity is
     * finishing; it is added under the tag "dialog".
     */
    public void showDialogSafely(FragmentManager manager, DialogFragment f) {
        if (canCommitFragments && !isFinishing()) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(f, "dialog");
            ft.commitAllowingStateLoss();
        }

    }


    /**
     * Without the coarse-location permission, it asks with request code 9323 and
     * onRequestPermissionsResult carries on. With the permission, the last known location goes to
     * onLocationReceived, and so does any location sent later through the callback.
     */
    public void requestLocation() {
        initLocationData();
        if (!hasPermission(Build.VERSION_CODES.M, android.Manifest.permission.ACCESS_COARSE_LOCATION)
            ) {
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.ACCESS_COARSE_LOCATION}, 9323);
        } else {
            awaitingLocation = true;

            Location location = LocationHelper.getLastKnownLocation(this,
                new LocationHelper.LocationCallback() {

                    @Override
                    public void onLocationReceived(Location location) {
                        if (location != null) {
                            Log.d("Location", "my location is "+location.toString());
                            BaseActivity.this.onLocationReceived(location);
                        }
                    }
                });

            onLocationReceived(location);
        }
    }

    void initLocationData() {
        UserStore.getGeoJson(this);
    }

	/**
	 * Returning pendingIntent lets onResume read the extras of an intent sent to an already
	 * running activity through onNewIntent.
	 */
	@Override
	public Intent getIntent() {
		if (pendingIntent!=null) {
			return pendingIntent;
		} else {
			return super.getIntent();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		ViewServer.get(this).addWindow(this);

	}

	@Override
	public void onDestroy() {
		// A failure in super.onDestroy is logged only, so the ViewServer window is still removed
		// below.
		try {
			super.onDestroy();
		} catch (Exception e) {
			if (App.debugLogging) Log.e("Base_Activity:", "error destroying..", e);
		}
		ViewServer.get(this).removeWindow(this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		//set pending intent
		pendingIntent = intent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		// Every menu item closes the activity through ActivityNavigator and is reported as
		// handled.
		ActivityNavigator.closeActivity(this);
		return true;
	}

    @Override
    protected void onPause() {
        super.onPause();
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int [] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only code 9323, sent by requestLocation, is handled; the results for 7383 and 7384 from
		// onResume fall through with no action.
		switch (requestCode) {
			case 9323: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// permission was granted, get the location information
					Location location = LocationHelper.getLastKnownLocation(this,
							new LocationHelper.LocationCallback() {

								@Override
								public void onLocationReceived(Location location) {
									if (location != null) {
										Log.d("Location", "my location is " + location.toString());
										BaseActivity.this.onLocationReceived(location);
									}
								}
							});
					onLocationReceived(location);
				}
			}
		}
	}
	

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		canCommitFragments = true;
		if (App.debugLogging) Log.d("Base_Activity:","activity has state=true");
	}

	@Override
	protected void onResume() {
		super.onResume();
		canCommitFragments = true;
		if (App.debugLogging) Log.d("Base_Activity:", "onResume");
		ViewServer.get(this).setFocusedWindow(this);
        // These checks run on every resume, so a denied permission is asked for again each time
        // the screen comes back.
        if (!hasPermission(Build.VERSION_CODES.TIRAMISU, android.Manifest.permission.POST_NOTIFICATIONS)){
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.POST_NOTIFICATIONS }, 7383);

        }
        if (!hasPermission(Build.VERSION_CODES.M, android.Manifest.permission.READ_PHONE_STATE)){
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.READ_PHONE_STATE }, 7384);

        }

        if(toolbar!=null){
			applyToolbarStyle();
			CustomToolbar.tintToolbar(toolbar, ThemeColors.getPrimaryColor(this),this);
		}
		// Reads extras from getIntent, so a newer intent from onNewIntent takes precedence. With
		// no extras, nothing below runs.
		Bundle extras =  getIntent().getExtras();
		if(extras!=null){
		String place = extras.getString("place");
		String id = extras.getString("id");
		if(id==null)
			id = "";
			
		if (App.debugLogging) Log.d("Base_Activity:","launched with shortcut:"+place);
		if (App.debugLogging) Log.d("Base_Activity:","launched with shortcut id:"+id);
			// getInt returns 0 when the extra is absent, so 0 means the launch did not come from a
			// notification.
			int notification_id = extras.getInt("notification_id");
			if (notification_id!=0) {
				if (App.debugLogging) Log.d("Base_Activity:","clearing notification:"+notification_id);
				
				NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mgr.cancel(notification_id);

				// The system notification is cancelled first, so a JSON failure here leaves only
				// AlarmReceiver's record uncleared, and that failure is only logged.
				try {
					AlarmReceiver.clearNotification(notification_id);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Base_Activity:","Unable to clear notification"+ e.getMessage());
				}
			}

		if(!AppUtils.isBlank(place)){
			if (App.debugLogging) Log.d("Base_Activity:","launched with shortcut:"+place+":"+id);
		// Each recognized place opens its target; most branches then call finish, so this screen
		// does not stay on the back stack. An unknown place does nothing.
		if("addhwk".equals(place)){
			ActivityNavigator.openAddHomework(this);
			finish();
			App.getTracker(this).trackPageView(this, "/widget/homework/add");
		}else
		if ("upcominghwks".equals(place)){
			Intent intent = new Intent(this, HomeworkUpcomingActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.task_fade_in, R.anim.task_fade_out);
			finish();
			App.getTracker(this).trackPageView(this, "/widget/homework/upcoming");

		}else
				if ("duehwks".equals(place)){
					Intent intent = new Intent(this, HomeworkLateActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.task_fade_in, R.anim.task_fade_out);
					finish();
					App.getTracker(this).trackPageView(this, "/widget/homework/late");

				} else
			if ("snoozedmany".equals(place)){
				ActivityNavigator.openSnoozedMany(this, id);
				finish();
				App.getTracker(this).trackPageView(this, "/notifications/homework/snoozedmany");

			}else
		if ("edithwk".equals(place)){
			ActivityNavigator.openViewHomeworkList(this, id);
			finish();
			// The same destination is tracked under a notification or a widget path, depending on
			// notification_id.
			if (notification_id!=0) {
				App.getTracker(this).trackPageView(this, "/notifications/homework/edit");
			} else {
				App.getTracker(this).trackPageView(this, "/widget/homework/edit");
			}

		}
			else if ("hhforhwk".equals(place)){
				ActivityNavigator.openViewHomework(this, id);
				finish();
				if (notification_id!=0) {
					App.getTracker(this).sendEventWithLabel(this, BradaLorConstants.category, BradaLorConstants.unavailablePagePrefix+"-reminder", BradaLorConstants.actionTouched);
				}
			}
				else if ("editclass".equals(place)){
			ActivityNavigator.openClassDetails(this, id);
			finish();
					App.getTracker(this).trackPageView(this, "/widget/class/edit");



		}else if ("editevent".equals(place)){
					Intent intent;
                    // Large landscape screens get the dialog-styled activity; both activities
                    // receive the same "dayKey" and "id" extras.
                    if (AppUtils.isLargeScreenLandscape(this)) {
                        intent = new Intent(this, EnsureNoSchoolDialogActivity.class);
                    } else {
                        intent = new Intent(this, EnsureNoSchoolActivity.class);
                    }
					// essentially ID and day key
			intent.putExtra("dayKey", extras.getString("dayKey"));
			intent.putExtra("id", id);
					ActivityNavigator.startActivityWithTransition(this, intent);
			finish();
					App.getTracker(this).trackPageView(this, "/widget/event/edit");



		}
		else if ("viewevent".equals(place)){

					Intent intent;
                    if (AppUtils.isLargeScreenLandscape(this)) {
                        intent = new Intent(this, ViewEventDialogActivity.class);
                    } else {
                        intent = new Intent(this, ViewEventActivity.class);
                    }
					// essentially ID and day key
			intent.putExtra("dayKey", extras.getString("dayKey"));
			intent.putExtra("id", id );
					ActivityNavigator.startActivityWithTransition(this, intent);
			finish();
					App.getTracker(this).trackPageView(this, "/notifications/event/view");



		}else if ("sync".equals(place)){

			Bundle bundle = new Bundle();
			bundle.putBoolean("forcesync", true);
			// The force sync starts without leaving this screen, since this branch does not call
			// finish.
			AppUtils.startHomeworkForceSync(this);
					App.getTracker(this).trackPageView(this, "/widget/sync");



		}else if ("viewhwks".equals(place)){
					App.getTracker(this).trackPageView(this, "/widget/home");
			AppUtils.openHomework(this);



		} //viewtomorrowclasses (via widget)
			else if ("viewtomorrowclasses".equals(place)){
				Intent intent = new Intent(this, ClassesActivity.class);
				intent.putExtra("defaultTomorrow", true);
				startActivity(intent);
				App.getTracker(this).trackPageView(this, "/widget/tomorrowclasses");
				finish();
			} else if ("viewtodayclasses".equals(place)){
				Intent intent = new Intent(this, ClassesActivity.class);
				intent.putExtra("defaultToday", true);
				startActivity(intent);
				App.getTracker(this).trackPageView(this, "/widget/todayclasses");
				finish();
			}
			else if ("announcements".equals(place)){
				Intent intent = new Intent(this, AnnouncementsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.task_fade_in, R.anim.task_fade_out);
				App.getTracker(this).trackPageView(this, "/notification/announcements");
				finish();
			}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		canCommitFragments = false;
		if (App.debugLogging)Log.d("Base_Activity:","activity has state=false");
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		// Blocks showDialogSafely until onRestoreInstanceState or onResume sets the flag again.
		canCommitFragments = false;
		if (App.debugLogging)Log.d("Base_Activity:","activity has state=false");
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onStop so activityCount stays balanced over the lifecycle.
		incrementActivityCount();
	}

	@Override
	protected void onStop() {
		super.onStop();
		decrementActivityCount();
	}

}
