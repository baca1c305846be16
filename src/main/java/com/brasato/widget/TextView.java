/*
 * A Material text view that, on inflation, always overwrites its text color with a theme color
 * chosen by XML flags.
 */
package com.brasato.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.renlavel.ui.ThemeColors;

import app.resources.ResourceStyleables;

public class TextView extends com.rey.material.widget.TextView {

	public TextView(Context context, AttributeSet attrs) {
		super(context,attrs);
		applyStyledColor(context, attrs, 0, 0);
	}

	private void applyStyledColor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		TypedArray t = context.obtainStyledAttributes(attrs, ResourceStyleables.textViewAttrs, defStyleAttr, defStyleRes);
		// Flags are tested in the order 46, 48, 47, 49, 45, and the first true one decides the
		// color. With none set the hint color is used, so any text color set in the layout is
		// replaced.
		if (t.getBoolean(46, false)) {
			setTextColor(ThemeColors.getThemeTextColor(context));
		} else if (t.getBoolean(48, false)) {
			setTextColor(ThemeColors.getSecondaryColor(context));
		} else if (t.getBoolean(47, false)) {
			setTextColor(ThemeColors.getPrimaryColor(context));
		} else if (t.getBoolean(49, false)) {
			setTextColor(ThemeColors.getAccentColor(context));
		} else if (t.getBoolean(45, false)) {
			setTextColor(ThemeColors.getSecondaryTextColor(context));
		} else {
			setTextColor(ThemeColors.getHintColor(context));
		}
		t.recycle();
	}
}
