/*
 * Realm model for one cart line stored in the default Realm; prices and units are kept as strings,
 * the quantity as a number.
 */
package com.weldelin.yash.RealmPojo;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One cart line, keyed by the product id. count is a double, since 1.5 kg is a quantity.
 */
public class cartlistRealm extends RealmObject {
    /**
     * As primary key it lets Realm refuse a second row with the same id, so each product has at
     * most one line.
     */
    @PrimaryKey
    private String uniqueD;
    private String name;
    private String unit;
    private String photo;
    private String price;
    private String selectedunit;
    /**
     * CartAdapter prints it with the pattern 0.###, so 1.5 shows as 1.5 and 2.0 as 2.
     */
    private double count;

    public String getUniqueD() {
        return uniqueD;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSelectedunit() {
        return selectedunit;
    }

    public void setSelectedunit(String selectedunit) {
        this.selectedunit = selectedunit;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }
}
