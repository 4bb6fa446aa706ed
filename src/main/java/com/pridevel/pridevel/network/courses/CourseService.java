/*
 * Retrofit definitions for the course list, a single course and a single lesson. Every method
 * takes the whole Authorization header value, so callers add the "Bearer " prefix themselves.
 */
package com.pridevel.pridevel.network.courses;

import com.pridevel.pridevel.model.Course;
import com.pridevel.pridevel.model.CoursePage;
import com.pridevel.pridevel.model.Lesson;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit definitions of the course and lesson endpoints.
 */
public interface CourseService {

    /**
     * page and name are sent as query parameters, and Retrofit leaves out any query parameter
     * whose value is null.
     */
    @GET("courses")
    Call<CoursePage> getCourses(@Header("Authorization") String bearer, @Query("page") String page, @Query("name") String name);

    /**
     * The slug is placed in the path.
     */
    @GET("course/{slug}")
    Call<Course> getCourse(@Header("Authorization") String bearer, @Path("slug") String slug);

    @GET("lesson/{slug}")
    Call<Lesson> getLesson(@Header("Authorization") String bearer, @Path("slug") String slug);
}
