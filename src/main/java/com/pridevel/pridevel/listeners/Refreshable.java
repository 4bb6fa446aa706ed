package com.pridevel.pridevel.listeners;

/**
 * Callback for EventBus; onUpdate runs on the thread that calls notifyListeners.
 */
public interface Refreshable {
    void onUpdate();
}
