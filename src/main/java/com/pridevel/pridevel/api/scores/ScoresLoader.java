/*
 * Uploads the current player's unsynced high scores for one quiz and stores the scores the server
 * sends back. loadScores builds a ScoresRequest from the local stores and posts it through
 * ScoresService with the shared access token. For each returned score it parses the timestamp into
 * the two extra ids, saves the high score, and then saves its question scores. The optional
 * ScoresCallback receives the HTTP status, or -1 when the call fails.
 */
package com.pridevel.pridevel.api.scores;

import android.content.Context;

import com.pridevel.pridevel.data.BaseApiService;
import com.pridevel.pridevel.database.AuthDao;
import com.pridevel.pridevel.database.HighScoreStore;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.database.QuestionDao;
import com.pridevel.pridevel.database.QuestionScoreStore;
import com.pridevel.pridevel.model.Highscore;
import com.pridevel.pridevel.model.Question;
import com.pridevel.pridevel.model.QuestionScore;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.annotation.ParametersAreNonnullByDefault;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScoresLoader extends BaseApiService {

    /**
     * Holds the call most recently started by loadScores; each new call replaces it.
     */
    private Call<ArrayList<Highscore>> scoresCall;

    public ScoresLoader(Context context) {
        super(context);
    }

    /**
     * quizAid goes to the server as quiz_id, while quizId is the local quiz id used both to select
     * unsynced scores and to link the saved ones; callback may be null.
     */
    public void loadScores(String quizAid, String quizId, final Context context, final ScoresCallback callback) {
        ScoresService scoresService = apiRetrofit.create(ScoresService.class);
        String token = AuthDao.accessToken;
        User user = new User();

        ScoresRequest scoresRequest = new ScoresRequest();
        user.localId = PlayerStore.getCurrentPlayerId();
        // When there is no current player, nothing is sent and the callback is never called, so a
        // caller waiting on it gets no result.
        if (user.localId == null) {
            return;
        }
        scoresRequest.highscores = HighScoreStore.getUnsyncedHighScores(context, user.localId, quizId);
        scoresRequest.quizId = quizAid;
        // Only localId is set, because the Quiz and User objects serve only as link targets for
        // the saved scores.
        Quiz quiz = new Quiz();
        quiz.localId = quizId;

        scoresCall = scoresService.fetchScores("Bearer " + token, scoresRequest);

        scoresCall.enqueue(new Callback<ArrayList<Highscore>>() {
            @Override
            public void onResponse(@ParametersAreNonnullByDefault Call<ArrayList<Highscore>> call, @ParametersAreNonnullByDefault Response<ArrayList<Highscore>> response) {
                // The body is null for error responses; nothing is saved then, but the status
                // still reaches the callback.
                ArrayList<Highscore> serverScores = response.body();
                if (serverScores != null) {
                    for (Highscore hs : serverScores) {
                        // Timestamps are read as wall-clock time in the device's default time
                        // zone, and the fixed locale keeps parsing independent of the device's
                        // language setting.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date date = null;
                        try {
                            // A score without a date keeps the ids the server sent.
                            if (hs.createdAt != null) date = simpleDateFormat.parse(hs.createdAt);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // If parsing fails, firstExtraId and secondExtraId keep whatever values the server
                        // sent.
                        if (date != null) {
                            // Both extra ids get the same epoch-millisecond value, so two scores
                            // with the same second-precision timestamp end up with equal ids.
                            hs.firstExtraId = date.getTime();
                            hs.secondExtraId = hs.firstExtraId;
                        }
                        // The score is saved even when no date was parsed, linked to the current
                        // player and the local quiz.
                        HighScoreStore.saveHighScore(hs, user, quiz);
                        if (hs.questionScores != null) {
                            for (QuestionScore qs : hs.questionScores) {
                                // This reset keeps a question score without a parsable createdAt
                                // from inheriting the date of the previous score.
                                date = null;
                                try {
                                    if (qs.createdAt != null) date = simpleDateFormat.parse(qs.createdAt);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                if (date != null) {
                                    qs.firstExtraId = date.getTime();
                                    qs.secondExtraId = qs.firstExtraId;
                                }
                                Question question = new Question();
                                // Maps the server's question id to a local one; a question score
                                // whose question isn't stored locally is skipped.
                                question.localId = QuestionDao.findIdByOnlineId(qs.questionId);

                                if (question.localId != null) {
                                    QuestionScoreStore.saveQuestionScore(qs, hs, question);
                                }

                            }
                        }
                    }
                }
                if (callback != null) {
                    // Every response, including non-2xx ones, reports its HTTP status here.
                    callback.onResult(context, response.code());
                }
            }

            @Override
            public void onFailure(@ParametersAreNonnullByDefault Call<ArrayList<Highscore>> call, @ParametersAreNonnullByDefault Throwable t) {
                if (callback != null) {
                    // -1 marks a request that got no HTTP response at all.
                    callback.onResult(context, -1);
                }
            }
        });
    }

}
