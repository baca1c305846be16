/*
 * Builds a date-picker dialog fragment preset with an initial date, and reports the chosen values
 * to a listener when the positive action fires. Both factory methods go through create, which
 * stores the listener and the target DateEditText in static fields shared by every instance. Only
 * the most recent create call is therefore seen by callbacks and by getDateEditText. The builder
 * carrying the initial date is attached to the fragment through E0 before the fragment is
 * returned.
 */
package com.renlavel.frags;

import android.os.Bundle;

import com.brasato.util.DateEditText;
import com.rey.materialmyhw.app.DatePickerDialog;
import com.rey.materialmyhw.app.a_2;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateDialogFragment extends a_2
{
    static DateSetListener dateListener = null;
    static DateEditText dateEditText = null;
    /**
     * Holds the last initial date as read from Calendar; the month is zero-based, so March is
     * stored as 2.
     */
    static int year, month, dayOfMonth;

    public static DateEditText getDateEditText()
    {
        return dateEditText;
    }

    public static DateDialogFragment newInstance(DateEditText dateEditText, DateSetListener dateSetListener)
    {
        return create(dateEditText, null, dateSetListener);
    }

    private static DateDialogFragment create(DateEditText dateEditText, Date defaultDate, DateSetListener dateSetListener)
    {
        DateDialogFragment frag = new DateDialogFragment();
        dateListener = dateSetListener;
        DateDialogFragment.dateEditText = dateEditText;

        if (dateEditText != null)
        {
            Bundle args = new Bundle();
            args.putString("title", dateEditText.getDialogTitle());
            frag.B1(args);
        }

        // create date picker dialog
        DatePickerDialog.Builder pickerBuilder = new DatePickerDialog.Builder()
        {
            // Keeps type, spinnerLevel and level in the builder fields A, z and y so that f can
            // pass them on later.
            @Override
            public void a(int minuend, int min, int max, int level, int spinnerLevel, int type)
            {
                super.a(minuend, min, max, level, spinnerLevel, type);
                A = type;
                z = spinnerLevel;
                y = level;
            }

            @Override
            public void c(a_2 fragment)
            {
                super.c(fragment);
            }

            // On the positive action the listener receives A, z and y as year, month and day; a
            // null listener is skipped and super.f still runs.
            @Override
            public void f(a_2 fragment)
            {
                if (dateListener != null)
                    dateListener.onDateSet(A, z, y);
                
                super.f(fragment);
            }
        };

        pickerBuilder.q("Ok").k("Cancel");

        pickerBuilder.t(1, 1, 1915, 1, 1, 2035);

        // The edit text's date is used whenever an edit text is given, even if that date is null,
        // and defaultDate is then ignored; only without an edit text does defaultDate apply.
        Date defDate = null;
        if (dateEditText != null)
        {
            defDate = dateEditText.getDate();
        }
        else
        {
            defDate = defaultDate;
        }

        if (defDate != null)
        {
            Calendar gc = Calendar.getInstance();
            gc.setTime(defDate);

            year = gc.get(GregorianCalendar.YEAR);
            month = gc.get(GregorianCalendar.MONTH);
            dayOfMonth = gc.get(GregorianCalendar.DAY_OF_MONTH);
            pickerBuilder.s(dayOfMonth, month, year);
        }
        else
        {
            // With no date available, today's date from the default calendar is used, passed to s
            // in the same day, month, year order.
            Calendar cal = Calendar.getInstance();
            year = cal.get(GregorianCalendar.YEAR);
            month = cal.get(GregorianCalendar.MONTH);
            dayOfMonth = cal.get(GregorianCalendar.DAY_OF_MONTH);
            pickerBuilder.s(dayOfMonth, month, year);
        }

        frag.E0 = pickerBuilder;
        return frag;
    }

    public static interface DateSetListener
    {
        public void onDateSet(int year, int monthOfYear, int dayOfMonth);
    }

    public static DateDialogFragment newInstance(Date defaultDate, DateSetListener dateSetListener)
    {
        return create(null, defaultDate, dateSetListener);
    }
}
