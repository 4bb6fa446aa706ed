/*
 * Formats, parses and adjusts java.util.Date values using fixed US-locale patterns and the default
 * calendar and time zone.
 */
package com.pridevel.pridevel.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String formatDate(Date time) {
        // Day, abbreviated month and four-digit year.
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(time);
    }

    public static String formatTime(Date time) {
        String formattedTime = "N/A";
        try {
            // 24-hour clock, hours and minutes.
            formattedTime = new SimpleDateFormat("HH:mm", Locale.US).format(time);
        } catch (Exception ex) {
            // Formatting failures fall back to "N/A"
        }
        return formattedTime;
    }

    public static Date parseDate(String dateString) {
        // The pattern matches the form that Date#toString produces; input that cannot be parsed
        // returns null.
        SimpleDateFormat sdf = new SimpleDateFormat("EE MMM dd HH:mm:ss z yyyy", Locale.US);
        try {
            return sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Date withDate(Date d, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so 0 is January.
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DATE, day);
        return c.getTime();
    }

    public static Date withTime(Date d, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are kept from d.
        return c.getTime();
    }

}
