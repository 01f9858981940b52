package com.velrevio.babykicks.constant;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import com.velrevio.babykicks.util.Md5Utils;

import java.io.File;

/**
 * Paths of the database and its backup, the ad flags shared by the screens, and the purchase
 * checks.
 */
public class Constants {
    public static String dbname = "BabyKicksTracker.sqlite";
    public static String journalpath = dbname + "-journal";
    public static String zipname = "BabyKicksTracker.zip";
    /**
     * The folder of the live database, dbfile + "/" + dbname, and the download folder that
     * receives a backup. Set by initPaths when the app starts.
     */
    public static String dbfile;
    public static String dbpath;
    public static String downpath;

    public static boolean InterstitialAdFlag;
    public static boolean isShowingOpenAd;
    public static boolean welcomeAdFlag;
    public static boolean showInterstitialAd;
    public static boolean Have_AdFlag;

    public static void initPaths(Context context) {
        dbfile = context.getDatabasePath(dbname).getParent();
        dbpath = dbfile + File.separator + dbname;
        downpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    /**
     * True when the purchase of this sku was saved with its token, and its key is the one
     * PurchaseManager.savePurchase computes from that token on this device.
     */
    public static boolean getSKUFlag(String sku, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("babykicks", Context.MODE_PRIVATE);
        String token = prefs.getString(sku + "Token", null);
        String key = prefs.getString(sku + "Adkey", null);
        if (token == null || key == null) {
            return false;
        }
        return key.equals(Md5Utils.md5(Md5Utils.md5(context.getPackageName() + Build.SERIAL + Build.DEVICE + token)));
    }

    /**
     * The feature of this sku is unlocked by its own purchase or by the subscription, which
     * unlocks all of them.
     */
    public static boolean getADFlag(String sku, Context context) {
        return getSKUFlag(sku, context) || getSKUFlag("subscription.com.links.babykicks.6month", context);
    }

    /** The backup chosen in FilesActivity, handed to DropBoxUserActivity for the restore. */
    private static com.velrevio.babykicks.util.dropbox.sdk.model.files.FileMetadata fileMetadata;

    public static com.velrevio.babykicks.util.dropbox.sdk.model.files.FileMetadata getFileMetadata() {
        return fileMetadata;
    }

    public static void setFileMetadata(com.velrevio.babykicks.util.dropbox.sdk.model.files.FileMetadata metadata) {
        fileMetadata = metadata;
    }
}
