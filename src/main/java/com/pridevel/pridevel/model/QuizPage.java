/*
 * Holds one page of a paginated quiz listing: totals, page size and number, links to neighbouring
 * pages, and this page's quizzes in data.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class QuizPage  implements Serializable {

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
     * to is a String while from is an int, so the two bounds of the page are read differently.
     */
    @SerializedName("to")
    @Expose
    public String to;

    @SerializedName("data")
    @Expose
    public ArrayList<Quiz> data;
}
