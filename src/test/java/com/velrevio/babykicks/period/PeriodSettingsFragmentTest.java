/*
 * Robolectric tests for the profile page, whose wheels set the last period start, the cycle length
 * and the due date, each recomputing the others. The due date is the start plus 280 days plus the
 * cycle minus 28 days. An empty profile, with a start one month back and a 30-day cycle, therefore
 * shows a due date 282 days after the start. Tests turn wheels through SettingsTestSupport.drag
 * and compare the shown dates using the page's own weekday-date format. They then pause the page
 * and read what was saved, including the week count written onto existing logs. Further tests
 * cover the 20 to 45 cycle clamp, the note for a start whose due date has passed, and leaving
 * right after turning a wheel.
 */
package com.velrevio.babykicks.period;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.SettingsTestSupport;
import com.velrevio.babykicks.TestApp;
import com.velrevio.babykicks.entity.ZProfile;
import com.velrevio.babykicks.history.HistoryFragmentTest;
import com.velrevio.babykicks.ui.activity.settingactivity.SettingActivity;
import com.velrevio.babykicks.util.DatabaseManager;
import com.velrevio.babykicks.util.DateFormatter;
import com.velrevio.babykicks.util.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The profile page's start, cycle and due date wheels, and what leaving saves. */
@RunWith(RobolectricTestRunner.class)
public class PeriodSettingsFragmentTest {
    /**
     * One day in milliseconds, used to add whole days to the start when computing expected due
     * dates.
     */
    private static final long DAY = 86400000L;
    private ActivityController<SettingActivity> page;
    private PeriodSettingsFragment profile;
    private DateFormat format;

    @Before
    public void setUp() throws Exception {
        page = SettingsTestSupport.openPage(TestApp.startMain(), R.id.profile_layout);
        // The fragment is fetched so tests can reach its wheel fields and popup view directly
        // after tapping the labels that open them.
        profile = (PeriodSettingsFragment) page.get().getSupportFragmentManager().findFragmentById(R.id.mysetting_layout);
        // Expected texts use the same formatter as the page, so the checks hold in any locale.
        format = DateFormatter.getWeekdayDate(page.get());
    }

    @After
    public void tearDown() {
        TestApp.closeDatabase();
    }

    private String text(int id) {
        return ((TextView) page.get().findViewById(id)).getText().toString();
    }

