package com.velrevio.babykicks.castreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrevio.babykicks.entity.ZSetting;
import com.velrevio.babykicks.util.DatabaseManager;

/**
 * Sent by DropBoxUserActivity once a restored database is in place: sets the daily reminder
 * alarm from the restored settings, or cancels it when the restored reminder is off.
 */
public class SetAlarmRecviver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ZSetting setting = DatabaseManager.getInstance(context).getSetting();
        if (setting.getZENABLEREMINDER() == 1) {
            MyReminderReceiver.setAlarm(context, setting);
        } else {
            MyReminderReceiver.cancelAlarm(context);
        }
    }
}
