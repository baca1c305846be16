/*
 * Holds the icon font, loaded once from the assets when the app starts, for the views that draw
 * icon glyphs as text.
 */
package font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public final class IconFont {
    private static Typeface typeface;

    public static void load(AssetManager assets, String path) {
        typeface = Typeface.createFromAsset(assets, path);
    }

    /**
     * Null until load has run.
     */
    public static Typeface getTypeface() {
        return typeface;
    }
}
