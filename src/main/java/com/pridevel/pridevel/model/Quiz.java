/*
 * Holds a quiz with its title, category, questions and play statistics, mapped from JSON by Gson;
 * Serializable lets it travel with its nested Question objects.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Quiz implements Serializable {

    @SerializedName("local_id")
    @Expose
    public String localId;

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("quizTitle")
    @Expose
    public String quizTitle;

    @SerializedName("category_id")
    @Expose
    public int categoryId;

    /**
     * The JSON key is the singular question though it fills a list; the field stays null when the
     * key is absent.
     */
    @SerializedName("question")
    @Expose
    public List<Question> questions = null;

    @SerializedName("flashcard_only")
    @Expose
    public int flashcardOnly;

    @SerializedName("updated_at")
    @Expose
    public String updatedAt;

    @SerializedName("created_at")
    @Expose
    public String createdAt;

    /**
     * Times played and average score arrive as Strings, so any numeric use needs parsing.
     */
    @SerializedName("numberOfTimesAQuizHasBeenPlayed")
    @Expose
    public String timesPlayed;

    /**
     * shuffle_questions is a String while flashcard_only is an int, so the two flags are tested
     * differently.
     */
    @SerializedName("shuffle_questions")
    @Expose
    public String shuffleQuestions;

    @SerializedName("averageScoreFromAllRatings")
    @Expose
    public String averageScore;

    @SerializedName("user_id")
    @Expose
    public String userId;

    @SerializedName("slug")
    @Expose
    public String slug;

    @SerializedName("allow_third_party_edits")
    @Expose
    public String allowThirdPartyEdits;
}
