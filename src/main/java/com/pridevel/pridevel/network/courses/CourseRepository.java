/*
 * Wraps the course endpoints of CourseService in asynchronous Retrofit calls made with the
 * inherited apiRetrofit, and each call sends AuthDao.accessToken as a bearer header. loadCourses
 * reports the start, adds each returned page to the static loadedCourses list, notifies EventBus
 * listeners and then reports the page. fetchCourse hands one course back together with the view
 * holder that asked for it. Both successes and failures arrive through CourseCallback, with -1 as
 * the code when no response came.
 */
package com.pridevel.pridevel.network.courses;

import android.content.Context;
import android.view.View;

import com.pridevel.pridevel.courses.list.CourseListAdapter;
import com.pridevel.pridevel.data.BaseApiService;
import com.pridevel.pridevel.database.AuthDao;
import com.pridevel.pridevel.listeners.EventBus;
import com.pridevel.pridevel.model.Course;
import com.pridevel.pridevel.model.CoursePage;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Issues the course REST calls with the token AuthDao holds.
 */
public class CourseRepository extends BaseApiService {

    /**
     * The online courses loaded so far, read by the courses tab.
     */
    public static List<Course> loadedCourses = new ArrayList<>();

    /**
     * The context goes to BaseApiService, whose apiRetrofit every call here uses.
     */
    public CourseRepository(Context context) {
        super(context);
    }

    /**
     * Loads a page of courses into loadedCourses, tells the EventBus listeners, then the callback.
     */
    public void loadCourses(final Context context, final CourseCallback callback, String page, boolean isPublic, String name, View view) {
        // The start is reported synchronously, before the request is queued, so getCoursesStart
        // always comes before onCoursesLoaded for the same load.
        callback.getCoursesStart(view);
        CourseService service = apiRetrofit.create(CourseService.class);
        service.getCourses("Bearer " + AuthDao.accessToken, page, name).enqueue(new Callback<CoursePage>() {
            @Override
            public void onResponse(Call<CoursePage> call, Response<CoursePage> response) {
                // Retrofit gives a null body for a non-2xx status, so an error page adds nothing
                // to the list and the callback receives null with the status code.
                CoursePage coursePage = response.body();
                if (coursePage != null && coursePage.data != null) {
                    // Pages are appended, not replaced: loading page 1 and then page 2 leaves the
                    // courses of both pages in the list.
                    loadedCourses.addAll(coursePage.data);
                }
                // Listeners are notified on success and on failure alike, and always before the
                // callback runs.
                EventBus.notifyListeners();
                callback.onCoursesLoaded(context, response.code(), coursePage);
            }

            @Override
            public void onFailure(Call<CoursePage> call, Throwable t) {
                EventBus.notifyListeners();
                callback.onCoursesLoaded(context, -1, null);
            }
        });
    }

    /**
     * The holder is only passed through, so the callback can bind the result to the row that asked
     * for it.
     */
    public void fetchCourse(String slug, final Context context, final CourseCallback callback, final CourseListAdapter.CourseViewHolder holder) {
        CourseService service = apiRetrofit.create(CourseService.class);
        service.getCourse("Bearer " + AuthDao.accessToken, slug).enqueue(new Callback<Course>() {
            @Override
            public void onResponse(Call<Course> call, Response<Course> response) {
                // A non-2xx status arrives as its code with a null course.
                callback.onCourseLoaded(context, response.code(), response.body(), holder);
            }

            @Override
            public void onFailure(Call<Course> call, Throwable t) {
                callback.onCourseLoaded(context, -1, null, holder);
            }
        });
    }
}
