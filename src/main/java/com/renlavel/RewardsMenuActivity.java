/*
 * Base activity for screens with a side navigation menu. On each resume it rebuilds the menu from
 * the schools that SchoolStore.filterPremiumSchools returns, attaches it to a DrawerLayout or a
 * fixed side panel, and then picks one path: a sync, a theme purchase or an ads fetch. Background
 * work runs as AsyncTasks on the thread pool. When SyncTask finishes it starts a user-info load,
 * refreshes the avatar and badge, and may show a "Last Sync" banner. Intent extras act as one-shot
 * commands and are cleared after use, so a later resume does not repeat them.
 */
package com.renlavel;

import app.planner.BatteryLevelReader;
import app.planner.BradaLorStore;
import app.planner.HomeworkStore;
import app.planner.SchoolStore;
import app.planner.SessionStore;
import app.planner.ServerSync;
import app.planner.ThemeStore;
import app.planner.UserStuffStore;
import app.planner.UserStore;

import com.squareup.picasso.Picasso;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.AppUtils;
import app.dialog.IndeterminateProgressDialogFragment;
import app.bradalor.BradaLorPromptDialog;
import app.prompt.PromptDialogFragment;
import app.resources.NavHeaderBinder;
import app.sync.PaymentRequiredException;
import app.sync.SyncManager;

import com.brasato.util.CircularImageView;
import com.renlavel.account.NeedRenewalDialogActivity;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.ui.ThemeColors;
import com.renlavel.ui.UIUtils;

import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.StringEntity;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base class; subclasses get the nav menu, the sync scheduling and the startup prompts
 * through the lifecycle overrides below.
 */
public abstract class RewardsMenuActivity extends AdsActivity {
	
	/**
	 * Assigned only on the theme-purchase path in onResume, just before ThemePurchaseTask runs,
	 * because that task calls fetch on it.
	 */
	ApiClient httpClient;
	
	/**
	 * Static, so it is shared by every instance and survives recreate(). onWindowFocusChanged sets
	 * it, and the next onCreate reads it to force the phone layout.
	 */
	public static boolean isMultiWindow = false;

	
	/**
	 * True on a large landscape screen, unless the window is in multi-window mode.
	 */
	boolean tabletLayout;
	/**
	 * Static and shared by all SyncTask instances. It stops a second forced sync from stacking
	 * another progress dialog while one sync is still running.
	 */
	static boolean isSyncing = false;
    /**
     * The first school in the filtered school list, set by populateNavMenu. It feeds the
     * current-user button and the "showschool" shortcut.
     */
    public JSONObject currentUser = null;
    String currentScreen = null;
    /**
     * Set when onCreate shows the rating prompt. onResume then skips the renewal warning and runs
     * the login sync without a progress dialog.
     */
    boolean rateDialogShown = false;

	Drawable menuDrawable = null;
	View syncBanner = null;
	
