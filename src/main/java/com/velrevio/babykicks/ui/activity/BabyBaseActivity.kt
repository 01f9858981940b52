/*
 * Base screen for offering rewards in exchange for a rewarded video ad or a subscription.
 * handleReward either opens SubscribeActivity or shows the video dialog. showVideoAdDialog records
 * which reward was offered in rewardType. onRewarded later reads it to credit a preference counter
 * or extend an ad-free end time, then reports the result through errorDialog. Subclasses must call
 * initVideoAd and initErrorDialog and assign spUtils before these paths run, because the fields
 * are lateinit and throw when read unassigned.
 */
package com.velrevio.babykicks.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.velrevio.babykicks.R
import com.velrevio.babykicks.constant.Constants
import com.velrevio.babykicks.util.AppUtils
import com.velrevio.babykicks.util.DialogFactory
import com.velrevio.babykicks.util.DialogFactory.FileDownloadDialog
import com.velrevio.babykicks.util.DialogFactory.NoteDialog
import com.velrevio.babykicks.util.PreferenceStore
import com.velrevio.babykicks.util.RewardedAdManager
import com.velrevio.babykicks.util.RewardedAdManager.AdSuccessListener

open class BabyBaseActivity : AppCompatActivity(), AdSuccessListener {
    // 广告相关
    lateinit var videoDialogView: View
    lateinit var watchVideoTv: TextView
    lateinit var watchLLayout: LinearLayout
    lateinit var closeAdIv: ImageView
    lateinit var adTipsTv: TextView
    lateinit var videoDialog: AlertDialog
    lateinit var videoAdUtil: RewardedAdManager
    /**
     * Shared between showVideoAdDialog (writer) and onRewarded (reader), so the credited reward is
     * whichever dialog was shown last.
     */
    var rewardType = 0  // 0:SessionSNum, 1:EMAILNUM_KEY, 2:Reward_Time
    lateinit var errorDialog: NoteDialog
    lateinit var spUtils: PreferenceStore
    lateinit var customDialog: FileDownloadDialog
    /**
     * A reWardName matching none of the three branches leaves rewardType and the tip text from the
     * previous call.
     */
    private fun showVideoAdDialog(reWardName: String) {
        watchVideoTv.text = getString(R.string.WATCHVIDEO)
        when (reWardName) {
            "SessionSNum" -> {
                rewardType = 0
                adTipsTv.text = getString(R.string.add10)
            }

            "EMAILNUM_KEY" -> {
                rewardType = 1
                adTipsTv.text = getString(R.string.Get5exprotchancesforfree)
            }

            "Reward_Time" -> {
                rewardType = 2
                adTipsTv.text = getString(R.string.Remove48HourAdsforfree)
            }
        }
        // 检查广告是否就绪
        if (videoAdUtil.isRewardedAdReady) {
            watchLLayout.alpha = 1.0f  // 完全不透明
        } else {
            watchLLayout.alpha = 0.5f  // 半透明
        }
        videoDialog.show()

    }

     /**
      * The right button only dismisses; subclasses can override to wire other buttons.
      */
     open fun initCustomDialog() {
        val dialogFactory = DialogFactory()
        customDialog= dialogFactory.createFileDownloadDialog(this)

        customDialog.getRightTv().setOnClickListener {
            customDialog.dismissIfShowing()
        }
    }
/**
 * This dialog shows both error text and reward confirmations, via showErrorMessage.
 */
fun initErrorDialog(){
    val dialogFactory = DialogFactory()
    errorDialog = dialogFactory.createNoteDialog(this)
errorDialog.getEnterTv().setText(getString(R.string.ok))
    errorDialog.getEnterTv().setOnClickListener {
        errorDialog.dismissIfShowing()
    }
}
    /**
     * The listener is registered before the dialog is built so that reward callbacks reach
     * onRewarded; the dialog's click handler depends on videoAdUtil being assigned here.
     */
    fun initVideoAd() {
        videoAdUtil = RewardedAdManager(this)
        videoAdUtil.setAdSuccessListener (this )
       initVideoDialog()
    }
    open fun initVideoDialog() {
        // 初始化激励视频弹窗
        videoDialogView = layoutInflater.inflate(R.layout.dialog_videoadlayout_new, null)
        val builder = AlertDialog.Builder(this, R.style.dialogNoBg)
        builder.setView(videoDialogView)
        // Not cancelable, so only the close icon or the watch button dismisses it.
        builder.setCancelable(false)
        videoDialog= builder.create()
        watchVideoTv =  videoDialogView.findViewById(R.id.watchvideo_tv)
        closeAdIv =  videoDialogView.findViewById(R.id.closedialog_iv)
        watchLLayout =  videoDialogView.findViewById(R.id.watchvideo_llayout)
        adTipsTv =  videoDialogView.findViewById(R.id.adtips_tv)
        closeAdIv.setOnClickListener {
            videoDialog.dismiss()
        }
        // 设置按钮点击事件
        watchLLayout.setOnClickListener {
            videoDialog.dismiss()
            videoAdUtil.showRewardedAd()
        }
    }

