/*
 * Runs a fingerprint lock screen: initSettings starts one system fingerprint request, and
 * FingerprintAuthCallback reacts to each touch. A failed or successful touch runs a reveal
 * animation. A Timer thread raises a ClipDrawable's level and posts each value to a main-thread
 * Handler, which applies it and finally restores the idle image. Success navigates after one
 * second. Lockout, or a tap on the passcode link, hands the "class" extra on to UnLockActivity.
 * Pausing cancels the sensor request and finishes the activity.
 */
package com.velrevio.babykicks.ui.activity.lockactivity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.util.LogUtil;
import com.velrevio.babykicks.ui.activity.BaseActivity;
import com.velrevio.babykicks.ui.activity.MainActivity;
import com.velrevio.babykicks.ui.activity.WelcomeActivity;

import java.util.Timer;
import java.util.TimerTask;

public class FingerprintActivity extends BaseActivity {

    ImageView fingerprintIv;// 指纹touch图片
    TextView tipsTv;// 指纹提示
    TextView enterCodeTv;// 指纹输入passcode
    FingerprintManager fingerprintManager;// 指纹管理
    ClipDrawable touchDrawable;// 裁剪的图片
    /**
     * Counts failed touches for the lifetime of the activity and is never reset.
     */
    int failCount;// 指纹识别失败次数
    /**
     * Message what 1 restores the idle icon_touch1 image, and any other value becomes the clip
     * level. Timer levels start at 500 and rise in steps of 500, so they never equal 1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    fingerprintIv.setImageDrawable(getResources().getDrawable(R.mipmap.icon_touch1));
                    break;
                default:
                    touchDrawable.setLevel(msg.what);
                    break;
            }
        }
    };
    private TimerTask timerTask;
    private Timer timer;
    /**
     * A single signal serves the whole activity; once onPause cancels it, this activity cannot
     * start a new request.
     */
    private CancellationSignal authCancel = new CancellationSignal();

    /**
     * Any Throwable from the service lookup is swallowed, so callers get null instead of an
     * exception.
     */
    public static FingerprintManager getFingerprintManager(Context context) {
        FingerprintManager fingerprintManager = null;
        try {
            fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        } catch (Throwable e) {
            // 获取失败时返回null
        }
        return fingerprintManager;
    }

    /**
     * Results arrive on FingerprintAuthCallback. The request stays open across failed touches and
     * ends on success, on an error such as lockout, or on cancellation.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void startFingerprintAuth() {
        // No crypto object and flags 0; onPause cancels the request through authCancel. A null
        // Handler delivers callbacks on the main looper.
        fingerprintManager.authenticate(null, authCancel,
                0, new FingerprintAuthCallback(), null);
    }

    /**
     * Only a launch whose "class" extra holds WelcomeActivity's name goes on to MainActivity; any
     * other launcher is simply returned to when this activity finishes.
     */
    private void navigateAfterSuccess() {
        if (getIntent().getStringExtra("class").equals(WelcomeActivity.class.getName())) {// 从启动页跳转
            navigateTo(MainActivity.class, null);
        }
        finish();
        overridePendingTransition(R.anim.default_anim_first,
                android.R.anim.fade_out);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fingerprintlayout;
    }

    @Override
    public void initSettings() {
        super.initSettings();
        // The manager is looked up only on API 23 and above, the level where FingerprintManager
        // exists; otherwise the field stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = FingerprintActivity.getFingerprintManager(getBaseContext());
        }

