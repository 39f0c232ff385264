/*
 * Envelope of a product-list reply: the status flag, the message, and the data array with each
 * element parsed into ProductsDetails. A missing data key leaves getData null, not an empty list.
 */
package com.weldelin.yash.grocery.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Products {

    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private List<ProductsDetails> data;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<ProductsDetails> getData() {
        return data;
    }
}