    /**
     * Requires initCustomDialog to have run; it sets all four texts and then shows the dialog
     * centered.
     */
    fun updateCustomDialog(titleText:String,contentText:String,leftText:String,rightText:String) {
        customDialog.getTitleTv().text = titleText
        customDialog.getContentTv().text = contentText
        customDialog.getLeftTv().text = leftText
        customDialog.getRightTv().text = rightText
        AppUtils.showDialogAt(this@BabyBaseActivity, customDialog.getDialog(),
            intArrayOf(Gravity.CENTER), 0.7f, 0f, 0f, 0f)
    }
    /**
     * Requires initErrorDialog; only the content text is replaced, and the title keeps whatever
     * was last set.
     */
    fun showErrorMessage(message:String){
        errorDialog.getContentTv().text = message
        AppUtils.showDialogAt(this,errorDialog.getDialog(),intArrayOf(Gravity.CENTER),0.7f,0f,0f,0f)
    }
    /**
     * isCheck true sends the user to the subscription screen with the reward name as the
     * "reWardName" extra; false offers the video ad instead.
     */
    fun handleReward(reWardName: String, isCheck: Boolean) {
        if (isCheck) {
            val bundle = Bundle()
            bundle.putString("reWardName", reWardName)

            navigateTo(SubscribeActivity()::class.java as Class<Activity>, bundle)
            overridePendingTransition(R.anim.default_anim_in, R.anim.default_anim_first)
        } else {
            showVideoAdDialog(reWardName)
        }
    }
    /**
     * A null bundle launches the activity with no extras.
     */
    open fun navigateTo(activityClass: Class<Activity>, bundle: Bundle?) {
        val launchIntent = Intent()
        if (bundle != null) {
            launchIntent.putExtras(bundle)
        }
        launchIntent.setClass(this@BabyBaseActivity, activityClass)
        startActivity(launchIntent)
    }
    override fun onLoaded() {

    }

    /**
     * Each branch credits a different preference. Type 0 defaults to 50 when unset, so a first
     * reward stores 60. Type 1 defaults to 5 and adds 2, storing 7. Type 2 extends the ad-free end
     * time.
     */
    override fun onRewarded() {
       errorDialog.getTitleTv().text = getString(R.string.Congratulations)
        when (rewardType) {
            0 -> {
                var temNum= spUtils.getPreference("SessionSNum",50)
                temNum += 10
                spUtils.putPreference("SessionSNum",temNum )
                val msgStr = getString(R.string.havegetlog)
                showErrorMessage(msgStr)

            }
            1 -> {
                val currentCount= spUtils.getPreference("EMAILNUM_KEY",5)
                spUtils.putPreference("EMAILNUM_KEY",currentCount+2)
                val msgStr2 = getString(R.string.Youhavegot1exportchance)
                showErrorMessage(msgStr2)
            }
            2 -> {

                var currentEndTime  = spUtils.getPreference("Reward_Time",0L)
                var newEndTime: Long
                // onResume resets an expired end time to 0, so a nonzero value is normally a
                // period still running, and the new 48 hours (172,800,000 ms) stack onto its end
                // rather than onto now.
                if (currentEndTime != 0L) {
                    newEndTime = currentEndTime + 48L * 60 * 60 * 1000  // 延长48小时
                } else {
                    val currentTime = System.currentTimeMillis()
                    newEndTime = currentTime + 48L * 60 * 60 * 1000
                    // The start time is recorded only when a fresh period begins, not on
                    // extensions.
                    spUtils.putPreference("Reward_StartAdTime",currentTime )
                }
                // These global flags are cleared so that other code reading Constants stops
                // interstitial ads for the reward period.
                Constants.showInterstitialAd =false
                Constants.Have_AdFlag =false
                spUtils.putPreference("Reward_Time",newEndTime )
                val msgStr2 = getString(R.string.get48)
                showErrorMessage(msgStr2)
            }
        }
    }

    /**
     * An end time that has already passed is reset to 0, which makes the next type-2 reward start
     * from the current time. A stored 0 is simply rewritten. Any exception, such as reading
     * spUtils before a subclass assigns it, is swallowed so that resuming the screen does not
     * crash.
     */
    override fun onResume() {
        super.onResume()
        try {

            val endTime = spUtils.getPreference("Reward_Time",0L)
            if (System.currentTimeMillis() > endTime) {
                spUtils.putPreference("Reward_Time", 0L)
            }
        } catch (_: Exception) {
        }
    }
}
