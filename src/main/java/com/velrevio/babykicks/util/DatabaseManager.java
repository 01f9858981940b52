/*
 * Wraps one SQLite database file at a fixed path as a process-wide singleton. It reads the log,
 * kick, profile and setting tables into entity objects and writes whole-row or single-column
 * changes back. The database is opened only when the file already exists; otherwise the handle
 * stays null, and every method that uses it returns early or returns its cached objects. Reads
 * refill shared fields (profile, setting, and the logs and kicks lists), so callers get the same
 * instances on every call and see them change on the next read. Inserts also copy the new row id
 * into the Z_PRIMARYKEY row for that entity number. isSameSchema compares this database's tables
 * and columns with a second file built from Constants.downpath and Constants.dbname.
 */
package com.velrevio.babykicks.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrevio.babykicks.constant.Constants;
import com.velrevio.babykicks.entity.ZKicks;
import com.velrevio.babykicks.entity.ZLogs;
import com.velrevio.babykicks.entity.ZProfile;
import com.velrevio.babykicks.entity.ZSetting;
import com.velrevio.babykicks.entity.Z_PRIMARYKEY;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {
    /**
     * Cached single profile object; getProfile overwrites its fields in place and returns this
     * same instance, and updateProfile takes the row key from it.
     */
    ZProfile profile;
    /**
     * Shared list that getLogs clears and refills, so a list a caller kept from an earlier call
     * changes under it on the next call.
     */
    List<ZLogs> logs;
    /**
     * Shared list cleared by both getKick and getKicks, so a list returned by getKicks is emptied
     * when getKick runs next.
     */
    List<ZKicks> kicks;
    /**
     * Cached settings object that getSetting fills in place; fields keep their previous values
     * when the table has no rows.
     */
    ZSetting setting;
    /**
     * Null when the file was missing at construction or opening threw; every public method that
     * touches it checks for null first.
     */
    SQLiteDatabase database;
    /**
     * Volatile so the double-checked lock in getInstance never hands out a reference to a partly
     * built manager; close resets it to null.
     */
    private volatile static DatabaseManager instance;


    /**
     * Writes back only Z_MAX, matching the row by Z_NAME, although queryPrimaryKey found that row
     * by Z_ENT; the name read from that row links the two.
     */
    private void updatePrimaryKey(Z_PRIMARYKEY zprimarykey) {
        ContentValues values = new ContentValues();
        values.put("Z_MAX", zprimarykey.Z_MAX);
        database.update("Z_PRIMARYKEY", values, "Z_NAME=?", new String[]{zprimarykey.Z_NAME});
    }

    /**
     * Double-checked locking: the outer test avoids taking the lock once an instance exists, and
     * the inner test stops two threads that both saw null from building two managers.
     */
    public static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Entities are created before the open attempt, so getters return empty objects rather than
     * null even when no database could be opened.
     */
    private DatabaseManager(Context context) {
        this.initEntities();
        String dbpath = Constants.dbpath;
        File file = new File(dbpath);
        // openOrCreateDatabase would create a new empty file, so it is only called when the file
        // is already present; a missing file leaves database null.
        if (file.exists()) {
            try {
                database = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
            } catch (Exception e) {
                this.database = null;
            }
        }
    }

    private void initEntities() {
        setting = new ZSetting();
        profile = new ZProfile();
        logs = new ArrayList<ZLogs>();
        kicks = new ArrayList<ZKicks>();
    }

    /**
     * Returns a new Z_PRIMARYKEY whose fields are left unset when the database is null or no row
     * has this Z_ENT; only the first matching row is read.
     */
    private Z_PRIMARYKEY queryPrimaryKey(Integer ent) {
        Z_PRIMARYKEY primarykey = new Z_PRIMARYKEY();
        if (database != null) {
            String table = "Z_PRIMARYKEY";
            String[] columns = null;
            String selections = "Z_ENT=?";
            String[] selectionArgs = {ent.toString()};
            String groupby = null;
            String having = null;
            String orderBy = null;
            Cursor cursor = database.query(table, columns, selections, selectionArgs, groupby, having, orderBy);
            // Columns are looked up by name, so the result does not depend on the table's column
            // order.
            if (cursor.moveToFirst()) {
                Integer Z_ENT = cursor.getInt(cursor.getColumnIndex("Z_ENT"));
                String Z_NAME = cursor.getString(cursor.getColumnIndex("Z_NAME"));
                Integer Z_SUPER = cursor.getInt(cursor.getColumnIndex("Z_SUPER"));
                Long Z_MAX = cursor.getLong(cursor.getColumnIndex("Z_MAX"));
                primarykey.Z_ENT = Z_ENT;
                primarykey.Z_NAME = Z_NAME;
                primarykey.Z_SUPER = Z_SUPER;
                primarykey.Z_MAX = Z_MAX;
            }
            cursor.close();
        }
        return primarykey;
    }

    /**
     * Updates only ZWEEKDAY for the row whose Z_PK matches the given log; other columns and Z_OPT
     * are left as they are.
     */
    public void updateLogWeekday(ZLogs log) {
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("ZWEEKDAY", log.getZWEEKDAY());
            database.update("ZTB_LOGS", values, "Z_PK=?", new String[]{String.valueOf(log.getZ_PK())});
        }
    }

    /**
     * Values come from the argument, but the target row is keyed by the cached profile's Z_PK, so
     * the update reaches the row that getProfile last loaded. Z_OPT is written as the argument's
     * value plus one; for example 4 becomes 5, and the argument object itself keeps 4.
     */
    public void updateProfile(ZProfile profile) {
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("ZPERIOD", profile.getZPERIOD());
            values.put("ZDUEDATE", profile.getZDUEDATE());
            values.put("ZCYCLE", profile.getZCYCLE());
            values.put("ZWEEKDAY", profile.getZWEEKDAY());
            values.put("ZUNTILDATE", profile.getZUNTILDATE());
            values.put("Z_OPT", profile.getZ_OPT() + 1);
            database.update("ZTB_PROFILE", values, "Z_PK=?", new String[]{String.valueOf(this.profile.getZ_PK())});
        }
    }

    /**
     * Clearing instance only after a real close means the next getInstance builds a fresh manager
     * and reopens the file; if the handle was null or already closed, the singleton is kept.
     */
    public void close() {
        if (database != null && database.isOpen()) {
            this.database.close();
            instance = null;
        }
    }

    /**
     * Returns true only when both cursors list the same column names in the same order; for
     * example, columns (a, b) against (b, a) give false.
     */
    public boolean sameColumns(Cursor cursor1, Cursor cursor2) {
        List<String> columnnames1 = new ArrayList<>();
        List<String> columnnames2 = new ArrayList<>();
        if (cursor1.getColumnCount() == cursor1.getColumnCount()) {
            String[] strings1 = cursor1.getColumnNames();
            for (int i = 0; i < cursor1.getColumnNames().length; i++) {
                columnnames1.add(strings1[i]);
            }
            String[] strings2 = cursor2.getColumnNames();
            for (int i = 0; i < cursor2.getColumnNames().length; i++) {
                columnnames2.add(strings2[i]);
            }
            if (columnnames2.equals(columnnames1)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns true only when both files have the same number of tables, the same table names, and
     * the same column names in each table, with at least one table present.
     */
    public boolean isSameSchema() {
        List<String> tablenames1 = new ArrayList<>();
        List<String> tablenames2 = new ArrayList<>();
        if (database == null)
            return false;
        SQLiteDatabase local_database = null;
        // openOrCreateDatabase creates this file if it does not exist yet; a new empty file has no
        // tables, so the count or empty check below returns false.
        local_database = SQLiteDatabase.openOrCreateDatabase(Constants.downpath + File.separator + Constants.dbname, null);
        // Both queries sort by name, so equal sets of tables yield equal lists and tables with the
        // same index can be paired.
        Cursor cursor = database.rawQuery("select name from sqlite_master where type='table' order by name", null);
        Cursor cursor1 = local_database.rawQuery("select name from sqlite_master where type='table' order by name", null);
        if (cursor.getCount() == cursor1.getCount()) {
            while (cursor.moveToNext()) {
                tablenames1.add(cursor.getString(0));
            }
            while (cursor1.moveToNext()) {
                tablenames2.add(cursor1.getString(0));
            }
            if (tablenames1.equals(tablenames2)) {
                for (int i = 0; i < tablenames1.size(); i++) {
                    // Each whole table is queried only to get its column names from the cursor; no
                    // rows are read.
                    Cursor remote = database.query(tablenames1.get(i), null, null, null, null, null, null);
                    Cursor local = local_database.query(tablenames2.get(i), null, null, null, null, null, null);
                    if (!sameColumns(remote, local)) {
                        local_database.close();
                        return false;
                    }
                }
                // no tables at all counts as a mismatch
                local_database.close();
                return !tablenames1.isEmpty();
            }
            local_database.close();
            return false;
        }
        local_database.close();
        return false;
    }

    //ZLOGS
    public void deleteLog(ZLogs log) {
        // Removes the log row and then every kick whose ZLOGS equals that log's Z_PK. The two
        // deletes are separate statements, so if the second fails the log is gone but its kicks
        // remain.
        if (database != null) {
            database.delete("ZTB_LOGS", "Z_PK=?", new String[]{String.valueOf(log.getZ_PK())});
            database.delete("ZTB_KICKS", "ZLOGS=?", new String[]{String.valueOf(log.getZ_PK())});
        }
    }

    //ZKICKS
    public void deleteKick(ZKicks kick) {
        if (database != null) {
            // Deletes by primary key only; the parent log row and its stored counts are not
            // changed here.
            database.delete("ZTB_KICKS", "Z_PK=?", new String[]{String.valueOf(kick.getZ_PK())});
        }

    }

    //ZKICKS
    public void insertKick(ZKicks kick) {
        // Z_ENT is fixed to 2 for kick rows, and the same number selects the Z_PRIMARYKEY row to
        // update after the insert.
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("Z_ENT", 2);
            // Stores the caller's Z_OPT plus one without changing the kick object.
            values.put("Z_OPT", kick.getZ_OPT() + 1);
            values.put("ZNUMBER", kick.getZNUMBER());
            values.put("ZKICKTIME", kick.getZKICKTIME());
            values.put("ZLOGS", kick.getZLOGS());
            values.put("ZATTRIBUTE", kick.getZATTRIBUTE());
            values.put("ZPHOTO", kick.getZPHOTO());
            // insert returns the new row id, or -1 on failure; either value is then written as
            // Z_MAX for entity 2.
            long rowId = database.insert("ZTB_KICKS", null, values);
            Z_PRIMARYKEY primarykey = queryPrimaryKey(2);
            primarykey.Z_MAX = rowId;
            updatePrimaryKey(primarykey);
        }
    }

    //ZLOGS
    public void insertLog(ZLogs log) {
        // Log rows use entity number 3 in both Z_ENT and the Z_PRIMARYKEY lookup, and start with
        // ZLOGSFLAGE 0.
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("Z_ENT", 3);
            values.put("Z_OPT", log.getZ_OPT() + 1);
            values.put("ZLOGSFLAGE", 0);
            values.put("ZSTARTTIME", log.getZSTARTTIME());
            values.put("ZWEEKDAY", log.getZWEEKDAY());
            // A null attribute is stored as "Active", so ZATTRIBUTE is never written as null by
            // this method.
            if (log.getZATTRIBUTE() != null) {
                values.put("ZATTRIBUTE", log.getZATTRIBUTE());
                LogUtil.log(DatabaseManager.class.getName(), "ZATTRIBUTE" + log.getZATTRIBUTE());
            } else {
                values.put("ZATTRIBUTE", "Active");
                LogUtil.log(DatabaseManager.class.getName(), "ZATTRIBUTEActive");
            }

            long rowId = database.insert("ZTB_LOGS", null, values);
            Z_PRIMARYKEY primarykey = queryPrimaryKey(3);
            primarykey.Z_MAX = rowId;
            updatePrimaryKey(primarykey);
        }
    }

    //ZSETTING
    public ZSetting getSetting() {
        // Reads only the first row of ZTB_SETTING, while the update methods below write the row
        // with Z_PK 1. These are the same row only if the first row returned has that key.
        if (database != null) {
            Cursor cursor = database.query("ZTB_SETTING", null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                setting.setZ_PK(cursor.getInt(cursor.getColumnIndex("Z_PK")));
                setting.setZAUTOLOCK(cursor.getInt(cursor.getColumnIndex("ZAUTOLOCK")));
                setting.setZBADGE(cursor.getInt(cursor.getColumnIndex("ZBADGE")));
                setting.setZENABLEREMINDER(cursor.getInt(cursor.getColumnIndex("ZENABLEREMINDER")));
                setting.setZKICKSESSION(cursor.getInt(cursor.getColumnIndex("ZKICKSESSION")));
                setting.setZNOTEKICK(cursor.getInt(cursor.getColumnIndex("ZNOTEKICK")));
                setting.setZVIBRATE(cursor.getInt(cursor.getColumnIndex("ZVIBRATE")));
                setting.setZREMINDERTIME(cursor.getLong(cursor.getColumnIndex("ZREMINDERTIME")));
                setting.setZATTRIBUTE(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE")));
                setting.setZATTRIBUTE1(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE1")));
                setting.setZATTRIBUTE2(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE2")));
                setting.setZATTRIBUTE3(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE3")));
                setting.setZATTRIBUTE4(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE4")));
                setting.setZATTRIBUTE5(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE5")));
                setting.setZATTRIBUTE6(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE6")));
                setting.setZATTRIBUTE7(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE7")));
                setting.setZATTRIBUTE8(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE8")));
                setting.setZATTRIBUTE9(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE9")));
                // ZHOURSSERT and ZTIMESSERT are read as strings because the update methods store
                // either an integer or an empty string in them; getString turns a stored 3 into
                // "3".
                setting.setZHOURSSERT(cursor.getString(cursor.getColumnIndex("ZHOURSSERT")));
                setting.setZPASSWORD(cursor.getString(cursor.getColumnIndex("ZPASSWORD")));
                setting.setZPROFILE(cursor.getString(cursor.getColumnIndex("ZPROFILE")));
                setting.setZTIMESSERT(cursor.getString(cursor.getColumnIndex("ZTIMESSERT")));
            }
            cursor.close();
        }
        return this.setting;
    }


    /**
     * A non-null kickPk is matched as a string bind argument against Z_PK; a null kickPk reads the
     * whole table.
     */
    public ZKicks getKick(String kickPk) {
        ZKicks kick = new ZKicks();
        if (database != null) {
            Cursor cursor = null;
            // Clears the shared kicks list even though nothing is added to it here, so lists
            // returned earlier by getKicks come back empty.
            kicks.clear();
            if (kickPk != null) {
                cursor = database.query("ZTB_KICKS", null, "Z_PK=?", new String[]{kickPk}, null, null, null);
            } else {
                cursor = database.query("ZTB_KICKS", null, null, null, null, null, null);


            }
            if (cursor != null && cursor.moveToFirst()) {
                // Every row overwrites the same object, so with a null kickPk the result holds the
                // last row the query returns. With no matching row it stays a fresh ZKicks.
                do {
                    kick.setZ_PK(cursor.getInt(cursor.getColumnIndex("Z_PK")));
                    kick.setZ_ENT(cursor.getInt(cursor.getColumnIndex("Z_ENT")));
                    kick.setZ_OPT(cursor.getInt(cursor.getColumnIndex("Z_OPT")));
                    kick.setZNUMBER(cursor.getInt(cursor.getColumnIndex("ZNUMBER")));
                    kick.setZLOGS(cursor.getInt(cursor.getColumnIndex("ZLOGS")));
                    kick.setZKICKTIME(cursor.getDouble(cursor.getColumnIndex("ZKICKTIME")));
                    kick.setZSESSIONTIME(cursor.getDouble(cursor.getColumnIndex("ZSESSIONTIME")));
                    kick.setZATTRIBUTE(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE")));
                    kick.setZATTRIBUTE1(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE1")));
                    kick.setZATTRIBUTE2(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE2")));
                    kick.setZATTRIBUTE3(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE3")));
                    kick.setZATTRIBUTE4(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE4")));
                    kick.setZATTRIBUTE5(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE5")));
                    kick.setZATTRIBUTE6(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE6")));
                    kick.setZATTRIBUTE7(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE7")));
                    kick.setZATTRIBUTE8(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE8")));
                    kick.setZATTRIBUTE9(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE9")));
                    kick.setZPHOTO(cursor.getString(cursor.getColumnIndex("ZPHOTO")));
                } while (cursor.moveToNext());
            }
            // The cursor is closed whether or not any row matched.
            cursor.close();
        }
        return kick;
    }

    //ZKICKS,KICKS
    public List<ZKicks> getKicks(String logPk) {
        if (database != null) {
            kicks.clear();
            Cursor cursor = null;
            if (logPk != null) {
                cursor = database.query("ZTB_KICKS", null, "ZLOGS=?", new String[]{logPk}, null, null, "Z_PK DESC");
            } else {
                cursor = database.query("ZTB_KICKS", null, null, null, null, null, "Z_PK DESC");
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // A new object is made for each row, unlike getKick, so every list element
                    // holds its own row's values.
                    ZKicks kick = new ZKicks();
                    kick.setZ_PK(cursor.getInt(cursor.getColumnIndex("Z_PK")));
                    kick.setZ_ENT(cursor.getInt(cursor.getColumnIndex("Z_ENT")));
                    kick.setZ_OPT(cursor.getInt(cursor.getColumnIndex("Z_OPT")));
                    kick.setZNUMBER(cursor.getInt(cursor.getColumnIndex("ZNUMBER")));
                    kick.setZLOGS(cursor.getInt(cursor.getColumnIndex("ZLOGS")));
                    kick.setZKICKTIME(cursor.getDouble(cursor.getColumnIndex("ZKICKTIME")));
                    kick.setZSESSIONTIME(cursor.getDouble(cursor.getColumnIndex("ZSESSIONTIME")));
                    kick.setZATTRIBUTE(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE")));
                    kick.setZATTRIBUTE1(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE1")));
                    kick.setZATTRIBUTE2(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE2")));
                    kick.setZATTRIBUTE3(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE3")));
                    kick.setZATTRIBUTE4(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE4")));
                    kick.setZATTRIBUTE5(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE5")));
                    kick.setZATTRIBUTE6(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE6")));
                    kick.setZATTRIBUTE7(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE7")));
                    kick.setZATTRIBUTE8(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE8")));
                    kick.setZATTRIBUTE9(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE9")));
                    kick.setZPHOTO(cursor.getString(cursor.getColumnIndex("ZPHOTO")));
                    kicks.add(kick);
                } while (cursor.moveToNext());
            }
            cursor.close();

        }
        // Returns the shared list itself; when the database is null it is not cleared, so it still
        // holds the result of the last successful call.
        return this.kicks;
    }

    /**
     * Lists every log, latest ZSTARTTIME first, into the shared logs list.
     */
    public List<ZLogs> getLogs() {
        if (database != null) {
            logs.clear();
            Cursor cursor = database.query("ZTB_LOGS", null, null, null, null, null, "ZSTARTTIME DESC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ZLogs log = new ZLogs();
                    log.setZ_PK(cursor.getInt(cursor.getColumnIndex("Z_PK")));
                    log.setZ_ENT(cursor.getInt(cursor.getColumnIndex("Z_ENT")));
                    log.setZ_OPT(cursor.getInt(cursor.getColumnIndex("Z_OPT")));
                    log.setZCOUNT(cursor.getInt(cursor.getColumnIndex("ZCOUNT")));
                    log.setZLOGSFLAGE(cursor.getInt(cursor.getColumnIndex("ZLOGSFLAGE")));
                    log.setZDAY(cursor.getDouble(cursor.getColumnIndex("ZDAY")));
                    log.setZDURATION(cursor.getDouble(cursor.getColumnIndex("ZDURATION")));
                    log.setZSTARTTIME(cursor.getDouble(cursor.getColumnIndex("ZSTARTTIME")));
                    log.setZATTRIBUTE(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE")));
                    log.setZATTRIBUTE1(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE1")));
                    log.setZATTRIBUTE2(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE2")));
                    log.setZATTRIBUTE3(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE3")));
                    log.setZATTRIBUTE4(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE4")));
                    log.setZATTRIBUTE5(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE5")));
                    log.setZATTRIBUTE6(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE6")));
                    log.setZATTRIBUTE7(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE7")));
                    log.setZATTRIBUTE8(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE8")));
                    log.setZATTRIBUTE9(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE9")));
                    log.setZWEEKDAY(cursor.getString(cursor.getColumnIndex("ZWEEKDAY")));
                    logs.add(log);
                } while (cursor.moveToNext());
            }
            cursor.close();

        }
        return this.logs;
    }

    /**
     * Fills the cached profile from the first row only; if the table is empty the profile keeps
     * its earlier values.
     */
    public ZProfile getProfile() {
        if (database != null) {
            Cursor cursor = database.query("ZTB_PROFILE", null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                profile.setZ_PK(cursor.getInt(cursor.getColumnIndex("Z_PK")));
                profile.setZ_ENT(cursor.getInt(cursor.getColumnIndex("Z_ENT")));
                profile.setZ_OPT(cursor.getInt(cursor.getColumnIndex("Z_OPT")));
                profile.setZCYCLE(cursor.getInt(cursor.getColumnIndex("ZCYCLE")));
                profile.setZUNTILDATE(cursor.getInt(cursor.getColumnIndex("ZUNTILDATE")));
                profile.setZWEEKDAY(cursor.getInt(cursor.getColumnIndex("ZWEEKDAY")));
                profile.setZDUEDATE(cursor.getDouble(cursor.getColumnIndex("ZDUEDATE")));
                profile.setZPERIOD(cursor.getDouble(cursor.getColumnIndex("ZPERIOD")));
                profile.setZATTRIBUTE(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE")));
                profile.setZATTRIBUTE1(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE1")));
                profile.setZATTRIBUTE2(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE2")));
                profile.setZATTRIBUTE3(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE3")));
                profile.setZATTRIBUTE4(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE4")));
                profile.setZATTRIBUTE5(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE5")));
                profile.setZATTRIBUTE6(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE6")));
                profile.setZATTRIBUTE7(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE7")));
                profile.setZATTRIBUTE8(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE8")));
                profile.setZATTRIBUTE9(cursor.getString(cursor.getColumnIndex("ZATTRIBUTE9")));
            }
            cursor.close();
        }
        return this.profile;
    }

    /**
     * Each settings update writes a single column of the row with Z_PK 1; if no such row exists,
     * nothing is changed and no row is added.
     */
    public void updateBadge(int ZBADGE) {
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("ZBADGE", ZBADGE);
            database.update("ZTB_SETTING", values, "Z_PK=?", new String[]{String.valueOf(1)});
        }
    }

    public void updateEnableReminder(int ZENABLEREMINDER) {
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("ZENABLEREMINDER", ZENABLEREMINDER);
            database.update("ZTB_SETTING", values, "Z_PK=?", new String[]{String.valueOf(1)});
        }
    }

    /**
     * A value of 0 is stored as an empty string rather than the number, so getSetting later reads
     * "" instead of "0"; any other value, for example 2, is stored as a number and read back as
     * "2".
     */
    public void updateHoursSert(int ZHOURSSERT) {
        if (database != null) {
            ContentValues values = new ContentValues();
            if (ZHOURSSERT == 0) {
                values.put("ZHOURSSERT", "");
            } else {
                values.put("ZHOURSSERT", ZHOURSSERT);
            }
            database.update("ZTB_SETTING", values, "Z_PK=?", new String[]{String.valueOf(1)});
        }
    }

    public void updateKickSession(int ZKICKSESSION) {
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("ZKICKSESSION", ZKICKSESSION);
            database.update("ZTB_SETTING", values, "Z_PK=?", new String[]{String.valueOf(1)});
        }
    }

    public void updateNoteKick(int ZNOTEKICK) {
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("ZNOTEKICK", ZNOTEKICK);
            database.update("ZTB_SETTING", values, "Z_PK=?", new String[]{String.valueOf(1)});
        }
    }

    public void updateReminderTime(long ZREMINDERTIME) {
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("ZREMINDERTIME", ZREMINDERTIME);
            database.update("ZTB_SETTING", values, "Z_PK=?", new String[]{String.valueOf(1)});
        }
    }

    /**
     * Same rule as updateHoursSert: 0 becomes an empty string and other values are stored as
     * numbers.
     */
    public void updateTimesSert(int ZTIMESSERT) {
        if (database != null) {
            ContentValues values = new ContentValues();
            if (ZTIMESSERT == 0) {
                values.put("ZTIMESSERT", "");
            } else {
                values.put("ZTIMESSERT", ZTIMESSERT);
            }
            database.update("ZTB_SETTING", values, "Z_PK=?", new String[]{String.valueOf(1)});
        }
    }

    public void updateVibrate(int ZVIBRATE) {
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("ZVIBRATE", ZVIBRATE);
            database.update("ZTB_SETTING", values, "Z_PK=?", new String[]{String.valueOf(1)});
        }
    }

    public void updatePhoto(ZKicks kick) {
        // The log line is written before the null check, so it appears even when no database is
        // open.
        LogUtil.log(DatabaseManager.class.getName(), kick.getZPHOTO() + kick.getZ_PK());
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("ZPHOTO", kick.getZPHOTO());
            database.update("ZTB_KICKS", values, "Z_PK=?", new String[]{String.valueOf(kick.getZ_PK())});
        }
    }

    /**
     * Rewrites Z_ENT as 3, Z_OPT as the log's value plus one, ZCOUNT, ZDURATION and the attribute;
     * ZSTARTTIME and ZWEEKDAY are not changed.
     */
    public void updateLogDetails(ZLogs log) {
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("Z_ENT", 3);
            values.put("Z_OPT", log.getZ_OPT() + 1);
            values.put("ZCOUNT", log.getZCOUNT());
            values.put("ZDURATION", log.getZDURATION());
            // As in insertLog, a null attribute is stored as "Active", so an update never clears
            // the column to null.
            if (log.getZATTRIBUTE() != null) {
                values.put("ZATTRIBUTE", log.getZATTRIBUTE());
                LogUtil.log(DatabaseManager.class.getName(), "ZATTRIBUTE" + log.getZATTRIBUTE());
            } else {
                values.put("ZATTRIBUTE", "Active");
                LogUtil.log(DatabaseManager.class.getName(), "ZATTRIBUTEActive");
            }

            database.update("ZTB_LOGS", values, "Z_PK=?", new String[]{String.valueOf(log.getZ_PK())});
        }
    }

    /**
     * Changes only ZCOUNT and leaves Z_OPT alone, unlike updateLogDetails, which increments it.
     */
    public void updateLogCount(ZLogs log) {
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("ZCOUNT", log.getZCOUNT());
            database.update("ZTB_LOGS", values, "Z_PK=?", new String[]{String.valueOf(log.getZ_PK())});
        }
    }
}
