package com.pridevel.pridevel.network.lessons;

import android.content.Context;

import com.pridevel.pridevel.model.Lesson;
import com.pridevel.pridevel.scenes.lessons.remote.LockableLessonAdapter;

/**
 * Result of LessonRepository.fetchLesson. The code is the HTTP status, or -1 when no response
 * arrived.
 */
public interface LessonCallback {

    void onLessonLoaded(Context context, int code, Lesson lesson, LockableLessonAdapter.LockableLessonHolder holder);
}
