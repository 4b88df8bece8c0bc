/*
 * Stores analytics events in a local SQLite database so they can be read back in time order and
 * deleted later. Every call goes through getDb, which creates one static SQLiteOpenHelper on first
 * use and returns its writable database. Opening that database creates the schema or upgrades it
 * first. There are two parallel sets of methods: BiEventV1 rows live in tb_event and BiEventV2
 * rows in tb_event_v2. Each set has an add that writes a row, getAll and getOldest that run an
 * ordered query and turn the cursor into objects, and a delete that removes rows matching key
 * columns. Both cursor parsers share the getColumn helpers, which fall back to a default value.
 */
package com.evneren.lib.bi;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.reflect.TypeToken;
import com.evneren.lib.core.app.AppContext;
import cn.almenex.common.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Has only static members, so callers use it without creating an instance, and every caller shares
 * the one helper.
 */
public class BiDBCache {

    private static final String DB_NAME = "bi_cache.db";
    /**
     * Passed to SQLiteOpenHelper. A device whose stored version is lower gets onUpgrade with that
     * old number. Any new schema step needs both a bump here and a matching branch there.
     */
    private static final int DB_VERSION = 7;
    private static final String TABLE_EVENT = "tb_event";
    private static final String TABLE_EVENT_V2 = "tb_event_v2";

    /**
     * The parsers look columns up by these names at read time. Renaming a constant changes which
     * column is read, and rows whose column keeps the old name would come back as defaults.
     */
    private static final String COL_UNION_ID = "union_id";
    private static final String COL_SYSTEM = "system";
    private static final String COL_ABI = "abi";
    private static final String COL_DREAMPIX_DEVICE_ID = "dreampix_device_id";
    private static final String COL_APP_DEVICE_ID = "app_device_id";
    private static final String COL_DEVICE_ID = "device_id";
    private static final String COL_DEVICE_MODEL = "device_model";
    private static final String COL_DEVICE_BRAND = "device_brand";
    private static final String COL_APP_KEY = "app_key";
    private static final String COL_CHANNEL = "channel";
    private static final String COL_APP_VERSION = "app_version";
    private static final String COL_APP_SUB_VERSION = "app_sub_version";
    private static final String COL_NET_TYPE = "net_type";
    private static final String COL_TOKEN = "token";
    private static final String COL_USER_ID = "user_id";
    private static final String COL_USER_SEX = "user_sex";
    private static final String COL_USER_AGE = "user_age";
    private static final String COL_ID = "event_id";
    private static final String COL_TYPE = "event_type";
    private static final String COL_TIME = "event_time";
    private static final String COL_EXT = "event_ext";
    private static final String COL_SESSION_ID = "session_id";
    private static final String COL_PREVIOUS_EVENT_ID = "previous_event_id";
    private static final String COL_SYNC_TIME = "sync_time";
    private static final String COL_ELAPSED_TIME = "elapsed_time";
    private static final String COL_OAID = "oaid";

    /**
     * The table declares no key or unique constraint. So the INSERT OR REPLACE below never meets a
     * conflict: it adds a new row each time, and storing the same event twice gives two rows.
     */
    private static final String SQL_CREATE_TABLE_EVENT = "CREATE TABLE IF NOT EXISTS " + TABLE_EVENT
            + "(" + COL_CHANNEL
            + " TEXT, " + COL_DEVICE_ID
            + " TEXT, " + COL_SYSTEM
            + " TEXT, " + COL_APP_VERSION
            + " TEXT, " + COL_APP_SUB_VERSION
            + " INTEGER, " + COL_TOKEN
            + " TEXT, " + COL_USER_ID
            + " TEXT, " + COL_TYPE
            + " INTEGER, " + COL_ID
            + " TEXT, " + COL_TIME
            + " INTEGER, " + COL_EXT
            + " TEXT)";

