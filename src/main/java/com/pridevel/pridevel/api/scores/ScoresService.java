/*
 * Retrofit endpoint that posts a ScoresRequest with an Authorization header and returns the
 * server's list of high scores.
 */
package com.pridevel.pridevel.api.scores;

import com.pridevel.pridevel.model.Highscore;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ScoresService {

    @POST("resource/scores")
    Call<ArrayList<Highscore>> fetchScores(@Header("Authorization") String bearer, @Body ScoresRequest sr);
}
