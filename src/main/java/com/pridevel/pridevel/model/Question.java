/*
 * Holds one quiz question with its text, explanation, time limits, media paths, language and
 * answers, mapped from JSON by Gson.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Question implements Serializable {

    @SerializedName("localId")
    @Expose
    public String localId;

    @SerializedName("id")
    @Expose
    public String id;

    /**
     * The key question_corresponding_quiz fills quiz, linking the question back to its Quiz.
     */
    @SerializedName("question_corresponding_quiz")
    @Expose
    public Quiz quiz;

    @SerializedName("explanation")
    @Expose
    public String explanation;

    @SerializedName("questionName")
    @Expose
    public String name;

    /**
     * Time limits arrive as Strings for seconds and minutes, so they must be parsed before any
     * arithmetic.
     */
    @SerializedName("questionTimeSeconds")
    @Expose
    public String timeSeconds;

    @SerializedName("questionTimeMinutes")
    @Expose
    public String timeMinutes;

    @SerializedName("questionImagePath")
    @Expose
    public String imagePath;

    @SerializedName("questionAudioPath")
    @Expose
    public String audioPath;

    @SerializedName("lang")
    @Expose
    public String lang;

    @SerializedName("answers")
    @Expose
    public List<Answer> answers;

    /**
     * answerList has no Gson annotations, unlike answers above, so it is a separate list that the
     * JSON key answers does not fill.
     */
    public List<Answer> answerList;

    @SerializedName("answerType_id")
    @Expose
    public String answerTypeId;
}
