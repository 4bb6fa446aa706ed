/*
 * Callback for a reminder row's edit and delete buttons, keyed by the reminder's uuid.
 */
package com.pridevel.pridevel.sceneReminders;

public interface ReminderActionListener {
    void onDelete(String uuid);

    void onEdit(String uuid);
}
