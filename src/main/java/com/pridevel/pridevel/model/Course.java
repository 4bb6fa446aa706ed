/*
 * Holds a course as Gson maps it from snake_case JSON keys, together with its list of lessons.
 * Serializable lets a whole course, lessons included, pass through Java serialization, since
 * Lesson is Serializable too.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Course implements Serializable {

    @SerializedName("slug")
    @Expose
    public String slug;

    /**
     * local_id and id are separate Strings, so a course can carry a local and a server identifier
     * at once.
     */
    @SerializedName("local_id")
    @Expose
    public String localId;

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("banner")
    @Expose
    public String banner;

    @SerializedName("created_at")
    @Expose
    public String createdAt;

    @SerializedName("employee_sharing_allowed")
    @Expose
    public int employeeSharingAllowed;

    @SerializedName("long_description")
    @Expose
    public String longDescription;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("price")
    @Expose
    public int price;

    /**
     * sharing_allowed is a String while employee_sharing_allowed above is an int, so the two
     * sharing flags are read differently.
     */
    @SerializedName("sharing_allowed")
    @Expose
    public String sharingAllowed;

    @SerializedName("short_description")
    @Expose
    public String shortDescription;

    @SerializedName("updated_at")
    @Expose
    public String updatedAt;

    @SerializedName("category_name")
    @Expose
    public String categoryName;

    @SerializedName("owner_id")
    @Expose
    public String ownerId;

    @SerializedName("copyright")
    @Expose
    public String copyright;

    /**
     * Starts as null and stays null when the JSON has no lessons key, so callers check for null
     * before iterating.
     */
    @SerializedName("lessons")
    @Expose
    public List<Lesson> lessons = null;

}
