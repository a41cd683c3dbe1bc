// Stand-in for Google Play Billing Library 3.0 (com.android.billingclient): product details read from their JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    private final JSONObject obj;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        this.obj = new JSONObject(json);
    }

    public String getSku() {
        return obj.optString("productId");
    }

    public String getType() {
        return obj.optString("type");
    }

    public String getPrice() {
        return obj.optString("price");
    }

    public long getPriceAmountMicros() {
        return obj.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return obj.optString("price_currency_code");
    }

    public String getTitle() {
        return obj.optString("title");
    }

    public String getDescription() {
        return obj.optString("description");
    }

    public String getOriginalJson() {
        return json;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }
}
