/*
 * Loads and shows a banner ad and an interstitial ad through the Google Mobile Ads SDK, and keeps
 * them hidden while ads are turned off. The banner, its shared AdRequest, the listeners and the
 * ads-off flag are static, so all AdManager instances work on one banner. Each instance owns its
 * own interstitial and adCounter. showBanner refreshes the ads-off flag through updateAdsDisabled
 * before it attaches the banner, but showInterstitial only reads the cached flag, so a changed
 * reward time or Constants ad flag counts only after one of those has run. Banner callbacks go
 * through BannerListener, which toggles the container and notifies the AdStateListener.
 */
package com.velrevio.babykicks.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.velrevio.babykicks.constant.Constants;

public class AdManager {
    /**
     * Set true in BannerListener.onAdLoaded and false in its onAdClosed and onAdFailedToLoad.
     */
    public static boolean bannerReady;
    static AdView bannerAd;
    static String TAG = "com.velrevio.babykicks.c.a";
    static AdStateListener stateListener;
    static AdCloseListener closeListener;
    static AdRequest adRequest;
    /**
     * Cached result of the last updateAdsDisabled call; it stays false until that method first
     * runs.
     */
    private static boolean adsDisabled;
    SharedPreferences prefs;
    InterstitialAd interstitialAd;
    /**
     * Starts at 3 and is set to 0 when an interstitial opens; showInterstitial returns its current
     * value.
     */
    int adCounter = 3;


    public AdManager(final Context context, final Activity activity) {
        // The request is built once and shared by all banner loads; initBanner also builds it if
        // that runs first.
        if (adRequest == null) {
            adRequest = new AdRequest.Builder().build();
        }
        // The banner is created only once per process, with the application context, since it
        // outlives the screens; later instances reuse it.
        if(bannerAd==null) {
            bannerAd = new AdView(context.getApplicationContext());
            bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            int screenWidthPx = DisplayUtils.getScreenWidth(context);
            int screenWidthDp = DisplayUtils.px2dp(context,screenWidthPx);
            // The height in dp is the screen width in dp divided by 8.28, rounded up. A 360 dp
            // wide screen gives 360 / 8.28 = 43.48, so 44 dp, and 414 dp gives exactly 50.
            int adHeight = (int) (Math.ceil(screenWidthDp / 8.28));
            // MATCH_PARENT is -1, the same value AdSize uses for a full-width ad, so the banner
            // spans the screen at the height derived above.
            bannerAd.setAdSize(new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, adHeight));
            bannerAd.loadAd(adRequest);
        }
        // interstitialAd is an instance field, so each new AdManager creates its own interstitial
        // and starts loading it.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

