package com.pridevel.pridevel.network.media;

import android.content.Context;
import android.view.View;

import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.model.QuizPage;

/**
 * Results of ResourceRepository calls. The code is the HTTP status, or -1 when no response arrived.
 */
public interface MediaCallback {

    /**
     * A single resource fetched by id or link.
     */
    void onResourceFetched(Context context, int code, Quiz quiz);

    /**
     * An uploaded resource, with the local id of the quiz that was sent.
     */
    void onResourceUploaded(Context context, int code, Quiz quiz, String localId);

    /**
     * A page of resources.
     */
    void onPageLoaded(Context context, int code, QuizPage page, Boolean isPublic, View view);

    /**
     * A page load has started.
     */
    void onPageLoadStarted(Boolean isPublic, View view);
}
