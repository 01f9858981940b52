/*
 * Robolectric tests for the rewarded videos offered from MainActivity. watchVideo taps the watch
 * button in the video dialog, drains the main looper and returns the message of the
 * Congratulations dialog that follows. Each test can then check which reward was given and what
 * was written to the "babykicks" preferences. The rewards checked are ten more sessions, two more
 * exports, and a 48-hour ad-free window stored as an end time, which is reset when expired and
 * extended while still running.
 */
package com.velrevio.babykicks.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A watched rewarded video (stand-in) grants the reward offered. */
@RunWith(RobolectricTestRunner.class)
public class BabyBaseActivityTest {
    /**
     * 48 hours in milliseconds, the amount the ad-free window grows by for each video.
     */
    private static final long HOURS_48 = 48L * 60 * 60 * 1000;

    @After
    public void tearDown() {
        TestApp.closeDatabase();
    }

    private static String watchVideo(MainActivity main) {
        assertTrue(main.getVideoDialog().isShowing());
        main.getVideoDialog().findViewById(R.id.watchvideo_llayout).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(main.getString(R.string.Congratulations), main.errorDialog.getTitleTv().getText().toString());
        String message = main.errorDialog.getContentTv().getText().toString();
        // Dismissing the dialog lets the next call find a fresh Congratulations dialog.
        main.errorDialog.dismissIfShowing();
        return message;
    }

    private static SharedPreferences prefs() {
        return TestApp.app().getSharedPreferences("babykicks", Context.MODE_PRIVATE);
    }

    @Test
    public void theSettingsRowsVideosAddSessionsExportsAnd48HoursWithoutAds() throws Exception {
        MainActivity main = TestApp.startMain();
        main.findViewById(R.id.settingLayout).performClick();
        shadowOf(getMainLooper()).idle();

        main.findViewById(R.id.session_llayout).performClick();
        assertEquals(main.getString(R.string.havegetlog), watchVideo(main));
        // 50 is the fallback when the key is absent; one watched video must leave the stored count
        // at 60.
        assertEquals(60, prefs().getInt("SessionSNum", 50));

        main.findViewById(R.id.export_llayout).performClick();
        assertEquals(main.getString(R.string.Youhavegot1exportchance), watchVideo(main));
        // From a fallback of 5, the stored export count must be 7 after one video.
        assertEquals(7, prefs().getInt("EMAILNUM_KEY", 5));

        long before = System.currentTimeMillis();
        main.findViewById(R.id.llayout_set_removead).performClick();
        assertEquals(main.getString(R.string.get48), watchVideo(main));
        long end = prefs().getLong("Reward_Time", 0);
        // The end time must be 48 hours after some moment between the tap and this check, because
        // the exact clock reading inside the app is not visible here.
        assertTrue(end >= before + HOURS_48 && end <= System.currentTimeMillis() + HOURS_48);
    }

    @Test
    public void anExpiredAdFreeWindowStartsAfreshAndALiveOneIsExtended() throws Exception {
        // An end time one second in the past has expired, and opening MainActivity must reset it
        // to 0.
        prefs().edit().putLong("Reward_Time", System.currentTimeMillis() - 1000).commit();
        MainActivity main = TestApp.startMain();
        assertEquals(0, prefs().getLong("Reward_Time", -1));

        main.handleReward("Reward_Time", false);
        watchVideo(main);
        long start = prefs().getLong("Reward_StartAdTime", 0);
        long end = prefs().getLong("Reward_Time", 0);
        // A fresh window ends exactly 48 hours after the start time stored with it.
        assertEquals(start + HOURS_48, end);

        main.handleReward("Reward_Time", false);
        watchVideo(main);
        // A second video while the window is live adds 48 hours to the existing end and leaves the
        // start unchanged.
        assertEquals(end + HOURS_48, prefs().getLong("Reward_Time", 0));
        assertEquals(start, prefs().getLong("Reward_StartAdTime", 0));
    }
}
