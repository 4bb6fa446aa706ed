package com.pridevel.pridevel.network.courses;

import android.content.Context;
import android.view.View;

import com.pridevel.pridevel.courses.list.CourseListAdapter;
import com.pridevel.pridevel.model.Course;
import com.pridevel.pridevel.model.CoursePage;

/**
 * Results of CourseRepository calls. The code is the HTTP status, or -1 when no response arrived.
 */
public interface CourseCallback {

    void onCourseLoaded(Context context, int code, Course course, CourseListAdapter.CourseViewHolder holder);

    void onCoursesLoaded(Context context, int code, CoursePage page);

    /**
     * A course list load has started.
     */
    void getCoursesStart(View view);
}
