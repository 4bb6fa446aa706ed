package com.pridevel.pridevel.listeners;

/**
 * Callback for ReminderObserverRegistry; refreshList runs on whichever thread calls notifyListeners.
 */
public interface ReminderListener {
    void refreshList();
}
