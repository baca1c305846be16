/*
 * Stand-in for the Amazon in-app purchasing (v2) fulfillment result that the app reports back.
 */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
