/*
 * Waits 300 ms on its own thread and then posts StartDayUpdateUiTask to the activity's UI thread.
 * The fragment uses it while the start-day wheel's selected index still fits dayNumbers.
 * Interruption prints a trace and skips the update.
 */
package com.velrevio.babykicks.period;

import android.app.Activity;

import java.util.Calendar;

class StartDayUpdateTask implements Runnable {
    final PeriodSettingsFragment fragment;
    final Calendar calendar;

    StartDayUpdateTask(PeriodSettingsFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(300L);
            Activity activity = fragment.getActivity();
            // Null once the user has left the screen: the update is dropped with it.
            if (activity != null) {
                activity.runOnUiThread(new StartDayUpdateUiTask(this));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
