/*
 * Runs one step of the passcode flows on a four-digit keypad screen, chosen by the integer extra
 * "act" and an optional "passcode" extra that holds a value to confirm. initSettings reads both
 * and sets the title, initAds binds the views and the keypad listener, and onResume slides the
 * keypad in after a short delay. Each digit fills inputBuffer and the dot image. The fourth digit
 * either confirms against the carried passcode or calls verifyPasscode. Steps chain by finishing
 * this screen and starting a new one with a new "act", for example 2, then 3, then 6 when changing
 * a passcode.
 */
package com.velrevio.babykicks.ui.activity.settingactivity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.customview.NumberKeyboardView;
import com.velrevio.babykicks.ui.activity.BaseActivity;

public class PasscodRepeatActivity extends BaseActivity {

    //region Member Variables ====================================================================================
    TextView titleTv;
    TextView cancelTv;
    TextView errorRemindTv;
    /**
     * Digits typed so far, at most four; its length picks which passcode_icon image is shown.
     */
    StringBuilder inputBuffer;
    ImageView setCodeIv;
    NumberKeyboardView keyboardView;
    LinearLayout repeatStatusLayout;
    /**
     * Passcode carried from the previous step for confirmation; it stays null when the extra is
     * absent or empty, and then the fourth digit goes to verifyPasscode instead.
     */
    String passcode;
    /**
     * Step selector from the "act" extra; showTitleForMode and the two checking paths decide what
     * each value does.
     */
    int mode;
    //endregion  Member Variables =================================================================================

    //region Override Methods ====================================================================================
    @Override
    public void initSettings() {
        super.initSettings();
        inputBuffer = new StringBuilder();
        Bundle bundle = getIntent().getExtras();
        // An empty passcode string is treated like a missing one, so passcode stays null.
        if(bundle.getString("passcode")!=null && ! bundle.get("passcode").toString().isEmpty()){
            passcode = bundle.getString("passcode");
        }
        mode = bundle.getInt("act");
        // Sets titleTv and, for mode 5, errorRemindTv, so those views must already be bound when
        // this runs.
        showTitleForMode(mode);

    }

    @Override
    public void initAds() {
        super.initAds();
        //region Assign view
        keyboardView = findViewById(R.id.passcode_keyboardview);
        repeatStatusLayout = findViewById(R.id.repeatactstatus_layout);
        titleTv = findViewById(R.id.title_tv);
        cancelTv = findViewById(R.id.cancel_tv);
        setCodeIv = findViewById(R.id.setcode_iv);
        errorRemindTv = findViewById(R.id.errorremind_tv);
        //endregion
        //region Setup view
        applyStatusBarPadding(repeatStatusLayout);
        cancelTv.setOnClickListener(this);
        setupKeyboardListener();
        //endregion
    }

    @Override
    public int getLayoutId() {
        return R.layout.passcoderepeatlayout;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cancel_tv:
                finish();
                break;

        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Waits 300 ms on a background thread, then switches back to the UI thread, because views
        // may only be touched there.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(300);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showKeyboardAnimated();                           
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }
    //endregion  Override Methods =================================================================================

