/*
 * Displays the privacy and subscription terms screen on top of BaseActivity's layout hooks.
 * initAds pads the status bar and builds the toolbar, whose left area closes the screen.
 * initSettings fills the subscription text lines from the launching intent's extras, formatting
 * the price into the first two lines and the app name into the third.
 */
package com.velrevio.babykicks.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.velrevio.babykicks.R

class PrivacyActivity : BaseActivity() {
    /**
     * Assigned only in initToolbar; priceText holds the "price" extra read in initSettings.
     */
    private var titleText = ""
    private var priceText = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }

    /**
     * The right icon is hidden, so the left back area is the toolbar's only action.
     */
    private fun initToolbar() {
        titleText = getString(R.string.PrivacyPolicy)

        (findViewById(R.id.titleright_iv) as ImageView).visibility = View.GONE
        (findViewById(R.id.titletoolbar_tv) as AppCompatTextView).text = titleText
        (findViewById(R.id.titleleft_tv) as TextView).text = getString(R.string.Back)
        (findViewById(R.id.titleleft_iv) as ImageView).setImageDrawable(resources.getDrawable(R.drawable.cell_left_2x))
        (findViewById(R.id.titletoolbar_tv) as AppCompatTextView).setTextColor(
            resources.getColor(
                R.color.hometitletextcolor
            )
        )
        (findViewById(R.id.titleleft_llayout) as LinearLayout).setOnClickListener(View.OnClickListener {
            this@PrivacyActivity.finish()
        })
    }

    /**
     * With no extras, or a "type" other than 0, the layout's own texts stay unchanged. A missing
     * "price" reads as empty and leaves the first two lines alone. A price such as 4.99 is
     * formatted into both lines.
     */
    override fun initSettings() {
        val intent = getIntent()
        val bundle = intent.extras
        if (bundle != null) {
            if (bundle.getInt("type", 0) == 0) {
                priceText = bundle.getString("price", "")
                if (priceText.isNotEmpty()) {
                    (findViewById(R.id.tv_activity_pricacy_1) as TextView).text = getString(R.string.Purchaseasemiannualsubscriptiontoallfeaturesfor, priceText)
                    (findViewById(R.id.tv_activity_pricacy_2) as TextView).text =
                        getString(R.string.Oncesubscribesyouraccountwillbechargedforforrenewalwithin24hourspriortotheendofcurrentperiod, priceText)
                }
                (findViewById(R.id.tv_activity_pricacy_3) as TextView).text =
                    getString(R.string.BycompletingyoursubscriptionyouagreetosTermofUsePrivacyPolicy, getString(R.string.app_name))
            }
        }
    }

    /**
     * This hook is used for status-bar padding and toolbar setup, not for loading ads.
     */
    override fun initAds() {
        applyStatusBarPadding(findViewById(R.id.status_llayout))
        initToolbar()
    }
}
