/*
 * Envelope whose data key holds one settingsDetails object, not an array as in the list replies.
 * Gson throws if the reply sends an array there.
 */
package com.weldelin.yash.grocery.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class settings {

    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private settingsDetails data;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public settingsDetails getData() {
        return data;
    }
}
