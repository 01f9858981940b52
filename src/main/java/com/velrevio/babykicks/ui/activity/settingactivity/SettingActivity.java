/*
 * Hosts one settings page in the mysetting_layout container, chosen by the "fragment" intent
 * extra: 0 profile, 2 daily reminder, 3 language, 5 in-app purchase. Each page sets the title and
 * keeps its string id, so onLanguageChanged can redraw the title when LanguageFragment reports a
 * change; the listener is added in initSettings and removed in onDestroy. initSettings uses
 * titleText, which initAds assigns, so initAds must run first. finish is overridden, so leaving
 * the daily reminder page while notifications are off shows a note dialog instead of closing.
 */
package com.velrevio.babykicks.ui.activity.settingactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.period.DailyReminderFragment;
import com.velrevio.babykicks.period.LanguageFragment;
import com.velrevio.babykicks.period.PeriodSettingsFragment;
import com.velrevio.babykicks.period.PurchaseFragment;
import com.velrevio.babykicks.util.AppUtils;
import com.velrevio.babykicks.customview.CenterText;
import com.velrevio.babykicks.ui.activity.BaseActivity;

public class SettingActivity extends BaseActivity implements LanguageFragment.LanguageChangeListener {
    FrameLayout adLayout,settingLayout;
    ImageView backIcon;
    LinearLayout statusLayout;
    TextView titleText,dialogTitle,dialogOkButton;
    CenterText dialogMessage;
    /**
     * Only the four pages in showFragment set titleResId; fragmentType keeps the intent extra for
     * onActivityResult.
     */
    int titleResId,fragmentType;
    AlertDialog dialog;
    PurchaseFragment purchaseFragment;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    @Override
    public void initSettings(){
        super.initSettings();
        fragmentManager=getSupportFragmentManager();
        // Kept in a field so that the instance shown for mode 5 is the one onActivityResult
        // forwards results to.
        purchaseFragment=new PurchaseFragment();
       fragmentType=getIntent().getIntExtra("fragment",0);
        showFragment(fragmentType);
        LanguageFragment.addLanguageListener(this);
        initDialog();

    }
    @Override
    public void initAds(){
        super.initAds();
        adLayout=findViewById(R.id.ad_flayout);
        backIcon=findViewById(R.id.back_iv);
        statusLayout=findViewById(R.id.setactstatus_layout);
        settingLayout=findViewById(R.id.mysetting_layout);
        titleText=findViewById(R.id.title_tv);
        backIcon.setOnClickListener(this);
        applyStatusBarPadding(statusLayout);

    }

    /**
     * Builds the notification note dialog once; OK only dismisses it and leaves the activity open.
     */
    private void initDialog(){
        View dialogView= LayoutInflater.from(this).inflate(R.layout.notificationdialoglayout, null);
        dialogOkButton=    dialogView.findViewById (R.id.sucessok_tv);
        dialogTitle= dialogView.findViewById (R.id.sucesstitle_tv);
        dialogMessage= dialogView.findViewById (R.id.sucessmessage_tv);
        dialogTitle.setText(getString(R.string.Note));
        dialogMessage.setText(getString(R.string.NotificationisOFF));
        dialogOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder
                (this, R.style.dialog);
        builder.setView(dialogView);
        dialog = builder.create();

    }


    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()){
            // Back goes through the overridden finish, so the notification dialog can hold it.
            case R.id.back_iv:

                finish();
                break;


        }

    }


    @Override
    public void onLanguageChanged(int lang) {

        titleText.setText(getString(titleResId));
    }

    private void showDialogSized(AlertDialog dialog) {
        dialog.show();
        // The size is set after show(). On a 1080 by 1920 display the dialog becomes 864 by 960
        // pixels.
        Display display = getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        // 80% of the display width
        layoutParams.width = (int) (0.8 * display.getWidth());

        // 50% of the display height
        layoutParams.height = (int) (0.5 * display.getHeight());

        dialog.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void finish() {
        Fragment fragmentNow = fragmentManager.findFragmentById(R.id.mysetting_layout);
        // Matches by class name. While the reminder page is shown and notifications are off, the
        // dialog appears and the activity stays open, and each later finish shows the dialog again
        // until notifications are on.
        if (fragmentNow!=null&&fragmentNow.getClass().getName().equals(DailyReminderFragment.class.getName())) {
            if (!AppUtils.areNotificationsEnabled(getBaseContext())) {


                showDialogSized(dialog);

            } else {super.finish();}

        }
        else {super.finish();}

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the purchase page receives results, and only when this activity was opened in mode
        // 5.
        if (fragmentType==5){purchaseFragment.onActivityResult(requestCode,resultCode,data); }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener registered in initSettings, so LanguageFragment stops calling back
        // into this destroyed activity.
        LanguageFragment.removeLanguageListener(this);
    }
    @Override
    public int getLayoutId() {
        return R.layout.mysettinglayout;
    }


    private void showFragment(int fragmentMode){

        fragmentTransaction = fragmentManager.beginTransaction();
        // Only modes 0, 2, 3 and 5 add a fragment; any other value commits nothing and leaves the
        // title and titleResId unset.
        switch (fragmentMode){
            case 2:
                fragmentTransaction.replace(R.id.mysetting_layout, new DailyReminderFragment());
                fragmentTransaction.commit();
                titleText.setText(getString(R.string.DailyReminder));
                titleResId=R.string.DailyReminder;
                break;
            case 3:
                fragmentTransaction.replace(R.id.mysetting_layout, new LanguageFragment());
                fragmentTransaction.commit();
                titleText.setText(getString(R.string.Language));
                titleResId=R.string.Language;
                break;
            case 0:
                fragmentTransaction.replace(R.id.mysetting_layout, new PeriodSettingsFragment());
                fragmentTransaction.commit();
                titleText.setText(getString(R.string.Profile));
                titleResId=R.string.Profile;
                // The banner loads only for the profile page, and only when adHelper is set.
                if (adHelper!=null){
                    adHelper.showBanner(getApplicationContext(),null,adLayout,this);

                }
                break;
            case 5:
                fragmentTransaction.replace(R.id.mysetting_layout, purchaseFragment);
                fragmentTransaction.commit();
                titleText.setText(getString(R.string.InAppPurchase));
                titleResId=R.string.InAppPurchase;
                break;
        }

    }

}
