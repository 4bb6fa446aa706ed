/*
 * Reads and deletes courses in courseTable, opening the database through a new DatabaseHelper on
 * each call.
 */
package com.pridevel.pridevel.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridevel.pridevel.database2.DatabaseHelper;
import com.pridevel.pridevel.database2.AnswerColumns;

public class CourseDao {
    public static Cursor queryCourses(Context context) {
        // A null id leaves the where clause and args null, so every course comes back.
        return queryCourseById(context, null);
    }

    public static Cursor queryCourseById(Context context, String courseId) {
        DatabaseHelper mDbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String where = null;
        String[] args = null;

        if (courseId!=null) {
            where = "_id = ?";
            args = new String[] {courseId};
        }
        String order = "course_name DESC";

        return db.query("courseTable", AnswerColumns.COURSE_COLUMNS, where, args, null, null, order);
    }

    public static void deleteCourse(String localId, Context context){
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // The id is joined into the SQL text rather than bound as an argument.
        db.delete("courseTable", "_id = "+localId, null);
    }
}
