/*
 * Receives the title, per-question progress and the finished Quiz from ResourceImporter.
 */
package com.pridevel.pridevel.sceneOnlineResources.upload2;

import com.pridevel.pridevel.model.Quiz;

public interface ImportCallback {
    void onResourceLoaded(Quiz quizObj, int localId, Boolean isPublic);
    void onProgress(int count, int total);
    void onTitle(String title);
}
