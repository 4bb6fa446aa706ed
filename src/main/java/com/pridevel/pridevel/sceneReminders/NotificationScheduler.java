package com.pridevel.pridevel.sceneReminders;

import ac.topgrade.android.course.R;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pridevel.pridevel.database2.DatabaseHelper;
import com.pridevel.pridevel.database.CalendarItemDao;
import com.pridevel.pridevel.utils.DateUtils;
import com.pridevel.pridevel.model.Event;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Schedule an alarm and trigger a notification.
 */
public class NotificationScheduler
{

	/** The description of the channel/category. This is displayed to users. */
	private final static CharSequence channelName = "Reminders";

    /**
     * Cancels any pending notification alarms which match the arguments.
     * @param context Context.
     * @param notifId Id of notification.
     */
    public void cancel(Context context, int notifId) {
        // PendingIntents match on request code and intent, not extras, so a null message still
        // finds the alarm set with a message.
        PendingIntent intent = createPendingIntent(context, notifId, null);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null)
        {
            am.cancel(intent);
        }
    }

	/**
	 * Schedule a notification alarm, and broadcast it appropriately.
	 * @param context Context.
	 * @param timeMs Time in unixtime to trigger notification.
	 * @param notificationId Id of notification.
	 * @param message Message to use.
	 */
	public void schedule(Context context, long timeMs, int notificationId, String message) {
		PendingIntent intent = createPendingIntent(context, notificationId, message);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (am != null) {
			// Remove any existing.
            am.cancel(intent);
			// timeMs is wall-clock milliseconds since the epoch. RTC_WAKEUP wakes the device, and
			// delivery with set may be inexact.
			am.set(AlarmManager.RTC_WAKEUP, timeMs, intent);
		}
	}

    private PendingIntent createPendingIntent(Context context, int notificationId, String message)
    {
        Intent notificationIntent = new Intent(context, TopgradeNotificationPublisher.class);
        notificationIntent.putExtra("notificationId", notificationId);
        notificationIntent.putExtra("message", message);

        // FLAG_UPDATE_CURRENT gives an edited reminder's alarm its new message.
        return PendingIntent.getBroadcast(context, notificationId, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

	/**
	 * Posts the notification, then moves a repeating event's start forward and schedules its next
	 * alarm.
	 */
	public static class TopgradeNotificationPublisher extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// -1 when the extra is missing.
			int notificationId = intent.getIntExtra("notificationId", -1);
			String message = intent.getStringExtra("message");

			Intent homeIntent = new Intent(context, MainMenuActivity.class);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Request code 0 is shared, so every reminder opens the main menu in a fresh task.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_IMMUTABLE);

			// The channel id must match the channel created below. On API 26 and later it has to
			// exist before notify is called; creating it again does not duplicate it.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel_01");

			builder.setSmallIcon(R.drawable.ic_notifications_app_24dp);

			builder.setContentTitle(context.getString(R.string.Topgrade_Reminder));

			builder.setContentText(message);
			builder.setContentIntent(contentIntent);
			NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
			style.bigText(message);
			builder.setStyle(style);
			builder.setPriority(NotificationCompat.PRIORITY_HIGH);

			// Create channel for v26.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Create the channel object with the unique ID "my_channel_01"
				NotificationChannel channel = new NotificationChannel("my_channel_01", channelName, NotificationManager.IMPORTANCE_HIGH);

				channel.setDescription("Important study reminders.");

				// Get NotificationManager.
				NotificationManager notificationManager =
						(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if(notificationManager != null) {
					// Create channel.
					notificationManager.createNotificationChannel(channel);
				}
			}

			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
			notificationManager.notify(notificationId, builder.build());

			DatabaseHelper helper = new DatabaseHelper(context);
			SQLiteDatabase db = helper.getWritableDatabase();
			// The event id is the notification id as a string.
			Event model = CalendarItemDao.findItemById(String.valueOf(notificationId), db);
			helper.close();

			if (model != null) {
				Date currentDateTime = Calendar.getInstance().getTime();
				Calendar nextCal = Calendar.getInstance();
				nextCal.setTime(currentDateTime);

				// Update the calendar date of the event to trigger specified time.
				Date startDate = DateUtils.parseDate(model.start);
				Calendar startCal = Calendar.getInstance();
				startCal.setTime(startDate);

				// Keeps start's month, day and time, with the year set to one after the current
				// year.
				if (model.repeatType.equals("Annually")) {
					nextCal.add(Calendar.YEAR, 1);

					startCal.set(Calendar.YEAR, nextCal.get(Calendar.YEAR));
				} else
				if (model.repeatType.equals("Monthly")) {
					nextCal.add(Calendar.MONTH, 1);

					// Keeps start's day and time in next month. A day past the month's end rolls
					// over leniently, e.g. day 31 in a 30-day month becomes the 1st of the
					// following month.
					int month = nextCal.get(Calendar.MONTH);
					int year = nextCal.get(Calendar.YEAR);

					startCal.set(Calendar.MONTH, month);
					startCal.set(Calendar.YEAR, year);
				} else
				if (model.repeatType.equals("Weekly")) {
					// A week from now, at start's time of day.
					nextCal.add(Calendar.DAY_OF_YEAR, 7);

					int day = nextCal.get(Calendar.DAY_OF_MONTH);
					int month = nextCal.get(Calendar.MONTH);
					int year = nextCal.get(Calendar.YEAR);

					startCal.set(Calendar.DAY_OF_MONTH, day);
					startCal.set(Calendar.MONTH, month);
					startCal.set(Calendar.YEAR, year);
				} else
				if (model.repeatType.equals("Daily")) {
					// Tomorrow, at start's time of day.
					nextCal.add(Calendar.DAY_OF_MONTH, 1);

					int day = nextCal.get(Calendar.DAY_OF_MONTH);
					int month = nextCal.get(Calendar.MONTH);
					int year = nextCal.get(Calendar.YEAR);

					startCal.set(Calendar.DAY_OF_MONTH, day);
					startCal.set(Calendar.MONTH, month);
					startCal.set(Calendar.YEAR, year);
				} else if (model.repeatType.equals("Doesn't repeat")) {
					// Nothing is saved or rescheduled. Any unrecognized repeat type falls through
					// with startCal still at the old start and is saved and rescheduled.
					return;
				}

				// Saved in Date.toString() form and read back through DateUtils.parseDate on the
				// next fire or boot.
				model.start = startCal.getTime().toString();
                CalendarItemDao.saveItem(model);

				// startCal now has the time of the repeating.
				long futureInMillis = startCal.getTime().getTime();

				// Repeat item.
				NotificationScheduler notifScheduler = new NotificationScheduler();
				notifScheduler.schedule(context, futureInMillis, notificationId, message);
			}
		}
	}

	/**
	 * Alarms are cleared by a reboot, so every stored event is rescheduled from its start time.
	 */
	public static class BootCompletedIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()) ||
					"android.intent.action.QUICKBOOT_POWERON".equals(intent.getAction())) {
				List<Event> events = CalendarItemDao.getAllItems();
				for (Event model : events) {
					if (model != null) {
						Date currentDateTime = Calendar.getInstance().getTime();
						Calendar nowCal = Calendar.getInstance();
						nowCal.setTime(currentDateTime);

						Date startDate = DateUtils.parseDate(model.start);
						Calendar startCal = Calendar.getInstance();
						startCal.setTime(startDate);
						// A one-time reminder whose start has passed is skipped. A repeating one is
						// passed on unchanged, so AlarmManager fires it at once.
						long futureInMillis = startCal.getTime().getTime();

						if (model.repeatType.equals("Doesn't repeat") && futureInMillis <= nowCal.getTimeInMillis()) {
							continue;
						}
						int notificationId = model.eventId;
						String message =  model.title;

						// Repeat item.
						NotificationScheduler notifScheduler = new NotificationScheduler();
						notifScheduler.schedule(context, futureInMillis, notificationId, message);
					}
				}
			}
		}
	}
}
