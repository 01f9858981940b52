/*
 * Robolectric tests of the app's auto-lock, driven through activity lifecycles. Each test first
 * writes the passcode, lock time and fingerprint switch into the "babykicks" preferences. It then
 * launches WelcomeActivity or stops and restarts MainActivity, and checks which lock screen, if
 * any, gets started. Robolectric only records a started activity, so each lock screen is built
 * here from the recorded intent and driven by typed digits or by the shadow fingerprint sensor.
 * setUp puts the application's static lock fields back to a known start, and tearDown closes the
 * database.
 */
package com.velrevio.babykicks.ui.activity.lockactivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.velrevio.babykicks.MyAppLication;
import com.velrevio.babykicks.R;
import com.velrevio.babykicks.SettingsTestSupport;
import com.velrevio.babykicks.TestApp;
import com.velrevio.babykicks.ui.activity.MainActivity;
import com.velrevio.babykicks.ui.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** With a passcode set, a start or a return from the background asks for it. */
@RunWith(RobolectricTestRunner.class)
public class AutoLockTest {
    /**
     * Opened afresh in setUp and shared by the helpers that write lock settings.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // These fields are static on the application class, so each test sets them back rather
        // than inheriting the last test's count or skip flag.
        MyAppLication.startedActivityCount = 0;
        MyAppLication.skipAutolock = false;
        prefs = TestApp.app().getSharedPreferences("babykicks", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        TestApp.closeDatabase();
    }

    /**
     * zAutolock 1 with a passCode is the passcode-on state these tests seed; lockTime is in
     * milliseconds. commit writes at once, so the activity built next already reads the new
     * values.
     */
    private void setPasscode(boolean fingerprint, long lockTime) {
        prefs.edit().putInt("zAutolock", 1).putString("passCode", "1234")
                .putBoolean("useFingerprint", fingerprint).putLong("lockTime", lockTime).commit();
    }

    /**
     * Polls up to 60 times with 100 ms of idling each, about 6 seconds in all, and stops at the
     * first recorded start; returns null if nothing was started in that time.
     */
    private static Intent nextStarted(Activity activity) throws Exception {
        Intent next = null;
        for (int i = 0; i < 60 && next == null; i++) {
            TestApp.idle(100);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** The lock screen a start of the app opens, with a passcode set. */
    private Intent lockAtStart(boolean fingerprint) throws Exception {
        TestApp.installDatabase();
        setPasscode(fingerprint, 0);
        // A stop one second back is already past a lock time of 0, which is the case this helper
        // expects to lock.
        prefs.edit().putLong("stopTime", System.currentTimeMillis() - 1000).commit();
        // The package's launch intent makes WelcomeActivity see the same intent a launcher start
        // would give it.
        Intent launch = TestApp.app().getPackageManager().getLaunchIntentForPackage(TestApp.app().getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        return nextStarted(welcome);
    }

    @Test
    public void startWithPasscodeAsksForItAndTheRightCodeOpensMain() throws Exception {
        Intent toLock = lockAtStart(false);
        assertEquals(UnLockActivity.class.getName(), toLock.getComponent().getClassName());
        UnLockActivity lock = Robolectric.buildActivity(UnLockActivity.class, toLock).setup().get();

        // One digit off: the reminder shows the mismatch text, nothing is started and the screen
        // stays open.
        SettingsTestSupport.type(lock, "1235");
        assertEquals(lock.getString(R.string.Thepasscodedoesnotmatchtryagain),
                ((TextView) lock.findViewById(R.id.unlockremind_tv)).getText().toString());
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertFalse(lock.isFinishing());

        // The right code starts MainActivity and finishes the lock screen in the same step.
        SettingsTestSupport.type(lock, "1234");
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    /** The fingerprint screen as a start with the fingerprint switch on opens it. */
    private ActivityController<FingerprintActivity> startToFingerprint() throws Exception {
        Intent toLock = lockAtStart(true);
        assertEquals(FingerprintActivity.class.getName(), toLock.getComponent().getClassName());
        return Robolectric.buildActivity(FingerprintActivity.class, toLock).setup();
    }

    /**
     * Robolectric's shadow of the system fingerprint service, through which a test makes an
     * authentication succeed or fail.
     */
    private static ShadowFingerprintManager sensor() {
        return Shadow.extract(TestApp.app().getSystemService(Context.FINGERPRINT_SERVICE));
    }

    @Test
    public void theFingerprintScreenStopsListeningWhenItLeaves() throws Exception {
        ActivityController<FingerprintActivity> lock = startToFingerprint();
        // A pause alone is enough to finish the fingerprint screen.
        lock.pause();
        assertTrue(lock.get().isFinishing());
        // No request is left for a later touch of the sensor to answer.
        assertThrows(IllegalStateException.class, () -> sensor().authenticationSucceeds());
    }

    @Test
    public void twoQuickFailuresLeaveNoAnimationRunning() throws Exception {
        // The second failure comes after only 6 × 50 ms = 300 ms, while the first one's reaction
        // may still be running; the 50 × 50 ms loop then gives both 2.5 seconds to end.
        ActivityController<FingerprintActivity> lock = startToFingerprint();
        sensor().authenticationFails();
        for (int i = 0; i < 6; i++) {
            TestApp.idle(50);
        }
        sensor().authenticationFails();
        for (int i = 0; i < 50; i++) {
            TestApp.idle(50);
        }
        // Both animations have ended: nothing more is posted to the screen.
        Thread.sleep(200);
        // An idle main looper means no task is queued and due on it.
        assertTrue(shadowOf(getMainLooper()).isIdle());
        // Failed attempts alone never close the screen.
        assertFalse(lock.get().isFinishing());
    }

    @Test
    public void returnFromTheBackgroundLocksOnlyAfterTheLockTime() throws Exception {
        // The controller is built before installDatabase, but setup runs after it, so MainActivity
        // is created over the installed database.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        TestApp.installDatabase();
        main.setup();

        // Back after the lock time (0): the passcode screen, told where the user was.
        setPasscode(false, 0);
        // The 5 ms sleep lets real time pass between stop and restart, so the time away is above
        // the lock time of 0.
        main.pause().stop();
        Thread.sleep(5);
        main.restart();
        Intent lock = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(UnLockActivity.class.getName(), lock.getComponent().getClassName());
        // The "class" extra names the activity the lock screen returns to after unlocking.
        assertEquals(MainActivity.class.getName(), lock.getStringExtra("class"));

        // With the fingerprint switch on: the fingerprint screen.
        setPasscode(true, 0);
        main.pause().stop();
        Thread.sleep(5);
        main.restart();
        assertEquals(FingerprintActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        // Back within the lock time (one minute), or on the way back from the store: no lock.
        setPasscode(false, 60_000);
        main.pause().stop();
        main.restart();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        setPasscode(false, 0);
        // With skipAutolock set, even a lock time of 0 and a real gap start no lock screen; setUp
        // clears the flag again for the next test.
        MyAppLication.skipAutolock = true;
        main.pause().stop();
        Thread.sleep(5);
        main.restart();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}
