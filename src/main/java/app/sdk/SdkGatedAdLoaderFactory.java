package app.sdk;

import app.base.AdLoaderFactory;
import kotlin.random.Random;
import kotlin.random.jdk8.PlatformThreadLocalRandom;

import java.lang.reflect.Field;

/**
 * Adds SDK gating on top of the base factory.
 */
public class SdkGatedAdLoaderFactory extends AdLoaderFactory {

    /** Holder ensures thread-safe, no-lock lazy initialization of SDK_INT. */
    private static final class SdkIntHolder {
        /** SDK_INT, or -1 when it cannot be read or is not positive. */
        public static final int value;
        static {
            int sdk = -1;
            try {
                // Looked up by reflection so this class loads and runs on a plain JVM where the
                // Android Build class is absent.
                Class<?> build = Class.forName("android.os.Build$VERSION");
                Field f = build.getField("SDK_INT");
                Object o = f.get(null);
                if (o instanceof Integer) {
                    sdk = (Integer) o;
                }
            } catch (Throwable ignore) {
                // Not running on Android: the SDK stays unknown.
                sdk = -1;
            }
            // A zero or negative reading is folded into -1, so callers only ever see a real API
            // level or the "unknown" marker.
            value = sdk > 0 ? sdk : -1;
        }
    }

    private boolean isSdkAtLeast(int api) {
        // An unknown SDK counts as new enough.
        return SdkIntHolder.value < 0 || SdkIntHolder.value >= api;
    }

    @Override
    public Random defaultFactory() {
        // With an unknown SDK this always picks PlatformThreadLocalRandom, since isSdkAtLeast treats
        // -1 as new enough.
        return isSdkAtLeast(34) ? new PlatformThreadLocalRandom() : super.defaultFactory();
    }
}
