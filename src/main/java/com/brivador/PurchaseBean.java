/*
 * Mutable holder for one purchase's price, order id, description and sku; every field starts
 * non-null.
 */
package com.brivador;

public class PurchaseBean {
    public String price = "0";
    public String orderId = "";
    public String desc = "";
    public String sku = "";

    @Override
    public String toString() {
        return "Bean[ price=" + price + ",orderid=" + orderId + ",desc="+desc+",sku="+sku+" ]";
    }
}
