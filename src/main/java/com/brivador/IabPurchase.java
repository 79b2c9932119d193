/*
 * One in-app purchase as the billing service reports it: the raw purchase JSON, its signature,
 * and the fields read from the JSON (orderId, productId, developerPayload, purchaseToken).
 */
package com.brivador;

import org.json.JSONException;
import org.json.JSONObject;

public class IabPurchase {
    String itemType;
    String originalJson;
    String signature;
    String orderId;
    String sku;
    String developerPayload;
    String token;

    public IabPurchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
    }

    public String getItemType() { return itemType; }
    public String getOrderId() { return orderId; }
    public String getSku() { return sku; }
    public String getDeveloperPayload() { return developerPayload; }
    public String getToken() { return token; }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
