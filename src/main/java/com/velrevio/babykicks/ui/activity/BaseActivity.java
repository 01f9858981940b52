/*
 * Shared base for the app's screens. onCreate applies the saved language, inflates the layout from
 * getLayoutId, builds the navigation Intent and runs the hooks initViews and initData. Only after
 * those hooks does it open the "babykicks" preferences, and then it runs initAds and initSettings,
 * so overrides of the first two hooks must not touch prefs or prefsEditor. onStop stores whether
 * the app has gone to the background, along with the stop time that WelcomeActivity reads for
 * auto-lock. navigateTo and finish add slide transitions.
 */
package com.velrevio.babykicks.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velrevio.babykicks.MyAppLication;
import com.velrevio.babykicks.R;
import com.velrevio.babykicks.util.AdManager;
import com.velrevio.babykicks.util.DisplayUtils;
import com.velrevio.babykicks.util.DatabaseManager;
import com.velrevio.babykicks.util.PreferenceStore;
import com.velrevio.babykicks.util.AppUtils;
import com.velrevio.babykicks.util.InterstitialAdManager;

public class BaseActivity extends BabyBaseActivity implements View.OnClickListener {
    public DatabaseManager databaseManager;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * onCreate creates this with a "class" extra naming this activity, and every navigateTo call
     * reuses it. Extras put by earlier calls stay on it, because putExtras adds to the ones
     * already there.
     */
    public Intent intent;

    //adsview;
    public AdManager adHelper;
    public AdView adView;
    /**
     * Status bar height in pixels. It stays 0 until applyStatusBarPadding runs.
     */
    public int statusBarHeight;

    public BaseActivity() {
        getClass().getName();
    }
    @Override
    public void navigateTo(Class activityClass, Bundle parameters) {
        intent.setClass(this, activityClass);

        if (parameters != null) {
            intent.putExtras(parameters);
            startActivity(intent);
        } else {
            startActivity(intent);
        }

        overridePendingTransition(R.anim.rightin, R.anim.default_anim_first);
    }

    public int getLayoutId() {
        return 0;
    }

    /**
     * Hooks onCreate calls after setContentView, before prefs is assigned; empty by default.
     */
    public void initViews() {
    }

    public void initData() {
    }


    /**
     * Runs last in onCreate because it reads prefs. It opens the database singleton and applies
     * the stored language a second time.
     */
    public void initSettings() {
        databaseManager = DatabaseManager.getInstance(getBaseContext());

        int languageId = prefs.getInt("Language", 0);
        AppUtils.setAppLanguage(getBaseContext(), languageId);
    }

    public void initAds() {
        InterstitialAdManager.loadAd(BaseActivity.this);

        adHelper = new AdManager(getBaseContext(),BaseActivity.this);

        adView = new AdView(getApplicationContext());
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Banner height is an eighth-ish (1/8.28) of the screen height in dp
        int screenHeightPx = DisplayUtils.getScreenHeight(getApplicationContext());
        int screenHeightDp = DisplayUtils.px2dp(getApplicationContext(), screenHeightPx);
        // The int height is divided as a double. Example: a screen 800 dp tall gives 800 / 8.28 =
        // 96.6, which rounds up to a 97 dp banner.
        int bannerHeightDp = (int) Math.ceil(screenHeightDp / 8.28);
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH,bannerHeightDp));
        AdManager.initBanner(adView);

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns true when no activity of the app is started any more, as MyAppLication counts them
     * (since Android 5.0 the running-task list holds only the app's own tasks, so it cannot tell).
     * Called after super.onStop. Each outcome is written to "isbackground" with commit(), which
     * writes synchronously.
     */
    public boolean updateBackgroundState(Context context) {

        if (MyAppLication.startedActivityCount == 0) {
            prefsEditor.putBoolean("isbackground", true); //we are in background
            prefsEditor.commit();
            return true;
        } else {
            prefsEditor.putBoolean("isbackground", false); //we are in foreground
            prefsEditor.commit();
            return false;
        }
    }

    /**
     * Sets the title bar's height to the system status bar height, read from the platform dimen,
     * and records it in statusBarHeight. The bar must already have layout params, because their
     * height is written directly.
     */
    public void applyStatusBarPadding(LinearLayout titleBar) {

        Resources resources = getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);

        ViewGroup.LayoutParams params = titleBar.getLayoutParams();
        params.height = height;
        titleBar.setLayoutParams(params);
        statusBarHeight = height;
    }


    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * On Lollipop and above, lets content draw under a transparent status bar with a stable layout
     * and asks for dark status bar icons. On older versions it does nothing.
     */
    public void hideStatusBar() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the leftout animation for every subclass exit, unless the subclass sets another
        // transition after calling this.
        overridePendingTransition(R.anim.default_anim_first, R.anim.leftout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideStatusBar();
        // The saved language is set before the layout is inflated, so the screen's texts are in it.
        AppUtils.setAppLanguage(getBaseContext(), getSharedPreferences("babykicks", Context.MODE_PRIVATE).getInt("Language", 0));
        setContentView(getLayoutId());
        spUtils = new PreferenceStore(this);
        initErrorDialog();
        initVideoAd();
        // Built before the hooks, so subclasses can call navigateTo from initViews or initData.
        intent = new Intent();
        intent.putExtra("class",
                getClass().getName());

        initViews();
        // initData also runs while prefs is still unassigned.
        initData();

        // Opened after the hooks and before initSettings, which reads it.
        prefs = getSharedPreferences("babykicks", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        initAds();
        initSettings();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After the base class has restored from the bundle, the saved fragment entry is dropped
        // from it.
        if (savedInstanceState != null)
            savedInstanceState.remove("android:support:fragments");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // updateBackgroundState commits on its own, so the background flag is written before the
        // values below.
        updateBackgroundState(this);
        int kicksOver = prefs.getInt("kickover", 0);

        // Any nonzero kickover is normalised to 1; for example, 3 becomes 1. A stored 0 is left
        // alone.
        if (kicksOver != 0) {
            prefsEditor.putInt("kickover", 1);
        }
        // WelcomeActivity compares this stop time with the lock delay on the next launch.
        prefsEditor.putLong("stopTime", System.currentTimeMillis());
        prefsEditor.commit();
    }


}
