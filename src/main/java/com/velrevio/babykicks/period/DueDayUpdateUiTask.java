package com.velrevio.babykicks.period;

/**
 * Same as DueDayUiTask: applies the settled due day. Outside cycle mode the start moves. In cycle
 * mode the cycle length is derived, clamped to 20..45.
 */
class DueDayUpdateUiTask implements Runnable {
    final DueDayUpdateTask syncTask;

    DueDayUpdateUiTask(DueDayUpdateTask syncTask) {
        this.syncTask = syncTask;
    }

    @Override
    public void run() {
        PeriodSettingsFragment fragment = syncTask.fragment;
        // The wheel index selects a 1-based day string: position 0 is day 1.
        fragment.cycleDay = Integer.valueOf(fragment.dayNumbersAlt.get(fragment.cycleDayLoop.getSelectedItem()));
        syncTask.calendar.set(5, syncTask.fragment.cycleDay);
        syncTask.calendar.set(11, 0);
        syncTask.calendar.set(12, 0);
        syncTask.calendar.set(13, 0);
        // Fields 11, 12 and 13 (hour, minute, second) were cleared above, so the due date falls on
        // that day's start.
        if (!syncTask.fragment.isCycleMode) {
            syncTask.fragment.dueDateText.setText(syncTask.fragment.formatDate(syncTask.calendar));
            syncTask.fragment.setDueDate(syncTask.calendar.getTimeInMillis(), syncTask.calendar);
        } else {
            syncTask.calendar.set(1, syncTask.fragment.cycleYear);
            syncTask.calendar.set(2, syncTask.fragment.cycleMonth - 1);
            syncTask.calendar.set(5, syncTask.fragment.cycleDay);
            syncTask.calendar.set(11, 0);
            syncTask.calendar.set(12, 0);
            syncTask.calendar.set(13, 0);
            long dueDate = syncTask.calendar.getTimeInMillis();
            syncTask.calendar.set(1, syncTask.fragment.selectedYear);
            syncTask.calendar.set(2, syncTask.fragment.selectedMonth - 1);
            syncTask.calendar.set(5, syncTask.fragment.selectedDay);
            syncTask.calendar.set(11, 0);
            syncTask.calendar.set(12, 0);
            syncTask.calendar.set(13, 0);
            // The start is built last, so the calendar passed on holds the start date.
            long periodStart = syncTask.calendar.getTimeInMillis();
            syncTask.fragment.updateCycleLength(dueDate, periodStart, syncTask.calendar);
        }

    }
}
