/*
 * Robolectric tests of Dropbox sign-in, sign-out, upload and restore through DropBoxUserActivity
 * and FilesActivity. setUp points the "dropbox.root" system property at a temporary folder, and
 * that folder is where tests place backups and read uploads back. setUp also clears the static
 * auth result, client and file metadata, and installs the database. A test links by storing a
 * token in the "dropbox-sample" preferences, opens the screen and walks the file lists by clicking
 * rows. Robolectric only records started activities, so each FilesActivity result is handed back
 * to its caller by hand. A restore is judged by the live profile row, the alarm broadcast and the
 * result dialog.
 */
package com.velrevio.babykicks.ui.activity.settingactivity.dropbox;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.TestApp;
import com.velrevio.babykicks.castreceiver.SetAlarmRecviver;
import com.velrevio.babykicks.constant.Constants;
import com.velrevio.babykicks.ui.activity.MainActivity;
import com.velrevio.babykicks.util.ZipUtils;
import com.velrevio.babykicks.util.dropbox.DropboxClient;
import com.velrevio.babykicks.utils.DropboxUtil.core.android.AuthActivity;
import com.velrevio.babykicks.utils.DropboxUtil.core.android.DropboxAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Dropbox link and sign-out, backup and restore, over the Dropbox stand-in's folder. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
    /**
     * JUnit creates this folder before each test and deletes it after, so every test starts with
     * an empty Dropbox folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File dropbox;

    @Before
    public void setUp() throws Exception {
        dropbox = tmp.newFolder("dropbox");
        // Set for each test and cleared in tearDown.
        System.setProperty("dropbox.root", dropbox.getPath());
        // These are static, so each is reset to keep one test's sign-in or file choice from
        // reaching the next.
        AuthActivity.authResult = null;
        DropboxClient.clear();
        Constants.setFileMetadata(null);
        TestApp.installDatabase();
    }

    @After
    public void tearDown() {
        System.clearProperty("dropbox.root");
        TestApp.closeDatabase();
    }

    private static SharedPreferences dropboxPrefs() {
        return TestApp.app().getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE);
    }

    private static void link() {
        // A stored token is what these tests treat as linked: without it upload and download start
        // AuthActivity instead.
        dropboxPrefs().edit().putString("access-token", "stored-token").commit();
    }

    /**
     * Up to 300 rounds of 50 ms idling, about 15 seconds, stopping once done holds. The last check
     * fails the test if the time ran out.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            TestApp.idle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The Settings tab's Dropbox row, as the user opens the screen. */
    private static ActivityController<DropBoxUserActivity> openFromSettings(MainActivity main) {
        main.findViewById(R.id.settingLayout).performClick();
        shadowOf(getMainLooper()).idle();
        // Drops earlier starts, so startNext finds the screen the Dropbox row opens.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.throughdropbox_layout).performClick();
        return TestApp.startNext(main, DropBoxUserActivity.class);
    }

    private static View row(FilesActivity files, String name) {
        // The list's first child holds the rows; only rows already laid out are searched, by their
        // name text. If no row matches, the test fails with an AssertionError.
        ViewGroup rows = (ViewGroup) files.filesRecyclerView.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.files_name_tv)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static FilesActivity list(Intent intent) throws InterruptedException {
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class, intent).setup().get();
        // The progress dialog closing marks the listing as loaded.
        waitFor(() -> !files.progressDialog.isShowing());
        return files;
    }

    /** Download, then the root list's zip confirmed; FilesActivity's answer goes back to the screen. */
    private static void pickBackup(DropBoxUserActivity screen) throws InterruptedException {
        screen.findViewById(R.id.download_cv).performClick();
        Intent listIntent = shadowOf(screen).getNextStartedActivity();
        FilesActivity files = list(listIntent);
        row(files, Constants.zipname).performClick();
        assertTrue(files.downloadDialog.isShowing());
        files.confirmText.performClick();
        assertTrue(files.isFinishing());
        // Passes FilesActivity's result code and intent to the screen as the answer to the list it
        // started.
        shadowOf(screen).receiveResult(listIntent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
    }

    /** A backup as the upload makes it: the database (changed by edit) zipped into the Dropbox root. */
    private void putBackup(String sql) throws Exception {
        // The edit goes into a copy in its own folder, so the live database is left unchanged
        // until a restore replaces it.
        File db = new File(tmp.newFolder("backup"), Constants.dbname);
        Files.copy(new File(Constants.dbpath).toPath(), db.toPath());
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        raw.execSQL(sql);
        raw.close();
        // Zipped into the Dropbox root under Constants.zipname, the name the root list row and
        // pickBackup look for.
        ZipUtils.zip(new File(dropbox, Constants.zipname).getPath(), db.getPath());
    }

    /**
     * Returns "column count:ZPERIOD" of the first profile row, for example "N:12345": the count
     * shows a schema change and the period shows a content change.
     */
    private static String liveProfilePeriod() {
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(Constants.dbpath, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = raw.rawQuery("select * from ZTB_PROFILE", null)) {
            c.moveToFirst();
            return c.getColumnCount() + ":" + c.getLong(c.getColumnIndex("ZPERIOD"));
        } finally {
            raw.close();
        }
    }

    /**
     * Only explicit broadcasts carry a component, so only those addressed to SetAlarmRecviver
     * count.
     */
    private static boolean alarmBroadcastSent() {
        for (Intent sent : shadowOf(TestApp.app()).getBroadcastIntents()) {
            if (sent.getComponent() != null && SetAlarmRecviver.class.getName().equals(sent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void unlinkedScreenSignsInStoresTheTokenAndSignOutClearsIt() throws Exception {
        ActivityController<DropBoxUserActivity> controller = openFromSettings(TestApp.startMain());
        DropBoxUserActivity screen = controller.get();
        View signOut = screen.findViewById(R.id.signout_cv);
        // Unlinked, the sign-out card is hidden and opening the screen itself starts AuthActivity.
        assertEquals(View.INVISIBLE, signOut.getVisibility());

        Intent signIn = shadowOf(screen).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
        // Completes the sign-in; the screen's own restart and resume cycle then picks up the
        // token.
        Robolectric.buildActivity(AuthActivity.class, signIn).setup();
        controller.pause().stop().restart().start().resume();

        String token = DropboxAuth.getAccessToken();
        assertNotNull(token);
        assertEquals(token, dropboxPrefs().getString("access-token", null));
        assertEquals(DropboxAuth.getUserId(), dropboxPrefs().getString("user-id", null));
        assertNotNull(DropboxClient.getClient());
        assertEquals(View.VISIBLE, signOut.getVisibility());

        signOut.performClick();
        // Sign-out removes both keys rather than emptying them, and drops the client and the auth
        // result.
        assertFalse(dropboxPrefs().contains("access-token"));
        assertFalse(dropboxPrefs().contains("user-id"));
        assertNull(DropboxClient.getClient());
        assertNull(AuthActivity.authResult);
        assertEquals(View.INVISIBLE, signOut.getVisibility());
    }

    @Test
    public void uploadZipsTheDatabaseIntoTheDropboxFolder() throws Exception {
        link();
        DropBoxUserActivity screen = openFromSettings(TestApp.startMain()).get();
        screen.findViewById(R.id.upload_cv).performClick();
        waitFor(() -> screen.resultDialog.isShowing());
        assertEquals(screen.getString(R.string.LocaldatahasbeenuploadedtoDropboxsuccessfully), screen.resultMessage.getText().toString());

        File unzipped = tmp.newFolder("unzipped");
        ZipUtils.unzip(new File(dropbox, Constants.zipname).getPath(), unzipped.getPath());
        // Byte-for-byte: the zip holds the live database file unchanged.
        assertArrayEquals(Files.readAllBytes(new File(Constants.dbpath).toPath()),
                Files.readAllBytes(new File(unzipped, Constants.dbname).toPath()));
        // The test ends only after the progress dialog closes, so no upload work is left running.
        waitFor(() -> !screen.progressDialog.isShowing());
    }

    @Test
    public void restoreListsFoldersThenReplacesTheDatabaseAndTellsHome() throws Exception {
        // Ten weeks and two and a half days before now, in seconds after 2001-01-01.
        long period = (System.currentTimeMillis() - (70 * 24 + 60) * 3600000L - 978307200000L) / 1000;
        // 70 × 24 + 60 = 1740 hours, so the backup's period lies 72.5 days back.
        putBackup("update ZTB_PROFILE set ZPERIOD=" + period);
        File old = new File(dropbox, "old");
        assertTrue(old.mkdir());
        assertTrue(new File(old, "notes.txt").createNewFile());
        link();
        MainActivity main = TestApp.startMain();
        DropBoxUserActivity screen = openFromSettings(main).get();

        // A folder opens its own list; one without a zip says so.
        screen.findViewById(R.id.download_cv).performClick();
        FilesActivity root = list(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.Choosethedatatorestore), root.chooseText.getText().toString());
        // A folder row starts a new FilesActivity listing that folder.
        row(root, "old").performClick();
        FilesActivity sub = list(shadowOf(root).getNextStartedActivity());
        assertNotNull(row(sub, "notes.txt"));
        // The subfolder holds no zip, so its heading says Nodata.
        assertEquals(screen.getString(R.string.Nodata), sub.chooseText.getText().toString());

        pickBackup(screen);
        waitFor(() -> screen.resultDialog.isShowing());
        assertEquals(screen.getString(R.string.RestoreComplete), screen.resultTitle.getText().toString());
        assertTrue(liveProfilePeriod().endsWith(":" + period));
        // A successful restore sends the alarm broadcast.
        assertTrue(alarmBroadcastSent());
        // 72.5 days is 10 full weeks plus 2.5 days, which the toolbar shows as Week 10 Day 3.
        assertEquals("Week 10 Day 3", ((TextView) main.findViewById(R.id.toolbardate_tv)).getText().toString());
    }

    @Test
    public void aBackupPickedInASubfolderReplacesTheDatabase() throws Exception {
        // Now in seconds on the same epoch as the test above, less 3600: one hour ago.
        long period = (System.currentTimeMillis() - 978307200000L) / 1000 - 3600;
        putBackup("update ZTB_PROFILE set ZPERIOD=" + period);
        File backups = new File(dropbox, "backups");
        assertTrue(backups.mkdir());
        Files.move(new File(dropbox, Constants.zipname).toPath(), new File(backups, Constants.zipname).toPath());
        link();
        DropBoxUserActivity screen = openFromSettings(TestApp.startMain()).get();
        screen.findViewById(R.id.download_cv).performClick();
        Intent rootIntent = shadowOf(screen).getNextStartedActivity();
        FilesActivity root = list(rootIntent);
        row(root, "backups").performClick();
        Intent subIntent = shadowOf(root).getNextStartedActivity();
        FilesActivity sub = list(subIntent);
        row(sub, Constants.zipname).performClick();
        sub.confirmText.performClick();
        // Results go back twice: the subfolder list answers the root list, which finishes and
        // passes the choice on to the screen.
        shadowOf(root).receiveResult(subIntent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        assertTrue(root.isFinishing());
        shadowOf(screen).receiveResult(rootIntent, shadowOf(root).getResultCode(), shadowOf(root).getResultIntent());
        waitFor(() -> screen.resultDialog.isShowing());
        assertEquals(screen.getString(R.string.RestoreComplete), screen.resultTitle.getText().toString());
        assertTrue(liveProfilePeriod().endsWith(":" + period));
    }

    @Test
    public void backupWithAnotherSchemaIsRefusedAndTheDatabaseKept() throws Exception {
        // The added column changes the column count, which is what liveProfilePeriod then
        // compares.
        putBackup("ALTER TABLE ZTB_PROFILE ADD COLUMN ZEXTRA VARCHAR");
        String before = liveProfilePeriod();
        link();
        // Built directly rather than through MainActivity.
        DropBoxUserActivity screen = Robolectric.buildActivity(DropBoxUserActivity.class).setup().get();
        pickBackup(screen);
        waitFor(() -> screen.resultDialog.isShowing());
        assertEquals(screen.getString(R.string.Thecurrentdatabaseandthebackupshouldbethesamefile),
                screen.resultMessage.getText().toString());
        // Neither the column count nor the period changed, so the live database was not replaced.
        assertEquals(before, liveProfilePeriod());
        assertFalse(alarmBroadcastSent());
    }

    @Test
    public void aBackupThatCannotBeUnzippedIsRefusedAndTheDatabaseKept() throws Exception {
        putBackup("update ZTB_PROFILE set ZPERIOD=12345");
        // The backup as a download cut off halfway leaves it.
        File zip = new File(dropbox, Constants.zipname);
        byte[] whole = Files.readAllBytes(zip.toPath());
        // Keeps only the first half of the zip's bytes.
        Files.write(zip.toPath(), Arrays.copyOf(whole, whole.length / 2));
        String before = liveProfilePeriod();
        link();
        DropBoxUserActivity screen = Robolectric.buildActivity(DropBoxUserActivity.class).setup().get();
        pickBackup(screen);
        waitFor(() -> screen.resultDialog.isShowing());
        assertEquals(screen.getString(R.string.Datarestoredfailurepleasetryagain), screen.resultMessage.getText().toString());
        assertEquals(before, liveProfilePeriod());
        assertFalse(alarmBroadcastSent());
    }

    @Test
    public void aBackupThatCannotBeCopiedIsReportedAsFailedAndKept() throws Exception {
        putBackup("update ZTB_PROFILE set ZPERIOD=12345");
        String before = liveProfilePeriod();
        link();
        DropBoxUserActivity screen = openFromSettings(TestApp.startMain()).get();
        // The database folder the backup is copied into is missing.
        Constants.dbfile = new File(tmp.getRoot(), "missing").getPath();
        pickBackup(screen);
        waitFor(() -> screen.resultDialog.isShowing());
        assertEquals(screen.getString(R.string.RestoreFailed), screen.resultTitle.getText().toString());
        assertTrue(new File(Constants.downpath, Constants.dbname).exists());
        assertEquals(before, liveProfilePeriod());
        assertFalse(alarmBroadcastSent());
    }

    @Test
    public void uploadAndDownloadNeedASignInAndANetwork() {
        // Not linked at this point.
        DropBoxUserActivity screen = Robolectric.buildActivity(DropBoxUserActivity.class).setup().get();
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.upload_cv).performClick();
        assertEquals(AuthActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        link();
        ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how this test makes the device look offline.
        shadowOf(network).setActiveNetworkInfo(null);
        screen.findViewById(R.id.download_cv).performClick();
        assertEquals(screen.getString(R.string.Networkerror), ShadowToast.getTextOfLatestToast());
        // Offline, the download only shows the toast and starts no file list.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