    /** Today's date one month back (the start an empty profile gets). */
    private static Calendar monthAgo() {
        Calendar c = Calendar.getInstance();
        // Setting MONTH to the current month minus 1 lets the lenient Calendar roll back across
        // the year, so January gives December of the year before. A day the earlier month lacks
        // rolls forward: 31 March gives 3 March, or 2 March in a leap year. Zeroing the time
        // fields gives local midnight.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH) - 1, c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The day's local midnight in the tables' seconds. */
    private static double storedDay(Calendar c) {
        Calendar day = (Calendar) c.clone();
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Stored profile dates count seconds from TimeUtils' reference moment rather than from the
        // Unix epoch. Midnight is therefore shifted by that reference before the division by 1000.
        return (day.getTimeInMillis() - TimeUtils.getReferenceMillis()) / 1000;
    }

    /** Turns a day wheel two days away from its month's ends; returns the days moved. */
    private static int moveDay(Calendar c, com.weigan.loopview.LoopView wheel) {
        // Moving 2 days back when the day is above 3, and 2 forward otherwise, keeps the result
        // inside the same month, so only the day wheel changes. For example, the 2nd becomes the
        // 4th and the 20th becomes the 18th. The Calendar is moved by the same amount, so it
        // matches what the page should show.
        int by = c.get(Calendar.DAY_OF_MONTH) > 3 ? -2 : 2;
        SettingsTestSupport.drag(wheel, by, 16);
        c.add(Calendar.DAY_OF_MONTH, by);
        return by;
    }

    @Test
    public void wheelsRecalculateEachOtherAndLeavingSavesTheProfileAndLogWeeks() throws Exception {
        Calendar start = monthAgo();
        assertEquals(format.format(start.getTime()), text(R.id.myprofilefirst_tv));
        // An empty profile starts with a 30-day cycle, which gives the 282-day due date: 280 + 30
        // - 28.
        assertEquals("30", text(R.id.myprofilesecond_tv));
        assertEquals(format.format(start.getTimeInMillis() + 282 * DAY), text(R.id.myprofilethird_tv));

        // Cycle 35: due = start + 280 + 35 - 28 days.
        page.get().findViewById(R.id.myprofilesecond_tv).performClick();
        // Dragging 5 steps from 30 gives 35, so the due date moves to 287 days after the start.
        SettingsTestSupport.drag(profile.cycleLengthLoop, 5, 16);
        assertEquals("35", text(R.id.myprofilesecond_tv));
        assertEquals(format.format(start.getTimeInMillis() + 287 * DAY), text(R.id.myprofilethird_tv));

        page.get().findViewById(R.id.myprofilefirst_tv).performClick();
        // Moving the start keeps the cycle at 35, so the due date stays 287 days after the new
        // start.
        moveDay(start, profile.lastPeriodDayLoop);
        assertEquals(format.format(start.getTime()), text(R.id.myprofilefirst_tv));
        assertEquals(format.format(start.getTimeInMillis() + 287 * DAY), text(R.id.myprofilethird_tv));

        // A new due date moves the start back by 287 days.
        page.get().findViewById(R.id.myprofilethird_tv).performClick();
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(start.getTimeInMillis() + 287 * DAY);
        moveDay(due, profile.dueDayLoop);
        TestApp.idle(500);
        assertEquals(format.format(due.getTime()), text(R.id.myprofilethird_tv));
        // The expected start is derived back from the new due date with the same 287-day gap.
        start.setTimeInMillis(due.getTimeInMillis() - 287 * DAY);
        assertEquals(format.format(start.getTime()), text(R.id.myprofilefirst_tv));

        DatabaseManager db = DatabaseManager.getInstance(TestApp.app());
        // A log is added before the page pauses, so the save can be checked for writing the
        // pregnancy week onto existing logs.
        HistoryFragmentTest.addLog(db, 0, null, "00:10:00", 0);
        page.pause();

        ZProfile saved = db.getProfile();
        assertEquals(35, saved.getZCYCLE());
        // Dates are compared as whole seconds from the reference, and the delta of 0 demands an
        // exact match.
        assertEquals(storedDay(start), saved.getZPERIOD(), 0);
        assertEquals(storedDay(due), saved.getZDUEDATE(), 0);
        // Whole weeks from the saved start to now, by integer division; a start 30 days back gives
        // 4.
        long weeks = (System.currentTimeMillis() - start.getTimeInMillis()) / (7 * DAY);
        assertEquals(String.valueOf(weeks), db.getLogs().get(0).getZWEEKDAY());
    }

    @Test
    public void inCycleModeADueDateSetsTheCycleClampedTo20To45() throws Exception {
        Calendar start = monthAgo();
        page.get().findViewById(R.id.myprofilethird_tv).performClick();
        // The changecycle label switches the due-date popup to cycle mode, in which a new due date
        // changes the cycle and keeps the start.
        profile.dueDatePopupView.findViewById(R.id.changecycle_tv).performClick();
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(start.getTimeInMillis() + 282 * DAY);
        int by = moveDay(due, profile.dueDayLoop);
        TestApp.idle(500);
        // In cycle mode, moving the due date by `by` days changes the cycle by the same amount
        // from 30, giving 28 or 32.
        assertEquals(String.valueOf(30 + by), text(R.id.myprofilesecond_tv));
        assertEquals(format.format(start.getTime()), text(R.id.myprofilefirst_tv));

        // A year later is past a 45-day cycle: the cycle stops at 45 and the due date follows.
        SettingsTestSupport.drag(profile.dueYearLoop, 1, 16);
        TestApp.idle(500);
        assertEquals("45", text(R.id.myprofilesecond_tv));
        // With the cycle held at 45, the due date is recomputed as 280 + 45 - 28 = 297 days after
        // the start.
        assertEquals(format.format(start.getTimeInMillis() + 297 * DAY), text(R.id.myprofilethird_tv));
    }

    @Test
    public void aStartWhoseDueDateHasPassedShowsTheNoteAndGoesBackToAMonthAgo() throws Exception {
        page.get().findViewById(R.id.myprofilefirst_tv).performClick();
        // Moving the start a year back puts its due date, 282 days later, before today. The page
        // must then show the expired note and reset the start to a month ago.
        SettingsTestSupport.drag(profile.lastPeriodYearLoop, -1, 16);
        TestApp.idle(500);

        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        assertEquals(page.get().getString(R.string.Yourpreproductionperiodhasexpired),
                ((TextView) note.findViewById(R.id.sucessmessage_tv)).getText().toString());
        assertEquals(format.format(monthAgo().getTime()), text(R.id.myprofilefirst_tv));
        // Leftover main-thread work is drained while the note is still open.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void leavingWithin300MsOfTurningAWheelLeavesItsThreadNoCrash() throws Exception {
        // An exception on another thread does not fail the JUnit test by itself, so a default
        // handler collects such exceptions. The list is copy-on-write because the handler can run
        // on any thread.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            page.get().findViewById(R.id.myprofilefirst_tv).performClick();
            SettingsTestSupport.drag(profile.lastPeriodMonthLoop, -1, 16);
            page.get().findViewById(R.id.myprofilethird_tv).performClick();
            moveDay(Calendar.getInstance(), profile.dueDayLoop);
            page.pause().stop().destroy();
            // The 600 ms sleep is longer than the 300 ms in the test's name, so any delayed wheel
            // work has run against the destroyed page before the check.
            Thread.sleep(600);
        } finally {
            // The earlier handler is restored even when the test fails, so later tests in the same
            // JVM are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }
}
