/*
 * Builds a date-picker dialog fragment preset with an initial date, and reports the chosen values
 * to a listener when the positive action fires. Both factory methods go through create, which
 * stores the listener and the target DateEditText in static fields shared by every instance. Only
 * the most recent create call is therefore seen by callbacks and by getDateEditText. The builder
 * carrying the initial date is attached to the fragment through mBuilder before the fragment is
 * returned.
 */
package com.renlavel.frags;

import android.os.Bundle;

import com.brasato.util.DateEditText;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateDialogFragment extends DialogFragment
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
            frag.setArguments(args);
        }

        // create date picker dialog
        DatePickerDialog.Builder pickerBuilder = new DatePickerDialog.Builder()
        {
            // Keeps the new year, month and day in the builder fields mYear, mMonth and mDay so
            // that onPositiveActionClicked can pass them on later.
            @Override
            public void onDateChanged(int oldDay, int oldMonth, int oldYear, int newDay, int newMonth, int newYear)
            {
                super.onDateChanged(oldDay, oldMonth, oldYear, newDay, newMonth, newYear);
                mYear = newYear;
                mMonth = newMonth;
                mDay = newDay;
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment)
            {
                super.onNegativeActionClicked(fragment);
            }

            // On the positive action the listener receives mYear, mMonth and mDay as year, month
            // and day; a null listener is skipped and super.onPositiveActionClicked still runs.
            @Override
            public void onPositiveActionClicked(DialogFragment fragment)
            {
                if (dateListener != null)
                    dateListener.onDateSet(mYear, mMonth, mDay);
                
                super.onPositiveActionClicked(fragment);
            }
        };

        pickerBuilder.positiveAction("Ok").negativeAction("Cancel");

        pickerBuilder.dateRange(1, 1, 1915, 1, 1, 2035);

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
            pickerBuilder.date(dayOfMonth, month, year);
        }
        else
        {
            // With no date available, today's date from the default calendar is used, passed to date
            // in the same day, month, year order.
            Calendar cal = Calendar.getInstance();
            year = cal.get(GregorianCalendar.YEAR);
            month = cal.get(GregorianCalendar.MONTH);
            dayOfMonth = cal.get(GregorianCalendar.DAY_OF_MONTH);
            pickerBuilder.date(dayOfMonth, month, year);
        }

        frag.mBuilder = pickerBuilder;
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
