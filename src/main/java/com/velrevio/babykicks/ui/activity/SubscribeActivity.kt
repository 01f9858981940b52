/*
 * Shows a screen that sells one six-month subscription through PurchaseManager and, when opened
 * with intent extras, also offers a rewarded video ad. initSettings reads the extras, builds
 * PurchaseManager with a BillingListener and then wires the click handlers. Billing callbacks are
 * posted to the UI thread as small Runnable tasks that fill in the price, confirm a purchase or
 * report a restore. The purchasing and restoring flags are set by clicks and decide which
 * callbacks open a dialog; each flag is cleared once its result is shown.
 */
package com.velrevio.babykicks.ui.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.velrevio.babykicks.R
import com.velrevio.babykicks.util.LogUtil
import com.velrevio.babykicks.billing.PurchaseManager

class SubscribeActivity : BaseActivity() {
    /**
     * Assigned in initBilling, which initSettings runs before setupClickListeners, so the
     * subscribe and restore handlers always find it set.
     */
    private lateinit var payUtil: PurchaseManager
    /**
     * True only when the activity was started with extras; it shows the ad card, triggers
     * updateAdTips on resume and picks the exit animation in finish.
     */
    private var hasExtras = false
    private var rewardName = ""
    /**
     * Set by the subscribe click; PurchaseCheckTask shows its confirmation only while this is true
     * and then clears it, so later purchase lists do not show the dialog again.
     */
    protected var purchasing = false
    /**
     * Fallback text sent to the privacy screen until SkuDetailsUpdateTask replaces it with the
     * price from the store.
     */
    private var price = "USD $1.99"
    private var restoring = false
    private var skuList = ArrayList<String>()

    private fun initBilling() {
        // Holds a single id: the subscribe click buys index 0, and both billing tasks match this
        // same literal.
        skuList = arrayListOf("subscription.com.links.babykicks.6month")
        payUtil = PurchaseManager(
            context = this,
            skuList = skuList,
            queryListener = BillingListener(),
            billintType = BillingClient.SkuType.SUBS
        )
    }

    /**
     * Picks the headline and detail text from rewardName and sets the inherited rewardType; a name
     * that matches no branch leaves tipStr empty, so the detail line is blanked.
     */
    private fun updateAdTips() {
        var tipStr = ""
        when (rewardName) {
            "Reward_Time" -> {
                rewardType = 2
                findViewById<TextView>(R.id.tv_activity_subscribe_adtips).text = getString(R.string.Remove48HourAdsforfree)
                tipStr = getString(R.string.free48)
            }
            "EMAILNUM_KEY" -> {
                rewardType = 1
                findViewById<TextView>(R.id.tv_activity_subscribe_adtips).text = getString(R.string.Get5exprotchancesforfree)
                // Stored count, defaulting to 5; a count of 1 uses the singular ExportAd text, and
                // a count of 3 uses ExportsAd.
                val exportNum = spUtils.getPreference("EMAILNUM_KEY", 5) as Int
                tipStr = if (exportNum > 1) {
                    String.format(getString(R.string.ExportsAd), exportNum)
                } else {
                    String.format(getString(R.string.ExportAd), exportNum)
                }
            }
            "SessionSNum" -> {
                rewardType = 0
                findViewById<TextView>(R.id.tv_activity_subscribe_adtips).text = getString(R.string.add10)
                // Same singular/plural choice as above, with a stored default of 50.
                val sNum = spUtils.getPreference("SessionSNum", 50) as Int
                tipStr = if (sNum > 1) {
                    String.format(getString(R.string.SessionsAd), sNum)
                } else {
                    String.format(getString(R.string.SessionAd), sNum)
                }
            }
        }
        findViewById<TextView>(R.id.tv_activity_subscribe_watchtips).text = tipStr
        // The ad texts are dimmed to half opacity while no rewarded ad is ready.
        if (videoAdUtil.isRewardedAdReady) {
            findViewById<TextView>(R.id.tv_activity_subscribe_wc).alpha = 1f
            findViewById<TextView>(R.id.tv_activity_subscribe_adtips).alpha = 1f
        } else {
            findViewById<TextView>(R.id.tv_activity_subscribe_wc).alpha = 0.5f
            findViewById<TextView>(R.id.tv_activity_subscribe_adtips).alpha = 0.5f
        }
    }

    override fun initSettings() {
        // Any extras bundle counts, even one without reWardName; rewardName is then empty and
        // updateAdTips matches no branch.
        getIntent().extras?.let {
            hasExtras = true
            rewardName = it.getString("reWardName", "")
            findViewById<CardView>(R.id.cv_activity_subscribe_watch).visibility= View.VISIBLE
            findViewById<LinearLayout>(R.id.llayout_activity_subscribe_log2).visibility= View.GONE
            findViewById<LinearLayout>(R.id.llayout_activity_subscribe_log).visibility= View.GONE
        }
        initBilling()
        setupClickListeners()
    }

    override fun initAds() {}

    override fun onLoaded() {
        // Applies the same readiness-to-opacity rule as updateAdTips.
        if (videoAdUtil.isRewardedAdReady) {
            findViewById<TextView>(R.id.tv_activity_subscribe_wc).alpha = 1f
            findViewById<TextView>(R.id.tv_activity_subscribe_adtips).alpha = 1f
        } else {
            findViewById<TextView>(R.id.tv_activity_subscribe_wc).alpha = 0.5f
            findViewById<TextView>(R.id.tv_activity_subscribe_adtips).alpha = 0.5f
        }
    }

