/*
 * Stand-in for the Amazon in-app purchasing (v2) product data answer. The app asks for none and
 * reads none, so it carries nothing.
 */
package com.amazon.device.iap.model;

public class ProductDataResponse {

    ProductDataResponse() {
    }
}
