package com.pridevel.pridevel.network.media;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.pridevel.pridevel.model.Quiz;

/**
 * Request body for uploading a quiz resource together with its visibility.
 */
public class ResourceRequest {

    /**
     * Serialized as quizDictionary.
     */
    @SerializedName("quizDictionary")
    @Expose
    Quiz quiz;

    /**
     * Holds "true" or "false" as text.
     */
    @SerializedName("shouldBePublic")
    @Expose
    String isPublic;
}
