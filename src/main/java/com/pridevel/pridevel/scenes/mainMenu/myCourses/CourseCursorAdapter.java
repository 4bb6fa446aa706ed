/*
 * Fills a grid of courses from a cursor of course rows, showing each course's name, a category
 * icon and a count of its lessons. Tapping an item opens ViewCourseActivity with the course _id as
 * an extra keyed by the indexTag string resource.
 */
package com.pridevel.pridevel.scenes.mainMenu.myCourses;

import ac.topgrade.android.course.R;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevel.pridevel.database.LessonDao;
import com.pridevel.pridevel.sceneMakeQuiz.QuizResources;
import com.pridevel.pridevel.scenes.lessons.ViewCourseActivity;

public class CourseCursorAdapter extends CursorAdapter {

    public CourseCursorAdapter(Context context, Cursor cursor, int flags) {

        // The flags argument is not passed on; 0 means the base adapter registers no observers, so
        // new data shows only when a new adapter or cursor is supplied.
        super(context, cursor, 0);

    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {

        TextView title = (TextView) view.findViewById(R.id.quizTitle);
        TextView subTitle = (TextView) view.findViewById(R.id.quizSubTitle);
        ImageView icon = (ImageView) view.findViewById(R.id.quizIcon);

        String courseName = cursor.getString(cursor.getColumnIndex("course_name"));
        String catString = cursor.getString(cursor.getColumnIndex("course_category_name"));
        final String _id = cursor.getString(cursor.getColumnIndex("_id"));

        view.setTag(R.string.indexTag, _id);

        // Runs one lesson query per bound item just to count rows; that cursor is closed as soon
        // as the count is read.
        Cursor lessonsCursor = LessonDao.queryLessonsByCourse(view.getContext(), _id);
        int lessonAmount = lessonsCursor.getCount();

        // Uses the singular only for exactly one: 1 gives "1 Lesson", while 0 or 3 give "0
        // Lessons" or "3 Lessons".
        if (lessonAmount == 1) {
            subTitle.setText(lessonAmount + " Lesson");
        } else {
            subTitle.setText(lessonAmount + " Lessons");
        }

        lessonsCursor.close();

        title.setText(courseName);

        QuizResources.setSubjectIcon(catString, icon);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads the id from the tag instead of the captured _id; bindView resets the tag
                // each time, so both name the same course when the view is reused.
                String id = (String) v.getTag(R.string.indexTag);

                final Intent viewCourse = new Intent(context, ViewCourseActivity.class);

                viewCourse.putExtra(context.getResources().getString(R.string.indexTag), id);

                context.startActivity(viewCourse);

            }
        });

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        return LayoutInflater.from(context).inflate(R.layout.item_course, parent, false);

    }

}
