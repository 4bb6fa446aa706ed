/*
 * Stores calendar events in calendarItemTable and maps rows to and from Event objects, keyed for
 * outside callers by a uuid column alongside the integer _id. Deleting is soft: the row stays with
 * its soft-delete flag set to 1, and queryActiveItems and getAllItems leave such rows out, while
 * the uuid and id lookups still return them. saveItem and deleteItem each end by calling
 * ReminderObserverRegistry.notifyListeners. deleteItem also cancels the item's scheduled
 * notification by row id before it flags the row.
 */
package com.pridevel.pridevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.database2.AnswerColumns;
import com.pridevel.pridevel.model.Event;
import com.pridevel.pridevel.model.User;
import com.pridevel.pridevel.listeners.ReminderObserverRegistry;
import com.pridevel.pridevel.sceneReminders.NotificationScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class CalendarItemDao {
    /**
     * Display labels for the repeat choices, with index 0 meaning no repeat.
     */
    public static final ArrayList<String> repeatOptions =
            new ArrayList<String>(Arrays.asList(
                    "Doesn't repeat", "Daily", "Weekly", "Monthly", "Annually"));

    /**
     * A null db falls back to the shared readable database; findItemById can pass a database the
     * caller already holds. The caller must close the returned cursor.
     */
    private static Cursor queryItems(String where, String[] args, SQLiteDatabase db) {
        if (null == db)
            db = MainApplication.dataManager.getReadableDatabase();

        return db.query("calendarItemTable", AnswerColumns.CALENDAR_COLUMNS, where, args, null, null, null);
    }

    public static Cursor queryActiveItems() {
        // Rows whose flag is anything other than "1" count as active; a row with a NULL flag is
        // also left out, because SQL's != gives unknown for NULL.
        String where = "calendar_item_soft_delete != ?";
        String[] args = {"1"};

        return queryItems(where, args, null);
    }

    /**
     * Returns the _id of the first row with this uuid, soft-deleted or not, or -1 when none is
     * found.
     */
    public static int findIdByUuid(String uuid) {
        String where = "calendar_item_uuid = ?";
        String[] args = {uuid};

        Cursor cursor = queryItems(where, args, null);

        int id = -1;

        if (null != cursor && cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        if (null != cursor)
            cursor.close();

        return id;
    }

    /**
     * Loads the first matching event, soft-deleted rows included; it returns null when no row has
     * this uuid.
     */
    public static Event findItemByUuid(String uuid) {
        String where = "calendar_item_uuid = ?";
        String[] args = {uuid};

        Cursor cursor = queryItems(where, args, null);

        return readItem(cursor);
    }

    /**
     * Reads the first row only, then closes the cursor. eventId is not set here, unlike in
     * getAllItems.
     */
    private static Event readItem(Cursor cursor) {
        // Stays null unless a first row exists, so an empty result gives the caller null.
        Event event = null;
        if (null != cursor && cursor.moveToFirst()) {
            event = new Event();
            event.title = cursor.getString(cursor.getColumnIndex("calendar_item_title"));
            event.start = cursor.getString(cursor.getColumnIndex("calendar_item_start"));
            event.end = cursor.getString(cursor.getColumnIndex("calendar_item_end"));
            event.isAllDay = cursor.getInt(cursor.getColumnIndex("calendar_item_is_all_day"));
            event.type = cursor.getString(cursor.getColumnIndex("calendar_item_type"));
            event.repeatValue = cursor.getInt(cursor.getColumnIndex("calendar_item_repeat_value"));
            event.repeatType = cursor.getString(cursor.getColumnIndex("calendar_item_repeat_type"));
            event.repeatEndDate = cursor.getString(cursor.getColumnIndex("calendar_item_end_date"));
            event.detail = cursor.getString(cursor.getColumnIndex("calendar_item_detail"));
            event.location = cursor.getString(cursor.getColumnIndex("calendar_item_location"));
            event.percentageComplete = cursor.getInt(cursor.getColumnIndex(
                    "calendar_item_percentage_complete"));
            event.backgroundColor = cursor.getString(cursor.getColumnIndex(
                    "calendar_item_background_color"));
            event.softDelete = cursor.getInt(cursor.getColumnIndex("calendar_item_soft_delete"));
            event.uuid = cursor.getString(cursor.getColumnIndex(
                    "calendar_item_uuid"));

            // Only the owner's online id is stored per row, so the owner is rebuilt as a User with
            // just id set.
            User user = new User();
            user.id = cursor.getString(cursor.getColumnIndex("calendar_item_online_user_id"));
            event.owner = user;
        }
        if (null != cursor)
            cursor.close();

        return event;
    }

    /**
     * Turns every active row into a new Event and, unlike readItem, also fills eventId from _id.
     * It returns an empty list, never null, when there are no rows or no cursor.
     */
    public static ArrayList<Event> getAllItems() {
        ArrayList<Event> all = new ArrayList<>();

        Cursor cursor = queryActiveItems();

        if (null != cursor) {
            // moveToNext on a fresh cursor moves to the first row, so the loop starts at row 0.
            while (cursor.moveToNext()) {
                final Event event = new Event();
                event.title = cursor.getString(cursor.getColumnIndex("calendar_item_title"));
                event.start = cursor.getString(cursor.getColumnIndex("calendar_item_start"));
                event.end = cursor.getString(cursor.getColumnIndex("calendar_item_end"));
                event.isAllDay = cursor.getInt(cursor.getColumnIndex("calendar_item_is_all_day"));
                event.type = cursor.getString(cursor.getColumnIndex("calendar_item_type"));
                event.repeatValue = cursor.getInt(cursor.getColumnIndex("calendar_item_repeat_value"));
                event.repeatType = cursor.getString(cursor.getColumnIndex("calendar_item_repeat_type"));
                event.repeatEndDate = cursor.getString(cursor.getColumnIndex("calendar_item_end_date"));
                event.detail = cursor.getString(cursor.getColumnIndex("calendar_item_detail"));
                event.location = cursor.getString(cursor.getColumnIndex("calendar_item_location"));
                event.percentageComplete = cursor.getInt(cursor.getColumnIndex(
                        "calendar_item_percentage_complete"));
                event.backgroundColor = cursor.getString(cursor.getColumnIndex(
                        "calendar_item_background_color"));
                event.softDelete = cursor.getInt(cursor.getColumnIndex("calendar_item_soft_delete"));
                event.uuid = cursor.getString(cursor.getColumnIndex(
                        "calendar_item_uuid"));
                event.eventId = cursor.getInt(cursor.getColumnIndex("_id"));
                User user = new User();
                user.id = cursor.getString(cursor.getColumnIndex("calendar_item_online_user_id"));
                event.owner = user;
                all.add(event);
            }

            cursor.close();
        }

        return all;
    }

    /**
     * Takes the caller's db, or null for the shared one, and returns null for an unknown id.
     */
    public static Event findItemById(String id, SQLiteDatabase db) {
        String where = "_id = ?";
        String[] args = new String[] { id };

        return readItem(
                queryItems(where, args, db));
    }

    /**
     * Upserts by uuid and returns the row id. An event with a uuid updates the matching row, or is
     * inserted with that uuid when no row matches. An event without a uuid is inserted with a
     * fresh random one, which goes only to the row and not back onto event. event.owner must be
     * non-null. A failed insert gives -1, which is returned as is.
     */
    public static long saveItem(Event event) {
        final SQLiteDatabase db = MainApplication.dataManager.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("calendar_item_title", event.title);
        values.put("calendar_item_start", event.start);
        values.put("calendar_item_end", event.end);
        values.put("calendar_item_is_all_day", event.isAllDay);
        values.put("calendar_item_type", event.type);
        values.put("calendar_item_repeat_value", event.repeatValue);
        values.put("calendar_item_repeat_type", event.repeatType);
        values.put("calendar_item_end_date", event.repeatEndDate);
        values.put("calendar_item_detail", event.detail);
        values.put("calendar_item_location", event.location);
        values.put("calendar_item_percentage_complete", event.percentageComplete);
        values.put("calendar_item_background_color", event.backgroundColor);
        values.put("calendar_item_soft_delete", event.softDelete);
        values.put("calendar_item_uuid", event.uuid);
        values.put("calendar_item_online_user_id", event.owner.id);

        long rowId = -1;

        if (null != event.uuid) {
            final int updateResponse = db.update("calendarItemTable", values,
                    "calendar_item_uuid = ?", new String[] {event.uuid});

            // update returns how many rows changed, so 0 means no row has this uuid yet.
            if (updateResponse == 0) {
                rowId = db.insert("calendarItemTable", null, values);
            } else {
                // update gives no row id, so retrieve the actual id of the existing item
                rowId = findIdByUuid(event.uuid);
            }
        } else {
            values.put("calendar_item_uuid", UUID.randomUUID().toString());
            rowId = db.insert("calendarItemTable", null, values);
        }

        // Listeners are told after every save, whichever branch ran and whether or not the insert
        // succeeded.
        ReminderObserverRegistry.notifyListeners();

        return rowId;
    }

    public static void deleteItem(Context context, String uuid) {
        SQLiteDatabase db = MainApplication.dataManager.getWritableDatabase();

        // The row id is needed first, because the notification is cancelled by that id. For an
        // unknown uuid, -1 goes to cancel and the update below changes no rows.
        int id = findIdByUuid(uuid);

        NotificationScheduler notificationScheduler = new NotificationScheduler();
        notificationScheduler.cancel(context, id);

        ContentValues values = new ContentValues();
        // The row is kept with the flag set, so findItemByUuid still returns it but the active
        // queries skip it.
        values.put("calendar_item_soft_delete", 1);
        db.update("calendarItemTable", values, "calendar_item_uuid = ?",
                new String[] {uuid});

        ReminderObserverRegistry.notifyListeners();
    }
}
