/*
 * Main tabbed screen that holds four fragments (home, history, tips, settings) in one container.
 * initAds, which BaseActivity.onCreate calls, does the view wiring: it looks up the tab views,
 * creates the fragments, puts only home into the container, and registers the language, history
 * and rate-dialog listeners. A tab click adds that fragment on first use, hides the others, shows
 * it, recolours the tabs and counts toward an interstitial ad. onResume shows the banner and
 * decides from stored version and open counts whether to show the rate dialog. onStop updates the
 * launcher badge when the app goes to the background.
 */
package com.velrevio.babykicks.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velrevio.babykicks.MyAppLication;
import com.velrevio.babykicks.R;
import com.velrevio.babykicks.history.HistoryFragment;
import com.velrevio.babykicks.history.HomeFragment;
import com.velrevio.babykicks.history.SettingsFragment;
import com.velrevio.babykicks.history.TipsFragment;
import com.velrevio.babykicks.period.LanguageFragment;
import com.velrevio.babykicks.util.AdManager;
import com.velrevio.babykicks.util.BadgeManager;
import com.velrevio.babykicks.util.DatabaseManager;
import com.velrevio.babykicks.util.KeyboardUtils;
import com.velrevio.babykicks.util.LogUtil;
import com.velrevio.babykicks.util.AppUtils;
import com.velrevio.babykicks.constant.Constants;

public class MainActivity extends BaseActivity implements LanguageFragment.LanguageChangeListener, HistoryFragment.Callback {

    FragmentManager fragmentManager;
    /**
     * Reassigned for the first home transaction and again on every click. A committed transaction
     * is never reused.
     */
    FragmentTransaction fragmentTransaction;
    FrameLayout myFragmentContainer;

    LinearLayout homeLayout, historyLayout, tipsLayout, settingLayout;
    TextView homeText, historyText, tipsText, settingText;
    ImageView homeIcon, historyIcon, tipsIcon, settingIcon;
    /**
     * All four are created in initAds, and onClick recreates one only if it is null. onStop and
     * onActivityResult rely on homeFragment and settingFragment being set.
     */
    Fragment homeFragment, historyFragment, tipsFragment, settingFragment;
    FrameLayout adLayout;
    androidx.appcompat.app.AlertDialog rateDialog;
    View rateView;
    TextView rateMessageText, rateNowButton, rateLaterButton, rateNoButton;

    /**
     * Time in ms of the last back press that showed the exit toast. It starts at 0, so the first
     * press always shows the toast.
     */
    long lastBackPressTime;
    /**
     * Counts tab clicks between interstitial attempts; incrementAdCounter reads and resets it.
     */
    int adCounter = 0;

    /**
     * Adds a hide for every fragment created so far, including the one about to be shown. Callers
     * add show afterwards so that the later operation wins within the same transaction.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (historyFragment != null) {
            transaction.hide(historyFragment);
        }
        if (tipsFragment != null) {
            transaction.hide(tipsFragment);
        }
        if (settingFragment != null) {
            transaction.hide(settingFragment);
        }
    }

    /**
     * Builds the dialog once from a custom layout and routes its three buttons to this activity's
     * onClick. showRateDialog fills in the texts each time it runs.
     */
    private void initRateDialog() {
        rateView = getLayoutInflater().inflate(R.layout.ratedialoglayout, null);
        rateMessageText = rateView.findViewById(R.id.ratemessage_tv);
        rateNowButton = rateView.findViewById(R.id.ratenow_tv);
        rateLaterButton = rateView.findViewById(R.id.rateafter_tv);
        rateNoButton = rateView.findViewById(R.id.rateno_tv);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                this, R.style.dialog);
        builder.setView(rateView);
        rateDialog = builder.create();

