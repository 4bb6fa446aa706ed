/*
 * Static list of QuizCursorListener callbacks kept free of duplicates by equals; notifyListeners
 * calls onQuizzesChanged on each in turn.
 */
package com.pridevel.pridevel.listeners;

import java.util.ArrayList;

public class QuizChangeNotifier {

    private static ArrayList<QuizCursorListener> listeners = new ArrayList<>();

    public static void addListener(QuizCursorListener listener) {

        if(!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removeListener(QuizCursorListener listener) {

        // Removing a listener that was never added leaves the list unchanged.
        if(listeners.contains(listener))
            listeners.remove(listener);
    }

    /**
     * Synchronous, in registration order; onQuizzesChanged must not add or remove listeners during the
     * loop.
     */
    public static void notifyListeners() {
        for (QuizCursorListener listener : listeners) {
            listener.onQuizzesChanged();
        }
    }
}
