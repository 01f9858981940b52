/*
 * Runs on the UI thread after the delay. It turns the due-day wheel's index into dueDay and puts
 * that day into the shared calendar. In menstrual mode it keeps the cycle length and lets
 * setDueDate derive the period start. In cycle mode it rebuilds the due-date and period-start
 * timestamps from the fragment's fields and lets updateCycleLength derive the cycle.
 */
package com.velrevio.babykicks.period;

import java.util.Calendar;

class DueDayUpdateUiTask implements Runnable {
    final DueDayUpdateTask syncTask;

    DueDayUpdateUiTask(DueDayUpdateTask syncTask) {
        this.syncTask = syncTask;
    }

    @Override
    public void run() {
        PeriodSettingsFragment fragment = syncTask.fragment;
        // The index is 0-based, so index 0 reads day 1 from a list that buildDaysForMonth sized
        // for dueYear and dueMonth.
        fragment.dueDay = Integer.valueOf(fragment.dueDayNumbers.get(fragment.dueDayLoop.getSelectedItem()));
        syncTask.calendar.set(Calendar.DAY_OF_MONTH, syncTask.fragment.dueDay);
        syncTask.calendar.set(Calendar.HOUR_OF_DAY, 0);
        syncTask.calendar.set(Calendar.MINUTE, 0);
        syncTask.calendar.set(Calendar.SECOND, 0);
        // Hour, minute and second were cleared above, so the due date falls on that day's start.
        if (!syncTask.fragment.isCycleMode) {
            syncTask.fragment.dueDateText.setText(syncTask.fragment.formatDate(syncTask.calendar));
            syncTask.fragment.setDueDate(syncTask.calendar.getTimeInMillis(), syncTask.calendar);
        } else {
            // The shared calendar is refilled from dueYear, dueMonth and dueDay. dueMonth is
            // 1-based, hence the minus one.
            syncTask.calendar.set(Calendar.YEAR, syncTask.fragment.dueYear);
            syncTask.calendar.set(Calendar.MONTH, syncTask.fragment.dueMonth - 1);
            syncTask.calendar.set(Calendar.DAY_OF_MONTH, syncTask.fragment.dueDay);
            syncTask.calendar.set(Calendar.HOUR_OF_DAY, 0);
            syncTask.calendar.set(Calendar.MINUTE, 0);
            syncTask.calendar.set(Calendar.SECOND, 0);
            long dueDate = syncTask.calendar.getTimeInMillis();
            // The same instance is reused for the period start; dueDate was already taken as a
            // long, so overwriting the fields leaves it unchanged.
            syncTask.calendar.set(Calendar.YEAR, syncTask.fragment.selectedYear);
            syncTask.calendar.set(Calendar.MONTH, syncTask.fragment.selectedMonth - 1);
            syncTask.calendar.set(Calendar.DAY_OF_MONTH, syncTask.fragment.selectedDay);
            syncTask.calendar.set(Calendar.HOUR_OF_DAY, 0);
            syncTask.calendar.set(Calendar.MINUTE, 0);
            syncTask.calendar.set(Calendar.SECOND, 0);
            long periodStart = syncTask.calendar.getTimeInMillis();
            syncTask.fragment.updateCycleLength(dueDate, periodStart, syncTask.calendar);
        }

    }
}
