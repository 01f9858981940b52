/*
 * Runs the passcode screen: depending on the stored "zAutolock" mode it shows either the view for
 * setting a new passcode or the passcode settings view, takes four digits from a
 * NumberKeyboardView and hands them on to PasscodRepeatActivity. initAds binds views and listeners
 * and, through initFingerprintSwitch, opens the "babykicks" SharedPreferences. initSettings then
 * reads those preferences and fills the lock-time picker, so initAds must run first. A bottom
 * PopupWindow holds a non-looping picker whose choice is saved to "lockTime" in milliseconds, and
 * a switch saves "useFingerprint". Every hand-off to the repeat screen carries an "act" code and
 * finishes this activity shortly after.
 */
package com.velrevio.babykicks.ui.activity.settingactivity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.customview.NumberKeyboardView;
import com.velrevio.babykicks.ui.activity.BaseActivity;
import com.suke.widget.SwitchButton;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class PasscodeActivity  extends BaseActivity implements View.OnClickListener {
    TextView errorText,cancelText,titleText;
    LinearLayout needPasscodeLayout,havePasscodeLayout;
    LinearLayout noPasscodeLayout,backLayout;
    LinearLayout passcodeStatusLayout;
    ImageView passcodeIcon;
    LoopView lockTimePicker;
    /**
     * Digits typed so far; it never grows past four because onNumberReturn appends only while the
     * length is below 4.
     */
    StringBuilder passcodeInput;
    TextView  passcodeText,closeCodeText,changeCodeText;
    /**
     * Parallel lists: the label at index i describes the delay at index i of lockTimeValues, in
     * milliseconds, and one picker index selects both.
     */
    List<String> lockTimeLabels;
    List<Long> lockTimeValues;
    /**
     * Read from "zAutolock": 0 shows the set-passcode view and opens the keyboard on resume, 1
     * shows the settings view, and any other value changes neither layout.
     */
    int autoLockMode;
    SwitchButton fingerprintSwitch;
    LinearLayout touchIdLayout;
    /**
     * Last picker index chosen on this screen; only the picker listener writes it.
     */
    int selectedIndex;
    View popupView;
    NumberKeyboardView keyboard;
    private PopupWindow popupWindow;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Reports whether fingerprint hardware is detected; any exception from the service lookup or
     * the hardware query yields false, which hides the Touch ID row.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isFingerprintHardwarePresent() {
        try {
            FingerprintManager fm = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            return fm.isHardwareDetected();
        }catch (Exception ex){

            return false;
        }
    }

    @Override
    public void initSettings(){
        super.initSettings();
        passcodeInput=new StringBuilder();
        // preferences is assigned in initFingerprintSwitch, which initAds calls, so this read
        // depends on initAds having run.
        autoLockMode=preferences.getInt("zAutolock",0);

        lockTimeLabels=new ArrayList<>();
        lockTimeValues=new ArrayList<>();
        lockTimeLabels.add(getString(R.string.Immediately));
        lockTimeLabels.add(String.format(getString(R.string.Afterminute),1,getString(R.string.minute)));
        lockTimeLabels.add(String.format(getString(R.string.Afterminute),2,getString(R.string.minutes)));
        lockTimeLabels.add(String.format(getString(R.string.Afterminute),5,getString(R.string.minutes)));
        lockTimeLabels.add(String.format(getString(R.string.Afterminute),10,getString(R.string.minutes)));
        lockTimeLabels.add(String.format(getString(R.string.Afterminute),15,getString(R.string.minutes)));
        lockTimeLabels.add(String.format(getString(R.string.Afterminute),30,getString(R.string.minutes)));
        lockTimeLabels.add(String.format(getString(R.string.Afterminute),1,getString(R.string.hour)));

        // Milliseconds matching each label above. The (long) cast applies to the first factor, so
        // 2*60000 is computed as a long, 120000.
        lockTimeValues.add((long) 0);
        lockTimeValues.add((long) 60000);
        lockTimeValues.add((long) 2*60000);
        lockTimeValues.add((long) 5*60000);
        lockTimeValues.add((long) 10*60000);
        lockTimeValues.add((long) 15*60000);
        lockTimeValues.add((long) 30*60000);
        lockTimeValues.add((long) 60*60000);

        lockTimePicker.setItems(lockTimeLabels);

        if (autoLockMode==0){

            // An incoming "act" of 4, the same code this screen sends with a freshly typed
            // passcode, shows the mismatch message above the set-passcode view.
            if(getIntent().getExtras()!=null){
                if(getIntent().getExtras().getInt("act")==4){
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.Thepasscodedoesnotmatchtryagain));
                }
            }

            noPasscodeLayout.setVisibility(View.VISIBLE);
            havePasscodeLayout.setVisibility(View.GONE);
            backLayout.setVisibility(View.INVISIBLE);
            cancelText.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.SetPasscode));

        }else if(autoLockMode==1){

            noPasscodeLayout.setVisibility(View.GONE);
            havePasscodeLayout.setVisibility(View.VISIBLE);
            backLayout.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.INVISIBLE);
            titleText.setText(getString(R.string.PasscodeSetting));
        }

        // Selects the picker row whose value equals the stored "lockTime", which defaults to 0 and
        // so to row 0, Immediately. A stored 300000 matches index 3 and shows the 5-minute label;
        // a value not in the list leaves the picker at its default and the text unchanged.
        for (int i=0;i<lockTimeValues.size();i++){

            if (preferences.getLong("lockTime",0)==lockTimeValues.get(i)){
                lockTimePicker.setInitPosition(i);
                passcodeText.setText(lockTimeLabels.get(i));
                break;
            }
        }



    }

    @Override
    public int getLayoutId() {
        return R.layout.mypasscodelayout;
    }

    @Override
    public void initAds(){
        super.initAds();
        errorText=findViewById(R.id.errorpasscode_tv);
        needPasscodeLayout=findViewById(R.id.needpasscode_layout);
        passcodeStatusLayout=findViewById(R.id.passcodeactstatus_layout);
        havePasscodeLayout=findViewById(R.id.havepasscode_layout);
        noPasscodeLayout=findViewById(R.id.nopasscode_layout);
        backLayout=findViewById(R.id.back_layout);
        touchIdLayout=findViewById(R.id.touchid_layout);
        keyboard=findViewById(R.id.passcode_keyboardview);
        fingerprintSwitch=findViewById(R.id.touchid_swb);
        cancelText=findViewById(R.id.cancel_tv);
        titleText=findViewById(R.id.title_tv);
        passcodeIcon=findViewById(R.id.setcode_iv);
        passcodeText=findViewById(R.id.passcode_tv);
        closeCodeText=findViewById(R.id.closecode_tv);
        changeCodeText=findViewById(R.id.changecode_tv);
        LayoutInflater inflater=getLayoutInflater();
        popupView=inflater.inflate(R.layout.setpasswcodeupwindowlayout, null);
        lockTimePicker=popupView.findViewById(R.id.passcode_lpv);

        cancelText.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        needPasscodeLayout.setOnClickListener(this);
        noPasscodeLayout.setOnClickListener(this);
        closeCodeText.setOnClickListener(this);
        changeCodeText.setOnClickListener(this);
        applyStatusBarPadding(passcodeStatusLayout);


        initLockTimePicker();
        initKeyboardListener();
        initFingerprintSwitch();



    }

    @Override
    public void onResume(){
        super.onResume();
        // Waits 300 ms off the UI thread, then opens the keyboard on the UI thread, and only in
        // the set-passcode mode. An interrupt cuts the wait short, and the keyboard still opens.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    Thread.sleep(300);
                } catch (InterruptedException e) {e.printStackTrace();
                }
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (autoLockMode==0){
                                showKeyboard();

                            }

                        }
                    });

                }catch (Exception ex){}
            }
        });
        t.start();


    }


    @Override
    public void onDestroy() {
        // The auto-lock delay popup goes with the screen.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.cancel_tv:
                finish();
                break;
            case R.id.back_layout:
                finish();
                break;
            // Opens or closes the lock-time popup; opening it also hides the keyboard.
            case R.id.needpasscode_layout:
                togglePopup();

                break;
            case R.id.nopasscode_layout:

                // Brings the keyboard back and closes an open popup, the reverse of togglePopup,
                // which hides the keyboard when the popup opens.
                showKeyboard();
                if (popupWindow!=null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                break;
            case R.id.closecode_tv:

                // act 1 comes from the close-code text and act 2 from the change-code text; unlike
                // act 4, no passcode string is attached.
                Bundle bundleClose=new Bundle();
                bundleClose.putInt("act",1);
                goToRepeatPasscode(bundleClose);
                break;
            case R.id.changecode_tv:

                Bundle bundleChange=new Bundle();
                bundleChange.putInt("act",2);
                goToRepeatPasscode(bundleChange);
                break;


        }
    }

    private void initLockTimePicker(){
        lockTimePicker.setTextSize(18);
        lockTimePicker.setNotLoop();
        lockTimePicker.setListener( new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {

                // Each pick is saved at once with commit(), which writes synchronously, so the
                // chosen delay is stored even if the screen finishes right after.
                selectedIndex=index;
                passcodeText.setText(lockTimeLabels.get(index));
                editor.putLong("lockTime",lockTimeValues.get(index));
                editor.commit();

            }
        });
    }


    private void initKeyboardListener() {
        keyboard.setOnNumberClickListener(new NumberKeyboardView.OnNumberClickListener() {

            @Override
            public void onNumberReturn(String number) {
                // Digits beyond the fourth are ignored. The icon follows the count, and the first
                // digit also clears any error text. On the fourth digit, for example after 1, 2,
                // 3, 4, the string "1234" goes to the repeat screen with act 4.
                if (passcodeInput.length() < 4) {

                    passcodeInput.append(number);

                    if (passcodeInput.length() == 1) {
                        errorText.setText("");
                        passcodeIcon.setImageResource(R.drawable.passcode_icon_1_2x);
                    } else if (passcodeInput.length() == 2) {
                        passcodeIcon.setImageResource(R.drawable.passcode_icon_2_2x);
                    } else if (passcodeInput.length() == 3) {
                        passcodeIcon.setImageResource(R.drawable.passcode_icon_3_2x);
                    } else if (passcodeInput.length() == 4) {
                        passcodeIcon.setImageResource(R.drawable.passcode_icon_4_2x);
                        Bundle b=new Bundle();
                        b.putString("passcode",passcodeInput.toString());
                        b.putInt("act",4);
                        goToRepeatPasscode(b);


                    }
                }

            }



            @Override
            public void onNumberDelete() {
                // Deleting with no input does nothing; otherwise the last digit is removed and the
                // icon is redrawn for the new count, 0 to 3.
                if (passcodeInput.length() > 0) {
                    passcodeInput.deleteCharAt(passcodeInput.length() - 1);

                    if (passcodeInput.length() == 1) {
                        passcodeIcon.setImageResource(R.drawable.passcode_icon_1_2x);
                    } else if (passcodeInput.length() == 2) {
                        passcodeIcon.setImageResource(R.drawable.passcode_icon_2_2x);
                    } else if (passcodeInput.length() == 3) {
                        passcodeIcon.setImageResource(R.drawable.passcode_icon_3_2x);
                    } else if (passcodeInput.length() == 0) {
                        passcodeIcon.setImageResource(R.drawable.passcode_icon_0_2x);
                    }

                }

            }
        });





    }
    private void initFingerprintSwitch(){

        // The picker listener and initSettings use these fields as well, so they must be assigned
        // before either one runs.
        preferences=getSharedPreferences("babykicks", Context.MODE_PRIVATE);
        editor=preferences.edit();
        // The Touch ID row appears only on API 23 or later with detected hardware; otherwise it is
        // made INVISIBLE and still takes up its space in the layout.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && isFingerprintHardwarePresent()){
            touchIdLayout.setVisibility(View.VISIBLE); }
        else {
            touchIdLayout.setVisibility(View.INVISIBLE);
        }

        // The stored state is applied before the listener is attached, so restoring it does not
        // write back to preferences.
        if (preferences.getBoolean("useFingerprint",false)){
            fingerprintSwitch.setChecked(true);
        }else {fingerprintSwitch.setChecked(false);}


        fingerprintSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                if (isChecked){editor.putBoolean("useFingerprint",true);}
                else {editor.putBoolean("useFingerprint",false);}
                editor.commit();

            }
        });



    }
    /**
     * Passes the class and bundle to navigateTo, then finishes this activity 400 ms later on the
     * UI thread. An interrupt during the wait skips the finish and only prints the stack trace.
     */
    private void goToRepeatPasscode(Bundle bundle){
        navigateTo(PasscodRepeatActivity.class,bundle);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(400);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } catch (InterruptedException e) {e.printStackTrace();}
            } });
        t.start();

    }
    private void showKeyboard(){
        // Animates only when the keyboard is GONE, so repeated calls, such as onResume followed by
        // a tap, don't restart the animation.
        if (keyboard.getVisibility()==View.GONE){
            Animation keyboardInAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.up_out);
            keyboard.startAnimation(keyboardInAnim);
            keyboard.setVisibility(View.VISIBLE);

        }
    }

    private void hideKeyboard(){
        // Acts only on a visible keyboard, so hiding it twice plays the animation once.
        if (keyboard.getVisibility()==View.VISIBLE){
            Animation keyboardOutAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.down_in);
            keyboard.startAnimation(keyboardOutAnim);
            keyboard.setVisibility(View.GONE);
        }
    }



    private void togglePopup() {
        // The popup is built on first use and then reused; it spans the full width and wraps the
        // picker's height.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(
                    popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            popupWindow.setAnimationStyle(R.style.PopupAnimation);

        }



        // Toggle the popup window
        if (popupWindow.isShowing()) {

            // If the popup window is already showing, hide it
            popupWindow.dismiss();

        } else {
            // If the popup window is not showing, show it

            popupWindow.showAtLocation(
                    passcodeText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    0, 0
            );
            // Opening the popup hides the keyboard, and closing the popup does not bring it back.
            hideKeyboard();

        }
    }
}
