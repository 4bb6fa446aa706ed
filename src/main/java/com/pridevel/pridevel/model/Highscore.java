/*
 * Holds one quiz result: the User and Quiz it belongs to, counts of correct, wrong and skipped
 * answers, a percentage and the per-question scores, mapped from JSON by Gson.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Highscore implements Serializable {

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("user")
    @Expose
    public User user;

    @SerializedName("user_id")
    @Expose
    public String userId;

    @SerializedName("quiz")
    @Expose
    public Quiz quiz;

    @SerializedName("number_correct")
    @Expose
    public Integer numberCorrect;

    @SerializedName("number_wrong")
    @Expose
    public Integer numberWrong;

    @SerializedName("created_at")
    @Expose
    public String createdAt;

    @SerializedName("updated_at")
    @Expose
    public String updatedAt;

    @Expose
    public Long firstExtraId;

    @Expose
    public Long secondExtraId;

    @SerializedName("uuid")
    @Expose
    public String uuid;

    @SerializedName("percentage")
    @Expose
    public Double percentage;

    @SerializedName("question_scores")
    @Expose
    public List<QuestionScore> questionScores;

    /**
     * numberSkipped, questionCount and localId have initial values, so they keep 0 or -1 when the
     * JSON lacks the key; a localId of -1 thus means no localId came in.
     */
    @SerializedName("number_skipped")
    @Expose
    public Integer numberSkipped = 0;

    @SerializedName ("question_count")
    @Expose
    public Double questionCount = Double.valueOf(0);

    @SerializedName("localId")
    @Expose
    public long localId = -1;
}
