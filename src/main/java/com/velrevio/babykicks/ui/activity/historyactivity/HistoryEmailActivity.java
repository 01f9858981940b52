/*
 * Previews an HTML kick report passed in the intent and sends it by email as a file attachment.
 * initSettings shows the HTML in a WebView and sets the subject as the title, building a dated
 * default when none came. It also writes the HTML to log/logs.html under the app files directory,
 * which sendEmail later attaches through FileProvider. Sending is limited by an "EMAILNUM_KEY"
 * counter in prefs: at or below zero, without the export flag, the send button goes to
 * handleReward instead. Each counted return from an email app lowers the counter and may show a
 * rewarded ad, and onStop records whether another app came to the front.
 */
package com.velrevio.babykicks.ui.activity.historyactivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.velrevio.babykicks.MyAppLication;
import com.velrevio.babykicks.R;
import com.velrevio.babykicks.constant.Constants;
import com.velrevio.babykicks.ui.activity.BaseActivity;
import com.velrevio.babykicks.util.AppUtils;
import com.velrevio.babykicks.util.DateFormatter;
import com.velrevio.babykicks.util.InterstitialAdManager;
import com.velrevio.babykicks.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HistoryEmailActivity extends BaseActivity {
    WebView webView;
    String subject;
    TextView cancelButton, sendButton, titleView;
    /**
     * Request code that onActivityResult matches to tell the email result apart from others.
     */
    int emailRequestCode = 0x42;
    public androidx.appcompat.app.AlertDialog dialog;
    /**
     * Set in onStop, and true only when the app in front is not this one, so a result that comes
     * back without leaving the app is not counted as a send.
     */
    boolean awaitingEmailResult;
    LinearLayout statusLayout;
    ArrayList<String> exportPackages;

    /**
     * This exit animation pairs with the entry animation used by HistoryDayActivity.shareRecords.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.default_anim_first, R.anim.default_anim_out);
    }


    private void addExportPackage()
    {
        exportPackages = new ArrayList();
        exportPackages.add("com.velrevio.babykicks.export");
    }

    /**
     * Also sets subject as a side effect, so every call resets it to the intent's "subjectSring"
     * value.
     */
    private String readTableFromIntent(){
        String table = getIntent().getStringExtra("webTableString");
        subject = getIntent().getStringExtra("subjectSring");
        return table;
    }

    /**
     * Writes to the path that sendEmail attaches. The stream is not in append mode, so
     * earlier content is replaced; null content leaves any existing file as it is. getFilesDir()
     * exists, so mkdir has only the last folder to make.
     */
    private void writeLogFile(String content){
        File logDir = new File(getFilesDir(), "log");
        if  (!logDir.exists()) {
            try {
                logDir.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File logFile = new File(getFilesDir(), "log/logs.html");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (content != null){
            try (FileOutputStream outputStream = new FileOutputStream(logFile)) {
                outputStream.write(content.getBytes("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendEmail() {
        // Same path that writeLogFile writes; the FileProvider authority is the package name.
        File logFile = new File(getFilesDir(), "log/logs.html");
        Uri uri = FileProvider.getUriForFile(this, getPackageName(), logFile);
        // Below API 23 a plain file URI is attached instead of the content URI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            uri = Uri.fromFile(logFile);
        }
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("application/octet-stream");
        // No recipient or body is filled in; the user completes them in the email app.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivityForResult(emailIntent, emailRequestCode);
    }


    @Override
    public void onStop()
    {
        super.onStop();
        // If this app is still on top, the stop was not caused by handing off to an email app.
        String topPackageName = AppUtils.getTopPackageName(this);
        if (topPackageName.equals(getPackageName())) {
            this.awaitingEmailResult = false;
            return;
        }
        this.awaitingEmailResult = true;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for the email request that followed a switch to another app is counted.
        if ((requestCode == this.emailRequestCode) && (this.awaitingEmailResult))
        {
            boolean isPackage = Constants.getADFlag("com.velrevio.babykicks.export", this);
            // The counter reads 5 when absent. Without the export flag it drops by one and is
            // floored at 0: 5 becomes 4, and 0 stays 0.
            int countint = this.prefs.getInt("EMAILNUM_KEY", 5);
                if (!isPackage)
                {
                    int c = countint - 1;
                    if (c < 0) {
                        c = 0;
                    }
                    countint = c;
                    this.prefsEditor.putInt("EMAILNUM_KEY", countint);
                    this.prefsEditor.commit();
                }
            boolean ad_30_email = false;
            // With the export flag no ad is offered. Otherwise a count of 5 or less qualifies, and
            // the rewarded ad plays only if one is ready.
            if ((countint <= 5) && (!isPackage)) {
                ad_30_email = true;
            }
            if (ad_30_email){
                if (videoAdUtil.isRewardedAdReady()) {
                    setRewardType(1);
                    videoAdUtil.showRewardedAd();
                }
            }
        }
    }



    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case  R.id.closedialog_iv:
                dialog.dismiss();
                break;
            case R.id.emailcancel_tv:
                finish();
                break;
            case R.id.watchvideo_llayout:
                InterstitialAdManager.showAd(this);
                dialog.dismiss();
                break;
            case R.id.adpurchase_llayout:
                dialog.dismiss();
                break;
            case  R.id.sendemail_tv:
                // With no sends left and no export flag, the reward flow runs instead of sending.
                // skipAutolock is raised while handing off to the email app and cleared again in
                // onResume.
                if(prefs.getInt("EMAILNUM_KEY", 5) <=0 && !Constants.getADFlag("com.velrevio.babykicks.export", this)){
                    handleReward("EMAILNUM_KEY", true);
                } else {
                    sendEmail();
                    MyAppLication.skipAutolock = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.historyemaillayout;
    }

    @Override
    public void initSettings() {
        super.initSettings();
        // The HTML is loaded with an empty base URL and UTF-8 encoding.
        webView.loadDataWithBaseURL("", readTableFromIntent(), "text/html", "UTF-8", "");
        if (TextUtils.isEmpty(subject)) {
            // The default subject is the report label followed by today's medium date twice, as a
            // range whose two ends are the same day.
            SimpleDateFormat sdf = DateFormatter.getMediumDate(this);
            subject = getString(R.string.KickRecords) + ": " + sdf.format(System.currentTimeMillis()) + " - " + sdf.format(System.currentTimeMillis());
            LogUtil.log(getClass().getName(), subject);
        }
        titleView.setText(subject);
        // The worker thread only posts the file write back to the UI thread, so writeLogFile runs
        // there later.
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            writeLogFile(readTableFromIntent());
                        }
                    });
                    return;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
        addExportPackage();
    }

    @Override
    public void initAds() {
        super.initAds();
        cancelButton = findViewById(R.id.emailcancel_tv);
        sendButton = findViewById(R.id.sendemail_tv);
        titleView = findViewById(R.id.emailtitle_tv);
        webView = findViewById(R.id.historytable_wv);
        webView.getSettings();
        statusLayout = findViewById(R.id.emailstatus_layout);
        applyStatusBarPadding(statusLayout);
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        initAdOrPurchaseView();
    }

    /**
     * Builds the not cancelable ad/purchase dialog, as BaseFragment.showVideoDialog does; this
     * activity handles its close, watch and purchase clicks.
     */
    public void initAdOrPurchaseView() {
        View dialogView = getLayoutInflater().inflate(R.layout.videodialog_layout, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.dialogNoBg);
        builder.setView(dialogView);
        builder.setCancelable(false);
        dialog = builder.create();
        dialogView.findViewById(R.id.closedialog_iv).setOnClickListener(this);
        dialogView.findViewById(R.id.watchvideo_llayout).setOnClickListener(this);
        dialogView.findViewById(R.id.adpurchase_llayout).setOnClickListener(this);
    }


    @Override
    public void onDestroy()
    {
        // The WebView is removed from its parent before destroy, which expects to run after the
        // view has left the view system. The field is then nulled so nothing uses it afterwards.
        if (this.webView != null)
        {
            ((ViewGroup)this.webView.getParent()).removeView(this.webView);
            this.webView.removeAllViews();
            this.webView.stopLoading();
            this.webView.destroy();
            this.webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Clears the flag raised when sending, once the activity is back in front.
        if (MyAppLication.skipAutolock) {
            MyAppLication.skipAutolock = false;
        }
    }
}
