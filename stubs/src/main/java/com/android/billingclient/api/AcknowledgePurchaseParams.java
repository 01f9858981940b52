// Stand-in for com.android.billingclient.api.AcknowledgePurchaseParams (Google Play Billing 4.x):
// the token of the purchase to acknowledge, which the stand-in BillingClient does not need.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
