/*
 * Answers connectivity questions from ConnectivityManager and TelephonyManager: whether a network
 * is connected, whether it is Wi-Fi, and whether it is fast. isFastConnection treats Wi-Fi and
 * Ethernet as fast. On mobile data it maps the radio type to a network class, calling the hidden
 * TelephonyManager.getNetworkClass through reflection and falling back to a local table when that
 * call fails.
 */
package app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class NetworkUtils {
    public static NetworkInfo getActiveNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /**
     * Returns TelephonyManager's network class: 1 for 2G, 2 for 3G, 3 for 4G, and 0 for unknown
     * types. In the table, LTE (13) maps to 3.
     */
    public static int getNetworkGeneration(int networkType) {
        try {
            return getNetworkClassReflective(networkType);
        } catch (Exception e) {
            // Fallback when the hidden framework method cannot be called
            switch (networkType) {
                case 1:
                case 2:
                case 4:
                case 7:
                case 11:
                case 16:
                    return 1;
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                case 17:
                    return 2;
                case 13:
                case 18:
                case 20:
                    return 3;
                default:
                    return 0;
            }
        }
    }

    private static int getNetworkClassReflective(int networkType) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The method is looked up on every call. It is hidden, so if it is absent or the
        // reflective call is blocked, an exception is thrown and the caller falls back to its
        // table.
        Method declaredMethod = TelephonyManager.class.getDeclaredMethod("getNetworkClass", Integer.TYPE);
        if (!declaredMethod.isAccessible()) {
            declaredMethod.setAccessible(true);
        }
        // getNetworkClass is static, so it is invoked with a null target.
        return (Integer) declaredMethod.invoke(null, networkType);
    }

    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static int getNetworkType2(Context context) {
        // Without READ_PHONE_STATE the type is reported as 0, which getNetworkGeneration maps to
        // 0, so mobile data then never counts as fast.
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != 0) {
            return 0;
        }
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo2(context);
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean hasFastConnection(Context context) {
        return isFastConnection(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo2(context);
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == 1;
    }

    public static boolean isFastConnection(Context context) {
        NetworkInfo activeNetwork = getActiveNetwork(context);
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return false;
        }
        int type = activeNetwork.getType();
        // Connection type 0 is mobile data. Among the other types, only Wi-Fi (1) and Ethernet (9)
        // count as fast.
        if (type != 0) {
            return type == 1 || type == 9;
        }
        int generation = getNetworkGeneration(getNetworkType2(context));
        // On mobile, classes 2 and 3 count as fast: an HSPA link (type 10) gives class 2 and
        // counts, while EDGE (type 2) gives class 1 and does not.
        return generation == 2 || generation == 3;
    }
}
