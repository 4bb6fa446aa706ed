/*
 * Static helpers over answerTable rows in the shared database from MainApplication.dataManager.
 * One reads the answers that belong to a question, and the other writes back an online id for an
 * answer. Both build their where clause by joining the id into the SQL text.
 */
package com.pridevel.pridevel.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.database2.AnswerColumns;
import com.pridevel.pridevel.model.Answer;

public class AnswerDao {
    public static Cursor queryAnswersByQuestion(int localId){
        SQLiteDatabase db = MainApplication.dataManager.getReadableDatabase();
        String where = "answer_corresponding_question = "+localId;
        // The first argument true makes the query distinct, so duplicate result rows are dropped.
        return db.query(true, "answerTable", AnswerColumns.ANSWER_COLUMNS, where, null, null, null, null, null);
    }

    public static void saveAnswerOnlineId(String onlineId, String localId, Answer answer){
        String where = "_id = "+localId;
        ContentValues values = new ContentValues();

        String flag = answer.isInSecondMatchingColumn;

        // A flag of "1" sends the id to the second-half column; null or any other value writes
        // answer_online_id.
        if (flag != null && flag.equals("1")) {
            values.put("answer_online_id_second_half", onlineId);
        } else {
            values.put("answer_online_id", onlineId);
        }

        MainApplication.dataManager.getWritableDatabase().update("answerTable", values, where, null);
    }

}
