package com.velrevio.babykicks;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velrevio.babykicks.constant.Constants;
import com.velrevio.babykicks.ui.activity.MainActivity;
import com.velrevio.babykicks.util.DatabaseManager;
import com.velrevio.babykicks.util.HtmlReportBuilder;
import com.velrevio.babykicks.util.Md5Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

/** What the tests share: the app's own first-run database, real time for its threads, Home. */
public class TestApp {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits for MyAppLication's first-run copy of the asset to this test's own path. */
    public static DatabaseManager installDatabase() throws Exception {
        Application app = app();
        long size;
        try (InputStream in = app.getAssets().open(Constants.dbname)) {
            size = in.readAllBytes().length;
        }
        for (int i = 0; i < 500 && new File(Constants.dbpath).length() < size; i++) {
            Thread.sleep(10);
        }
        // An instance left by another test holds another test's file; so does the report builder's.
        DatabaseManager.getInstance(app).close();
        ReflectionHelpers.setStaticField(HtmlReportBuilder.class, "db", null);
        return DatabaseManager.getInstance(app);
    }

    /** Lets real time pass for the app's sleeping threads, then runs the main looper as long. */
    public static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** MainActivity on Home, as WelcomeActivity opens it. Never destroy it: onDestroy ends the process. */
    public static MainActivity startMain() throws Exception {
        installDatabase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** The next activity an activity started, built and set up. */
    public static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
        shadowOf(getMainLooper()).idle();
        return next;
    }

    /** A paid item or subscription, stored as PurchaseManager.savePurchase stores it (test code only). */
    public static void savePurchase(String sku, String token) {
        String key = Md5Utils.md5(Md5Utils.md5(app().getPackageName() + Build.SERIAL + Build.DEVICE + token));
        app().getSharedPreferences("babykicks", Context.MODE_PRIVATE).edit()
                .putString(sku + "Token", token).putString(sku + "Adkey", key).commit();
    }

    /** For @After: the database singleton outlives the test. */
    public static void closeDatabase() {
        DatabaseManager.getInstance(app()).close();
    }
}
