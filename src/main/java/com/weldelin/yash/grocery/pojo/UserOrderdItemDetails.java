/*
 * One row of the placed-orders list: order number, name, order date and phone, all as text. After
 * placing an order, CartOrderTest reads the first row's order number as the newest.
 */
package com.weldelin.yash.grocery.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserOrderdItemDetails {

    @SerializedName("orderno")
    @Expose
    private String orderno;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("order_date")
    @Expose
    private String orderDate;
    @SerializedName("phone")
    @Expose
    private String phone;

    public String getOrderno() {
        return orderno;
    }

    public String getName() {
        return name;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getPhone() {
        return phone;
    }
}
