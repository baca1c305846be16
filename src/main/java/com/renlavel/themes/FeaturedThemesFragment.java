/*
 * Shows a swipeable, self-advancing carousel of theme images built from a JSON array passed in the
 * fragment arguments. newInstance stores the array as a string, and onCreateView parses it back,
 * appends an upgrade entry when the activity has ads, and hands the shared themes array to
 * ThemesPagerAdapter, which builds one ThemeImageFragment per entry. A touch listener on the pager
 * decides whether the pager or the host activity's scroll view gets a drag, and treats a nearly
 * motionless press as a tap that opens AccountActivity. The pager starts on a random page, and a
 * CountDownTimer then advances it until the timer runs out or the view is destroyed.
 */
package com.renlavel.themes;

import app.planner.RewardStore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.common.AppUtils;
import app.theme.ui.ThemeImageFragment;

import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.account.AccountActivity;
import com.renlavel.ui.UIUtils;
import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedThemesFragment extends Fragment {
	ViewPager viewPager;
	ThemesPagerAdapter pagerAdapter;
	CirclePageIndicator pageIndicator;
	/**
	 * Holds the running auto-advance timer so onDestroyView can cancel it; it is null when no
	 * timer is running.
	 */
	private CountDownTimer autoScrollTimer;
	protected static final String TAG = "a";
	
	JSONArray themes;
	/**
	 * Counts a press as a tap only when the finger moved at most 5 pixels on each axis between
	 * down and up; for example, down at (100,200) and up at (104,203) is a tap, while up at
	 * (106,200) is not.
	 */
	private boolean isTapGesture(float x1, float x2, float y1, float y2) {
		float dX = Math.abs(x1 - x2);
		float dY = Math.abs(y1 - y2);
		return ! (dX > 5 || dY > 5);
	}
	/**
	 * Stores the themes as a JSON string in the arguments, which the framework keeps when it
	 * recreates the fragment; onCreateView parses the string back and treats a missing value as an
	 * empty array.
	 */
	public static Fragment newInstance(JSONArray themes) {
		Fragment frag = new FeaturedThemesFragment();
		Bundle bundle = new Bundle();
		bundle.putString("themes", themes.toString());
		frag.setArguments(bundle);
		return frag;
	}
	void startAutoScroll() {
	
		// Runs for 30 seconds, ticking every 3.5 seconds; it is cancelled when the view is
		// destroyed, otherwise it keeps calling into viewPager until it finishes on its own.
		autoScrollTimer = new CountDownTimer(30000, 3500)
		{

		      public void onTick(long millisUntilFinished) {
		    	  // The first tick arrives right after start with about 30000 ms left, so this
		    	  // check skips it and the first page change comes about 3.5 seconds later.
		    	  if(millisUntilFinished < 29000) {
		    		int nextItem = viewPager.getCurrentItem() + 1;
		    		// Wraps past the last page: with 4 pages, index 3 goes back to 0 instead of to
		    		// the nonexistent index 4.
		    		if(nextItem == viewPager.getAdapter().getCount())
		    			nextItem = 0;
		    		viewPager.setCurrentItem(nextItem, true);
		    	  }
		      }

		      public void onFinish() {
		          // not used
		      }
		   }.start();
	
	}
	/**
	 * Stops the timer before the view goes away, so no later tick reaches a pager that no longer
	 * belongs to a live view.
	 */
	@Override
	public void onDestroyView() {
		if(autoScrollTimer != null) {
			autoScrollTimer.cancel();
			autoScrollTimer = null;
		}
		super.onDestroyView();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View frag = inflater.inflate(R.layout.fragment_featuredthemes,container, false);
		try {
			String themesString = getArguments().getString("themes");
			if(themesString == null)
				themesString = "[]";
			themes = new JSONArray(themesString);

	    	// The extra entry is appended only when ads apply to this activity; the tap handler
	    	// checks its _isPremiumObj flag, and getItem reads its mft and tft values as the phone
	    	// and tablet images.
	    	if(AdsActivity.hasAdsFor(getActivity())) {
		    	 JSONObject bogusPremiumTheme = new JSONObject();
		    	 bogusPremiumTheme.put("mft", "https://cdn.example/imgs/upgrade-themes-sml.jpg");
		    	 bogusPremiumTheme.put("tft", "https://cdn.example/imgs/upgrade-themes.jpg");
		    	 bogusPremiumTheme.put("_isPremiumObj", true);
		    	 themes.put(bogusPremiumTheme);
	    	}

			pagerAdapter = new ThemesPagerAdapter(getChildFragmentManager());
			viewPager = (ViewPager) frag.findViewById(R.id.pager);
			// Pager height is 150/320 of the screen's shorter side, so a screen 1080 pixels wide
			// gets about 506 pixels whatever its density.
			int height = (int) UIUtils.getScreenRelativeDp(getActivity(), 150f, 320f);

			viewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
			viewPager.setAdapter(pagerAdapter);
			// Casting the activity to ThemesChoicesActivity means this fragment must be hosted
			// there; the listener only changes which parent may intercept a gesture and detects
			// taps.
			viewPager.setOnTouchListener(new View.OnTouchListener() {
				int downX, downY;
				// Minimum travel in pixels before a move counts as vertical or horizontal; smaller
				// moves leave interception as it was.
				int slop = 30;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = (int) event.getRawX();
						downY = (int) event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						int moveX = (int) event.getRawX();
						int moveY = (int) event.getRawY();
						
						int xDifference = Math.abs(moveX - downX);
						int yDifference = Math.abs(moveY - downY);
						
						if(yDifference > xDifference && yDifference > slop) {
							// we are moving vertcially, allow vertical scrolling
							viewPager.getParent().requestDisallowInterceptTouchEvent(false);
							((ThemesChoicesActivity)getActivity()).scrollView.getParent().requestDisallowInterceptTouchEvent(true);
						} else if(xDifference > yDifference && xDifference > slop) {
							// A mainly horizontal drag stops the pager's parent from taking the
							// gesture and lets the outer scroll view's parent intercept again.
							viewPager.getParent().requestDisallowInterceptTouchEvent(true);
							((ThemesChoicesActivity)getActivity()).scrollView.getParent().requestDisallowInterceptTouchEvent(false);
						}
						break;
					// Releases both interception locks so the next gesture starts from a neutral
					// state, then compares the raw down and up positions to detect a tap.
					case MotionEvent.ACTION_UP:
						((ThemesChoicesActivity)getActivity()).scrollView.getParent().requestDisallowInterceptTouchEvent(false);
						viewPager.getParent().requestDisallowInterceptTouchEvent(false);

						
						float upX = event.getRawX();
						float upY = event.getRawY();
						if(isTapGesture(downX, upX, downY, upY)) {
							if(App.debugLogging)
								Log.d(TAG, "Got a Click!!");
							// We are actually tapped here
							JSONObject theme = themes.optJSONObject(viewPager.getCurrentItem());
							// The tapped entry is the pager's current item. Both branches open
							// AccountActivity with the same extra; only a regular theme also sends
							// a featured-click tracking event with its i value.
							if(theme.optBoolean("_isPremiumObj")) {
								Intent i = new Intent(v.getContext(), AccountActivity.class);
								i.putExtra("fromfeaturedthemeswantstopay", true);
								ActivityNavigator.startActivityWithTransition((Activity) v.getContext(),i);
							}
							else {
								App.getTracker(FeaturedThemesFragment.this.getActivity()).sendEventNoContextWithValue("Themes", theme.optString("i"), "featured-click", 1L);
								Intent i = new Intent(v.getContext(), AccountActivity.class);
								i.putExtra("fromfeaturedthemeswantstopay", true);
								ActivityNavigator.startActivityWithTransition((Activity) v.getContext(),  i);
							}
						}
						break;
					}
					// Returning false lets the ViewPager run its own touch handling, so swipes
					// still change pages.
					return false;
				}
			});
			pageIndicator = (CirclePageIndicator)frag.findViewById(R.id.indicator);
			pageIndicator.setViewPager(viewPager);
			pageIndicator.setSnap(true);

			pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int position) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int state) {
				}
			});
			// Picks a start page between 0 and count-1, so the carousel does not always open on
			// the first theme.
			viewPager.setCurrentItem(RewardStore.randomInRange(0, viewPager.getAdapter().getCount() - 1));
			startAutoScroll();

				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return frag;
	}
	/**
	 * Reads the fragment's themes array when called, so entries appended in onCreateView before
	 * setAdapter are included in the count.
	 */
	private class ThemesPagerAdapter extends FragmentPagerAdapter {

		public ThemesPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return themes.length();
		}

		@Override
		public Fragment getItem(int pos) {
			// Each page gets its own ThemeImageFragment built from the entry at that position,
			// together with the chosen image URL.
			JSONObject themeChoice = themes.optJSONObject(pos);
			if(AppUtils.isLargeScreenLandscape(getActivity())) {
				// On landscape mode view, force the tablet image
				return ThemeImageFragment.newInstance(themeChoice.optString("tft"), themeChoice);
			}
			return ThemeImageFragment.newInstance(themeChoice.optString("mft"), themeChoice);
		}
	}
}
