/*
 * Wraps a single category name for Gson and Java serialization.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Category implements Serializable {

    @SerializedName("categoryName")
    @Expose
    public String categoryName;

    /**
     * The only constructor, so each Category is built with its name given.
     */
    public Category(String categoryName){
        this.categoryName = categoryName;
    }
}
