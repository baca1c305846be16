/*
 * Lists the classes that meet on one day and opens the tapped class; the day key comes from the
 * "date" argument, or from BrasatoUtils.dayKey(null) when there is none. The static helpers turn a
 * Calendar into the three schedule keys (time, block, period) that MyHwStore.getClassesByDay
 * takes, and HomeworksAndClassesByDayListFragment reuses them. A tap goes through showDetails,
 * which picks an info dialog, the block day picker, an in-place details pane or a separate class
 * screen from the entry's flags and whether a visible details frame exists. The checked position
 * is saved under "curChoice" and restored when the view is rebuilt.
 */
package com.renlavel.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brasato.util.BrasatoUtils;
import com.brasato.widget.AlertDialog;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.classes.ClassDetailsFragment;
import com.renlavel.classtimes.HomeworksAndSchedulesListItemAdapter;
import com.renlavel.db.MyHwStore;
import com.renlavel.frags.TodaysBlockDayPickerListDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.Fragment;
import org.json.JSONObject;

public class ClassesByDayListFragment extends Fragment {

	private static final String LOG_TAG = "ClassesByDayListFragment";
	boolean mDualPane;
	public int mCurCheckPosition;
	public String curDay;
	String type;
	ListView list;
	public ArrayList<JSONObject> classes;
	/**
	 * Shared by every instance: each onCreateView gives its root view the current value and then
	 * increments it, starting at 1.
	 */
	static int id_cnt = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static ClassesByDayListFragment newInstance(String curday) {
		ClassesByDayListFragment f = new ClassesByDayListFragment();

		Bundle args = new Bundle();
		args.putString("date", curday);
		f.setArguments(args);

		return f;
	}

