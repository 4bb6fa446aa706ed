/*
 * Gson request body for the scores sync: the scores to upload under highscores and the server's
 * quiz id under quiz_id.
 */
package com.pridevel.pridevel.api.scores;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.pridevel.pridevel.model.Highscore;

import java.util.ArrayList;

public class ScoresRequest {

    @SerializedName("highscores")
    @Expose
    public ArrayList<Highscore> highscores;

    @SerializedName("quiz_id")
    @Expose
    public String quizId;
}
