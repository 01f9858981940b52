/*
 * Wraps a Google Play BillingClient for one product type, given as billintType, and a fixed list
 * of SKUs. Construction opens the "babykicks" preferences and starts the connection; when setup
 * succeeds it loads SKU details and the current purchases. Purchases from the update listener and
 * from refreshPurchases all pass through procPurchase, which reports them to the PurchaseListener,
 * acknowledges them and stores their tokens in preferences. Pending purchases and consumed
 * purchases clear those tokens. ownedPurchases, skuDetailsList and the single preferences editor
 * are shared between the asynchronous callbacks, and the purchase methods need the connection to
 * be ready first.
 */
package com.velrevio.babykicks.billing

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.widget.Toast
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.velrevio.babykicks.R
import com.velrevio.babykicks.util.LogUtil
import com.velrevio.babykicks.util.Md5Utils

/**
 * The constructor arguments have the same names as the fields; init copies each one over the
 * field's default value.
 */
class PurchaseManager(
    context: Context,
    skuList: List<String>,
    queryListener: PurchaseListener,
    billintType: String
) {
    private var skuList: List<String> = arrayListOf("android.test.purchased")
    private lateinit var context: Context
    private lateinit var billingClient: BillingClient
    /**
     * Holds only the purchases from the latest onPurchasesUpdated callback, replacing what was
     * there before; refreshPurchases does not fill it, and launchSubscriptionFlow reads it to find
     * a held subscription.
     */
    private var ownedPurchases: ArrayList<Purchase> = arrayListOf()

    /**
     * Stays null until a SKU query succeeds; both querySkuDetails and startPurchase overwrite it,
     * and startPurchase stores a list for just the one SKU it asked for.
     */
    private var skuDetailsList: ArrayList<SkuDetails>? = null
    /**
     * Used as the product type in every query and compared with SkuType.INAPP to choose between
     * the direct purchase flow and the subscription flow.
     */
    private var billintType: String = SkuType.INAPP
    private var logTag = ""

    private lateinit var listener: PurchasesUpdatedListener
    private lateinit var queryListener: PurchaseListener

    private lateinit var prefs: SharedPreferences
    /**
     * One editor is reused for every write, and each writing method commits it itself.
     */
    private lateinit var prefsEditor: SharedPreferences.Editor

    interface PurchaseListener {
        fun onPurchasesLoaded(purchases: List<Purchase>)
        fun onPurchaseConsumed(purchase: Purchase)
        fun onSkuDetailsLoaded(billingResult: BillingResult, skuDetails: List<SkuDetails>)
        fun onSubscriptionStatus(isSubscribed: Boolean)
    }

    /**
     * The fields must be set before initBillingClient, because the connection uses context and the
     * later callbacks read skuList, billintType and prefsEditor.
     */
    init {
        logTag = this::class.java.name
        this.context = context
        this.skuList = skuList
        this.queryListener = queryListener
        this.billintType = billintType
        prefs = context.getSharedPreferences("babykicks", Context.MODE_PRIVATE)
        prefsEditor = prefs.edit()
        initBillingClient()
    }

    /**
     * Consuming is asynchronous; only an OK response clears the stored token of each of the
     * purchase's SKUs and notifies the listener, while a failed consume does nothing.
     */
    private fun consumePurchase(purchase: Purchase) {
        // 消耗该购买，成功后清除其各 sku 的本地令牌
        val consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        billingClient.consumeAsync(consumeParams, object : ConsumeResponseListener {
            override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    purchase.skus.forEach {
                        clearPurchaseToken(it)
                    }
                    // 处理消息成功，将此购买标记为完成
                    queryListener.onPurchaseConsumed(purchase)
                }
            }
        })
    };

    /**
     * 按购买状态处理购买
     */
    private fun procPurchase(purchase: Purchase) {
        LogUtil.log(logTag, "商品状态" + purchase.purchaseState)
        // Only PURCHASED and PENDING are handled here; any other state leaves the purchase
        // untouched.
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                LogUtil.log(logTag, "购买成功或已购买" + purchase.isAcknowledged + "|||" + purchase.isAutoRenewing)
                // The listener sees the purchase before acknowledgement finishes, so it is
                // reported even if acknowledgement later fails.
                queryListener.onPurchasesLoaded(arrayListOf(purchase))
                // 如果商品尚未这样做，请在此处确认
                if (!purchase.isAcknowledged) {
                    // 确认购买。
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                    // The token is saved only after an OK acknowledgement; a failed
                    // acknowledgement stores nothing.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, object : AcknowledgePurchaseResponseListener {
                        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                            if (billingResult.responseCode == BillingResponseCode.OK) {
                                // 记录购买确认是否被成功处理
                                savePurchase(purchase)
                            }
                        }
                    })

                } else {
                    // A purchase that is already acknowledged is saved straight away, without a
                    // round trip to the billing service.
                    queryListener.onPurchasesLoaded(arrayListOf(purchase))
                    savePurchase(purchase)
                }
            }
            Purchase.PurchaseState.PENDING -> {
                // While a payment is pending, any token saved earlier for its SKUs is removed, so
                // the stored state does not count it as owned.
                purchase.skus.forEach {
                    clearPurchaseToken(it)
                }
            }
        }
    }

    private fun initBillingClient() {
        // 设置一个接收到购买更新时重新发送的值为 purchasesUpdatedListener 的新 BillingClient。
        listener = object : PurchasesUpdatedListener {
            // ownedPurchases is emptied on every callback, so an error that comes with a null list
            // leaves it empty.
            override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
                // 为新事务更新已拥有的购买清单
                ownedPurchases.clear()
                if (purchases != null) {
                    ownedPurchases.addAll(purchases)
                }
                when {
                    // Purchases are processed only when the result is OK and a list is present;
                    // any other code is only logged.
                    billingResult.responseCode == BillingResponseCode.OK && purchases != null -> {
                        //有商品信息
                        LogUtil.log(this::class.java.name, "有商品信息" + purchases.size)
                        for (purchase in purchases) {
                            procPurchase(purchase)
                        }
                    }

                    billingResult.responseCode == BillingResponseCode.USER_CANCELED -> {
                        // 用户取消，不做处理
                    }
                    else -> {
                        // 处理任何其他错误代码错误信息==
                        LogUtil.log(logTag, "Handle any other error codes" + "错误信息==" + billingResult.debugMessage)
                    }
                }
            }
        }
        //这里是获取BillingClient
        val builder = BillingClient.newBuilder(context)
        // This allows PENDING purchases to be delivered, which procPurchase then handles by
        // clearing the tokens.
        builder.enablePendingPurchases()
        builder.setListener(listener)
        billingClient = builder.build()
        //准备就绪后查询谷歌支付产品信息
        billingClient.startConnection(object : BillingClientStateListener {
            // Nothing reconnects here, so calls made after a disconnect go to the disconnected
            // client.
            override fun onBillingServiceDisconnected() {
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                when {
                    // Both requests start one after the other without waiting, so their callbacks
                    // can arrive in either order.
                    billingResult.responseCode == BillingResponseCode.OK -> {
                        // 商品清单尚未预留，因此刷新它。
                        querySkuDetails()
                        refreshPurchases()
                    }
                    else -> {
                        // A failed setup is shown to the user as a toast with the client's debug
                        // message.
                        showToast(billingResult.debugMessage)
                    }
                }
            }
        })
    }

    /**
     * 查询产品信息
     */
    private fun querySkuDetails() {
        LogUtil.log(logTag, "开始查询" + skuList.size + "|||")
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(billintType) //订阅或者内购
            .build()
        // The listener receives the result before the response code is checked, so it is called on
        // failures too.
        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            queryListener.onSkuDetailsLoaded(billingResult, skuDetailsList!!)
            //处理查询结果
            if (billingResult.responseCode == BillingResponseCode.OK) {
                this.skuDetailsList = skuDetailsList as ArrayList<SkuDetails>?
                LogUtil.log(logTag, "查询sku成功" + skuDetailsList.size + "|||" + billingResult.debugMessage)
            }
        }
    }

    private fun showToast(toast: String) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
    }

    //查询并消耗已有购买，然后清除各 sku 的本地令牌
    fun restorePurchases() {
        // This is the synchronous query, so it only returns purchases once the connection is
        // ready.
        val queryPurchases = billingClient.queryPurchases(billintType)
        val purchaseList = queryPurchases.purchasesList!!
        for (purchase in purchaseList) {
            consumePurchase(purchase)
        }
        // The tokens of the configured SKUs are cleared right away, before the asynchronous
        // consumes above have answered.
        for (skuInfo in skuList) {
            clearPurchaseToken(skuInfo)
        }
    }

    fun endConnection() {
        billingClient.endConnection()
    }

    /**
     * Looks up details for the one SKU first, because launching a billing flow needs a SkuDetails
     * object.
     */
    fun startPurchase(purchase: String, activity: Activity) {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(arrayListOf(purchase))
            .setType(billintType) // SkuType.SUBS for subscription
            .build()
        LogUtil.log(logTag, "开始购买" + purchase + "|||" + billintType) //订阅或者内购
        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                // On a failed query the previous list is kept, so the lookup below can still use
                // details cached by querySkuDetails.
                this.skuDetailsList = skuDetailsList as ArrayList<SkuDetails>
            }
            try {
                if (this.skuDetailsList != null) {
                    // first() throws when the SKU is not in the list; the catch below turns that
                    // into the network error toast.
                    val skuDetails = this.skuDetailsList!!.filter {
                        it.sku == purchase
                    }.first()
                    // For example, with SkuType.INAPP the flow is launched directly, while with
                    // SkuType.SUBS it goes through launchSubscriptionFlow.
                    if (billintType == SkuType.INAPP) {
                        val flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build()
                        val responseCode = billingClient.launchBillingFlow(activity, flowParams)
                        LogUtil.log(logTag, "购买信息" + responseCode.debugMessage + "|||" + responseCode.responseCode + "|||" + "sku数据" + skuDetails.originalJson + "|||")
                    } else {
                        launchSubscriptionFlow(skuDetails, activity)
                    }
                } else {
                    showToast(context.getString(R.string.Networkerror))
                }
            } catch (e: Exception) {
                showToast(context.getString(R.string.Networkerror))
            }
        }
    }

    //启动订阅流程
    fun launchSubscriptionFlow(skuDetails: SkuDetails, activity: Activity) {
        // Collects each purchase in ownedPurchases that holds at least one configured SKU; the
        // membership check keeps a purchase with several matching SKUs from being added twice.
        val heldSubscriptions = arrayListOf<Purchase>()
        for (purchase in ownedPurchases) {
            for (s in skuList) {
                for (sku in purchase.skus) {
                    if (sku == s && purchase !in heldSubscriptions) {
                        heldSubscriptions.add(purchase)
                    }
                }
            }
        }
        LogUtil.log(logTag, "已有订阅数量" + heldSubscriptions.size + "")
        val builder = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
        // With exactly one held subscription the new SKU replaces it through its old purchase
        // token; with zero, or with two or more, a fresh purchase is started instead.
        if (heldSubscriptions.size == 1) {
            builder.setSubscriptionUpdateParams(
                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldSkuPurchaseToken(heldSubscriptions[0].purchaseToken)
                    .build()
            )
            // 启动更改订阅流程
            val br = billingClient.launchBillingFlow(activity, builder.build())
            // Log the result
            if (br.responseCode == BillingResponseCode.OK)
                LogUtil.log(logTag, "成功")
            else {
                LogUtil.log(logTag, "Problem getting purchases: Billing failed: + ${br.debugMessage}")
            }
        } else {
            // 启动购买流程
            val flowParams2 = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()
            val br = billingClient.launchBillingFlow(activity, flowParams2)
            // Log the result
            LogUtil.log(logTag, "购买信息" + br.debugMessage + "|||" + br.responseCode + "|||" + "sku数据" + skuDetails.originalJson + "|||")
        }
    }

    //刷新订阅信息
    fun refreshPurchases(purchaseSuccess: Boolean = false) {
        // Asynchronous, and the callback also runs procPurchase, so the results reach the listener
        // and preferences as they do from the update listener.
        billingClient.queryPurchasesAsync(billintType) { billingResult, purchasesList ->
            when {
                billingResult.responseCode == BillingResponseCode.OK -> {
                    LogUtil.log(logTag, billingResult.debugMessage + "|||查询Purchase信息Ok,数据量==" + purchasesList.size + "|||" + billintType)
                    if (purchasesList.isNotEmpty()) {
                        for (purchase in purchasesList) {
                            procPurchase(purchase)
                        }
                        // purchaseSuccess defaults to false, so the call made after setup never
                        // reports true here; only a caller passing true gets
                        // onSubscriptionStatus(true).
                        if (purchaseSuccess) {
                            LogUtil.log(logTag, "反馈" + purchaseSuccess)
                            queryListener.onSubscriptionStatus(true)
                        }
                    } else {
                        // An empty result reports no subscription and clears the stored token of
                        // every configured SKU.
                        queryListener.onSubscriptionStatus(false)
                        for (skuInfo in skuList) {
                            clearPurchaseToken(skuInfo)
                        }
                    }
                }
                else -> {
                    // A failed query is reported as not subscribed, even though nothing is known
                    // about the purchases.
                    queryListener.onSubscriptionStatus(false)
                    LogUtil.log(logTag, billingResult.debugMessage)
                }
            }
        }
    }


    /**
     * For a SKU "premium" this writes "premiumToken" and "premiumAdkey"; "purchaseDate" is a
     * single key shared by all SKUs, so the purchase saved last decides its value.
     */
    fun savePurchase(purchase: Purchase) {
        // The package name, Build.SERIAL, the device name and the purchase token are joined and
        // then hashed twice with Md5Utils.md5.
        val tempString =
            Md5Utils.md5(Md5Utils.md5(context.getPackageName() + Build.SERIAL + android.os.Build.DEVICE + purchase.purchaseToken))
        purchase.skus.forEach { sku ->

            prefsEditor.putString(
                sku + "Token",
                purchase.purchaseToken
            ).putString(
                sku + "Adkey", tempString
            ).putLong("purchaseDate", purchase.purchaseTime)
        }
        // commit writes synchronously on the calling thread, which here is a billing callback.
        prefsEditor.commit()
    }

    /**
     * Only the "Token" key is removed (putString with null removes it); the "Adkey" and
     * "purchaseDate" entries stay.
     */
    fun clearPurchaseToken(purchaseName: String) {
        prefsEditor.putString(purchaseName + "Token", null)
        prefsEditor.commit()
    }
}
