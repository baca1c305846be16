/*
 * Shows a one-time swipeable introduction. The activity connects a pager of page fragments to a
 * circle indicator. Each fragment builds its image, caption and two text lines from a page key
 * looked up in the shared pageTexts map. The static adapter, pager and indicator fields are set in
 * onCreate and later read by each fragment's skip handler, so fragments depend on the activity
 * having been created first. onResume sets the "viewed" flag on the first showing and finishes on
 * any later resume other than the first one after a recreation, and most handlers leave by opening
 * the homework screen.
 */
package com.renlavel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.common.AppUtils;

import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.ui.ThemeColors;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.LinkedHashMap;
import java.util.Map;

public class OrientationActivity extends AdsActivity {
    /**
     * These are static so the nested page fragments can reach the pager and indicator; each call
     * to onCreate replaces all three.
     */
    static OrientationPagerAdapter pagerAdapter;
    static ViewPager viewPager;
    static CirclePageIndicator pageIndicator;
    // True while a recreated instance has not yet had its first resume
    private boolean restoredPendingResume;
    // Page key -> {title, first line, second line}
    public static final Map pageTexts = new LinkedHashMap() {
        {
            // onCreateView puts index 0 into the caption, index 1 into text4 and index 2 into text3, and an
            // empty string leaves that line blank.
            put("plan", new String[]{"Anywhere", "On your phone, tablet and computer", "You don't even need an internet connection"});
            put("organize", new String[]{"Be Organized", "Quickly add your classes and homework", ""});
            put("ontrack", new String[]{"Never Forget", "Stay on track with reminders & a widget", "Late & Upcoming indicators to help keep focused"});
            put("satisfied", new String[]{"Cross Things Off", "Long press items for that great feeling of getting things done", ""});
            put("improvedwrewards", new String[]{"Earn Rewards", "StudyPlanner has teamed up with Kiip to offer you rewards", "Rewards can be for movie tickets, your favorite foods and more!"});
            put("improved", new String[]{"Improve at School", "Have your best semester ever!", "Follow us for a chance to win stickers like the one above!"});
        }
    };

    /**
     * Apply writes the change in the background; onResume reads the same file and key.
     */
    public static void markViewed(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("orientation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("viewed", true);
        editor.apply();
    }

    public void claimreward(View v) {
        AppUtils.openHomework(this);
    }

    public void close(View v) {
        AppUtils.openHomework(this);
    }

    public void followOnTwitter(View v) {
        AppUtils.openHomework(this);
        // Both the homework screen and the external VIEW intent are started from this handler, and
        // a page view is then tracked under its own orientation path.
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://twitter.example/studyplannerapp")));
        App.getTracker(this).trackPageView(this,
                "/orientation/twitter");
    }

    public void likeOnFacebook(View v) {
        AppUtils.openHomework(this);
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.facebook.example/studyplannerapp")));
        App.getTracker(this).trackPageView(this,
                "/orientation/facebook");
    }

    public void login(View v) {
        ActivityNavigator.openLogin(this);
    }

    /**
     * Back never simply pops this activity; it always opens the homework screen instead.
     */
    public void onBackPressed() {
        AppUtils.openHomework(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoredPendingResume = savedInstanceState != null;
        setContentView(R.layout.orientation);
        // The adapter must be on the pager before the indicator is bound, because setViewPager
        // requires the pager to already have an adapter.
        pagerAdapter = new OrientationPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);
        ThemeColors.styleButton((Button) findViewById(R.id.buttonNext));
        ThemeColors.styleLightButton((Button) findViewById(R.id.closeButton));
    }

    public void onDestroy() {
        if (viewPager == findViewById(R.id.pager)) {
            pagerAdapter = null;
            viewPager = null;
            pageIndicator = null;
        }
        super.onDestroy();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        return result;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Every menu item, whatever its id, opens the homework screen and reports the
            // selection as handled.
            default:
                AppUtils.openHomework(this);
                return true;
        }
    }

