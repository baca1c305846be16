/*
 * Stand-in for the Amazon in-app purchasing (v2) service, which needs the Amazon Appstore. It
 * answers unpaid: user data comes back as available, but every purchase fails. Only tests may set
 * paid (same package, or by reflection); a paid purchase then gets a fresh, uncancelled receipt.
 * Answers go to the registered listener on the main thread.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.UUID;

public class PurchasingService {
    static boolean paid;
    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void getUserData() {
        final PurchasingListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL));
            }
        });
    }

    public static void purchase(String sku) {
        final PurchasingListener target = listener;
        if (target == null) {
            return;
        }
        final PurchaseResponse response = paid
                ? new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL,
                        new Receipt(UUID.randomUUID().toString(), false))
                : new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onPurchaseResponse(response);
            }
        });
    }

    /** The app reports a delivered item; with no store behind it there is no one to tell. */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }
}
