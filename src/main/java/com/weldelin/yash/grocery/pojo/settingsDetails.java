/*
 * Holds app-wide settings as Gson maps them from JSON: the delivery value limit, delivery charge,
 * app color and customer care contact. All of them are strings with plain accessors.
 */
package com.weldelin.yash.grocery.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class settingsDetails {




    /**
     * Three fields start as empty strings, so a key missing from the JSON leaves "" in place of
     * null. An explicit JSON null still overwrites the field with null.
     */
    @SerializedName("delivery_value_limit")
    @Expose
    private String delivery_value_limit = "";
    @SerializedName("delivery_charge")
    @Expose
    private String delivery_charge = "";
    /**
     * appColor has no initializer, so it stays null when its key is absent.
     */
    @SerializedName("app_color")
    @Expose
    private String appColor;

    @SerializedName("customer_care")
    @Expose
    private String customer_care="";

    public String getDelivery_value_limit() {
        return delivery_value_limit;
    }

    public void setDelivery_value_limit(String delivery_value_limit) {
        this.delivery_value_limit = delivery_value_limit;
    }

    public String getDelivery_charge() {
        return delivery_charge;
    }

    public void setDelivery_charge(String delivery_charge) {
        this.delivery_charge = delivery_charge;
    }

    public String getAppColor() {
        return appColor;
    }

    public void setAppColor(String appColor) {
        this.appColor = appColor;
    }

    public String getCustomer_care() {
        return customer_care;
    }

    public void setCustomer_care(String customer_care) {
        this.customer_care = customer_care;
    }
}
