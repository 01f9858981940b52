/*
 * Robolectric tests for the daily reminder settings page. Turning the switch and the minute wheel
 * must schedule an alarm aimed at MyReminderReceiver, and leaving the page must store the enable
 * flag and the time in seconds after midnight. Firing that alarm must then post the reminder
 * notification. Other tests start from a stored reminder, check the note shown when notifications
 * are off, and send SetAlarmRecviver a broadcast to arm or cancel the alarm from stored settings.
 * Every test compares the scheduled alarm to the expected time through the alarms field, nextAt
 * and armedIntent.
 */
package com.velrevio.babykicks.period;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.suke.widget.SwitchButton;
import com.velrevio.babykicks.R;
import com.velrevio.babykicks.SettingsTestSupport;
import com.velrevio.babykicks.TestApp;
import com.velrevio.babykicks.castreceiver.MyReminderReceiver;
import com.velrevio.babykicks.castreceiver.SetAlarmRecviver;
import com.velrevio.babykicks.entity.ZSetting;
import com.velrevio.babykicks.ui.activity.settingactivity.SettingActivity;
import com.velrevio.babykicks.util.DatabaseManager;
import com.velrevio.babykicks.util.TimeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The daily reminder page, its alarm, MyReminderReceiver and SetAlarmRecviver. */
@RunWith(RobolectricTestRunner.class)
public class DailyReminderFragmentTest {
    private final Application app = TestApp.app();
    /**
     * The shadow of the app's AlarmManager records scheduled alarms instead of delivering them, so
     * tests can peek at the next one and fire it themselves.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));

    @After
    public void tearDown() {
        TestApp.closeDatabase();
    }

    /** The next moment at `seconds` after local midnight, in whole seconds. */
    private static long nextAt(long seconds) {
        // Adding the seconds to today's midnight gives today's target moment. If that moment is
        // now or already past, one day of 86400000 ms is added. For example, at 10:00 nextAt(1800)
        // gives tomorrow 00:30, while nextAt(76500), which is 21:15, gives today. Dividing by 1000
        // drops milliseconds, so the comparisons with triggerAtTime / 1000 work in whole seconds.
        long time = TimeUtils.getDayStartMillis() + seconds * 1000;
        return (time <= System.currentTimeMillis() ? time + 86400000 : time) / 1000;
    }

    private Intent armedIntent() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Returns the Intent wrapped in the next alarm's PendingIntent, or null when nothing is
        // scheduled, so callers can check which receiver the alarm targets.
        return alarm == null ? null : shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void switchAndWheelsArmTheAlarmLeavingStoresThemAndTheAlarmPostsTheReminder() throws Exception {
        ActivityController<SettingActivity> page = SettingsTestSupport.openPage(TestApp.startMain(), R.id.dailyremind_layout);
        SettingActivity activity = page.get();
        // A freshly opened page must not have scheduled anything before the switch is touched.
        assertNull(alarms.peekNextScheduledAlarm());

        activity.findViewById(R.id.clock_switchbtn).performClick();
        assertEquals(MyReminderReceiver.class.getName(), armedIntent().getComponent().getClassName());
        // With no wheel turned, the time is 0 seconds, that is 12:00 AM, so the first alarm is the
        // next midnight.
        assertEquals(nextAt(0), alarms.peekNextScheduledAlarm().triggerAtTime / 1000);
        // 12 AM + 30 minutes on the minute wheel moves the alarm to 00:30.
        SettingsTestSupport.drag(activity.findViewById(R.id.min_loopview), 30, 18);
        assertEquals(nextAt(1800), alarms.peekNextScheduledAlarm().triggerAtTime / 1000);
        assertEquals("12:30 AM", ((TextView) activity.findViewById(R.id.time_tv)).getText().toString());

        activity.findViewById(R.id.back_iv).performClick();
        // The back click is followed by pause and stop, the lifecycle steps a user leaving goes
        // through, before the stored setting is read.
        page.pause().stop();
        ZSetting setting = DatabaseManager.getInstance(app).getSetting();
        assertEquals(1, setting.getZENABLEREMINDER());
        // The stored time is in seconds after midnight, so 30 minutes gives 1800.
        assertEquals(1800, setting.getZREMINDERTIME());

        // The system fires the alarm: the reminder shows.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(getMainLooper()).idle();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The reminder is expected to be the first notification posted, and its content text must
        // be the DailyReminder string.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.DailyReminder), shadowOf(shown).getContentText().toString());
    }

    @Test
    public void aStoredReminderOpensTheScreenArmedAndTheSwitchCancelsIt() throws Exception {
        DatabaseManager db = TestApp.installDatabase();
        // 30600 seconds after midnight is 8 h 30 min, which the page must show as 08:30 AM and
        // schedule for the next 08:30.
        db.updateReminderTime(30600);
        db.updateEnableReminder(1);
        SettingActivity activity = SettingsTestSupport.openPage(TestApp.startMain(), R.id.dailyremind_layout).get();
        TestApp.idle(400);

        assertTrue(((SwitchButton) activity.findViewById(R.id.clock_switchbtn)).isChecked());
        assertEquals("08:30 AM", ((TextView) activity.findViewById(R.id.time_tv)).getText().toString());
        assertEquals(nextAt(30600), alarms.peekNextScheduledAlarm().triggerAtTime / 1000);

        activity.findViewById(R.id.clock_switchbtn).performClick();
        // Turning the switch off must remove the scheduled alarm entirely, so no alarm is left to
        // peek at.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void withNotificationsOffLeavingTheScreenShowsTheNoteInstead() throws Exception {
        // Notifications are disabled on the shadow NotificationManager before the page opens.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        SettingActivity activity = SettingsTestSupport.openPage(TestApp.startMain(), R.id.dailyremind_layout).get();
        activity.findViewById(R.id.back_iv).performClick();

        // With notifications off, the back click must not finish the activity; a dialog with the
        // NotificationisOFF message is shown instead.
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.NotificationisOFF),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sucessmessage_tv)).getText().toString());
    }

    @Test
    public void afterARestoreSetAlarmRecviverArmsOrCancelsFromTheRestoredSettings() throws Exception {
        DatabaseManager db = TestApp.installDatabase();
        // 76500 seconds is 21:15, so the broadcast to SetAlarmRecviver must schedule
        // MyReminderReceiver for the next 21:15.
        db.updateReminderTime(76500);
        db.updateEnableReminder(1);
        app.sendBroadcast(new Intent(app, SetAlarmRecviver.class));
        shadowOf(getMainLooper()).idle();
        assertEquals(MyReminderReceiver.class.getName(), armedIntent().getComponent().getClassName());
        assertEquals(nextAt(76500), alarms.peekNextScheduledAlarm().triggerAtTime / 1000);

        // With the flag now 0, the same broadcast must cancel the alarm rather than leave the
        // earlier one in place.
        db.updateEnableReminder(0);
        app.sendBroadcast(new Intent(app, SetAlarmRecviver.class));
        shadowOf(getMainLooper()).idle();
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
