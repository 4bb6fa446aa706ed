package com.pridevel.pridevel.listeners;

/**
 * Callback for ReminderObserverRegistry; onSync runs on whichever thread calls notifyListeners.
 */
public interface ReminderListener {
    void onSync();
}
