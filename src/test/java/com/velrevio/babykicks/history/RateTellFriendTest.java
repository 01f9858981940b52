/*
 * One Robolectric test opens the Settings tab, taps the rate row and checks for a market VIEW
 * intent for the package. It then taps tell-a-friend and checks for a SEND intent carrying the
 * Play Store link. Sharing leaves the static MyAppLication.skipAutolock true. tearDown therefore
 * resets that flag as well as closing the database, so it doesn't carry into later tests.
 */
package com.velrevio.babykicks.history;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velrevio.babykicks.MyAppLication;
import com.velrevio.babykicks.R;
import com.velrevio.babykicks.TestApp;
import com.velrevio.babykicks.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Settings tab's rate and tell-a-friend rows. */
@RunWith(RobolectricTestRunner.class)
public class RateTellFriendTest {

    @After
    public void tearDown() {
        MyAppLication.skipAutolock = false;
        TestApp.closeDatabase();
    }

    @Test
    public void rateOpensTheStorePageAndTellAFriendSharesTheStoreLink() throws Exception {
        MainActivity main = TestApp.startMain();
        main.findViewById(R.id.settingLayout).performClick();
        shadowOf(getMainLooper()).idle();
        // Clears activities started during launch and the tab switch, so the next
        // getNextStartedActivity returns the rate intent.
        shadowOf(main).clearNextStartedActivities();

        main.findViewById(R.id.rateapp_layout).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.velrevio.babykicks", store.getDataString());

        main.findViewById(R.id.tellfriend_layout).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.velrevio.babykicks",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(MyAppLication.skipAutolock);
    }
}
