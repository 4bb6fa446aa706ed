package com.pridevel.pridevel.listeners;

/**
 * Callback for ScoreListenerRegistry; onLogout is always delivered on the main thread.
 */
public interface ScoreListener {
    void onLogout();
}
