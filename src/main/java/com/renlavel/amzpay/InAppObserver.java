/*
 * Receives Amazon in-app purchasing callbacks for an AccountActivity and turns purchase results
 * into tracker events. On success it calls act.removeAds(), and for an invalid SKU it shows an
 * error dialog. The SDK-available callback forwards the SDK's test-mode flag to the activity.
 * User-id, item-data and purchase-updates responses are accepted and ignored.
 */
package com.renlavel.amzpay;

import android.util.Log;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingObserver;
import com.brasato.widget.AlertDialog;
import com.renlavel.App;
import com.renlavel.activities.AccountActivity;

public class InAppObserver extends PurchasingObserver {
    final String LOG_TAG = "Amazon InAppObserver";

    AccountActivity act;

    /**
     * The activity is both the context passed to PurchasingObserver and the target of every
     * callback action.
     */
    public InAppObserver(AccountActivity act) {
        super(act);
        this.act = act;
    }

    @Override
    public void onGetUserIdResponse(GetUserIdResponse response) {
    }

    @Override
    public void onItemDataResponse(ItemDataResponse response) {
    }

    
    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        if (App.isDebug) {
            Log.d(LOG_TAG,
                    "PurchaseResponse:" + purchaseResponse.getPurchaseRequestStatus());
        }
        // Each status records one "Remove Ads" event. Only SUCCESSFUL changes app state and only
        // INVALID_SKU shows UI, while unlisted statuses are tracked with their name appended.
        switch (purchaseResponse.getPurchaseRequestStatus()) {
            case SUCCESSFUL:
                App.getTracker(act).trackEvent(act, "Amazon Purchase", "Remove Ads", "Success");
                act.removeAds();
                break;
            case FAILED:
                App.getTracker(act).trackEvent(act, "Amazon Purchase", "Remove Ads", "Failed");
                break;
            case INVALID_SKU:
                App.getTracker(act).trackEvent(act, "Amazon Purchase", "Remove Ads", "Invalid SKU");
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setMessage("Invalid Product SKU").setTitle(
                        "Purchase could not be completed");
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            default:
                App.getTracker(act).trackEvent(act, "Amazon Purchase", "Remove Ads", "Other - " + purchaseResponse.getPurchaseRequestStatus());
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    }

    @Override
    public void onSdkAvailable(boolean isTestMode) {
        if ( App.isDebug ) {
            Log.d(LOG_TAG, "onSdkAvailable:" + isTestMode);
        }
        // Passes isTestMode as the value given to setAmznPurchaseSDKavailable.
        act.setAmznPurchaseSDKavailable(isTestMode);
    }
}
