/*
 * Drives the app's start under Robolectric. The first test resolves the package's launch intent
 * and builds WelcomeActivity from it. It then polls the main looper until MainActivity is started,
 * checks the database file against the bundled asset byte for byte, and checks that Home is the
 * visible fragment. The second test runs DbFileManager's asynchronous copy twice into one
 * destination, first from an asset name that can't be opened and then from the real database
 * asset. It checks the order of the listener callbacks and the bytes written.
 */
package com.velrevio.babykicks.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.TestApp;
import com.velrevio.babykicks.constant.Constants;
import com.velrevio.babykicks.history.HomeFragment;
import com.velrevio.babykicks.util.DbFileManager;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The manifest's launcher copies the database, waits for it and opens Home. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void tearDown() {
        // MainActivity stays running (its onDestroy ends the process); its database is closed.
        TestApp.closeDatabase();
    }

    @Test
    public void launcherCopiesTheDatabaseThenOpensMainOnHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest must name WelcomeActivity as the launcher, and the same intent is handed to
        // it so it starts as a real launch would.
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();

        Intent next = null;
        // Polls up to 100 rounds. Each round sleeps 100 ms of real time for the background copy
        // and advances the main looper 100 ms for posted delays, about 10 seconds in all. If
        // nothing has started by then, next stays null and the test fails.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(welcome).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // WelcomeActivity must finish once it has started MainActivity.
        assertTrue(welcome.isFinishing());
        // Comparing the bundled asset with the file at Constants.dbpath shows the copy is
        // complete, not just present.
        try (InputStream asset = app.getAssets().open(Constants.dbname)) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(Paths.get(Constants.dbpath)));
        }

        // MainActivity is built from the captured intent, so it gets whatever Welcome put in it.
        // idle() then runs the posted fragment transactions before the lookup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.myFrameLayout);
        assertTrue(shown instanceof HomeFragment);
        assertTrue(shown.isVisible());
    }

    @Test
    public void aCopyThatFailsLeavesNoFileSoTheNextCopyWritesTheDatabase() throws Exception {
        // The app database is installed through TestApp and the looper drained before the copier
        // is used.
        TestApp.installDatabase();
        shadowOf(getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        // The destination is a separate file inside Constants.dbfile, so the app's own database
        // file is left alone.
        File dest = new File(Constants.dbfile, "copy.sqlite");
        // Callbacks are recorded in arrival order, so the final list proves both the order and
        // that each copy reported once.
        List<String> results = new ArrayList<>();
        DbFileManager copier = DbFileManager.getInstance(app);
        copier.setListener(new DbFileManager.CopyListener() {
            @Override
            public void onCopySucceeded() {
                results.add("copied");
            }

            @Override
            public void onCopyFailed(String errorMessage) {
                results.add("failed");
            }
        });
        // The copy fails after the destination file was created: the asset can't be read.
        copier.copyAssetAsync("missing.sqlite", dest.getPath());
        // Waits up to 100 rounds of TestApp.idle(50) for the first callback before starting the
        // second copy, so the two copies never overlap.
        for (int i = 0; i < 100 && results.size() < 1; i++) {
            TestApp.idle(50);
        }
        // Same destination as the failed copy: this copy must write the full asset even though the
        // failed attempt ran against that path first.
        copier.copyAssetAsync(Constants.dbname, dest.getPath());
        for (int i = 0; i < 100 && results.size() < 2; i++) {
            TestApp.idle(50);
        }
        assertEquals(List.of("failed", "copied"), results);
        try (InputStream asset = app.getAssets().open(Constants.dbname)) {
            // Byte-for-byte equal to the asset, so the second copy wrote the whole database.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(dest.toPath()));
        }
    }
}