	/**
	 * Builds the three schedule keys for the day and loads its classes; the two calls differ only
	 * in the last flag, which is true when the day is today.
	 */
	public static ArrayList<JSONObject> getClassListForDay(Context c,
			String dayKey) {
		Calendar cal = BrasatoUtils.getCalFromKey(dayKey);
		String todaytimeschedkey = getTimeSchedKey(cal);
		String todayblockschedkey = getBlockSchedKey(cal);
		String todayperiodschedkey = getPeriodSchedKey(cal);
		ArrayList<JSONObject> classlist;
		if (DateUtils.isToday(cal.getTimeInMillis())) {
			classlist = MyHwStore.getClassesByDay(c, cal, todaytimeschedkey,
					todayblockschedkey, todayperiodschedkey, true);
		} else {
			classlist = MyHwStore.getClassesByDay(c, cal, todaytimeschedkey,
					todayblockschedkey, todayperiodschedkey, false);
		}
		return classlist;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getArguments() != null && getArguments().containsKey("date")) {
			this.curDay = getArguments().getString("date");
		} else {
			curDay = BrasatoUtils.dayKey(null);
		}
		// Loaded before the list is built, so the adapter and the click handler index into the
		// same list.
		this.classes = getClassListForDay(this.getActivity(), curDay);
		View v = inflater.inflate(R.layout.classes_by_day_listview_fragment,
				container, false);
		if (App.isDebug)
			Log.d(LOG_TAG, "getting classes by day: " + this.classes.size());
		list = (ListView) v.findViewWithTag("classeslist");
		list.setAdapter(new HomeworksAndSchedulesListItemAdapter(getActivity(),
				this.classes));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDetails(position, true);
			}
		});
		v.setId(id_cnt);
		id_cnt++;

		View detailsFrame = getActivity().findViewById(R.id.details);
		// Hiding the frame before mDualPane is computed means devices below API 11 always take the
		// single-pane path.
		if (detailsFrame != null && Build.VERSION.SDK_INT < 11) {
			detailsFrame.setVisibility(View.GONE);
		}
		mDualPane = detailsFrame != null
				&& detailsFrame.getVisibility() == View.VISIBLE;

		if (savedInstanceState != null) {
			// Restore last state for checked position.
			mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
		}

		// In dual pane the details fragment is rebuilt for the restored position each time the
		// view is created, since forceShow is true.
		if (mDualPane) {
			// In dual-pane mode, the list view highlights the selected item.
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// Make sure our UI is in the correct state.
			showDetails(mCurCheckPosition, true);
		}

		return v;
	}

	/**
	 * Returns null on Saturday and Sunday and when no block days are configured. Otherwise it
	 * returns "BD" plus a 1-based block number that cycles through the configured days, counted in
	 * weekdays from MyHwStore.blocksStartDate. With 4 block days and a count of 5, a day on or
	 * after the start, or today, gets 5 % 4 + 1 = 2, giving "BD2".
	 */
	public static String getBlockSchedKey(Calendar cal) {
		String todayblockschedkey = null;
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
				|| cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			// Do nothing, this is Sat or Sunday
			return todayblockschedkey;
		} else

		if (MyHwStore.blockSettingsDays != null) {
			int johnnyhavefaith = getNumberOfWeekdaysSinceBlocksStart(cal);

			if (!DateUtils.isToday(cal.getTimeInMillis())
					&& MyHwStore.blocksStartDate.getTimeInMillis() > cal
							.getTimeInMillis()) {
				// For a day other than today that lies before the block start, the cycle runs
				// backward: with 4 block days and a count of 5, 5 % 4 = 1 becomes 4 + 1 - 1 = 4,
				// giving "BD4"; a remainder of 0 maps to block 1.
				int dif = johnnyhavefaith % MyHwStore.blockSettingsDays.length();
				if (App.isDebug)
					Log.d(LOG_TAG, "Before Reverse Order -- This days block num:" + dif
							+ "  --days since block start day:"
							+ johnnyhavefaith);
				if (dif == 0) {
					dif = 1;
				} else {
					dif = MyHwStore.blockSettingsDays.length() + 1 - dif; //final block calc
				}
				if (App.isDebug)
					Log.d(LOG_TAG, "After Reverse Order -- This days block num:" + dif
							+ "  --days since block start day:"
							+ johnnyhavefaith);
				todayblockschedkey = "BD" + dif;
			} else {
				int dif = (johnnyhavefaith % MyHwStore.blockSettingsDays.length())
						+ 1;
				if (App.isDebug)
					Log.d(LOG_TAG, "This days block num:" + dif
							+ "  --days since block start day:"
							+ johnnyhavefaith);
				todayblockschedkey = "BD" + dif;
			}
		}
		return todayblockschedkey;
	}

	/**
	 * Counts working days between the block start date and cal using BrasatoUtils; the result
	 * drives the modulo in getBlockSchedKey.
	 */
	private static int getNumberOfWeekdaysSinceBlocksStart(Calendar cal) {
		Calendar blocksBeginCal = MyHwStore.blocksStartDate;

		if (App.isDebug)
			Log.d(LOG_TAG, "Getting working days between "
					+ blocksBeginCal.getTime().toString() + " and "
					+ cal.getTime().toString());

		return BrasatoUtils.getWorkingDaysBetweenTwoDates(
				blocksBeginCal.getTime(), cal.getTime());
	}

	public static String getPeriodSchedKey(Calendar cal) {
		return _getSchedKey(cal, ("P"));
	}

	public static String getTimeSchedKey(Calendar cal) {
		return _getSchedKey(cal, ("T"));
	}

	/**
	 * Builds type + "W1" + a three-letter weekday, so "T" on a Tuesday gives "TW1TUE"; the week
	 * part is always "W1".
	 */
	private static String _getSchedKey(Calendar cal, String type) {
		int javaweekdaynum = cal.get(Calendar.DAY_OF_WEEK);
		String ret = type + "W1";
		if (javaweekdaynum == Calendar.MONDAY) {
			ret += "MON";
		} else if (javaweekdaynum == Calendar.TUESDAY) {
			ret += "TUE";
		} else if (javaweekdaynum == Calendar.WEDNESDAY) {
			ret += "WED";
		} else if (javaweekdaynum == Calendar.THURSDAY) {
			ret += "THU";
		} else if (javaweekdaynum == Calendar.FRIDAY) {
			ret += "FRI";
		} else if (javaweekdaynum == Calendar.SATURDAY) {
			ret += "SAT";
		} else if (javaweekdaynum == Calendar.SUNDAY) {
			ret += "SUN";
		}
		return ret;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreateView to restore the checked item.
		outState.putInt("curChoice", mCurCheckPosition);
	}

	/**
	 * Helper function to show the details of a selected item, either by
	 * displaying a fragment in-place in the current UI, or starting a whole new
	 * activity in which it is displayed.
	 */
	void showDetails(int index, boolean forceShow) {
		// Recorded before branching, so the position is saved even when a dialog is shown instead
		// of details.
		mCurCheckPosition = index;
		JSONObject clz = this.classes.get(index);
		String classid = clz.optString("_i");
		// Set for every tapped entry, including empty ones, before the branch is chosen.
		ClassesActivity.selectedClassId = classid;
		// Checks run in order: an empty placeholder gets an info dialog, then an entry with a
		// non-empty _notthisblockday value opens the block day picker, then dual pane or a
		// separate screen.
		if (clz.optBoolean("_isempty")) {
			Dialog d = new AlertDialog.Builder(getActivity())
					.setTitle("Adding Class Times")
					.setMessage(
							"You can manage class times by visiting the class page.")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();
			d.show();
		} else if (!("".equals(clz.optString("_notthisblockday")))) {
			// The picker is added to the back stack and always receives fromIndex false from this
			// list.
			FragmentTransaction ft = getActivity().getSupportFragmentManager()
					.beginTransaction();
			ft.addToBackStack(null);
			TodaysBlockDayPickerListDialogFragment newFragment = TodaysBlockDayPickerListDialogFragment
					.newInstance();
			Bundle args = new Bundle();
			args.putBoolean("fromIndex", false);
			newFragment.setArguments(args);
			newFragment.show(ft, "dialog");
		} else if (mDualPane) {
			// We can display everything in-place with fragments, so update
			// the list to highlight the selected item and show the data.
			list.setItemChecked(index, true);

			ClassDetailsFragment details = (ClassDetailsFragment) getFragmentManager()
					.findFragmentById(R.id.details);
			// Every call in this file passes forceShow true, so the details fragment is replaced
			// even when one is already showing.
			if (details == null || forceShow) {
				// Make new fragment to show this selection.
				details = ClassDetailsFragment.newInstance(classid);

				// Execute a transaction, replacing any existing fragment
				// with this one inside the frame.
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.replace(R.id.details, details);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
			}
		} else {
			// Otherwise open the class in its own screen.
			if (clz.optBoolean("_isTeacher", false)) {
				// The _isTeacher flag defaults to false, so entries without it go through
				// openViewClass.
				NavDialogUtils.openTeacherClass(getActivity(), classid);
			} else {
				NavDialogUtils.openViewClass(getActivity(), classid);
			}

		}
	}
}
