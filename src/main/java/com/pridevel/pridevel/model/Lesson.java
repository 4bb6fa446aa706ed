/*
 * Holds one lesson of a course, with its blocks, its parent Course and a completion flag, as Gson
 * maps it from JSON.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Lesson implements Serializable {

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("slug")
    @Expose
    public String slug;

    @SerializedName("name")
    @Expose
    public String name;

    /**
     * Held as String; it is a number, and lessons are sorted on its value.
     */
    @SerializedName("order")
    @Expose
    public String order;

    @SerializedName("local_id")
    @Expose
    public String localId;

    @SerializedName("short_description")
    @Expose
    public String shortDescription;

    /**
     * Declared with C-style brackets; it is a Block array, not a list, and is null when the key is
     * missing.
     */
    @SerializedName("blocks")
    @Expose
    public Block blocks[];


    @SerializedName("course")
    @Expose
    public Course course;

    /**
     * A Boolean object, so it is null rather than false when is_complete is absent.
     */
    @SerializedName("is_complete")
    @Expose
    public Boolean isComplete;
}