        startFingerprintAuth();
    }

    @Override
    public void initAds() {
        super.initAds();
        fingerprintIv = findViewById(R.id.finger_iv);
        tipsTv = findViewById(R.id.fingertips_tv);
        enterCodeTv = findViewById(R.id.entercode_tv);
        // Taps on the passcode link reach this activity's onClick override.
        enterCodeTv.setOnClickListener(this);
    }

    // 显示指纹动画,type=3是成功界面，type=2是失败界面
    public void showTouchAnimation(int type) {
        // 设置图片的Background
        if (fingerprintIv.getDrawable() != null)
            fingerprintIv.setBackground(fingerprintIv.getDrawable());

        // Type 2 picks the failure image and type 3 the success image. Each gets a new
        // ClipDrawable at level 0, fully hidden, which is revealed from the top down as the level
        // rises toward 10000. The previous image, kept as the background, shows through until
        // then.
        if (type == 2) {
            touchDrawable = new ClipDrawable(getResources().getDrawable(R.mipmap.icon_touch2), Gravity.TOP | Gravity.START, ClipDrawable.VERTICAL);
        } else if (type == 3) {
            touchDrawable = new ClipDrawable(getResources().getDrawable(R.mipmap.icon_touch3), Gravity.TOP | Gravity.START, ClipDrawable.VERTICAL);
        }

        fingerprintIv.setImageDrawable(touchDrawable);
        // An animation still running from an earlier touch stops; each task ends its own timer.
        if (timer != null) {
            timer.cancel();
        }
        // The task cancels this local timer rather than the field, because the field may already
        // point to a newer animation's timer.
        final Timer animationTimer = new Timer();
        timer = animationTimer;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task reads the level the Handler last applied. From 0 it sends 500, 1000, up
                // to 10500 (21 steps). On the next tick it sees 10500 and sends 1, so the
                // animation lasts about 22 ticks of 50 ms, roughly 1.1 s.
                if (touchDrawable.getLevel() <= 10000) {
                    handler.sendEmptyMessage(touchDrawable.getLevel() + 500);
                } else {
                    handler.sendEmptyMessage(1);
                    animationTimer.cancel();
                }
            }
        };

        // The first tick runs at once, then one every 50 ms on the Timer's own thread.
        timer.schedule(timerTask, 0, 50);
    }


    @TargetApi(Build.VERSION_CODES.M)
    public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {


        /**
         * Only lockout is handled here; every other error code falls through with just the
         * superclass call.
         */
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            // On lockout the sensor refuses further tries,
            // so after one second the user is sent to passcode entry.
            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {//尝试次数过多，系统禁止指纹请求
                tipsTv.setText(getString(R.string.Toomanyattempts));
                fingerprintIv.setImageDrawable(getResources().getDrawable(R.mipmap.icon_android));
                if (timer != null) {
                    timer.cancel();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The launcher's "class" extra is copied into the inherited intent field
                        // before navigateTo. UnLockActivity reads a "class" extra to choose where
                        // to go after the passcode.
                        intent.putExtra("class", getIntent().getStringExtra("class"));
                        navigateTo(UnLockActivity.class, null);
                        finish();

                    }
                }, 1000);

            }
        }

        /**
         * Called for a touch that was read but not matched; the request keeps listening. The
         * passcode link becomes visible and the tip turns red.
         */
        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            // 指纹认证失败
            showTouchAnimation(2);
            enterCodeTv.setVisibility(View.VISIBLE);
            tipsTv.setTextColor(Color.rgb(239, 116, 116));
            failCount++;
            if (failCount != 5) {// 第5次失败时不更新提示
                tipsTv.setText(getString(R.string.Fingerprintnotrecognized));
            }

        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            super.onAuthenticationHelp(helpCode, helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            // 指纹确认
            showTouchAnimation(3);
            // 改变textview的内容。
            tipsTv.setTextColor(Color.rgb(49, 201, 67));
            tipsTv.setText(getString(R.string.Fingerprintrecognized));

            // The one-second delay lets the green success state show before the screen leaves.
            // Because the animation runs about 1.1 s, the timer may still be going here, hence the
            // cancel.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateAfterSuccess();
                    if (timer != null) {
                        timer.cancel();
                    }

                }
            }, 1000);
        }
    }

    /**
     * Every finish, from any path here, plays the same fade-out transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.default_anim_first,
                android.R.anim.fade_out);
    }

    /**
     * Every key press is reported as consumed, so Activity's default key handling is skipped on
     * this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.entercode_tv:
                // The passcode route carries the same "class" extra as the lockout route, so
                // UnLockActivity makes the same choice of destination either way.
                intent.putExtra("class", getIntent().getStringExtra("class"));
                navigateTo(UnLockActivity.class, null);

                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the touch animation and drops pending delayed navigation so neither can run after
        // the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The activity never survives a pause; it finishes as soon as it leaves the foreground, and
        // the sensor stops listening for it.
        authCancel.cancel();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because onPause finishes the activity, this reset runs in practice only on the first
        // resume.
        tipsTv.setText(getText(R.string.Presstouchsensortoverifyfingerprint));
        enterCodeTv.setText(getText(R.string.EnterPasscode));
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.log(getClass().getName(), "指纹开始");
    }
}
