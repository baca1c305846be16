/*
 * A horizontal rule layout whose background is always set at inflation to a theme color chosen by
 * two XML flags.
 */
package com.brasato.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.renlavel.ui.ThemeColors;

import app.resources.ResourceStyleables;

public class HorizLine extends LinearLayoutCompat {

	public HorizLine(Context context, AttributeSet attrs) {
		super(context,attrs);
		applyLineColor(context, attrs, 0,0);
	}

	private void applyLineColor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		TypedArray t = context.obtainStyledAttributes(attrs, ResourceStyleables.horizLineAttrs, defStyleAttr, defStyleRes);
		boolean prop;
		// Flag 0 wins and gives the border color, and otherwise flag 1 gives the primary color.
		// With neither flag set the highlight color is used, so any background from the layout is
		// replaced.
		prop = t.getBoolean(0,false);
		if (prop) {
			this.setBackgroundColor(ThemeColors.getBorderColor(context));
		} else if (t.getBoolean(1,false))  {
			this.setBackgroundColor(ThemeColors.getPrimaryColor(context));
		} else {
			this.setBackgroundColor(ThemeColors.getHighlightColor(context));
		}
		t.recycle();
	}
}
