/*
 * Holds an event with start and end, repeat settings, completion percentage and owning User,
 * mapped from JSON by Gson; Serializable lets it be passed whole, owner included.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Event implements Serializable {
    public int eventId;

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("start")
    @Expose
    public String start;

    @SerializedName("end")
    @Expose
    public String end;

    @SerializedName("created_at")
    @Expose
    public String createdAt;

    @SerializedName("updated_at")
    @Expose
    public String updatedAt;

    /**
     * isAllDay and softDelete are ints, not booleans, so a missing key reads as 0.
     */
    @SerializedName("isAllDay")
    @Expose
    public int isAllDay;

    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("repeatValue")
    @Expose
    public int repeatValue;

    @SerializedName("repeatType")
    @Expose
    public String repeatType;

    @SerializedName("repeatEndDate")
    @Expose
    public String repeatEndDate;

    @SerializedName("detail")
    @Expose
    public String detail;

    @SerializedName("location")
    @Expose
    public String location;

    @SerializedName("percentageComplete")
    @Expose
    public int percentageComplete;

    @SerializedName("backgroundColor")
    @Expose
    public String backgroundColor;

    @SerializedName("softDelete")
    @Expose
    public int softDelete;

    @SerializedName("uuid")
    @Expose
    public String uuid;

    @SerializedName("owner")
    @Expose
    public User owner;
}
