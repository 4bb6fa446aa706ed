/*
 * Static registry of Refreshable listeners: contains keeps each listener in the list at most once,
 * and notifyListeners calls refresh on all of them synchronously in registration order.
 */
package com.pridevel.pridevel.listeners;

import java.util.ArrayList;

public class EventBus {

    private static ArrayList<Refreshable> listeners = new ArrayList<>();

    public static void addListener(Refreshable listener) {

        if(!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removeListener(Refreshable listener) {

        if(listeners.contains(listener))
            listeners.remove(listener);
    }

    public static void notifyListeners() {
        for (Refreshable listener : listeners) {
            listener.refresh();
        }
    }
}
