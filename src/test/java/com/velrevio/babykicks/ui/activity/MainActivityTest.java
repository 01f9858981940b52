/*
 * Exercises MainActivity through its views, dialogs and lifecycle, reading and writing the
 * "babykicks" shared preferences. Those preferences hold the open count, the first-open time, the
 * rating flag, the stored version code and the lock settings. setUp clears the static flags
 * Constants.InterstitialAdFlag and MyAppLication.skipAutolock so each test starts with both false.
 * The tests cover tab switching with the interstitial and upgrade dialog on the third tab click,
 * and the rate prompt's three buttons and when it comes back. They also cover the skipped
 * auto-lock after a trip to the store and the two-press back exit.
 */
package com.velrevio.babykicks.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velrevio.babykicks.MyAppLication;
import com.velrevio.babykicks.R;
import com.velrevio.babykicks.TestApp;
import com.velrevio.babykicks.constant.Constants;
import com.velrevio.babykicks.ui.activity.lockactivity.UnLockActivity;
import com.velrevio.babykicks.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Tabs, rate prompt, back twice to exit: MainActivity as the user drives it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The preferences file MainActivity reads; tests seed open counts, times, versions and lock
     * settings here before building or resuming the activity.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Statics outlive a single test, and the tab test asserts this flag turns true, so it must
        // start false.
        Constants.InterstitialAdFlag = false;
        MyAppLication.skipAutolock = false;
        prefs = TestApp.app().getSharedPreferences("babykicks", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        TestApp.closeDatabase();
    }

    /**
     * The click is followed by draining the main looper so fragment transactions and posted work
     * finish before any assertion.
     */
    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Checks that one tab is selected: among the four fragments only shown is visible, and among
     * the four labels only text has the highlight color. The icon must show selectedIcon, compared
     * through the resource id Robolectric records for the drawable.
     */
    private static void assertTab(MainActivity main, Fragment shown, TextView text, ImageView icon, int selectedIcon) {
        for (Fragment f : new Fragment[]{main.homeFragment, main.historyFragment, main.tipsFragment, main.settingFragment}) {
            assertEquals(f == shown, f.isVisible());
        }
        for (TextView t : new TextView[]{main.homeText, main.historyText, main.tipsText, main.settingText}) {
            assertEquals(main.getColor(t == text ? R.color.homehtmltextcolor : R.color.homenodatacolor),
                    t.getCurrentTextColor());
        }
        assertEquals(selectedIcon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tabsSwitchAndEveryThirdClickShowsAnInterstitialThenTheUpgradeOffer() throws Exception {
        MainActivity main = TestApp.startMain();

        click(main, R.id.historyLayout);
        assertTab(main, main.historyFragment, main.historyText, main.historyIcon, R.drawable.tab_btn_select_history2x);
        // The Home icon goes back to its unselected drawable once another tab is chosen.
        assertEquals(R.drawable.tab_btn_home2x, shadowOf(main.homeIcon.getDrawable()).getCreatedFromResId());
        click(main, R.id.tipsLayout);
        assertTab(main, main.tipsFragment, main.tipsText, main.tipsIcon, R.drawable.tab_btn_select_tips2x);
        // Two tab clicks are not enough for the upgrade dialog; it only appears on the third.
        assertFalse(main.getCustomDialog().getDialog().isShowing());

        // The third click: the interstitial opens and closes, then the upgrade dialog.
        click(main, R.id.settingLayout);
        assertTab(main, main.settingFragment, main.settingText, main.settingIcon, R.drawable.tab_btn_select_settings2x);
        assertTrue(Constants.InterstitialAdFlag);
        assertTrue(main.getCustomDialog().getDialog().isShowing());
        assertEquals(main.getString(R.string.Timetoupgrade), main.getCustomDialog().getTitleTv().getText().toString());

        // The dialog's right button opens SubscribeActivity with the reward name "Reward_Time".
        main.getCustomDialog().getRightTv().performClick();
        Intent subscribe = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
        assertEquals("Reward_Time", subscribe.getStringExtra("reWardName"));

        click(main, R.id.homeLayout);
        assertTab(main, main.homeFragment, main.homeText, main.homeIcon, R.drawable.tab_btn_select_home2x);
    }

    @Test
    public void ratePromptAfterFiveOpensAndFiveDaysAndRateNowOpensTheStore() throws Exception {
        // Six opens, with the first 6 days ago (6 × 24 × 3600 × 1000 = 518,400,000 ms), meets the
        // "more than 5 opens over more than 5 days" condition.
        prefs.edit().putInt("openNum", 6).putLong("firstTime", System.currentTimeMillis() - 6L * 24 * 3600 * 1000).commit();
        MyAppLication.startedActivityCount = 0;
        TestApp.installDatabase();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTrue(main.rateDialog.isShowing());

        main.rateNowButton.performClick();
        assertFalse(main.rateDialog.isShowing());
        // Rate now records israte as true and sets skipAutolock, so the return from the store is
        // not locked.
        assertTrue(prefs.getBoolean("israte", false));
        assertTrue(MyAppLication.skipAutolock);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.velrevio.babykicks", store.getDataString());

        // Passcode on, lock at once: back from the store no lock, the next return locks again.
        prefs.edit().putInt("zAutolock", 1).putString("passCode", "1234").putLong("lockTime", 0).commit();
        // Stops the activity, then sleeps 5 ms so some real time passes after lockTime 0 before
        // the restart.
        controller.pause().stop();
        Thread.sleep(5);
        controller.restart().resume();
        // First return: no activity started, because skipAutolock holds the lock screen back.
        assertNull(shadowOf(main).getNextStartedActivity());
        controller.pause().stop();
        Thread.sleep(5);
        controller.restart();
        // Second return: with the skip already used, the same settings start UnLockActivity.
        assertEquals(UnLockActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** MainActivity started after an upgrade (the stored version is the one before): it asks. */
    private ActivityController<MainActivity> startAfterUpgrade() throws Exception {
        // Stores a version one lower than the installed one, so MainActivity treats this start as
        // coming after an upgrade.
        prefs.edit().putInt("versinCode", AppUtils.getVersionCode(TestApp.app()) - 1).commit();
        // The database is installed between building and setup(). setup() runs create, start and
        // resume, so the prompt is already showing when it returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        TestApp.installDatabase();
        assertTrue(controller.setup().get().rateDialog.isShowing());
        return controller;
    }

    @Test
    public void rateLaterAsksAgainAndNoThanksStopsAskingUntilTheNextVersion() throws Exception {
        int version = AppUtils.getVersionCode(TestApp.app());
        ActivityController<MainActivity> controller = startAfterUpgrade();
        MainActivity main = controller.get();

        // Rate later leaves israte false but stores the current version, so the upgrade case no
        // longer triggers.
        main.rateLaterButton.performClick();
        assertFalse(prefs.getBoolean("israte", true));
        assertEquals(version, prefs.getInt("versinCode", 0));
        // With the version now current and no open count seeded, resuming must not show the
        // prompt.
        controller.pause().resume();
        assertFalse(main.rateDialog.isShowing());

        // Opened more than 5 times over more than 5 days: asked again.
        prefs.edit().putInt("openNum", 6).putLong("firstTime", System.currentTimeMillis() - 6L * 24 * 3600 * 1000).commit();
        // With the counts seeded as in the first rate test, a resume shows the prompt again.
        controller.pause().resume();
        assertTrue(main.rateDialog.isShowing());
        // No thanks sets israte to true and resets openNum to 0, so later resumes stay quiet.
        main.rateNoButton.performClick();
        assertTrue(prefs.getBoolean("israte", false));
        assertEquals(0, prefs.getInt("openNum", -1));
        assertEquals(version, prefs.getInt("versinCode", 0));
        controller.pause().resume();
        assertFalse(main.rateDialog.isShowing());
    }

    @Test
    public void afterAnUpgradeRateNowEndsThePromptForThatVersion() throws Exception {
        int version = AppUtils.getVersionCode(TestApp.app());
        ActivityController<MainActivity> controller = startAfterUpgrade();
        MainActivity main = controller.get();

        // In the upgrade case, Rate now also stores the current version.
        main.rateNowButton.performClick();
        assertEquals(version, prefs.getInt("versinCode", 0));
        controller.pause().resume();
        assertFalse(main.rateDialog.isShowing());
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishes() throws Exception {
        MainActivity main = TestApp.startMain();
        // One ACTION_DOWN back event is dispatched twice in quick succession, well inside the
        // two-second window.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        main.dispatchKeyEvent(back);
        // The first press only shows the Exit toast.
        assertEquals(main.getString(R.string.Exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }
}
