/*
 * Shows one school's details in a four-tab pager (Info, Resources, Teachers, Announcements) and
 * lets the user attend or stop attending that school. The school JSON lives in a static field. It
 * is set from the launching intent, either parsed from a "school" extra or looked up by a
 * "school_slug" extra, and is returned by getSchool. When a school is known, setupContent starts a
 * background fetch of its details, builds the pager and may start a sync; otherwise it only
 * fetches user info. Each background task returns a result string on the UI thread: "SUCCESS"
 * makes the pager adapter re-evaluate its pages, and anything else shows an alert. A successful
 * attend or unattend sets schoolsUpdated, so leaving the screen then opens homework instead of
 * simply finishing.
 */
package com.renlavel.schools;

import app.planner.HomeworkStore;
import app.planner.SchoolStore;
import app.planner.ServerSync;
import app.planner.UserStore;

import app.school.SchoolDetailsFragment;
import app.school.SchoolDetailsFragment2;
import app.school.SchoolResourcesFragment;
import app.school.SchoolAnnouncementsFragment;
import app.school.Refreshable;

import com.squareup.picasso.Picasso;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.AppUtils;
import app.common.ColoredTitleBuilder;
import app.common.PagerStateHolder;

import app.dialog.IndeterminateProgressDialogFragment;

import app.sync.PaymentRequiredException;
import app.sync.SyncManager;

