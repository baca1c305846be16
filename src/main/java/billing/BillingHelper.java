/*
 * Asks the bound Play billing service whether in-app purchases (billing API version 3, type
 * "inapp") are supported for this app. No service yet, an answer other than 0 (OK) or a failed
 * call all count as not available.
 */
package billing;

import android.content.Context;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

public abstract class BillingHelper {

    public static boolean isBillingAvailable(Context context, IInAppBillingService service) {
        if (service == null) {
            return false;
        }
        try {
            return service.isBillingSupported(3, context.getPackageName(), "inapp") == 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }
}