    /**
     * The eleven placeholders are bound by position. The array in addEvent must list its values in
     * exactly this column order.
     */
    private static final String SQL_ADD_EVENT = "INSERT OR REPLACE INTO " + TABLE_EVENT
            + "(" + COL_CHANNEL
            + ", " + COL_DEVICE_ID
            + ", " + COL_SYSTEM
            + ", " + COL_APP_VERSION
            + ", " + COL_APP_SUB_VERSION
            + ", " + COL_TOKEN
            + ", " + COL_USER_ID
            + ", " + COL_TYPE
            + ", " + COL_ID
            + ", " + COL_TIME
            + ", " + COL_EXT
            + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * A row is removed only when type, id and time all match. Every row sharing those three values
     * is removed at once.
     */
    private static final String SQL_DELETE_EVENT = "DELETE FROM " + TABLE_EVENT
            + " WHERE " + COL_TYPE + " = ? AND " + COL_ID + " = ? AND " + COL_TIME + " = ? ";
    /**
     * Ascending event_time returns the earliest events first. The limit is bound as a string
     * through rawQuery and SQLite converts it to a number.
     */
    private static final String SQL_SELECT_OLDEST_EVENT_WITH_LIMIT = "SELECT * FROM " + TABLE_EVENT
            + " ORDER BY " + COL_TIME + " ASC LIMIT ?";
    private static final String SQL_SELECT_ALL_EVENT = "SELECT * FROM " + TABLE_EVENT
            + " ORDER BY " + COL_TIME + " ASC";

    /**
     * CREATE TABLE IF NOT EXISTS skips a table that already exists. So a column added here also
     * needs an ALTER step in onUpgrade, or older databases never get it.
     */
    private static final String SQL_CREATE_TABLE_EVENT_V2 = "CREATE TABLE IF NOT EXISTS " + TABLE_EVENT_V2
            + "(" + COL_UNION_ID
            + " TEXT, " + COL_SYSTEM
            + " TEXT, " + COL_ABI
            + " TEXT, " + COL_DREAMPIX_DEVICE_ID
            + " TEXT, " + COL_APP_DEVICE_ID
            + " TEXT, " + COL_DEVICE_ID
            + " TEXT, " + COL_DEVICE_MODEL
            + " TEXT, " + COL_DEVICE_BRAND
            + " TEXT, " + COL_APP_KEY
            + " TEXT, " + COL_CHANNEL
            + " TEXT, " + COL_APP_VERSION
            + " TEXT, " + COL_APP_SUB_VERSION
            + " INTEGER, " + COL_NET_TYPE
            + " INTEGER, " + COL_TOKEN
            + " TEXT, " + COL_USER_ID
            + " TEXT, " + COL_USER_SEX
            + " INTEGER, " + COL_USER_AGE
            + " INTEGER, " + COL_ID
            + " TEXT, " + COL_TIME
            + " INTEGER, " + COL_EXT
            + " TEXT, " + COL_SESSION_ID
            + " TEXT, " + COL_PREVIOUS_EVENT_ID
            + " TEXT, " + COL_SYNC_TIME
            + " INTEGER, " + COL_ELAPSED_TIME
            + " INTEGER, " + COL_OAID
            + " TEXT)";

    /**
     * Twenty-five placeholders, bound by position to the array built in addEventV2. Adding a
     * column means changing this list, the VALUES count and that array together.
     */
    private static final String SQL_ADD_EVENT_V2 = "INSERT OR REPLACE INTO " + TABLE_EVENT_V2
            + "(" + COL_UNION_ID
            + ", " + COL_SYSTEM
            + ", " + COL_ABI
            + ", " + COL_DREAMPIX_DEVICE_ID
            + ", " + COL_APP_DEVICE_ID
            + ", " + COL_DEVICE_ID
            + ", " + COL_DEVICE_MODEL
            + ", " + COL_DEVICE_BRAND
            + ", " + COL_APP_KEY
            + ", " + COL_CHANNEL
            + ", " + COL_APP_VERSION
            + ", " + COL_APP_SUB_VERSION
            + ", " + COL_NET_TYPE
            + ", " + COL_TOKEN
            + ", " + COL_USER_ID
            + ", " + COL_USER_SEX
            + ", " + COL_USER_AGE
            + ", " + COL_ID
            + ", " + COL_TIME
            + ", " + COL_EXT
            + ", " + COL_SESSION_ID
            + ", " + COL_PREVIOUS_EVENT_ID
            + ", " + COL_SYNC_TIME
            + ", " + COL_ELAPSED_TIME
            + ", " + COL_OAID
            + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Matches on union_id and event_time. Every row with that pair is removed in one statement.
     */
    private static final String SQL_DELETE_EVENT_V2 = "DELETE FROM " + TABLE_EVENT_V2
            + " WHERE " + COL_UNION_ID + " = ? AND " + COL_TIME + " = ? ";

