/*
 * Runs a combined school-and-teacher search for the query carried by an ACTION_SEARCH intent and
 * shows the results in two swipeable tabs. onCreate calls initSearch, which reads the query and
 * the stored location and starts SearchTask on the thread pool. In the background, fetchResults
 * sends the authorized request, stores the parsed reply in searchResult and returns a status word.
 * Back on the UI thread, showResults either builds the two result fragments from that shared field
 * and wires them to the pager and tab strip, or shows an error dialog built from errorMessage.
 */
package com.renlavel.search;

import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.ColoredTitleBuilder;
import app.common.PagerStateHolder;
import app.planner.UserStore;
import app.search.SearchResultsFragment;
import app.search.TeacherResultsFragment;

import tabs.TabStripAdapter;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brasato.util.FixedTabsStatefulView;
import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.ui.TabButtonAdapter;

import org.apache.http.client.methods.HttpGet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.conn.HttpHostConnectException;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AdsActivity implements PagerStateHolder {

	/**
	 * The query from the search intent, kept so showResults can hand the same text to both result
	 * fragments.
	 */
	String query;

	SearchResultsFragment schoolsFragment;

	TeacherResultsFragment teachersFragment;

	ListView resultsList;

	JSONObject userLocation;

	ProgressBar progressBar;

	ApiClient apiClient;

	/**
	 * Parsed response body, written by fetchResults on success and read by showResults; both
	 * result fragments and the default tab come from it.
	 */
	JSONObject searchResult;

	/**
	 * Text for the error dialog. The default stays when the server answers with a non-200 status,
	 * an exception message replaces it, and showResults overrides it for "nonetwork".
	 */
	String errorMessage = "Please try again";

	private ViewPager viewPager;

	private SearchPagerAdapter pagerAdapter;

	private FixedTabsStatefulView tabs;

	private TabStripAdapter tabsAdapter;

	private int selectedTab;

	/**
	 * Called by the tab strip; only indices 0 (schools) and 1 (teachers) record a page view.
	 */
	@Override
	public void onTabSelected(int tabIndex) {
		selectedTab = tabIndex;
		if (tabIndex == 0)
			App.getTracker(this).trackPage("/search/schools");
		else if (tabIndex == 1)
			App.getTracker(this).trackPage("/search/teachers");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSearch(savedInstanceState);
		applyToolbarStyle();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setToolbarTitle("Search Results");
		loadAds();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		// Any menu item, the toolbar's up button included, closes the screen.
		finish();
		return true;
	}

	public void openContactUs(View v) {
		ActivityNavigator.openSchoolBuildRequest(this);
	}

	public void openManualAddClass(View v) {
		ActivityNavigator.openAddClassManual(this);
	}

	/**
	 * The layout must be set before any view is looked up. A search starts only for an
	 * ACTION_SEARCH intent whose query has at least two characters, so a missing query or one like
	 * "a" leaves the screen with neither results nor an error dialog.
	 */
	public void initSearch(Bundle savedInstanceState) {
		setContentView(R.layout.search);

		App.getTracker(this).trackPage("/classes/search-schools");

		apiClient = new ApiClient(this);
		Intent intent = getIntent();
		String query;

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			userLocation = UserStore.getGeoJson(this);

			query = intent.getStringExtra(SearchManager.QUERY);
			this.query = query;

			if (query != null && query.length() > 1 ) {
				resultsList = (ListView) findViewById(R.id.resultsList);

				progressBar = ((ProgressBar) findViewById(R.id.progressBar));
				progressBar.setVisibility(View.VISIBLE);

				new com.renlavel.search.SearchActivity.SearchTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, query);

			}
		}

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

	}

	/**
	 * Starts no new search, and reporting true tells the system the request was handled.
	 */
	@Override
	public boolean onSearchRequested() {
		return true;
	}

	private class SearchTask
			extends
			AsyncTask</* Params= */String, /* Progress= */Void, /* Result= */String> {

		@Override
		protected java.lang.String doInBackground(String... queries) {
			return fetchResults(queries);
		}

		@Override
		protected void onPostExecute(String result) {
			// A screen closed or recreated meanwhile gets no results; a recreated one searches anew.
			if (!isDestroyed()) showResults(result);

		}

		/**
		 * Returns the status word that showResults branches on. It is "success", or "nonetwork"
		 * for a missing device token or a connection or API failure, or "unavailabe" for any other
		 * failure, a non-200 reply included.
		 */
		protected String fetchResults(String... queries) {

			String token = null;

			token = UserStore.getDeviceToken(SearchActivity.this);

			// Without a device token no request is sent at all.
			if (token == null) {
				if (App.debugLogging)
					Log.d("SearchActivity", "No network -- free account unavailable");
				return "nonetwork";
			}

			try {

				String url = App.syncBaseUrl + "schools-and-teachers/search?q=" + URLEncoder.encode(queries[0], "utf-8");

				// Location is added only when both lat and lng differ from UserStore.noGeoValue.
				// For lat 40.5 and lng -74.2 the URL ends with "&l=40.5,-74.2".
				if (userLocation != null && userLocation.optDouble("lat", UserStore.noGeoValue) != UserStore.noGeoValue
						&& userLocation.optDouble("lng", UserStore.noGeoValue) != UserStore.noGeoValue)
					url += ("&l=" + userLocation.optDouble("lat") + "," + userLocation.optDouble("lng"));

				ApiResponse response = new ApiResponse();

				HttpGet hcr = new HttpGet(url);
				hcr.addHeader("Authorization", "OAuth " + UserStore.getUserToken(SearchActivity.this));
				hcr.addHeader("Accept", "application/json");
				hcr.addHeader("Content-type", "application/json");

				if (App.debugLogging)
					Log.d("SearchActivity", "sending request:" + hcr.getURI());
				apiClient.fetch(response, hcr);

				if (response.getStatusCode() == 200) {

					searchResult = new JSONObject(response.getResponseBody());

					return "success";
				}

			} catch (JSONException e) {
				// A body that is not valid JSON keeps the parser's message and falls through to
				// "unavailabe".
				errorMessage = e.getMessage();
			} catch (HttpHostConnectException e) {
				errorMessage = e.getMessage();
				return "nonetwork";
			} catch (ApiClient.ApiException e) {
				e.printStackTrace();
				return "nonetwork";
			} catch (ApiClient.NoConnectionException e) {
				e.printStackTrace();
				return "nonetwork";
			} catch (UnsupportedEncodingException e) {
				errorMessage = e.getMessage();
				return "unavailabe";
			}
			return "unavailabe";
		}

		/**
		 * Runs on the UI thread after fetchResults. The progress bar is looked up again if
		 * initSearch never found it, then hidden whatever the outcome.
		 */
		protected void showResults(String resultMessage) {

			if (progressBar == null)
				progressBar = ((ProgressBar) findViewById(R.id.progressBar));
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}

			if ("success".equals(resultMessage)) {

				// Missing "sc" or "tc" arrays reach the fragments as null, and missing "scm" or
				// "tcm" flags reach them as false.
				schoolsFragment = SearchResultsFragment.newInstance(
						SearchActivity.this, query,
						searchResult.optJSONArray("sc"), searchResult
								.optBoolean("scm"));

				teachersFragment = TeacherResultsFragment.newInstance(
						SearchActivity.this, query,
						searchResult.optJSONArray("tc"), searchResult
								.optBoolean("tcm"));


				viewPager = (ViewPager) findViewById(R.id.viewPager);
				// The adapter is created only after both fragments exist, because
				// SearchPagerAdapter returns those fields.
				pagerAdapter = new SearchPagerAdapter(SearchActivity.this.getSupportFragmentManager());
				viewPager.setAdapter(pagerAdapter);

				 tabs = (FixedTabsStatefulView) findViewById(R.id.tabView);
				tabs.setPagerStateHolder(SearchActivity.this);
				tabsAdapter = new TabButtonAdapter(SearchActivity.this, new String[]{"Schools", "Teachers"});
				tabs.setAdapter(tabsAdapter);
				tabs.setViewPager(viewPager);

				// The server's "dflt" field picks the first tab: "tc" opens Teachers, and any
				// other value or none opens Schools.
				if(searchResult.optString("dflt", "sc").equals("tc")) {
					viewPager.setCurrentItem(1);
				} else {
					viewPager.setCurrentItem(0);
				}


			} else if ("nonetwork".equals(resultMessage)) {
				errorMessage = "Check your internet connection.";
			}

			// Every status other than "success", "unavailabe" included, shows the dialog with the
			// current errorMessage, unless the screen is finishing.
			if(!"success".equals(resultMessage) && !isFinishing())
				new ColoredTitleBuilder(SearchActivity.this)
				.setTitle("Search Error")
				.setMessage(errorMessage)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();

		}
	}

	/**
	 * Pages follow the tab labels, with index 0 the schools fragment and index 1 the teachers
	 * fragment; c reports those two pages.
	 */
	private class SearchPagerAdapter extends FragmentStatePagerAdapter {
		public SearchPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int i) {
			if (i == 0)
				return schoolsFragment;
			else if (i == 1)
				return teachersFragment;

			return null;
		}
	}

}
