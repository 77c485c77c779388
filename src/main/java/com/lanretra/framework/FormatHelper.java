package com.lanretra.framework;

import android.content.Context;
import android.text.format.DateFormat;

import com.lanretra.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times as the server sends them and as the screens show them.
 */
public class FormatHelper {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long WEEK = 7 * DAY;

    /**
     * Reads the server's time text, UTC in the form "2014-05-12T08:30:00Z". Whatever follows the
     * seconds (fraction, zone letter) is not read.
     */
    public static Date getDate(String serverTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(serverTime);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a server time: " + serverTime, e);
        }
    }

    public static String getTimeAgoString(Context context, String serverTime) {
        return getTimeAgoString(context, getDate(serverTime).getTime());
    }

    /**
     * "just now" under a minute, then minutes, hours and days ago; from a week on, the date.
     */
    public static String getTimeAgoString(Context context, long timeMillis) {
        long ago = System.currentTimeMillis() - timeMillis;
        if (ago < MINUTE) {
            return context.getString(R.string.time_ago_just_now);
        } else if (ago < HOUR) {
            return context.getString(R.string.time_ago_minutes, ago / MINUTE);
        } else if (ago < DAY) {
            return context.getString(R.string.time_ago_hours, ago / HOUR);
        } else if (ago < WEEK) {
            return context.getString(R.string.time_ago_days, ago / DAY);
        }
        return DateFormat.getMediumDateFormat(context).format(new Date(timeMillis));
    }
}
