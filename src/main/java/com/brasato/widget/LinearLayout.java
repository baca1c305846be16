/*
 * A linear layout that themes itself from XML flags and routes touches and clicks through one
 * ripple helper per view. Both constructors run applyAttributes first, which resolves a
 * translucent tint, creates the helper and may set a background. After that, baseStyle records the
 * resolved style id. onTouchEvent and setOnClickListener later reuse the same helper, and
 * onDetachedFromWindow cancels its ripple.
 */
package com.brasato.widget;

import com.rey.material.drawable.RippleDrawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.renlavel.ui.ThemeColors;
import com.rey.material.widget.RippleManager;

import app.resources.ResourceStyleables;

import com.rey.material.app.ThemeManager;

/**
 * Wraps touches and clicks in a single ripple helper, and can put a new background inside an
 * existing RippleDrawable.
 */
public class LinearLayout extends LinearLayoutCompat  {
    protected int minColor=Integer.MIN_VALUE;
    /**
     * The value -1 marks that no tint has been resolved yet, and resolveTintColor treats any
     * negative value as unset.
     */
    protected int tintColor = -1;
    protected int baseStyle;

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public LinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defRestyle) {
        applyAttributes(context, attrs, defStyleAttr, defRestyle);
        baseStyle = ThemeManager.getStyleId(context, attrs, defStyleAttr, defRestyle);
    }

    protected void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray t = context.obtainStyledAttributes(attrs, ResourceStyleables.linearLayoutAttrs, defStyleAttr, defStyleRes);
        // Tint flags are tried in the order 2, 4, 3, with the accent color as the fallback, so
        // tintColor is always set once a constructor finishes.
        if (t.getBoolean(2, false)) {
            tintColor = ThemeColors.buildColorWithPrefix(ThemeColors.getThemeTextColor(context), "33");
        } else if (t.getBoolean(4, false)) {
            tintColor = ThemeColors.buildColorWithPrefix(ThemeColors.getSecondaryColor(context), "33");
        } else if (t.getBoolean(3, false)) {
            tintColor = ThemeColors.buildColorWithPrefix(ThemeColors.getPrimaryColor(context), "33");
        } else {
            tintColor = ThemeColors.buildColorWithPrefix(ThemeColors.getAccentColor(context), "33");
        }
        // The helper is created here; the ripple's look comes from the view's ripple style, so the
        // color argument of getClickHelper is not used.
        getClickHelper(tintColor).onCreate(this, context, attrs, defStyleAttr, defStyleRes);

        // Flag 1 takes precedence over flag 0. With neither flag set, the background from
        // inflation stays.
        if ((t.getBoolean(1, false))) {
            setBackgroundColor(ThemeColors.getIconColor(context));
        } else if ((t.getBoolean(0, false))) {
            setBackgroundColor(ThemeColors.getLightBackgroundColor(context));
        }
        t.recycle();
    }

    // Falls back to a translucent accent color while no tint has been resolved
    int resolveTintColor(Context context) {
        // A color whose alpha byte is 0x80 or more is a negative int, so it also fails this test
        // and the fallback color is rebuilt on each call.
        if (tintColor >= 0) {
            return tintColor;
        }
        return ThemeColors.buildColorWithPrefix(ThemeColors.getAccentColor(context), "33");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any ripple still running on this view once the view leaves the window.
        RippleManager.cancelRipple(this);
    }

    private RippleManager clickHelper;
    /**
     * The lock is on the RippleManager class and is shared by every instance.
     */
    protected RippleManager getClickHelper(int color) {
        // The helper is created lazily on first use, and every later call returns that same
        // instance whatever color is passed.
        if (clickHelper == null) {
            synchronized (RippleManager.class) {
                if (clickHelper == null) clickHelper = new RippleManager();
            }
        }
        return clickHelper;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so that normal press handling still happens. The helper call sits left
        // of the ||, so it sees every event, and the event counts as consumed if either handler
        // accepts it.
        boolean result = super.onTouchEvent(event);
        return getClickHelper(resolveTintColor(getContext())).onTouchEvent(this, event) || result;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        Drawable existing = getBackground();
        // While the current background is a ripple, a plain drawable becomes the ripple's inner
        // background instead of replacing it. A new ripple, or any drawable when no ripple is
        // present, replaces the background as usual.
        if (existing instanceof RippleDrawable) {
            if (!(background instanceof RippleDrawable)) {
                ((RippleDrawable) existing).setBackgroundDrawable(background);
                return;
            }
        }
        super.setBackgroundDrawable(background);
    }

    @Override
    public void setOnClickListener(final View.OnClickListener l) {
        RippleManager clickHelper = getClickHelper(resolveTintColor(getContext()));
        // The helper stores the caller's listener and then registers itself through the recursive
        // call, which lands in this branch, so every click passes through the helper. A null
        // listener is handed to the helper in the same way, and the helper stays registered.
        if (l == clickHelper) {
            super.setOnClickListener(l);
        } else {
            clickHelper.setOnClickListener(l);
            setOnClickListener(clickHelper);
        }
    }
}
