/*
 * Static list of ScoreListener callbacks, each listed at most once. notifyListenersAsync returns
 * at once and posts a single main-thread task. That task calls onScoresChanged on every listener
 * registered when it runs, not when it was posted.
 */
package com.pridevel.pridevel.listeners;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

public class ScoreListenerRegistry {
    private static ArrayList<ScoreListener> listeners = new ArrayList<>();

    public static void addListener(ScoreListener listener) {

        if(!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removeListener(ScoreListener listener) {

        if(listeners.contains(listener))
            listeners.remove(listener);
    }

    public static void notifyListenersAsync(Context context) {
        final Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ScoreListener listener : listeners) {
                    listener.onScoresChanged();
                }
            }
        });
    }
}
