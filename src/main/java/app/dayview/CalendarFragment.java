/*
 * Shows a date picker that starts on the day passed in the arguments and hands each newly picked
 * day to the host CalendarActivity. The initial date comes from the dayKey argument and falls back
 * to the current time when the argument is absent or cannot be parsed. The selectable range is set
 * relative to the current time.
 */
package app.dayview;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renlavel.App;
import com.renlavel.activities.CalendarActivity;

import app.common.AppUtils;

import java.util.Calendar;
import java.util.Date;

import com.rey.material.widget.DatePicker;

public class CalendarFragment extends Fragment
{
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Empties the container before building and returning the picker.
        viewGroup.removeAllViews();
        Date date;
        if (this.getArguments() != null) {
            date = AppUtils.parseDate(this.getArguments().getString("dayKey"));
        }
        else {
            date = null;
        }
        if (date == null) {
            date = new Date();
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        final DatePicker datePicker = new DatePicker(this.getActivity());
        datePicker.applyStyle(2131820985);
        final Calendar min = Calendar.getInstance();
        // The range is measured from the current clock, not from the initial date, using fixed
        // millisecond spans before and after now.
        min.setTimeInMillis(System.currentTimeMillis() - 94348800000L);
        final Calendar max = Calendar.getInstance();
        max.setTimeInMillis(System.currentTimeMillis() + 157248000000L);
        // setDateRange and setDate take day, month and year in that order, with the month passed
        // straight from Calendar.MONTH.
        datePicker.setDateRange(min.get(Calendar.DAY_OF_MONTH), min.get(Calendar.MONTH), min.get(Calendar.YEAR), max.get(Calendar.DAY_OF_MONTH), max.get(Calendar.MONTH), max.get(Calendar.YEAR));
        datePicker.setDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        // Each change sends only the new day, formatted by AppUtils.formatDateKey, to
        // CalendarActivity.showDay; the host must be a CalendarActivity or the cast fails.
        datePicker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(final int oldDay, final int oldMonth, final int oldYear, final int day, final int month, final int year) {
                if (App.debugLogging) {
                    Log.d("CalendarFragment", "onSelectedDayChange:" + year + month + day);
                }
                ((CalendarActivity)CalendarFragment.this.getActivity()).showDay(AppUtils.formatDateKey(year, month, day));
            }
        });
        return datePicker;
    }
}
