/*
 * Reply for one order's details. Gson parses status and message, the order_summary object into
 * OrderSummary, and the order_details array into OrderDetail items, all from the same reply.
 * Either nested getter returns null when its key is absent.
 */
package com.weldelin.yash.grocery.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderdItems {

    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("order_summary")
    @Expose
    private OrderSummary orderSummary;
    @SerializedName("order_details")
    @Expose
    private List<OrderDetail> orderDetails;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public OrderSummary getOrderSummary() {
        return orderSummary;
    }

    public List<OrderDetail> getOrderDetails() {
        return orderDetails;
    }
}