    private static final String SQL_SELECT_OLDEST_EVENT_V2_WITH_LIMIT = "SELECT * FROM " + TABLE_EVENT_V2
            + " ORDER BY " + COL_TIME + " ASC LIMIT ?";
    private static final String SQL_SELECT_ALL_EVENT_V2 = "SELECT * FROM " + TABLE_EVENT_V2
            + " ORDER BY " + COL_TIME + " ASC";

    /**
     * Each ALTER adds one column that tb_event_v2 lacked in an older schema. SQLite rejects adding
     * a column that already exists, so each must run at most once per database. The oldVersion
     * branches in onUpgrade arrange that.
     */
    private static final String SQL_TABLE_EVENT_V2_ADD_DREAMPIX_DEVICE_ID_COL = "ALTER TABLE " + TABLE_EVENT_V2
            + " ADD " + COL_DREAMPIX_DEVICE_ID + " TEXT";
    private static final String SQL_TABLE_EVENT_V2_ADD_ABI_COL = "ALTER TABLE " + TABLE_EVENT_V2
            + " ADD " + COL_ABI + " TEXT";
    private static final String SQL_TABLE_EVENT_V2_ADD_APP_DEVICE_ID_COL = "ALTER TABLE " + TABLE_EVENT_V2
            + " ADD " + COL_APP_DEVICE_ID + " TEXT";
    private static final String SQL_TABLE_EVENT_V2_ADD_SESSION_ID_COL = "ALTER TABLE " + TABLE_EVENT_V2
            + " ADD " + COL_SESSION_ID + " TEXT";
    private static final String SQL_TABLE_EVENT_V2_ADD_PREVIOUS_EVENT_ID_COL = "ALTER TABLE " + TABLE_EVENT_V2
            + " ADD " + COL_PREVIOUS_EVENT_ID + " TEXT";
    private static final String SQL_TABLE_EVENT_V2_ADD_SYNC_TIME_COL = "ALTER TABLE " + TABLE_EVENT_V2
            + " ADD " + COL_SYNC_TIME + " INTEGER";
    private static final String SQL_TABLE_EVENT_V2_ADD_ELAPSED_TIME_COL = "ALTER TABLE " + TABLE_EVENT_V2
            + " ADD " + COL_ELAPSED_TIME + " INTEGER";
    private static final String SQL_TABLE_EVENT_V2_ADD_OAID_COL = "ALTER TABLE " + TABLE_EVENT_V2
            + " ADD " + COL_OAID + " TEXT";

    /**
     * Volatile, so a thread that reads a non-null value outside the lock in getDb sees a fully
     * built helper.
     */
    private static volatile SQLiteOpenHelper dbHelper;

