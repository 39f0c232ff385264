/*
 * Gson fills a category's id and name from the JSON keys named in @SerializedName, and with no
 * setters the values come only from parsing. Implementing Serializable lets an instance travel in
 * a Bundle or an Intent extra.
 */
package com.weldelin.yash.grocery.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CategoryDetails implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
