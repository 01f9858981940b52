/*
 * Robolectric tests for the purchase page of SettingActivity. The first test checks that the three
 * item rows show their product ids as titles and taps each row and restore. It then expects no
 * bought or ad flag in Constants to be set for any id. The second test replaces
 * BillingClient.queryPurchasesAsync with ShadowOwnedExport, which reports the export item as
 * purchased. The page must then show the owned icon on that row only, set its flag, and answer a
 * tap on that row with the already-owned toast.
 */
package com.velrevio.babykicks.period;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.velrevio.babykicks.R;
import com.velrevio.babykicks.SettingsTestSupport;
import com.velrevio.babykicks.TestApp;
import com.velrevio.babykicks.constant.Constants;
import com.velrevio.babykicks.ui.activity.settingactivity.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** The in-app purchase page opened from the Settings tab. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFragmentTest {
    /**
     * The first three ids match the purchase, session and export rows in that order. The fourth, a
     * subscription id, is checked only in the flag loop at the end of the first test.
     */
    static final String[] SKUS = {"com.velrevio.babykicks.ads", "com.velrevio.babykicks.session",
            "com.velrevio.babykicks.export", "subscription.com.links.babykicks.6month"};

    @After
    public void tearDown() {
        TestApp.closeDatabase();
    }

    @Test
    public void itemsShowStoreDetailsAndBuyingThroughTheStandInPaysNothing() throws Exception {
        SettingActivity page = SettingsTestSupport.openPage(TestApp.startMain(), R.id.purchase_layout).get();
        int[] rows = {R.id.purchaseapp_llayout, R.id.session_llayout, R.id.export_llayout};
        int[] titles = {R.id.purchase_tv, R.id.session_tv, R.id.export_tv};
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, page.findViewById(rows[i]).getVisibility());
            // Each row's title must equal the matching product id.
            assertEquals(SKUS[i], ((TextView) page.findViewById(titles[i])).getText().toString());
            page.findViewById(rows[i]).performClick();
            // Each tap is followed by draining the main looper, so any posted billing callback
            // runs before the next row is tapped.
            shadowOf(getMainLooper()).idle();
        }
        page.findViewById(R.id.restorepurchase_tv).performClick();
        shadowOf(getMainLooper()).idle();
        Application app = TestApp.app();
        for (String sku : SKUS) {
            // After every row and restore have been tapped, none of the four ids may be marked as
            // bought or as ad-free.
            assertFalse(sku, Constants.getSKUFlag(sku, app));
            assertFalse(sku, Constants.getADFlag(sku, app));
        }
    }

    /** Play answering for a device that owns the export item: this test's paid state, test code only. */
    @Implements(BillingClient.class)
    public static class ShadowOwnedExport {
        /**
         * For tests that name this shadow, the query answers the same whatever type is asked: one
         * purchased export item.
         */
        @Implementation
        protected void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
            ArrayList<String> skus = new ArrayList<>(Collections.singletonList(SKUS[2]));
            Purchase owned = new Purchase("export-token", skus, Purchase.PurchaseState.PURCHASED, 1L, true, false);
            // The answer is posted to the main looper rather than delivered directly, so it
            // arrives asynchronously. The test drains the looper to deliver it.
            new Handler(getMainLooper()).post(() -> listener.onQueryPurchasesResponse(
                    new BillingResult(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(owned)));
        }
    }

    @Test
    @Config(instrumentedPackages = "com.android.billingclient.api", shadows = ShadowOwnedExport.class)
    public void anOwnedItemShowsItsIconAndIsNotSoldAgain() throws Exception {
        TestApp.installDatabase();
        // The extra "fragment" set to 5 opens SettingActivity straight on the purchase page,
        // without going through MainActivity.
        Intent open = new Intent(TestApp.app(), SettingActivity.class).putExtra("fragment", 5);
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        // Draining the looper delivers the posted purchase answer before the icons are checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.export_iv).getVisibility());
        // Rows not owned must keep their icon INVISIBLE.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.purchase_iv).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.session_iv).getVisibility());
        assertTrue(Constants.getSKUFlag(SKUS[2], TestApp.app()));

        page.findViewById(R.id.export_llayout).performClick();
        // Tapping an owned row shows the already-owned toast instead of selling the item again.
        assertEquals(page.getString(R.string.Youhavealreadyownedthisitem), ShadowToast.getTextOfLatestToast());
    }
}
