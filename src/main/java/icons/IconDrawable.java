/*
 * A menu icon read from a raw image resource and filled with one colour.
 */
package icons;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class IconDrawable extends BitmapDrawable {

    /**
     * Private, so instances are made only through fromRawResource.
     */
    private IconDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * Decodes the whole raw stream into one bitmap and closes the stream in the finally block,
     * whether decoding returns or throws; an IOException from close is dropped.
     */
    public static IconDrawable fromRawResource(Resources res, int rawId) {
        InputStream in = res.openRawResource(rawId);
        try {
            return new IconDrawable(res, BitmapFactory.decodeStream(in));
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * SRC_IN keeps the bitmap's alpha and replaces its colours with the given one, so the icon's
     * shape is drawn in a single flat colour.
     */
    public void setFillColor(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