import tabs.TabStripAdapter;
import com.brasato.util.FixedTabsStatefulView;
import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.ui.TabButtonAdapter;
import com.renlavel.ui.ThemeColors;
import app.dayview.AddItemsProvider;
import android.graphics.drawable.Drawable;
import classes.ui.AttachmentViews;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolDetailsActivity extends AdsActivity implements PagerStateHolder {

    /**
     * Null until setupContent builds the pager, which happens only when a school is known;
     * notifyPagesChanged checks for null for that reason.
     */
    private SchoolPagerAdapter pagerAdapter;
    SchoolDetailsFragment2 teachersFragment;
    SchoolDetailsFragment infoFragment;
    SchoolResourcesFragment resourcesFragment;
    SchoolAnnouncementsFragment announcementsFragment;
    private FixedTabsStatefulView tabs;
    private TabStripAdapter tabAdapter;
    private ViewPager viewPager;
    DialogFragment dialog = null;
    /**
     * Tab index from 0 to 3, kept current by onTabSelected, saved under "viewPagerPosition" and
     * restored in setupContent.
     */
    private int currentPage;
    /**
     * Static, so every instance shares it, including SchoolDetailsDialogActivity; each screen puts
     * its own school back here when it resumes. The keys read in this class are "s" (used in
     * requests and tracking paths), "n", "w", "fb", "tw", "a" and "short_name".
     */
    static JSONObject school = null;
    JSONObject shownSchool = null;

    /**
     * Logs an error when no school has been set but still returns null, so callers must handle a
     * null result.
     */
    public static JSONObject getSchool(Context context) {
        if (SchoolDetailsActivity.school == null) {
            Log.e("SchoolDetailsActivity", "School is null!!!!");
        }
        return SchoolDetailsActivity.school;
    }
    ProgressBar progressBar;
    AddItemsProvider shareProvider = null;
    ApiClient requestClient;
    String errorMessage = "Check your network connection.";

    /**
     * Called after a fetch or load reports "SUCCESS"; it does nothing if the pager was never
     * built.
     */
    private void notifyPagesChanged() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }



    /**
     * The position order is 0 Info, 1 Resources, 2 Teachers, 3 Announcements. It matches getItem
     * and the tab labels, so changing one of these means changing all three.
     */
    @Override
    public void onTabSelected(int position) {
        currentPage = position;
        if (position == 0) {
            App.getTracker(this).trackPage("/schools/info");
        } else if (position == 1) {
            App.getTracker(this).trackPage("/schools/resources");
        } else if (position == 2) {
            App.getTracker(this).trackPage("/schools/teachers");
        } else if (position == 3) {
            App.getTracker(this).trackPage("/schools/announcements");
        }
    }

    /**
     * Static, reset in onCreate and set true only by a successful attend or unattend. While it is
     * true, both back and menu navigation open homework instead of finishing.
     */
    static boolean schoolsUpdated = false;

    @Override
    public void onBackPressed() {
        if (schoolsUpdated) {
            AppUtils.openHomework(this);
        } else {
            finish();
            // Pairs finish with a slide-out-to-the-right animation; the identical branch in
            // onOptionsItemSelected must stay in step with this one.
            overridePendingTransition(R.anim.activity_slide_in_from_left, R.anim.activity_slide_out_to_right);
        }
    }
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The reset is needed because the static flag would otherwise carry over from an earlier
        // instance of this screen.
        schoolsUpdated = false;
        setupContent(icicle);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Info page gets the activity actions menu and every other page gets the feed actions
        // menu, chosen from whichever page is showing when the menu is created.
        if (viewPager == null || viewPager.getCurrentItem() == 0) {
            getMenuInflater().inflate(R.menu.school_details_activity_actions, menu);
        } else {
            getMenuInflater().inflate(R.menu.school_details_feed_actions, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share is consumed here with no further action. Every other item falls through to the
        // same exit logic as the back button.
        if (item.getItemId() ==  R.id.menu_share) {
            return true;
        }
        if (schoolsUpdated) {
            AppUtils.openHomework(this);
        } else {
            finish();
            overridePendingTransition(R.anim.activity_slide_in_from_left, R.anim.activity_slide_out_to_right);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both menus inflated in onCreateOptionsMenu must contain menu_share; otherwise findItem
        // returns null and setting the icon fails.
        MenuItem shareItem = menu.findItem(R.id.menu_share);
        Drawable icon = AppUtils.tintDrawable(R.drawable.ic_share_white_24px, ThemeColors.getPrimaryColor(this), this);
        shareItem.setIcon(icon);
        // A fresh provider is built on every menu preparation and bound to the share item through
        // MenuItemCompat.setActionProvider.
        shareProvider = new AddItemsProvider(this);
        shareProvider.hideSchoolDayItems();
        shareProvider.setActivity(this);
        MenuItemCompat.setActionProvider(shareItem,shareProvider);
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    protected void onResume() {
        if (shownSchool != null) {
            school = shownSchool;
        }
        super.onResume();
        if (App.debugLogging) {
            Log.d("SchoolDetailsActivity", "onResume");
        }
    }

    @Override
    public void onDestroy() {
        attendButton = null;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save instance state
        super.onSaveInstanceState(outState);
        // The key must match the one read in setupContent when the state is restored.
        outState.putInt("viewPagerPosition",currentPage);
    }


    /**
     * If the user already has visible classes, this opens the single-class manual screen;
     * otherwise it opens the multi-class one. This activity is closed in both cases.
     */
    public void openAddClass(View view) {
        if (HomeworkStore.getVisibleClassTitles(this).values().size() > 0) {
            App.getTracker(this).sendEventNoContextWithValue("SchoolSearch", "noteacher", "addmanual", 1L);
            ActivityNavigator.openAddClassManual(this);
            ActivityNavigator.closeActivity(this);
        } else {
            App.getTracker(this).sendEventNoContextWithValue("SchoolSearch", "noteacher","addmanuals", 1L);
            ActivityNavigator.openAddClassesManual(this);
            ActivityNavigator.closeActivity(this);
        }
    }
    /**
     * Static so that the task callbacks can reach the progress dialog shown by the attend button;
     * dismissAllowingStateLoss is called on it when the update finishes.
     */
    static DialogFragment attendDialog;
    public void openContactUs(View view) {

        // Passes the static school as it stands, which may be null.
        ActivityNavigator.openSchoolBuildTeacherRequest(this, school);
    }

    public void openFacebook(View view) {
        // Acts only when a school is loaded and "fb" is non-blank. The value is used directly as
        // the URL, and the tracked path is "/schools/<s>/facebook".
        if (school != null && !AppUtils.isBlank(school.optString("fb"))) {
            startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse( school.optString("fb"))));
            App.getTracker(this).trackPage("/schools/" + school.optString("s") + "/facebook");
        }
    }



    public void openSite(View view) {
        if (school!= null && ! AppUtils.isBlank(school.optString("w"))) {
            startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse( school.optString("w"))));
            App.getTracker(this).trackPage("/schools/" + school.optString("s") + "/website");
        }
    }

    public void openTwitter(View view) {
        if (school != null && !AppUtils.isBlank(school.optString("tw"))) {
            startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("http://twitter.com/"+ school.optString("tw"))));
            App.getTracker(this).trackPage("/schools/" + school.optString("s") + "/twitter");
        }
    }


    /**
     * Executed with a single-element String[] holding the school's "s" value, which is forwarded
     * to ServerSync.fetchSchool.
     */
    private class FetchSchoolTask extends AsyncTask {

        protected String fetchSchool(String... args) {
            return ServerSync.fetchSchool(SchoolDetailsActivity.this, new ApiClient(SchoolDetailsActivity.this), args[0]);
        }

        protected void onSchoolFetched(String success) {
            if ("SUCCESS".equals(success)) {
                notifyPagesChanged();
            } else {
                // On failure, the alert is shown only when a school is known and SchoolStore has
                // no stored details for it. If stored details exist, the pages keep the stored
                // data and no error is shown.
                if (null!= school && !"SUCCESS".equals(success) && null == SchoolStore.loadSchoolDetails(SchoolDetailsActivity.this, school.optString("s"))) {

                    new ColoredTitleBuilder(SchoolDetailsActivity.this)
                            .setTitle("No School Information Available")
                                    .setMessage(errorMessage)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Finishes the activity once the dialog is dismissed, because
                                    // nothing can be shown for this school.
                                    SchoolDetailsActivity.this.finish();
                                }
                            }).create().show();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because every caller passes a String[]; an array of any other type
            // would throw ClassCastException here.
            return fetchSchool((String[])objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSchoolFetched((String) o);
        }
    }


    private class LoadSchoolTask extends AsyncTask {

        protected String loadSchool(String... args) {
            // The arguments are ignored; this always fetches user info, not a particular school.
            return ServerSync.fetchUserInfo(SchoolDetailsActivity.this,new ApiClient(SchoolDetailsActivity.this));
        }

        protected void onSchoolLoaded(String ret) {
            // Looked up lazily because on the no-school path setContentView is never called, so
            // findViewById can return null; hence the second null check.
            if (progressBar == null) progressBar = (ProgressBar) findViewById(R.id.progress);
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            // A dialog left by an attend or unattend is closed here, since this task is the
            // follow-up of a successful UpdateSchoolsTask.
            if (attendDialog != null) {
                attendDialog.dismissAllowingStateLoss();
            }
            if (!"SUCCESS".equals(ret)) {
                new ColoredTitleBuilder(SchoolDetailsActivity.this)
                        .setTitle("Error")
                        .setMessage(errorMessage)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                notifyPagesChanged();
            }
        }
        @Override
        protected Object doInBackground(Object[] objects) {
            return loadSchool((String[])objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSchoolLoaded((String) o);

        }
    }

    /**
     * args[0] is "attend" to add the current school; any other value removes it. The resulting id
     * list is sent to the "current-schools" endpoint.
     */
    private class UpdateSchoolsTask extends AsyncTask {

        protected String updateSchools(String... args) {

            // get all schools
            org.json.JSONArray schools = SchoolStore.listUserSchoolIds(SchoolDetailsActivity.this);
            String schoolList = "[";
            // Attend appends the school's "s" to the stored id list without checking whether the
            // id is already there.
            if ("attend".equals(args[0])) {
                schools.put(school.optString("s"));
                schoolList = schools.toString();
            } else {
                // Builds the array text by hand, leaving out the current school. For example, ids
                // a, b, c with current school b give "[a,c]", and an empty list gives "[]".
                for (int i =0; i < schools.length(); i++ ) {
                    try {
                        String schoolId= schools.getString(i);
                        if (!schoolId.equals(school.optString("s"))) {
                            if (schoolList.equals("[")) {
                                schoolList = schoolList + schoolId;
                            } else {
                                schoolList = schoolList + "," + schoolId;
                            }
                        }
                    } catch (JSONException e) {
                        // An entry that cannot be read as a string is logged and skipped, so the
                        // list is sent without it.
                        e.printStackTrace();
                    }
                }
                schoolList =schoolList+"]";
            }
            if (App.debugLogging) {
                try {
                 Log.d("SchoolDetailsActivity", "Setting schools:"+args[0]+"-" +   new JSONArray(schoolList).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {

                ApiResponse response = new ApiResponse();
                HttpPost post = new HttpPost(App.syncBaseUrl+"current-schools");
                // The request is authorised with the user's stored token in an OAuth header.
                post.setHeader("Authorization", "OAuth " + UserStore.getUserToken(SchoolDetailsActivity.this));
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-type", "application/json");

                // The body is {"av": app version, "k": array of school ids}.
                JSONObject toSchools = new JSONObject();
                toSchools.put("av",AppUtils.getAppVersion(SchoolDetailsActivity.this));
                toSchools.put("k",  new JSONArray(schoolList));
                StringEntity tempStrBody = new StringEntity(toSchools.toString(), "UTF-8");
                post.setEntity(tempStrBody);
                if (App.debugLogging) {
                    Log.d("SchoolDetailsActivity", "sending request:" + post.getURI());
                }
                // requestClient is created in setupContent only on the path where a school is
                // known.
                requestClient.fetch(response,post);

                // Only status 200 counts as success. The body is parsed as JSON first, so a
                // non-JSON body throws JSONException and the result becomes "unavailable" without
                // triggering a sync.
                if (response.getStatusCode() == 200) {
                    JSONObject json = new JSONObject(response.getResponseBody());
                    if (App.debugLogging) {
                        Log.d("SchoolDetailsActivity", "Updating Info:" + response.getResponseBody());
                    }
                    SyncManager.syncNow(SchoolDetailsActivity.this);
                    return "SUCCESS";
                } else {
                    return  response.getAccessToken();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ApiClient.ApiException e) {
                e.printStackTrace();
            } catch (ApiClient.NoConnectionException e) {
                e.printStackTrace();
            } catch (PaymentRequiredException e) {
                e.printStackTrace();
            }
            // Every caught exception falls through to this result, which onSchoolsUpdated treats
            // as a failure.
            return "unavailable";
        }

        /**
         * On success, the flag is set and LoadSchoolTask refreshes user info; that task then
         * closes the progress dialog and refreshes the pages. On failure, the dialog is closed
         * here and an alert is shown.
         */
        protected void onSchoolsUpdated(String success) {
            if (success.equals("SUCCESS")) {
                schoolsUpdated = true;
                new LoadSchoolTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                if (attendDialog != null) {
                    attendDialog.dismissAllowingStateLoss();
                }
                if ("unavailable".equals(success)) {
                    errorMessage = "Check your internet connection.";
                }
                new ColoredTitleBuilder(SchoolDetailsActivity.this)
                        .setTitle("Couldn't update school information.")
                        .setMessage(errorMessage)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return updateSchools((String[])objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSchoolsUpdated((String)o);
        }

    }

    /**
     * Binds the school passed in, not the static field, to a view that must contain the title,
     * subtitle, logo, three link buttons, join text and attend layout.
     */
    public void bindSchool(View view, JSONObject school) {
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(school.optString("n"));
        TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
        subtitle.setText(AttachmentViews.schoolDescription(school));
        final ImageView logo = (ImageView)view.findViewById(R.id.school_logo);

        // The logo shows only when "a" is present, non-empty and not the text "null", which is
        // what optString returns for a JSON null.
        if (school.has("a") && ! school.optString("a","").equals("") && ! school.optString("a","").equals("null")) {
            logo.setVisibility(View.VISIBLE);
            Picasso.with(view.getContext()).load(school.optString("a")).into(logo);
        } else {
            logo.setVisibility(View.GONE);
        }
        Button website = (Button)view.findViewById(R.id.websiteButton);
        // Each link button is visible only when its key ("w", "fb", "tw") has a non-blank value,
        // matching the checks in openSite, openFacebook and openTwitter.
        if (! AppUtils.isBlank(school.optString("w",""))) {
            website.setVisibility(View.VISIBLE);
        }  else {
            website.setVisibility(View.GONE);
        }

        Button facebook = (Button)view.findViewById(R.id.facebookButton);
        if (! AppUtils.isBlank(school.optString("fb",""))) {
            facebook.setVisibility(View.VISIBLE);
        }  else {
            facebook.setVisibility(View.GONE);
        }
        Button twitter = (Button)view.findViewById(R.id.twitterButton);
        if (! AppUtils.isBlank(school.optString("tw",""))) {
            twitter.setVisibility(View.VISIBLE);
        }  else {
            twitter.setVisibility(View.GONE);
        }
        TextView joinText =  (TextView) view.findViewById(R.id.joinText);
        // Membership in the user's schools decides the colours and the click action. A member gets
        // an unattend action and a non-member gets an attend action.
        if (SchoolStore.findUserSchool(view.getContext(),school.optString("s","")) != null) {
            attendButton = (LinearLayout) view.findViewById(R.id.attendLayout);
            TextView s = (TextView) view.findViewById(R.id.attendText);
            s.setTextColor(view.getContext().getResources().getColor(R.color.fab_purple));
            joinText.setTextColor(view.getContext().getResources().getColor(R.color.mhw_dark_green));
            attendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    // The dialog is stored statically before the task starts so that the task's
                    // completion path can close it.
                    attendDialog = IndeterminateProgressDialogFragment.newInstance(null,"Unattending School");
                    attendDialog.show(ft,"dialog");
                    new UpdateSchoolsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"unattend"});
                }
            });
        } else {
            TextView s = (TextView) view.findViewById(R.id.attendText);
            s.setTextColor(view.getContext().getResources().getColor(R.color.mhw_red_error));
            joinText.setTextColor(view.getContext().getResources().getColor(R.color.mhw_red_error));
            attendButton = (LinearLayout) view.findViewById(R.id.attendLayout);
            attendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    attendDialog = IndeterminateProgressDialogFragment.newInstance(null,"Attending School");
                    attendDialog.show(ft,"dialog");
                    new UpdateSchoolsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"attend"});
                }
            });
        }
    }

    /**
     * Static and reassigned on every bind to the attend layout of the most recently bound view.
     */
    static LinearLayout attendButton;



    protected void setupContent(Bundle icicle) {
        if (App.debugLogging) {
            Log.d("SchoolDetailsActivity", "SetupContent");
        }
        if (getIntent().hasExtra("school")) {
            try {
                // A "school" extra takes precedence over "school_slug". Because the field is
                // static, if parsing fails or neither extra is present, the value left by an
                // earlier screen is kept.
                school = new JSONObject(getIntent().getStringExtra("school"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (getIntent().hasExtra("school_slug")) {
            school = SchoolStore.findUserSchool(this, getIntent().getStringExtra("school_slug"));
        }
        shownSchool = school;
        if (school == null) {
            // Only user info is loaded on this path. No layout, pager or requestClient is created,
            // so the fields that depend on them stay null.
            new LoadSchoolTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {

            // The fetch result is delivered on the UI thread after this method returns, so
            // pagerAdapter is already set when notifyPagesChanged runs.
            new FetchSchoolTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{school.optString("s","")});

            setContentView(R.layout.activity_school_details);
            applyToolbarStyle();
            setToolbarTitle("School Details");
            // For a premium school, the title becomes short_name, or the full name "n" when
            // short_name is blank.
            if (SchoolStore.isPremiumSchool(this,school)) {
                String shortName = school.optString("short_name");
                setToolbarTitle(AppUtils.isBlank(shortName)?school.optString("n"):shortName);
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            loadAds();

            // Restores the tab saved in onSaveInstanceState; a fresh start begins on Info.
            if (icicle!=null) {
                currentPage = icicle.getInt("viewPagerPosition", 0);
            } else {
                currentPage = 0; // From top
            }
            SchoolDetailsFragment2.newInstance();
            teachersFragment = SchoolDetailsFragment2.newInstance();
            teachersFragment.setArguments(this.getIntent().getExtras());

            infoFragment = SchoolDetailsFragment.newInstance();
            infoFragment.setArguments(this.getIntent().getExtras());

            resourcesFragment = SchoolResourcesFragment.newInstance();
            resourcesFragment.setArguments(this.getIntent().getExtras());
            announcementsFragment = SchoolAnnouncementsFragment.newInstance();
            announcementsFragment.setArguments(this.getIntent().getExtras());

            ViewPager mPager = (ViewPager) findViewById(R.id.viewpager);
            pagerAdapter = new SchoolPagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(pagerAdapter);

            tabs =  (FixedTabsStatefulView) findViewById(R.id.tabs);
            tabs.setPagerStateHolder(this);
            // The labels and icons follow the same order as getItem and onTabSelected.
            tabAdapter = new TabButtonAdapter(this,new String[]{"Info", "Resources", "Teachers", "Announcements"},new String[]{this.getResources().getString(R.string.icon_info),this.getResources().getString(R.string.icon_bubble_star),this.getResources().getString(R.string.icon_person), this.getResources().getString(R.string.icon_bubble)});
            tabs.setAdapter(tabAdapter);
            tabs.setViewPager(mPager);
            viewPager = mPager;
            viewPager.setCurrentItem(currentPage);
            requestClient = new ApiClient(this);

            // A general background sync starts as well whenever isSyncStale(10) reports true.
            if (isSyncStale(10)) {
                new BaseActivity.SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
            App.getTracker(this).sendEventNoContext("School", school.optString("s"), "detailsviewed");
            App.getTracker(this).trackPage("/schools/SCHOOL/details");
        }
    }

    /**
     * Returns the four fragments built once in setupContent instead of creating new ones per
     * position.
     */
    private class SchoolPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public SchoolPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }
        @Override
        public int getItemPosition(Object object) {
            if (object instanceof Refreshable) {
                ((Refreshable) object).refresh();
            }
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return infoFragment;
            } else if (position == 1) {
                return resourcesFragment;
            } else if (position == 2) {
                return teachersFragment;
            } else if (position == 3) {
                return announcementsFragment;
            }
            // Never reached in practice, because getCount limits positions to 0 through 3.
            return null;
        }
    }

}
