/*
 * Holds one answer of a question as Gson maps it from JSON, with each field tied to its JSON key
 * by @SerializedName; Serializable lets a Question carry its answers through Java serialization.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Answer implements Serializable {



    @SerializedName("localId")
    @Expose
    public String localId;

    /**
     * The JSON key "id" fills answerId, so the server id and localId are kept in two separate
     * fields.
     */
    @SerializedName("id")
    @Expose
    public String answerId;

    @SerializedName("answerTitle")
    @Expose
    public String answerTitle;

    @SerializedName("type")
    @Expose
    public int type;

    @SerializedName("answerSecondHalfTitle")
    @Expose
    public String answerSecondHalfTitle;

    @SerializedName("answerSecondHalfLang")
    @Expose
    public String answerSecondHalfLang;

    @SerializedName("secondRemoteId")
    @Expose
    public String secondRemoteId;

    @SerializedName("question_id")
    @Expose
    public String questionId;

    @SerializedName("created_at")
    @Expose
    public String createdAt;

    @SerializedName("updated_at")
    @Expose
    public String updatedAt;

    /**
     * These flags are Strings, not booleans, so code reading them compares text and must handle
     * null when a key is absent.
     */
    @SerializedName("isAnswerCorrect")
    @Expose
    public String isAnswerCorrect;

    @SerializedName("isAnswerBlank")
    @Expose
    public String isAnswerBlank;

    @SerializedName("isInSecondMatchingColumn")
    @Expose
    public String isInSecondMatchingColumn;

    @SerializedName("lang")
    @Expose
    public String lang;

    @SerializedName("sequenceOrder")
    @Expose
    public String sequenceOrder;
}
