/*
 * Drives ReminderActivity under Robolectric. Each test gets a freshly set-up screen, works through
 * the add/edit dialog and the list rows, then checks three things: the list adapter, the events
 * stored through CalendarItemDao, and the alarms recorded by the shadow AlarmManager. An alarm
 * going off is simulated by cancelling the next scheduled PendingIntent and then sending it, after
 * which the posted notifications and the rescheduled event are checked. Boot handling is tested by
 * calling the boot receiver directly on events written straight to the DAO. The helpers idle the
 * main looper after clicks so that queued work has run before anything is asserted.
 */
package com.pridevel.pridevel.sceneReminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.course.R;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import com.pridevel.pridevel.database.CalendarItemDao;
import com.pridevel.pridevel.model.Event;
import com.pridevel.pridevel.model.User;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;
import com.pridevel.pridevel.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Reminders from the list screen: create, edit, delete, the alarm and the notification it raises. */
@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

    /**
     * The Robolectric application, used for system services and string resources.
     */
    private Context context;
    /**
     * Shadow of the application's AlarmManager: it records each alarm set, so tests can read back
     * its PendingIntent, its saved intent and its trigger time.
     */
    private ShadowAlarmManager alarms;
    /**
     * Kept so tearDown can end the screen's lifecycle; the cursor test destroys it early and
     * replaces it with a fresh one, so tearDown always acts on a live activity.
     */
    private ActivityController<ReminderActivity> controller;
    private ReminderActivity activity;

    /**
     * setup() takes the activity through create, start and resume, so the list and the add button
     * exist before each test.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        controller = Robolectric.buildActivity(ReminderActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Runs after every test, including the one that already destroyed its first controller,
     * because that test leaves a new controller in the field.
     */
    @After
    public void tearDown() {
        // The static registry stops holding the screen.
        controller.pause().stop().destroy();
    }

    /**
     * Runs everything queued on the main looper, so posted work is done before the next lookup or
     * assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the reminder dialog through the clicked view, types a message and picks a repeat. */
    private AlertDialog fillDialog(View opener, String message, int repeatPosition) {
        // The dialog is only found after idling, because getLatestDialog returns the most recently
        // shown dialog.
        opener.performClick();
        idle();
        // The cast assumes the screen shows an android.app.AlertDialog, not an androidx one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.titleET)).setText(message);
        ((Spinner) dialog.findViewById(R.id.repeatTypesSpinner)).setSelection(repeatPosition);
        // Idles after setSelection so that any selection callback the spinner queued has run
        // before the dialog is saved.
        idle();
        return dialog;
    }

    /**
     * Clicks the positive button; the dialog may stay open when its input is rejected, as the
     * empty-message test checks.
     */
    private void save(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Asks the adapter for a new view instead of reading laid-out children, so no layout pass is
     * needed; each call reflects the adapter's current data.
     */
    private View row(int position) {
        ListView list = activity.findViewById(R.id.lvItems);
        return list.getAdapter().getView(position, null, list);
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /** The alarm goes off: it leaves the alarm manager and its broadcast is sent. */
    private void fireAlarm() throws Exception {
        // Cancelling before sending removes the fired alarm from the shadow. Afterwards, any
        // scheduled alarm must be one the receiver set again; without this the one-time test's
        // null check could not pass.
        PendingIntent operation = alarms.getNextScheduledAlarm().operation;
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
        // Sending the PendingIntent delivers its broadcast; the idle lets the receiver post its
        // notification and reschedule.
        operation.send();
        idle();
    }

    /**
     * Reads the intent wrapped in the next alarm's PendingIntent, where the reminder's message
     * travels as the "message" extra.
     */
    private Intent scheduledIntent() {
        return shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
    }

    /**
     * Spinner position 2 shows as Weekly and position 0 as doesn't-repeat; the same row is
     * created, edited and then deleted.
     */
    @Test
    public void createEditAndDeleteRedrawTheListAndTheAlarm() {
        save(fillDialog(activity.findViewById(R.id.fab), "Revise chapter 1", 2));

        ListView list = activity.findViewById(R.id.lvItems);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Revise chapter 1", rowText(0, R.id.notificationMessageTV));
        assertEquals(context.getString(R.string.Weekly), rowText(0, R.id.notificationRepeatTV));
        assertEquals("Revise chapter 1", scheduledIntent().getStringExtra("message"));

        save(fillDialog(row(0).findViewById(R.id.editButton), "Revise chapter 2", 0));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Revise chapter 2", rowText(0, R.id.notificationMessageTV));
        assertEquals(context.getString(R.string.doesnt_repeat), rowText(0, R.id.notificationRepeatTV));
        // After the edit there is still exactly one alarm, carrying the new message, so saving an
        // edit replaces the alarm instead of adding one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("Revise chapter 2", scheduledIntent().getStringExtra("message"));

        // Delete asks for confirmation; only the positive button removes the row and its alarm.
        row(0).findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
        // With the last row gone, the empty warning becomes visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noEntitiesWarningText).getVisibility());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void theListsCursorIsClosedWhenTheScreenComesBackAndWhenItCloses() {
        ListView list = activity.findViewById(R.id.lvItems);
        // Keeps the first cursor so it can be checked after the restart swaps in a new one.
        Cursor first = ((CursorAdapter) list.getAdapter()).getCursor();
        controller.pause().stop().restart().start().resume();
        assertTrue(first.isClosed());
        Cursor second = ((CursorAdapter) list.getAdapter()).getCursor();
        controller.pause().stop().destroy();
        assertTrue(second.isClosed());
        // A new controller replaces the destroyed one so tearDown has a live activity to end.
        controller = Robolectric.buildActivity(ReminderActivity.class).setup();
    }

    @Test
    public void anEmptyMessageKeepsTheDialogOpenAndSavesNothing() {
        AlertDialog dialog = fillDialog(activity.findViewById(R.id.fab), "", 1);
        save(dialog);
        // The dialog stays shown with the error text, and neither an event nor an alarm exists.
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.you_need_to_enter_a_notification_message),
                ((TextView) dialog.findViewById(R.id.errorTV)).getText().toString());
        assertTrue(CalendarItemDao.getAllItems().isEmpty());
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void theAlarmRaisesANotificationThatOpensTheMainMenuAndARepeatIsScheduledAgain() throws Exception {
        // Position 1 is "Daily".
        save(fillDialog(activity.findViewById(R.id.fab), "Practise vocabulary", 1));
        // Records the start before the alarm fires, so the moved start can be compared with it.
        String firstStart = CalendarItemDao.getAllItems().get(0).start;

        fireAlarm();

        List<Notification> posted = shadowOf((NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Practise vocabulary", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainMenuActivity.class.getName(), opened.getComponent().getClassName());

        // A daily repeat moves the stored event's start forward instead of creating a second
        // event.
        Event moved = CalendarItemDao.getAllItems().get(0);
        long nextStart = DateUtils.parseDate(moved.start).getTime();
        long day = 24L * 60 * 60 * 1000;
        // The gap must be one day within an hour either way, so a 23- or 25-hour gap still passes.
        assertTrue(Math.abs(nextStart - DateUtils.parseDate(firstStart).getTime() - day) <= 60 * 60 * 1000);
        // The new alarm triggers exactly at the stored new start.
        assertEquals(nextStart, alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void aOneTimeReminderIsNotScheduledAgain() throws Exception {
        // Position 0 does not repeat, so after firing there should be one notification and no
        // alarm left.
        save(fillDialog(activity.findViewById(R.id.fab), "Exam", 0));
        fireAlarm();
        assertEquals(1, shadowOf((NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void afterABootOnlyRemindersStillDueAreScheduled() {
        // Three reminders: a one-time reminder in the past, one in the future, and a daily
        // reminder in the past; only the first should be skipped.
        long now = System.currentTimeMillis();
        saveReminder("Past once", "Doesn't repeat", now - 60_000);
        saveReminder("Future once", "Doesn't repeat", now + 3_600_000);
        saveReminder("Past daily", "Daily", now - 60_000);

        // The receiver is called directly with a boot intent rather than through a broadcast.
        new NotificationScheduler.BootCompletedIntentReceiver()
                .onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            String message = shadowOf(alarm.operation).getSavedIntent().getStringExtra("message");
            // The message doubles as the failure text, so a wrongly scheduled reminder is named.
            assertTrue(message, !message.equals("Past once"));
        }
    }

    @Test
    public void theDetailIsSaved() {
        Event event = reminder("With detail", "Daily", System.currentTimeMillis());
        event.detail = "Chapters 3 and 4";
        CalendarItemDao.saveItem(event);
        assertEquals("Chapters 3 and 4", CalendarItemDao.getAllItems().get(0).detail);
    }

    /**
     * Builds a reminder event with end equal to start, type App_Reminder and an empty User as
     * owner; the start is stored as Date.toString text.
     */
    private static Event reminder(String title, String repeatType, long start) {
        Event event = new Event();
        event.title = title;
        event.start = new java.util.Date(start).toString();
        event.end = event.start;
        event.repeatType = repeatType;
        event.type = "App_Reminder";
        event.owner = new User();
        return event;
    }

    private static void saveReminder(String title, String repeatType, long start) {
        CalendarItemDao.saveItem(reminder(title, repeatType, start));
    }
}
