/*
 * Reports whether the device is set to 24-hour time, using Android's DateFormat for the given
 * context.
 */
package com.velrevio.babykicks.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

public class TimeFormatUtil {

    static {
        Calendar.getInstance();
    }

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);

    }
}
