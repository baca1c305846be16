/*
 * Shows one day's homework followed by its classes in a single sticky-header list, loading the
 * classes with the schedule keys from ClassesByDayListFragment. A tap opens the item's details
 * activity, using dialog-style activities on tablets, or opens the block day picker for a class
 * flagged _notthisblockday. A long press toggles completion of a homework entry. The fromIndex
 * flag, set by a constructor, is kept in the saved state and decides whether details open with a
 * "fromindex" or a "fromcal" extra.
 */
package com.renlavel.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.brasato.util.BrasatoUtils;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.classes.TeacherClassDetailsActivity;
import com.renlavel.classes.TeacherClassDetailsDialogActivity;
import com.renlavel.classes.view.ClassDetailsActivity;
import com.renlavel.classes.view.ClassDetailsDialogActivity;
import com.renlavel.classtimes.HomeworksAndSchedulesListItemAdapter;
import com.renlavel.db.MyHwStore;
import com.renlavel.frags.TodaysBlockDayPickerListDialogFragment;
import com.renlavel.homework.expandable.HomeworkExpandableListFragment;
import com.renlavel.homework.view.ViewHomeworkActivity;
import com.renlavel.homework.view.ViewHomeworkDialogActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.json.JSONObject;

public class HomeworksAndClassesByDayListFragment extends Fragment {

	boolean mDualPane;
	public int mCurCheckPosition;
	public String curDay;
	String type;
	public ArrayList<JSONObject> objects;
	boolean fromIndex = false;
	StickyListHeadersListView stickyList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Falls back to the constructor's value when the key is absent.
			this.fromIndex = savedInstanceState.getBoolean("fromIndex", this.fromIndex);
		}
	}

	public HomeworksAndClassesByDayListFragment() {
		this.fromIndex = false;
	}

	/**
	 * This constructor's flag is kept in the saved instance state, so a fragment recreated by the
	 * system with the no-argument constructor restores fromIndex in onCreate.
	 */
	public HomeworksAndClassesByDayListFragment(boolean fromIndex) {
		this.fromIndex = fromIndex;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getArguments() != null && getArguments().containsKey("date")) {
			this.curDay = getArguments().getString("date");
		} else {
			curDay = BrasatoUtils.dayKey(Calendar.getInstance());
		}

		Calendar cal = BrasatoUtils.getCalFromKey(curDay);
		String todaytimeschedkey = ClassesByDayListFragment
				.getTimeSchedKey(cal);
		String todayblockschedkey = ClassesByDayListFragment
				.getBlockSchedKey(cal);
		String todayperiodschedkey = ClassesByDayListFragment
				.getPeriodSchedKey(cal);

		// Homework is added before classes, and the positions passed to the click listeners index
		// straight into this list.
		this.objects = new ArrayList<JSONObject>();
		objects.addAll(MyHwStore.getHomeworksByDay(getActivity(), curDay));
		// Only the last flag differs, and it is true when the viewed day is today.
		if (DateUtils.isToday(cal.getTimeInMillis())) {
			objects.addAll(MyHwStore.getClassesByDay(getActivity(), cal,
					todaytimeschedkey, todayblockschedkey, todayperiodschedkey,
					true));
		} else {
			objects.addAll(MyHwStore.getClassesByDay(getActivity(), cal,
					todaytimeschedkey, todayblockschedkey, todayperiodschedkey,
					false));
		}

		View v = inflater.inflate(R.layout.homework_by_day_fragment, container,
				false);
		stickyList = (StickyListHeadersListView) v;

		stickyList.setAdapter(new HomeworksAndSchedulesListItemAdapter(
				getActivity(), this.objects));
		stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDetails(position, true);
			}

		});

		stickyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos,
					long arg) {
				boolean handled = false;
				JSONObject object = HomeworksAndClassesByDayListFragment.this.objects
						.get(pos);
				// Empty placeholders and classes not meeting on this block day are ignored, and
				// the long press is reported as unhandled.
				if (!(object.optBoolean("_isempty"))
						&& "".equals(object.optString("_notthisblockday"))) {
					// The id comes from "i", or from "_i" when "i" is absent or empty.
					String hwkid = object.optString("i");
					if ("".equals(hwkid)) {
						hwkid = object.optString("_i");
					}
					Intent intent = new Intent();
					// Only entries with _groupId 1 are looked up as homework; if no homework is
					// found, handled stays false.
					if (object.optLong("_groupId") == 1) {
						JSONObject hwk = MyHwStore.getHomeworkById(
								getActivity(), hwkid);
						if (hwk != null) {
							HomeworkExpandableListFragment.toggleHwkComplete(v,
									hwk);
							handled = true;
						}
					}
				}
				return handled;
			}
		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("fromIndex", fromIndex);
	}

	/**
	 * Opens the selected homework or class, or the block day picker when the
	 * class does not meet on this block day.
	 */
	void showDetails(int index, boolean forceShow) {
		mCurCheckPosition = index;
		JSONObject object = this.objects.get(index);

		// Taps on empty placeholders do nothing.
		if (!object.optBoolean("_isempty")) {
			if (!("".equals(object.optString("_notthisblockday")))) {
				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();
				ft.addToBackStack(null);
				TodaysBlockDayPickerListDialogFragment newFragment = TodaysBlockDayPickerListDialogFragment
						.newInstance();
				Bundle args = new Bundle();
				// Passes this fragment's own fromIndex on to the picker, where
				// ClassesByDayListFragment always passes false.
				args.putBoolean("fromIndex", fromIndex);
				newFragment.setArguments(args);
				newFragment.show(ft, "dialog");
			} else {
				// a homework or a class: open its details

				String hwkid = object.optString("i");
				if ("".equals(hwkid)) {
					hwkid = object.optString("_i");
				}
				Intent intent = new Intent();
				// A _groupId of 1 opens a homework view; any other value is treated as a class,
				// and its id is stored as the selected class id.
				if (object.optLong("_groupId") == 1) {
					if (BrasatoUtils.isTablet(getActivity())) {
						intent.setClass(getActivity(),
								ViewHomeworkDialogActivity.class);
					} else {
						intent.setClass(getActivity(), ViewHomeworkActivity.class);
					}
				} else {
					ClassesActivity.selectedClassId = hwkid;
					if (object.optBoolean("_isTeacher", false)) {
						if (BrasatoUtils.isTablet(this.getActivity())) {
							intent.setClass(getActivity(),
									TeacherClassDetailsDialogActivity.class);
						} else {
							intent.setClass(getActivity(),
									TeacherClassDetailsActivity.class);
						}
					} else {
						if (BrasatoUtils.isTablet(this.getActivity())) {
							intent.setClass(getActivity(),
									ClassDetailsDialogActivity.class);
						} else {
						intent.setClass(getActivity(), ClassDetailsActivity.class);
						}
					}
				}

				// The target activity gets the day key, the origin flag, the list position and the
				// entry id.
				intent.putExtra("dayKey", curDay);
				if (this.fromIndex) {
					intent.putExtra("fromindex", true);
				} else {
					intent.putExtra("fromcal", true);
				}
				intent.putExtra("index", index);
				intent.putExtra("id", hwkid);
				NavDialogUtils.openActivity(getActivity(), intent);
			}
		}
	}
}
