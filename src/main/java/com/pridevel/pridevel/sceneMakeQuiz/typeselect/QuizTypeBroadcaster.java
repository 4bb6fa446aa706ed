/*
 * Keeps a process-wide list of QuizTypeListener objects and delivers each selected question type
 * and id to all of them on the main thread. A listener stays referenced by the static list until
 * unregister is called.
 */
package com.pridevel.pridevel.sceneMakeQuiz.typeselect;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

public class QuizTypeBroadcaster {
    private static ArrayList<QuizTypeListener> listeners = new ArrayList<>();

    public static void unregister(QuizTypeListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public static void register(QuizTypeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Posting defers delivery until the current main-thread task finishes, even when broadcast is
     * called from the main thread.
     */
    public static void broadcast(Context context, final String type, final long questionId) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QuizTypeListener listener : listeners) {
                    listener.onTypeSelected(type, questionId);
                }
            }
        });
    }
}
