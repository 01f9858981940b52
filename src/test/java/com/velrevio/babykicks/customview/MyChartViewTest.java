/*
 * Tests the History tab's bar chart through MainActivity and through a detached MyChartView. Logs
 * are stored with HistoryFragmentTest helpers, and the graph button flips the tab to the chart.
 * The count tabs and the custom dialog set barNum, and a tap on a bar followed by a draw opens a
 * popup with that log's details. drawn builds charts from durations alone to check the axis
 * maximum and the tallest bar's share of it.
 */
package com.velrevio.babykicks.customview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.TestApp;
import com.velrevio.babykicks.entity.ZLogs;
import com.velrevio.babykicks.history.HistoryFragmentTest;
import com.velrevio.babykicks.ui.activity.MainActivity;
import com.velrevio.babykicks.util.DatabaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The History tab's bar chart, its bar counts and a bar's details; the chart's scale. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy canvas can't clip bars drawn past the edge
public class MyChartViewTest {

    @After
    public void tearDown() {
        TestApp.closeDatabase();
    }

    /**
     * Idling the main looper runs whatever the click posted, so the asserts that follow see the
     * new state.
     */
    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "xxhdpi") // a phone's width: the first bars clear the axis
    public void historyFlipsToTheChartWhoseTabsSetTheBarCountAndABarTapShowsItsLog() throws Exception {
        MainActivity main = TestApp.startMain();
        DatabaseManager db = DatabaseManager.getInstance(TestApp.app());
        // The first argument grows by 24 per step. Only the last digit of i goes into the minutes,
        // so i = 1 gets 00:11:00 with count 1, the values the popup later shows.
        for (int i = 12; i >= 1; i--) {
            HistoryFragmentTest.addLog(db, 24 * i, "20", "00:1" + (i % 10) + ":00", i);
        }
        // Its attribute is "Active" instead of a duration, so the chart leaves it out and 12 bars
        // remain.
        HistoryFragmentTest.addLog(db, 1, "21", "Active", 0);
        click(main, R.id.historyLayout);
        click(main, R.id.ivbtn_graph2x);
        TestApp.idle(400);
        assertEquals(View.VISIBLE, main.findViewById(R.id.historyChartLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.historyFrontLayout).getVisibility());

        MyChartView chart = main.findViewById(R.id.history_mychartview);
        // All 12 finished logs show by default; the ten tab gives 10, and the thirty tab gives 12
        // because the count is capped at the logs there are.
        assertEquals(12, chart.barNum);
        click(main, R.id.tennote_tv);
        assertEquals(10, chart.barNum);
        click(main, R.id.thirtynote_tv);
        assertEquals(12, chart.barNum);
        click(main, R.id.customnote_tv);
        EditText custom = ShadowDialog.getLatestDialog().findViewById(R.id.custom_et);
        custom.setText("3");
        // The keyboard's Done action applies the typed count.
        custom.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(getMainLooper()).idle();
        assertEquals(3, chart.barNum);

        // A tap on the first bar: the newest finished log.
        float x = (chart.getWidth() - 80) / 7f * 1.3f;
        float y = chart.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart act as a tap on the bar under x, y.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The next frame draws the tapped bar (Robolectric draws no frames itself).
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(getMainLooper()).idle();
        // The popup is read from the application's shadow once the draw and the looper run have
        // opened it.
        PopupWindow popup = shadowOf(TestApp.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View details = popup.getContentView();
        assertTrue(((TextView) details.findViewById(R.id.starttime_tv)).getText().toString().startsWith("Start Time: "));
        assertEquals("Duration: 00:11:00", ((TextView) details.findViewById(R.id.durationtime_tv)).getText().toString());
        assertEquals("Kicks: 1", ((TextView) details.findViewById(R.id.kicksnum_tv)).getText().toString());
    }

    @Test
    public void theChartLeavesOutTheActiveLogAndLogsWithoutADuration() throws Exception {
        MainActivity main = TestApp.startMain();
        DatabaseManager db = DatabaseManager.getInstance(TestApp.app());
        HistoryFragmentTest.addLog(db, 1, "21", "Active", 0);
        HistoryFragmentTest.addLog(db, 24, "21", "00:12:00", 4);
        // This log has no duration attribute at all, unlike the Active log, whose attribute holds
        // text.
        HistoryFragmentTest.addLogWithoutAttribute(db, 48, "21", 5);
        HistoryFragmentTest.addLog(db, 72, "21", "00:13:00", 6);
        click(main, R.id.historyLayout);

        MyChartView chart = main.findViewById(R.id.history_mychartview);
        // Of the four logs, only the two with durations become bars, kept in the order 24 then 72.
        assertEquals(2, chart.barNum);
        assertEquals("00:12:00", chart.zDataList.get(0).getZATTRIBUTE());
        assertEquals("00:13:00", chart.zDataList.get(1).getZATTRIBUTE());
    }

    @Test
    public void aCustomCountTooLongForANumberShowsEveryBar() throws Exception {
        MainActivity main = TestApp.startMain();
        DatabaseManager db = DatabaseManager.getInstance(TestApp.app());
        HistoryFragmentTest.addLog(db, 24, "21", "00:12:00", 4);
        HistoryFragmentTest.addLog(db, 48, "21", "00:13:00", 6);
        click(main, R.id.historyLayout);
        click(main, R.id.customnote_tv);
        EditText custom = ShadowDialog.getLatestDialog().findViewById(R.id.custom_et);
        // Eleven digits exceed the int maximum of 2147483647, so the count cannot be read as a
        // number and both bars stay.
        custom.setText("12345678901");
        custom.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(getMainLooper()).idle();

        MyChartView chart = main.findViewById(R.id.history_mychartview);
        assertEquals(2, chart.barNum);
    }

    /**
     * Gives each duration a log with count 3, sets barNum to the number of logs, lays the chart
     * out at 600 by 800 and draws it once before its fields are checked.
     */
    private static MyChartView drawn(String... durations) {
        MyChartView chart = new MyChartView(TestApp.app());
        List<ZLogs> logs = new ArrayList<>();
        for (String duration : durations) {
            ZLogs log = new ZLogs();
            log.setZATTRIBUTE(duration);
            log.setZCOUNT(3);
            logs.add(log);
        }
        chart.setData(logs, logs.size());
        chart.layout(0, 0, 600, 800);
        chart.draw(new Canvas(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)));
        return chart;
    }

    @Test
    public void durationAxisTakesSecondsMinutesOrHoursInStepsOfSixAndBarsScaleToIt() {
        MyChartView secs = drawn("00:00:30");
        // 30 seconds exactly fills a 30-second axis, so the tallest bar's share is 1.
        assertEquals(30, secs.bottomMax);
        assertEquals(1, secs.broportionLine, 1e-9);
        MyChartView fewSecs = drawn("00:00:25");
        assertEquals(30, fewSecs.bottomMax);
        // 25 seconds still gets the 30-second axis, so the bar stands at 25 / 30.
        assertEquals(25 / 30.0, fewSecs.broportionLine, 1e-9);
        MyChartView mins = drawn("00:20:00", "00:05:00");
        // The longest log, 20 minutes, sets the axis to 24 minutes, the next step of six at or
        // above it; the bar's share is 20 / 24.
        assertEquals(24, mins.bottomMax);
        assertEquals(20 / 24.0, mins.broportionLine, 1e-9);
        MyChartView fewHours = drawn("02:00:00");
        // 2 hours is below the first six-hour step, so the axis is 6 and the bar stands at 2 / 6.
        assertEquals(6, fewHours.bottomMax);
        assertEquals(2 / 6.0, fewHours.broportionLine, 1e-9);
        // 7.5 hours: an axis of 12 hours, the bar at 7.5 / 12 of it.
        MyChartView hours = drawn("07:30:00");
        assertEquals(12, hours.bottomMax);
        assertEquals(7.5 / 12, hours.broportionLine, 1e-9);
    }
}
