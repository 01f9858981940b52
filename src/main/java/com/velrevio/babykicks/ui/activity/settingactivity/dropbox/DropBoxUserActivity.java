/*
 * Links the app to Dropbox and moves the local database backup to and from it. The access token
 * lives in the "dropbox-sample" preferences: initAds starts authentication when none is stored,
 * and onResume copies a fresh token from DropboxAuth into those preferences and points
 * DropboxClient and DropboxSession at it. Upload sends the zipped database through
 * DropboxUploadTask. Restore opens FilesActivity for request 3, takes the chosen FileMetadata from
 * Constants, then downloads, unzips, schema-checks and copies the backup over the database before
 * notifying the static RestoreCompleteListener. One progress dialog and one result dialog are
 * reused for every operation, with their texts and sizes rewritten before each show.
 */
package com.velrevio.babykicks.ui.activity.settingactivity.dropbox;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.util.AppUtils;
import com.velrevio.babykicks.util.DatabaseManager;
import com.velrevio.babykicks.util.DbFileManager;
import com.velrevio.babykicks.util.ZipUtils;
import com.velrevio.babykicks.util.dropbox.DownloadFileTask;
import com.velrevio.babykicks.util.dropbox.DropboxClient;
import com.velrevio.babykicks.util.dropbox.DropboxSession;
import com.velrevio.babykicks.util.dropbox.DropboxUploadTask;
import com.velrevio.babykicks.util.dropbox.sdk.model.files.FileMetadata;
import com.velrevio.babykicks.castreceiver.SetAlarmRecviver;
import com.velrevio.babykicks.constant.Constants;
import com.velrevio.babykicks.ui.activity.BaseActivity;
import com.velrevio.babykicks.utils.DropboxUtil.core.android.AuthActivity;
import com.velrevio.babykicks.utils.DropboxUtil.core.android.DropboxAuth;

import java.io.File;
import java.util.Random;

public class DropBoxUserActivity extends BaseActivity {
    CardView downloadCard, uploadCard, signOutCard;
    TextView resultOkText, resultMessage, progressText, resultTitle, backText;
    ImageView backImage;
    /**
     * Both dialogs are built once in initDialogs and shared by upload and restore, so the outcome
     * handled last decides the title, message and button text that are shown.
     */
    AlertDialog progressDialog, resultDialog;
    View progressView, resultView;
    LinearLayout statusLayout;
    /**
     * Static, so one listener is shared by every instance and outlives any single activity. It is
     * called without a null check when a restore finishes, so setRestoreCallback must have run
     * before then.
     */
    static RestoreCompleteListener restoreCallback;


    @Override
    public void initAds() {
        super.initAds();

        // The dialogs must exist before any click or task callback can touch resultDialog,
        // progressDialog or their text views.
        initDialogs();

        statusLayout = findViewById(R.id.dropactstatus_layout);
        applyStatusBarPadding(statusLayout);

        backText = findViewById(R.id.back_tv);
        backImage = findViewById(R.id.back_iv);
        downloadCard = findViewById(R.id.download_cv);
        uploadCard = findViewById(R.id.upload_cv);
        TextView signOutText = findViewById(R.id.signout_tv);

        signOutCard = findViewById(R.id.signout_cv);

        downloadCard.setOnClickListener(this);
        uploadCard.setOnClickListener(this);
        signOutCard.setOnClickListener(this);
        backText.setOnClickListener(this);
        backImage.setOnClickListener(view -> finish());

        // With no stored token, the sign-out card is hidden but keeps its space (INVISIBLE), and
        // the authentication flow opens at once. onResume shows the card again once a token has
        // been saved.
        if (!isLinkedToDropbox()) {
            signOutCard.setVisibility(View.INVISIBLE);
            DropboxAuth.startAuthentication(DropBoxUserActivity.this, getString(R.string.app_key));
        }
    }

