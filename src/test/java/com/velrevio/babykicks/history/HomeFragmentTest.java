/*
 * Robolectric tests drive MainActivity's Home tab by tapping its start and kick buttons and the
 * buttons of the dialogs it shows. They then check what lands in the database, in the "babykicks"
 * shared preferences, in the alarm manager and on screen. setUp installs a database and opens the
 * prefs before anything launches, so goal settings written with db before startHome are what Home
 * sees at start. startHome then launches MainActivity and takes the HomeFragment shown in
 * myFrameLayout. The prefs keys checked are startTime, in ms, and kickover, which is 1 after a
 * start and 0 after a save or delete here. A third key, SessionSNum, holds the sessions left and
 * is read with default 50.
 */
package com.velrevio.babykicks.history;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.TestApp;
import com.velrevio.babykicks.entity.ZKicks;
import com.velrevio.babykicks.entity.ZLogs;
import com.velrevio.babykicks.entity.ZProfile;
import com.velrevio.babykicks.ui.activity.MainActivity;
import com.velrevio.babykicks.ui.activity.SubscribeActivity;
import com.velrevio.babykicks.util.DatabaseManager;
import com.velrevio.babykicks.util.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Kick sessions on the Home tab, from MainActivity's Home as the user sees it. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * One hour in milliseconds, used for alarm trigger times.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private DatabaseManager db;
    private SharedPreferences prefs;
    private MainActivity main;
    private HomeFragment home;

    @Before
    public void setUp() throws Exception {
        // Used for seeding before launch; startHome replaces it with the shared instance.
        db = TestApp.installDatabase();
        prefs = TestApp.app().getSharedPreferences("babykicks", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // home is null when a test never launched Home.
        if (home != null) {
            home.timerRunning = false;
        }
        TestApp.closeDatabase();
    }

    private void startHome() throws Exception {
        main = TestApp.startMain();
        home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.myFrameLayout);
        db = DatabaseManager.getInstance(TestApp.app());
    }

    private void tap(int id) throws Exception {
        main.findViewById(id).performClick();
        // The 50 ms idle lets work posted by the click run.
        TestApp.idle(50);
    }

    /** A kick, then the 800 ms flight of the icon. */
    private void kick() throws Exception {
        // The 900 ms idle leaves 100 ms past the 800 ms flight, so the kick's work has finished.
        tap(R.id.ivkick);
        TestApp.idle(900);
    }

    /** A button of the dialog the app showed last. */
    private void tapDialog(int id) throws Exception {
        // Acts on whatever dialog was shown most recently, so the caller must have just opened the
        // one it means.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        TestApp.idle(50);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String table() {
        // The HTML last loaded into the table WebView. Tests search it with contains, and ">7<"
        // matches only a cell whose whole text is 7.
        return shadowOf((WebView) main.findViewById(R.id.hometable_webview)).getLastLoadDataWithBaseURL().data;
    }

    private ZLogs onlyLog() {
        // Fails the test unless exactly one log exists.
        List<ZLogs> logs = db.getLogs();
        assertEquals(1, logs.size());
        return logs.get(0);
    }

    private long startTime() {
        // Reads 0 when no session was ever started.
        return prefs.getLong("startTime", 0);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) TestApp.app().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void homeShowsPregnancyWeekAndTheLastSessionTable() throws Exception {
        ZProfile profile = db.getProfile();
        // The pregnancy period is set to 10 days and 1 hour before now, in seconds since the
        // reference time as the log times are.
        profile.setZPERIOD((double) ((System.currentTimeMillis() - (10 * 24 + 1) * HOUR
                - TimeUtils.getReferenceMillis()) / 1000));
        db.updateProfile(profile);
        // A finished log of 5 minutes and 7 kicks, which the Last Session table has to show.
        HistoryFragmentTest.addLog(db, 1, "20", "00:05:00", 7);

        startHome();

        assertEquals("Week 1 Day 4", text(R.id.toolbardate_tv));
        assertEquals("Last Session", text(R.id.lastsession_tv));
        assertTrue(table().contains("00:05:00"));
        assertTrue(table().contains(">7<"));
    }

    @Test
    public void startInsertsAnActiveLogAndRunsTheTimer() throws Exception {
        startHome();
        // Taken before the tap, so a start time saved by the tap can't be earlier.
        long before = System.currentTimeMillis();
        tap(R.id.ivstart);

        ZLogs log = onlyLog();
        assertEquals("Active", log.getZATTRIBUTE());
        assertTrue(startTime() >= before);
        // The log's start second has to match the prefs start, converted to seconds since the
        // reference, within 1.
        assertEquals((startTime() - TimeUtils.getReferenceMillis()) / 1000, log.getZSTARTTIME(), 1);
        assertEquals(1, prefs.getInt("kickover", 0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.starttime_rlayout).getVisibility());
        assertEquals("Last Kick", text(R.id.lastsession_tv));
        // The placeholder the table shows while the session has no kick.
        assertTrue(table().contains("--:--:--"));
        // 1.1 s lets the timer tick at least once, so the duration leaves 00:00:00 but stays under
        // 10 s.
        TestApp.idle(1100);
        assertTrue(text(R.id.duration_tv).startsWith("00:00:0"));
        assertNotEquals("00:00:00", text(R.id.duration_tv));
    }

    @Test
    public void withNoSessionsLeftStartOpensSubscribeUnlessSessionsArePaid() throws Exception {
        // With no sessions left, start opens SubscribeActivity naming the "SessionSNum" reward and
        // stores no log.
        prefs.edit().putInt("SessionSNum", 0).commit();
        startHome();
        tap(R.id.ivstart);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SessionSNum", next.getStringExtra("reWardName"));
        assertTrue(db.getLogs().isEmpty());

        // The session purchase, saved as PurchaseManager.savePurchase does: start, and Save counts nothing.
        TestApp.savePurchase("com.velrevio.babykicks.session", "t");
        // After the session purchase, start works, and saving leaves SessionSNum at 0 instead of
        // taking one away.
        tap(R.id.ivstart);
        assertEquals("Active", onlyLog().getZATTRIBUTE());
        tap(R.id.ivstart);
        tapDialog(R.id.stopandsave_tv);
        assertNotEquals("Active", onlyLog().getZATTRIBUTE());
        assertEquals(0, prefs.getInt("SessionSNum", 50));
    }

    @Test
    public void aKickIsSavedWithItsTimeVibratesAndMovesTheCountProgress() throws Exception {
        // Kick-count mode 1 with a goal of 4, and vibration turned on in both the settings and the
        // prefs.
        db.updateKickSession(1);
        db.updateTimesSert(4);
        db.updateVibrate(1);
        prefs.edit().putInt("Vibrate", 1).commit();
        startHome();
        tap(R.id.ivstart);
        long before = System.currentTimeMillis();
        kick();

        assertEquals("1", text(R.id.numkick_tv));
        List<ZKicks> kicks = db.getKicks(String.valueOf(onlyLog().getZ_PK()));
        assertEquals(1, kicks.size());
        assertEquals(1, kicks.get(0).getZNUMBER());
        // The kick time is the tap moment in seconds since the reference, within 2 s.
        assertEquals((before - TimeUtils.getReferenceMillis()) / 1000, kicks.get(0).getZKICKTIME(), 2);
        // The first kick's text is its offset from the session start.
        assertEquals("00:00:00", kicks.get(0).getZATTRIBUTE());
        assertEquals("Uncertain.png", kicks.get(0).getZPHOTO());
        assertEquals(500, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The progress view's private progress field is read by reflection: 1 kick of 4 gives
        // 0.25.
        Object progress = ReflectionHelpers.getField(main.findViewById(R.id.myprogressview), "progress");
        assertEquals(0.25f, (Float) progress, 0.001f);
        assertTrue(table().contains("00:00:00"));
    }

    @Test
    public void withNoteKickOnThePopupStoresTheChosenType() throws Exception {
        // With note kick on, each kick opens a popup for choosing the kick type.
        db.updateNoteKick(1);
        startHome();
        tap(R.id.ivstart);
        kick();
        View popup = shadowOf(TestApp.app()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.jab_layout).performClick();
        TestApp.idle(50);

        List<ZKicks> kicks = db.getKicks(String.valueOf(onlyLog().getZ_PK()));
        assertEquals("Jab.png", kicks.get(0).getZPHOTO());
        assertFalse(shadowOf(TestApp.app()).getLatestPopupWindow().isShowing());
        assertTrue(table().contains(">Jab<"));
    }

    @Test
    public void stopAndSaveWritesDurationAndCountAndUsesASession() throws Exception {
        // Mode 2 is the custom tab, so no goal ends the session while the test kicks.
        db.updateKickSession(2);
        startHome();
        tap(R.id.ivstart);
        kick();
        kick();
        // Tapping start again while a session runs opens the stop dialog.
        tap(R.id.ivstart);
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save.isShowing());
        tapDialog(R.id.stopandsave_tv);

        ZLogs log = onlyLog();
        // HH:MM:SS is turned into seconds, so "00:00:02" gives 2. That has to match the time since
        // startTime within 1 s.
        String[] hms = log.getZATTRIBUTE().split(":");
        long seconds = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
        assertEquals((System.currentTimeMillis() - startTime()) / 1000, seconds, 1);
        assertEquals(2, log.getZCOUNT());
        // ZDURATION is compared with now in seconds since the reference, so it holds the moment of
        // the save.
        assertEquals((System.currentTimeMillis() - TimeUtils.getReferenceMillis()) / 1000, log.getZDURATION(), 2);
        // One session is used: 50 becomes 49.
        assertEquals(49, prefs.getInt("SessionSNum", 50));
        assertEquals(0, prefs.getInt("kickover", 1));
        assertFalse(save.isShowing());
        assertEquals("0", text(R.id.numkick_tv));
        assertTrue(table().contains(">2<"));
    }

    @Test
    public void stopThenCancelGoesOnAndDeleteRemovesLogAndKicks() throws Exception {
        db.updateKickSession(2);
        startHome();
        tap(R.id.ivstart);
        kick();
        tap(R.id.ivstart);
        // Cancel keeps the session going, so the next kick is number 2. getKicks lists it first.
        tapDialog(R.id.stopandcancel_tv);
        kick();
        assertEquals("2", text(R.id.numkick_tv));
        int logPk = onlyLog().getZ_PK();
        assertEquals("Active", onlyLog().getZATTRIBUTE());
        assertEquals(2, db.getKicks(String.valueOf(logPk)).get(0).getZNUMBER());

        tap(R.id.ivstart);
        tapDialog(R.id.stopanddelete_tv);
        assertTrue(db.getLogs().isEmpty());
        assertTrue(db.getKicks(String.valueOf(logPk)).isEmpty());
        // Delete uses no session, so the count still reads 50.
        assertEquals(50, prefs.getInt("SessionSNum", 50));
        assertEquals(0, prefs.getInt("kickover", 1));
    }

    @Test
    public void reachingTheKickGoalSavesTheLogAndShowsSessionComplete() throws Exception {
        // Kick-count mode with a goal of 2: the first kick leaves the log Active, and the second
        // saves it and shows the dialog.
        db.updateKickSession(1);
        db.updateTimesSert(2);
        startHome();
        tap(R.id.ivstart);
        kick();
        assertEquals("Active", onlyLog().getZATTRIBUTE());
        kick();

        ZLogs log = onlyLog();
        assertEquals(2, log.getZCOUNT());
        assertNotEquals("Active", log.getZATTRIBUTE());
        Dialog remind = ShadowDialog.getLatestDialog();
        assertTrue(remind.isShowing());
        assertEquals("Session Complete", ((TextView) remind.findViewById(R.id.remindtitle_tv)).getText().toString());
        assertTrue(((TextView) remind.findViewById(R.id.remindmessage_tv)).getText().toString().contains(" 2 times in 00:00:0"));
        assertEquals(0, prefs.getInt("kickover", 1));
    }

    @Test
    public void theTimeGoalAlarmEndsAndSavesTheSession() throws Exception {
        // Hours mode 0 with a 1 hour goal, so starting schedules an alarm at startTime + 1 h.
        db.updateKickSession(0);
        db.updateHoursSert(1);
        startHome();
        tap(R.id.ivstart);
        kick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(startTime() + HOUR, alarm.triggerAtTime);

        // Sending the alarm's PendingIntent stands for it firing. The log is saved as exactly
        // 01:00:00 although almost no real time passed.
        alarm.operation.send();
        TestApp.idle(50);

        ZLogs log = onlyLog();
        assertEquals("01:00:00", log.getZATTRIBUTE());
        assertEquals(1, log.getZCOUNT());
        Dialog remind = ShadowDialog.getLatestDialog();
        assertTrue(remind.isShowing());
        assertTrue(((TextView) remind.findViewById(R.id.remindmessage_tv)).getText().toString().contains(" 1 times in 01:00:00"));
        assertEquals(0, prefs.getInt("kickover", 1));
        assertFalse(home.sessionActive);
    }

    @Test
    public void aTimeGoalSessionStoppedByHandLeavesTheNextItsAlarm() throws Exception {
        // With the goal settings the database starts with, a hand-stopped session cancels its
        // alarm. The next start schedules one 2 h after its own start.
        startHome();
        tap(R.id.ivstart);
        tap(R.id.ivstart);
        tapDialog(R.id.stopandsave_tv);
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        tap(R.id.ivstart);
        assertEquals(startTime() + 2 * HOUR, alarms().getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void backOnHomeANewGoalCancelsTheAlarmAndEndsAReachedSession() throws Exception {
        startHome();
        tap(R.id.ivstart);
        kick();
        assertEquals(1, alarms().getScheduledAlarms().size());
        // Settings change to kick count with a goal of 1 while Home is away. Coming back cancels
        // the hour alarm and saves the session, which already has its 1 kick.
        tap(R.id.tipsLayout);
        db.updateKickSession(1);
        db.updateTimesSert(1);
        tap(R.id.homeLayout);

        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(1, onlyLog().getZCOUNT());
        assertNotEquals("Active", onlyLog().getZATTRIBUTE());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSessionRunningWhenTheProcessEndedComesBack() throws Exception {
        // An Active log from 30 minutes ago with two kicks, and prefs as a start leaves them, as
        // if the process ended mid-session.
        ZLogs log = HistoryFragmentTest.addLog(db, 0.5, "20", "Active", 0);
        HistoryFragmentTest.addKick(db, log, 1, "Uncertain.png");
        HistoryFragmentTest.addKick(db, log, 2, "Uncertain.png");
        // Seconds since the reference, turned back into epoch milliseconds.
        long start = (long) log.getZSTARTTIME() * 1000 + TimeUtils.getReferenceMillis();
        prefs.edit().putLong("startTime", start).putInt("kickover", 1).commit();

        startHome();
        // 400 ms lets Home restore the session and run its timer.
        TestApp.idle(400);

        assertEquals("2", text(R.id.numkick_tv));
        assertTrue(text(R.id.duration_tv).startsWith("00:30:0"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.starttime_rlayout).getVisibility());
        // The restored session gets its alarm 2 h after its stored start.
        assertEquals(start + 2 * HOUR, alarms().getNextScheduledAlarm().triggerAtTime);
        kick();
        List<ZKicks> kicks = db.getKicks(String.valueOf(log.getZ_PK()));
        // The next kick continues the numbering at 3, with an offset of about 30 minutes.
        assertEquals(3, kicks.get(0).getZNUMBER());
        assertTrue(kicks.get(0).getZATTRIBUTE().startsWith("00:30:0"));
    }

    @Test
    public void theTimeGoalAlarmWhileTheStopDialogIsOpenLeavesNoSessionForKicks() throws Exception {
        db.updateKickSession(0);
        startHome();
        tap(R.id.ivstart);
        tap(R.id.ivstart);
        Dialog save = ShadowDialog.getLatestDialog();
        // The goal alarm fires while the stop dialog is open. The dialog closes and the session
        // ends, so the later kick counts nothing.
        alarms().getNextScheduledAlarm().operation.send();
        TestApp.idle(50);

        assertFalse(home.sessionActive);
        assertFalse(save.isShowing());
        kick();
        assertEquals("0", text(R.id.numkick_tv));
        assertTrue(db.getKicks(String.valueOf(onlyLog().getZ_PK())).isEmpty());
    }

    @Test
    public void aRestoredSessionTakesTheStartOfItsActiveLog() throws Exception {
        startHome();
        // The Active log is older than the finished one. onRestoreComplete is called straight
        // away, and startTime has to come from the Active log.
        ZLogs active = HistoryFragmentTest.addLog(db, 0.5, "20", "Active", 0);
        HistoryFragmentTest.addLog(db, 0.25, "20", "00:05:00", 3);
        home.onRestoreComplete();
        TestApp.idle(50);

        long start = (long) active.getZSTARTTIME() * 1000 + TimeUtils.getReferenceMillis();
        assertEquals(start, startTime());
        assertEquals(start + 2 * HOUR, alarms().getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void aRestoredKickCountSessionOlderThanTheHourGoalGoesOn() throws Exception {
        // In kick-count mode, an Active log 3 h old stays active after a restore, although it is
        // older than the 2 h alarm goal seen in the other tests.
        db.updateKickSession(1);
        startHome();
        HistoryFragmentTest.addLog(db, 3, "20", "Active", 0);
        home.onRestoreComplete();
        TestApp.idle(50);

        assertTrue(home.sessionActive);
        assertEquals("Active", onlyLog().getZATTRIBUTE());
        assertEquals(1, prefs.getInt("kickover", 0));
    }
}
