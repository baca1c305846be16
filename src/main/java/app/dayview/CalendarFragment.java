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

import com.rey.materialmyhw.widget.f_2;
import com.rey.materialmyhw.widget.g_2;

public class CalendarFragment extends Fragment
{
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Clears whatever the container already holds so only the picker remains.
        viewGroup.removeAllViews();
        Date date;
        if (this.r() != null) {
            date = AppUtils.parseDate(this.r().getString("dayKey"));
        }
        else {
            date = null;
        }
        // A missing or unparsable dayKey argument falls back to today.
        if (date == null) {
            date = new Date();
        }
        Calendar.getInstance().setTime(date);
        final g_2 datePicker = new g_2(this.n());
        datePicker.e(2131820985);
        // Selectable range runs 94348800000 ms (1092 days) before now to 157248000000 ms (1820
        // days) after now.
        datePicker.i(System.currentTimeMillis() - 94348800000L, System.currentTimeMillis() + 157248000000L);
        datePicker.setDate(date.getTime());
        datePicker.setOnDateChangedListener(new f_2.d_2() {
            @Override
            public void a(final int oldDay, final int oldMonth, final int oldYear, final int day, final int month, final int year) {
                if (App.debugLogging) {
                    // Fields are concatenated with no separator, so the logged value is only for
                    // reading by eye.
                    Log.d("CalendarFragment", "onSelectedDayChange:" + year + month + day);
                }
                ((CalendarActivity)CalendarFragment.this.n()).selectDay(AppUtils.formatDateKey(year, month, day));
            }
        });
        return datePicker;
    }
}
