/*
 * Checks a passcode typed on a NumberKeyboardView against the value stored under "passCode" in the
 * "babykicks" shared preferences. Key presses build up passcodeBuilder to four characters, and an
 * indicator image shows how many have been entered. At four characters the entry is compared: a
 * match unlocks the screen, and a mismatch clears it with a message. On unlock, a "class" extra
 * naming WelcomeActivity or FingerprintActivity opens MainActivity before the activity finishes.
 * The keyboard slides in 300 ms after resume, and stopping the activity finishes it.
 */
package com.velrevio.babykicks.ui.activity.lockactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.util.LogUtil;
import com.velrevio.babykicks.util.DatabaseManager;
import com.velrevio.babykicks.customview.NumberKeyboardView;
import com.velrevio.babykicks.ui.activity.BaseActivity;
import com.velrevio.babykicks.ui.activity.MainActivity;
import com.velrevio.babykicks.ui.activity.WelcomeActivity;

public class UnLockActivity extends BaseActivity {
    NumberKeyboardView keyboardView;
    ImageView passcodeIconIv;//密码位数图片
    TextView remindTv;//提示密码不一致
    StringBuilder passcodeBuilder;//密码
    String passCode;//passcode
    SharedPreferences passcodePrefs;


    private void setKeyboardListener() {
        keyboardView.setOnNumberClickListener(new NumberKeyboardView.OnNumberClickListener() {
            @Override
            public void onNumberDelete() {
                // Delete on an empty entry does nothing. Otherwise the indicator drops to the
                // remaining count.
                if (passcodeBuilder.length() > 0) {
                    passcodeBuilder.deleteCharAt(passcodeBuilder.length() - 1);
                    if (passcodeBuilder.length() == 1) {
                        passcodeIconIv.setImageResource(R.drawable.passcode_icon_1_2x);
                    } else if (passcodeBuilder.length() == 2) {
                        passcodeIconIv.setImageResource(R.drawable.passcode_icon_2_2x);
                    } else if (passcodeBuilder.length() == 3) {
                        passcodeIconIv.setImageResource(R.drawable.passcode_icon_3_2x);
                    } else if (passcodeBuilder.length() == 0) {
                        passcodeIconIv.setImageResource(R.drawable.passcode_icon_0_2x);
                    }

                }

            }

            @Override
            public void onNumberReturn(String text) {
                // Once four characters are held, further presses are ignored until the entry is
                // cleared.
                if (passcodeBuilder.length() < 4)
                    passcodeBuilder.append(text);

                else {
                    return;
                }

                if (passcodeBuilder.length() == 1) {
                    // The first character of a new attempt clears any earlier mismatch message.
                    remindTv.setText("");
                    passcodeIconIv.setImageResource(R.drawable.passcode_icon_1_2x);
                } else if (passcodeBuilder.length() == 2) {
                    passcodeIconIv.setImageResource(R.drawable.passcode_icon_2_2x);
                } else if (passcodeBuilder.length() == 3) {
                    passcodeIconIv.setImageResource(R.drawable.passcode_icon_3_2x);
                } else if (passcodeBuilder.length() == 4) {
                    passcodeIconIv.setImageResource(R.drawable.passcode_icon_4_2x);
                    // 比较passcode
                    if (passcodeBuilder.toString().equals(passCode)) {
                        navigateOnUnlock();
                    } else {
                        // For example, with "1235" stored, typing 1, 2, 3, 4 fails on the fourth
                        // key. The builder empties, the indicator returns to zero, and the message
                        // appears until the next key.
                        passcodeBuilder.delete(0, passcodeBuilder.length());
                        passcodeIconIv.setImageResource(R.drawable.passcode_icon_0_2x);
                        remindTv.setText(getString(R.string.Thepasscodedoesnotmatchtryagain));

                    }
                }
            }
        });

    }

    /**
     * A missing "class" extra, or any other value, just finishes and returns to whatever screen
     * lies beneath.
     */
    private void navigateOnUnlock() {
        if (getIntent().getStringExtra("class") != null) {
            //  跳转到 MainActivity
            if (getIntent().getStringExtra("class").equals(WelcomeActivity.class.getName()) || getIntent().getStringExtra("class").equals(FingerprintActivity.class.getName())) {
                navigateTo(MainActivity.class, null);
                overridePendingTransition(R.anim.default_anim_first,
                        android.R.anim.fade_out);

            }
        }

        finish();

    }

    /**
     * The animation runs only while the keyboard is GONE, so once shown it is not animated again
     * on later resumes.
     */
    private void showKeyboardAnimation() {
        if (keyboardView.getVisibility() == View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.up_out);
            keyboardView.startAnimation(animation);
            keyboardView.setVisibility(View.VISIBLE);
        }
    }


    //  初始化一些数据
    @Override
    public void initSettings() {
        super.initSettings();
        DatabaseManager.getInstance(getBaseContext());
        passcodePrefs = getSharedPreferences("babykicks",
                Context.MODE_PRIVATE);
        passcodeBuilder = new StringBuilder();
        // setKeyboardListener dereferences keyboardView, so this relies on initAds having assigned
        // the view first.
        setKeyboardListener();
        // With nothing stored, the passcode defaults to an empty string.
        passCode = passcodePrefs.getString("passCode",
                "");

    }

    // 初始化界面
    @Override
    public void initAds() {
        keyboardView = findViewById(R.id.passcode_keyboardview);
        passcodeIconIv = findViewById(R.id.setcode_iv);
        remindTv = findViewById(R.id.unlockremind_tv);
    }

    @Override
    public int getLayoutId() {
        return R.layout.unlocklayout;
    }


    /**
     * Both the unlock path and onStop leave through this override, so each plays the fade-out
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.default_anim_first,
                android.R.anim.fade_out);

    }

    /**
     * Every key press is consumed, so Activity's default key handling is skipped and the lock
     * stays in place.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.log(getClass().getName(), "unlockPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The 300 ms wait happens off the main thread, and the view change is posted back with
        // runOnUiThread because views may only be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showKeyboardAnimation();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    public void onStop() {
        // Leaving the screen ends the lock; it does not wait in the back stack to be resumed.
        super.onStop();
        LogUtil.log(getClass().getName(), "unlockStop");
        finish();
    }
}