    // The orientation is shown only once; later visits close it right away
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = getSharedPreferences("orientation", MODE_PRIVATE);
        boolean viewed = prefs.getBoolean("viewed", false);
        // On the first resume the flag is false, so it is set and the pages stay. Coming back
        // later, for example from the login or signup screen, finds the flag true and finishes the
        // activity.
        if (!viewed) {
            markViewed(this);
        } else if (restoredPendingResume) {
            restoredPendingResume = false;
        } else {
            finish();
        }
    }

    public void openSignUp(View v) {
        ActivityNavigator.openSignup(this);
    }

    static class OrientationPagerAdapter extends FragmentPagerAdapter {
        /**
         * The pager shows these keys in this order. Each key needs an entry in pageTexts, because
         * onCreateView indexes the array it gets back without checking it.
         */
        protected static final String[] pageKeys = new String[]{"plan", "organize",
                "ontrack", "satisfied", "improved"};

        public OrientationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Page count
        @Override
        public int getCount() {
            return pageKeys.length;
        }

        // Fragment for the page at the given position
        @Override
        public Fragment getItem(int position) {
            // The modulo keeps the index inside the array; with five keys, position 7 maps to
            // index 2, "ontrack".
            return OrientationPageFragment.newInstance(pageKeys[position % pageKeys.length]);
        }
    }

    public static final class OrientationPageFragment extends Fragment {
        /**
         * This is a placeholder until newInstance or the saved state sets the real key.
         */
        private String pageKey = "???";

        public static OrientationPageFragment newInstance(String pageKey) {
            OrientationPageFragment fragment = new OrientationPageFragment();
            // The key is set on the field rather than passed through fragment arguments. After
            // recreation it comes back only through the bundle written in onSaveInstanceState and read in onCreate.
            fragment.pageKey = pageKey;
            return fragment;
        }

        // Restores the page key from the saved state
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // This bundle key must match the one onSaveInstanceState writes.
            if (savedInstanceState != null && savedInstanceState.containsKey("TestFragment:Content")) {
                pageKey = savedInstanceState.getString("TestFragment:Content");
            }
        }

        // Tracks the page view when the page becomes visible
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser) {
                // The tracked path is the key appended to the prefix, for example
                // "/orientation/ontrack".
                App.getTracker(getActivity()).trackPageView(getActivity(),
                        "/orientation/" + pageKey);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The page is inflated without a parent, so container is not used for layout
            // parameters.
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.orientation_page, null);

            ImageView defaultPageView = (ImageView) layout.findViewById(R.id.logo);
            // These checks are independent; a key that matches none of them keeps the layout's
            // default logo image.
            if ("plan".equals(pageKey)) {
                defaultPageView.setImageResource(R.drawable.orientationdesktop);
            }
            if ("organize".equals(pageKey)) {
                defaultPageView.setImageResource(R.drawable.orientation_organize);
            }
            if ("ontrack".equals(pageKey)) {
                defaultPageView.setImageResource(R.drawable.orientation_widget);
            }
            if ("satisfied".equals(pageKey)) {
                defaultPageView.setImageResource(R.drawable.orientationstare1);
            }
            if ("improved".equals(pageKey)) {
                defaultPageView.setImageResource(R.drawable.orientationstar);
            }

            String[] texts = (String[]) pageTexts.get(pageKey);

            TextView title = (TextView) layout.findViewById(R.id.caption);
            title.setGravity(Gravity.CENTER);
            title.setText(texts[0]);

            TextView skip = (TextView) layout.findViewById(R.id.appSkipTextView);
            skip.setVisibility(View.VISIBLE);

            TextView skiptextview = (TextView) layout.findViewById(R.id.claimreward);
            skiptextview.setClickable(true);
            // The link is underlined. One tap tracks a "Claimed" event, stops further taps and
            // turns the text dark green, so each inflated page records the claim once.
            skiptextview.setPaintFlags(skiptextview.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            skiptextview.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    App.getTracker(getActivity()).sendEventWithValue(getActivity(), "Orientation", "Reward", "Claimed", 1l);
                    TextView skiptextview = (TextView) v;
                    skiptextview.setClickable(false);
                    skiptextview.setTextColor(getResources().getColor(R.color.myhomeworkdarkgreen));
                }
            });

            LinearLayout appSkip = (LinearLayout) layout.findViewById(R.id.appSkip);
            appSkip.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // This moves to the page after the shared pager's current one, for example
                    // from index 1 to index 2.
                    pageIndicator.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            });

            // The reward link is visible only on "improvedwrewards". On "improved" it is
            // INVISIBLE, so it still takes up space. Both of these pages remove the skip row, and
            // every other page removes the link entirely with GONE.
            if ("improvedwrewards".equals(pageKey) || "improved".equals(pageKey)) {
                if ("improvedwrewards".equals(pageKey)) {
                    skiptextview.setVisibility(View.VISIBLE);
                }else{
                    skiptextview.setVisibility(View.INVISIBLE);
                }
                appSkip.setVisibility(View.GONE);
            } else {
                skiptextview.setVisibility(View.GONE);
            }

            // Only this page makes the social buttons visible; other pages keep whatever
            // visibility the layout gives them.
            if ("improved".equals(pageKey)) {
                Button followOnFacebook= (Button) layout.findViewById(R.id.buttonFacebook);
                Button followOnTwitter = (Button) layout.findViewById(R.id.buttonTwitter);
                followOnFacebook.setVisibility(View.VISIBLE);
                followOnTwitter.setVisibility(View.VISIBLE);
            }

            TextView indent = (TextView) layout.findViewById(R.id.text4);
            // The second and third strings fill text4 and text3 in that order.
            indent.setText(texts[1]);
            indent = (TextView) layout.findViewById(R.id.text3);
            indent.setText(texts[2]);

            return layout;
        }

        // Saves the page key
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // The key is stored under the same bundle key that onCreate reads back.
            outState.putString("TestFragment:Content", pageKey);
        }
    }
}
