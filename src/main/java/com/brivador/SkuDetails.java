/*
 * Parses one product's JSON description into string fields and keeps the raw text for toString;
 * Inventory files the result under productId.
 */
package com.brivador;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String sku;
    String json;
    String type;
    String price;
    String title;
    String description;
    String productId;

    public SkuDetails(String sku, String jsonSkuDetails) throws JSONException {
        this.sku = sku;
        this.json = jsonSkuDetails;
        // Malformed JSON throws JSONException out of the constructor; a missing key becomes an
        // empty string through optString, never null.
        JSONObject o = new JSONObject(this.json);
        this.productId = o.optString("productId");
        this.type = o.optString("type");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    public String getProductId() {
        return productId;
    }
    @Override
    public String toString() {
        return "SkuDetails:"+json;
    }
}
