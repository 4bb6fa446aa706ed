package com.pridevel.pridevel.listeners;

/**
 * Callback for QuizChangeNotifier; onLogin runs on the caller's thread.
 */
public interface QuizCursorListener {
    void onLogin();
}
