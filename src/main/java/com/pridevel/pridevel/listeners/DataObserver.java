/*
 * Callback for ObserverRegistry; onDataChanged runs on the main thread.
 */
package com.pridevel.pridevel.listeners;

public interface DataObserver {
    void onDataChanged();
}
