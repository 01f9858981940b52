package com.velrevio.babykicks;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.babykicks.history.SettingsFragment;
import com.velrevio.babykicks.ui.activity.MainActivity;
import com.velrevio.babykicks.ui.activity.settingactivity.SettingActivity;

import org.robolectric.android.controller.ActivityController;

/** The Settings tab, its rows, the wheels and the passcode keypad, as the user reaches them. */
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
        return TestApp.startNext(main, SettingActivity.class);
    }

    /** Taps the digits on a passcode keypad (rows 1 2 3 / 4 5 6 / 7 8 9 / _ 0 del). */
    public static void type(Activity screen, String digits) {
        ViewGroup keypad = screen.findViewById(R.id.passcode_keyboardview);
        for (char c : digits.toCharArray()) {
            int key = c == '0' ? 10 : c - '1';
            ((ViewGroup) keypad.getChildAt(key / 3)).getChildAt(key % 3).performClick();
        }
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
