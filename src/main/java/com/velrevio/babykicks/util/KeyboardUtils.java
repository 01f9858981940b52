/*
 * Starts other apps through implicit intents: the store page of a package, and an app that takes
 * shared plain text. FLAG_ACTIVITY_NEW_TASK lets both be started from any Context, not only from
 * an Activity.
 */
package com.velrevio.babykicks.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class KeyboardUtils {

    /**
     * Opens the store page of the package.
     */
    public static void openMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
