/*
 * Stand-in for the Amazon in-app purchasing (v2) receipt of one purchase.
 */
package com.amazon.device.iap.model;

public class Receipt {
    private final String receiptId;
    private final boolean canceled;

    public Receipt(String receiptId, boolean canceled) {
        this.receiptId = receiptId;
        this.canceled = canceled;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
