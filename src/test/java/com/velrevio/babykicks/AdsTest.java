package com.velrevio.babykicks;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.velrevio.babykicks.constant.Constants;
import com.velrevio.babykicks.ui.activity.MainActivity;
import com.velrevio.babykicks.ui.activity.WelcomeActivity;
import com.velrevio.babykicks.ui.activity.lockactivity.FingerprintActivity;
import com.velrevio.babykicks.ui.activity.lockactivity.UnLockActivity;
import com.velrevio.babykicks.util.AdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Banners, interstitials and the app-open ad show through the AdMob stand-in, and stop when paid for. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        MyAppLication.startedActivityCount = 0;
        Constants.InterstitialAdFlag = false;
        Constants.isShowingOpenAd = false;
        Constants.welcomeAdFlag = false;
        prefs = TestApp.app().getSharedPreferences("babykicks", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        TestApp.closeDatabase();
    }

    /** Runs the main looper task by task; true when an app-open ad came on screen meanwhile. */
    private static boolean appOpenAdShows() {
        ShadowLooper looper = shadowOf(getMainLooper());
        boolean shown = false;
        while (!looper.isIdle()) {
            looper.runOneTask();
            shown |= Constants.isShowingOpenAd;
        }
        return shown;
    }

    /** MainActivity created and started (the app comes to the foreground), its tasks not run yet. */
    private static ActivityController<MainActivity> startMain() throws Exception {
        TestApp.installDatabase();
        return Robolectric.buildActivity(MainActivity.class).create().start();
    }

    private static void clickTabs(MainActivity main, int... ids) {
        for (int id : ids) {
            main.findViewById(id).performClick();
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void bannerAndAppOpenAdLoadAndShow() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        // The first app-open ad that could show (the launch) is skipped; it arms the next one.
        assertFalse(appOpenAdShows());
        assertTrue(Constants.welcomeAdFlag);
        MainActivity main = controller.resume().visible().get();
        shadowOf(getMainLooper()).idle();

        FrameLayout banner = main.findViewById(R.id.ad_flayout);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Back from the background: the loaded app-open ad shows over the screen.
        controller.pause().stop();
        controller.restart();
        assertTrue(appOpenAdShows());
        assertFalse(Constants.isShowingOpenAd);
    }

    @Test
    public void noAdsWhileTheAdsItemTheSubscriptionOrTheRewardWindowIsOn() throws Exception {
        for (int state = 0; state < 3; state++) {
            // The start-up billing query (the stand-in answers unpaid) is over before a paid state is set.
            shadowOf(getMainLooper()).idle();
            prefs.edit().clear().commit();
            if (state == 0) {
                TestApp.savePurchase("com.velrevio.babykicks.ads", "ads-token");
            } else if (state == 1) {
                TestApp.savePurchase("subscription.com.links.babykicks.6month", "sub-token");
            } else {
                prefs.edit().putLong("Reward_Time", System.currentTimeMillis() + 48L * 3600 * 1000).commit();
            }
            // The launch skip is behind us, so an app-open ad would show at once.
            Constants.welcomeAdFlag = true;
            MyAppLication.startedActivityCount = 0;
            ActivityController<MainActivity> controller = startMain();
            assertFalse("app-open ad, state " + state, appOpenAdShows());
            MainActivity main = controller.resume().visible().get();
            shadowOf(getMainLooper()).idle();

            assertEquals("banner, state " + state, 0, ((FrameLayout) main.findViewById(R.id.ad_flayout)).getChildCount());
            clickTabs(main, R.id.historyLayout, R.id.tipsLayout, R.id.settingLayout);
            assertFalse("interstitial, state " + state, Constants.InterstitialAdFlag);
            assertFalse(main.getCustomDialog().getDialog().isShowing());
        }
    }

    @Test
    public void noAppOpenAdOverTheLockScreens() throws Exception {
        TestApp.installDatabase();
        prefs.edit().putString("passCode", "1234").commit();
        Constants.welcomeAdFlag = true;
        for (Class<? extends Activity> lock : new Class[]{UnLockActivity.class, FingerprintActivity.class}) {
            Intent intent = new Intent(TestApp.app(), lock).putExtra("class", WelcomeActivity.class.getName());
            // The app comes up on the lock screen; the app-open ad loads (or is loaded) meanwhile.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(lock, intent).create().start();
            assertFalse(lock.getSimpleName(), appOpenAdShows());
            screen.pause().stop();
        }
    }

    @Test
    public void bannerLeftWithoutAParentMovesIntoAScreenWhoseContainerHoldsAView() {
        Context app = TestApp.app();
        AdManager ads = new AdManager(app, null);
        FrameLayout first = new FrameLayout(app);
        ads.showBanner(app, null, first, null);
        View banner = first.getChildAt(0);
        // The reward window empties the container, so the shared banner has no parent.
        prefs.edit().putLong("Reward_Time", System.currentTimeMillis() + 3600 * 1000).commit();
        ads.showBanner(app, null, first, null);
        assertNull(banner.getParent());

        prefs.edit().remove("Reward_Time").commit();
        FrameLayout next = new FrameLayout(app);
        next.addView(new View(app));
        ads.showBanner(app, null, next, null);
        assertSame(next, banner.getParent());
    }
}
