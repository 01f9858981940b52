/*
 * Robolectric tests of the feedback form reached from MainActivity's Settings tab. They check that
 * the form's text already holds lines for the device model, the Android release and the app
 * version. They also check that Send starts a chooser wrapping an ACTION_SEND with the feedback
 * subject and the full text, and that typed text survives a stop and restart. tearDown clears
 * skipAutolock, which Send sets, and closes the database.
 */
package com.velrevio.babykicks.ui.activity.settingactivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.widget.EditText;

import com.velrevio.babykicks.MyAppLication;
import com.velrevio.babykicks.R;
import com.velrevio.babykicks.TestApp;
import com.velrevio.babykicks.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The feedback form from the Settings tab is prefilled and Send hands its text on. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @After
    public void tearDown() {
        // Send leaves this static flag set (asserted below), so it is cleared to keep it out of
        // later tests.
        MyAppLication.skipAutolock = false;
        TestApp.closeDatabase();
    }

    /** The Settings tab's feedback row, as the user opens the form. */
    private static ActivityController<FeedBackActivity> openForm() throws Exception {
        MainActivity main = TestApp.startMain();
        // Idling after the tab click lets the Settings tab's views, the feedback row among them,
        // exist before that row is clicked.
        main.findViewById(R.id.settingLayout).performClick();
        shadowOf(getMainLooper()).idle();
        // Drops the starts recorded so far, so the next recorded start is the one the feedback row
        // makes.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.sendfeedback_layout).performClick();
        return TestApp.startNext(main, FeedBackActivity.class);
    }

    @Test
    public void formIsPrefilledAndSendStartsASendIntentWithItsText() throws Exception {
        FeedBackActivity form = openForm().get();
        EditText text = form.findViewById(R.id.bug_et);
        String filled = text.getText().toString();
        assertTrue(filled.contains(form.getString(R.string.Model) + Build.MODEL + "\n"));
        assertTrue(filled.contains(form.getString(R.string.Version) + Build.VERSION.RELEASE + "\n"));
        // Each prefilled line is its label string, then the value, then a newline; the App line
        // carries the version name "1.2".
        assertTrue(filled.contains(form.getString(R.string.App) + "1.2\n"));

        text.append("The timer stops.");
        form.findViewById(R.id.send_tv).performClick();
        Intent chooser = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(form.getString(R.string.Feedback), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The sent text is exactly the prefill followed by what was typed, with nothing added
        // between or after.
        assertEquals(filled + "The timer stops.", send.getStringExtra(Intent.EXTRA_TEXT));
        // Set on Send, so the return from the chosen app is not locked, as AutoLockTest's last
        // case shows for this flag.
        assertTrue(MyAppLication.skipAutolock);
    }

    @Test
    public void typedTextStaysWhenTheUserLeavesAndComesBack() throws Exception {
        ActivityController<FeedBackActivity> form = openForm();
        EditText text = form.get().findViewById(R.id.bug_et);
        text.append("The timer stops.");
        String typed = text.getText().toString();
        // A full pause, stop, restart and resume cycle on the same activity instance.
        form.pause().stop().restart().resume();
        assertEquals(typed, text.getText().toString());
    }
}
