/*
 * Shows one teacher in three tabs, Contact, About and Announcements, for the id in the "id" intent
 * extra. The id and the teacher JSON are static, so they are shared by every instance and by
 * callers of getTeacherInfo. onCreate clears the cached JSON so a new screen never reuses the
 * previous teacher's data. initViews then reloads the stored teacher, starts TeacherInfoTask to
 * fetch it again, builds the fragments and restores the tab saved by onSaveInstanceState.
 */
package com.renlavel.teachers;

import teacher.AboutFragment;
import teacher.AnnouncementsFragment;
import teacher.ContactFragment;

import app.common.PagerStateHolder;
import app.planner.TeacherStore;

import tabs.TabStripAdapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brasato.util.FixedTabsStatefulView;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.ui.TabButtonAdapter;

import org.json.JSONObject;

public class TeacherActivity extends AdsActivity implements PagerStateHolder {
	public static String teacherId;

	AboutFragment aboutFragment;
	ContactFragment contactFragment;
	AnnouncementsFragment announcementsFragment;
	private ViewPager viewPager;
	private TeacherPagerAdapter pagerAdapter;
	private FixedTabsStatefulView tabs;
	private TabStripAdapter tabsAdapter;
	private int selectedPage;
	DialogFragment placeholderFragment = null;
	private static JSONObject teacherInfo;

	/**
	 * Looks the teacher up only when nothing is cached; if findTeacher yields null, every call
	 * repeats the lookup.
	 */
	public static JSONObject getTeacherInfo(Context context) {
		if (teacherInfo == null)
			teacherInfo = TeacherStore.findTeacher(context, teacherId);

		return teacherInfo;
	}

	/**
	 * Always replaces the cached JSON with a fresh lookup for the current teacherId.
	 */
	static void loadTeacherInfo(Context context) {
		teacherInfo = TeacherStore.findTeacher(context, teacherId);
	}

	/**
	 * Index 0 is Contact and 1 is About, and any other index is treated as Announcements. The
	 * options menu is rebuilt on every change.
	 */
	@Override
	public void onTabSelected(int tab) {
		selectedPage = tab;
		invalidateOptionsMenu();

		if (tab == 0) {
			setToolbarTitle("Teacher - Contact");
			App.getTracker(this).trackScreen(this,"/teacher/contact");
		} else if (tab == 1) {
			setToolbarTitle("Teacher - About");
			App.getTracker(this).trackScreen(this,"/teacher/about");
		} else {
			setToolbarTitle("Teacher - Announcements");
			App.getTracker(this).trackScreen(this,"/class/announcements");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The id is set before the cache is cleared, so initViews loads the teacher for this
		// intent.
		teacherId = getIntent().getStringExtra("id");
		teacherInfo = null;
		initViews(savedInstanceState);
		loadAds();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in initViews under the same key, so recreation reopens the tab the user left.
		outState.putInt("viewPagerPosition", selectedPage);
	}

	void initViews(Bundle savedInstanceState) {

		if (savedInstanceState != null)
			selectedPage = savedInstanceState.getInt("viewPagerPosition", 0);
		else
			selectedPage = 0;

		if(teacherId == null)
			teacherId = getIntent().getStringExtra("id");

		loadTeacherInfo(this);

		teacherInfo = getTeacherInfo(this);

		// Fetches the teacher again in the background, keyed by the stored teacher's "i" value, or
		// by the intent's id while the teacher is not stored yet.
		new com.renlavel.teachers.TeacherActivity.TeacherInfoTask(this)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						teacherInfo != null ? teacherInfo.optString("i") : teacherId);

		aboutFragment = AboutFragment.newInstance(ClassesActivity.joinClassId);
		aboutFragment.setArguments(this.getIntent().getExtras());

		contactFragment = ContactFragment
				.newInstance(ClassesActivity.joinClassId);
		contactFragment.setArguments(this.getIntent().getExtras());

		announcementsFragment = AnnouncementsFragment.newInstance(ClassesActivity.joinClassId);
		announcementsFragment.setArguments(getIntent().getExtras());

		// The fragments exist before the layout is set, and the pager adapter created below
		// returns them.
		this.setContentView(R.layout.teacher);

		applyToolbarStyle();
		setToolbarTitle("Teacher - Contact");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerAdapter = new TeacherPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		tabs = (FixedTabsStatefulView) findViewById(R.id.tabView);
		tabs.setPagerStateHolder(this);
		tabsAdapter = new TabButtonAdapter(this, new String[]{"Contact", "About", "Announcements"}, new String[]{getString(R.string.tab_contact), getString(R.string.tab_about),getString(R.string.tab_announcements)});
		tabs.setAdapter(tabsAdapter);
		tabs.setViewPager(viewPager);
		// Selects 0 on first launch or the saved index after recreation.
		viewPager.setCurrentItem(selectedPage);

		App.getTracker(this).trackScreen(this,"/teacher/about");
	}

	private class TeacherInfoTask extends
			AsyncTask<String, Void, String> {

		private Context context;

		public TeacherInfoTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			return loadInfo(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onInfoLoaded(result);
		}

		protected void onInfoLoaded(String result) {

		}

		protected String loadInfo(String... params) {
			return TeacherStore.fetchTeacher(this.context, params[0]);
		}

	}

	private class TeacherPagerAdapter extends FragmentStatePagerAdapter {
		public TeacherPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 3;
		}

		/**
		 * The order matches the tab labels set in initViews: 0 is Contact, 1 is About, and every
		 * other index is Announcements.
		 */
		@Override
		public Fragment getItem(int i) {
			if (i == 0)
				return contactFragment;
			else if (i == 1)
				return aboutFragment;
			else 
				return announcementsFragment;
		}
	}

}
