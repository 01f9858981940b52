package com.velrevio.babykicks.constant;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.velrevio.babykicks.util.Md5Utils;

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

    private void savePurchase(String sku, String token, String key) {
        prefs.edit().putString(sku + "Token", token).putString(sku + "Adkey", key).commit();
    }

    private String keyOf(String token) {
        return Md5Utils.md5(Md5Utils.md5(app.getPackageName() + Build.SERIAL + Build.DEVICE + token));
    }

    @Test
    public void aSavedPurchaseCountsOnlyWithItsKeyAndToken() {
        assertFalse(Constants.getSKUFlag(EXPORT, app));
        savePurchase(EXPORT, "token-1", keyOf("token-1"));
        assertTrue(Constants.getSKUFlag(EXPORT, app));
        assertTrue(Constants.getADFlag(EXPORT, app));
        assertFalse(Constants.getADFlag(ADS, app));

        savePurchase(EXPORT, "token-1", keyOf("token-2"));
        assertFalse(Constants.getSKUFlag(EXPORT, app));

        savePurchase(EXPORT, null, keyOf("token-1"));
        assertFalse(Constants.getSKUFlag(EXPORT, app));
        assertFalse(Constants.getADFlag(EXPORT, app));
    }

    @Test
    public void theSubscriptionUnlocksEveryFeatureButOwnsNoItem() {
        savePurchase("subscription.com.links.babykicks.6month", "sub", keyOf("sub"));
        assertTrue(Constants.getADFlag(ADS, app));
        assertTrue(Constants.getADFlag(EXPORT, app));
        assertFalse(Constants.getSKUFlag(ADS, app));
    }
}