        //listerner
        rateNowButton.setOnClickListener(this);
        rateLaterButton.setOnClickListener(this);
        rateNoButton.setOnClickListener(this);
    }

    /**
     * Method to update the tab selection and color, regardless of the selected tab.
     */
    private void updateTabSelection(TextView selectedTextView, ImageView selectedImageView) {
        // Reset all TextViews and ImageViews to their default states
        homeText.setTextColor(getResources().getColor(R.color.homenodatacolor));
        historyText.setTextColor(getResources().getColor(R.color.homenodatacolor));
        tipsText.setTextColor(getResources().getColor(R.color.homenodatacolor));
        settingText.setTextColor(getResources().getColor(R.color.homenodatacolor));

        homeIcon.setImageResource(R.drawable.tab_btn_home2x);
        historyIcon.setImageResource(R.drawable.tab_btn_history2x);
        tipsIcon.setImageResource(R.drawable.tab_btn_tips2x);
        settingIcon.setImageResource(R.drawable.tab_btn_settings2x);

        // Set the color of the selected TextView
        selectedTextView.setTextColor(getResources().getColor(R.color.homehtmltextcolor));

        // Set the icon of the selected ImageView
        switch (selectedImageView.getId()) {
            case R.id.homenavigation_iv:
                homeIcon.setImageResource(R.drawable.tab_btn_select_home2x);
                break;
            case R.id.historynavigation_iv:
                historyIcon.setImageResource(R.drawable.tab_btn_select_history2x);
                break;
            case R.id.tipsnavigation_iv:
                tipsIcon.setImageResource(R.drawable.tab_btn_select_tips2x);
                break;
            case R.id.setnavigation_iv:
                settingIcon.setImageResource(R.drawable.tab_btn_select_settings2x);
                break;
        }
    }

    /**
     * Method to handle the ad visibility logic based on user actions.
     */
    private void incrementAdCounter() {
        adCounter++;  // Increment the counter on each action

        // While InterstitialAdFlag is true, clicks are only counted. Once it is false, the third
        // click asks adHelper for an interstitial, and the counter takes whatever showInterstitial
        // returns. A counter already past 3 (for example 7, left from clicks while the flag was
        // true) first becomes 8, is set back to 2, and the next click reaches 3.
        if(Constants.InterstitialAdFlag == false){
            // Check if the counter has reached the threshold to show an ad (e.g., 3 clicks)
            if (adCounter == 3) {
                adCounter = adHelper.showInterstitial(MainActivity.this);
            } else if (adCounter > 3) {
                adCounter = 2;
            }
        }

    }

    /**
     * Applies the stored language first, so the strings read below come out in it. That includes
     * the app name placed into the RateMessage format.
     */
    private void showRateDialog() {
        int languageId = prefs.getInt("Language", 0);
        AppUtils.setAppLanguage(this, languageId);
        String message = String.format(getResources().getString(R.string.RateMessage), getString(R.string.app_name));
        rateMessageText.setText(message);
        rateNowButton.setText(getString(R.string.RateButton1));
        rateLaterButton.setText(getString(R.string.RateButton2));
        rateNoButton.setText(getString(R.string.RateButton3));
        rateDialog.show();

        // The window size is set after show(). Example: a 1080 × 1920 px display gives an 864 ×
        // 1536 px dialog.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = rateDialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.8); //设置宽度
        lp.height = (int) (display.getHeight() * 0.8); //設置高度
        rateDialog.getWindow().setAttributes(lp);
    }

    @Override
    public void initCustomDialog() {
        super.initCustomDialog();
        customDialog.getRightTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismissIfShowing();
                handleReward("Reward_Time", true);
            }
        });
        customDialog.getLeftTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismissIfShowing();
            }
        });
    }

    @Override
    public void initSettings() {
        super.initSettings();
        // The badge switch is stored; the badge follows it from the start, not only once Settings is built.
        BadgeManager.badgeEnabled = databaseManager.getSetting().getZBADGE() != 0;
    }

    @Override
    public void initAds(){
        super.initAds();

        if (adHelper != null) {
            // After an ad closes, the custom dialog is refilled with the upgrade texts. The
            // listener is set through a static AdManager method rather than on adHelper.
            AdManager.setCloseListener(new AdManager.AdCloseListener() {
                @Override
                public void onClosed() {
                    updateCustomDialog(getString(R.string.Timetoupgrade), getString(R.string.Removeadsandunlockprofeatures),
                            getString(R.string.Later), getString(R.string.ok));
                }
            });
        }

        LanguageFragment.addLanguageListener(this);
        HistoryFragment.setCallback(this);
        initRateDialog();

        adLayout = findViewById(R.id.ad_flayout);

        fragmentManager = getSupportFragmentManager();
        myFragmentContainer = findViewById(R.id.myFrameLayout);
        homeLayout = findViewById(R.id.homeLayout);
        historyLayout = findViewById(R.id.historyLayout);
        tipsLayout = findViewById(R.id.tipsLayout);
        settingLayout = findViewById(R.id.settingLayout);
        homeText = findViewById(R.id.homenavigation_tv);
        historyText = findViewById(R.id.historynavigation_tv);
        tipsText = findViewById(R.id.tipsnavigation_tv);
        settingText = findViewById(R.id.setnavigation_tv);
        homeIcon = findViewById(R.id.homenavigation_iv);
        historyIcon = findViewById(R.id.historynavigation_iv);
        tipsIcon = findViewById(R.id.tipsnavigation_iv);
        settingIcon = findViewById(R.id.setnavigation_iv);
        // initialize fragments
        homeFragment = new HomeFragment();
        historyFragment = new HistoryFragment();
        tipsFragment = new TipsFragment();
        settingFragment = new SettingsFragment();

        // Adding the click listeners
        homeLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        tipsLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);

        // replacing the elements with fragments
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.myFrameLayout, homeFragment);
        fragmentTransaction.commit();

        initCustomDialog();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;

    }

    @Override
    public void onLanguageChanged(int langIndex) {
        //system language setting
        homeText.setText(getString(R.string.home));
        historyText.setText(getString(R.string.history));
        tipsText.setText(getString(R.string.tips));
        settingText.setText(getString(R.string.settings));
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after BaseActivity.finish has set its slide-out. This later call sets both
        // animations to 0.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only one fragment gets the result: the settings fragment when its isVisible() is true, otherwise
        // the home fragment when its isVisible() is true; if neither, the result goes nowhere.
        if (settingFragment.isVisible()) {
            settingFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            if (homeFragment.isVisible()) {
                homeFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Writes nothing into outState and skips super, so neither fragment nor view state goes into
     * the bundle.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onClick(View v) {

        // A transaction is opened for every click, rate-dialog buttons included, and commit() is called
        // on it after the switch in every case.
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.homeLayout:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                }
                //if the fragment has not been added, use the add method to add it
                if (!homeFragment.isAdded()) {
                    fragmentTransaction.add(R.id.myFrameLayout, homeFragment);
                }
                // Hide is queued before show in the same transaction, so the chosen fragment ends
                // up visible whichever fragment was shown before.
                hideFragments(fragmentTransaction);
                fragmentTransaction.show(homeFragment);
                // Update the tab selection
                updateTabSelection(homeText, homeIcon);
                incrementAdCounter();
                break;
            case R.id.historyLayout:
                if (historyFragment == null) {
                    historyFragment = new HistoryFragment();
                }
                //if the fragment has not been added, use the add method to add it
                if (!historyFragment.isAdded()) {
                    fragmentTransaction.add(R.id.myFrameLayout, historyFragment);
                }
                hideFragments(fragmentTransaction);
                fragmentTransaction.show(historyFragment);
                // Update the tab selection
                updateTabSelection(historyText, historyIcon);
                incrementAdCounter();
                break;
            case R.id.tipsLayout:
                if (tipsFragment == null) {
                    tipsFragment = new TipsFragment();
                }
                //if the fragment has not been added, use the add method to add it
                if (!tipsFragment.isAdded()) {
                    fragmentTransaction.add(R.id.myFrameLayout, tipsFragment);
                }
                hideFragments(fragmentTransaction);
                fragmentTransaction.show(tipsFragment);
                // Update the tab selection
                updateTabSelection(tipsText, tipsIcon);
                incrementAdCounter();
                break;
            case R.id.settingLayout:
                if (settingFragment == null) {
                    settingFragment = new SettingsFragment();
                }
                //if the fragment has not been added, use the add method to add it
                if (!settingFragment.isAdded()) {
                    fragmentTransaction.add(R.id.myFrameLayout, settingFragment);
                }
                hideFragments(fragmentTransaction);
                fragmentTransaction.show(settingFragment);
                // Update the tab selection
                updateTabSelection(settingText, settingIcon);
                incrementAdCounter();
                break;
            case R.id.ratenow_tv:
                // Marks the app as rated through spUtils and opens the store page for this
                // package. It also sets skipAutolock, which onResume clears again.
                rateDialog.dismiss();
                spUtils.putPreference("israte", true);
                KeyboardUtils.openMarket(MainActivity.this, getPackageName());
                MyAppLication.skipAutolock = true;
                break;
            case R.id.rateafter_tv:
                // Stores israte as false, so the open-count check in onResume can show the dialog
                // again.
                rateDialog.dismiss();
                prefsEditor.putBoolean("israte", false);
                prefsEditor.commit();
                break;
            case R.id.rateno_tv:
                // Marks the app as rated, resets openNum and stores the current version code. The
                // version check in onResume then stays quiet until the version code rises.
                rateDialog.dismiss();
                spUtils.putPreference("israte", true);
                prefsEditor.putInt("openNum", 0);
                prefsEditor.putInt("versinCode", AppUtils.getVersionCode(MainActivity.this));
                prefsEditor.commit();
                break;
            default:
                break;
        }
        fragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //handle the back key here
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within 2000 ms of the toast finishes the screen. Example: a
            // toast at t, then a press at t+1500 finishes, while a press at t+2500 shows the toast
            // again and restarts the window. The back key never reaches super.onKeyDown.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                showToast(getString(R.string.Exit));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                MainActivity.this.finish();
            }
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the shared database instance, then ends the whole process with System.exit(0).
        DatabaseManager.getInstance(getBaseContext()).close();
        System.exit(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the skipAutolock flag that the rate-now button set.
        if (MyAppLication.skipAutolock) {
            MyAppLication.skipAutolock = false;
        }

        if (adHelper != null) {
            LogUtil.log(getClass().getName(), "baseAdUtils");
            // The banner is requested into adLayout on every resume.
            adHelper.showBanner(getApplicationContext(), null, adLayout, this);
        }

        // Without a stored versinCode, the default is the current version, so a first install
        // never counts as an update.
        int versionCodeOld = prefs.getInt("versinCode", AppUtils.getVersionCode(MainActivity.this));
        long firstTime = prefs.getLong("firstTime", 0);
        // An older stored code means the app was updated. The dialog shows once, and the new code
        // is stored so it does not show again for this version.
        if (AppUtils.getVersionCode(MainActivity.this) > versionCodeOld) {
            showRateDialog();
            prefsEditor.putInt("versinCode", AppUtils.getVersionCode(MainActivity.this));
            prefsEditor.commit();
        } else {
            // Otherwise the dialog needs three things: not rated, more than 5 opens, and
            // 1000*60*60*24*5 = 432,000,000 ms (5 days) since firstTime. That product still fits
            // in an int. With no stored firstTime the value is 0, so the time condition holds.
            if (!prefs.getBoolean("israte", false) && prefs.getInt("openNum", 0) > 5 && (System.currentTimeMillis() - firstTime) >= (1000 * 60 * 60 * 24 * 5)) {
                showRateDialog();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // updateBackgroundState runs first every time and writes the flag again, after
        // BaseActivity.onStop already wrote it once. The badge changes only when no activity
        // remains started and the badge setting is nonzero.
        if (updateBackgroundState(this) && databaseManager.getSetting().getZBADGE() != 0) {
            // homeFragment is only ever assigned a HomeFragment, so the cast holds. Its kick count
            // goes on the badge while its session is active.
            if (((HomeFragment) homeFragment).sessionActive) {
                BadgeManager.updateBadge(MainActivity.this, ((HomeFragment) homeFragment).kickCount);
            }
        }
    }
}
