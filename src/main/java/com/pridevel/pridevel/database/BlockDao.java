/*
 * Reads, saves and deletes lesson content blocks in blockTable, and each call opens the database
 * through a new DatabaseHelper built from the given Context. Queries return block rows sorted by
 * block_order ascending. A new block gets as its order the number of blocks its lesson already
 * holds, so blocks in one lesson count up from 0 in insert order. saveBlock updates when the block
 * has a localId and inserts otherwise.
 */
package com.pridevel.pridevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridevel.pridevel.database2.DatabaseHelper;
import com.pridevel.pridevel.database2.AnswerColumns;
import com.pridevel.pridevel.model.Block;
import com.pridevel.pridevel.model.Lesson;

public class BlockDao {

    /**
     * Shared query: callers pass a parameterized where clause and its args, and the caller must
     * close the returned cursor.
     */
    private static Cursor queryBlocks(Context context, String where, String[] args){
        DatabaseHelper mDbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String order = "block_order ASC";
        return db.query("blockTable", AnswerColumns.BLOCK_COLUMNS, where, args, null, null, order);
    }

    public static Cursor findBlockById(Context context, String blockId) {
        String where = "_id = ?";
        String[] args = {blockId};
        return queryBlocks(context, where, args);
    }

    public static Cursor findBlocksByLesson(Context context, String lessonId) {
        String where = "block_corresponding_lesson = ?";
        String[] args = {lessonId};
        return queryBlocks(context, where, args);
    }

    public static void saveBlock(Context context, Block block) {
        DatabaseHelper mDbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("block_html_content", block.htmlContent);
        values.put("block_video_url", block.videoUri);

        //add references to lesson and quiz if they exist
        if (block.quiz != null) {
            // The links are only set when present, so an update keeps an existing link when the
            // model lacks it.
            values.put("block_corresponding_resource", block.quiz.localId);
        }
        if (block.lesson != null) {
            values.put("block_corresponding_lesson", block.lesson.localId);
        }

        //update or insert depending on if block exist
        if (block.localId != null) {
            String selection = "_id = " + block.localId;
            db.update("blockTable", values, selection, null);
        } else {
            //the block have to be order in sequence
            values.put("block_order", countBlocksInLesson(context, block.lesson));
            db.insert("blockTable", null, values);
        }

    }

    public static void deleteBlock(Context context, String blockId) {
        //create and execute query
        DatabaseHelper mDbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String selection = "_id = ?";
        String[] selArgs = {blockId};
        // Only the matching row goes; the other blocks keep their block_order values.
        db.delete("blockTable", selection, selArgs);
    }

    /**
     * Counts by running the full lesson query and closing its cursor; a lesson with no blocks
     * gives 0.
     */
    public static int countBlocksInLesson(Context context, Lesson lesson) {
        Cursor c = BlockDao.findBlocksByLesson(context, lesson.localId);
        int count = c.getCount();
        c.close();
        return count;
    }

}
