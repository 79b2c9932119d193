/*
 * Holds one order's price, id, description and sku as strings, with price defaulting to "0" and
 * the rest empty.
 */
package com.brivador;

public class OrderBean {
    public String price = "0";
    public String orderId = "";
    public String description = "";
    public String sku = "";

    public OrderBean(){
    }

    @Override
    public String toString() {
        return "Bean[ price=" + price + ",orderid="+orderId+",desc="+description+",sku="+ sku +" ]";
    }
}
