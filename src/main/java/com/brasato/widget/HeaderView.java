/*
 * A Material text view that, on inflation, may replace its text color with a theme color chosen by
 * flags in its XML attributes.
 */
package com.brasato.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.renlavel.ui.ThemeColors;

import app.resources.ResourceStyleables;

public class HeaderView extends com.rey.material.widget.TextView {

    public HeaderView(Context context, AttributeSet attrs) {
        super(context,attrs);

        applyStyledColor(context, attrs, 0, 0);
    }

    private void applyStyledColor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray t = context.obtainStyledAttributes(attrs, ResourceStyleables.headerViewAttrs, defStyleAttr, defStyleRes);
        boolean prop;
        // Flags are checked in the order 0, 2, 1, and the first true one decides the color. If
        // none is set, the color from inflation is kept.
        prop = t.getBoolean(0,false);
        if (prop) {
            setTextColor(ThemeColors.getThemeTextColor(context));
        } else if (t.getBoolean(2,false))  {
            setTextColor(ThemeColors.getSecondaryColor(context));
        } else if (t.getBoolean(1,false)) {
            setTextColor(ThemeColors.getPrimaryColor(context));
        } // else leave well alone
        t.recycle();
    }
}
