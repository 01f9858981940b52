package com.velrevio.babykicks;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.velrevio.babykicks.constant.Constants;
import com.velrevio.babykicks.ui.activity.MainActivity;
import com.velrevio.babykicks.util.DatabaseManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        // An instance left by another test holds another test's file.
        DatabaseManager.getInstance(app).close();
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

    /** For @After: the database singleton outlives the test. */
    public static void closeDatabase() {
        DatabaseManager.getInstance(app()).close();
    }
}
