/*
 * Stand-in for the Play store's billing service, which this build cannot reach. It answers unpaid:
 * a buy request gets no buy intent, and getPurchases lists what ownedPurchases holds, which nothing
 * in the app fills. Only tests may put a purchase there (same package, or by reflection).
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class StandInBillingService extends IInAppBillingService.Stub {
    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Purchase data (JSON with "productId" and "purchaseToken") of each owned item; empty means unpaid. */
    static final ArrayList<String> ownedPurchases = new ArrayList<String>();

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    /** There is no store page to pay on, so no purchase can start. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        synchronized (ownedPurchases) {
            for (String purchase : ownedPurchases) {
                skus.add(field(purchase, "productId"));
                data.add(purchase);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return result;
    }

    /** Removes the owned purchase with this token, as a consumed item is no longer owned. */
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (ownedPurchases) {
            for (String purchase : ownedPurchases) {
                if (field(purchase, "purchaseToken").equals(purchaseToken)) {
                    ownedPurchases.remove(purchase);
                    return RESULT_OK;
                }
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    private static String field(String purchaseData, String name) {
        try {
            return new JSONObject(purchaseData).optString(name);
        } catch (JSONException e) {
            return "";
        }
    }
}
