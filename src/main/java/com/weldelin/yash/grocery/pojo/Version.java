/*
 * Gson maps the reply's status and message into these private fields, and with no getters only
 * reflection can read them.
 */
package com.weldelin.yash.grocery.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of appversion(). Nothing reads it.
 */
public class Version {

    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("message")
    @Expose
    private String message;
}