    override fun onRewarded() {
        super.onRewarded()
        // Rebinds the dialog button so confirming the reward both closes the dialog and leaves
        // this screen.
        errorDialog.getEnterTv().setOnClickListener {
            errorDialog.dismissIfShowing()
            finish()
        }
    }

    override fun hideStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout draw under a transparent status bar while requesting dark status-bar
            // icons.
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    fun setupClickListeners() {
        findViewById<ImageView>(R.id.iv_activity_subscribe_close).setOnClickListener {
            finish()
        }

        findViewById<CardView>(R.id.cv_activity_subscribe_watch).setOnClickListener {
            // Taps do nothing while no rewarded ad is ready.
            if (videoAdUtil.isRewardedAdReady) {
                videoAdUtil.showRewardedAd()
            }
        }

        findViewById<CardView>(R.id.cv_activity_subscribe_sub).setOnClickListener {
            purchasing = true
            // Buys the only configured product.
            val sku = skuList[0]
            payUtil.startPurchase(sku,this)
        }

        findViewById<TextView>(R.id.tv_activity_subscribe_restore).setOnClickListener {
            restoring = true
            // The outcome comes back through onSubscriptionStatus, which reports only while
            // restoring is true.
            payUtil.restorePurchases()
            payUtil.refreshPurchases(true)
        }

        findViewById<TextView>(R.id.tv_activity_subscribe_privacy).setOnClickListener {
            val bundle= Bundle()
            bundle.putInt("type",0)
            bundle.putString("price",price)
            navigateTo(PrivacyActivity()::class.java, bundle)
        }
    }

    inner class BillingListener : PurchaseManager.PurchaseListener {

        override fun onSubscriptionStatus(isSubscribed: Boolean) {
            // Status updates outside a restore are ignored; the flag is cleared first, so a
            // repeated callback does not open a second dialog.
            if (restoring) {
                restoring = false
                runOnUiThread(RestoreResultTask(isSubscribed))
            }
        }

        override fun onSkuDetailsLoaded(
            billingResult: BillingResult,
            skuDetailsList: List<SkuDetails>
        ) {
            // The tasks touch views, so each callback hands its work to the UI thread.
            runOnUiThread(SkuDetailsUpdateTask(skuDetailsList))
        }

        override fun onPurchasesLoaded(purchases: List<Purchase>) {
            runOnUiThread(PurchaseCheckTask(purchases))
        }

        override fun onPurchaseConsumed(purchase: Purchase) {

        }

        // 内部任务类
        private inner class SkuDetailsUpdateTask(private val skuDetailsList: List<SkuDetails>) : Runnable {
            override fun run() {
                // Products other than the six-month id are skipped; the stored price is also what
                // the privacy screen receives.
                for (i in skuDetailsList) {
                    when (i.sku) {
                        "subscription.com.links.babykicks.6month"->{
                            findViewById<TextView>(R.id.tv_activity_subscribe_title).text = i.title
                            findViewById<TextView>(R.id.tv_activity_subscribe_price).text = i.price
                            price = i.price

                        }
                    }
                }
            }
        }

        private inner class PurchaseCheckTask(private val purchases: List<Purchase>) : Runnable {
            override fun run() {
                purchases.forEach { purchase ->
                    purchase.skus.forEach { sku ->
                        when (sku) {
                            "subscription.com.links.babykicks.6month" -> {
                                // Purchase lists that arrive without a pending subscribe click,
                                // such as after a restore refresh, show nothing here.
                                if (purchasing) {
                                    purchasing = false
                                    showErrorMessage(getString(R.string.Youhavegottheproversionandcanuseallfunctionsofthisapp))
                                    errorDialog.getEnterTv().setOnClickListener {
                                        errorDialog.dismissIfShowing()
                                        finish()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        private inner class RestoreResultTask(private val success: Boolean) : Runnable {
            override fun run() {
                // Failure texts are the default and are swapped only when success is true.
                var title = getString(R.string.Restorefailed)
                var text = getString(R.string.PleasepurchasetheappfirstPaidcustomerswillnotbechargedagain)
                if (success) {
                    title = getString(R.string.Restoresuccess)
                     text =  getString(R.string.Youcoulduseallfeaturesnow)
                }
                // The title is set before showErrorMessage, and the button handler is attached
                // after it.
                errorDialog.getTitleTv().text = title
                showErrorMessage(text)
                errorDialog.getEnterTv().setOnClickListener(DismissClickListener())
            }

            private inner class DismissClickListener : View.OnClickListener {
                override fun onClick(v: View) {
                    errorDialog.dismissIfShowing()
                    // Only a successful restore closes the activity; after a failure the user
                    // stays on the screen and can still subscribe.
                    if (success) finish()
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_subscribe

    override fun finish() {
        // The transition is overridden after super.finish, using a different exit animation when
        // the screen was opened with extras.
        super.finish()
        LogUtil.log(SubscribeActivity::class.java.name,"真假${hasExtras}")
        if (hasExtras) {
            overridePendingTransition(R.anim.default_anim_first, R.anim.default_anim_out)
        } else {
            overridePendingTransition(R.anim.default_anim_first, R.anim.leftout)
        }
    }

    override fun onResume() {
        super.onResume()
        // Stored counts are re-read each time the screen returns to the foreground, so the tips
        // match the current preferences.
        if (hasExtras) updateAdTips()
    }
}
