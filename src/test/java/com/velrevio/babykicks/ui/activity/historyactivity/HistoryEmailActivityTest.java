/*
 * Covers HistoryEmailActivity opened from the History tab's send button and from a day screen's.
 * setUp starts MainActivity, stores two logs (the first with one kick) and switches to History.
 * preview taps a send button, builds the started activity and idles so the HTML is written to
 * log/logs.html under filesDir. A send needs either a free send left in EMAILNUM_KEY or a bought
 * export. mailAppReturns stands in for the mail app coming to the front and returning a result,
 * after which the count is checked.
 */
package com.velrevio.babykicks.ui.activity.historyactivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.TestApp;
import com.velrevio.babykicks.entity.ZLogs;
import com.velrevio.babykicks.history.HistoryFragmentTest;
import com.velrevio.babykicks.ui.activity.MainActivity;
import com.velrevio.babykicks.ui.activity.SubscribeActivity;
import com.velrevio.babykicks.util.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** The history or one day previewed as an HTML table, written and e-mailed; the export count. */
@RunWith(RobolectricTestRunner.class)
public class HistoryEmailActivityTest {
    private MainActivity main;
    private DatabaseManager db;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        main = TestApp.startMain();
        db = DatabaseManager.getInstance(TestApp.app());
        prefs = TestApp.app().getSharedPreferences("babykicks", Context.MODE_PRIVATE);
        // This log lasts 00:20:00 and holds one kick at 00:01:00; the second log lasts 00:10:00
        // and has no kicks.
        ZLogs log = HistoryFragmentTest.addLog(db, 30, "20", "00:20:00", 2);
        HistoryFragmentTest.addKick(db, log, 1, "Jab.png");
        HistoryFragmentTest.addLog(db, 2, "21", "00:10:00", 6);
        main.findViewById(R.id.historyLayout).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        ActivityManager am = (ActivityManager) TestApp.app().getSystemService(Context.ACTIVITY_SERVICE);
        // Empties the running-task list that mailAppReturns sets on the shadow ActivityManager.
        shadowOf(am).setTasks(Collections.emptyList());
        TestApp.closeDatabase();
    }

    private ActivityController<HistoryEmailActivity> preview(Activity from, int sendId) throws Exception {
        from.findViewById(sendId).performClick();
        shadowOf(getMainLooper()).idle();
        ActivityController<HistoryEmailActivity> email = TestApp.startNext(from, HistoryEmailActivity.class);
        // Idles 100 ms so work posted while the preview is built, including writing the file,
        // finishes before the test reads it.
        TestApp.idle(100);
        return email;
    }

    /** The mail app comes to the front, then hands back its result. */
    private static void mailAppReturns(ActivityController<HistoryEmailActivity> email, Intent sent) {
        ActivityManager.RunningTaskInfo mail = new ActivityManager.RunningTaskInfo();
        // A foreground task whose top activity belongs to another package.
        mail.topActivity = new ComponentName("com.example.mail", "com.example.mail.Compose");
        ActivityManager am = (ActivityManager) TestApp.app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(mail));
        // The email screen is stopped before the result arrives, as when the user is away in the
        // mail app; receiveResult then delivers RESULT_OK.
        email.pause().stop();
        shadowOf(email.get()).receiveResult(sent, Activity.RESULT_OK, null);
    }

    @Test
    public void historyExportIsPreviewedWrittenAndMailedUsingOneOfTheFreeSends() throws Exception {
        ActivityController<HistoryEmailActivity> controller = preview(main, R.id.frontsend_iv);
        HistoryEmailActivity email = controller.get();
        String subject = ((TextView) email.findViewById(R.id.emailtitle_tv)).getText().toString();
        assertTrue(subject.startsWith("Kick Records: "));
        File file = new File(email.getFilesDir(), "log/logs.html");
        String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The history table holds the 00:20:00 log as cell text and also the 00:10:00 log.
        assertTrue(html.contains(">00:20:00<"));
        assertTrue(html.contains("00:10:00"));

        email.findViewById(R.id.sendemail_tv).performClick();
        Intent sent = shadowOf(email).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(subject, sent.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri attachment = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment's URI path is the written file's absolute path.
        assertEquals(file.getAbsolutePath(), attachment.getPath());
        mailAppReturns(controller, sent);
        // Five free sends by default, and one mailed export uses one, leaving 4.
        assertEquals(4, prefs.getInt("EMAILNUM_KEY", 5));
    }

    @Test
    public void oneDayIsExportedAsItsKicksTable() throws Exception {
        // Row 3 is the log with one kick: its table holds that kick's 00:01:00 and not the other
        // log's 00:10:00.
        HistoryFragmentTest.row(main, R.id.myLRecyclerView, 3).performClick();
        shadowOf(getMainLooper()).idle();
        HistoryDayActivity day = TestApp.startNext(main, HistoryDayActivity.class).get();
        HistoryEmailActivity email = preview(day, R.id.daysend_iv).get();
        assertTrue(((TextView) email.findViewById(R.id.emailtitle_tv)).getText().toString().startsWith("Kick Records in "));
        String html = new String(Files.readAllBytes(new File(email.getFilesDir(), "log/logs.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains("00:01:00"));
        assertFalse(html.contains("00:10:00"));
    }

    @Test
    public void atNoFreeSendsLeftTheSubscribeScreenOpensUnlessExportIsBought() throws Exception {
        // With no free sends left, Send opens the subscribe screen for the EMAILNUM_KEY reward
        // instead of mailing.
        prefs.edit().putInt("EMAILNUM_KEY", 0).commit();
        HistoryEmailActivity email = preview(main, R.id.frontsend_iv).get();
        email.findViewById(R.id.sendemail_tv).performClick();
        Intent next = shadowOf(email).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("EMAILNUM_KEY", next.getStringExtra("reWardName"));

        // A bought export (set up by the test, as PurchaseManager.savePurchase stores it).
        TestApp.savePurchase("com.velrevio.babykicks.export", "t");
        ActivityController<HistoryEmailActivity> controller = preview(main, R.id.frontsend_iv);
        controller.get().findViewById(R.id.sendemail_tv).performClick();
        Intent sent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        mailAppReturns(controller, sent);
        // A bought export is mailed without using a free send, so the count stays at 0.
        assertEquals(0, prefs.getInt("EMAILNUM_KEY", 5));
    }
}
