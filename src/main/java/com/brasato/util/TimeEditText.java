/*
 * Holds a time of day as hour and minute, where -1 means unset, and shows it as formatted text.
 * setHourMinute and setTimeFromStorageString refresh the text. setHour and setMinute only change
 * the fields, so getFormattedTime can differ from what is displayed.
 */
package com.brasato.util;

import android.content.Context;
import android.util.AttributeSet;

import app.common.AppUtils;

import java.util.Calendar;
import java.util.Date;

public class TimeEditText extends ClickableEditText {
	String dialogTitle;
	int hour = -1;
	int minute = -1;
	Context context;
	
	
	public TimeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Pads only single digits, so 7 becomes "07" and 12 stays "12".
	 */
	private String padTwoDigits(int num) {
		return (num >= 10 ? "" + num : "0" + num);
	}
	public String getDialogTitle() {
		if (dialogTitle != null) {
			return dialogTitle;
		} else {
			return "Set Time";
		}
	}
	
	public String getFormattedTime() {
		// Both parts must be set; hour 9 and minute 5 give "09:05".
		if (hour >= 0 && minute >= 0) {
			return padTwoDigits(hour) + ":" + padTwoDigits(minute);
		} else {
			return null;
		}
	}
	
	public int getHour() {
		return hour;
	}
	public int getMinute() {
		return minute;
	}
	
	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}
	
	public void setHour(int hour) {
		this.hour = hour;
	}
	
	public void setMinute(int minute) {
		this.minute = minute;
	}
	
	public void setTimeFromStorageString(String value) {
		if (value != null && !"".equals(value) ) {
			// The value is parsed as a UTC timestamp, but the hour and minute are read in the
			// device's default time zone, and the date part is dropped.
			Date date = AppUtils.parseUtcDate(value);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			setHourMinute(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		}
	}
	public void setHourMinute(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
		setText(AppUtils.formatTimeOfDay(context, hour, minute));
	}
}
