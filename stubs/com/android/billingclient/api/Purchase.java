// Stand-in for com.android.billingclient.api.Purchase (Google Play Billing): an owned product.
// Built from its JSON like the library's: {"productIds":["id"], "purchaseToken":"...",
// "purchaseState":1} where purchaseState is as getPurchaseState reports it (1 PURCHASED,
// 2 PENDING). Only test code builds one (see BillingClient.OWNED_PURCHASES).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public List<String> getProducts() {
        ArrayList<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) products.add(ids.optString(i));
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return products;
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", 0);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", "");
    }
}
