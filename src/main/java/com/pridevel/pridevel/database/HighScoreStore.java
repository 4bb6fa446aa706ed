/*
 * Reads and writes score rows in "highScoreTable" through the shared database from
 * MainApplication.dataManager. Both player-and-quiz lookups hand a selection to queryHighScores,
 * which turns each row into a Highscore. Depending on its two flags, it also reads the player row
 * and loads the per-question scores through QuestionScoreStore. saveHighScore upserts by uuid: it
 * generates a uuid when there is none, then updates the matching row or inserts a new one.
 * deleteHighScoresForQuiz removes rows and then notifies ScoreListenerRegistry asynchronously.
 */
package com.pridevel.pridevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.database2.AnswerColumns;
import com.pridevel.pridevel.listeners.ScoreListenerRegistry;
import com.pridevel.pridevel.model.Highscore;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.model.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class HighScoreStore {

    /**
     * Returns every score of one player on one quiz, oldest first, with question scores attached
     * and no User object filled in.
     */
    public static ArrayList<Highscore> getHighScoresForPlayerQuiz(Context context, String playerId, String quizId) {
        String selection = "score_corresponding_player = ? AND score_corresponding_quiz = ? ";
        String[] selectionArgs = { playerId, quizId };

        return queryHighScores(context, selection, selectionArgs, false, true, "score_timestamp ASC");
    }

    /**
     * Only rows whose score_remote_id is null are returned, oldest first. Both the player's name
     * and remote id and the question scores are filled in.
     */
    public static ArrayList<Highscore> getUnsyncedHighScores(Context context, String playerId, String quizId) {
        String selection = "score_corresponding_player = ? AND score_corresponding_quiz = ? AND score_remote_id IS NULL";
        String[] selectionArgs = { playerId, quizId };

        return queryHighScores(context, selection, selectionArgs, true, true, "score_timestamp ASC");
    }

    /**
     * A null sortOrder falls back to highest score_value first. Both Boolean flags are unboxed in
     * the if conditions, so they must be non-null.
     */
    public static ArrayList<Highscore> queryHighScores(Context context, String selection, String[] selectionArgs, Boolean includePlayer, Boolean includeQuestionScores, String sortOrder) {

        ArrayList<Highscore> scores = new ArrayList<>();
        SQLiteDatabase database = MainApplication.dataManager.getReadableDatabase();

        if (sortOrder == null) {
            sortOrder = "score_value DESC";
        }

        Cursor scoreCursor = database.query("highScoreTable", AnswerColumns.SCORE_COLUMNS, selection, selectionArgs, null, null, sortOrder);
        if (scoreCursor != null) {

            while(scoreCursor.moveToNext()) {
                Highscore score = new Highscore();

                if (includePlayer) {
                    User player = new User();
                    // The player's _id is read as an int and joined into the selection. The code
                    // relies on a matching player row existing, because moveToFirst's result is
                    // not checked before reading.
                    String query = "_id = " + scoreCursor.getInt(scoreCursor.getColumnIndexOrThrow("score_corresponding_player"));
                    Cursor cursor = database.query("playerTable", AnswerColumns.PLAYER_COLUMNS, query, null, null, null, null);
                    cursor.moveToFirst();
                    player.name = cursor.getString(cursor.getColumnIndexOrThrow("player_name"));

                    score.user = player;
                    // userId takes the player's remote id, not the local _id that joined the two
                    // tables.
                    score.userId = cursor.getString(cursor.getColumnIndexOrThrow("player_remote_id"));
                    cursor.close();
                }

                score.localId = scoreCursor.getLong(scoreCursor.getColumnIndexOrThrow("_id"));
                score.numberCorrect = scoreCursor.getInt(scoreCursor.getColumnIndexOrThrow("score_number_correct"));
                score.numberWrong = scoreCursor.getInt(scoreCursor.getColumnIndexOrThrow("score_number_incorrect"));
                // firstExtraId holds score_timestamp in milliseconds since the epoch, which the
                // Calendar below expects.
                score.firstExtraId = scoreCursor.getLong(scoreCursor.getColumnIndexOrThrow("score_timestamp"));
                score.uuid = scoreCursor.getString(scoreCursor.getColumnIndexOrThrow("score_uuid"));
                score.questionCount = scoreCursor.getDouble(scoreCursor.getColumnIndexOrThrow("score_total_count"));

                // createdAt and updatedAt get the same string: the stored timestamp in the
                // device's default time zone, formatted as a 24-hour date and time.
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                calendar.setTimeInMillis(score.firstExtraId);
                String date = DateFormat.format("yyyy-MM-dd HH:mm:ss", calendar).toString();
                score.createdAt = date;
                score.updatedAt = date;

                if (includeQuestionScores) {
                    // Question scores are matched on the score's local _id, passed as a string.
                    score.questionScores = QuestionScoreStore.getScoresForHighscore(String.valueOf(score.localId), null);
                }

                scores.add(score);
            }
            scoreCursor.close();
        }

        return scores;
    }

    public static Cursor getHighScoreByUuid(String uuid) {
        return queryHighScoreRows("score_uuid = ? ", new String[] { uuid } , null);
    }

    /**
     * A non-null sortOrder is treated as a bare column and gets " ASC" appended.
     * getHighScoreByUuid passes null, so the rows come back in SQLite's default order.
     */
    private static Cursor queryHighScoreRows(String selection, String[] selectionArgs, String sortOrder) {
        if (sortOrder != null) {
            sortOrder = sortOrder + " ASC";
        }

        SQLiteDatabase database = MainApplication.dataManager.getReadableDatabase();
        return database.query("highScoreTable", AnswerColumns.SCORE_COLUMNS, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Returns the _id of the first row with this uuid, or -1 when no row matches.
     */
    public static long getHighScoreIdByUuid(String uuid) {
        Cursor cursor = getHighScoreByUuid(uuid);
        long localId = -1;
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                localId = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }
        return localId;
    }

    /**
     * percentage is stored as score_value, the default sort column of queryHighScores.
     * score_remote_id is written only when an id is present, so an update never clears an existing
     * remote id.
     */
    public static Highscore saveHighScore(Highscore highscore, User user, Quiz quiz) {

        SQLiteDatabase database = MainApplication.dataManager.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("score_number_correct", highscore.numberCorrect);
        values.put("score_number_incorrect", highscore.numberWrong);
        values.put("score_value", highscore.percentage);
        values.put("score_corresponding_player", user.localId);
        values.put("score_corresponding_quiz", quiz.localId);
        values.put("score_timestamp", highscore.firstExtraId);
        values.put("score_total_count", highscore.questionCount);

        if (highscore.id != null) {
            values.put("score_remote_id", highscore.id);
        }
        // The uuid is filled in before the lookup, so a new score is inserted under a fresh key
        // and the caller gets it back in highscore.uuid.
        if (highscore.uuid == null) {
            highscore.uuid = UUID.randomUUID().toString();
        }
        values.put("score_uuid", highscore.uuid);

        // If a row already has this uuid it is updated in place, and localId is looked up only
        // when it is still -1. Otherwise the insert's row id, or -1 on error, becomes localId.
        Cursor exists = getHighScoreByUuid(highscore.uuid);
        if (exists != null && exists.moveToNext()) {

            database.update("highScoreTable", values, "score_uuid = ?", new String[] {highscore.uuid});
            if (highscore.localId == -1) {
                highscore.localId = getHighScoreIdByUuid(highscore.uuid);
            }
        } else {
            highscore.localId = database.insertWithOnConflict("highScoreTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        // The cursor is closed after either branch, because the update branch has already read
        // from it.
        if (exists != null) {
            exists.close();
        }

        return highscore;
    }


    /**
     * Removes every score of the quiz. The context is used only to notify score listeners, and
     * that notification runs asynchronously after the delete.
     */
    public static void deleteHighScoresForQuiz(Context context, String quizId) {
        SQLiteDatabase database = MainApplication.dataManager.getWritableDatabase();

        String whereClause = "score_corresponding_quiz = ?";
        database.delete("highScoreTable", whereClause, new String[]{String.valueOf(quizId)});
        ScoreListenerRegistry.notifyListenersAsync(context);
    }
}
