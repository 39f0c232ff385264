/*
 * Envelope of the placed-orders reply, parsed into UserOrderdItemDetails rows. CartOrderTest
 * expects getStatus to be false for a user with no orders, so the status, not an empty list, marks
 * that case.
 */
package com.weldelin.yash.grocery.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserOrderdItems {

    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private List<UserOrderdItemDetails> data;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<UserOrderdItemDetails> getData() {
        return data;
    }
}
