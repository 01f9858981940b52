/*
 * Robolectric tests for the app icon badge during a kick-counting session with the badge switch
 * on. Leaving the app must send the kick count to the launcher as a BADGE_COUNT_UPDATE broadcast.
 * On the xiaomi brand it must instead post a notification on the "badge" channel whose number is
 * the count. setUp registers a launcher receiver for that action and resets
 * BadgeManager.badgeEnabled and MyAppLication.startedActivityCount, static state that earlier
 * tests would leave behind. Helpers set the switch on the Settings tab, start a session with taps
 * on kick, put a launcher task on top before stopping MainActivity, and read the last badge
 * broadcast. The tests also cover turning the switch off, opening another screen of the app, and a
 * switch saved in the database.
 */
package com.velrevio.babykicks.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.suke.widget.SwitchButton;
import com.velrevio.babykicks.MyAppLication;
import com.velrevio.babykicks.R;
import com.velrevio.babykicks.history.HomeFragment;
import com.velrevio.babykicks.TestApp;
import com.velrevio.babykicks.ui.activity.settingactivity.FeedBackActivity;
import com.velrevio.babykicks.util.BadgeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.util.Collections;
import java.util.List;

/** Leaving the app during a session with the badge switch on puts the kick count on the icon. */
@RunWith(RobolectricTestRunner.class)
public class BadgeTest {
    /**
     * The broadcast action the badge update uses; lastBadgeCount reads its "badge_count" extra.
     */
    private static final String BADGE_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        BadgeManager.badgeEnabled = false;
        // The app's count of started activities is static: screens of earlier tests are gone.
        MyAppLication.startedActivityCount = 0;
        // A launcher that takes badge counts, as ShortcutBadger's default badger asks for.
        ComponentName receiver = new ComponentName("com.android.launcher3", "com.android.launcher3.BadgeReceiver");
        shadowOf(TestApp.app().getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(TestApp.app().getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(BADGE_UPDATE));
    }

    private void startMain() throws Exception {
        TestApp.installDatabase();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Draining the looper finishes the fragments' start-up before tests reach their views.
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // The session's timer thread would go on posting into the next test.
        ((HomeFragment) main.homeFragment).timerRunning = false;
        TestApp.closeDatabase();
    }

    private void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void setBadgeSwitch(boolean on) {
        click(main.findViewById(R.id.settingLayout));
        SwitchButton badge = main.settingFragment.getView().findViewById(R.id.badge_sbtn);
        // Tapping only when the state differs means asking for the current state leaves the switch
        // as it is.
        if (badge.isChecked() != on) {
            click(badge);
        }
        // Returning to the Home tab brings the session buttons back for startSessionWithKicks.
        click(main.findViewById(R.id.homeLayout));
    }

    private void startSessionWithKicks(int kicks) throws Exception {
        View home = main.homeFragment.getView();
        click(home.findViewById(R.id.ivstart));
        for (int i = 0; i < kicks; i++) {
            click(home.findViewById(R.id.ivkick));
            TestApp.idle(100);
        }
    }

    /** Another app (the launcher) comes on top, and MainActivity stops. */
    private void leaveTheApp() {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        // Setting the launcher as the top task before pause and stop mimics the user pressing
        // Home.
        shadowOf(am).setTasks(Collections.singletonList(top));
        controller.pause().stop();
    }

    private Integer lastBadgeCount() {
        Integer count = null;
        // Every recorded broadcast is scanned and the last matching one wins, so the result is the
        // latest count. null means no badge broadcast was sent, and -1 means a broadcast without
        // the extra.
        for (Intent sent : shadowOf(TestApp.app()).getBroadcastIntents()) {
            if (BADGE_UPDATE.equals(sent.getAction())) {
                count = sent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    @Test
    public void leavingDuringASessionSetsTheBadgeToTheKickCount() throws Exception {
        startMain();
        setBadgeSwitch(true);
        startSessionWithKicks(2);
        leaveTheApp();
        assertEquals(Integer.valueOf(2), lastBadgeCount());
    }

    @Test
    public void xiaomiGetsACountedNotificationAndTheSwitchOffClearsTheBadge() throws Exception {
        ShadowBuild.setBrand("xiaomi");
        startMain();
        setBadgeSwitch(true);
        startSessionWithKicks(3);
        leaveTheApp();
        // On this brand no launcher broadcast is sent; the count goes on the notification instead.
        assertNull(lastBadgeCount());
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(3, shown.get(0).number);
        assertEquals("badge", shown.get(0).getChannelId());

        // Back in the app, the switch turned off: the badge goes, and leaving sets none.
        controller.restart().resume();
        setBadgeSwitch(false);
        // Turning the switch off must remove the badge notification and send a broadcast with a
        // count of 0.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(Integer.valueOf(0), lastBadgeCount());
        // Clearing the recorded broadcasts makes the null check below concern this second leave
        // only.
        shadowOf(TestApp.app()).clearBroadcastIntents();
        leaveTheApp();
        assertNull(lastBadgeCount());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void sinceAndroid5LeavingTheAppSetsTheBadgeAndOpeningAScreenOfTheAppDoesNot() throws Exception {
        startMain();
        setBadgeSwitch(true);
        startSessionWithKicks(2);
        // The system lists only the app's own task, with the app's screen on top, whatever is in front.
        ActivityManager.RunningTaskInfo own = new ActivityManager.RunningTaskInfo();
        own.topActivity = new ComponentName(main, MainActivity.class);
        // Because this task list looks the same either way, the two checks below differ only in
        // whether another screen of the app is still started.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(own));

        // FeedBackActivity is started before MainActivity stops, so one of the app's screens is
        // still started and no badge may be sent.
        ActivityController<FeedBackActivity> feedback = Robolectric.buildActivity(FeedBackActivity.class).setup();
        controller.pause().stop();
        assertNull(lastBadgeCount());

        feedback.pause();
        controller.restart().resume();
        // Here FeedBackActivity stops while MainActivity is back in front. MainActivity's later
        // stop then leaves no screen started and must set the badge to 2.
        feedback.stop().destroy();
        controller.pause().stop();
        assertEquals(Integer.valueOf(2), lastBadgeCount());
    }

    @Test
    public void aSwitchTurnedOnInAnEarlierRunSetsTheBadgeWithoutOpeningSettings() throws Exception {
        // A switch saved as 1 in the database before MainActivity opens must take effect without
        // the Settings tab being visited.
        TestApp.installDatabase().updateBadge(1);
        startMain();
        startSessionWithKicks(1);
        leaveTheApp();
        assertEquals(Integer.valueOf(1), lastBadgeCount());
    }
}
