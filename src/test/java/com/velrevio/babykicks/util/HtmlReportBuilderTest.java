/*
 * Robolectric tests of HtmlReportBuilder's kicks, history and single-log reports, built from logs
 * and kicks saved through DatabaseManager with DatabaseManagerTest's helpers. clearHtml is called
 * in setUp and tearDown, and again before the second build of a test, so that each assertion reads
 * the output of one build only.
 */
package com.velrevio.babykicks.util;

import static org.junit.Assert.*;

import android.app.Application;

import com.velrevio.babykicks.TestApp;
import com.velrevio.babykicks.entity.ZLogs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The tables of the exported and previewed reports. */
@RunWith(RobolectricTestRunner.class)
public class HtmlReportBuilderTest {
    private Application app;
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = TestApp.installDatabase();
        HtmlReportBuilder.clearHtml();
    }

    @After
    public void tearDown() {
        HtmlReportBuilder.clearHtml();
        db.close();
    }

    /**
     * Splits with limit -1 so that trailing empty pieces are kept, since a match at the very end
     * must still count: "ab<x>" split on "<x>" gives 2 pieces and a count of 1, where the default
     * limit would give 1 piece and a count of 0. The part is read as a regular expression.
     */
    private static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    @Test
    public void kicksReportNumbersRowsDownAndNamesTheKickTypeInTheNoteColumn() {
        db.insertLog(DatabaseManagerTest.log(100, "5"));
        ZLogs log = db.getLogs().get(0);
        db.insertKick(DatabaseManagerTest.kick(log.getZ_PK(), 1, "Jab.png"));
        db.insertKick(DatabaseManagerTest.kick(log.getZ_PK(), 2, "Twist.png"));

        // With 0 as the third argument the table has no Note column; with 1 it has one.
        String plain = HtmlReportBuilder.buildKicksReport(app, log, 0).toString();
        assertEquals(2, count(plain, "<tr id='b'"));
        assertTrue(plain.contains("<td>2</td>"));
        // Kick 2, inserted last, is listed above kick 1, the same order as getKicks returns.
        assertTrue(plain.indexOf("<td>2</td>") < plain.indexOf("<td>1</td>"));
        assertTrue(plain.contains(">Kick Time</th>"));
        assertFalse(plain.contains(">Note</th>"));

        HtmlReportBuilder.clearHtml();
        String noted = HtmlReportBuilder.buildKicksReport(app, log, 1).toString();
        assertTrue(noted.contains(">Note</th>"));
        // The Note column names each kick by its photo file name without .png: Twist comes before
        // Jab.
        assertTrue(noted.indexOf(">Twist</font>") < noted.indexOf(">Jab</font>"));
        assertFalse(noted.contains(".png"));
    }

    @Test
    public void historyReportOpensATablePerWeekAndSingleLogReportShowsPlaceholders() {
        ZLogs a = DatabaseManagerTest.log(300, "6");
        a.setZATTRIBUTE("00:10:00");
        a.setZCOUNT(7);
        ZLogs b = DatabaseManagerTest.log(100, "5");
        // The null entries are passed along without error and give no row; weeks 6 and 5 each open
        // their own table, which gives 2 headers, 2 body rows and 2 closing tags.
        String history = HtmlReportBuilder.buildHistoryReport(app, Arrays.asList(null, a, null, b)).toString();
        assertTrue(history.contains("6 Week"));
        assertTrue(history.contains("5 Week"));
        assertEquals(2, count(history, ">Num of Kicks</th>"));
        assertEquals(2, count(history, "<tr id='b'"));
        assertEquals(2, count(history, "</table>"));
        assertTrue(history.contains("00:10:00"));
        // Active can come only from b, whose attribute this test leaves unset, while a shows its
        // own 00:10:00.
        assertTrue(history.contains(">Active</font>"));

        HtmlReportBuilder.clearHtml();
        String none = HtmlReportBuilder.buildSingleLogReport(app, null).toString();
        // With no log, the --/--/-- placeholder appears three times.
        assertEquals(3, count(none, "--/--/--"));
        HtmlReportBuilder.clearHtml();
        String one = HtmlReportBuilder.buildSingleLogReport(app, a).toString();
        assertTrue(one.contains(">00:10:00</font>"));
        assertTrue(one.contains(">7</font>"));
    }
}