	/**
	 * Margin in pixels. A window counts as multi-window only when it is at least this much
	 * narrower than the display.
	 */
	int multiWindowThreshold = 100;

	
	/**
	 * Fills the banner text, fades it in after 200 ms, makes a tap on it force a sync, and hides
	 * it again 3 s after it appears.
	 */
	private void showSyncBanner(String info) {
		syncBanner = findViewById(R.id.sync_banner);

		if (syncBanner != null) {
			// Casts the banner view to TextView, so R.id.sync_banner must be a TextView in every
			// layout that has one.
			TextView banner = (TextView) syncBanner;
			if (banner != null) {
				banner.setText(info);
			}
			new android.os.Handler().postDelayed(
					new Runnable() {
						public void run() {

							Animation fadeIn = new AlphaAnimation(0, 1);
							fadeIn.setDuration(200);
							syncBanner.startAnimation(fadeIn);
							syncBanner.setVisibility(View.VISIBLE);
							syncBanner.setClickable(true);
							syncBanner.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v) {
									new SyncTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "forcesync");
								}
								
							});
							new android.os.Handler().postDelayed(new Runnable() {
								public void run() {
										hideSyncBanner();
								}
							}, 3000);
						}
					}, 200);
		}
	}
	
	
	/**
	 * Sets the badge shape and text only. The image slot is hidden because null is passed as the
	 * image, and -1 keeps the current text color.
	 */
	static public void setMenuIcon(ViewGroup menu, Drawable iconDrawable, String iconTxt ) {
		updateMenuIcon(menu, iconDrawable, iconTxt, null, -1);
		
	}
	
	/**
	 * Works on child views found by tag: "icon_txt" for the text, "icon" for the background shape
	 * and "icon_img" for the image. A missing child is skipped. A null text hides the text view,
	 * and a null image hides the image view.
	 */
	static private void updateMenuIcon(ViewGroup menuItem, Drawable iconDrawable, String iconTxt, Drawable iconImage, int textColor) {
		if (menuItem == null) {
			Log.e("RewardsMenuActivity:","No icon to update!!");
			return;
		}
			
		TextView iconText = (TextView) menuItem.findViewWithTag("icon_txt");

		if (iconText != null) {
			if (iconTxt != null) {
				iconText.setText(iconTxt);
                // -1 is the "keep current color" sentinel, so a real color whose int value is -1
                // cannot be applied through this path.
                if (textColor != -1) {
                    iconText.setTextColor(textColor);
                }
				iconText.setVisibility(View.VISIBLE);
				
			}
			else {
				iconText.setVisibility(View.GONE);
			}
		}
		
		if (iconDrawable != null) {
			ViewGroup iconDrawableShape = (ViewGroup) menuItem.findViewWithTag("icon");
			if (iconDrawableShape != null) {
				
				iconDrawableShape.setBackgroundDrawable(iconDrawable);

			}
		}
		
		ImageView iconImageView = (ImageView)  menuItem.findViewWithTag("icon_img");
		if (iconImageView == null) {
			return;
		}
		
		if (iconImage != null) {
			
			iconImageView.setImageDrawable(iconImage);
			iconImageView.setVisibility(View.VISIBLE);
		}
		else {
			iconImageView.setVisibility(View.GONE);
		}
			
	}
	
	/**
	 * Applies the theme text color to the four account and support buttons that exist in the
	 * current layout.
	 */
	private void updateButtonColors() {
		ViewGroup supportButton = (ViewGroup) findViewById(R.id.support_button);
		if (supportButton != null) {
			tintButton(supportButton);
		}

		supportButton = (ViewGroup) findViewById(R.id.account_button);
		if (supportButton != null) {
			tintButton(supportButton);
		}
		
		supportButton = (ViewGroup) findViewById(R.id.logout_button);
		if (supportButton != null) {
			tintButton(supportButton);
		}
		
		supportButton = (ViewGroup) findViewById(R.id.signinup_button);
		if (supportButton != null) {
			tintButton(supportButton);
		}
	}
	
	/**
	 * Expects a child tagged "button" that is a TextView; only the buttonView itself is
	 * null-checked.
	 */
	private void tintButton(ViewGroup buttonView) {
		
		if (buttonView != null) {

			TextView buttonText= (TextView) buttonView.findViewWithTag("button");
			
				buttonText.setTextColor(ThemeColors.getThemeTextColor(this));
		}		
	}

	
	/**
	 * Sets both the label and the theme text color, so a relabelled button keeps the theme's look.
	 */
	private void setButtonText(ViewGroup buttonView, CharSequence buttonLabel) {
		
		if (buttonView != null) {
			TextView buttonText= (TextView) buttonView.findViewWithTag("button");
			buttonText.setTextColor(ThemeColors.getThemeTextColor(this));
			
			buttonText.setText(buttonLabel);
		}		
	}
	
	/**
	 * An AlphaAnimation does not change visibility, so the view is set to GONE only when the
	 * fade-out ends. Otherwise it would stay laid out, invisible but still clickable.
	 */
	private void hideSyncBanner() {
		if (syncBanner !=null && syncBanner.getVisibility() == View.VISIBLE) {
			Animation fadeOut = new AlphaAnimation(1, 0);
			fadeOut.setDuration(200);
			fadeOut.setAnimationListener(new Animation.AnimationListener(){
				public void onAnimationEnd(Animation animation) {
					syncBanner.setVisibility(View.GONE);										
				}
				public void onAnimationRepeat(Animation animation) { }
				public void onAnimationStart(Animation animation) { }
				});
			
			syncBanner.startAnimation(fadeOut);
		}
	}

	/**
	 * Overdue means more than 5 minutes old while some class lacks the flag, or more than 30
	 * minutes old in any case. Example: 10 minutes with every class flagged is false, and 40
	 * minutes is true.
	 */
	private boolean isSyncOverdue(Date lastUpdate) {
		Date curDate = new Date();

		if (curDate.getTime() - lastUpdate.getTime() > 1000 * 60 * 5) {
			if (HomeworkStore.hasClassWithoutFlag(this) || curDate.getTime() - lastUpdate.getTime() > 1000 * 60 * 30) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * warns the user when their subscription expires in fewer than three days
	 */
	void showRenewalWarning() {
		// Requires that fragments can be committed, that an expiration date is known, and that ads
		// are off for this user.
		if (canCommitFragments && UserStore.expirationDate != null && !AdsActivity.hasAdsFor(this)) {
			// notify the user once that their subscription expires soon
			
			if (!SessionStore.getSessionFlag(this, "shownrenewalwarning")) {
				int daysLeft = UserStore.getDaysRemaining();
				
				// Any value below 3 passes, including 0 and negative counts.
				if (daysLeft < 3) {
					if (!UserStore.isExpirationWarned(this)) {
						// Both flags are set before the dialog appears: the persistent expiration
						// flag and the session flag. The warning is therefore shown only once,
						// even if the dialog is never answered.
						UserStore.setExpirationWarned(this, true);
						SessionStore.setSessionFlag(this, "shownrenewalwarning");
						UIUtils.showDialogWithTwoButtons(this, getSupportFragmentManager(),
												 "Subscription Expiration", "Subscription Expires in " + daysLeft + " days", 
												 "Ok", new UIUtils.DialogCallback() {
													public void onSelected(com.rey.material.app.DialogFragment dialog) {
														dialog.dismiss();
													}
														
												 },
												 "Make Choice Now", new UIUtils.DialogCallback() {
													 @Override
													public void onSelected(com.rey.material.app.DialogFragment dialog) {
															Intent schoolIntent = new Intent(RewardsMenuActivity.this, NeedRenewalDialogActivity.class);
															ActivityNavigator.startActivityWithTransition(RewardsMenuActivity.this, schoolIntent);
															App.getTracker(RewardsMenuActivity.this).trackScreen(RewardsMenuActivity.this, "/openMyhwRenewalFromAlert/clicked");

													 }
													}
								);
					}
				}
			}
		}
	}
	
	
	/**
	 * A forced sync shows the progress dialog unless a sync is already running, and it takes the
	 * syncNow path.
	 */
	public void forceSync() {
		new SyncTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "forcesync");
	}
	
	/**
	 * Shows the image loaded from UserStore.accountType when that value is not blank; otherwise it
	 * shows the initials view. The avatar button is expected under mainlayout.
	 */
	void updateAvatar() {
		View mainLayout = findViewById(R.id.mainlayout);

		if (mainLayout != null) {
			
			ViewGroup avatarView = (ViewGroup) mainLayout.findViewById(R.id.avatar_button);
			tintButton(avatarView);
			
			CircularImageView imageView = (CircularImageView) avatarView.findViewWithTag("icon_img");
			
			com.brasato.widget.TextView init = (com.brasato.widget.TextView) avatarView.findViewById(R.id.avatar_initials);
			
			if (!AppUtils.isBlank(UserStore.accountType)) {
				
				if (App.debugLogging) {
					Log.d("RewardsMenuActivity:","Avatar: " + UserStore.accountType);
				}
				
				// Picasso loads asynchronously into the view, so the image can appear after this
				// method returns.
				Picasso.with(mainLayout.getContext()).load(UserStore.accountType).into(imageView);
				imageView.setVisibility(View.VISIBLE);
				init.setVisibility(View.GONE);
			}
			else {
				imageView.setVisibility(View.GONE);
				init.setVisibility(View.VISIBLE);
			}
		}		
	}
	
	/**
	 * Draws a red oval with the unread count on the announcements button. When the count is 0 this
	 * method changes nothing.
	 */
	protected void updateBadge() {
		ViewGroup menu = (ViewGroup) RewardsMenuActivity.this.findViewById(R.id.announcements_btn);

		int announcementsCount = HomeworkStore.countUnreadAnnouncements(RewardsMenuActivity.this);
		
		if (announcementsCount > 0) {
			ShapeDrawable shape = new ShapeDrawable(new OvalShape());
			shape.getPaint().setColor(Color.RED);

			RewardsMenuActivity.this.setMenuIcon(menu, shape, announcementsCount + "");
		}
		
	}
	
	public void onSyncSuccess() {
	};
	
	/**
	 * Does nothing unless populateNavMenu made the current-user button visible, which happens only
	 * when at least one school was found.
	 */
	void updateCurrentUserView() {
		View mainLayout = findViewById(R.id.mainlayout);
		
		if (mainLayout != null) {
			ViewGroup currentUserButton = (ViewGroup) mainLayout.findViewById(R.id.currentuser_button);
			
			if (currentUserButton.getVisibility() == View.VISIBLE) {
				if (currentUser != null) {
					// The button's tag holds the "s" value, and the "showschool" path in onResume
					// opens that same value.
					currentUserButton.setTag(currentUser.optString("s"));
					
					String tileText = currentUser.optString("short_name");
					
					// Falls back to the "n" value when "short_name" is blank.
					if (AppUtils.isBlank(tileText)) {
						tileText = currentUser.optString("n");
					}
					
					setButtonText(currentUserButton, tileText);
					
					
					CircularImageView imageView = (CircularImageView) currentUserButton.findViewWithTag("icon_img");
					
					com.brasato.widget.TextView init = (com.brasato.widget.TextView) currentUserButton.findViewById(R.id.currentuser_initials);
					
					if (!AppUtils.isBlank(currentUser.optString("a"))) {
						Picasso.with(mainLayout.getContext()).load(currentUser.optString("a")).into(imageView);
						imageView.setVisibility(View.VISIBLE);
						init.setVisibility(View.GONE);
					}
					else {
						imageView.setVisibility(View.GONE);
						init.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
	@Override
	protected void applyToolbarStyle() {
		super.applyToolbarStyle();
		
		if (AppUtils.isLargeScreenLandscape(this)) {
			if (getSupportActionBar() != null) {				
				getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			}

		} else {
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));				

				setToolbarNavigationIcon(AppUtils.getTintedDrawable(R.drawable.ic_menu_white, this));
			}
		}
	
	}
	
	@Override 
	public void onBackPressed() {
		if (AppUtils.isLargeScreenLandscape(this)) {
			finish();
		}
		else {
			finish();
		}
	}


	

    @Override 
	public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        
		if (App.debugLogging) {
			Log.d("RewardsMenuActivity:","on create: " + currentScreen);
		}
         
        
        if (currentScreen == null) {
        	currentScreen.toString();
        }

        // Shows at most one startup prompt, in this order of priority: the rating prompt, a
        // pending BradaLor prompt, the "pfs" school prompt, then the "gpi" prompt.
        if (BatteryLevelReader.shouldPromptForRating(this)) {
			BatteryLevelReader.showRatePrompt(this, getSupportFragmentManager());
			rateDialogShown = true;
            App.getTracker(this).trackScreen(this, "/rate-myHomework");

		}
		else {
			
			JSONObject bradaLor = BradaLorStore.loadPendingBradaLor(this);
			if (bradaLor != null) {
				BradaLorPromptDialog promptDialog = BradaLorPromptDialog.newInstance(bradaLor);
				promptDialog.show(getSupportFragmentManager(), "hhprompt");
			}
			else if (UserStuffStore.isUserFlagSet(this, "pfs")) {
				UIUtils.showDialogWithTwoButtons(this, getSupportFragmentManager(), 
						"Schools", 
						UserStuffStore.getUserMessage(this, "pfs"),
						"Find your School", new UIUtils.DialogCallback() { 

							@Override
							public void onSelected(com.rey.material.app.DialogFragment dialog) {
								// Clears the flag in both buttons, so the school prompt is not
								// shown again whichever button is picked.
								UserStuffStore.clearUserFlag(RewardsMenuActivity.this, "pfs");
								
								ActivityNavigator.openFindSchool(RewardsMenuActivity.this);
								dialog.dismissAllowingStateLoss();
							}
						},
						"Close", new UIUtils.DialogCallback() { 

							@Override
							public void onSelected(com.rey.material.app.DialogFragment dialog) {
								UserStuffStore.clearUserFlag(RewardsMenuActivity.this, "pfs");
								
								dialog.dismissAllowingStateLoss();
							}
						}
						);	
			}
			else if (UserStuffStore.isUserFlagSet(this, "gpi")) {
				PromptDialogFragment d = PromptDialogFragment.newInstance(UserStuffStore.getUserObject(this, "gpi")); 
				d.show(getSupportFragmentManager(), "gpiprompt");
			}
		}
		
		// Computed at the end of onCreate, so a recreate() triggered by onWindowFocusChanged picks
		// up the updated isMultiWindow.
		tabletLayout = AppUtils.isLargeScreenLandscape(this);
		
		if (App.debugLogging) {
			Log.d("RewardsMenuActivity:","isMultiWindow==" + isMultiWindow);
		}
		
		if (isMultiWindow) {
			tabletLayout = false;
		}

    }
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			default:
				break;
		}


		if (drawerLayout != null) {
			drawerLayout.openDrawer(Gravity.LEFT);
		}
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstance) {
		// Dropped before restore because onResume looks up the layout again and sets drawerLayout
		// only when the view really is a DrawerLayout.
		drawerLayout = null;
		
		
		{
			super.onRestoreInstanceState(savedInstance);
		}
	}

    private DrawerLayout drawerLayout;

	@Override public void onResume() {

		super.onResume();

		// Phone layouts use drawer_layout and other layouts use drawer_layout_relative. Without a
		// DrawerLayout the menu becomes a fixed panel sized by getNavWidth.
		ViewGroup v = (ViewGroup) findViewById(R.id.drawer_layout);

		if (v == null) {
			v = (ViewGroup) findViewById(R.id.drawer_layout_relative);
		}

		
		if (App.debugLogging) {
			Log.d("RewardsMenuActivity:","onResume refreshing nav menu...");
		}
		// Rebuilds the menu on every resume, so changes to the school list or the theme show up
		// after returning from another screen.
		populateNavMenu(v);

		if (v instanceof DrawerLayout) {

			drawerLayout = (DrawerLayout) v;


			
			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);		
			
		}
		else {
			ViewGroup navLayout = (ViewGroup) v.findViewById(R.id.mainlayout);

			navLayout.setLayoutParams(new FrameLayout.LayoutParams(getNavWidth(), FrameLayout.LayoutParams.MATCH_PARENT));
		}
		
		

		// Ads are not loaded right after an account purchase.
		if (getIntent().getBooleanExtra("justboughtaccount", false)) {
			
		}
		else {
			loadAds();
		}
		String pinnedClassPinRequest = getIntent().getStringExtra("joinclassid");

		// if pinnedClassPinRequest is not empty - show join class dialog
		if (pinnedClassPinRequest != null && !"".equals(pinnedClassPinRequest)) {
			Intent intent = new Intent(this, ClassesActivity.class);
			intent.putExtra("joinclassid", pinnedClassPinRequest);
			startActivity(intent);
			overridePendingTransition(R.anim.push_in_right, R.anim.stay);
			getIntent().putExtra("joinclassid", "");
			return;
		}

        if (App.debugLogging) {
            Log.d("RewardsMenuActivity:", "forcesync:" + getIntent().getBooleanExtra("forcesync", false));
        }
		
		
		// A forced sync needs a user token. A "loginsync" request runs a full sync, with the
		// progress dialog only when the rating prompt is not on screen. Any other forced request
		// runs a background sync.
		if (getIntent().getBooleanExtra("forcesync", false) && !AppUtils.isBlank(UserStore.getUserToken(this)) ) {
			
			if (getIntent().getBooleanExtra("loginsync", false)) {
				
				if (rateDialogShown) {
						new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "loginsync" );
					
				} else {
					new SyncTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "loginsync" );
				}
				getIntent().putExtra("loginsync", false);
			}
			else {
				new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			getIntent().putExtra("forcesync", false);
		}
		else {
			

			// The extra holds a JSON object whose "i" value is the theme id. The client is created
			// first because ThemePurchaseTask uses it.
			if (getIntent().getStringExtra("justboughttheme") != null) {
				httpClient = new ApiClient(this);
				new ThemePurchaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getIntent().getStringExtra("justboughttheme") );

			}
			else {
				if (!rateDialogShown) {
				
					showRenewalWarning();
				}

				if (!AppUtils.isBlank(UserStore.getUserToken(this))) {
					try {
						
						// With no stored last-update time the user has never synced, so a
						// background sync starts right away. Otherwise one starts only when
						// isSyncOverdue says so.
						if (AppUtils.isBlank(HomeworkStore.getLastUpdatedString(this))) {
							new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							getIntent().putExtra("forcesync", false);

						} else {
							Date lastUpdate = HomeworkStore.parseDateTime(HomeworkStore.getLastUpdatedString(this));

							if (isSyncOverdue(lastUpdate)) {
								new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								getIntent().putExtra("forcesync", false);
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					// Without a user token, ad info is fetched with the device token instead.
					new AdsFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}

		}

		menuDrawable = AppUtils.tintDrawable(R.drawable.ic_hamburger, ThemeColors.getThemeTextColor(this), this);
		

		updateBadge();
		
		updateCurrentUserView();
		updateAvatar();
		
		updateButtonColors();
		
		// Requires currentUser, which populateNavMenu set earlier in this same resume. The drawer
		// opens behind the school details, but only in the phone layout.
		if (getIntent().getBooleanExtra("showschool", false) && currentUser != null) {
			getIntent().putExtra("showschool", false);
			if (!AppUtils.isLargeScreenLandscape(this) && drawerLayout != null) {
				drawerLayout.openDrawer(Gravity.LEFT);
			}
			ActivityNavigator.openSchoolDetails(this, null, currentUser.optString("s"));
		}
		
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// the window is treated as multi-window when it is clearly narrower than the display
		if (findViewById(R.id.drawer_layout) != null) {
			
			// With a drawer layout, the window leaves multi-window mode once it is within the
			// threshold of the full display width. Example: on a 2560 px display the window must
			// be at least 2460 px wide.
			if (isMultiWindow && AppUtils.getScreenWidth(this) >= AppUtils.getDisplayPixelWidth(this) - multiWindowThreshold) {
				isMultiWindow = false;
				
				if (App.debugLogging) {
					Log.d("RewardsMenuActivity:", "isMultiWindow=False");
				}
			}
		}
		else {
			// Without a drawer, a window narrower than display width minus threshold switches to
			// multi-window mode. recreate() then rebuilds the activity, and onCreate forces the
			// phone layout.
			if (AppUtils.getScreenWidth(this) < AppUtils.getDisplayPixelWidth(this) - multiWindowThreshold) {
				isMultiWindow = true;
				
				if (App.debugLogging) {
					Log.d("RewardsMenuActivity:", "isMultiWindow=True");
				}
				recreate();
			}
		}

		
	}

	
	public void openSignInSignUp(View clicked) {
		ActivityNavigator.openLogin(this);
	}
	
	/**
	 * Runs one sync, then refreshes the UI on the main thread. The result string "SUCCESS",
	 * "NEEDS_RENEWAL" or null selects what onPostExecute does.
	 */
	private class SyncTask extends AsyncTask<String, String, String> {
		DialogFragment dialog;
		boolean forceSync;
		
		public SyncTask() {
			forceSync = false;
		}
		
		public SyncTask(boolean forceSync) {
			this.forceSync = forceSync;

		}

		@Override
		protected void onPreExecute() {
			// The dialog is created only when forced and no other sync is running, so dialog can
			// be null later and is checked before dismissal.
			if (forceSync && !isSyncing) {
				dialog = IndeterminateProgressDialogFragment.newInstance(null, "Syncing" );
				
				dialog.show(getSupportFragmentManager(), "syncfrag");
				
			}

			isSyncing = true;
		}


		@Override
		protected String doInBackground(String... params) {
			try {
				// "loginsync" runs a full sync, any other parameter such as "forcesync" runs
				// syncNow, and no parameter runs syncInBackground. Each path then makes sure the
				// homework data is loaded.
				if (params.length > 0) {
					if (params[0].equals("loginsync")) {
						SyncManager.syncFull(RewardsMenuActivity.this);
						HomeworkStore.ensureLoaded(RewardsMenuActivity.this);

					}
					else {
						SyncManager.syncNow(RewardsMenuActivity.this);
						HomeworkStore.ensureLoaded(RewardsMenuActivity.this);
					}
				}
				else {
					SyncManager.syncInBackground(RewardsMenuActivity.this);
					HomeworkStore.ensureLoaded(RewardsMenuActivity.this);
				}
				SyncManager.forceWidgetUpdate(RewardsMenuActivity.this);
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
				// A payment-required error becomes "NEEDS_RENEWAL". Every other caught exception
				// is logged and yields null.
				return "NEEDS_RENEWAL";
			}
			
			return null;
		}

		protected void onPostExecute(String result) {
			
			if (dialog != null) {
				dialog.dismissAllowingStateLoss();
			}

			
			isSyncing = false;
			
			// Starts a user-info load after every sync, whether it succeeded or failed.
			new BackgroundLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			
			if ("SUCCESS".equals(result)) {
				onSyncSuccess();
			}
			else {
				// On "NEEDS_RENEWAL" it marks the expiration as warned and opens the renewal
				// screen. On any other failure it falls back to the usual renewal warning checks.
				if ("NEEDS_RENEWAL".equals(result)) {
					UserStore.setExpirationWarned(RewardsMenuActivity.this, true);
					Intent schoolIntent = new Intent(RewardsMenuActivity.this, NeedRenewalDialogActivity.class);
					ActivityNavigator.startActivityWithTransition(RewardsMenuActivity.this, schoolIntent);

				}
				else {
					showRenewalWarning();
				}
			}

			updateAvatar();
			
			updateBadge();

			// If data is still overdue after this sync, it shows the banner with a relative time
			// at minute resolution, such as "Last Sync 45 minutes ago". This happens once per
			// session.
			try {
				if (!AppUtils.isBlank(HomeworkStore.getLastUpdatedString(RewardsMenuActivity.this))) {
					Date lastUpdate = HomeworkStore.parseDateTime(HomeworkStore.getLastUpdatedString(RewardsMenuActivity.this));

					if (isSyncOverdue(lastUpdate)) {
						String dateStr = (String) DateUtils.getRelativeTimeSpanString(lastUpdate.getTime(), System.currentTimeMillis(), 60000);

						if (!SessionStore.getSessionFlag(RewardsMenuActivity.this, "haventsyncedwarning")){
							showSyncBanner("Last Sync " + dateStr);
							SessionStore.setSessionFlag(RewardsMenuActivity.this, "haventsyncedwarning");
						}
					}
				}
			}
			catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Always finishes the calling activity. On large landscape screens it starts the next one with
     * no animation through startActivityForResult with request code 0.
     */
    public void launchAndFinish(Activity context, Intent intent) {
        if (AppUtils.isLargeScreenLandscape(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivityForResult(intent, 0);
            overridePendingTransition(0, 0);
        }
        else {
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.slide_in_right, R.anim.push_out_left);
        }

        context.finish();
    }

	/**
	 * Scales a base width of 400 or 460 by densityDpi/240 with integer math. Example: at 480 dpi
	 * the width is 800 px on large landscape and 920 px otherwise.
	 */
	int getNavWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int densityDpi = dm.densityDpi;
		if (AppUtils.isLargeScreenLandscape(this)) {
			return 400 * densityDpi / 240;
		}
		else {
			return 460 * densityDpi / 240;
		}

	}

	public void closeDrawer() {
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(Gravity.LEFT);
		}

	}

	/**
	 * Relaunches this activity's own intent with animations off, then finishes the current
	 * instance.
	 */
	public void restartActivity() {
		Intent intent = getIntent();

		overridePendingTransition( 0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		overridePendingTransition( 0, 0);
		startActivity(intent);

		finish();
	}
	
	/**
	 * Posts the purchase for the theme id found under "i" in the JSON parameter. On HTTP 200 it
	 * stores the "pur" array from the response as the purchased themes.
	 */
	public class ThemePurchaseTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {

			try {
				ApiResponse response = new ApiResponse();

				JSONObject themeIds = new JSONObject(params[0]);
				
				HttpPost postPayment = new HttpPost(App.syncBaseUrl + "themes/" + themeIds.optString("i")+ "/purchase");
				
				
				postPayment.setHeader("Authorization", "OAuth " + UserStore.getUserToken(RewardsMenuActivity.this));
				postPayment.setHeader("Accept", "application/json");
				postPayment.setHeader("Content-type", "application/json");
				JSONObject body = new JSONObject();
				body.put("av", AppUtils.getAppVersion(RewardsMenuActivity.this));
				body.put("di", UserStore.getDeviceId(RewardsMenuActivity.this));
				
				postPayment.setEntity(new StringEntity(body.toString(),"UTF-8"));

				if (App.debugLogging) {
					Log.d("RewardsMenuActivity:","sending request:" + postPayment.getURI());
				}
				
				httpClient.fetch(response, postPayment);
				
				if (response.getStatusCode() == 200) {
					JSONObject userInfo = new JSONObject(response.getResponseBody());
					if (App.debugLogging) {
						Log.d("RewardsMenuActivity:","Updating Info:" + response.getResponseBody());
					}
					ThemeStore.savePurchasedThemes(RewardsMenuActivity.this, userInfo.optJSONArray("pur"));
					return "SUCCESS";
				}
				else {
					// On a non-200 status it returns response.getAccessToken(), which is not
					// "SUCCESS", so onPurchaseFinished skips onSyncSuccess.
					return response.getAccessToken();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ApiClient.ApiException e) {
				e.printStackTrace();
			} catch (ApiClient.NoConnectionException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		/**
		 * Refreshes the avatar and badge whatever the result. Only "SUCCESS" calls onSyncSuccess.
		 */
		protected void onPurchaseFinished(String result) {
			if (hallPassDialog != null) {
				hallPassDialog.dismissAllowingStateLoss();
			}
			
			if ("SUCCESS".equals(result)) {
				onSyncSuccess();
				
			}

			updateAvatar();
			
			updateBadge();

		}

		protected void onPostExecute(String result) {
			onPurchaseFinished(result);
		}
	}

	/**
	 * Replaces the panel's children with a freshly inflated menu each call. currentUser is
	 * reassigned only when the school list is not empty.
	 */
	protected void populateNavMenu(ViewGroup drawerLayout) {
		
		// The value is in pixels, not dp.
		drawerLayout.setElevation(6);

		//populate menu
		JSONArray schools = SchoolStore.filterPremiumSchools(SchoolStore.loadUserSchools(this));

		ViewGroup mainLayout = (ViewGroup) drawerLayout.findViewById(R.id.mainlayout);

		View navMenu = getLayoutInflater().inflate(R.layout.rewards_menu, null);

		mainLayout.removeAllViews();

		NavHeaderBinder.bindNavHeader(navMenu, getSupportFragmentManager(), AppUtils.isLargeScreenLandscape(this));

		ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
		params.width  = getNavWidth();
		mainLayout.setLayoutParams(params);

		if (schools.length() > 0) {
			currentUser = schools.optJSONObject(0);
			navMenu.findViewById(R.id.currentuser_button).setVisibility(View.VISIBLE);
		}
		else {
			navMenu.findViewById(R.id.currentuser_button).setVisibility(View.GONE);
		}

		mainLayout.addView(navMenu);


	}

	/**
	 * Also copied into NavHeaderBinder's static field, which the header binding in populateNavMenu
	 * can read.
	 */
	public void setCurrentScreen(String screen) {
		currentScreen = screen;
		NavHeaderBinder.currentScreen = screen;

	}


	/**
	 * Fetches user info with the activity's httpClient as it stands when the task runs. The result
	 * is not used because onPostExecute is not overridden.
	 */
	private class BackgroundLoadTask extends AsyncTask<String, String, String> {


        @Override
		protected String doInBackground(String... params) {

			return ServerSync.fetchUserInfo(RewardsMenuActivity.this, httpClient);

		}

	}
	/**
	 * Only runs when a device token exists. It builds a query with the app version, the device id,
	 * a=2 and, when both coordinates are set, l=[lat,long]. It saves the ad info on HTTP 200.
	 */
	private class AdsFetchTask extends AsyncTask<String, String, String> {


		@Override
		protected String doInBackground(String... params) {

			if (!AppUtils.isBlank(UserStore.getDeviceToken(RewardsMenuActivity.this))) {

				String latLong= "";
				try {
					latLong = "?av=" + AppUtils.getAppVersion(RewardsMenuActivity.this);
					latLong = latLong + "&di=" + UserStore.getDeviceId(RewardsMenuActivity.this);
					latLong = latLong + "&a=" + 2;

					if (UserStore.latitude != UserStore.noGeoValue && UserStore.longitude != UserStore.noGeoValue) {
						JSONArray location = new JSONArray();
						location.put(0,	UserStore.latitude);
						location.put(1, UserStore.longitude);
						latLong = latLong + "&l=" + location.toString();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				ApiResponse response = new ApiResponse();

				HttpGet adsRequest = new HttpGet(App.syncBaseUrl + "unauth-user-ads" + latLong);

				adsRequest.setHeader("Accept", "application/json");
				adsRequest.setHeader("Content-type", "application/json");
				adsRequest.setHeader("Authorization", "OAuth " + UserStore.getDeviceToken(RewardsMenuActivity.this));

				ApiClient getInfo = new ApiClient(RewardsMenuActivity.this);

				try {
					getInfo.fetch(response, adsRequest);

					if (response.getStatusCode() == 200) {
						JSONObject userInfo = new JSONObject(response.getResponseBody());
						UserStore.saveAdInfo(RewardsMenuActivity.this, userInfo);
						return "SUCCESS";
					}
					else {
						if (App.debugLogging) {
							Log.e("RewardsMenuActivity:","Failed to get ad info:" + response.getResponseBody());
						}
					}
				} catch (HttpHostConnectException e) {
					e.printStackTrace();
				} catch (ApiClient.ApiException e) {
					e.printStackTrace();
				} catch (ApiClient.NoConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onAdsFetched(String result) {
			if ("SUCCESS".equals(result)) {
				// onPostExecute already runs on the main thread, so runOnUiThread calls loadAds
				// immediately.
				runOnUiThread(new Runnable() {
					public void run() {
						loadAds();
					}
				});
			}
		}

		protected void onPostExecute(String result) {
			onAdsFetched(result);
		}
	}
}
