/*
 * Robolectric tests drive MainActivity's History tab against the app's database. Each test opens
 * the main screen, seeds logs and kicks through DatabaseManager with the public static helpers,
 * then taps the History tab so the list is built from that data. Seeding has to come after
 * openHistory, because db is only set there. It has to come before clickTab, so the list reads the
 * seeded rows. The static helpers are public because HomeFragmentTest reuses addLog and addKick to
 * seed sessions. tearDown closes the database after every test.
 */
package com.velrevio.babykicks.history;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.TestApp;
import com.velrevio.babykicks.constant.Constants;
import com.velrevio.babykicks.entity.ZKicks;
import com.velrevio.babykicks.entity.ZLogs;
import com.velrevio.babykicks.ui.activity.MainActivity;
import com.velrevio.babykicks.util.DatabaseManager;
import com.velrevio.babykicks.util.TimeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The History tab's week list and swipe-delete; helpers for the other History tests. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    /**
     * Set by openHistory; null until a test calls it.
     */
    private MainActivity main;
    private DatabaseManager db;

    @After
    public void tearDown() {
        TestApp.closeDatabase();
    }

    /** A log as Home leaves it: started now - hoursAgo, its week, its duration text and count. */
    public static ZLogs addLog(DatabaseManager db, double hoursAgo, String week, String attribute, int count) {
        // The start is in whole seconds since TimeUtils' reference time, floored so the exact
        // equality lookup below can find the row again. For example, hoursAgo 30 puts it 108000
        // seconds before now.
        double start = Math.floor((System.currentTimeMillis() - TimeUtils.getReferenceMillis()) / 1000.0 - hoursAgo * 3600);
        ZLogs log = new ZLogs();
        log.setZSTARTTIME(start);
        log.setZWEEKDAY(week);
        log.setZATTRIBUTE(attribute);
        db.insertLog(log);
        // The stored row is found by its start second to get its Z_PK, and then the count is
        // written with updateLogCount. If two logs share that second, the first one getLogs
        // returns is taken.
        for (ZLogs stored : db.getLogs()) {
            if (stored.getZSTARTTIME() == start) {
                stored.setZCOUNT(count);
                db.updateLogCount(stored);
                return stored;
            }
        }
        // Only reached when no stored log has the start time just inserted.
        throw new AssertionError("log not stored");
    }

    /** A log with no duration text at all, as a database the app didn't write can hold. */
    public static ZLogs addLogWithoutAttribute(DatabaseManager db, double hoursAgo, String week, int count) {
        // The log is first stored with a duration text through addLog. Its ZATTRIBUTE column is
        // then nulled by SQL run straight on the database file, past DatabaseManager.
        ZLogs log = addLog(db, hoursAgo, week, "00:01:00", count);
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(Constants.dbpath, null, SQLiteDatabase.OPEN_READWRITE);
        raw.execSQL("update ZTB_LOGS set ZATTRIBUTE = NULL where Z_PK = ?", new Object[]{log.getZ_PK()});
        raw.close();
        return log;
    }

    /**
     * Kick number n is timed n minutes after the log's start and gets the text "00:0n:00". For
     * example, number 2 gives start + 120 and "00:02:00".
     */
    public static void addKick(DatabaseManager db, ZLogs log, int number, String photo) {
        ZKicks kick = new ZKicks();
        kick.setZLOGS(log.getZ_PK());
        kick.setZNUMBER(number);
        kick.setZKICKTIME(log.getZSTARTTIME() + number * 60);
        kick.setZATTRIBUTE(String.format("00:%02d:00", number));
        kick.setZPHOTO(photo);
        db.insertKick(kick);
    }

    private void openHistory() throws Exception {
        main = TestApp.startMain();
        db = DatabaseManager.getInstance(TestApp.app());
    }

    private void clickTab() {
        main.findViewById(R.id.historyLayout).performClick();
        // Runs the work the tab click posted, so the list exists before any assertion reads it.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The list's first child holds the rows, so its children are indexed by list position.
     */
    public static ViewGroup rows(Activity screen, int listId) {
        return (ViewGroup) ((ViewGroup) screen.findViewById(listId)).getChildAt(0);
    }

    /** The item view of a list row (the swipe list wraps each in a row of its own). */
    public static View row(Activity screen, int listId, int position) {
        return ((ViewGroup) rows(screen, listId).getChildAt(position)).getChildAt(0);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** What a user does: a finger moved left across the row, then a tap on the menu's item. */
    public static void swipeDelete(Activity screen, int listId, int position) {
        View list = screen.findViewById(listId);
        ViewGroup swipeRow = (ViewGroup) rows(screen, listId).getChildAt(position);
        // The y coordinate is the row's vertical middle in list coordinates. For example, top 100,
        // height 80 and scroll 0 give 140.
        float y = swipeRow.getTop() + swipeRow.getHeight() / 2f - list.getScrollY();
        long t = SystemClock.uptimeMillis();
        // Down at x 600, a move to 400 and up at 200 make a 400 px leftward drag over 100 ms that
        // opens the row's menu. The menu is the swipe row's second child, and its first item is
        // tapped next.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, y, 0));
        ((ViewGroup) swipeRow.getChildAt(1)).getChildAt(0).performClick();
        // Lets the delete, or the refusal dialog, run before the caller checks.
        shadowOf(getMainLooper()).idle();
    }

    private ViewGroup rows() {
        return rows(main, R.id.myLRecyclerView);
    }

    private View row(int position) {
        return row(main, R.id.myLRecyclerView, position);
    }

    private void swipeDelete(int position) {
        swipeDelete(main, R.id.myLRecyclerView, position);
    }

    @Test
    public void historyListsLogsUnderWeekHeadersAndAHeaderTapFoldsItsWeek() throws Exception {
        openHistory();
        addLog(db, 30, "20", "00:20:00", 4);
        addLog(db, 2, "21", "00:10:00", 6);
        addLog(db, 1, "21", "Active", 0);
        clickTab();

        // Five rows are two week headers plus three logs. Week 21 comes first, and within it the
        // Active log from 1 h ago precedes the one from 2 h ago.
        assertEquals(5, rows().getChildCount());
        assertEquals("Week 21", text(row(0), R.id.openitem_tv));
        assertEquals("Active", text(row(1), R.id.itemdurationtime_tv));
        assertEquals("00:10:00", text(row(2), R.id.itemdurationtime_tv));
        assertEquals("6", text(row(2), R.id.itemamount_tv));
        assertEquals("Week 20", text(row(3), R.id.openitem_tv));
        assertEquals("4", text(row(4), R.id.itemamount_tv));

        // A header tap hides only its own week's logs, so row 4 in week 20 stays visible. A second
        // tap shows them again.
        row(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, row(1).getVisibility());
        assertEquals(View.GONE, row(2).getVisibility());
        assertEquals(View.VISIBLE, row(4).getVisibility());
        row(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(2).getVisibility());
    }

    @Test
    public void swipeDeletesAFinishedLogWithItsKicksAndRefusesTheActiveOne() throws Exception {
        openHistory();
        ZLogs done = addLog(db, 30, "20", "00:20:00", 2);
        addKick(db, done, 1, "Jab.png");
        addKick(db, done, 2, "Roll.png");
        addLog(db, 1, "21", "Active", 0);
        clickTab();

        // Position 3 is the finished log, after the week 21 header, the Active log and the week 20
        // header.
        swipeDelete(3);
        List<ZLogs> logs = db.getLogs();
        assertEquals(1, logs.size());
        assertEquals("Active", logs.get(0).getZATTRIBUTE());
        // Its kicks are removed along with the log.
        assertTrue(db.getKicks(String.valueOf(done.getZ_PK())).isEmpty());
        // Only the week 21 header and the Active log are left, since week 20's header goes with
        // its last log.
        assertEquals(2, rows().getChildCount());

        // Position 1 is the Active log. The delete is refused and leaves a note dialog instead.
        swipeDelete(1);
        assertEquals(1, db.getLogs().size());
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        assertEquals(main.getString(R.string.Thesessionisunabletodelete),
                ((TextView) note.findViewById(R.id.sucessmessage_tv)).getText().toString());
    }

    @Test
    public void swipeDeletesALogWithoutADurationText() throws Exception {
        openHistory();
        addLog(db, 1, "21", "Active", 0);
        addLogWithoutAttribute(db, 30, "20", 2);
        clickTab();

        // With the Active log in week 21 listed first, position 3 is the log whose ZATTRIBUTE is
        // null.
        swipeDelete(3);
        List<ZLogs> logs = db.getLogs();
        assertEquals(1, logs.size());
        assertEquals("Active", logs.get(0).getZATTRIBUTE());
        assertEquals(2, rows().getChildCount());
    }
}
