/*
 * Holds one line item of an order as Gson maps it from JSON. Every value is kept as a string
 * except the availability flag. Field names don't match the JSON keys one to one: the key unit
 * fills Selectedunit, while base_unit fills the field named unit. The @Expose marks only take
 * effect when the Gson instance is built to exclude fields that lack them.
 */
package com.weldelin.yash.grocery.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderDetail {
    @SerializedName("product")
    @Expose
    private String product;
    /**
     * Quantity and price are strings, so any arithmetic on them needs parsing first.
     */
    @SerializedName("qty")
    @Expose
    private String qty;
    @SerializedName("price")
    @Expose
    private String price;
    /**
     * Filled from the JSON key availability; it is a primitive, so it stays false when that key is
     * missing.
     */
    @SerializedName("availability")
    @Expose
    private boolean cbAvilable;
    @SerializedName("unit")
    @Expose
    private String Selectedunit;
    @SerializedName("base_unit")
    @Expose
    private String unit;
    @SerializedName("odi")
    @Expose
    private String odi;
    @SerializedName("product_id")
    @Expose
    private String product_id;


    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isCbAvilable() {
        return cbAvilable;
    }

    public void setCbAvilable(boolean cbAvilable) {
        this.cbAvilable = cbAvilable;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getOdi() {
        return odi;
    }

    public void setOdi(String odi) {
        this.odi = odi;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getSelectedunit() {
        return Selectedunit;
    }

    public void setSelectedunit(String selectedunit) {
        Selectedunit = selectedunit;
    }
}
