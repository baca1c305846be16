/*
 * Holds a calendar date as separate year, zero-based month and day fields, where -1 means unset,
 * and shows it as formatted text. Values come in through setYearMonthDay, setDate or a storage
 * string. They go out as a Date, a Calendar or a "year-MM-dd" storage string. The single-field
 * setters change the fields without refreshing the text.
 */
package com.brasato.util;

import android.content.Context;
import android.util.AttributeSet;

import app.common.AppUtils;

import java.util.Calendar;
import java.util.Date;

public class DateEditText extends ClickableEditText {
	String dialogTitle;
	int year = -1;
	int month = -1;
	int day = -1;
	Context context;

	public DateEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public Calendar getCalendarDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(getDate());
		return calendar;
	}

	public Date getDate() {
		// A date counts as set only with a positive year and day and a month of at least 0, so the
		// -1 defaults give null.
		if (year > 0 && month >= 0 && day > 0) {
			Calendar calendar = Calendar.getInstance();
			// Only the date is set, so the returned time keeps the current time of day from
			// getInstance.
			calendar.set(year, month, day);
			return calendar.getTime();
		} else {
			return null;
		}
	}

	public int getDay() {
		return day;
	}

	public String getDialogTitle() {
		if (dialogTitle != null) {
			return dialogTitle;
		} else {
			return "Set Date";
		}
	}

	public int getMonth() {
		return month;
	}

	public String getStorageFormat() {
		if (year > 0 && month >= 0 && day > 0) {
			// The month is kept zero-based, so month 0 and day 5 produce "-01-05" after the year.
			return year + "-" + AppUtils.padTwoDigits(month + 1) + "-" + AppUtils.padTwoDigits(day);
		} else {
			return null;
		}
	}

	public int getYear() {
		return year;
	}

	public void setDate(Calendar date) {
		setYearMonthDay(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	}

	public void setDateFromStorageString(String value) {
		// A literal "null" is treated like empty: fields and text stay as they were.
		if (value != null && !"".equals(value) && !"null".equals(value)) {
			// A colon marks a full timestamp, parsed as UTC and read back in the default time
			// zone. Otherwise the string is split on "-" and its one-based month is made
			// zero-based.
			if (value.indexOf(":") != -1) {
				Date date = AppUtils.parseUtcDate(value);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
			} else {
				String[] dateParts = value.split("-");
				year = Integer.parseInt(dateParts[0]);
				month = Integer.parseInt(dateParts[1]) - 1;
				day = Integer.parseInt(dateParts[2]);
			}
			setText(AppUtils.formatDayWithYear(context, getDate()));

		}
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setYearMonthDay(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
		setText(AppUtils.formatDayWithYear(context, getDate()));
	}

}
