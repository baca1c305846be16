/*
 * Hosts the class details screen: a five-page ViewPager with fixed tabs for About, Syllabus,
 * Schedule, Resources and Announcements. It also holds the class JSON in a static cache that the
 * page fragments read. setupContent builds the fragments, layout, pager and tabs, and the menu and
 * page callbacks read the pager it creates. The options menu changes with the current page.
 * Leaving a class runs in an AsyncTask behind a spinner dialog and closes the screen only on a
 * "SUCCESS" reply.
 */
package com.renlavel.classes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.brasato.util.ColorEditText;
import com.brasato.util.ColorOptionsMenu;
import com.brasato.util.FixedTabsStatefulView;
import com.brasato.util.IViewPagerStateHolder;
import com.brasato.util.BrasatoUtils;
import com.brasato.widget.AlertDialog;
import com.brasato.widget.DialogFragment;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.db.MyHwStore;
import com.renlavel.db.Util;
import com.renlavel.frags.ColorPickerListDialogFragment;
import com.renlavel.frags.SpinnerDialogFragment;
import com.renlavel.homework.AddHomeworkActivity;
import com.renlavel.homework.AddHomeworkDialogActivity;
import com.renlavel.ui.FixedTabsAdapter;

import org.holoeverywhere.app.Dialog;
import org.json.JSONObject;

public class TeacherClassDetailsAbstractActivity extends AdsActivity implements IViewPagerStateHolder {
	private static final String LOG_TAG = "myhw:TeacherClassDetailsActivity";

	private AwesomePagerAdapter awesomeAdapter;
	private ViewPager viewPager;
	private FixedTabsStatefulView mFixedTabs;
	private TabsAdapter mFixedTabsAdapter;

	/**
	 * The id of the overflow submenu. onOptionsItemSelected consumes it without closing the
	 * screen.
	 */
	public static final int OVERFLOW_MENU = 10;
	/**
	 * A cache shared by every instance and fragment. getClz fills it lazily, and only updateClz
	 * and the assignments in this class replace it.
	 */
	private static JSONObject clz;
	public static String currentFrag = "about";
	TeacherClassAboutFragment aboutFrag;
	TeacherClassSyllabusFragment syllabusFrag;
	TeacherClassResourcesFragment resourcesFrag;
	TeacherClassScheduleFragment scheduleFrag;
	TeacherClassAnnouncementsFragment announcementsFrag;

	/**
	 * The current page index, kept across recreation through onSaveInstanceState.
	 */
	private int viewPagerPosition;
	DialogFragment dialogFrag = null;
	/**
	 * Set in onDestroy so the leave-class task does not show an error dialog on a destroyed
	 * activity.
	 */
	private boolean destroyed = false;

	/**
	 * The class object is loaded only while the cache is null. After that, a change to
	 * ClassesActivity.selectedClassId is not seen until updateClz runs. If the map has no entry,
	 * the result stays null and the lookup is tried again on the next call.
	 */
	public static JSONObject getClz(Context c) {
		if (clz == null) {
			clz = MyHwStore.getClassess(c).get(
					ClassesActivity.selectedClassId);
		}
		return clz;
	}

	/**
	 * This reloads the class unconditionally from MyHwStore, replacing whatever was cached.
	 */
	static void updateClz(Context c) {
		clz = MyHwStore.getClassess(c).get(
				ClassesActivity.selectedClassId);
	}

