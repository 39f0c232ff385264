/*
 * One product as Gson reads it: id, name, unit, photo, price, stock and all_units, each kept as
 * text, so price and stock must be parsed before any arithmetic. Beside these parsed values it
 * carries selected_qty, the screen's own value. The list can change selected_qty through its
 * setter, while the parsed fields keep their values.
 */
package com.weldelin.yash.grocery.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductsDetails {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("unit")
    @Expose
    private String unit;
    @SerializedName("photo")
    @Expose
    private String photo;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("stock")
    @Expose
    private String stock;
    @SerializedName("all_units")
    @Expose
    private String all_units;
    /**
     * The quantity typed on the screen, not from JSON. It starts as "" because ProductListAdapter
     * compares it with != "".
     */
    private String selected_qty = "";

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPrice() {
        return price;
    }

    public String getStock() {
        return stock;
    }

    public String getAll_units() {
        return all_units;
    }

    public String getSelected_qty() {
        return selected_qty;
    }

    /**
     * The only setter here. Gson builds instances through the implicit no-argument constructor, so
     * each parsed product keeps the empty initial value until this is called.
     */
    public void setSelected_qty(String selected_qty) {
        this.selected_qty = selected_qty;
    }
}
