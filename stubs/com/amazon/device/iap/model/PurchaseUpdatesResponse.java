/*
 * Stand-in for the Amazon in-app purchasing (v2) purchase updates answer. The app asks for none and
 * reads none, so it carries nothing.
 */
package com.amazon.device.iap.model;

public class PurchaseUpdatesResponse {

    PurchaseUpdatesResponse() {
    }
}
