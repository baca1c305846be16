/*
 * Recolors a toolbar's icons, texts and menu item drawables with one color, and applies that color
 * again after every layout pass. tintToolbar hands each direct child to tintView, which recurses
 * through view groups, and then sets the title and subtitle colors. The color is kept in
 * itemColor. setItemColor stores it and tints at once, and onLayout repeats the tint so that views
 * laid out later get the same color.
 */
package com.brasato.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.renlavel.App;

public class CustomToolbar extends Toolbar {
	int itemColor;

	Context activityContext;

	public CustomToolbar(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	/**
	 * One SRC_IN filter is built and shared by every child, so each drawable keeps its own alpha
	 * shape but takes the given color.
	 */
	public static void tintToolbar(Toolbar tb, int color, Activity a) {
		ColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
		for (int i = 0; i < tb.getChildCount(); i++) {
			final View v = tb.getChildAt(i);
			tintView(v, colorFilter, color);
		}
		tb.setTitleTextColor(color);
		tb.setSubtitleTextColor(color);
	}

	// Recursively applies the color to icons and texts of the view and its children
	public static void tintView(View v, ColorFilter colorFilter, int color) {
		// An ImageButton is also an ImageView, so both branches run for it. setAlpha(255) clears
		// any earlier fade so the tint shows at full strength.
		if (v instanceof ImageButton) {
			ImageButton ib = ((ImageButton) v);
			ib.getDrawable().setAlpha(255);
			ib.getDrawable().setColorFilter(colorFilter);
		}
		if (v instanceof ImageView) {
			ImageView iv = ((ImageView) v);
			iv.getDrawable().setAlpha(255);
			iv.getDrawable().setColorFilter(colorFilter);
		}
		if (v instanceof AutoCompleteTextView) {
			AutoCompleteTextView tv = (AutoCompleteTextView) v;
			tv.setTextColor(color);
		}
		if (v instanceof android.widget.TextView) {
			android.widget.TextView tv = (android.widget.TextView) v;
			tv.setTextColor(color);
		}
		if (v instanceof android.widget.EditText) {
			android.widget.EditText et = (android.widget.EditText) v;
			et.setTextColor(color);
		}
		if (v instanceof ViewGroup) {
			for (int j = 0; j < ((ViewGroup)v).getChildCount(); j++) {
				View vg = ((ViewGroup) v).getChildAt(j);
				tintView(vg, colorFilter, color);
			}
		}
		// ActionMenuView is a ViewGroup, so its children were already recursed above. This pass
		// also filters the compound drawables of menu item views and skips null slots.
		if (v instanceof ActionMenuView) {
			for (int j = 0; j < ((ActionMenuView) v).getChildCount(); j++) {
				final View innerView = ((ActionMenuView) v).getChildAt(j);
				if (innerView instanceof ActionMenuItemView) {
					int drawablesCount = ((ActionMenuItemView) innerView).getCompoundDrawables().length;
					for (int k = 0; k < drawablesCount; k++) {
						if (((ActionMenuItemView) innerView).getCompoundDrawables()[k] != null) {
							((ActionMenuItemView) innerView).getCompoundDrawables()[k].setColorFilter(colorFilter);
						}
					}
				}
			}
		}

	}

	/**
	 * itemColor is 0 until setItemColor runs, so a layout before that tints with a fully
	 * transparent color.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (App.debugLogging) Log.d("CustomToolbar", "onLayout");
		super.onLayout(changed, l, t, r, b);
		tintToolbar(this, itemColor, (Activity) activityContext);
	}

	public void setItemColor(int color) {
		itemColor = color;
		tintToolbar(this,itemColor, (Activity) activityContext);
	}
}