    /**
     * Linked means only that a non-null "access-token" string is stored; the token is not checked
     * against Dropbox here.
     */
    protected boolean isLinkedToDropbox() {
        SharedPreferences prefs = getSharedPreferences("dropbox-sample",
                MODE_PRIVATE);
        String accessToken = prefs.getString("access-token", null);
        return (accessToken != null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FilesActivity answers request 3 with result 2 once a backup has been chosen
        if (requestCode == 3 && resultCode == 2) {
            // "down" must equal 1 and Constants must still hold the metadata that FilesActivity
            // stored; otherwise the result is ignored and nothing is restored.
            if (data.getIntExtra("down", 0) == 1) {
                if (Constants.getFileMetadata() != null)
                    restoreFromDropbox(Constants.getFileMetadata());
            }

        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Download and upload both need a network connection and a stored token. Without a token
        // they start authentication instead, so the user must tap again after linking.
        switch (view.getId()) {
            case R.id.back_tv:
                finish();
                break;
            case R.id.download_cv:
                if (AppUtils.isNetworkConnected(getBaseContext())) {
                    if (!isLinkedToDropbox()) {
                        DropboxAuth.startAuthentication(DropBoxUserActivity.this, getString(R.string.app_key));
                    } else {
                        // Request code 3 is the one matched in onActivityResult, and FilesActivity
                        // answers it with result code 2.
                        startActivityForResult(new Intent(DropBoxUserActivity.this, FilesActivity.class), 3);
                        overridePendingTransition(R.anim.rightin, R.anim.default_anim_first);
                    }
                } else {
                    showToast(getString(R.string.Networkerror));
                }
                break;
            case R.id.upload_cv:
                if (AppUtils.isNetworkConnected(getBaseContext())) {
                    if (!isLinkedToDropbox()) {
                        DropboxAuth.startAuthentication(DropBoxUserActivity.this, getString(R.string.app_key));
                    } else {
                        uploadToDropbox();
                    }
                } else {
                    showToast(getString(R.string.Networkerror));
                }
                break;
            case R.id.signout_cv:
                signOutOfDropbox();
                break;
            // sucessok_tv lives in resultView, whose click listener is pointed at this activity in
            // initDialogs.
            case R.id.sucessok_tv:
                resultDialog.dismiss();
                break;
        }
    }


    /**
     * Both layouts are inflated without a parent and placed in non-cancelable AlertDialogs, so
     * these dialogs close only through dismiss calls in code, such as the OK text for
     * resultDialog.
     */
    private void initDialogs() {
        resultView = LayoutInflater.from(this).inflate(R.layout.downdialoglayout, null, false);
        progressView = LayoutInflater.from(this).inflate(R.layout.progressdialoglayout, null, false);
        resultOkText = resultView.findViewById(R.id.sucessok_tv);
        resultTitle = resultView.findViewById(R.id.sucesstitle_tv);
        resultMessage = resultView.findViewById(R.id.sucessmessage_tv);
        progressText = progressView.findViewById(R.id.progress_tv);

        AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(this,
                R.style.dialog);
        progressDialogBuilder.setView(progressView);
        progressDialogBuilder.setCancelable(false);
        progressDialog = progressDialogBuilder.create();


        AlertDialog.Builder resultDialogBuilder = new AlertDialog.Builder(this,
                R.style.dialog);
        resultDialogBuilder.setView(resultView);
        resultDialogBuilder.setCancelable(false);
        resultDialog = resultDialogBuilder.create();

        resultOkText.setOnClickListener(this);
    }

    /**
     * Called on the UI thread after a backup has been copied over the database and the success
     * dialog has been shown.
     */
    public interface RestoreCompleteListener {
        void onRestoreComplete();
    }

    public static void setRestoreCallback(RestoreCompleteListener callback) {
        restoreCallback = callback;
    }


    /**
     * Runs on a background thread and is not tied to real work. By the time it runs the database
     * has already been restored, and the loop only animates the percentage before the success
     * dialog appears.
     */
    private void animateRestoreProgress() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Simulated progress: advance by a random step until 100% is reached
                    Random random = new Random();
                    int progress = 0;
                    for (int i = 0; i < 100; i++) {
                        // nextInt(10) adds 0 to 9 per step, an average of 4.5, so 100% comes after
                        // about 22 steps, near 2.2 seconds at 100 ms each. For example, 95 plus 8
                        // gives 103, which is clamped to 100 and shown as "100.0%", and the loop
                        // then breaks. If 100 steps pass first, the loop simply ends.
                        progress = progress + random.nextInt(10);
                        if (progress > 100) {
                            progress = 100;
                        }

                        // The loop variable keeps changing, so the UI runnable needs its own final
                        // copy.
                        final int progress_copy = progress;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressText.setText(progress_copy + ".0%");
                            }
                        });

