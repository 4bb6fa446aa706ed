package com.pridevel.pridevel.listeners;

/**
 * Callback for ScoreListenerRegistry; onScoresChanged is always delivered on the main thread.
 */
public interface ScoreListener {
    void onScoresChanged();
}
