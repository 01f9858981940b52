/*
 * Robolectric tests of DatabaseManager, run against the database that TestApp.installDatabase sets
 * up before each test and that is closed after it. The static helpers log and kick build unsaved
 * ZLogs and ZKicks, which HtmlReportBuilderTest also uses. The tests save these through the
 * manager and read them back to check their order, the Z_MAX counters in Z_PRIMARYKEY, deleting a
 * log with its kicks, and how zero goals are stored. The last three tests put a copy of the
 * database under Constants.downpath. They check that isSameSchema accepts the copy only while it
 * matches the live schema and the live file existed when the manager was built. They also check
 * that DbFileManager.restoreFromDownload keeps the copy when it cannot copy it into place.
 */
package com.velrevio.babykicks.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrevio.babykicks.TestApp;
import com.velrevio.babykicks.constant.Constants;
import com.velrevio.babykicks.entity.ZKicks;
import com.velrevio.babykicks.entity.ZLogs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The database rules the session, history and restore jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        db = TestApp.installDatabase();
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Sets only the start time and the week text, so any other value a saved log shows, such as
     * the Active attribute the first test reads back, comes from the database side and not from
     * here.
     */
    static ZLogs log(double start, String week) {
        ZLogs log = new ZLogs();
        log.setZSTARTTIME(start);
        log.setZWEEKDAY(week);
        return log;
    }

    /**
     * The attribute is built by appending the number to a fixed prefix, so number 2 gives
     * 00:00:02, while number 10 would give 00:00:010.
     */
    static ZKicks kick(int logPk, int number, String photo) {
        ZKicks kick = new ZKicks();
        kick.setZLOGS(logPk);
        kick.setZNUMBER(number);
        kick.setZATTRIBUTE("00:00:0" + number);
        kick.setZPHOTO(photo);
        return kick;
    }

    /**
     * Opens its own read-only connection to the file at Constants.dbpath instead of going through
     * DatabaseManager, and closes it in finally even when no row exists and getLong throws; the
     * tests pass 3 for logs and 2 for kicks.
     */
    private long zMax(int ent) {
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(Constants.dbpath, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = raw.rawQuery("select Z_MAX from Z_PRIMARYKEY where Z_ENT=?", new String[]{String.valueOf(ent)})) {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            raw.close();
        }
    }

    @Test
    public void insertsKeepZMaxLogsComeNewestFirstAndKicksByDescendingPk() {
        // The logs are inserted out of start order (100, 300, 200) and must come back sorted by
        // start time, newest first: 300, 200, 100.
        db.insertLog(log(100, "5"));
        db.insertLog(log(300, "6"));
        db.insertLog(log(200, "5"));
        List<ZLogs> logs = db.getLogs();
        assertEquals(300, logs.get(0).getZSTARTTIME(), 0);
        assertEquals(200, logs.get(1).getZSTARTTIME(), 0);
        assertEquals(100, logs.get(2).getZSTARTTIME(), 0);
        assertEquals("Active", logs.get(0).getZATTRIBUTE());
        // logs.get(1) is the log started at 200, which was inserted last, so Z_MAX for entity 3
        // follows the newest key and not the newest start time.
        assertEquals(logs.get(1).getZ_PK(), zMax(3));

        int logPk = logs.get(0).getZ_PK();
        db.insertKick(kick(logPk, 1, "Flutter.png"));
        db.insertKick(kick(logPk, 2, "Jab.png"));
        List<ZKicks> kicks = db.getKicks(String.valueOf(logPk));
        assertEquals(2, kicks.size());
        // Kick 2 was inserted second but comes first, with the larger key, and that key is also
        // the Z_MAX for entity 2.
        assertEquals(2, kicks.get(0).getZNUMBER());
        assertTrue(kicks.get(0).getZ_PK() > kicks.get(1).getZ_PK());
        assertEquals(kicks.get(0).getZ_PK(), zMax(2));
    }

    @Test
    public void deletingALogDeletesOnlyItsKicks() {
        db.insertLog(log(100, "5"));
        db.insertLog(log(200, "5"));
        List<ZLogs> logs = db.getLogs();
        ZLogs newer = logs.get(0);
        int olderPk = logs.get(1).getZ_PK();
        db.insertKick(kick(newer.getZ_PK(), 1, "Roll.png"));
        db.insertKick(kick(olderPk, 1, "Roll.png"));

        // Both logs have a kick with the same photo, so only matching by log key can keep the
        // older log's kick, and the assertions below demand that.
        db.deleteLog(newer);

        assertEquals(1, db.getLogs().size());
        assertTrue(db.getKicks(String.valueOf(newer.getZ_PK())).isEmpty());
        assertEquals(1, db.getKicks(String.valueOf(olderPk)).size());
    }

    @Test
    public void zeroGoalsAreStoredAsEmptyText() {
        db.updateHoursSert(8);
        db.updateTimesSert(12);
        assertEquals("8", db.getSetting().getZHOURSSERT());
        assertEquals("12", db.getSetting().getZTIMESSERT());
        // Going back to 0 must clear the earlier 8 and 12, not leave them in place.
        db.updateHoursSert(0);
        db.updateTimesSert(0);
        assertEquals("", db.getSetting().getZHOURSSERT());
        assertEquals("", db.getSetting().getZTIMESSERT());
    }

    @Test
    public void schemaCheckTakesABackupOfThisDatabaseAndRefusesOthers() throws Exception {
        // The backup has the live database's file name and sits in the download folder; deleting
        // this file below makes the check answer false, which shows this is where isSameSchema
        // looks.
        File backup = new File(Constants.downpath, Constants.dbname);
        // A backup made as the upload makes it, unzipped as the restore does.
        String zip = Constants.dbfile + File.separator + Constants.zipname;
        ZipUtils.zip(zip, Constants.dbpath, Constants.dbfile + File.separator + Constants.journalpath);
        ZipUtils.unzip(zip, Constants.downpath);
        assertTrue(db.isSameSchema());

        SQLiteDatabase other = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // One extra column in ZTB_KICKS of the copy is enough for the check to refuse it.
        other.execSQL("ALTER TABLE ZTB_KICKS ADD COLUMN ZEXTRA VARCHAR");
        other.close();
        assertFalse(db.isSameSchema());

        // With the backup gone the check answers false rather than throwing.
        assertTrue(backup.delete());
        assertFalse(db.isSameSchema());
    }

    @Test
    public void schemaCheckWithoutADatabaseAtStartRefusesTheBackup() throws Exception {
        File backup = new File(Constants.downpath, Constants.dbname);
        backup.getParentFile().mkdirs();
        // The backup is a byte copy of the live file, so its schema matches, and the refusal below
        // can come only from the live file having been deleted before the second manager is built.
        Files.copy(new File(Constants.dbpath).toPath(), backup.toPath());
        db.close();
        assertTrue(new File(Constants.dbpath).delete());
        // The constructor is called through ReflectionHelpers with the test application as its
        // Context, so the manager starts with no database file present.
        DatabaseManager started = ReflectionHelpers.callConstructor(DatabaseManager.class,
                ReflectionHelpers.ClassParameter.from(Context.class, TestApp.app()));
        assertFalse(started.isSameSchema());
    }

    @Test
    public void restoreKeepsTheDownloadedBackupWhenItCannotBeCopied() throws Exception {
        File backup = new File(Constants.downpath, Constants.dbname);
        backup.getParentFile().mkdirs();
        Files.copy(new File(Constants.dbpath).toPath(), backup.toPath());
        db.close();
        // The live database's folder is missing, so the copy has nowhere to go.
        for (File file : new File(Constants.dbfile).listFiles()) {
            assertTrue(file.delete());
        }
        assertTrue(new File(Constants.dbfile).delete());
        DbFileManager.restoreFromDownload();
        // The failed copy must leave the downloaded backup in place.
        assertTrue(backup.exists());
    }
}
