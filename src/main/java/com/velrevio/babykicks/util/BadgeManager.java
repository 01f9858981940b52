/*
 * Shows a number on the app icon or removes it. updateBadge turns a negative count into 100. While
 * the static badgeEnabled flag is set, it posts a badge notification for one device brand and uses
 * ShortcutBadger on every other device. With the flag off, it cancels that notification and clears
 * the ShortcutBadger count. The post and the cancel share notificationId, which stays 0, so
 * clearing removes what showBadgeNotification posted.
 */
package com.velrevio.babykicks.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.ui.activity.MainActivity;

import java.lang.reflect.Method;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeManager {
    static NotificationManager notificationManager;
    /**
     * Defaults to false, so updateBadge clears badges until other code sets this flag.
     */
    public static boolean badgeEnabled;
    private static int notificationId = 0;

    public static void updateBadge(final Context context, int count) {
        if (count < 0) {
            // A negative count is shown as 100; zero and positive counts pass through unchanged.
            count = 100;
        }
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (badgeEnabled) {


            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle("")
                    .setContentText("")
                    .setSmallIcon(R.mipmap.icon180);

            builder.setContentText("" + count);
            builder.build();


            // The brand is compared in exactly two spellings; any other capitalisation takes the
            // ShortcutBadger path.
            if (AppUtils.getBrand().equals("xiaomi") || AppUtils.getBrand().equals("Xiaomi")) {
                showBadgeNotification(count,context);
                Log.d("test", "设置角标" + count);
            } else
                ShortcutBadger.applyCount(context, count);

        } else {
            notificationManager.cancel(notificationId);
            ShortcutBadger.removeCount(context);
        }

    }

    /**
     * Returns false only when the notification service is missing. If the reflective step below
     * fails, the error is printed and the notification is still posted, carrying the count through
     * setNumber.
     */
    public static boolean showBadgeNotification(int num, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null == manager) {
            return false;
        }

        String channelId = "badge";
        String channelName = "badge";
        // Notification channels exist only from API 26; creating a channel with an ID that already
        // exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setShowBadge(true);
            manager.createNotificationChannel(notificationChannel);
        }

        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setSmallIcon(R.mipmap.ic_launcher_round);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        builder.setChannelId("badge");
        builder.setNumber(num);
        builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        Notification notification = builder.build();
        try {
            // Xiaomi: set the badge count through the extraNotification field
            Object extraNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
            Method setMessageCount = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            setMessageCount.invoke(extraNotification, num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // All of this app's notifications are removed first, so only the badge notification
        // remains afterwards.
        manager.cancelAll();
        // 发送通知
        manager.notify(notificationId, notification);
        return true;
    }


}
