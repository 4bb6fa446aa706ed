/*
 * Reads, saves and deletes lessons in lessonTable through a new DatabaseHelper per call, with
 * query results sorted by lesson_order ascending. saveLesson gives a new lesson an order equal to
 * the count of lessons already in its course and writes the new row id back into lesson.localId.
 * It then hands completion to LessonCompletionDao when the lesson is flagged complete.
 */
package com.pridevel.pridevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridevel.pridevel.database2.DatabaseHelper;
import com.pridevel.pridevel.database2.AnswerColumns;
import com.pridevel.pridevel.model.Course;
import com.pridevel.pridevel.model.Lesson;

public class LessonDao {

    private static Cursor queryLessons(Context context, String where, String[] args){
        DatabaseHelper mDbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String order = "lesson_order ASC";

        return db.query("lessonTable", AnswerColumns.LESSON_COLUMNS, where, args, null, null, order);
    }

    public static Cursor findLessonById(Context context, String lessonId) {
        String where = "_id = ?";
        String[] args = { lessonId };
        return queryLessons(context, where, args);
    }

    public static Cursor queryLessonsByCourse(Context context, String courseId) {
        String where = "lesson_corresponding_course = ?";
        String[] args = { courseId };
        return queryLessons(context, where, args);
    }

    /**
     * Returns true unless the lesson is flagged complete and markLessonComplete finds no current
     * player; the row itself is saved either way.
     */
    public static boolean saveLesson(Context context, Lesson lesson) {

        DatabaseHelper mDbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        //only add properties if param of function have them
        if (lesson.name != null)
            values.put("lesson_name", lesson.name);

        // Both course and its localId must be set for the course link to be written.
        if (lesson.course != null && lesson.course.localId != null)
            values.put("lesson_corresponding_course", lesson.course.localId);

        boolean isComplete = true;

        //update or create record?
        if (lesson.localId != null) {
            String where = "_id = ";
            // An update with empty values is skipped, since Android's update rejects empty
            // ContentValues.
            if (values.size() > 0)//only update if there are values to update
                db.update("lessonTable", values, where+lesson.localId, null);
        } else {
            // Example: a course with two lessons gives the new one order 2. This branch needs
            // lesson.course to be non-null. A failed insert returns -1, which becomes the localId
            // "-1".
            values.put("lesson_order", countLessonsInCourse(context, lesson.course));
            lesson.localId = String.valueOf(db.insert("lessonTable", null, values));
        }

        // A null isComplete leaves completion alone and the result true.
        if (lesson.isComplete != null) {
            if (lesson.isComplete){
                // Completion is recorded after the row is saved, so a new lesson has its localId.
                isComplete = LessonCompletionDao.markLessonComplete(context, lesson.localId);
            }
        }
        return isComplete;
    }

    private static int countLessonsInCourse(Context context, Course course) {
        Cursor c = LessonDao.queryLessonsByCourse(context, course.localId);
        int count = c.getCount();
        c.close();
        return count;
    }

    public static void deleteLesson(String localId, Context context) {
        DatabaseHelper mDbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String where = "_id = ?";
        String[] selArgs = {localId};
        db.delete("lessonTable", where, selArgs);
    }
}
