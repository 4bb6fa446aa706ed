package com.pridevel.pridevel.listeners;

/**
 * Callback for QuizChangeNotifier; onQuizzesChanged runs on the caller's thread.
 */
public interface QuizCursorListener {
    void onQuizzesChanged();
}
