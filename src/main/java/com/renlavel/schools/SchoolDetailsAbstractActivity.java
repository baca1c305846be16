/*
 * Shows one school as a four-tab pager and lets the user mark it as attended or not. setupContent
 * takes the school from a JSON intent extra or from SchoolsStore by slug, puts it in the static
 * school field that the tab fragments read through getSchool, and starts a background refresh of
 * its details. With no school it refreshes account information instead and builds no tabs.
 * initSchoolInfo fills a header view and wires its attend control to UpdateCurrentSchools, which
 * posts the edited slug list, syncs, then refreshes the account. Each refresh that returns
 * "SUCCESS" makes the pager ask its live fragments to redraw.
 */
package com.renlavel.schools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.actionbarsherlock.view.MenuItem;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.brasato.util.DroidClient;
import com.brasato.util.FixedTabsStatefulView;
import com.brasato.util.IViewPagerStateHolder;
import com.brasato.util.BrasatoUtils;
import com.brasato.util.RestClient;
import com.brasato.widget.AlertDialog;
import com.brasato.widget.DialogFragment;
import com.koushikdutta.urlimageviewhelper.CustUrlImageViewHelper;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.classes.FindSchoolListItemAdapter;
import com.renlavel.db.SchoolsStore;
import com.renlavel.db.UsersStore;
import com.renlavel.db.Util;
import com.renlavel.frags.SpinnerDialogFragment;
import com.renlavel.ui.FixedTabsAdapter;
import com.renlavel.web.NeedsRenewalException;
import com.renlavel.web.Sync;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IViewPagerStateHolder so the tab strip, given this activity through
 * setPagerStateHolder, can report page changes to onPageSelected.
 */
