package ui.colors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import theme.AttrResolver;

public abstract class ThemeColors {

    /**
     * Multiply a color's alpha channel by a fraction (0-255).
     */
    public static int multiplyAlpha(int color, int alpha) {
        // Scales the existing alpha rather than replacing it. Integer division truncates: alpha
        // 200 with factor 128 gives 200*128/255 = 100. Factor 255 leaves the color unchanged and 0
        // makes it fully transparent.
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, (Color.alpha(color) * alpha) / 255);
    }

    /**
     * Resolve by attribute ID, with fallback.
     */
    public static int getColorOr(Context c, int attrId, int fallback) {
        // A null result means the attribute did not resolve, and only then is the fallback used.
        Integer color = resolveColor(c, attrId);
        return color != null ? color : fallback;
    }

    /**
     * Resolve a required color attribute by ID, passing its name to the resolver.
     */
    public static int getColorByName(Context c, int attrId, String attrName) {
        // Unlike getColorOr, there is no fallback here.
        return resolveValue(c, AttrResolver.resolveOrThrow(c, attrId, attrName));
    }

    /**
     * Resolve a required color attribute by ID from a view's context.
     */
    public static int getViewColor(View v, int attrId) {
        Context c = v.getContext();
        return resolveValue(c, AttrResolver.resolveOrThrow(v, attrId));
    }

    /**
     * Resolve the theme attribute for the view, returning the fallback if no attribute exists.
     */
    public static int getViewColorOr(View v, int attrId, int fallback) {
        return getColorOr(v.getContext(), attrId, fallback);
    }

    /**
     * Safe resolution - returns null if the attribute isn't defined in the theme.
     */
    public static Integer resolveColor(Context c, int attrId) {
        TypedValue tv = AttrResolver.resolve(c, attrId);
        if (tv == null) return null;
        return resolveValue(c, tv);
    }

    /**
     * Resolve a ColorStateList from a theme attribute (if not null, else fallback).
     */
    public static ColorStateList getColorStateListOr(Context c, int attrId, ColorStateList fallback) {
        TypedValue tv = AttrResolver.resolve(c, attrId);
        // An unresolved attribute gives null, so the fallback is returned.
        ColorStateList list = tv != null ? toColorStateList(c, tv) : null;
        return list != null ? list : fallback;
    }

    /**
     * Resolve a ColorStateList from a theme attribute (may be null).
     */
    public static ColorStateList getColorStateList(Context c, int attrId) {
        TypedValue tv = AttrResolver.resolve(c, attrId);
        if (tv == null) return null;
        if (tv.resourceId != 0) {
            return androidx.core.content.ContextCompat.getColorStateList(c, tv.resourceId);
        }
        // A data value of 0 is treated as unset, so a literal color of 0x00000000 yields null
        // here. toColorStateList wraps that same value instead.
        if (tv.data != 0) {
            return ColorStateList.valueOf(tv.data);
        }
        return null;
    }

    /**
     * Whether this color is a light color
     *
     * @param color packed ARGB color
     * @return whether the color is light
     */
    public static boolean isLight(int color) {
        // Only color 0 is excluded outright. Every other color counts as light when its luminance
        // is above 0.5.
        return color != Color.TRANSPARENT && androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5;
    }

    /**
     * Composite a potentially translucent foreground color over a background color and return the result.
     */
    public static int compositeColors(int background, int foreground) {
        // ColorUtils takes the foreground first, so the arguments are swapped relative to this
        // method's signature.
        return androidx.core.graphics.ColorUtils.compositeColors(foreground, background);
    }

    /**
     * Blend a source color with a constant alpha over a destination color.
     *
     * @param destination the destination color
     * @param source      the source color to blend over the destination
     * @param alpha       constant alpha factor applied to the source, in the range 0 to 1
     * @return the result color
     */
    public static int blendWithAlpha(int destination, int source, float alpha) {
        // The source's own alpha is scaled, not replaced. Source alpha 255 with alpha 0.4 gives
        // round(102.0) = 102, and source alpha 128 with 0.5 gives 64.
        return compositeColors(destination, androidx.core.graphics.ColorUtils.setAlphaComponent(source, Math.round(Color.alpha(source) * alpha)));
    }

    /**
     * Blend two theme colors of a view using the given alpha fraction.
     */
    public static int blendViewColors(View v, int destAttr, int sourceAttr, float alpha) {
        int dest = getViewColor(v, destAttr);
        int source = getViewColor(v, sourceAttr);
        return blendWithAlpha(dest, source, alpha);
    }

// ---- Internal helpers ----

    private static int resolveValue(Context c, TypedValue tv) {
        // A non-zero resourceId means the attribute points at a color resource. Otherwise data
        // already holds the packed color.
        if (tv.resourceId != 0) {
            return androidx.core.content.ContextCompat.getColor(c, tv.resourceId);
        }
        return tv.data;
    }

    private static ColorStateList toColorStateList(Context c, TypedValue tv) {
        if (tv.resourceId != 0) {
            return androidx.core.content.ContextCompat.getColorStateList(c, tv.resourceId);
        }
        return ColorStateList.valueOf(tv.data);
    }
}
