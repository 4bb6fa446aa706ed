/*
 * Lists the active reminders from CalendarItemDao in a ListView through a ReminderCursorAdapter.
 * The floating button opens ReminderDialogFragment with a null id to add a reminder, and onEdit
 * opens it with the reminder's id. The activity registers with ReminderObserverRegistry in
 * onCreate, unregisters in onDestroy, and re-queries in refreshList when notified. It owns its
 * cursor: every re-query closes the previous one, and onDestroy closes the last. Deleting asks for
 * confirmation first, then leaves the data change to the DAO.
 */
package com.pridevel.pridevel.sceneReminders;

import ac.topgrade.android.course.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pridevel.pridevel.listeners.ReminderListener;
import com.pridevel.pridevel.listeners.ReminderObserverRegistry;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.database.CalendarItemDao;

public class ReminderActivity extends BaseActivity
        implements ReminderActionListener, ReminderListener {

    /**
     * The current query result. It is null until the first onStart and is replaced on every start
     * and refresh.
     */
    Cursor cursor;
    ListView listView;
    private ReminderCursorAdapter adapter;
    TextView emptyText;
    FirebaseAnalytics analytics;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        listView = findViewById(R.id.lvItems);
        emptyText = findViewById(R.id.noEntitiesWarningText);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create an instance of the dialog fragment and show it
                showReminderDetails(null);
            }
        });

        // The listener is removed only in onDestroy, so refreshList also runs while the activity
        // is stopped.
        ReminderObserverRegistry.addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReminderObserverRegistry.removeListener(this);
        if (cursor != null) cursor.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-queried on every start so the list reflects changes made while stopped; the earlier
        // cursor is closed as its adapter is replaced.
        if (cursor != null && !cursor.isClosed()) cursor.close();
        cursor = CalendarItemDao.queryActiveItems();
        emptyText.setText(getString(R.string
                .set_a_notification_reminder_by_clicking_the_plus_button_below));
        adapter = new ReminderCursorAdapter(getApplicationContext(),
                cursor, 0);
        adapter.listener = this;
        listView.setAdapter(adapter);
        listView.setSelector(R.drawable.selector);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // An empty result hides the list and shows the hint text in its place; otherwise the list
        // shows and the hint hides.
        if (cursor.getCount() == 0) {
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void showReminderDetails(String id) {
        ReminderDialogFragment reminderDialogFragment =
                ReminderDialogFragment.newInstance(id);
        reminderDialogFragment.show(getFragmentManager(), "dialog");
        // Every opening, whether new or edit, is logged with the same fixed item id and name, so
        // the event does not tell adding from editing.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "reminder_opened");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "reminder_opened");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "reminder");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    @Override
    public void onEdit(String id) {
        showReminderDetails(id);
    }

    @Override
    public void onDelete(final String id) {

        // Only the Yes button deletes; No has no listener and just dismisses. The list is not
        // refreshed here, only through refreshList.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.Cancel_Reminder))
                .setMessage(getString(R.string.would_you_like_to_cancel_this_reminder))
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Delete eventid.
                                CalendarItemDao.deleteItem(getApplicationContext(), id);
                            }
                        })
                .setNegativeButton(getString(R.string.no), null)
                .setIcon(R.drawable.ic_notifications_app_24dp)
                .show();
    }

    /**
     * Relies on the adapter built in onStart, so it must not run before the first onStart. The old
     * cursor is closed before the new query. changeCursor then swaps the new cursor into the
     * existing adapter rather than building a new adapter as onStart does.
     */
    @Override
    public void refreshList() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = CalendarItemDao.queryActiveItems();
        adapter.changeCursor(cursor);
        if (cursor.getCount() == 0) {
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }
}
