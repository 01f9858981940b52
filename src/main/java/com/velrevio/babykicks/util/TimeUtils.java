package com.velrevio.babykicks.util;

import java.util.Calendar;

public class TimeUtils {

    /**
     * The tables keep times as seconds after 2001-01-01T00:00:00Z, Core Data's reference date:
     * stored seconds * 1000 + this value gives epoch milliseconds.
     */
    public static long getReferenceMillis() {
        return 978307200000L;
    }

    /**
     * Today's local midnight in epoch milliseconds.
     */
    public static long getDayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