public class SchoolDetailsAbstractActivity extends AdsActivity implements
		IViewPagerStateHolder {
	/**
	 * Created once in setupContent and returned by position from AwesomePagerAdapter.getItem; they
	 * stay null when no school was found.
	 */
	SchoolDetailsFragment detailsFrag;
	SchoolLinksFragment linksFrag;
	SchoolFilesFragment filesFrag;
	SchoolAnnouncementsFragment announcementsFrag;

	/**
	 * Shared across every instance and read by the fragments through getSchool; each screen puts
	 * its own school back here when it resumes.
	 */
	static JSONObject school = null;
	/**
	 * This screen's own copy of the school, kept so onResume can put it back into the static field
	 * after another instance has replaced it.
	 */
	JSONObject shownSchool = null;
	/**
	 * Returns the static field even when it is null; the null case is only logged, and the Context
	 * argument is not read.
	 */
	public static JSONObject getSchool(Context c) {
		if (school == null){
			Log.e("SchoolDetailsActivity","School is null!!!!");
		}
		return school;
	}


	private static final String LOG_TAG = "SchoolDetailsActivity";
	ProgressBar spinner;
	/**
	 * Default message for the failure dialogs, replaced in UpdateCurrentSchools when a more
	 * specific reason is known.
	 */
	String error_msg = "Check your network connection.";
	@Override
	protected void onResume() {
		// Restored before super.onResume so code run from the base class's resume already sees
		// this screen's school rather than one left by another screen.
		if (shownSchool != null) {
			school = shownSchool;
		}
		super.onResume();
		if (App.isDebug) 
			Log.d("SchoolDetailsAbstractActivity","onResume");
	}
	protected void setupContent(Bundle savedInstanceState) {
		if (App.isDebug) 
			Log.d("SchoolDetailsAbstractActivity","SetupContent");
		// The "school" JSON extra takes precedence over "school_slug". If parsing fails, or
		// neither extra is present, school keeps whatever the static field already held.
		if (getIntent().hasExtra("school")){
			try {
				school = new JSONObject(getIntent().getStringExtra("school"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}else{
			if (getIntent().hasExtra("school_slug")){
				school = SchoolsStore.getUserSchool(this, getIntent().getStringExtra("school_slug"));
			}
		}
		
		shownSchool = school;
		// Without a school, no layout, fragments or DroidClient are set up here; only the account
		// refresh runs.
		if (school == null) {
			new RefreshAccountInfoOperation().execute();
		}else{
			// The detail refresh is keyed by the school's "s" value, or by an empty string when
			// that key is missing.
			new RefreshSchoolDetailsInfoOperation().execute(school.optString("s",""));
			NavDialogUtils.setContentView(this, R.layout.school_layout);
			// Restores the tab saved by onSaveInstanceState, falling back to the first tab on a
			// fresh start.
			if (savedInstanceState != null) {
				viewPagerPosition = savedInstanceState
						.getInt("viewPagerPosition", 0);
			} else {
				viewPagerPosition = 0;
			}
			// Every fragment receives the same intent extras as its arguments.
			detailsFrag = SchoolDetailsFragment.newInstance();
			detailsFrag.setArguments(this.getIntent().getExtras());
	
			linksFrag = SchoolLinksFragment.newInstance();
			linksFrag.setArguments(this.getIntent().getExtras());
	
			filesFrag = SchoolFilesFragment.newInstance();
			filesFrag.setArguments(this.getIntent().getExtras());
	
			announcementsFrag = SchoolAnnouncementsFragment.newInstance();
			announcementsFrag.setArguments(this.getIntent().getExtras());
	
			viewPager = (ViewPager) findViewById(R.id.pager);
			awesomeAdapter = new AwesomePagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(awesomeAdapter);
	
			mFixedTabs = (FixedTabsStatefulView) findViewById(R.id.fixed_tabs);
			mFixedTabs.setPagerStateHolder(this);
			// Labels and icons are in the same order as the positions 0 to 3 used by getItem and
			// onPageSelected.
			mFixedTabsAdapter = new FixedTabsAdapter(this, new String[] {
					"Teachers", "Links", "Files", "Announcements" }, new int[] {
					R.drawable.toolbar_teachers, R.drawable.toolbar_links,
					R.drawable.toolbar_files, R.drawable.toolbar_ann });
			mFixedTabs.setAdapter(mFixedTabsAdapter);
			mFixedTabs.setViewPager(viewPager);
			// Set after the tab strip is bound to the pager, so the restored position also shows
			// as the selected tab.
			viewPager.setCurrentItem(viewPagerPosition);
			// UpdateCurrentSchools sends its request through this client, so it is set only on
			// this branch.
			client = new DroidClient(this);
	
			// Two page views are tracked: one that includes the school's slug and one generic path
			// shared by all schools.
			App.getTracker(this)
					.trackPageView("/schools/" + school.optString("s") + "/details");
			App.getTracker(this).trackPageView("/schools/SCHOOL/details");
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("viewPagerPosition", viewPagerPosition);

	}

	@Override
	public void onDestroy() {
		// The static header row would otherwise keep a reference to this screen's views after it
		// is destroyed.
		attendschoolstuff = null;
		super.onDestroy();
	}
		/**
		 * Every menu item closes the screen with the same slide-right animation used by the back
		 * button.
		 */
		public boolean onOptionsItemSelected(MenuItem item) {

		item.getItemId();

		finish();
		overridePendingTransition(R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_right_exit);
		return true;
	}

	/**
	 * Finishes directly instead of calling super, so the custom exit animation is always applied.
	 */
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_right_exit);
	}

	/**
	 * Opens the URL stored under "w" in a browser and tracks the visit under the school's slug.
	 */
	public void openSite(View view) {

		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(school.optString("w")));
		startActivity(browserIntent);
		App.getTracker(this).trackPageView(
				"/schools/" + school.optString("s") + "/website");

	}

	public void openFacebook(View view) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(school.optString("fb")));
		startActivity(browserIntent);
		App.getTracker(this).trackPageView(
				"/schools/" + school.optString("s") + "/facebook");
	}

	/**
	 * Builds the address by appending the "tw" value to the twitter.com base URL.
	 */
	public void openTwitter(View view) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://twitter.com/" + school.optString("tw")));
		startActivity(browserIntent);
		App.getTracker(this).trackPageView(
				"/schools/" + school.optString("s") + "/twitter");
	}

	public void openContactUs(View view) {
		NavDialogUtils.openBuildTeacherRequest(this,school);
	}
	/**
	 * Spinner dialog shared through a static field: an attend or unattend click sets it, and the
	 * onPostExecute of whichever task finishes the flow dismisses it.
	 */
	static DialogFragment dialogfrag;
	public void openAddClass(View view) {
		App.getTracker(this).trackEvent("SchoolSearch", "noteacher", "addmanual", 1L);
		NavDialogUtils.openManualAddClass(this);
	}

	private FixedTabsStatefulView mFixedTabs;
	DroidClient client;
	private ViewPager viewPager;
	private AwesomePagerAdapter awesomeAdapter;
	private TabsAdapter mFixedTabsAdapter;
	private int viewPagerPosition;

	
	
	@Override
	public void onPageSelected(int position) {
		// Recorded so onSaveInstanceState can restore the tab; positions outside 0 to 3 are not
		// tracked.
		viewPagerPosition = position;
		if (position == 0) {
			App.getTracker(this).trackPageView("/schools/teachers");
		} else if (position == 1) {
			App.getTracker(this).trackPageView("/schools/links");
		} else if (position == 2) {
			App.getTracker(this).trackPageView("/schools/files");
		} else if (position == 3) {
			App.getTracker(this).trackPageView("/schools/announcements");
		}
	}

	private void redrawFragments() {
		if (awesomeAdapter != null) {
			// notifyDataSetChanged makes the pager call getItemPosition for each live fragment,
			// which is where refreshUI runs.
			awesomeAdapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * v must contain all the header ids looked up below; school is the one to display, not
	 * necessarily the static field.
	 */
	public void initSchoolInfo(View v, JSONObject school){
		TextView schoolName = (TextView)v.findViewById(R.id.schoolName);
		schoolName.setText(school.optString("n"));
		TextView location = (TextView)v.findViewById(R.id.locationName);
		location.setText(FindSchoolListItemAdapter.getSchoolLocation(school));
		ImageView avatar = (ImageView)v.findViewById(R.id.schoolAvatar);
					// The avatar is shown only when "a" is present and is neither empty nor the
					// literal string "null".
					if (school.has("a") && !school.optString("a","").equals("")&& !school.optString("a","").equals("null") ){
					avatar.setVisibility(View.VISIBLE);
					CustUrlImageViewHelper.setCachedCircleCutUrlDrawable(avatar, school.optString("a"));
				}else{
					avatar.setVisibility(View.GONE);
				}
		Button website = (Button)v.findViewById(R.id.website_btn);
		
		// Each link button is shown only when its JSON value is not blank according to
		// BrasatoUtils.isBlankString.
		if (!BrasatoUtils.isBlankString(school.optString("w",""))){
			website.setVisibility(View.VISIBLE);
		}else{
			website.setVisibility(View.GONE);
		}
		Button facebook = (Button)v.findViewById(R.id.fb_btn);
		
		if (!BrasatoUtils.isBlankString(school.optString("fb",""))){
			facebook.setVisibility(View.VISIBLE);
		}else{
			facebook.setVisibility(View.GONE);
		}
		Button twitter = (Button)v.findViewById(R.id.tw_btn);
		
		if (!BrasatoUtils.isBlankString(school.optString("tw",""))){
			twitter.setVisibility(View.VISIBLE);
		}else{
			twitter.setVisibility(View.GONE);
		}	
		
		ImageView attendCheckmark = (ImageView)v.findViewById(R.id.attendCheckmark);
		// The school counts as attended when SchoolsStore holds it as a user school under this
		// slug. That choice picks the checkmark and text style and decides whether a tap unattends
		// or attends.
		if (SchoolsStore.getUserSchool(v.getContext(), school.optString("s", ""))!=null){
			attendschoolstuff = (LinearLayout)v.findViewById(R.id.attendschoolstuff);
			TextView tv = (TextView)v.findViewById(R.id.attendText);
			tv.setTextColor(Color.BLACK);
			attendCheckmark.setImageDrawable(v.getContext().getResources().getDrawable(R.drawable.school_checkmark_green2));
			 
			 
			 attendschoolstuff.setOnClickListener(new View.OnClickListener()
			  {
			    @Override
			    public void onClick(View arg0) {
			      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			       
			      // Shown before the task starts and stored statically so the task's callbacks can
			      // dismiss it.
			      dialogfrag = SpinnerDialogFragment.newInstance(null,"Unattending School");
			      dialogfrag.show(ft);               
			       new UpdateCurrentSchools().execute("unattend");
			    }
			  });
			 
		}else{
			
			 attendCheckmark.setImageDrawable(v.getContext().getResources().getDrawable(R.drawable.school_checkmark_gray));
			 attendschoolstuff = (LinearLayout)v.findViewById(R.id.attendschoolstuff);
			 attendschoolstuff.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View arg0) {
			      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			        
			      dialogfrag = SpinnerDialogFragment.newInstance(null,"Attending School");
			      dialogfrag.show(ft);			        
			      new UpdateCurrentSchools().execute("attend");
			    }
			  });
			
		}
		
	}
	/**
	 * Static so it survives across instances; onDestroy clears it.
	 */
	static LinearLayout attendschoolstuff;
	public static final int checkfor_interval = 500;
	public static final int number_of_checks = 10;
	/**
	 * Reloads account information in the background. Started when no school was found and after a
	 * successful attend change, it ends the spinner shown during that change.
	 */
	private class RefreshAccountInfoOperation extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			return Util.refreshAccountInformation(
					SchoolDetailsAbstractActivity.this, new DroidClient(
							SchoolDetailsAbstractActivity.this));

		}

		@Override
		protected void onPostExecute(String result) {
			// Looked up lazily and null-checked, since the current layout may not contain a
			// spinner.
			if (spinner == null) {
				spinner = (ProgressBar) findViewById(R.id.spinner);
			}
			if (spinner != null) {
				spinner.setVisibility(View.GONE);
			}
			if (dialogfrag != null) {
				dialogfrag.dismissAllowingStateLoss();
			}
			if ("SUCCESS".equals(result)) {
				redrawFragments();
			} else {
				Dialog d = new AlertDialog.Builder(
						SchoolDetailsAbstractActivity.this)
						.setTitle("Error")
						.setMessage(error_msg)
						.setNegativeButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).create();
				d.show();
			}
		}
	}
	/**
	 * Refreshes the school's details by slug. On failure it complains only when SchoolsStore has
	 * no cached details for the slug, and that dialog's Ok button closes the screen. With cached
	 * details, the failure passes silently.
	 */
	private class RefreshSchoolDetailsInfoOperation extends
	AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			return Util.refreshSchoolDetailInformation(
					SchoolDetailsAbstractActivity.this, new DroidClient(
							SchoolDetailsAbstractActivity.this),arg0[0]);
			
		}

		@Override
		protected void onPostExecute(String result) {
			
			if ("SUCCESS".equals(result)) {
				redrawFragments();
			} else {
				if (school != null){
					JSONObject schooldet = SchoolsStore.getUserSchoolDetails(SchoolDetailsAbstractActivity.this, school.optString("s"));
					if (schooldet == null){
						Dialog d = new AlertDialog.Builder(
								SchoolDetailsAbstractActivity.this)
								.setTitle("No School Information Available")
								.setMessage(error_msg)
								.setNegativeButton("Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
												SchoolDetailsAbstractActivity.this.finish();
											}
										}).create();
						d.show();
					}
				}
			}
		}
	}	
	/**
	 * Fixed four-page adapter whose pages map to the four fragments built in setupContent.
	 */
	private class AwesomePagerAdapter extends FragmentStatePagerAdapter {

		public AwesomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Fragment getItem(int position) {
			return position == 0 ? detailsFrag
					: position == 1 ? linksFrag : position == 2 ? filesFrag
							: position == 3 ? announcementsFrag : null;
		}

		@Override
		public int getItemPosition(Object object) {
			// Used as a refresh hook: refreshUI runs as a side effect, and the default result,
			// POSITION_UNCHANGED, keeps the existing fragment in place.
			if (object instanceof IRefreshable) {
				((IRefreshable) object).refreshUI();
			}
			return super.getItemPosition(object);
		}
	}

	/**
	 * Takes one parameter: "attend" adds the current school's slug, and any other value removes
	 * it.
	 */
	private class UpdateCurrentSchools extends AsyncTask<String, Void, String> {
			
		@Override
		protected String doInBackground(String... params) {
				JSONArray slugs = SchoolsStore.getUserSchoolSlugs(SchoolDetailsAbstractActivity.this);
				String slugstr;
				// For example, with stored slugs ["x","y"] and current slug "y", unattending sends
				// ["x"]. Attending with ["x"] and current slug "y" sends ["x","y"].
				if (!"attend".equals(params[0])){
					JSONArray remaining = new JSONArray();
					for (int i = 0; i < slugs.length(); i++) {
						try {
							String slu = slugs.getString(i);
							//remove the current one
							if (!slu.equals(school.optString("s"))) {
								remaining.put(slu);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} 
					}
					slugstr = remaining.toString();
				}else{
					slugs.put( school.optString("s"));	
					slugstr = slugs.toString();
				}
				if (App.isDebug)
					try {
						Log.d(LOG_TAG, "Setting schools:"+params[0]+"-"+new JSONArray(slugstr).toString());
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
				try {
					
					// Posts {"av": app version, "k": slug array} to App.syncUri plus
					// "current-schools", authorised with the stored user OAuth token.
					RestClient httpclient = new RestClient();
					HttpPost httpost = new HttpPost(App.syncUri + "current-schools");
					httpost.setHeader("Authorization",
						  "OAuth " + UsersStore.getUserToken(SchoolDetailsAbstractActivity.this));
					httpost.setHeader("Accept", "application/json");
					httpost.setHeader("Content-type", "application/json");
					JSONObject jsonobj = new JSONObject();

					jsonobj.put("av", BrasatoUtils.getVersion(SchoolDetailsAbstractActivity.this));
					jsonobj.put("k", new JSONArray(slugstr));

					StringEntity se = new StringEntity(jsonobj.toString(), "UTF-8");
					// sets the post request as the resulting string
					httpost.setEntity(se);
					if (App.isDebug) 
						Log.d(LOG_TAG,"sending request:"+httpost.getURI());
					client.executeRequest(httpclient,  httpost);
					// On 200 the response must parse as JSON, or a JSONException yields
					// "unavailable"; the local data is then synced before reporting success. Any
					// other status returns the client's message.
					if (httpclient.getStatusCode() == 200) {
						// parsed only to make sure the response is valid JSON
						new JSONObject(httpclient.getResponse());
						if (App.isDebug)
						Log.d(LOG_TAG,"Updating Info:"+httpclient.getResponse());
						Sync.sync(SchoolDetailsAbstractActivity.this);
						return "SUCCESS";
					}else{
						return httpclient.getMessage();	
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			} catch (DroidClient.ServiceIssuesException e) {
				e.printStackTrace();
			} catch (DroidClient.NoNetworkException e) {
				e.printStackTrace();
			} catch (NeedsRenewalException e) {
				e.printStackTrace();
			}
				return "unavailable";
		
		}

		@Override
		protected void onPostExecute(String result) {
			// On success the spinner stays up, since RefreshAccountInfoOperation dismisses it when
			// it finishes. On failure, "unavailable" becomes a connection hint, and any other
			// result is shown as the message.
			if (result.equals("SUCCESS")) {
				new RefreshAccountInfoOperation().execute();
			} else {
				if (dialogfrag != null){
					dialogfrag.dismissAllowingStateLoss();
				}
				String msg = error_msg;
				if ("unavailable".equals(result)){
					msg = "Check your internet connection.";
				} else if (result != null) {
					msg = result;
				}
				Dialog d = new AlertDialog.Builder(
						SchoolDetailsAbstractActivity.this)
						.setTitle("Couldn't update school information.")
						.setMessage(msg)
						.setNegativeButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).create();
				d.show();
								
			
			}
		}
	}

}
