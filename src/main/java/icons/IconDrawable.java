/*
 * A menu icon read from a raw image resource and filled with one colour.
 */
package icons;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;

public class IconDrawable extends BitmapDrawable {

    private IconDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public static IconDrawable fromRawResource(Resources res, int rawId) {
        return new IconDrawable(res, BitmapFactory.decodeStream(res.openRawResource(rawId)));
    }

    public void setFillColor(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
