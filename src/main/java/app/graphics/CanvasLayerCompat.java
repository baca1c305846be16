/*
 * Wraps Canvas.saveLayerAlpha so callers make one call on every API level, picking the overload by
 * SDK version.
 */
package app.graphics;

import android.graphics.Canvas;
import android.os.Build;

public abstract class CanvasLayerCompat {
    public static int saveLayerAlphaCompat(Canvas canvas, float f, float f2, float f3, float f4, int i) {
        // The check is strictly greater than 21, so SDK 21 itself takes the older overload.
        if (Build.VERSION.SDK_INT > 21) {
            return canvas.saveLayerAlpha(f, f2, f3, f4, i);
        }
        // 31 = all save flags, required by the older overload
        return canvas.saveLayerAlpha(f, f2, f3, f4, i, 31);
    }
}
