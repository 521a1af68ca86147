/*
 * Receives the outcome of BillingHelper.buyLicense: success, or a failure reason.
 */
package com.obvatra.pickitall.common.billing;

public interface PurchaseCallback {

    void onProductPurchased();

    void onPurchaseFailed(String reason);
}
