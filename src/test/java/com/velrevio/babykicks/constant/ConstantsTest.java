/*
 * Checks the purchase flags in Constants against purchases written by TestApp.savePurchase.
 * getSKUFlag holds only while the stored key and token belong together. getADFlag holds for the
 * item bought, and the subscription turns it on for both items tested here.
 */
package com.velrevio.babykicks.constant;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.velrevio.babykicks.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The purchase flags: only a purchase saved as PurchaseManager.savePurchase saves it counts. */
@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {
    private static final String ADS = "com.velrevio.babykicks.ads";
    private static final String EXPORT = "com.velrevio.babykicks.export";
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("babykicks", Context.MODE_PRIVATE);
    }

    @Test
    public void aSavedPurchaseCountsOnlyWithItsKeyAndToken() {
        assertFalse(Constants.getSKUFlag(EXPORT, app));
        TestApp.savePurchase(EXPORT, "token-1");
        assertTrue(Constants.getSKUFlag(EXPORT, app));
        // A bought export item passes both checks for itself but does not turn on the ads item.
        assertTrue(Constants.getADFlag(EXPORT, app));
        assertFalse(Constants.getADFlag(ADS, app));

        // A token the stored key was not made from.
        prefs.edit().putString(EXPORT + "Token", "token-2").commit();
        assertFalse(Constants.getSKUFlag(EXPORT, app));

        // With the token gone, both flags are false even though the key is still stored.
        prefs.edit().remove(EXPORT + "Token").commit();
        assertFalse(Constants.getSKUFlag(EXPORT, app));
        assertFalse(Constants.getADFlag(EXPORT, app));
    }

    @Test
    public void theSubscriptionUnlocksEveryFeatureButOwnsNoItem() {
        TestApp.savePurchase("subscription.com.links.babykicks.6month", "sub");
        assertTrue(Constants.getADFlag(ADS, app));
        assertTrue(Constants.getADFlag(EXPORT, app));
        // The subscription unlocks the ads feature but does not count as owning the ads item, so
        // getSKUFlag stays false.
        assertFalse(Constants.getSKUFlag(ADS, app));
    }
}
