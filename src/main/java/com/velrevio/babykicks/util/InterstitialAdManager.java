package com.velrevio.babykicks.util;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.velrevio.babykicks.constant.Constants;

/**
 * The interstitial behind the "watch video" buttons of the fragments and the e-mail screen, kept
 * apart from AdManager's own. One ad and one close listener are static and shared; the ad is
 * loaded by every screen's initAds and reloaded after each close.
 */
public class InterstitialAdManager {
    static InterstitialAd interstitialAd;
    static AdCloseListener closeListener;

    public static void loadAd(Activity activity) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(activity.getApplicationContext());
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (closeListener != null)
                        closeListener.onAdClosed();
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }
        if (!interstitialAd.isLoaded())
            interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Ads are off, as in AdManager, while the ads item or the subscription is owned or the reward
     * window runs. If no ad is loaded yet, this starts a load and shows nothing.
     */
    public static void showAd(Activity activity) {
        if (Constants.getADFlag("com.velrevio.babykicks.ads", activity) || AppUtils.isRewardActive(activity))
            return;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            loadAd(activity);
        }
    }

    public static void setCloseListener(AdCloseListener listener) {
        closeListener = listener;
    }

    public interface AdCloseListener {
        void onAdClosed();
    }
}
