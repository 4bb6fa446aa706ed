/*
 * Shows reminder rows from a database cursor in a list. For each row it reads the title, start,
 * repeat type and uuid columns, fills the row's text views and wires the edit and delete buttons.
 * Those buttons pass the uuid to the shared listener field. The stored repeat type is an English
 * key, and the five known keys are shown as localized strings.
 */
package com.pridevel.pridevel.sceneReminders;

import ac.topgrade.android.course.R;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.pridevel.pridevel.utils.DateUtils;

import java.util.Date;

public class ReminderCursorAdapter extends CursorAdapter {

    /**
     * Set by the owner after construction. While it is null, the edit and delete buttons do
     * nothing.
     */
    public ReminderActionListener listener;

    ReminderCursorAdapter(Context context, Cursor cursor, int flags) {
        // Flags are fixed at 0, so no content observer is registered and the list does not refresh
        // by itself when the data changes.
        super(context, cursor, 0);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_reminder_row, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Find fields to populate in inflated template
        final String title = cursor.getString(cursor.getColumnIndex("calendar_item_title"));
        // The start column holds a date string that DateUtils.parseDate reads. The same value is
        // later split into separate date and time texts.
        final String start = cursor.getString(cursor.getColumnIndex("calendar_item_start"));
        final String repeatType = cursor.getString(cursor.getColumnIndex("calendar_item_repeat_type"));
        final String uuid = cursor.getString(cursor.getColumnIndex("calendar_item_uuid"));
        TextView message = view.findViewById(R.id.notificationMessageTV);
        TextView startTime = view.findViewById(R.id.notificationStartTV);
        TextView startDate = view.findViewById(R.id.notificationStartDateTV);
        TextView repeat = view.findViewById(R.id.notificationRepeatTV);

        //Buttons
        View edit = view.findViewById(R.id.editButton);
        // Rows are recycled, so each bind replaces both click listeners. That keeps a click
        // reporting the uuid of the row currently shown, not the row the view was first built for.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onEdit(uuid);
                }
            }
        });
        View delete = view.findViewById(R.id.deleteButton);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onDelete(uuid);
                }
            }
        });

        // Populate fields with extracted properties
        message.setTag(R.string.quiz_id, uuid);
        message.setText(title);
        // The start time is parsed once and formatted twice: once into the date view and once into
        // the time view.
        Date timeStamp = DateUtils.parseDate(start);
        String formattedDate = DateUtils.formatDate(timeStamp);
        String formattedTime = DateUtils.formatTime(timeStamp);
        startTime.setText(formattedTime);
        startDate.setText(formattedDate);

        // Values other than the five known keys are shown exactly as stored. For example, "Weekly"
        // becomes the localized R.string.Weekly text.
        String formattedRepeat = repeatType;
        if (repeatType.equals("Doesn't repeat")) {
            formattedRepeat = repeat.getContext().getString(R.string.doesnt_repeat);
        } else if (repeatType.equals("Daily")) {
            formattedRepeat = repeat.getContext().getString(R.string.Daily);
        } else if (repeatType.equals("Weekly")) {
            formattedRepeat = repeat.getContext().getString(R.string.Weekly);
        } else if (repeatType.equals("Monthly")) {
            formattedRepeat = repeat.getContext().getString(R.string.Monthly);
        } else if (repeatType.equals("Annually")) {
            formattedRepeat = repeat.getContext().getString(R.string.Annually);
        }
        repeat.setText(formattedRepeat);
    }

    /**
     * Delegates to CursorAdapter, which moves the cursor to the position and then calls newView
     * when there is no view to reuse, followed by bindView.
     */
    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {

        return super.getView(position, convertView, parent);
    }

}
