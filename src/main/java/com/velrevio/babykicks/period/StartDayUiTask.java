/*
 * On the UI thread, maps the start-day wheel's index through dayNumbers to selectedDay and writes
 * it into the shared calendar, whose year and month the listener already set. It shows the date
 * and hands its time to setPeriodStart.
 */
package com.velrevio.babykicks.period;

import java.util.Calendar;

class StartDayUiTask implements Runnable {
    final StartDaySyncTask syncTask;

    StartDayUiTask(StartDaySyncTask syncTask) {
        this.syncTask = syncTask;
    }

    @Override
    public void run() {
        PeriodSettingsFragment fragment = syncTask.fragment;
        fragment.selectedDay = Integer.valueOf(fragment.dayNumbers.get(fragment.lastPeriodDayLoop.getSelectedItem()));
        syncTask.calendar.set(Calendar.DAY_OF_MONTH, syncTask.fragment.selectedDay);
        syncTask.fragment.lastPeriodText.setText(syncTask.fragment.formatDate(syncTask.calendar));
        syncTask.fragment.setPeriodStart(syncTask.calendar.getTimeInMillis(), syncTask.calendar);
    }
}
