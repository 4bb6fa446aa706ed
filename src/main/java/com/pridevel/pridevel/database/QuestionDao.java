/*
 * Reads and updates quiz questions in questionTable on the shared database from
 * MainApplication.dataManager, and maps numeric type ids to type names. Every query goes through
 * queryQuestions, which appends " ASC" to any order column it is given. The single-value lookups
 * close their cursor and fall back to a default when no row matches. saveQuestion stores a
 * question's online id and then passes each of its answers to AnswerDao so their online ids are
 * stored too.
 */
package com.pridevel.pridevel.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.database2.AnswerColumns;
import com.pridevel.pridevel.model.Answer;
import com.pridevel.pridevel.model.Question;

import java.util.ArrayList;

public class QuestionDao {

    public static Cursor queryAllQuestions(){
        return queryQuestions(null, null, null);
    }

    /**
     * Counts by running the full quiz query; a quiz with no questions gives 0.
     */
    public static int countQuestionsInQuiz(String quizId) {
        Cursor c = queryQuestionsByQuiz(quizId, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Returns an empty string rather than null when no row has this id.
     */
    public static String getExplanation(String localId){
        Cursor c = findQuestionById(localId);
        String explanation = "";
        if (c!=null) {
            if (c.moveToFirst())
                explanation = c.getString(c.getColumnIndex("question_explanation"));
            c.close();
        }
        return explanation;
    }

    public static Cursor findQuestionById(String localId){
        String where = "_id = ?";
        String[] args = { localId };
        return queryQuestions(where, args, null);
    }

    /**
     * Maps an online id to the local _id, or returns null when none matches.
     */
    public static String findIdByOnlineId(String remoteId){
        String where = "question_online_id = ?";
        String[] args = { remoteId };
        Cursor c = queryQuestions(where, args, null);
        String localId;
        if(c!=null) {
            if(c.moveToFirst()) {
                localId = c.getString(c.getColumnIndex("_id"));
                c.close();
                return localId;
            }
            c.close();
        }
        return null;
    }

    public static String getTitle(String lQuestionId){
        Cursor c = QuestionDao.findQuestionById(lQuestionId);
        // "N/A" is returned when no row matches.
        String title = "N/A";
        if (c!=null){
            if (c.moveToFirst())
                title = c.getString(c.getColumnIndex("question_title"));
            c.close();
        }
        return title;
    }

    /**
     * The reverse of findIdByOnlineId: it maps a local id to the online id, and returns null when
     * no row matches.
     */
    public static String getOnlineIdById(String localId) {
        String where = "_id = ?";
        String[] args = { localId };
        Cursor c = queryQuestions(where, args, null);
        String remoteId;
        if(c!=null) {
            if(c.moveToFirst()) {
                remoteId = c.getString(c.getColumnIndex("question_online_id"));
                c.close();
                return remoteId;
            }
            c.close();
        }
        return null;
    }

    //get type name from id
    public static String getQuestionTypeName(String id) {
        //get string value from type
        int value;
        // A switch on a String throws NullPointerException for a null id; any string outside "0"
        // to "5" maps to -1.
        switch (id) {
            case "0":
                value = 0;
                break;
            case "1":
                value = 1;
                break;
            case "2":
                value = 2;
                break;
            case "3":
                value = 3;
                break;
            case "4":
                value = 4;
                break;
            case "5":
                value = 5;
                break;
            default:
                value = -1;
                break;
        }
        switch (value) {
            case 0:
                return "multipleChoice";
            case 1:
                return "fillInTheBlanks";
            case 2:
                return "matching";
            case 3:
                return "ordering";
            case 4:
                return "flashcard";
            case 5:
                return "speechRecognition";
            // Unknown ids, such as "7", fall back to multipleChoice, the same name as "0".
            default:
                return "multipleChoice";
        }
    }

    //callers supply the selection, its arguments and the order column; a cursor is returned
    private static Cursor queryQuestions(String where, String[] args, String order){
        //configure order before executing queries
        order = (order!=null)?order+" ASC":order;

        // Example: an order of "x" becomes "x ASC", while null leaves the database's default row
        // order.
        SQLiteDatabase db = MainApplication.dataManager.getReadableDatabase();
        return db.query("questionTable", AnswerColumns.QUESTION_COLUMNS, where, args, null, null, order);
    }

    public static Cursor queryQuestionsByQuiz(String quizId, String order){
        String where = "question_corresponding_quiz = ?";
        String[] args = { quizId };
        return queryQuestions(where, args, order);
    }

    public static Cursor queryQuestionsByIds(ArrayList<Integer> questionIds, String order){
        // The ids are joined into the SQL text, so [3, 7] gives _id IN (3, 7); an empty list gives
        // _id IN (), which SQLite accepts and which matches no rows.
        String where = "_id IN (" + TextUtils.join(", ", questionIds) + ")";
        return queryQuestions(where, null, order);
    }

    /**
     * The update matches by local id and sets only question_online_id; a null answers list skips
     * the answer step.
     */
    public static void saveQuestion(String remoteId, String localId, Question question) {

        String where = "_id = " + localId;
        ContentValues values = new ContentValues();
        values.put("question_online_id", remoteId);

        final SQLiteDatabase db = MainApplication.dataManager.getWritableDatabase();
        db.update("questionTable", values, where, null);

        //then store the online ids of the question's answers
        if (question.answers!=null) {
            // For each answer, answerId is written as the online id on the answer row named by its
            // localId.
            for (Answer answer : question.answers)
                AnswerDao.saveAnswerOnlineId(answer.answerId, answer.localId, answer);
        }
    }

    /**
     * Reads _id from the current row, so the cursor must already be positioned on a row.
     */
    public static int readId(Cursor c){
        return c.getInt(c.getColumnIndex("_id"));
    }

    public static void deleteQuestion(String questionId){
        final SQLiteDatabase db = MainApplication.dataManager.getWritableDatabase();
        // Only the question row is removed; its rows in answerTable are left unchanged here.
        db.delete("questionTable", "_id="+questionId, null);
    }
}
