/*
 * Spinner entry whose toString returns its label, which the adapter displays.
 */
package com.pridevel.pridevel.sceneReminders;

public class RepeatOption {
    String label;

    RepeatOption(String label, String type) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
