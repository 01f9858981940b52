/*
 * Tests the day screen reached from a History row and the single-kick screen reached from a day
 * row. setUp starts MainActivity and stores one log with three kicks through HistoryFragmentTest's
 * static helpers. The helpers find and tap rows, and TestApp.startNext builds whatever activity
 * the tap started. The tests check kick order and elapsed times, swipe-delete updating the
 * database and both lists, the kick screen's time and type, and that the type survives recreation.
 */
package com.velrevio.babykicks.ui.activity.historyactivity;

import static android.os.Looper.getMainLooper;
import static com.velrevio.babykicks.history.HistoryFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.TestApp;
import com.velrevio.babykicks.entity.ZLogs;
import com.velrevio.babykicks.ui.activity.MainActivity;
import com.velrevio.babykicks.util.DatabaseManager;
import com.velrevio.babykicks.util.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

/** One log's kicks, newest first, swipe-delete with recount; one kick's screen. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDayActivityTest {
    private MainActivity main;
    private DatabaseManager db;
    private ZLogs log;

    @Before
    public void setUp() throws Exception {
        main = TestApp.startMain();
        db = DatabaseManager.getInstance(TestApp.app());
        log = addLog(db, 2, "21", "00:10:00", 3);
        // Kick n is stored n minutes after the log's start: kick 3 shows 00:03:00 and comes first,
        // and position 1 is kick 2 (Roll.png) at 00:02:00.
        addKick(db, log, 1, "Jab.png");
        addKick(db, log, 2, "Roll.png");
        addKick(db, log, 3, "Turn.png");
    }

    @After
    public void tearDown() {
        TestApp.closeDatabase();
    }

    /** The History tab's row for the log, tapped. */
    private void tapLogRow() {
        main.findViewById(R.id.historyLayout).performClick();
        shadowOf(getMainLooper()).idle();
        // Position 1 of the History list holds this log's row.
        row(main, R.id.myLRecyclerView, 1).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The day screen the log's row starts. */
    private HistoryDayActivity openDay() {
        tapLogRow();
        return TestApp.startNext(main, HistoryDayActivity.class).get();
    }

    /** A kick row of the day screen, tapped: the kick screen it starts. */
    private HistoryDayItemActivity openKick(HistoryDayActivity day, int position) {
        row(day, R.id.myDayRecyclerView, position).performClick();
        shadowOf(getMainLooper()).idle();
        return TestApp.startNext(day, HistoryDayItemActivity.class).get();
    }

    @Test
    public void dayScreenListsTheLogsKicksNewestFirstAndASwipeDeletesOneAndRecounts() {
        HistoryDayActivity day = openDay();
        assertEquals(3, rows(day, R.id.myDayRecyclerView).getChildCount());
        View newest = row(day, R.id.myDayRecyclerView, 0);
        // The newest row shows kick number 3 and its 3 elapsed minutes; the last row, position 2,
        // is kick 1 at one minute.
        assertEquals("3", text(newest, R.id.itemtime_tv));
        assertEquals("00:03:00", text(newest, R.id.itemdurationtime_tv));
        assertEquals("00:01:00", text(row(day, R.id.myDayRecyclerView, 2), R.id.itemdurationtime_tv));

        // Swiping away kick 3 leaves two kicks in the database and the log's count recomputed to
        // 2, and kick 2 moves up to row 0.
        swipeDelete(day, R.id.myDayRecyclerView, 0);
        assertEquals(2, db.getKicks(String.valueOf(log.getZ_PK())).size());
        assertEquals(2, db.getLogs().get(0).getZCOUNT());
        assertEquals("00:02:00", text(row(day, R.id.myDayRecyclerView, 0), R.id.itemdurationtime_tv));
        // The History tab underneath recounts too.
        assertEquals("2", text(row(main, R.id.myLRecyclerView, 1), R.id.itemamount_tv));
    }

    @Test
    public void dayScreenBuildsItsListFromTheTappedLogWhenCreated() {
        tapLogRow();
        Intent toDay = shadowOf(main).getNextStartedActivity();
        // Only create() runs, with no start or resume, so the list must already be filled in
        // onCreate.
        HistoryDayActivity day = Robolectric.buildActivity(HistoryDayActivity.class, toDay).create().get();
        assertEquals(3, rows(day, R.id.myDayRecyclerView).getChildCount());
        assertEquals("00:03:00", text(row(day, R.id.myDayRecyclerView, 0), R.id.itemdurationtime_tv));
    }

    @Test
    public void kickScreenShowsItsTimeAndElapsedText() {
        HistoryDayItemActivity kick = openKick(openDay(), 1);
        // The 12-hour setting, Robolectric's default.
        SimpleDateFormat hms = new SimpleDateFormat("aa hh:mm:ss");
        // Position 1 is kick 2, 120 seconds after the start. Times are seconds from a reference,
        // so ×1000 plus TimeUtils.getReferenceMillis() gives epoch milliseconds.
        double kickTime = log.getZSTARTTIME() + 2 * 60;
        assertEquals(hms.format(kickTime * 1000 + TimeUtils.getReferenceMillis()), text(kick.getWindow().getDecorView(), R.id.historytime_tv));
        assertEquals("00:02:00", text(kick.getWindow().getDecorView(), R.id.historyduration_tv));
    }

    @Test
    public void withNoteKickTheKickScreenShowsItsTypeAndATapOnAnotherIconStoresIt() {
        // With db.updateNoteKick(1) applied, the kick screen shows the kick's type in the circle
        // and the other types as icons.
        db.updateNoteKick(1);
        HistoryDayItemActivity kick = openKick(openDay(), 1);
        View screen = kick.getWindow().getDecorView();
        assertEquals(kick.getString(R.string.Roll), text(screen, R.id.circle_tv));
        // Roll sits in the circle, so the first slot holds Flutter.
        assertEquals(kick.getString(R.string.Flutter), text(screen, R.id.iv0_tv));
        // Tapping the first slot makes Flutter the kick's type and stores Flutter.png as the photo
        // of kick 2, index 1 in getKicks order.
        screen.findViewById(R.id.imageView0).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(kick.getString(R.string.Flutter), text(screen, R.id.circle_tv));
        assertEquals("Flutter.png", db.getKicks(String.valueOf(log.getZ_PK())).get(1).getZPHOTO());
    }

    @Test
    public void theKickScreenWithItsTypeComesBackAfterTheSystemRecreatesIt() {
        db.updateNoteKick(1);
        HistoryDayActivity day = openDay();
        row(day, R.id.myDayRecyclerView, 1).performClick();
        shadowOf(getMainLooper()).idle();
        // recreate() destroys and rebuilds the kick screen as the system would, and the stored
        // type must come back.
        HistoryDayItemActivity kick = TestApp.startNext(day, HistoryDayItemActivity.class).recreate().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(kick.getString(R.string.Roll), text(kick.getWindow().getDecorView(), R.id.circle_tv));
    }
}
