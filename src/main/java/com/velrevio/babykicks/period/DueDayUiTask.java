package com.velrevio.babykicks.period;

import java.util.Calendar;

/**
 * Applies the settled due day. Outside cycle mode the start moves back. In cycle mode the start
 * stays and the cycle length is derived, clamped to 20..45.
 */
class DueDayUiTask implements Runnable {
    final DueDaySyncTask syncTask;

    DueDayUiTask(DueDaySyncTask syncTask) {
        this.syncTask = syncTask;
    }

    @Override
    public void run() {
        PeriodSettingsFragment fragment = syncTask.fragment;
        // The wheel index selects a 1-based day string from the list built for dueYear and dueMonth.
        fragment.dueDay = Integer.valueOf(fragment.dueDayNumbers.get(fragment.dueDayLoop.getSelectedItem()));
        syncTask.calendar.set(Calendar.DAY_OF_MONTH, syncTask.fragment.dueDay);
        // Hour, minute and second are cleared, so day gaps are whole days.
        syncTask.calendar.set(Calendar.HOUR_OF_DAY, 0);
        syncTask.calendar.set(Calendar.MINUTE, 0);
        syncTask.calendar.set(Calendar.SECOND, 0);
        if (!syncTask.fragment.isCycleMode) {
            syncTask.fragment.dueDateText.setText(syncTask.fragment.formatDate(syncTask.calendar));
            syncTask.fragment.setDueDate(syncTask.calendar.getTimeInMillis(), syncTask.calendar);
        } else {
            // derive the cycle length from the chosen due date and the selected period start
            syncTask.calendar.set(Calendar.YEAR, syncTask.fragment.dueYear);
            syncTask.calendar.set(Calendar.MONTH, syncTask.fragment.dueMonth - 1);
            syncTask.calendar.set(Calendar.DAY_OF_MONTH, syncTask.fragment.dueDay);
            syncTask.calendar.set(Calendar.HOUR_OF_DAY, 0);
            syncTask.calendar.set(Calendar.MINUTE, 0);
            syncTask.calendar.set(Calendar.SECOND, 0);
            long dueDate = syncTask.calendar.getTimeInMillis();
            syncTask.calendar.set(Calendar.YEAR, syncTask.fragment.selectedYear);
            syncTask.calendar.set(Calendar.MONTH, syncTask.fragment.selectedMonth - 1);
            syncTask.calendar.set(Calendar.DAY_OF_MONTH, syncTask.fragment.selectedDay);
            syncTask.calendar.set(Calendar.HOUR_OF_DAY, 0);
            syncTask.calendar.set(Calendar.MINUTE, 0);
            syncTask.calendar.set(Calendar.SECOND, 0);
            // The start is built last on the shared calendar, so the calendar passed on holds the
            // start date.
            long periodStart = syncTask.calendar.getTimeInMillis();
            syncTask.fragment.updateCycleLength(dueDate, periodStart, syncTask.calendar);
        }

    }
}
