/*
 * Shows a calendar view opened at the day given by the "dayKey" argument, falling back to the
 * current date when no date comes from it. Each day the user selects is turned into a day key and
 * passed to the hosting CalendarActivity so it can refresh its homework and class lists.
 */
package com.renlavel.calendar;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.brasato.util.BrasatoUtils;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.activities.CalendarActivity;

import java.util.Calendar;
import java.util.Date;

import net.simonvt.widget.HwkDueCalendarView;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class CalendarFragment extends Fragment {

	protected static final String LOG_TAG = "CalendarFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.calendar_fragment, container, false);
		// The inflated layout's root is itself the calendar view, so the cast applies to the view
		// that is returned.
		HwkDueCalendarView cal = (HwkDueCalendarView) v;
		Date dt = null;
		if (this.getArguments() != null)
			dt = BrasatoUtils.getDateFromKey(this.getArguments().getString(
					"dayKey"));

		if (dt == null) {
			dt = new Date();
		}
		Calendar startDay = Calendar.getInstance();
		startDay.setTime(dt);
		// The view is both set to the date and scrolled to it, using a Calendar built from the
		// same Date.
		cal.setDate(dt.getTime());
		cal.goTo(startDay, false, true, true, true);

		cal.setOnDateChangeListener(new HwkDueCalendarView.OnDateChangeListener() {
			public void onSelectedDayChange(HwkDueCalendarView view, int year,
					int month, int dayOfMonth) {
				if (App.isDebug)
					Log.d(LOG_TAG, "onSelectedDayChange:" + year + month
							+ dayOfMonth);
				String dayKey = BrasatoUtils.dayKey(year, month, dayOfMonth);
				// The host must be a CalendarActivity, or this cast fails on every selection.
				CalendarActivity act = (CalendarActivity) getActivity();
				act.updateHomeworkAndClassesList(dayKey);
			}
		});

		return v;
	}

}
