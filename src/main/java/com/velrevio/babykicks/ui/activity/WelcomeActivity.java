/*
 * Splash screen that picks the first real screen. onCreate sets up the status bar and layout.
 * initLaunch then applies the stored language, reads the auto-lock settings, and after 1 s has a
 * background thread send one of three codes to a main-thread Handler. Code 1 opens UnLockActivity
 * and 2 opens FingerprintActivity. Code 0 waits for the database flag and then for the open ad to
 * finish before opening MainActivity. Each route finishes this screen.
 */
package com.velrevio.babykicks.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.velrevio.babykicks.MyAppLication;
import com.velrevio.babykicks.R;
import com.velrevio.babykicks.util.DisplayUtils;
import com.velrevio.babykicks.util.AppUtils;
import com.velrevio.babykicks.constant.Constants;
import com.velrevio.babykicks.ui.activity.lockactivity.FingerprintActivity;
import com.velrevio.babykicks.ui.activity.lockactivity.UnLockActivity;

public class WelcomeActivity extends AppCompatActivity {

    private Handler uiHandler;
    public SharedPreferences prefs;

    /**
     * Helper: Start activity and finish current
     */
    private void startActivityAndFinish(Class<?> targetClass) {
        Intent intent = new Intent(this, targetClass);
        intent.putExtra("class", getClass().getName());
        startActivity(intent);
        overridePendingTransition(0, R.anim.default_anim_first);
        finish();
    }

    /**
     * Helper: Send delayed message with UI handler
     */
    private void sendDelayedMessage(final int what) {
        // The 1 s wait runs on a new thread so the main thread is not blocked. The message is then
        // handled on the main thread, where uiHandler was created. After an interrupt the message
        // is still sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
                Message msg = Message.obtain();
                msg.what = what;
                uiHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Wait for ad to finish then enter main
     */
    private void waitForAdThenEnter() {
        // Polls every 3 s while Constants.isShowingOpenAd is true. MainActivity therefore starts
        // at least 3 s after this call, and only once no open ad is showing.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!Constants.isShowingOpenAd) {
                    Constants.welcomeAdFlag = false;
                    startActivityAndFinish(MainActivity.class);
                } else {
                    waitForAdThenEnter();
                }
            }
        }, 3000);
    }

    /**
     * Initialize app launch logic
     */
    public void initLaunch() {
        prefs = getSharedPreferences("babykicks", MODE_PRIVATE);
        prefs.edit();

        int languageId = prefs.getInt("Language", 0);
        AppUtils.setAppLanguage(getBaseContext(), languageId);

        int autoLockMode = prefs.getInt("zAutolock", 0);
        final boolean useFingerprint = prefs.getBoolean("useFingerprint", false);

        // Created before any sendDelayedMessage call below, because the worker threads post to it.
        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        startActivityAndFinish(UnLockActivity.class);
                        break;
                    case 2:
                        startActivityAndFinish(FingerprintActivity.class);
                        break;
                    case 0:
                        // If not ready yet, retry after delay
                        if (!MyAppLication.databaseReady) {
                            // Each retry starts another 1 s thread, so the check repeats about
                            // once a second until databaseReady is true.
                            sendDelayedMessage(0);
                        } else {
                            waitForAdThenEnter();
                        }
                        break;
                }
                return false;
            }
        });

        // Determine next screen based on auto-lock settings
        if (autoLockMode == 0) {
            sendDelayedMessage(0);
        } else if (autoLockMode == 1) {
            long autoLockTime = prefs.getLong("lockTime", 0);
            long stopTime = prefs.getLong("stopTime", System.currentTimeMillis());

            // BaseActivity.onStop writes stopTime. Example: a stopTime of 1,000,000 ms with a
            // lockTime of 60,000 ms locks the app once now passes 1,060,000. With no stored
            // stopTime, the current time is used.
            if (System.currentTimeMillis() > stopTime + autoLockTime) {
                // FingerprintActivity is chosen only on Marshmallow and above with useFingerprint
                // set; every other case uses UnLockActivity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (useFingerprint) sendDelayedMessage(2);
                    else sendDelayedMessage(1);
                } else {
                    sendDelayedMessage(1);
                }
            } else {
                sendDelayedMessage(0);
            }
        }
    }

    public void setFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        super.onCreate(savedInstanceState);

        Resources resources = getResources();
        int statusBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));

        int statusBarDp = DisplayUtils.px2dp(getApplicationContext(), statusBarHeight);

        // Status bars taller than 26 dp only get a white colour. Shorter ones, such as 24 dp, also
        // get FLAG_FULLSCREEN.
        if (statusBarDp > 26) {
            if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        } else {
            if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) getWindow().setStatusBarColor(getResources().getColor(R.color.white));
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // On Lollipop and above, setFullScreen then sets the status bar colour to transparent,
        // replacing the white set above.
        setFullScreen();
        setContentView(R.layout.welcomelayout);

        // Initialize app launch logic
        initLaunch();
    }

}
