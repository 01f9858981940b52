/*
 * Loads and shows app open ads, driven by the process lifecycle and activity callbacks that the
 * constructor registers on this object. On each process start, onStart resets the retry count and,
 * unless the reward is active or the ads flag is set, calls showAdIfAvailable. That method either
 * shows the cached ad or falls through to fetchAd. A loaded ad is cached in appOpenAd with its
 * load time, and the load callback may show it right away. Dismissing it clears the cache and
 * starts the next fetch. Shows are spaced by minIntervalMillis counted from lastShownTime, and
 * each ad is shown on currentActivity, which the activity callbacks keep up to date.
 */
package com.velrevio.babykicks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.velrevio.babykicks.constant.Constants;
import com.velrevio.babykicks.util.AppUtils;
import com.velrevio.babykicks.util.LogUtil;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Set when any activity is created, started or resumed, and cleared when any activity is
     * destroyed, so it can be null when showAdIfAvailable runs.
     */
    private Activity currentActivity;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private AppOpenAd appOpenAd = null;
    /**
     * Static, so every instance shares the flag; it is true only between the shown and dismissed
     * callbacks, and Constants.isShowingOpenAd mirrors it for other code.
     */
    private static boolean isShowingAd = false;
    /** Keep track of the time an app open ad is loaded to ensure you don't show an expired ad. */
    private long loadTime = 0;
    /**
     * Counts load failures; only onStart sets it back to zero.
     */
    private Integer loadRetryCount = 0;
    private static final String TAG = AppOpenManager.class.getName();
    private final MyAppLication application;
    /**
     * Set when an ad is actually displayed; 0 means no ad has been shown in this process yet,
     * which lets the first ad skip the interval check.
     */
    private Long lastShownTime = 0L;
    /**
     * 180 * 1000 = 180000 ms, so three minutes must pass between shows.
     */
    private Long minIntervalMillis = 180 * 1_000L;

    /**
     * Constructor.
     */
    public AppOpenManager(MyAppLication application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        // Both registrations hold a reference to this instance, which keeps it alive even though
        // its creator stores none.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /** LifecycleObserver methods */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        loadRetryCount = 0;
        // Skip when ads are not to be shown
        boolean rewardActive = AppUtils.isRewardActive(application);
        if (rewardActive||Constants.getADFlag("com.velrevio.babykicks.ads",application))
            return;
        // Example: lastShownTime 100000 and now 250000 give 150000, which is under 180000, so no
        // ad is shown until the clock reaches 280000.
        long interval = System.currentTimeMillis()-lastShownTime;
        // Show on the first start or once the minimum interval since the last ad has passed
        boolean flag = (lastShownTime==0||interval>=minIntervalMillis);
        if (flag) {
            showAdIfAvailable();
        }
        LogUtil.log(TAG, "onStart" + flag + "||||" + lastShownTime + "|||" + interval + "|||" + minIntervalMillis + "|||" + rewardActive);
    }


    /** Request an ad */
    public void fetchAd() {
        // Have unused ad, no need to fetch another.
        if (isAdAvailable()) {
            return;
        }
        LogUtil.log(TAG,"执行请求");
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error.
                        LogUtil.log(TAG, loadAdError.toString());
                        // The counter is not reset between fetches, so with the limit of 6,
                        // failures one to five each start one more load and the sixth stops
                        // retrying until the next onStart.
                        loadRetryCount++;
                        if (loadRetryCount < 6) {
                            fetchAd();
                        }
                    }

                    @Override
                    public void onAppOpenAdLoaded(@NonNull AppOpenAd ad) {
                        appOpenAd = ad;
                        // Uses the same millisecond clock as System.currentTimeMillis, which
                        // wasLoadedWithinHours compares against.
                        loadTime = (new Date()).getTime();
                        LogUtil.log(TAG,"执行请求成功");
                        long interval = System.currentTimeMillis()-lastShownTime;
                        // Same spacing rule as onStart, so an ad that arrives late is shown at
                        // once when the interval allows it, for example on the very first load.
                        boolean flag = (lastShownTime==0||interval>=minIntervalMillis);
                        if (flag)
                        showAdIfAvailable();

                    }
                };
        AdRequest request = createAdRequest();
        AppOpenAd.load(
                application,
                "ca-app-pub-0000000000000000/0000000000",
                request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback);
    }

    /**
     * Creates and returns ad request.
     */
    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** Utility method to check if ad was loaded less than n hours ago. */
    private boolean wasLoadedWithinHours(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3_600_000L;
        // Example for 4 hours: the limit is 4 * 3600000 = 14400000 ms, so an ad loaded 14400001 ms
        // ago counts as expired.
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /** Check if ad exists and can be shown. */
    public boolean isAdAvailable() {
        // An expired ad stays in appOpenAd but is treated as missing, so fetchAd loads a new one
        // over it.
        return appOpenAd != null && wasLoadedWithinHours(4);
    }


    /** Shows the ad if one isn't already showing. */
    public void showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd&&isAdAvailable()) {
            LogUtil.log(TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                            Constants.isShowingOpenAd=true;
                            // The interval checks measure from the moment of display, not from the
                            // load.
                            lastShownTime =System.currentTimeMillis();
                            LogUtil.log(TAG, "显示广告");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {

                            // Clearing the ad before fetchAd makes isAdAvailable false, so a new
                            // load actually starts.
                            appOpenAd = null;
                            isShowingAd = false;
                            Constants.isShowingOpenAd=false;
                            fetchAd();
                            LogUtil.log(TAG, "onAdDismissedFullScreenContent");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {

                        }
                    };
            // Any exception in this block, including one from a null currentActivity, is swallowed
            // and leaves the ad cached.
            try {
                // Lock screens never get the ad; returning here keeps the loaded ad for a later
                // call.
                if (currentActivity.getLocalClassName().contains("FingerprintActivity")||currentActivity.getLocalClassName().contains("UnLockActivity")){
                    return;
                }
                // A call made while welcomeAdFlag is false only sets the flag and skips the show,
                // so the cached ad is used on the next call.
                if (Constants.welcomeAdFlag) {
                    appOpenAd.show(currentActivity, fullScreenContentCallback);
                }else{
                    Constants.welcomeAdFlag = true;
                }
            }catch (Exception e){
                //ignore
            }
        } else {
            LogUtil.log(TAG, "Can not show ad.||||||isShowingAd|||" + isShowingAd + "||||isAdAvailable()=" + isAdAvailable());
            // fetchAd returns early while an ad is cached, so this only loads when none is
            // available or the cached one has expired.
            fetchAd();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
        // Destroying any activity also drops the cached ad, so the next show needs a fresh load.
        appOpenAd = null;
    }
}
