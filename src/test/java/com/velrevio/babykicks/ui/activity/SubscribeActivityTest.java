/*
 * Opens SubscribeActivity the ways MainActivity does: from the start button when no sessions are
 * left, from the settings row, and through handleReward with a reward name. It checks which cards
 * show and what they say. In the first test, watching the ad card grants sessions, Restore with
 * nothing owned reports failure, and the privacy link opens PrivacyActivity. Each next screen is
 * built with TestApp.startNext from the intent the previous one launched.
 */
package com.velrevio.babykicks.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.TestApp;
import com.velrevio.babykicks.constant.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The subscribe screen, with or without a reward to offer. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {
    /**
     * The subscription product id; it is shown as the subscription card's title and checked with
     * Constants.getSKUFlag.
     */
    private static final String SUB = "subscription.com.links.babykicks.6month";

    @After
    public void tearDown() {
        TestApp.closeDatabase();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void noSessionLeftOpensItWithTheSessionVideoSubscriptionRestoreAndTerms() throws Exception {
        // Zero sessions left, so tapping the start button leads to the subscribe screen instead of
        // a session.
        TestApp.app().getSharedPreferences("babykicks", Context.MODE_PRIVATE).edit().putInt("SessionSNum", 0).commit();
        MainActivity main = TestApp.startMain();
        main.findViewById(R.id.ivstart).performClick();
        SubscribeActivity subscribe = TestApp.startNext(main, SubscribeActivity.class).get();

        assertEquals(View.VISIBLE, subscribe.findViewById(R.id.cv_activity_subscribe_watch).getVisibility());
        assertEquals(subscribe.getString(R.string.add10), text(subscribe, R.id.tv_activity_subscribe_adtips));
        assertEquals(SUB, text(subscribe, R.id.tv_activity_subscribe_title));
        // Watching the ad raises SessionSNum from 0 to 10 and shows the "got it" message. The 50
        // passed to getPreference is only the fallback for an unset key.
        subscribe.findViewById(R.id.cv_activity_subscribe_watch).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(10, subscribe.spUtils.getPreference("SessionSNum", 50).intValue());
        assertEquals(subscribe.getString(R.string.havegetlog), subscribe.errorDialog.getContentTv().getText().toString());
        subscribe.errorDialog.dismissIfShowing();

        // Subscribe followed by Restore: neither marks the subscription nor the session product as
        // owned.
        subscribe.findViewById(R.id.cv_activity_subscribe_sub).performClick();
        subscribe.findViewById(R.id.tv_activity_subscribe_restore).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(Constants.getSKUFlag(SUB, subscribe));
        assertFalse(Constants.getADFlag("com.velrevio.babykicks.session", subscribe));
        // Nothing is owned: Restore answers with the "purchase first" message.
        assertTrue(subscribe.errorDialog.getDialog().isShowing());
        assertEquals(subscribe.getString(R.string.Restorefailed), subscribe.errorDialog.getTitleTv().getText().toString());
        assertEquals(subscribe.getString(R.string.PleasepurchasetheappfirstPaidcustomerswillnotbechargedagain),
                subscribe.errorDialog.getContentTv().getText().toString());
        subscribe.errorDialog.dismissIfShowing();

        subscribe.findViewById(R.id.tv_activity_subscribe_privacy).performClick();
        PrivacyActivity privacy = TestApp.startNext(subscribe, PrivacyActivity.class).get();
        assertEquals(privacy.getString(R.string.BycompletingyoursubscriptionyouagreetosTermofUsePrivacyPolicy,
                privacy.getString(R.string.app_name)), text(privacy, R.id.tv_activity_pricacy_3));
    }

    @Test
    public void fromTheSettingsRowOnlyTheSubscriptionIsOffered() throws Exception {
        MainActivity main = TestApp.startMain();
        main.findViewById(R.id.settingLayout).performClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.llayout_fragment_settings_subscribe).performClick();
        SubscribeActivity subscribe = TestApp.startNext(main, SubscribeActivity.class).get();
        // Opened from settings, the reward card is hidden while the log block stays visible.
        assertEquals(View.GONE, subscribe.findViewById(R.id.cv_activity_subscribe_watch).getVisibility());
        assertEquals(View.VISIBLE, subscribe.findViewById(R.id.llayout_activity_subscribe_log).getVisibility());
    }

    @Test
    public void theOfferedTipsCountFromTheAppsDefaults() throws Exception {
        MainActivity main = TestApp.startMain();
        // With true, handleReward opens the subscribe screen for that reward name. The tips line
        // shows the app's default free count, 5 for exports and 50 for sessions.
        main.handleReward("EMAILNUM_KEY", true);
        SubscribeActivity export = TestApp.startNext(main, SubscribeActivity.class).get();
        assertEquals(export.getString(R.string.ExportsAd, 5), text(export, R.id.tv_activity_subscribe_watchtips));
        main.handleReward("SessionSNum", true);
        SubscribeActivity session = TestApp.startNext(main, SubscribeActivity.class).get();
        assertEquals(session.getString(R.string.SessionsAd, 50), text(session, R.id.tv_activity_subscribe_watchtips));
    }
}
