/*
 * Amazon in-app purchasing listener tied to one AccountActivity. A user-data response tells the
 * activity whether Amazon purchasing is available. A successful purchase response with a receipt
 * is either tracked as canceled, or reported fulfilled to PurchasingService, tracked as a success
 * and followed by activity.submitRenewal(). Product-data and purchase-update responses are
 * ignored.
 */
package app.purchase;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.renlavel.App;
import com.renlavel.account.AccountActivity;

public class PurchaseListener implements PurchasingListener {
    /**
     * Tag used only for the debug log in onPurchaseResponse.
     */
    final String logTag = "Amazon AmzInAppListener";
    AccountActivity activity;

    public PurchaseListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        // Any status outside the three listed cases leaves the activity's availability flag
        // unchanged.
        switch (status) {
            case SUCCESSFUL:
                activity.setAmazonAvailable(true);
                break;
            case FAILED:
            case NOT_SUPPORTED:
                activity.setAmazonAvailable(false);
                break;
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        if (App.debugLogging)
            Log.d(logTag, "PurchaseResponse:" + response.getRequestStatus());
        // A status other than SUCCESSFUL, or a missing receipt, returns with no tracking, no
        // fulfillment and no renewal.
        if (response.getRequestStatus() != PurchaseResponse.RequestStatus.SUCCESSFUL) {
            return;
        }
        Receipt receipt = response.getReceipt();
        if (receipt == null) {
            return;
        }
        // A canceled receipt is only tracked; it is not fulfilled and submitRenewal is not called.
        if (receipt.isCanceled()) {
            // if it was canceled
            App.getTracker(activity).sendEventWithLabel(activity, "Amazon Purchase",
                    "Receipt", "Canceled");
        }
        else {
            // Fulfillment is reported before tracking and submitRenewal, so the receipt is already
            // marked FULFILLED even if either later call throws.
            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
            App.getTracker(activity).sendEventWithLabel(activity, "Amazon Purchase",
                    "Remove Ads","Success");
            activity.submitRenewal();
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
    }
}