    private void setupKeyboardListener(){
        keyboardView.setOnNumberClickListener(new NumberKeyboardView.OnNumberClickListener() {
            @Override
            public void onNumberReturn(String number) {
                // Digits after the fourth are ignored until one is deleted.
                if(inputBuffer.length()<4){
                    inputBuffer.append(number);
                    if(inputBuffer.length()==1){
                        // Typing the first digit clears any error message left from an earlier
                        // mismatch.
                        errorRemindTv.setText("");
                        setCodeIv.setImageResource(R.drawable.passcode_icon_1_2x);
                    }else if(inputBuffer.length()==2){
                        setCodeIv.setImageResource(R.drawable.passcode_icon_2_2x);
                    }else if(inputBuffer.length()==3){
                        setCodeIv.setImageResource(R.drawable.passcode_icon_3_2x);
                    }else if(inputBuffer.length()==4){
                        setCodeIv.setImageResource(R.drawable.passcode_icon_4_2x);
                        if(passcode!=null){
                            // On a match, autolock is turned on by writing zAutolock 1 and the
                            // confirmed code is stored, committed synchronously before the screen
                            // closes.
                            if(inputBuffer.toString().equals(passcode)){
                                prefsEditor.putInt("zAutolock",1);
                                prefsEditor.putString("passCode",inputBuffer.toString());
                                prefsEditor.commit();
                                finish();
                            }else{
                                // On a mismatch, mode 6 restarts the set step as mode 5, which
                                // shows the mismatch message, and mode 4 opens PasscodeActivity
                                // with act 4. Any other mode sets zAutolock to 1 without storing a
                                // code and opens PasscodeActivity.
                                if(mode==4 || mode==6){
                                    if(mode==6){
                                        // Finishing before starting the new instance keeps the
                                        // failed confirmation screen off the back stack.
                                        finish();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("act",5);
                                        navigateTo(PasscodRepeatActivity.class,bundle);
                                        overridePendingTransition(R.anim.leftin,R.anim.leftout);
                                    }else if(mode==4){
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("act",4);
                                        navigateTo(PasscodeActivity.class,bundle);
                                        overridePendingTransition(R.anim.leftin,R.anim.leftout);
                                        // Closes this screen 400 ms after starting
                                        // PasscodeActivity instead of at once, unlike the mode 6
                                        // branch.
                                        new Thread(new Runnable() {
                                            public void run() {
                                                try {
                                                    Thread.sleep(400);
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            finish();
                                                        }
                                                    });
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    }
                                }else{
                                    prefsEditor.putInt("zAutolock",1);
                                    prefsEditor.commit();
                                    finish();
                                    navigateTo(PasscodeActivity.class,null);
                                    overridePendingTransition(R.anim.leftin,R.anim.leftout);
                                }

                            }
                        }else{
                            verifyPasscode();
                        }
                    }

                }
            }

            @Override
            public void onNumberDelete() {
                // Deleting on an empty buffer does nothing. After a delete the length runs from 0
                // to 3, so no branch for 4 is needed; for example, 3 digits and a delete leave
                // length 2, which shows passcode_icon_2_2x.
                if(inputBuffer.length()>0){
                    inputBuffer.deleteCharAt(inputBuffer.length()-1);
                    if(inputBuffer.length()==1){
                        setCodeIv.setImageResource(R.drawable.passcode_icon_1_2x);
                    }else if(inputBuffer.length()==2){
                        setCodeIv.setImageResource(R.drawable.passcode_icon_2_2x);
                    }else if(inputBuffer.length()==3){
                        setCodeIv.setImageResource(R.drawable.passcode_icon_3_2x);
                    }else if(inputBuffer.length()==0){
                        setCodeIv.setImageResource(R.drawable.passcode_icon_0_2x);
                    }
                }
            }
        });

    }

    /**
     * Modes 0, 4 and 6 share the re-enter title, and modes 3 and 5 share the set title; a value
     * outside 0 to 6 leaves the title unchanged.
     */
    private void showTitleForMode(int mode){
        if (mode==1){
            titleTv.setText(getString(R.string.TurnPasscodeOff));
        }else if(mode==2){
            titleTv.setText(getString(R.string.OldPasscode));
        }else if(mode==0){
            titleTv.setText(getString(R.string.ReenterPasscode));
        }else if(mode==3){
            titleTv.setText(getString(R.string.SetPasscode));
        }else if(mode==4){
            titleTv.setText(getString(R.string.ReenterPasscode));
        }else if(mode==5){
            titleTv.setText(getString(R.string.SetPasscode));
            errorRemindTv.setText(getString(R.string.Thepasscodedoesnotmatchtryagain));
        }else if(mode==6){
            titleTv.setText(getString(R.string.ReenterPasscode));
        }
    }

    /**
     * Runs when the fourth digit arrives with no passcode to confirm. Modes 1 and 2 compare the
     * buffer with the stored passCode preference, and modes 3 and 5 move on without checking.
     */
    private void verifyPasscode(){
        String code = prefs.getString("passCode","");

        if(mode==1){
            if(inputBuffer.toString().equals(code)){
                // A correct code in mode 1 turns autolock off and clears the stored code.
                prefsEditor.putInt("zAutolock",0);
                prefsEditor.putString("passCode","");
                prefsEditor.commit();
                finish();
            }else{
                // A wrong code empties the buffer, resets the dots to zero and shows the mismatch
                // message, so the user can retry on the same screen.
                inputBuffer.delete(0,inputBuffer.length());
                setCodeIv.setImageResource(R.drawable.passcode_icon_0_2x);
                errorRemindTv.setText(getString(R.string.Thepasscodedoesnotmatchtryagain));
            }
        }else if(mode==2){
            if(inputBuffer.toString().equals(code)){
                finish();
                Bundle bundle = new Bundle();
                // A correct old code moves on to mode 3, where the new code is chosen.
                bundle.putInt("act",3);
                navigateTo(PasscodRepeatActivity.class,bundle);
            }else{
                inputBuffer.delete(0,inputBuffer.length());
                setCodeIv.setImageResource(R.drawable.passcode_icon_0_2x);
                errorRemindTv.setText(getString(R.string.Thepasscodedoesnotmatchtryagain));
            }
        }else if(mode==3 || mode==5){
            finish();
            Bundle bundle = new Bundle();
            bundle.putInt("act",6);
            bundle.putString("passcode",inputBuffer.toString());
            navigateTo(PasscodRepeatActivity.class,bundle);
        }
    }


    private void showKeyboardAnimated(){
        // Animates only while the keypad is still hidden, so later resumes do not replay it.
        if(keyboardView.getVisibility()==View.GONE){
            Animation keyboardInAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.up_out);
            keyboardView.startAnimation(keyboardInAnim);
            keyboardView.setVisibility(View.VISIBLE);
        }
    }
}