                        Thread.sleep(100);
                        if (progress == 100) {
                            break;
                        }

                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    // The Thread object serves only as a Runnable. runOnUiThread executes its run
                    // method on the UI thread, and no new thread is started.
                    runOnUiThread(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            resultTitle.setText(getString(R.string.RestoreComplete));
                            resultMessage.setText(getString(R.string.Datahasbeenrestoredsuccessfully));
                            resultOkText.setText(getString(R.string.ok));
                            resultDialog.show();
                            Display display = getWindowManager().getDefaultDisplay();
                            WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
                            // The success dialog is 70% of the display width and 20% of its
                            // height, shorter than the failure variants.
                            lp.width = (int) (display.getWidth() * 0.7);
                            lp.height = (int) (display.getHeight() * 0.2);
                            resultDialog.getWindow().setAttributes(lp);
                            restoreCallback.onRestoreComplete();
                        }
                    }));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shown when the download or the unzip fails. It is 30% high to fit the longer message.
     */
    private void showRestoreFailedError() {
        progressDialog.dismiss();
        resultTitle.setText(getString(R.string.RestoreFailed));
        resultMessage.setText(getString(R.string.Datarestoredfailurepleasetryagain));
        resultOkText.setText(getString(R.string.Failure));
        resultDialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.7);
        lp.height = (int) (display.getHeight() * 0.3);
        resultDialog.getWindow().setAttributes(lp);
    }

    /**
     * Shown when isSameSchema returns false after the unzip. The longer message gets 40% of the
     * display height.
     */
    private void showRestoreSameFileError() {
        progressDialog.dismiss();
        resultTitle.setText(getString(R.string.RestoreFailed));
        resultMessage.setText(getString(R.string.Thecurrentdatabaseandthebackupshouldbethesamefile));
        resultOkText.setText(getString(R.string.Failure));
        resultDialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.7);
        lp.height = (int) (display.getHeight() * 0.4);
        resultDialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Syncing on every resume picks up the token from the authentication screen when the user
        // returns from it.
        syncDropboxSession();

        if (isLinkedToDropbox()) {
            signOutCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A stored token wins. Only when none is stored is DropboxAuth asked, and a non-null answer is
     * saved before the client is set up. With no token from either source, the client is left
     * untouched. The user id is saved whenever DropboxAuth reports one that differs from the
     * stored value, whichever token branch was taken.
     */
    private void syncDropboxSession() {
        SharedPreferences prefs = getSharedPreferences("dropbox-sample", MODE_PRIVATE);
        String accessToken = prefs.getString("access-token", null);
        if (accessToken == null) {
            accessToken = DropboxAuth.getAccessToken();
            if (accessToken != null) {
                // apply writes to disk asynchronously, but the in-memory preferences already hold
                // the value, so the isLinkedToDropbox call in onResume sees it right away.
                prefs.edit().putString("access-token", accessToken).apply();
                initDropboxClient(accessToken);
            }
        } else {
            initDropboxClient(accessToken);
        }

        String uid = DropboxAuth.getUserId();
        String storedUid = prefs.getString("user-id", null);
        if (uid != null && !uid.equals(storedUid)) {
            prefs.edit().putString("user-id", uid).apply();
        }
    }

    /**
     * Gives the token to DropboxClient, then attaches the client it returns to DropboxSession
     * using the application context, which outlives this activity.
     */
    private void initDropboxClient(String accessToken) {
        DropboxClient.setAccessToken(accessToken);
        DropboxSession.attach(this.getApplicationContext(), DropboxClient.getClient());
    }

    /**
     * Shows a progress dialog sized 50% by 30% of the display, then runs these steps in order:
     * download, unzip into Constants.downpath, schema check, copy over the database, alarm
     * broadcast, simulated progress. Every failure dismisses the progress dialog and reuses the
     * shared result dialog. The unzip reads the fixed path Constants.downpath plus zipname, not
     * the File handed to onDownloaded.
     */
    private void restoreFromDropbox(FileMetadata fileMetadata) {
        progressText.setText(getString(R.string.Restoring));
        progressDialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.5);
        lp.height = (int) (display.getHeight() * 0.3);
        progressDialog.getWindow().setAttributes(lp);
        new DownloadFileTask(DropBoxUserActivity.this, DropboxClient.getClient(), new DownloadFileTask.Callback() {

            @Override
            public void onError(Exception e) {
                // A download error shows both the failure dialog and a short toast.
                showRestoreFailedError();
                Toast.makeText(DropBoxUserActivity.this, "An error has occurred", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDownloaded(File result) {
                // Unzip the downloaded backup into the download folder
                try {
                    // A failed unzip ends the restore as failed, before the schema check could run
                    // on whatever the download folder holds.
                    ZipUtils.unzip(Constants.downpath + File.separator + Constants.zipname, Constants.downpath);
                } catch (Exception e) {
                    e.printStackTrace();
                    showRestoreFailedError();
                    return;
                }
                // A differing schema is reported with its own message and skips
                // restoreFromDownload, so the current database is not overwritten.
                boolean isSchemaSame = DatabaseManager.getInstance(DropBoxUserActivity.this.getBaseContext()).isSameSchema();
                if (isSchemaSame) {
                    // A backup that could not be copied over the database ends the restore as failed.
                    if (!DbFileManager.restoreFromDownload()) {
                        showRestoreFailedError();
                        return;
                    }
                    // The broadcast is sent only after a successful copy and before the simulated
                    // progress starts.
                    Intent setAlarmIntent = new Intent(DropBoxUserActivity.this, SetAlarmRecviver.class);
                    sendBroadcast(setAlarmIntent);
                    animateRestoreProgress();
                } else {
                    showRestoreSameFileError();
                }
            }
        }).execute(fileMetadata);
    }

    /**
     * commit writes synchronously, so the token and user id are gone from storage before
     * DropboxClient and the static AuthActivity result are cleared. Afterwards isLinkedToDropbox
     * returns false, and the next download or upload tap starts authentication again.
     */
    private void signOutOfDropbox() {
        SharedPreferences prefs = getSharedPreferences("dropbox-sample", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("access-token");
        editor.remove("user-id");
        editor.commit();
        DropboxClient.clear();
        AuthActivity.authResult = null;
        // removeAllCookie clears every WebView cookie the app holds, not only those set during
        // Dropbox sign-in.
        CookieSyncManager.createInstance(getBaseContext());
        CookieManager.getInstance().removeAllCookie();
        signOutCard.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows a progress dialog sized 50% by 20% of the display and uploads the file at
     * Constants.dbfile plus zipname, with an empty second argument. The failure branch reuses the
     * RestoreFailed title together with the upload failure message.
     */
    private void uploadToDropbox() {
        progressText.setText(getString(R.string.Uploading));
        progressDialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.5);
        lp.height = (int) (display.getHeight() * 0.2);
        progressDialog.getWindow().setAttributes(lp);

        new DropboxUploadTask(DropBoxUserActivity.this, DropboxClient.getClient(), new DropboxUploadTask.Callback() {

            @Override
            public void onError(Exception e) {
                progressDialog.dismiss();
                resultTitle.setText(getString(R.string.RestoreFailed));
                resultMessage.setText(getString(R.string.LocaldatahasbeenuploadedtoDropboxFailure));
                resultOkText.setText(getString(R.string.Failure));
                resultDialog.show();
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
                lp.width = (int) (display.getWidth() * 0.7);
                lp.height = (int) (display.getHeight() * 0.2);
                resultDialog.getWindow().setAttributes(lp);
                Log.e(getClass().getName(), "Failed to upload file.", e);
            }

            @Override
            public void onUploaded(FileMetadata fileMetadata) {
                // No intermediate percentages are reported; the text jumps to "100%" only after
                // the upload returns.
                progressText.setText("100%");
                // Keep the progress dialog visible for a moment before closing it
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            }));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                resultTitle.setText(getString(R.string.Success));
                resultMessage.setText(getString(R.string.LocaldatahasbeenuploadedtoDropboxsuccessfully));
                resultOkText.setText(getString(R.string.ok));
                resultDialog.show();
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
                lp.width = (int) (display.getWidth() * 0.7);
                lp.height = (int) (display.getHeight() * 0.2);
                resultDialog.getWindow().setAttributes(lp);

            }
        }).execute(Constants.dbfile + File.separator + Constants.zipname, "");

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dropboxlayout;
    }
}
