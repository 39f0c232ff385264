/*
 * Header of one order, read from an order_summary object: shop, phone, order date, delivery charge
 * and order number, all as text. Gson turns a JSON number into its text for these String fields.
 * The order date comes as yyyy-MM-dd HH:mm:ss, and total_price has no field here, so Gson drops
 * it.
 */
package com.weldelin.yash.grocery.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderSummary {

    @SerializedName("shop")
    @Expose
    private String shop;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("order_date")
    @Expose
    private String orderDate;
    @SerializedName("delivery_charge")
    @Expose
    private String delivery_charge;
    @SerializedName("order_no")
    @Expose
    private String orderNo;

    public String getShop() {
        return shop;
    }

    public String getPhone() {
        return phone;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getDelivery_charge() {
        return delivery_charge;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
