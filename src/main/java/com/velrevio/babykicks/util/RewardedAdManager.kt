/*
 * Keeps one rewarded ad loading and shows it on request, reporting load and reward events to a
 * listener. Construction creates and loads the first ad. When a load fails, showing fails or a
 * shown ad closes, a fresh RewardedAd replaces the old one, so the field always refers to the
 * latest ad. setAdSuccessListener must run before any load completes or any reward is earned,
 * because reading the unset lateinit successListener throws.
 */
package com.velrevio.babykicks.util

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardedAdManager(mActivity: Activity) {
    interface AdSuccessListener {
        fun onLoaded()
        fun onRewarded()
    }
    val logTag = this::class.java.name
    lateinit var successListener: AdSuccessListener
    lateinit var activity: Activity
    private lateinit var rewardedAd: RewardedAd

    lateinit var adLoadCallback : RewardedAdLoadCallback

    init {
        activity = mActivity
        // activity must be assigned first, because createRewardedAd passes it to the RewardedAd
        // constructor.
        rewardedAd = createRewardedAd()
    }

    // Builds a rewarded ad and starts loading it; a failed load starts a new one
    private fun createRewardedAd(): RewardedAd = RewardedAd(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX").apply{
        adLoadCallback = object: RewardedAdLoadCallback(){
            override fun onRewardedAdFailedToLoad(errorCode: Int) {
                LogUtil.log(logTag, "FailedToLoad")
                // Replaces the ad immediately, which starts a new load each time a load fails.
                rewardedAd = createRewardedAd()
            }
            override fun onRewardedAdLoaded() {
                LogUtil.log(logTag, "loaded")
                if (successListener != null){
                    successListener.onLoaded()
                }
            }
        }
        val adRequest = AdRequest.Builder().build()
        loadAd(adRequest, adLoadCallback )
        LogUtil.log(logTag, "执行")
    }

    /**
     * True only after the current ad has finished loading, and false in the gap after each
     * replacement.
     */
    val isRewardedAdReady: Boolean
        get() = rewardedAd.isLoaded

    fun showRewardedAd() {
        // Does nothing while the ad is still loading.
        if (rewardedAd.isLoaded) {
            rewardedAd.show(activity, object : RewardedAdCallback() {
                override fun onUserEarnedReward(reward: RewardItem) {
                    LogUtil.log(logTag, "Reward")
                    if (successListener != null) {
                        successListener.onRewarded()
                    }
                }
                override fun onRewardedAdOpened() {
                }

                override fun onRewardedAdFailedToShow(errorCode: Int) {
                    rewardedAd = createRewardedAd()
                }

                override fun onRewardedAdClosed() {
                    // A rewarded ad is shown only once, so closing it begins loading the next ad.
                    rewardedAd = createRewardedAd()
                }
            })
        }
    }

    fun setAdSuccessListener(listener: AdSuccessListener) {
        successListener = listener

    }


}
