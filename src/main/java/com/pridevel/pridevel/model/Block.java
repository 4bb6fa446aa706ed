/*
 * Holds one content block that Gson fills from JSON; it can carry a nested Lesson and Quiz as well
 * as a video URI and HTML text.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Block implements Serializable {
    @SerializedName("localId")
    @Expose
    public String localId;

    @SerializedName("id")
    @Expose
    public String blockId;

    @SerializedName("lesson")
    @Expose
    public Lesson lesson;

    @SerializedName("quiz")
    @Expose
    public Quiz quiz;

    @SerializedName("video_uri")
    @Expose
    public String videoUri;

    @SerializedName("html_content")
    @Expose
    public String htmlContent;
}
