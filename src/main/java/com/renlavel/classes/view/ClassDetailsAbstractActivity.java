/*
 * Hosts a four-page class detail screen (About, Syllabus, Schedule, Resources) in a ViewPager with
 * a fixed tab strip, and keeps the selected class as a static JSON object that its fragments also
 * read. setupContent must run first: it restores the page index, reloads the class from MyHwStore
 * by ClassesActivity.selectedClassId, builds the fragments and wires the pager. The options menu
 * is rebuilt for each page, with edit and delete entries on About and an add button on Schedule
 * and Resources. The add button opens homework creation or a file upload, and uploads go through
 * account, premium and file-count checks in turn.
 */
package com.renlavel.classes.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.brasato.util.ColorEditText;
import com.brasato.util.ColorOptionsMenu;
import com.brasato.util.FixedTabsStatefulView;
import com.brasato.util.IViewPagerStateHolder;
import com.brasato.util.BrasatoUtils;
import com.brasato.widget.DialogFragment;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.classes.DeleteClassDialogFragment;
import com.renlavel.db.MyHwStore;
import com.renlavel.db.UsersStore;
import com.renlavel.files.MyhwFileUtils;
import com.renlavel.frags.ColorPickerListDialogFragment;
import com.renlavel.homework.AddHomeworkActivity;
import com.renlavel.homework.AddHomeworkDialogActivity;
import com.renlavel.ui.FixedTabsAdapter;

