/*
 * Records that the current player has finished a lesson by inserting a row into
 * join_user_lesson_table. The row links the player's remote id to the lesson's local id, with the
 * completed flag set to 1.
 */
package com.pridevel.pridevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridevel.pridevel.database2.DatabaseHelper;

public class LessonCompletionDao {

    /**
     * Each call inserts a new row, and nothing here checks for an existing completion of the same
     * lesson and user.
     */
    public static void insertLessonCompletion(Context context, String localId, String remoteUserId){
        DatabaseHelper mDbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("join_corresponding_user", remoteUserId);
        values.put("join_corresponding_lesson", localId);
        values.put("join_user_has_complete", 1);

        db.insert("join_user_lesson_table", null, values);
        mDbHelper.close();
    }

    /**
     * Returns false only when there is no current player row. When the player exists but the
     * lesson id matches no row, nothing is inserted and true is still returned.
     */
    public static boolean markLessonComplete(Context context, String localId) {
        Cursor playerCursor = PlayerStore.getCurrentPlayerCursor();
        if (playerCursor.moveToFirst()) {
            final Cursor lessonCursor = LessonDao.findLessonById(context, localId);
            if (lessonCursor.moveToFirst()) {
                final String remoteUserId = playerCursor.getString(playerCursor.getColumnIndex("player_remote_id"));
                final String localLessonId =
                        lessonCursor.getString(lessonCursor.getColumnIndex("_id"));
                insertLessonCompletion(context, localLessonId, remoteUserId);
            }
            lessonCursor.close();
            playerCursor.close();
            return true;
        } else {
            playerCursor.close();
            return false;
        }
    }
}