    /**
     * Builds the helper on the first call, using the application context, and reuses it
     * afterwards. Creation or upgrade of the schema happens inside getWritableDatabase when the
     * file is first opened. That call throws if the database cannot be opened for writing.
     */
    protected static SQLiteDatabase getDb() {
        if (dbHelper == null) {
            synchronized (BiDBCache.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each building a helper.
                if (dbHelper == null) {
                    dbHelper = new SQLiteOpenHelper(AppContext.getApplication(), DB_NAME, null, DB_VERSION) {
                        @Override
                        public final void onCreate(SQLiteDatabase db) {
                            db.execSQL(SQL_CREATE_TABLE_EVENT);
                            db.execSQL(SQL_CREATE_TABLE_EVENT_V2);

                            // The same tb_event_v3 definition appears again in onUpgrade. Both
                            // strings must stay identical, or fresh and upgraded databases would
                            // end up with different columns.
                            String sql = "CREATE TABLE IF NOT EXISTS tb_event_v3(union_id TEXT,appKey TEXT,dreampixDeviceId TEXT,appDeviceId TEXT,appVersion TEXT,channel TEXT,debug_or_not TEXT,deviceBrand TEXT,deviceModel TEXT,netType INTEGER,oaid TEXT,session_id TEXT,sync_time INTEGER,system TEXT,time INTEGER,userId TEXT,app_reserved_tag TEXT,external_reserved_field_01 TEXT,external_reserved_field_02 TEXT,external_reserved_field_03 TEXT,external_reserved_field_04 TEXT,external_reserved_field_05 TEXT,external_reserved_field_06 TEXT,external_reserved_field_07 TEXT,external_reserved_field_08 TEXT,external_reserved_field_09 TEXT,external_reserved_field_10 TEXT,ext TEXT,elapsed_time INTEGER)";
                            db.execSQL(sql);
                        }

                        @Override
                        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                            // SQLiteOpenHelper runs this inside a transaction. If any ALTER
                            // throws, the whole step rolls back and the stored version stays old.
                            // Each branch runs every ALTER group added after that version. For
                            // example, oldVersion 3 runs the app_device_id step, then the four
                            // session and timing columns, then oaid, and then creates tb_event_v3.
                            // oldVersion 1 creates tb_event_v2 with the full current column list,
                            // so it needs no ALTERs.
                            if (newVersion > oldVersion) {
                                if (oldVersion == 1) {
                                    db.execSQL(SQL_CREATE_TABLE_EVENT_V2);
                                } else if (oldVersion == 2) {
                                    updateDbFromVersion3(db);
                                    updateDbFromVersion4(db);
                                    updateDbFromVersion5(db);
                                    updateDbFromVersion6(db);
                                } else if (oldVersion == 3) {
                                    updateDbFromVersion4(db);
                                    updateDbFromVersion5(db);
                                    updateDbFromVersion6(db);
                                } else if (oldVersion == 4) {
                                    updateDbFromVersion5(db);
                                    updateDbFromVersion6(db);
                                } else if (oldVersion == 5) {
                                    updateDbFromVersion6(db);
                                }
                                // This check is separate from the chain above, so every old
                                // version from 1 to 6 gets tb_event_v3. For example, oldVersion 6
                                // takes only this step.
                                if (oldVersion < 7) {
                                    String sql = "CREATE TABLE IF NOT EXISTS tb_event_v3(union_id TEXT,appKey TEXT,dreampixDeviceId TEXT,appDeviceId TEXT,appVersion TEXT,channel TEXT,debug_or_not TEXT,deviceBrand TEXT,deviceModel TEXT,netType INTEGER,oaid TEXT,session_id TEXT,sync_time INTEGER,system TEXT,time INTEGER,userId TEXT,app_reserved_tag TEXT,external_reserved_field_01 TEXT,external_reserved_field_02 TEXT,external_reserved_field_03 TEXT,external_reserved_field_04 TEXT,external_reserved_field_05 TEXT,external_reserved_field_06 TEXT,external_reserved_field_07 TEXT,external_reserved_field_08 TEXT,external_reserved_field_09 TEXT,external_reserved_field_10 TEXT,ext TEXT,elapsed_time INTEGER)";
                                    db.execSQL(sql);
                                }
                            }
                        }
                    };
                }
            }
        }
        return dbHelper.getWritableDatabase();
    }

    /**
     * Adds dreampix_device_id and abi. The upgrade for oldVersion 2 calls it first, and it is the
     * earliest of the ALTER groups.
     */
    private static void updateDbFromVersion3(SQLiteDatabase db) {
        db.execSQL(SQL_TABLE_EVENT_V2_ADD_DREAMPIX_DEVICE_ID_COL);
        db.execSQL(SQL_TABLE_EVENT_V2_ADD_ABI_COL);
    }

    private static void updateDbFromVersion4(SQLiteDatabase db) {
        db.execSQL(SQL_TABLE_EVENT_V2_ADD_APP_DEVICE_ID_COL);
    }

    /**
     * Adds four columns in one step. Rows that existed before come back NULL in them, so the
     * parser reads those rows as "" or 0.
     */
    private static void updateDbFromVersion5(SQLiteDatabase db) {
        db.execSQL(SQL_TABLE_EVENT_V2_ADD_SESSION_ID_COL);
        db.execSQL(SQL_TABLE_EVENT_V2_ADD_PREVIOUS_EVENT_ID_COL);
        db.execSQL(SQL_TABLE_EVENT_V2_ADD_SYNC_TIME_COL);
        db.execSQL(SQL_TABLE_EVENT_V2_ADD_ELAPSED_TIME_COL);
    }

    private static void updateDbFromVersion6(SQLiteDatabase db) {
        db.execSQL(SQL_TABLE_EVENT_V2_ADD_OAID_COL);
    }

    /**
     * Serializes ext to a JSON string so the map fits one TEXT column. parseEventCursor reverses
     * this with a TypeToken for HashMap<String, String>.
     */
    public static void addEvent(BiEventV1 biEvent) {
        getDb().execSQL(SQL_ADD_EVENT, new Object[]{
                biEvent.getChannel(),
                biEvent.getDeviceId(),
                biEvent.getSystem(),
                biEvent.getAppVersion(),
                biEvent.getAppSubVersion(),
                biEvent.getToken(),
                biEvent.getUserId(),
                biEvent.getType(),
                biEvent.getId(),
                biEvent.getTime(),
                JsonHelper.toJson(biEvent.getExt())
        });
    }

    /**
     * Reads every stored v1 event, earliest first. The parser closes the cursor, so the caller
     * receives only the list.
     */
    public static List<BiEventV1> getAllEvent() {
        Cursor cursor = getDb().rawQuery(SQL_SELECT_ALL_EVENT, new String[]{});
        return parseEventCursor(cursor);
    }

    /**
     * Walks the cursor row by row, filling one BiEventV1 per row. Any exception is logged, and the
     * rows gathered so far are still returned, so a bad row shortens the list instead of failing
     * the call. A null or empty cursor gives an empty list.
     */
    private static List<BiEventV1> parseEventCursor(Cursor cursor) {
        List<BiEventV1> list = new ArrayList<>();
        try {
            // The do-while reads the first row before any moveToNext. Without the count check, an
            // empty result would attempt reads on a cursor with no row.
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    BiEventV1 event = new BiEventV1();
                    event.setChannel(getColumnString(cursor, COL_CHANNEL));
                    event.setDeviceId(getColumnString(cursor, COL_DEVICE_ID));
                    event.setSystem(getColumnString(cursor, COL_SYSTEM));
                    event.setAppVersion(getColumnString(cursor, COL_APP_VERSION));
                    event.setAppSubVersion(getColumnInt(cursor, COL_APP_SUB_VERSION));
                    event.setToken(getColumnString(cursor, COL_TOKEN));
                    event.setUserId(getColumnString(cursor, COL_USER_ID));
                    event.setType(getColumnInt(cursor, COL_TYPE));
                    event.setId(getColumnString(cursor, COL_ID));
                    event.setTime(getColumnLong(cursor, COL_TIME));
                    // The TypeToken carries the generic map type, so Gson can rebuild
                    // HashMap<String, String> from the stored JSON. A NULL ext column reaches
                    // fromJson as "".
                    HashMap<String, String> extras = JsonHelper.fromJson(getColumnString(cursor, COL_EXT), new TypeToken<HashMap<String, String>>() {
                    });
                    event.setExt(extras);
                    list.add(event);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.debugWithThrowable("BI", String.valueOf(e), e);
        } finally {
            // Runs after both success and logged failure, so the cursor opened by the caller is
            // always released here.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    public static String getColumnString(Cursor cursor, String columnName) {
        return getColumnString(cursor, columnName, "");
    }

    /**
     * Returns defaultValue when the column is missing from the result set (index -1) or holds
     * NULL. For example, oaid on a row written before that column was added is NULL, so the
     * one-argument overload returns "".
     */
    public static String getColumnString(Cursor cursor, String columnName, String defaultValue) {
        int index = cursor.getColumnIndex(columnName);
        if (index != -1 && !cursor.isNull(index)) {
            defaultValue = cursor.getString(index);
        }
        return defaultValue;
    }

    public static int getColumnInt(Cursor cursor, String columnName) {
        return getColumnInt(cursor, columnName, 0);
    }

    /**
     * NULL and absent columns both yield the default. With the one-argument overload, a NULL
     * user_sex reads as 0, the same as a stored 0.
     */
    public static int getColumnInt(Cursor cursor, String columnName, int defaultValue) {
        int index = cursor.getColumnIndex(columnName);
        if (index != -1 && !cursor.isNull(index)) {
            defaultValue = cursor.getInt(index);
        }
        return defaultValue;
    }

    public static long getColumnLong(Cursor cursor, String columnName) {
        return getColumnLong(cursor, columnName, 0);
    }

    /**
     * Same lookup as the int version, but reads a 64-bit value. event_time and sync_time need
     * this, since millisecond timestamps exceed the int range.
     */
    public static long getColumnLong(Cursor cursor, String columnName, long defaultValue) {
        int index = cursor.getColumnIndex(columnName);
        if (index != -1 && !cursor.isNull(index)) {
            defaultValue = cursor.getLong(index);
        }
        return defaultValue;
    }

    /**
     * Returns up to limit of the earliest v1 events. For example, limit 50 on a table of 120 rows
     * gives the 50 smallest event_time values. SQLite treats a negative LIMIT as no bound.
     */
    public static List<BiEventV1> getOldestEvent(int limit) {
        Cursor cursor = getDb().rawQuery(SQL_SELECT_OLDEST_EVENT_WITH_LIMIT, new String[]{String.valueOf(limit)});
        return parseEventCursor(cursor);
    }

    /**
     * The type, id and time read back by the parser are the values matched here. An event obtained
     * from getOldestEvent therefore deletes its own row and any duplicates of it.
     */
    public static void deleteEvent(BiEventV1 event) {
        getDb().execSQL(SQL_DELETE_EVENT, new Object[]{
                event.getType(),
                event.getId(),
                event.getTime()
        });
    }

    //-----------------------v2----------------------------

    public static void addEventV2(BiEventV2 biEvent) {
        // Values follow the column order of SQL_ADD_EVENT_V2 position by position. getSex and
        // getAge fill user_sex and user_age, and ext is stored as JSON text.
        getDb().execSQL(SQL_ADD_EVENT_V2, new Object[]{
                biEvent.getUnionId(),
                biEvent.getSystem(),
                biEvent.getAbi(),
                biEvent.getDreampixDeviceId(),
                biEvent.getAppDeviceId(),
                biEvent.getDeviceId(),
                biEvent.getDeviceModel(),
                biEvent.getDeviceBrand(),
                biEvent.getAppKey(),
                biEvent.getChannel(),
                biEvent.getAppVersion(),
                biEvent.getAppSubVersion(),
                biEvent.getNetType(),
                biEvent.getToken(),
                biEvent.getUserId(),
                biEvent.getSex(),
                biEvent.getAge(),
                biEvent.getEventId(),
                biEvent.getTime(),
                JsonHelper.toJson(biEvent.getExt()),
                biEvent.getSessionId(),
                biEvent.getPreviousEventId(),
                biEvent.getSyncTime(),
                biEvent.getElapsedTime(),
                biEvent.getOaid()
        });
    }

    /**
     * Reads every v2 event, earliest first. The cursor is closed inside parseEventV2Cursor.
     */
    public static List<BiEventV2> getAllEventV2() {
        Cursor cursor = getDb().rawQuery(SQL_SELECT_ALL_EVENT_V2, new String[]{});
        return parseEventV2Cursor(cursor);
    }

    /**
     * Same loop, error handling and cursor closing as the v1 parser, over the twenty-five v2
     * columns. A failing row ends the loop, and the earlier rows are kept.
     */
    private static List<BiEventV2> parseEventV2Cursor(Cursor cursor) {
        List<BiEventV2> list = new ArrayList<>();
        try {
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    BiEventV2 event = new BiEventV2();
                    event.setUnionId(getColumnString(cursor, COL_UNION_ID));
                    event.setSystem(getColumnString(cursor, COL_SYSTEM));
                    event.setAbi(getColumnString(cursor, COL_ABI));
                    event.setDreampixDeviceId(getColumnString(cursor, COL_DREAMPIX_DEVICE_ID));
                    event.setAppDeviceId(getColumnString(cursor, COL_APP_DEVICE_ID));
                    event.setDeviceId(getColumnString(cursor, COL_DEVICE_ID));
                    event.setDeviceModel(getColumnString(cursor, COL_DEVICE_MODEL));
                    event.setDeviceBrand(getColumnString(cursor, COL_DEVICE_BRAND));
                    event.setAppKey(getColumnString(cursor, COL_APP_KEY));
                    event.setChannel(getColumnString(cursor, COL_CHANNEL));
                    event.setAppVersion(getColumnString(cursor, COL_APP_VERSION));
                    event.setAppSubVersion(getColumnInt(cursor, COL_APP_SUB_VERSION));
                    event.setNetType(getColumnInt(cursor, COL_NET_TYPE));
                    event.setToken(getColumnString(cursor, COL_TOKEN));
                    event.setUserId(getColumnString(cursor, COL_USER_ID));
                    event.setSex(getColumnInt(cursor, COL_USER_SEX));
                    event.setAge(getColumnInt(cursor, COL_USER_AGE));
                    event.setEventId(getColumnString(cursor, COL_ID));
                    event.setTime(getColumnLong(cursor, COL_TIME));
                    // Uses the one-argument JsonHelper.fromJson, whose result setExt accepts
                    // directly, unlike the TypeToken form in the v1 parser.
                    event.setExt(JsonHelper.fromJson(getColumnString(cursor, COL_EXT)));
                    event.setSessionId(getColumnString(cursor, COL_SESSION_ID));
                    event.setPreviousEventId(getColumnString(cursor, COL_PREVIOUS_EVENT_ID));
                    event.setSyncTime(getColumnLong(cursor, COL_SYNC_TIME));
                    event.setElapsedTime(getColumnLong(cursor, COL_ELAPSED_TIME));
                    event.setOaid(getColumnString(cursor, COL_OAID));
                    list.add(event);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.debugWithThrowable("BI", String.valueOf(e), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Up to limit of the earliest v2 events, bound as a string the same way as getOldestEvent.
     */
    public static List<BiEventV2> getOldestEventV2(int limit) {
        Cursor cursor = getDb().rawQuery(SQL_SELECT_OLDEST_EVENT_V2_WITH_LIMIT, new String[]{String.valueOf(limit)});
        return parseEventV2Cursor(cursor);
    }

    /**
     * Removes by union_id and event_time only. Other fields of the event play no part in matching,
     * so all rows with that pair go.
     */
    public static void deleteEventV2(BiEventV2 event) {
        getDb().execSQL(SQL_DELETE_EVENT_V2, new Object[]{
                event.getUnionId(),
                event.getTime()
        });
    }
}
