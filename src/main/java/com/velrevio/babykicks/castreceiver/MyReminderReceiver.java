package com.velrevio.babykicks.castreceiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.entity.ZSetting;
import com.velrevio.babykicks.ui.activity.WelcomeActivity;
import com.velrevio.babykicks.util.DatabaseManager;
import com.velrevio.babykicks.util.TimeUtils;

/**
 * Receives the daily reminder alarm DailyReminderFragment sets (request code 1). While the
 * reminder is on, it posts the reminder notification and sets the alarm again for the next day,
 * because the alarm is a one-shot.
 */
public class MyReminderReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "reminder";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        ZSetting setting = DatabaseManager.getInstance(context).getSetting();
        if (setting.getZENABLEREMINDER() == 1) {
            showReminder(context);
            setAlarm(context, setting);
        }
    }

    /**
     * Sets the alarm for the next moment at ZREMINDERTIME (seconds after local midnight) still to
     * come, through the same PendingIntent as DailyReminderFragment, so its cancel finds it.
     */
    public static void setAlarm(Context context, ZSetting setting) {
        long time = setting.getZREMINDERTIME() * 1000 + TimeUtils.getDayStartMillis();
        if (time <= System.currentTimeMillis()) {
            time += 86400000;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, getAlarmIntent(context));
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, getAlarmIntent(context));
        }
    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent(context));
    }

    private static PendingIntent getAlarmIntent(Context context) {
        Intent alarmIntent = new Intent(context, MyReminderReceiver.class);
        return PendingIntent.getBroadcast(context, 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A tap opens the app through WelcomeActivity, so the passcode lock still applies.
     */
    private void showReminder(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.DailyReminder), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(context, WelcomeActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        builder.setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.DailyReminder))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
