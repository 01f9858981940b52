package com.velrevio.babykicks.castreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the session alarm HomeFragment sets (request code 2) and hands it to the listener
 * registered last, which ends the running session.
 */
public class RemindReceiver extends BroadcastReceiver {

    public interface RemindListener {
        void onRemind();
    }

    private static RemindListener listener;

    public static void setListener(RemindListener remindListener) {
        listener = remindListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onRemind();
        }
    }
}
