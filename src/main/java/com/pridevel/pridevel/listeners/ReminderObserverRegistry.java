package com.pridevel.pridevel.listeners;

import java.util.ArrayList;

/**
 * Process-wide registry. The list is static, so a listener stays referenced until removeListener
 * is called.
 */
public class ReminderObserverRegistry {

    private static ArrayList<ReminderListener> listeners = new ArrayList<>();

    public static void addListener(ReminderListener listener) {

        // contains uses equals, so an equal listener is never added twice.
        if(!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removeListener(ReminderListener listener) {

        if(listeners.contains(listener))
            listeners.remove(listener);
    }

    /**
     * Runs each refreshList synchronously in registration order. A listener must not add or remove
     * listeners from inside refreshList, since ArrayList iteration would throw
     * ConcurrentModificationException.
     */
    public static void notifyListeners() {
        for (ReminderListener listener : listeners) {
            listener.refreshList();
        }
    }
}
