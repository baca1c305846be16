/*
 * Shows a browsable list of themes and theme folders, plus a featured-themes fragment. The list
 * comes either from a JSON array passed in the intent extra "themelist", or from a background
 * fetch of the theme catalogue. After a successful fetch, the background task saves the purchased
 * list and caches images. The UI thread then builds the featured lists and the rows from the same
 * result object. Tapping a row opens a theme preview or another list for a folder's children, and
 * onDestroy cancels a fetch still running.
 */
package com.renlavel.themes;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brasato.util.ConnectivityInfo;
import com.brasato.util.DroidClient;
import com.brasato.util.BrasatoUtils;
import com.brasato.util.RestClient;
import com.brasato.widget.AlertDialog;
import com.koushikdutta.urlimageviewhelper.CustUrlImageViewHelper;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.db.ThemeStore;
import com.renlavel.db.UsersStore;
import com.renlavel.ui.UIUtils;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ProgressBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemesChoicesAbstractActivity extends AdsActivity{

	/**
	 * Only set when no "themelist" extra is given; onDestroy cancels it, and onPostExecute then
	 * skips updateViews.
	 */
	FetchThemeChoices asyncFetch;
	ScrollView mScrollView ;
	ProgressBar spinner;
	private static final String LOG_TAG = "ThemesChoicesAbstractActivity";
	DroidClient client;
	/**
	 * Written by the background task on failure and shown as the error dialog's message; a non-200
	 * reply leaves this default unless the returned text is "unavailable".
	 */
	String error_msg="Please try again";
	JSONObject lastGeo;
	Fragment frag;
	TextView version;
	/**
	 * Non-null only after a 200 response whose body parsed as JSON; onPostExecute uses this, not
	 * the returned string, to tell success from failure.
	 */
	JSONObject themeChoicesResult;
	/**
	 * Top-level entries, one per row; click handlers look entries up here by row index when the
	 * row is tapped.
	 */
	JSONArray themes;
	JSONArray featuredPhoneThemes;
	JSONArray featuredTabletThemes;

	/**
	 * With a "themelist" extra the rows are built at once with no network call and no featured
	 * fragment; if that extra is malformed JSON, the trace is printed and the spinner stays
	 * visible.
	 */
	protected void setupContent(Bundle savedInstanceState) {
		NavDialogUtils.setContentView(this, R.layout.theme_choices_layout);

		spinner = (ProgressBar) findViewById(R.id.spinner);
		client = new DroidClient(this);

		if(this.getIntent().getStringExtra("themelist")!=null){
			if(App.isDebug)Log.d(LOG_TAG,"folders themes");
			try {
				JSONArray folderthemes = new JSONArray(this.getIntent().getStringExtra("themelist"));
				spinner.setVisibility(View.GONE);
				themes = prepThemeObjects(folderthemes);
				updateThemeViews();
				App.getTracker(this).trackPageView("/themes/"+this.getIntent().getStringExtra("title"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else{
			if(App.isDebug)Log.d(LOG_TAG,"setting up root themes");
			asyncFetch = new FetchThemeChoices();
			asyncFetch.execute();


			App.getTracker(this).trackPageView("/themes");
		}
	}

	/**
	 * Returns "SUCCESS", the server's message, "Unknown issues." or "unavailable".
	 */
	private class FetchThemeChoices extends AsyncTask<String, Void,String> {

		@Override
		protected String doInBackground(String... params) {
			themeChoicesResult = null;
			try {
				// The "av" query parameter carries this app's version, taken from
				// BrasatoUtils.getVersion.
				String uri = App.syncUri + "themes/?av="+BrasatoUtils.getVersion(ThemesChoicesAbstractActivity.this);

				RestClient httpclient = new RestClient();
				HttpGet httpget = new HttpGet(uri);
				httpget.setHeader("Authorization","OAuth "+UsersStore.getUserToken(ThemesChoicesAbstractActivity.this));
				httpget.setHeader("Accept", "application/json");
				httpget.setHeader("Content-type", "application/json");
				if(App.isDebug)Log.d(LOG_TAG,"sending request:"+httpget.getURI());

				client.executeRequest(httpclient, httpget);

				// Any status other than 200 returns the client's message and leaves
				// themeChoicesResult null.
				if (httpclient.getStatusCode() == 200) {
					themeChoicesResult = new JSONObject(httpclient.getResponse());
					ThemeStore.savePurchased(ThemesChoicesAbstractActivity.this, themeChoicesResult.optJSONArray("pur"));
					if(App.isDebug)Log.d(LOG_TAG,"Updating Info:"+httpclient.getResponse());

					cacheImages(themeChoicesResult.optJSONArray("ti"));

					return "SUCCESS";
				} else {
					return httpclient.getMessage();
				} 
			}catch(JSONException e){
				error_msg="Unknown issues.";
				if(App.isDebug)e.printStackTrace();
				return error_msg;
			} catch (IOException e) {
				error_msg="unavailable";
				if(App.isDebug)e.printStackTrace();
			} catch (DroidClient.ServiceIssuesException e) {
				error_msg="unavailable";
				if(App.isDebug)e.printStackTrace();
			} catch (DroidClient.NoNetworkException e) {
				error_msg="unavailable";
				if(App.isDebug)e.printStackTrace();
			}
			return "unavailable";

		}


		@Override
		protected void onPostExecute(String result){
			if(themeChoicesResult!=null){

				// Blocks the UI thread before showing results: 700 ms on a fast or Wi-Fi
				// connection, 1500 ms otherwise.
				if(ConnectivityInfo.isConnectedFast(ThemesChoicesAbstractActivity.this) || ConnectivityInfo.isConnectedWifi(ThemesChoicesAbstractActivity.this)){
					try {
						Thread.sleep(700);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(false == isCancelled()){
					updateViews();
				}
			}else{
				if("unavailable".equals(result)){
					error_msg="Check your internet connection.";
				}



				Dialog d = new AlertDialog.Builder(ThemesChoicesAbstractActivity.this).
				setTitle("Couldn't fetch themes information.  Check your network connection.")
				.setMessage(error_msg)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					// Dismissing also finishes the activity, so a failed fetch closes the screen.
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						ThemesChoicesAbstractActivity.this.finish();
					}

				})
				.create();

				d.show(); 
			}
		}


		/**
		 * Walks the tree recursively. A typ 2 entry caches its "li" image; a typ 1 entry caches
		 * its "img" and then descends into "l". Blank attributes are skipped.
		 */
		private void cacheImages(JSONArray list) {
			try {
				for(int i = 0;i < list.length();i ++){
					JSONObject tmp = list.getJSONObject(i);
					if(tmp.optInt("typ",-1)==2){
						if(!BrasatoUtils.isBlankStringAttribute(tmp,"li")){
							cacheImage(tmp.optString("li"));
						}
					}else if(tmp.optInt("typ",-1)==1){
						if(!BrasatoUtils.isBlankStringAttribute(tmp,"img")){
							cacheImage(tmp.optString("img"));
						}
						cacheImages(tmp.optJSONArray("l"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}

		}


		private void cacheImage(String img) {
			CustUrlImageViewHelper.cacheCircleCutUrlDrawable(ThemesChoicesAbstractActivity.this, img);
		}

	}

	private void updateViews(){
		if(themeChoicesResult!=null){

			// Recreated on each call, so calling again does not append duplicates.
			featuredPhoneThemes = new JSONArray();
			featuredTabletThemes = new JSONArray();


			addFeatureThemes(themeChoicesResult.optJSONArray("ti"));

			mScrollView = (ScrollView)findViewById(R.id.scroll_view);
			// A fragment already registered under "featuredfrag" is reused, for example after
			// recreation. Otherwise a new one gets the tablet or phone list, depending on the
			// device.
			frag = (FeaturedThemesFragment) this.getSupportFragmentManager().findFragmentByTag("featuredfrag");
			if(frag == null){
				if(BrasatoUtils.isTablet(this)){
					frag = FeaturedThemesFragment.newInstance(featuredTabletThemes);
				}else{
					frag = FeaturedThemesFragment.newInstance(featuredPhoneThemes);	
				}
			}

			FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
			// An added fragment is only shown. Otherwise it is removed and then added under the
			// tag, so the container holds one copy.
			if(frag.isAdded()){
				fragmentTransaction.show(frag);
			}
			else{
				fragmentTransaction.remove(frag);
				fragmentTransaction.add(R.id.featured_themes_frag, frag, "featuredfrag");
			}
			// Allowing state loss lets this commit run even if onPostExecute fires after the
			// activity saved its state.
			fragmentTransaction.commitAllowingStateLoss();

			if(spinner==null)spinner = (ProgressBar) findViewById(R.id.spinner);
			if(spinner!=null)spinner.setVisibility(View.GONE);
			themes = prepThemeObjects(themeChoicesResult.optJSONArray("ti"));


			updateThemeViews();
		}else{
			if(App.isDebug)Log.d(LOG_TAG,"why is updateviews called without themechoiceresults?");
		}
	}

	// "typ" 2 marks a theme, "typ" 1 a folder whose children are in "l"
	private void addFeatureThemes(JSONArray list) {
		// A null list is ignored. Folders are searched recursively, so a theme at any depth can be
		// featured. One with both "mft" and "tft" non-blank goes into both lists.
		if(list!=null){
			for(int i =0;i < list.length();i++){
				try {
					JSONObject tmp = list.getJSONObject(i);
					if(tmp.optInt("typ",-1)==2){
						if(!BrasatoUtils.isBlankStringAttribute(tmp,"mft")){
							featuredPhoneThemes.put(tmp);
						}
						if(!BrasatoUtils.isBlankStringAttribute(tmp,"tft")){
							featuredTabletThemes.put(tmp);
						}
					}else if(tmp.optInt("typ",-1)==1){
						addFeatureThemes(tmp.optJSONArray("l"));
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		}
	}

	protected void onResume(){
		super.onResume();
		onAdsResume();
	}

	/**
	 * Appends a row and a divider per entry without clearing the layout first. Each row's tag is
	 * its index as a string.
	 */
	private void updateThemeViews() {
		LinearLayout list = (LinearLayout)findViewById(R.id.resultslist);
		for(int i =0;i < themes.length();i++){
			final JSONObject themeobj = themes.optJSONObject(i);
			View v = this.getLayoutInflater().inflate(R.layout.themes_list_item_checkable, null);
			v.setTag(i+"");
			ThemeChoiceListItemAdapter.updateView(v,themeobj,this.getLayoutInflater());

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					String index = (String) view.getTag();
					// The tag set when the row was built maps back to the entry in themes.
					JSONObject theme = themes.optJSONObject(Integer.parseInt(index));
					if(App.isDebug)Log.d(LOG_TAG,"clicked on themeobj"+theme.toString());
					if(theme.optInt("typ",-1)==2){
						NavDialogUtils.openThemePreviewActivity((Activity)view.getContext(), theme);
					} else if(theme.optInt("typ",-1)==1){
						NavDialogUtils.openThemesChoices(ThemesChoicesAbstractActivity.this, theme.optString("d"), theme.optJSONArray("l"));
					}
				}
			});
			list.addView(v);
			list.addView(UIUtils.getHorizontalLineView(this));
		}
	}

	/**
	 * Keeps only typ 1 and typ 2 entries from the top level; others are dropped. Each folder gets
	 * "_themecnt" written into the input object itself, for example 5 for a folder holding 2
	 * themes and a subfolder of 3.
	 */
	public static JSONArray prepThemeObjects(JSONArray apiThemeInfo){
		JSONArray flattenedThemes = new JSONArray();
		try{
			for(int i =0;i < apiThemeInfo.length();i++){

				JSONObject tmp = apiThemeInfo.getJSONObject(i);

				if(tmp.optInt("typ",-1)==2){
					flattenedThemes.put(tmp);
				}else if(tmp.optInt("typ",-1)==1){
					tmp.put("_themecnt",getThemeCountForFolder(tmp));
					flattenedThemes.put(tmp);
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return flattenedThemes;
	}

	/**
	 * Counts typ 2 entries recursively through nested "l" arrays. Entries of any other type add
	 * nothing, and a folder with no themes gives 0.
	 */
	public static int getThemeCountForFolder(JSONObject themeFolder) {

		int cnt = 0;
		JSONArray list = themeFolder.optJSONArray("l");
		try{
			for(int i =0;i < list.length();i++){
				JSONObject tmp = list.getJSONObject(i);
				if(tmp.optInt("typ",-1)==2){
					cnt++;
				}else if(tmp.optInt("typ",-1)==1){
					cnt+=getThemeCountForFolder(tmp);
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return cnt;
	}

	@Override
	public void onDestroy(){
		// Cancelling with interruption stops a pending fetch, and isCancelled then keeps
		// onPostExecute from touching views.
		if(asyncFetch!=null)asyncFetch.cancel(true);
		super.onDestroy();
	}



}
