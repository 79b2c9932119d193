/*
 * Collects parsed product details keyed by product id and purchases keyed by order id; adding an
 * entry whose key already exists replaces the earlier one.
 */
package com.brivador;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    Map<String,SkuDetails> skuDetailsById;
    Map<String,IabPurchase> purchasesByKey;

    public Inventory() {
        skuDetailsById=new HashMap<String, SkuDetails>();
        purchasesByKey=new HashMap<String, IabPurchase>();
    }
    public List<IabPurchase> getAllPurchases() {
        // Builds a new list from the map's values, so changing the list does not touch the map.
        return new ArrayList<IabPurchase>(purchasesByKey.values());
    }
    /**
     * Compares the argument with each purchase's sku and collects the order ids that match; the
     * order follows HashMap iteration and is not fixed.
     */
    List<String> getOrderIdsOfSku(String sku) {
        List<String> result = new ArrayList<String>();
        for (IabPurchase p : purchasesByKey.values()) {
            if ( p.getSku().equals(sku) ) {
                result.add(p.getOrderId());
            }
        }
        return result;
    }
    void addPurchase(IabPurchase p) {
        purchasesByKey.put(p.getOrderId(), p);
    }
    void addSkuDetails(SkuDetails d) {
        skuDetailsById.put(d.getProductId() , d);
    }
}
