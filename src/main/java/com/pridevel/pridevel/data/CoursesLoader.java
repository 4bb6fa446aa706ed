/*
 * Course loading step of the startup sync: loadCourses lazily creates one CourseRepository and
 * asks it to load courses, passing itself as the callback. All three callback methods are empty,
 * so the results are not acted on here.
 */
package com.pridevel.pridevel.data;

import android.content.Context;
import android.view.View;

import com.pridevel.pridevel.model.Course;
import com.pridevel.pridevel.model.CoursePage;
import com.pridevel.pridevel.network.courses.CourseCallback;
import com.pridevel.pridevel.network.courses.CourseRepository;
import com.pridevel.pridevel.courses.list.CourseListAdapter;

public class CoursesLoader implements CourseCallback {

    private CourseRepository courseRepository;

    @Override
    public void onCourseLoaded(Context context, int statusCode, Course course, CourseListAdapter.CourseViewHolder viewHolder) {
    }

    @Override
    public void onCoursesLoaded(Context context, int statusCode, CoursePage coursePage) {
    }

    @Override
    public void getCoursesStart(View view) {

    }

    /**
     * The repository is created with the context of the first call and reused for later calls.
     */
    void loadCourses(Context context) {
        if(courseRepository == null) {
            courseRepository = new CourseRepository(context);
        }

        courseRepository.loadCourses(context, this, null, true, null, null);
    }
}
