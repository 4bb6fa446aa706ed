/*
 * Records one question's outcome within a Highscore: the answer given, a numeric result, and links
 * to the Question and Highscore, mapped from JSON by Gson.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QuestionScore implements Serializable {

    @SerializedName("answer_given")
    @Expose
    public String answerGiven;

    @SerializedName("question")
    @Expose
    public Question question;

    @SerializedName("question_id")
    @Expose
    public String questionId;

    @SerializedName("highscore")
    @Expose
    public Highscore highscore;

    @SerializedName("result")
    @Expose
    public Double result;

    @Expose
    public Long firstExtraId;

    @Expose
    public Long secondExtraId;

    @SerializedName("created_at")
    @Expose
    public String createdAt;

    @SerializedName("updated_at")
    @Expose
    public String updatedAt;

    @SerializedName("uuid")
    @Expose
    public String uuid;

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("localId")
    @Expose
    public String localId;

    /**
     * localQuestionId is kept beside questionId, so a score can refer to a question by either a
     * local or a server id.
     */
    @SerializedName("localQuestionId")
    @Expose
    public String localQuestionId;
}
