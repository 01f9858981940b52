package com.velrevio.babykicks;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.velrevio.babykicks.history.SettingsFragment;
import com.velrevio.babykicks.ui.activity.MainActivity;
import com.velrevio.babykicks.ui.activity.settingactivity.SettingActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The Settings tab, its rows and the wheels, as the user reaches them. */
public class SettingsTestSupport {

    /** Clicks the Settings tab of MainActivity and returns the fragment it shows. */
    public static SettingsFragment openSettings(MainActivity main) {
        main.findViewById(R.id.settingLayout).performClick();
        shadowOf(getMainLooper()).idle();
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof SettingsFragment) {
                return (SettingsFragment) f;
            }
        }
        throw new AssertionError("no SettingsFragment");
    }

    /** Taps a Settings row that opens a SettingActivity page (after the app's 500 ms wait). */
    public static ActivityController<SettingActivity> openPage(MainActivity main, int rowId) throws Exception {
        openSettings(main).getView().findViewById(rowId).performClick();
        TestApp.idle(700);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<SettingActivity> page = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return page;
    }

    /** The next activity an activity started, built and set up. */
    public static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
        shadowOf(getMainLooper()).idle();
        return next;
    }

    /**
     * Turns a wheel by a vertical drag of the finger: up by `items` rows (down when negative).
     * A row is twice the text size the screen gave the wheel (in dp).
     */
    public static void drag(View wheel, int items, float textSizeDp) {
        float row = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSizeDp,
                wheel.getResources().getDisplayMetrics());
        long t = SystemClock.uptimeMillis();
        float y = 400;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 4; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10,
                    y - i * items * row / 4, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y - items * row, 0));
        shadowOf(getMainLooper()).idle();
    }
}
