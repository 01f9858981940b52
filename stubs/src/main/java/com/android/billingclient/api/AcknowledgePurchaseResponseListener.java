// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener (Google Play
// Billing 4.x).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
