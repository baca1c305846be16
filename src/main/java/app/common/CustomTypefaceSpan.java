/*
 * Span that draws and measures text with a typeface loaded from an app asset. Loaded typefaces are
 * kept in a static LRU cache, keyed by asset path and shared by all instances.
 */
package app.common;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomTypefaceSpan extends MetricAffectingSpan {
    /**
     * Holds at most 12 typefaces; loading a 13th path drops the least recently used one.
     */
    private static androidx.collection.LruCache typefaceCache = new androidx.collection.LruCache(12);
    private Typeface typeface;

    public CustomTypefaceSpan(Context context, String str) {
        Typeface typeface = (Typeface) typefaceCache.get(str);
        this.typeface = typeface;
        if (typeface == null) {
            // The "%s" format returns the path unchanged, and the application context is used for
            // the assets.
            this.typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format("%s", str));
            typefaceCache.put(str, this.typeface);
        }
    }

    @Override // android.text.style.CharacterStyle
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setTypeface(this.typeface);
        // 128 is Paint.SUBPIXEL_TEXT_FLAG. It is added in both the draw and the measure state so
        // that measured widths match what is drawn.
        textPaint.setFlags(textPaint.getFlags() | 128);
    }

    @Override // android.text.style.MetricAffectingSpan
    public void updateMeasureState(TextPaint textPaint) {
        textPaint.setTypeface(this.typeface);
        textPaint.setFlags(textPaint.getFlags() | 128);
    }
}
