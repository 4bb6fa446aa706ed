/*
 * Reads and writes per-question results in "questionScoreTable", each row linked to a high score's
 * local _id and a question's local id. queryQuestionScores maps each row to a QuestionScore with a
 * minimal Question attached, looking up the online question id, the title and the explanation
 * through QuestionDao for every row. saveQuestionScore first tries an insert that ignores
 * conflicts and falls back to an update keyed by uuid.
 */
package com.pridevel.pridevel.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.database2.AnswerColumns;
import com.pridevel.pridevel.model.Highscore;
import com.pridevel.pridevel.model.Question;
import com.pridevel.pridevel.model.QuestionScore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class QuestionScoreStore {

    /**
     * A null sortOrder leaves the rows in SQLite's default order.
     */
    public static Cursor queryScoreRows(String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database = MainApplication.dataManager.getReadableDatabase();
        return database.query("questionScoreTable", AnswerColumns.QUESTION_SCORE_COLUMNS, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * ascOrDesc is not passed on, so the scores come back in SQLite's default order whatever the
     * caller asks for.
     */
    public static List<QuestionScore> getScoresForHighscore(String localHighscoreId, String ascOrDesc) {

        return queryQuestionScores("question_score_corresponding_highscore = ?", new String[]{localHighscoreId}, null);
    }

    /**
     * Makes four QuestionDao lookups per row, so the cost grows with the number of scores
     * returned.
     */
    public static ArrayList<QuestionScore> queryQuestionScores(String selection, String[] selectionArgs, String order) {

        Cursor cursor = queryScoreRows(selection, selectionArgs, order);

        ArrayList<QuestionScore> questionScores = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {

                QuestionScore questionScore = new QuestionScore();

                questionScore.uuid = cursor.getString(cursor.getColumnIndex("question_score_uuid"));
                questionScore.result = cursor.getDouble(cursor.getColumnIndex("question_score_result"));
                // firstExtraId holds the stored timestamp in milliseconds since the epoch, as
                // setTimeInMillis below expects.
                questionScore.firstExtraId = cursor.getLong(cursor.getColumnIndex("question_score_timestamp"));
                questionScore.localQuestionId = cursor.getString(cursor.getColumnIndex("question_score_corresponding_quesiton"));
                questionScore.answerGiven = cursor.getString(cursor.getColumnIndex("question_score_answer_given"));
                // questionId is the question's online id, resolved from the local id stored in the
                // row.
                questionScore.questionId = QuestionDao.getOnlineIdById(questionScore.localQuestionId);

                // createdAt and updatedAt share one string: the timestamp formatted in the
                // device's default time zone as a 24-hour date and time.
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                calendar.setTimeInMillis(questionScore.firstExtraId);
                String date = DateFormat.format("yyyy-MM-dd HH:mm:ss", calendar).toString();
                questionScore.createdAt = date;
                questionScore.updatedAt = date;

                Question question = new Question();
                question.localId = cursor.getString(cursor.getColumnIndex("question_score_corresponding_quesiton"));
                question.name = QuestionDao.getTitle(question.localId);
                question.explanation = QuestionDao.getExplanation(question.localId);
                questionScore.question = question;

                questionScores.add(questionScore);
            }
            cursor.close();
        }
        return questionScores;
    }

    /**
     * highscore.localId must already be set, for example by HighScoreStore.saveHighScore, because
     * it becomes the row's link column. A missing uuid is generated and written back into
     * questionScore.
     */
    public static void saveQuestionScore(QuestionScore questionScore, Highscore highscore, Question question) {

        SQLiteDatabase database = MainApplication.dataManager.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("question_score_result", questionScore.result);
        values.put("question_score_timestamp", questionScore.firstExtraId);
        values.put("question_score_answer_given", questionScore.answerGiven);

        // The remote id is written only when present, so the update path never clears one that is
        // already stored.
        if (questionScore.id != null) {
            values.put("question_score_remote_id", questionScore.id);
        }
        if (questionScore.uuid == null) {
            questionScore.uuid = UUID.randomUUID().toString();
        }
        values.put("question_score_uuid", questionScore.uuid);

        values.put("question_score_corresponding_quesiton", question.localId);
        values.put("question_score_corresponding_highscore", highscore.localId);

        // When the insert is ignored the existing row is updated instead
        long insertResult = database.insertWithOnConflict("questionScoreTable", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        // The -1 survives the cast to int. The update then rewrites every column in values,
        // including both link columns, on the row with the same uuid.
        if ((int) insertResult == -1) {
            database.update("questionScoreTable", values, "question_score_uuid = ?", new String[] {questionScore.uuid});

        }
    }
}
