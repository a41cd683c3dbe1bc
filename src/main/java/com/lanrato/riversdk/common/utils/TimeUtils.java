package com.lanrato.riversdk.common.utils;

import java.util.Calendar;

/**
 * Time helpers.
 */
public class TimeUtils {

    /** now in milliseconds, as text */
    public static String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** true when the time (ms) falls on today's calendar day */
    public static boolean isToday(long timeMillis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
