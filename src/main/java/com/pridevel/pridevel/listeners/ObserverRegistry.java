/*
 * Static, app-wide list of DataObserver callbacks with duplicate-free registration.
 * notifyListenersAsync posts one task to the main looper, and that task calls onDataChanged on
 * each observer registered when it runs.
 */
package com.pridevel.pridevel.listeners;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

public class ObserverRegistry {

    private static ArrayList<DataObserver> listeners = new ArrayList<>();

    public static void addListener(DataObserver listener) {

        // contains compares with equals, so an observer equal to one already listed is not added
        // again.
        if(!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removeListener(DataObserver listener) {

        if(listeners.contains(listener))
            listeners.remove(listener);
    }

    /**
     * Returns immediately. onDataChanged runs later on the main thread for the listeners registered
     * at that time.
     */
    public static void notifyListenersAsync(Context context) {
        // A new Handler per call; the context only supplies the main looper, so any Context gives
        // the same thread.
        final Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DataObserver listener : listeners) {
                    listener.onDataChanged();
                }
            }
        });
    }
}