	void setupContent(Bundle savedInstanceState) {
		// Restores the saved page, falling back to page 0 on a fresh start.
		if (savedInstanceState != null) {
			viewPagerPosition = savedInstanceState.getInt("viewPagerPosition",
					0);
		} else {
			viewPagerPosition = 0;
		}
		setCustomActionBarTitle("Class Details - About");
		// Forcing a reload first means a previously viewed class is not shown from the stale
		// cache.
		updateClz(this);
		clz = getClz(this);
		aboutFrag = TeacherClassAboutFragment
				.newInstance(ClassesActivity.selectedClassId);
		aboutFrag.setArguments(getIntent().getExtras());
		syllabusFrag = TeacherClassSyllabusFragment
				.newInstance(ClassesActivity.selectedClassId);
		syllabusFrag.setArguments(getIntent().getExtras());
		resourcesFrag = TeacherClassResourcesFragment
				.newInstance(ClassesActivity.selectedClassId);
		resourcesFrag.setArguments(getIntent().getExtras());
		scheduleFrag = TeacherClassScheduleFragment
				.newInstance(ClassesActivity.selectedClassId);
		scheduleFrag.setArguments(getIntent().getExtras());
		announcementsFrag = TeacherClassAnnouncementsFragment.newInstance(
				ClassesActivity.selectedClassId);
		announcementsFrag.setArguments(getIntent().getExtras());

		NavDialogUtils.setContentView(this, R.layout.teacher_class_layout);

		viewPager = (ViewPager) findViewById(R.id.pager);
		// The adapter hands out the fragment instances built above rather than creating new ones.
		awesomeAdapter = new AwesomePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(awesomeAdapter);

		mFixedTabs = (FixedTabsStatefulView) findViewById(R.id.fixed_tabs);
		mFixedTabs.setPagerStateHolder(this);

		// The label and icon order must match getItem: 0 About, 1 Syllabus, 2 Schedule, 3
		// Resources, 4 Announcements.
		mFixedTabsAdapter = new FixedTabsAdapter(this, new String[] { "About",
				"Syllabus","Schedule", "Resources", "Announcements" }, new int[] {
				R.drawable.toolbar_about, R.drawable.toolbar_syllabus, R.drawable.toolbar_cal, R.drawable.toolbar_files,
				R.drawable.toolbar_ann });
		mFixedTabs.setAdapter(mFixedTabsAdapter);
		mFixedTabs.setViewPager(viewPager);

		// The page is selected only after the pager and tabs are wired, so the tabs follow the
		// restored position.
		viewPager.setCurrentItem(viewPagerPosition);
		App.getTracker(this).trackPageView(
				this, "/class/about");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("viewPagerPosition", viewPagerPosition);
	}

