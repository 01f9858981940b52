/*
 * Robolectric tests of PasscodeActivity and PasscodRepeatActivity, opened from the Settings
 * fragment of a started MainActivity. Each test seeds the "babykicks" preferences, with zAutolock
 * as the on/off flag and passCode as the code. It then types digits with SettingsTestSupport.type,
 * picks up each newly started screen with TestApp.startNext, and checks titles, error notes and
 * the stored preferences. Setting a code runs from the set screen to one repeat screen. Changing
 * it runs old code, new code and confirm through three repeat screens, and turning it off asks
 * once for the current code.
 */
package com.velrevio.babykicks.ui.activity.settingactivity;

import static android.os.Looper.getMainLooper;
import static com.velrevio.babykicks.SettingsTestSupport.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.suke.widget.SwitchButton;
import com.velrevio.babykicks.R;
import com.velrevio.babykicks.SettingsTestSupport;
import com.velrevio.babykicks.TestApp;
import com.velrevio.babykicks.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Setting, changing and turning off the passcode; the auto-lock delay and fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeActivityTest {
    /**
     * Mode 0 is MODE_PRIVATE; this is the same preference file the app's lock settings live in,
     * read afresh for each test instance.
     */
    private final SharedPreferences prefs = TestApp.app().getSharedPreferences("babykicks", 0);

    @After
    public void tearDown() {
        TestApp.closeDatabase();
    }

    /** The passcode screen, opened from its Settings row. */
    private PasscodeActivity openPasscode() throws Exception {
        MainActivity main = TestApp.startMain();
        SettingsTestSupport.openSettings(main).getView().findViewById(R.id.passcode_layout).performClick();
        return TestApp.startNext(main, PasscodeActivity.class).get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Each step of a passcode flow starts a new PasscodRepeatActivity; this builds the one that
     * `from` started.
     */
    private static PasscodRepeatActivity repeat(Activity from) {
        return TestApp.startNext(from, PasscodRepeatActivity.class).get();
    }

    @Test
    public void enteringAndRepeatingACodeSetsThePasscode() throws Exception {
        // With zAutolock 0 the screen opens in set mode, titled SetPasscode, rather than as the
        // settings page.
        prefs.edit().putInt("zAutolock", 0).commit();
        PasscodeActivity set = openPasscode();
        assertEquals(set.getString(R.string.SetPasscode), text(set, R.id.title_tv));
        type(set, "1234");
        PasscodRepeatActivity again = repeat(set);
        assertEquals(set.getString(R.string.ReenterPasscode), text(again, R.id.title_tv));
        type(again, "1234");

        // A matching repeat finishes the screen, stores the code and turns zAutolock to 1.
        assertTrue(again.isFinishing());
        assertEquals(1, prefs.getInt("zAutolock", 0));
        assertEquals("1234", prefs.getString("passCode", null));
    }

    @Test
    public void aDifferentRepeatGoesBackToSetWithTheMismatchNote() throws Exception {
        prefs.edit().putInt("zAutolock", 0).commit();
        PasscodeActivity set = openPasscode();
        type(set, "1234");
        PasscodRepeatActivity again = repeat(set);
        type(again, "4321");

        // A mismatch starts a fresh PasscodeActivity showing the note, and the lock stays off with
        // no code stored.
        PasscodeActivity back = TestApp.startNext(again, PasscodeActivity.class).get();
        assertEquals(back.getString(R.string.Thepasscodedoesnotmatchtryagain), text(back, R.id.errorpasscode_tv));
        assertEquals(0, prefs.getInt("zAutolock", 0));
    }

    @Test
    public void changeNeedsTheOldCodeThenTheNewOneTwiceAndTurningOffNeedsTheCode() throws Exception {
        // With a code already set, the screen opens as the settings page with change and turn-off
        // actions.
        prefs.edit().putInt("zAutolock", 1).putString("passCode", "1234").commit();
        PasscodeActivity settings = openPasscode();
        assertEquals(settings.getString(R.string.PasscodeSetting), text(settings, R.id.title_tv));

        settings.findViewById(R.id.changecode_tv).performClick();
        PasscodRepeatActivity old = repeat(settings);
        assertEquals(old.getString(R.string.OldPasscode), text(old, R.id.title_tv));
        type(old, "1234");
        // A correct old code leads on to a screen titled SetPasscode for the new one.
        PasscodRepeatActivity fresh = repeat(old);
        assertEquals(old.getString(R.string.SetPasscode), text(fresh, R.id.title_tv));
        type(fresh, "5678");
        PasscodRepeatActivity confirm = repeat(fresh);
        type(confirm, "5678");
        // After the confirm step the new code replaces the old one and the lock stays on.
        assertEquals("5678", prefs.getString("passCode", null));
        assertEquals(1, prefs.getInt("zAutolock", 0));

        settings.findViewById(R.id.closecode_tv).performClick();
        PasscodRepeatActivity off = repeat(settings);
        assertEquals(off.getString(R.string.TurnPasscodeOff), text(off, R.id.title_tv));
        // After the change "1234" no longer matches: the error shows, the lock stays on and the
        // same screen takes the retry.
        type(off, "1234");
        assertEquals(off.getString(R.string.Thepasscodedoesnotmatchtryagain), text(off, R.id.errorremind_tv));
        assertEquals(1, prefs.getInt("zAutolock", 0));
        type(off, "5678");
        assertEquals(0, prefs.getInt("zAutolock", 1));
        // Turning off leaves passCode present as an empty string; the null default would show if
        // the key had been removed instead.
        assertEquals("", prefs.getString("passCode", null));
    }

    @Test
    public void theDelayWheelStoresLockTimeAndTheSwitchStoresUseFingerprint() throws Exception {
        prefs.edit().putInt("zAutolock", 1).putString("passCode", "1234").putLong("lockTime", 0)
                .putBoolean("useFingerprint", false).commit();
        PasscodeActivity settings = openPasscode();
        // A lock time of 0 shows as Immediately.
        assertEquals(settings.getString(R.string.Immediately), text(settings, R.id.passcode_tv));

        settings.findViewById(R.id.needpasscode_layout).performClick();
        // Idling lets the popup open, so the wheel is attached to a window before it is dragged.
        shadowOf(getMainLooper()).idle();
        View wheel = settings.popupView.findViewById(R.id.passcode_lpv);
        assertTrue(wheel.isAttachedToWindow());
        SettingsTestSupport.drag(wheel, 3, 18);
        // 300000 ms is 5 × 60 000, the five minutes the row then shows through the Afterminute
        // format.
        assertEquals(300000, prefs.getLong("lockTime", 0));
        assertEquals(String.format(settings.getString(R.string.Afterminute), 5, settings.getString(R.string.minutes)),
                text(settings, R.id.passcode_tv));

        SwitchButton fingerprint = settings.findViewById(R.id.touchid_swb);
        // Each click flips the switch and writes useFingerprint; each read uses the opposite
        // default, so a missing key fails the check.
        fingerprint.performClick();
        assertTrue(prefs.getBoolean("useFingerprint", false));
        fingerprint.performClick();
        assertFalse(prefs.getBoolean("useFingerprint", true));
    }
}