import org.holoeverywhere.app.Dialog;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClassDetailsAbstractActivity extends AdsActivity implements
		IViewPagerStateHolder {
	private static final String LOG_TAG = "ClassDetailsAbstractActivity";

	private AwesomePagerAdapter awesomeAdapter;
	private ViewPager viewPager;
	private int viewPagerPosition;
	private FixedTabsStatefulView mFixedTabs;
	private TabsAdapter mFixedTabsAdapter;

	ClassAboutFragment aboutFrag;
	ClassSyllabusFragment syllabusFrag;
	ClassResourcesFragment resourcesFrag;
	ClassScheduleFragment scheduleFrag;

	/**
	 * Static and shared with the fragments; it stays set until updateClz replaces it, so it can
	 * hold a class other than the current selectedClassId.
	 */
	public static JSONObject clz;

	public static String currentFrag = "about";

	/**
	 * Loads only when the cache is null; once set it is returned unchanged even if selectedClassId
	 * has changed, so callers that need fresh data call updateClz first.
	 */
	public static JSONObject getClz(Context c) {
		if (clz == null) {
			clz = (JSONObject) MyHwStore.getClassess(c).get(
					ClassesActivity.selectedClassId);
		}
		return clz;
	}

	/**
	 * Always reloads from the store; a null result is cached, and the next getClz then retries the
	 * lookup.
	 */
	public static void updateClz(Context c) {
		clz = (JSONObject) MyHwStore.getClassess(c).get(ClassesActivity.selectedClassId);
	}

	public static void updateClz(JSONObject c) {
		clz = c;
	}

	/**
	 * viewPagerPosition comes from the saved state when present, otherwise 0, and is applied to
	 * the pager only after the adapter and tabs are attached.
	 */
	void setupContent(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			// check for if screen rotated or paused
			viewPagerPosition = savedInstanceState.getInt(
					"viewPagerPosition", 0);
		} else {
			viewPagerPosition = 0;
		}

		setCustomActionBarTitle("Class Details - About");
		// Reloading before getClz makes sure a cache left from an earlier class is replaced by
		// selectedClassId's entry.
		updateClz(this);
		clz = getClz(this);

		aboutFrag = ClassAboutFragment.newInstance(ClassesActivity.selectedClassId);
		// The intent extras replace the bundle each newInstance set; ClassAboutFragment then uses
		// its static id when the extras have no "id".
		aboutFrag.setArguments(getIntent().getExtras());
		
		syllabusFrag = ClassSyllabusFragment
				.newInstance(ClassesActivity.selectedClassId);
		syllabusFrag.setArguments(getIntent().getExtras());
		
		resourcesFrag = ClassResourcesFragment
				.newInstance(ClassesActivity.selectedClassId);
		resourcesFrag.setArguments(getIntent().getExtras());
		
		scheduleFrag =  ClassScheduleFragment
				.newInstance(ClassesActivity.selectedClassId);
		scheduleFrag.setArguments(getIntent().getExtras());
		
		NavDialogUtils.setContentView(this, R.layout.teacher_class_layout);

		viewPager = (ViewPager) findViewById(R.id.pager);
		// Pages are created on demand from the four fragments built above.
		awesomeAdapter = new AwesomePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(awesomeAdapter);

		mFixedTabs = (FixedTabsStatefulView) findViewById(R.id.fixed_tabs);
		// Lets the tab view report page changes to this activity, which is the
		// IViewPagerStateHolder.
		mFixedTabs.setPagerStateHolder(this);

		mFixedTabsAdapter = new FixedTabsAdapter(this,
				new String[] { "About", "Syllabus", "Schedule", "Resources" },
				new int[] { R.drawable.toolbar_about,
						R.drawable.toolbar_syllabus, R.drawable.toolbar_cal,
						R.drawable.toolbar_files, R.drawable.toolbar_ann });

		mFixedTabs.setAdapter(mFixedTabsAdapter);
		mFixedTabs.setViewPager(viewPager);
		viewPager.setCurrentItem(viewPagerPosition);
	}

	/**
	 * Keeps the page index updated by onPageSelected so setupContent can restore it after
	 * rotation.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("viewPagerPosition", viewPagerPosition);
	}

	public static final int OVERFLOW_MENU = 10;
	public static final int CUSTOM_OVERFLOW_MENU = 10;
	public static final int ADD_HOMEWORK_MENU = 11;
	public static final int ADD_FILE_MENU = 12;

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Built per page: page 0 gets the overflow submenu, pages 2 and 3 get the add menu, and
		// page 1 gets no items of its own.
		if (viewPager.getCurrentItem() == 0) {
			SubMenu subMenu1 = menu.addSubMenu(Menu.NONE, OVERFLOW_MENU, 0,
					"OVERFLOW_MENU");
			final MenuItem editClassActionItem = subMenu1.add("Edit Class");
			editClassActionItem
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							ecitClass();
							return true;
						}
					});
			final MenuItem editClassTimesActionItem = subMenu1
					.add("Edit Class Times");
			editClassTimesActionItem
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							manageClassTimes();
							return true;
						}
					});
			final MenuItem deleteClassActionItem = subMenu1.add("Delete Class");
			deleteClassActionItem
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

						// The delete dialog is added to the back stack, so Back closes it before
						// leaving the activity.
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							FragmentTransaction ft = getSupportFragmentManager()
									.beginTransaction();
							ft.addToBackStack(null);

							// Create and show the dialog.
							DeleteClassDialogFragment newFragment = DeleteClassDialogFragment
									.newInstance(ClassDetailsAbstractActivity
											.getClz(ClassDetailsAbstractActivity.this)
											.optString("i"));
							newFragment.show(ft);
							return true;
						}
					});

			MenuItem subMenu1Item = subMenu1.getItem();
			subMenu1Item.setIcon(BrasatoUtils.themeDrawable(
					R.drawable.ic_action_overflow, this));
			// SHOW_AS_ACTION_ALWAYS keeps the overflow icon in the action bar and never in a
			// system overflow.
			subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			android.view.LayoutInflater inflater = getLayoutInflater();
			// A layout inflater accepts only one factory, so the color factory is installed only
			// when none is set yet.
			if (inflater.getFactory() == null) {
				inflater.setFactory(new ColorOptionsMenu());
			}
		} else if (viewPager.getCurrentItem() == 2) {
			com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
			inflater.inflate(R.menu.options_menu_homework_empty_list, menu);
		} else if (viewPager.getCurrentItem() == 3) {
			com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
			inflater.inflate(R.menu.options_menu_homework_empty_list, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	void manageClassTimes() {
		NavDialogUtils.openEditClassTimes(this, getClz(this).optString("i"));
	}

	void ecitClass() {
		NavDialogUtils.openEditClass(this, getClz(this).optString("i"));
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {

		// The add item exists only on pages 2 and 3, where it is inflated, so it is null on the
		// other pages.
		MenuItem addActionItem = menu.findItem(R.id.options_menu_add);
		if (addActionItem != null) {
			View addActionView = addActionItem.getActionView();
			if (viewPager.getCurrentItem() == 2) {
				addActionView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						openAddHomework();
					}
				});
			} else if (viewPager.getCurrentItem() == 3) {
				addActionView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openAddFile();
					}
				});
			}
			// Styles the action view on both pages where it exists.
			themifyMenuItem(addActionView);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	DialogFragment dialogFrag = null;

	/**
	 * Tablets get the dialog-style activity and phones the full-screen one; both receive the class
	 * id as "classid".
	 */
	public void openAddHomework() {
		// open addhomework
		Intent intent;
		if (BrasatoUtils.isTablet(this)) {
			intent = new Intent(this, AddHomeworkDialogActivity.class);
		} else {
			intent = new Intent(this, AddHomeworkActivity.class);
		}
		intent.putExtra("classid", getClz(this).optString("i"));
		NavDialogUtils.openActivity(this, intent);
	}

	/**
	 * Upload limit per class, checked against the length of the class's "fi" array.
	 */
	int MAX_FILES = 100;

	/**
	 * Checks run in order: a blank user token shows the account dialog, a user who has ads shows
	 * the premium dialog, and a full file list shows a toast; only when all pass does the upload
	 * open.
	 */
	public void openAddFile() {

		// need to check users account- premium only
		if (App.isDebug) {
			// Debug builds lower the limit for the rest of this activity's life.
			MAX_FILES = 10;
		}

		if (BrasatoUtils.isBlankString(UsersStore.getUserToken(this))) {
			Dialog d = MyhwFileUtils.getAccountNeededForFilesDialog(this);
			d.show();
			return;
		}

		if (hasAds(this)) {
			Dialog d = MyhwFileUtils.getPremiumNeededForFilesDialog(this);
			d.show();
			return;
		} else {
			// check number of files
			JSONObject clz = getClz(this);
			JSONArray curfileslst = clz.optJSONArray("fi");
			// Uses >=, so with a limit of 100 a class with 99 files may upload one more, and one
			// with 100 is refused; a missing "fi" array counts as no files.
			if (curfileslst != null && curfileslst.length() >= MAX_FILES) {
				App.getTracker(this).trackEvent(this, "class-max-files",
						"reached");
				Toast.makeText(this,
						"Sorry.  There is a 100 file limit per class.",
						Toast.LENGTH_SHORT).show();
				return;
			}

			NavDialogUtils.openFileUpload(this, clz.optString("i"),
					"class");
		}

	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {

		// Fills the static cache when it is still empty before any item is handled.
		clz = getClz(this);

		// Items whose own click listener returned true are handled there; the overflow id is
		// consumed here, and any other id finishes the activity with a slide-right animation.
		switch (item.getItemId()) {
		case OVERFLOW_MENU:
			return true;
		default:
			finish();
			overridePendingTransition(R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_right_exit);
			return false;
		}
	}

	/**
	 * Always four pages; the tab titles are given in the same order.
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
			// Any position above 2 returns the resources fragment.
			return (position == 0) ? aboutFrag : (position == 1) ? syllabusFrag
					: (position == 2) ? scheduleFrag : resourcesFrag;
		}

	}

	/**
	 * Rebuilds the menu and updates the title and page-view tracking for the new page.
	 */
	@Override
	public void onPageSelected(int position) {
		viewPagerPosition = position;
		// Makes the framework call onCreateOptionsMenu and onPrepareOptionsMenu again, so the
		// items match the new page.
		invalidateOptionsMenu();
		// Looks up views by the menu ids 10, 11 and 12; a lookup can return null, which
		// setVisibility ignores.
		View overflow = findViewById(OVERFLOW_MENU);
		View addhwk = findViewById(ADD_HOMEWORK_MENU);
		View addfile = findViewById(ADD_FILE_MENU);
		if (position == 0) {
			setVisibility(overflow, View.VISIBLE);
			setVisibility(addhwk, View.GONE);
			setVisibility(addfile, View.GONE);
			NavDialogUtils.updateTitleText(this, "Class Details - About");
			App.getTracker(this).trackPageView(this, "/class/about");
		} else if (position == 1) {
			setVisibility(overflow, View.GONE);
			setVisibility(addhwk, View.GONE);
			setVisibility(addfile, View.GONE);
			NavDialogUtils.updateTitleText(this, "Class Details - Syllabus");
			App.getTracker(this).trackPageView(this, "/class/syllabus");
		} else if (position == 2) {
			setVisibility(overflow, View.GONE);
			setVisibility(addhwk, View.VISIBLE);
			setVisibility(addfile, View.GONE);
			NavDialogUtils.updateTitleText(this, "Class Details - Schedule");

			App.getTracker(this).trackPageView(this, "/class/schedule");
		} else if (position == 3) {
			setVisibility(overflow, View.GONE);
			setVisibility(addhwk, View.GONE);
			setVisibility(addfile, View.VISIBLE);
			NavDialogUtils.updateTitleText(this, "Class Details - Resource");

			App.getTracker(this).trackPageView(this, "/class/resources");
		}
	}

	/**
	 * Null views are skipped, so callers can pass lookups that found nothing.
	 */
	public void setVisibility(View view, int visibility) {

		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	/**
	 * Reloads the class first, so the picker gets the stored object and not an older cached one.
	 */
	public void showColorPicker(ColorEditText v) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.addToBackStack(null);
		updateClz(this);
		// Create and show the dialog.
		ColorPickerListDialogFragment newFragment = ColorPickerListDialogFragment
				.newInstance(v, "Pick a Color");
		newFragment.setClass(getClz(this));
		newFragment.show(ft, "dialog");
	}
}