	@Override
	public void onDestroy() {
		// The flag is set before super.onDestroy so a late onPostExecute sees it.
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only page 0 (About) gets the overflow with Leave Class and Edit Class Times. Page 2
		// (Schedule) gets the add menu, and the other pages add nothing.
		if (viewPager.getCurrentItem() == 0) {
			SubMenu subMenu1 = menu.addSubMenu(Menu.NONE, OVERFLOW_MENU,
					Menu.NONE, "OVERFLOW_MENU");
			MenuItem leaveClassActionItem = subMenu1.add("Leave Class");
			leaveClassActionItem
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							leaveClass();
							return true;
						}
					});

			MenuItem editClassTimesActionItem = subMenu1
					.add("Edit Class Times");
			editClassTimesActionItem
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							manageClassTimes();
							return true;
						}
					});

			MenuItem subMenu1Item = subMenu1.getItem();
			subMenu1Item.setIcon(BrasatoUtils.themeDrawable(R.drawable.ic_action_overflow, this));
			subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			// A LayoutInflater accepts only one factory, and setting a second throws
			// IllegalStateException, so the factory is installed only once.
			if (getLayoutInflater().getFactory() == null) {
				getLayoutInflater().setFactory(new ColorOptionsMenu());
			}
		} else if (viewPager.getCurrentItem() == 2) {
			getSupportMenuInflater().inflate(R.menu.options_menu_homework_empty_list, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// findItem returns null on pages where the add menu was not inflated, so the listener is
		// attached only on the Schedule page.
		MenuItem addActionItem = menu.findItem(R.id.options_menu_add);
		if (addActionItem != null) {
			View addActionView = addActionItem.getActionView();
			addActionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View item) {
					openAddHomework();
				}
			});
			themifyMenuItem(addActionView);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	public void openAddHomework() {
		Intent intent;
		// Tablets get the dialog-styled activity and phones the full-screen one, and both receive
		// the class id as "classid".
		if (BrasatoUtils.isTablet(this)) {
			intent = new Intent(this, AddHomeworkDialogActivity.class);
		} else {
			intent = new Intent(this, AddHomeworkActivity.class);
		}
		intent.putExtra("classid", getClz(this).optString("i"));
		NavDialogUtils.openActivity(this, intent);
	}

	void leaveClass() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// The spinner is shown before the task starts and is dismissed in onPostExecute whatever
		// the result.
		dialogFrag = SpinnerDialogFragment.newInstance(null,
				"Leaving Class");
		dialogFrag.show(ft);
		new LeaveClassOperation().execute(getClz(this).optString("i"));
	}

	void manageClassTimes() {
		NavDialogUtils.openEditClassTimes(this, getClz(this).optString("i"));
	}

	private class LeaveClassOperation extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			// Runs off the main thread and returns a status string from Util.leaveClass.
			return Util.leaveClass(TeacherClassDetailsAbstractActivity.this, args[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialogFrag != null) {
				dialogFrag.dismissAllowingStateLoss();
			}
			// Only the exact string "SUCCESS" counts as success, and any other result is shown
			// after "Please try again." in the error dialog.
			if ("SUCCESS".equals(result)) {
				TeacherClassDetailsAbstractActivity.this.finish();
				TeacherClassDetailsAbstractActivity.this.overridePendingTransition(
						R.anim.fragment_slide_right_enter,
						R.anim.fragment_slide_right_exit);
			} else {
				// This skips the dialog when the activity is gone or finishing, since a dialog
				// needs a live window.
				if (destroyed || TeacherClassDetailsAbstractActivity.this.isFinishing()) {
					return;
				}
				Dialog d = new AlertDialog.Builder(
						TeacherClassDetailsAbstractActivity.this)
						.setTitle("Error Leaving Class")
						.setMessage("Please try again.\n" + result)
						.setNeutralButton("Ok",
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item other than the overflow, for example the home button, closes the screen with
		// the slide-right animation and is not consumed.
		clz = getClz(this);
		boolean consume = false;
		switch (item.getItemId()) {
		case OVERFLOW_MENU:
			consume = true;
			break;
		default:
			this.finish();
			this.overridePendingTransition(R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_right_exit);
			break;
		}
		return consume;
	}

	private class AwesomePagerAdapter extends FragmentStatePagerAdapter {
		public AwesomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// This count must equal the number of tab labels, five.
			return 5;
		}

		@Override
		public Fragment getItem(int position) {
			// Positions 0 to 3 map in tab order, and any other position returns the announcements
			// fragment.
			return (position == 0 ? aboutFrag
					: position == 1 ? syllabusFrag
							: position == 2 ? scheduleFrag
							: position == 3 ? resourcesFrag
							: announcementsFrag);
		}

	}

	@Override
	public void onPageSelected(int position) {
		viewPagerPosition = position;
		// Invalidating the menu makes onCreateOptionsMenu run again, so the menu matches the new
		// page.
		this.invalidateOptionsMenu();
		// Each page sets its own title and tracked path, and position 4 and above fall to
		// Announcements.
		if (position == 0) {
			setCustomActionBarTitle("Class Details - About");
			App.getTracker(this).trackPageView(
					this, "/class/about");
		} else if (position == 1) {				
			setCustomActionBarTitle("Class Details - Syllabus");
			App.getTracker(this).trackPageView(
					this, "/class/syllabus");
		} else if (position == 2) {				
			setCustomActionBarTitle("Class Details - Schedule");
			App.getTracker(this).trackPageView(
					this, "/class/schedule");
		} else if (position == 3) {				
			setCustomActionBarTitle("Class Details - Resources");
			App.getTracker(this).trackPageView(
					this, "/class/resources");
		}  else {
			setCustomActionBarTitle("Class Details - Announcements");
			App.getTracker(this).trackPageView(
					this, "/class/announcements");
		}
	}

	public void showColorPicker(ColorEditText v) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// Adding to the back stack lets Back dismiss the picker dialog.
		ft.addToBackStack(null);
		// The class is reloaded before being passed in, so the picker works on the stored class
		// and not on a stale cache.
		updateClz(this);
		ColorPickerListDialogFragment newFragment = ColorPickerListDialogFragment
				.newInstance(v, "Pick a Color");
		newFragment.setClass(getClz(this));
		newFragment.show(ft, "dialog");
	}
}
