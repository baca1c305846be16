/*
 * Builds a time-picker dialog fragment preset with an hour and minute, and calls a listener when
 * the positive action fires. Both factories go through create, which stores the listener and the
 * TimeEditText in static fields. Only the latest create call is therefore seen by callbacks and by
 * getTimeEditText. The builder override onTimeChanged records each new hour and minute it
 * receives, and onPositiveActionClicked hands mHour and minute to the listener.
 */
package com.renlavel.frags;

import android.os.Bundle;
import android.util.Log;

import com.brasato.util.TimeEditText;
import com.renlavel.App;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.TimePickerDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeDialogFragment extends DialogFragment
{
    static TimeSetListener timeListener = null;
    static TimeEditText timeEditText = null;
    static int hour, minute;
    public static String TAG = "TimeDialogFragment";

    public static TimeEditText getTimeEditText()
    {
        return timeEditText;
    }

    public static TimeDialogFragment newInstance(int defaultHour, int defaultMinute, TimeSetListener timeSetListener)
    {
        return create(null, defaultHour, defaultMinute, timeSetListener);
    }

    private static TimeDialogFragment create(TimeEditText timeEditText, int defaultHour, int defaultMinute, TimeSetListener timeSetListener)
    {
        TimeDialogFragment frag = new TimeDialogFragment();
        timeListener = timeSetListener;
        TimeDialogFragment.timeEditText = timeEditText;

        // The current time is the fallback; with no edit text and a -1 default, hour and minute
        // keep these values, but the builder is never given them.
        Calendar cal = Calendar.getInstance();
        hour = cal.get(GregorianCalendar.HOUR_OF_DAY);
        minute = cal.get(GregorianCalendar.MINUTE);

        // create dialog
        TimePickerDialog.Builder pickerBuilder = new TimePickerDialog.Builder()
        {
            @Override
            public void onNegativeActionClicked(DialogFragment fragment)
            {
            	if (App.debugLogging)
            		Log.d(TAG, "clicked negative action");
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment)
            {
            	if (App.debugLogging)
            		Log.d(TAG, "clicked positive action");
            	TimePickerDialog tpd = (TimePickerDialog)fragment.getDialog();
            	timeListener.onTimeSet(mHour, minute);
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onTimeChanged(int hour, int minuteInterval, int h, int m)
            {
                super.onTimeChanged(hour, minuteInterval, h, m);                
                this.mHour = h;
                minute = m;
            }
        };

        pickerBuilder.positiveAction("Ok").negativeAction("Cancel");
        
        // Example at 14:37 with an edit text whose hour is 9 and minute is -1: hour becomes 9 and
        // minute 0, not 37. A missing minute is reset to 0, while a missing hour keeps the current
        // one.
        if (timeEditText != null)
        {
            if (timeEditText.getHour() > -1)
                hour = timeEditText.getHour();
            if (timeEditText.getMinute() > -1)
                minute = timeEditText.getMinute();
            else
                minute = 0;
            pickerBuilder.minute(minute);
            pickerBuilder.hour(hour);
        }
        else if (defaultHour != -1 && defaultMinute != -1)
        {  
            // Reached only from the int factory, because the TimeEditText factory always passes -1
            // for both; either default being -1 skips the preset.
            hour = defaultHour;
            minute = defaultMinute;
            pickerBuilder.minute(minute);
            pickerBuilder.hour(hour);
        }

        frag.mBuilder = pickerBuilder;
        if (timeEditText != null)
        {
            Bundle args = new Bundle();
            args.putString("title", timeEditText.getDialogTitle());
            frag.setArguments(args);
        }
        return frag;
    }

    public static interface TimeSetListener
    {
        public void onTimeSet(int hour, int minute);
    }
    
    public static TimeDialogFragment newInstance(TimeEditText timeEditText, TimeSetListener timeSetListener)
    {
        return create(timeEditText, -1, -1, timeSetListener);
    }

}