            interstitialAd.loadAd(new AdRequest.Builder().build());

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    if (closeListener != null)
                        closeListener.onClosed();
                    // Loading the next interstitial right after one closes keeps an ad ready for
                    // the next showInterstitial call; the close listener is told before this load
                    // starts.
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    // retry loading after a short delay while the network is available
                    if (AppUtils.isNetworkConnected(context))
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The wait runs on a new thread so the UI thread is not
                                    // blocked; loadAd is then posted back to the UI thread, where
                                    // the SDK expects it.
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Without an activity there is no way to reach the UI thread
                                    // here, so no retry happens. Each retry that fails fires
                                    // onAdFailedToLoad again, so retries repeat about every 2 s
                                    // while the network stays connected.
                                    if (activity != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                interstitialAd.loadAd(new AdRequest.Builder().build());
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }).start();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Reset when the SDK reports that the interstitial has opened.
                    adCounter = 0;
                    LogUtil.log(AdManager.this.getClass().getName(), "open");
                }
            });
        }

    }

    public static boolean isAdsDisabled() {
        return adsDisabled;
    }

    public static void setStateListener(AdStateListener listener) {
        stateListener = listener;
    }

    public static void setCloseListener(AdCloseListener listener) {
        closeListener = listener;
    }

    /**
     * Adopts an AdView built elsewhere only when no banner exists yet; if one exists, it is kept
     * and adView is ignored.
     */
    public static void initBanner(AdView adView) {
        if (bannerAd == null) {
            bannerAd = adView;
        }
        if (adRequest == null)
            adRequest = new AdRequest.Builder().build();
    }

    public void showBanner(final Context context, ImageView imageView, final FrameLayout bannerContainer, Activity activity) {
        updateAdsDisabled(context);
        if (!adsDisabled) {
            DisplayUtils.getScreenWidth(context);

            // An Android View can have only one parent, so a banner still attached elsewhere has
            // to be detached before addView, which would otherwise throw IllegalStateException.
            if (bannerAd.getParent() == null && bannerContainer.getChildCount() == 0) {
                bannerContainer.addView(bannerAd);
            } else {
                // This branch runs when the banner has a parent or the container already has
                // children. The old parent is emptied completely, not just of the banner. If the
                // banner had no parent but the container had children, those children stay and the
                // banner is added beside them.
                ViewGroup v = ((ViewGroup) (bannerAd.getParent()));
                if (v != null) {
                    v.removeView(bannerAd);
                    v.removeAllViews();
                }
                bannerContainer.addView(bannerAd);
            }


            // Skipping loadAd while a load is running avoids a second request for the same banner.
            if (!bannerAd.isLoading())
                bannerAd.loadAd(adRequest);
            // Each call replaces the listener, so callbacks show and hide the container that was
            // passed in most recently.
            bannerAd.setAdListener(new BannerListener(bannerContainer, activity));

        } else {
            // With ads off, the container is cleared, which also detaches the banner if it sat in
            // this container.
            bannerContainer.removeAllViews();
        }


    }

    /**
     * Ads count as off when Constants.getADFlag returns true for this key, or when the stored
     * Reward_Time in milliseconds lies in the future. A missing key reads as 0, which is always in
     * the past. Example: a Reward_Time of now plus 3,600,000 ms keeps ads off for one hour. The
     * result also updates the static flag that showInterstitial reads.
     */
    public boolean updateAdsDisabled(final Context context) {
        prefs = context.getSharedPreferences("babykicks", Context.MODE_PRIVATE);

        if (Constants.getADFlag("com.velrevio.babykicks.ads", context))
            adsDisabled = true;
        else {
            adsDisabled = false;
            if (prefs.getLong("Reward_Time", 0) > System.currentTimeMillis())
                adsDisabled = true;
            else
                adsDisabled = false;
        }

        return adsDisabled;
    }

    /**
     * Shows the interstitial only if one has finished loading. Otherwise it starts a new load and
     * shows nothing, so a later call is needed. It returns adCounter as it stands at the time of
     * the call.
     */
    public int showInterstitial(Context context) {
        if (!adsDisabled) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                // Set only after show() was called, not when the ad was still loading.
                Constants.InterstitialAdFlag = true;
            } else {

                interstitialAd.loadAd(new AdRequest.Builder().build());
                LogUtil.log(TAG, "The interstitial wasn't loaded yet.");
            }

        }
        return adCounter;
    }

    public interface AdStateListener {
        void onAdReady();

        void onAdHidden();
    }

    public interface AdCloseListener {
        void onClosed();
    }

    /**
     * Banner callbacks toggle the container's visibility; here bannerReady tracks the
     * banner's state.
     */
    class BannerListener extends AdListener {
        /**
         * Container whose visibility follows the banner's load state.
         */
        final FrameLayout layout;
        /**
         * Used to get back onto the UI thread for retries; when it is null, retries are skipped.
         */
        final Activity activity;

        BannerListener(FrameLayout bannerContainer, Activity hostActivity) {
            super();
            layout = bannerContainer;
            activity = hostActivity;
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // A closed banner counts as not ready and stays hidden until the reload below finishes
            // and onAdLoaded shows it again.
            bannerReady = false;
            if (stateListener != null)
                stateListener.onAdHidden();
            layout.setVisibility(View.GONE);
            bannerAd.loadAd(adRequest);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            bannerReady = false;
            if (stateListener != null)
                stateListener.onAdHidden();
            layout.setVisibility(View.GONE);
            // Unlike the interstitial retry, this one does not check the network first, so a retry
            // starts after every failed load.
            new Thread(new RetryLoader()).start();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            if (stateListener != null)
                stateListener.onAdReady();
            // The listener is told before bannerReady turns true, so onAdReady cannot rely on that
            // flag.
            bannerReady = true;
            layout.setVisibility(View.VISIBLE);
            LogUtil.log(TAG, "Loaded");
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            LogUtil.log(TAG, "Opened");
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
        }

        // reloads the banner on the UI thread after a short delay
        class RetryLoader implements Runnable {

            @Override
            public void run() {
                try {
                    // Sleeps about 2 s on the worker thread, then posts loadAd to the UI thread
                    // through the host activity.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bannerAd.loadAd(adRequest);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }


}
