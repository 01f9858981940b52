// Stand-in for com.android.billingclient.api.Purchase (Google Play Billing 4.x). The stand-in
// BillingClient never makes one, since nothing is ever bought through it. Not final, so a test can
// make one (or a subclass) to set up a paid state in test code.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String purchaseToken;
    private final ArrayList<String> skus;
    private final int purchaseState;
    private final long purchaseTime;
    private final boolean acknowledged;
    private final boolean autoRenewing;

    public Purchase(String purchaseToken, ArrayList<String> skus, int purchaseState, long purchaseTime,
                    boolean acknowledged, boolean autoRenewing) {
        this.purchaseToken = purchaseToken;
        this.skus = skus;
        this.purchaseState = purchaseState;
        this.purchaseTime = purchaseTime;
        this.acknowledged = acknowledged;
        this.autoRenewing = autoRenewing;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    /** What queryPurchases answers: the purchases owned of the type asked. */
    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        public PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
