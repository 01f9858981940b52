/*
 * Static helpers around the platform: switching the app language by index, the reward-window
 * check, sizing and placing a dialog by screen shares, package version lookup, network and
 * notification state, device build strings, the soft keyboard and the top task's package. The only
 * shared state is the LANGUAGES table, which setAppLanguage writes from by index and getAppLocale
 * matches against.
 */
package com.velrevio.babykicks.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.List;
import java.util.Locale;

public class AppUtils {

    /**
     * The app's languages by the index stored under "Language": en, fr, de, it, ja, pt, ru, zh,
     * es, tr.
     */
    static final Locale[] LANGUAGES = {Locale.ENGLISH, Locale.FRANCE, Locale.GERMANY, Locale.ITALY,
            Locale.JAPAN, new Locale("pt"), new Locale("ru"), Locale.SIMPLIFIED_CHINESE,
            new Locale("es"), new Locale("tr")};

    public static Locale getSystemLocale() {
        // Reads the system-wide resources, so it returns the device's first locale even after
        // setAppLanguage has changed this app's resources.
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    public static void setAppLanguage(Context context, int language) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // The index must be 0 to 9; any other value throws ArrayIndexOutOfBoundsException before
        // anything changes.
        config.setLocale(LANGUAGES[language]);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * The language setAppLanguage put on this context's resources.
     */
    public static Locale getAppLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // Locale.equals compares language, country and variant, so a locale such as en_US does not
        // match Locale.ENGLISH and is returned as it is.
        for (Locale language : LANGUAGES) {
            if (language.equals(locale)) {
                return language;
            }
        }
        return locale;
    }

    /**
     * The 48 h reward window runs while Reward_Time, in epoch milliseconds, is in the future.
     */
    public static boolean isRewardActive(Context context) {
        // With no Reward_Time saved the default 0 is in the past, so the reward counts as
        // inactive.
        return context.getSharedPreferences("babykicks", Context.MODE_PRIVATE).getLong("Reward_Time", 0) > System.currentTimeMillis();
    }

    /**
     * Shows the dialog, then places its window: gravity[0], width and height as shares of the
     * screen, x and y as shares of the screen's width and height. A 0 keeps the window's value.
     */
    public static void showDialogAt(Activity activity, Dialog dialog, int[] gravity, float width, float height, float x, float y) {
        // The dialog is shown first, and its window's attributes are read and changed afterwards,
        // so setAttributes applies to the window on screen.
        dialog.show();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = gravity[0];
        // Example: a width share of 0.8 on a 1080 px wide screen gives 864 px; 0 or a negative
        // share keeps the window's own size.
        if (width > 0) lp.width = (int) (metrics.widthPixels * width);
        if (height > 0) lp.height = (int) (metrics.heightPixels * height);
        // x and y are offsets from the edge chosen by gravity; a y share of 0.1 on a 1920 px tall
        // screen moves the window 192 px.
        if (x != 0) lp.x = (int) (metrics.widthPixels * x);
        if (y != 0) lp.y = (int) (metrics.heightPixels * y);
        window.setAttributes(lp);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 and the empty string below stand for an unknown version when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return info != null && info.isConnected();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean areNotificationsEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.areNotificationsEnabled();
    }

    public static void focusAndShowKeyboard(Activity activity, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's token still names the window, so the keyboard can
        // still be hidden.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The package of the activity on top of the front task; this app's own package when the
     * system lists no task.
     */
    public static String getTopPackageName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the front one.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return context.getPackageName();
        }
        return tasks.get(0).topActivity.getPackageName();
    }
}
