// Stand-in for com.android.billingclient.api.SkuDetails (Google Play Billing 4.x). The stand-in
// BillingClient makes one per product id asked: its title is the id and it has no price. Not final,
// so a test can subclass it.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class SkuDetails {
    private final String sku;
    private final String type;

    public SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return sku;
    }

    public String getPrice() {
        return "";
    }

    /** The details above as one JSON object. */
    public String getOriginalJson() {
        Map<String, String> json = new LinkedHashMap<>();
        json.put("productId", getSku());
        json.put("type", type);
        json.put("title", getTitle());
        json.put("price", getPrice());
        return new JSONObject(json).toString();
    }
}
