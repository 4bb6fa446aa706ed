/*
 * Fetches one lesson by slug through the lesson endpoint of CourseService, sending
 * AuthDao.accessToken as a bearer header. The result goes to LessonCallback together with the
 * holder of the row that asked for it, with -1 as the code when no response arrived.
 */
package com.pridevel.pridevel.network.lessons;

import android.content.Context;

import com.pridevel.pridevel.data.BaseApiService;
import com.pridevel.pridevel.database.AuthDao;
import com.pridevel.pridevel.model.Lesson;
import com.pridevel.pridevel.network.courses.CourseService;
import com.pridevel.pridevel.scenes.lessons.remote.LockableLessonAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches one lesson, with its blocks, with the token AuthDao holds.
 */
public class LessonRepository extends BaseApiService {

    public LessonRepository(Context context) {
        super(context);
    }

    /**
     * The holder is not used here; it is passed through so the callback can update that row.
     */
    public void fetchLesson(String slug, final Context context, final LessonCallback callback, final LockableLessonAdapter.LockableLessonHolder holder) {
        CourseService service = apiRetrofit.create(CourseService.class);
        service.getLesson("Bearer " + AuthDao.accessToken, slug).enqueue(new Callback<Lesson>() {
            @Override
            public void onResponse(Call<Lesson> call, Response<Lesson> response) {
                // A non-2xx status gives a null body, so the callback receives the code with a
                // null lesson.
                callback.onLessonLoaded(context, response.code(), response.body(), holder);
            }

            @Override
            public void onFailure(Call<Lesson> call, Throwable t) {
                // A failed transport reports -1 and a null lesson.
                callback.onLessonLoaded(context, -1, null, holder);
            }
        });
    }
}
