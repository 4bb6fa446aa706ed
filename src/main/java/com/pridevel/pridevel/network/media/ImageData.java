package com.pridevel.pridevel.network.media;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * image/android body: an image's file name and its bytes in Base64.
 */
public class ImageData {

    @SerializedName("imageFileName")
    @Expose
    public String imageFileName;

    @SerializedName("data")
    @Expose
    public String data;
}
