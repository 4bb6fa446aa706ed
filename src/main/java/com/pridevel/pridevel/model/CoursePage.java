/*
 * Holds one page of a paginated course listing as Gson maps it: the counts and page numbers, links
 * to the next and previous page, and this page's courses in data.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CoursePage  implements Serializable {

    @SerializedName("total")
    @Expose
    public int total;

    @SerializedName("per_page")
    @Expose
    public int perPage;

    @SerializedName("current_page")
    @Expose
    public int currentPage;

    @SerializedName("next_page_url")
    @Expose
    public String nextPageUrl;

    @SerializedName("prev_page_url")
    @Expose
    public String prevPageUrl;

    @SerializedName("from")
    @Expose
    public int from;

    /**
     * to is a String while from is an int, so the two page bounds are read differently.
     */
    @SerializedName("to")
    @Expose
    public String to;

    @SerializedName("data")
    @Expose
    public ArrayList<Course> data;
}
