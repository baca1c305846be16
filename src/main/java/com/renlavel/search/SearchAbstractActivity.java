/*
 * Runs a school-and-teacher search from a search intent and shows the results in two swipeable
 * tabs. setupContent reads the query and, when it has at least two characters, shows the spinner
 * and starts SchoolSearchOperation. The background task builds a GET URL from the query and any
 * stored location, sends it with the user token, and keeps the parsed reply in resultObj.
 * onPostExecute then either builds both result fragments and wires them to the pager and fixed
 * tabs, or shows an error dialog built from error_msg. onPageSelected records the current page and
 * logs a view for it.
 */
package com.renlavel.search;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.actionbarsherlock.view.MenuItem;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.brasato.util.DroidClient;
import com.brasato.util.FixedTabsStatefulView;
import com.brasato.util.IViewPagerStateHolder;
import com.brasato.util.RestClient;
import com.brasato.widget.AlertDialog;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.db.UsersStore;
import com.renlavel.ui.FixedTabsAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.ProgressBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAbstractActivity extends AdsActivity implements IViewPagerStateHolder
{
    private static final String LOG_TAG = "SearchActivity";
    String query;
    JSONArray schools, teachers;
    SearchSchoolResultsListFragment schoolFrag;
    SearchTeacherResultsListFragment teacherFrag;
    /**
     * lastGeo is read on the main thread before the task starts; resultObj is written by
     * doInBackground and read only by onPostExecute.
     */
    JSONObject lastGeo, resultObj;

    DroidClient client;
    ListView list;
    ProgressBar spinner;
    /**
     * Message shown in the error dialog, unless a caught exception replaced it or a "nonetwork"
     * result overrides it in onPostExecute.
     */
    String error_msg = "Please try again";
    private ViewPager viewPager;
    private FixedTabsStatefulView mFixedTabs;
    private TabsAdapter mFixedTabsAdapter;
    private AwesomePagerAdapter awesomeAdapter;
    private int viewPagerPosition;

    public void setupContent(Bundle savedInstanceState)
    {
        NavDialogUtils.setContentView(this, R.layout.search_layout);

        App.getTracker(this).trackPageView("/classes/search-schools");

        client = new DroidClient(SearchAbstractActivity.this);

        final Intent intent = getIntent();
        // Only ACTION_SEARCH intents start a search; any other intent leaves the layout shown with
        // no request and no spinner.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            lastGeo = UsersStore.getLastGeo(this);
            query = intent.getStringExtra(SearchManager.QUERY);
            // A one-character query such as "a" sends no request, and neither does a missing
            // query.
            if (query != null && query.length() > 1)
            {
                list = (ListView) findViewById(R.id.resultslist);

                spinner = (ProgressBar) findViewById(R.id.spinner);
                spinner.setVisibility(View.VISIBLE);

                new SchoolSearchOperation().execute(query);
            }
        }
        // Pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


    }

    /**
     * Reports the search key as handled without opening a search dialog, so this screen never
     * starts a second search that way.
     */
    @Override
    public boolean onSearchRequested()
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Any menu item closes the activity; the item id does not pick between items.
        item.getItemId();
        finish();
        return true;

    }


    public void openContactUs(View v)
    {
        NavDialogUtils.openBuildSchoolRequest(this);
    }

    /**
     * Position 0 logs the schools page and 1 the teachers page; any other position only updates
     * viewPagerPosition.
     */
    @Override
    public void onPageSelected(int position)
    {
        viewPagerPosition = position;
        // view hits
        if (position == 0)
        {
            App.getTracker(SearchAbstractActivity.this).trackPageView("/search/schools");
        }
        else if (position == 1)
        {
            App.getTracker(SearchAbstractActivity.this).trackPageView("/search/teachers");
        }
    }


    /**
     * Serves the two result fragments built in onPostExecute, so it must be created only after
     * both exist; positions outside 0 to 1 get null.
     */
    private class AwesomePagerAdapter extends FragmentStatePagerAdapter
    {
        public AwesomePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return 2;
        }

        @Override
        public Fragment getItem(int position)
        {
            if (position == 0)
            {
                return schoolFrag;
            }
            else if (position == 1)
            {
                return teacherFrag;
            }
            return null;
        }


    }

    public void openManualAddClass(View v)
    {
        NavDialogUtils.openManualAddClass(SearchAbstractActivity.this);
    }


    /**
     * doInBackground returns one of three strings, "success", "nonetwork" or "unavailabe", and
     * onPostExecute picks the UI from that string alone.
     */
    private class SchoolSearchOperation extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(final String... qArg)
        {

            String deviceToken = UsersStore.getDeviceToken(SearchAbstractActivity.this);
            // Without a device token no request is made and the search ends as "nonetwork".
            if (deviceToken == null)
            {
                if (App.isDebug)
                {
                    Log.d(LOG_TAG, "No network -- free account unavailable");
                }
                return "nonetwork";
            }

            try
            {
                // The query is form-encoded, so "st mary" is sent as "st+mary".
                String addUri = App.syncUri + "schools-and-teachers/search?q=" + URLEncoder.encode(qArg[0], "utf-8");


                // optDouble yields INVALID_GEO for a missing key, so a missing or invalid lat or
                // lng drops the location; lat 40.5 and lng -73.2 append "&l=40.5,-73.2".
                if (lastGeo != null && lastGeo.optDouble("lat", UsersStore.INVALID_GEO) != UsersStore.INVALID_GEO
                        && lastGeo.optDouble("lng", UsersStore.INVALID_GEO) != UsersStore.INVALID_GEO)
                {
                    addUri += "&l=" + lastGeo.optDouble("lat") + "," + lastGeo.optDouble("lng");
                }

                final RestClient httpclient = new RestClient();
                HttpGet httpget = new HttpGet(addUri);
                // The stored user token goes out as an OAuth Authorization header.
                httpget.setHeader("Authorization", "OAuth " + UsersStore.getUserToken(SearchAbstractActivity.this));
                httpget.setHeader("Accept", "application/json");
                httpget.setHeader("Content-type", "application/json");

                if (App.isDebug)
                {
                    Log.d(LOG_TAG, "sending request:" + httpget.getURI());
                }

                client.executeRequest(httpclient, httpget);
                // A status other than 200 skips parsing and falls through to "unavailabe" with
                // error_msg unchanged.
                if (httpclient.getStatusCode() == HttpStatus.SC_OK)
                {
                    resultObj = new JSONObject(httpclient.getResponse());

                    return "success";

                }

            }
            catch (JSONException e)
            {
                // An unparsable reply keeps the parser's message for the dialog and reaches the
                // final "unavailabe" return.
                error_msg = e.getMessage();
            }
            catch (HttpHostConnectException e)
            {
                error_msg = e.getMessage();
                return "nonetwork";
            }
            catch (DroidClient.ServiceIssuesException e)
            {
                e.printStackTrace();
                return "nonetwork";
            }
            catch (DroidClient.NoNetworkException e)
            {
                e.printStackTrace();
                return "nonetwork";
            }
            catch (UnsupportedEncodingException e)
            {
                error_msg = e.getMessage();
                return "unavailabe";
            }
            return "unavailabe";
        }

        @Override
        protected void onPostExecute(final String result)
        {
            // A screen destroyed meanwhile gets no results; a recreated one searches anew.
            if (isDestroyed()) return;
            // Looks the spinner up again when the field is unset, and skips hiding it if the
            // layout has none.
            if (spinner == null)
            {
                spinner = (ProgressBar) findViewById(R.id.spinner);
            }
            if (spinner != null)
            {
                spinner.setVisibility(View.GONE);
            }
            if ("success".equals(result))
            {
                // optJSONArray gives null for a missing "sc" or "tc" key, which each fragment
                // treats as no results; "scm" and "tcm" default to false.
                schoolFrag = new SearchSchoolResultsListFragment(SearchAbstractActivity.this, query, resultObj.optJSONArray("sc"), resultObj.optBoolean("scm"));
                teacherFrag = new SearchTeacherResultsListFragment(SearchAbstractActivity.this, query, resultObj.optJSONArray("tc"), resultObj.optBoolean("tcm"));

                viewPager = (ViewPager) findViewById(R.id.pager);
                awesomeAdapter = new AwesomePagerAdapter(getSupportFragmentManager());

                viewPager.setAdapter(awesomeAdapter);


                mFixedTabs = (FixedTabsStatefulView) findViewById(R.id.fixed_tabs);
                // The tabs report page changes back to this activity as their state holder.
                mFixedTabs.setPagerStateHolder(SearchAbstractActivity.this);
                // Tab titles follow the adapter's order: schools at 0, teachers at 1.
                mFixedTabsAdapter = new FixedTabsAdapter(SearchAbstractActivity.this, new String[]{"Schools", "Teachers"});
                mFixedTabs.setAdapter(mFixedTabsAdapter);

                mFixedTabs.setViewPager(viewPager);
                // "dflt" set to "tc" opens the teachers tab; any other value, or none, opens
                // schools.
                if (resultObj.optString("dflt", "sc").equals("tc"))
                {
                    viewPager.setCurrentItem(1);
                }
                else
                {
                    viewPager.setCurrentItem(0);
                }


            }
            else
            {
                // A "nonetwork" result swaps in a connection hint; "unavailabe" shows the default
                // text or a stored exception message.
                if ("nonetwork".equals(result))
                {
                    error_msg = "Check your internet connection.";
                }

                org.holoeverywhere.app.Dialog d = new AlertDialog.Builder(SearchAbstractActivity.this).setTitle("Search Error").setMessage(error_msg)
                        .setNegativeButton("Ok", new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                dialog.dismiss();
                            }
                        }).create();
                // The dialog is always built but shown only while the activity is not finishing.
                if (!SearchAbstractActivity.this.isFinishing())
                {
                    d.show();
                }
            }
        }
    }


}
