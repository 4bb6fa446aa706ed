package com.pridevel.pridevel.listeners;

/**
 * Callback for EventBus; refresh runs on the thread that calls notifyListeners.
 */
public interface Refreshable {
    void refresh();
}
