/*
 * Stores BiEventV3 records in the SQLite table tb_event_v3 and reads them back, using the database
 * handle from the inherited getDb() and static members only. The column-name constants feed the
 * create statement, the insert statement and the cursor parser, so a column added in one of these
 * must be added to all three. Writes bind each event's getters by position into one insert. Reads
 * run a query ordered by time ascending and pass the cursor to parseEventV3Cursor, which builds
 * one BiEventV3 per row and closes the cursor. Deletes find rows by union id and time together.
 */
package com.evneren.lib.bi;

import android.database.Cursor;

import cn.almenex.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存数据库接口
 */
public class BiDBCacheV3 extends BiDBCache {

    /**
     * Every statement below targets this one table, so rows stored under another table name are
     * never read or deleted here.
     */
    private static final String TABLE_EVENT_V3 = "tb_event_v3";

    /**
     * A name changed here changes the create statement, the insert and the parser together. A
     * database created earlier keeps its old column, because CREATE TABLE IF NOT EXISTS does
     * nothing when the table is already there.
     */
    private static final String COL_UNION_ID = "union_id";
    private static final String COL_APP_KEY = "appKey";
    private static final String COL_DREAMPIX_DEVICE_ID = "dreampixDeviceId";
    private static final String COL_APP_DEVICE_ID = "appDeviceId";
    private static final String COL_APP_VERSION = "appVersion";
    private static final String COL_CHANNEL = "channel";
    private static final String COL_DEBUG_OR_NOT = "debug_or_not";
    private static final String COL_DEVICE_BRAND = "deviceBrand";
    private static final String COL_DEVICE_MODEL = "deviceModel";
    private static final String COL_NET_TYPE = "netType";
    private static final String COL_OAID = "oaid";
    private static final String COL_SESSION_ID = "session_id";
    private static final String COL_SYNC_TIME = "sync_time";
    private static final String COL_SYSTEM = "system";
    private static final String COL_TIME = "time";
    private static final String COL_USER_ID = "userId";
    private static final String COL_APP_RESERVED_TAG = "app_reserved_tag";
    private static final String COL_EXTERNAL_RESERVED_FIELD_01 = "external_reserved_field_01";
    private static final String COL_EXTERNAL_RESERVED_FIELD_02 = "external_reserved_field_02";
    private static final String COL_EXTERNAL_RESERVED_FIELD_03 = "external_reserved_field_03";
    private static final String COL_EXTERNAL_RESERVED_FIELD_04 = "external_reserved_field_04";
    private static final String COL_EXTERNAL_RESERVED_FIELD_05 = "external_reserved_field_05";
    private static final String COL_EXTERNAL_RESERVED_FIELD_06 = "external_reserved_field_06";
    private static final String COL_EXTERNAL_RESERVED_FIELD_07 = "external_reserved_field_07";
    private static final String COL_EXTERNAL_RESERVED_FIELD_08 = "external_reserved_field_08";
    private static final String COL_EXTERNAL_RESERVED_FIELD_09 = "external_reserved_field_09";
    private static final String COL_EXTERNAL_RESERVED_FIELD_10 = "external_reserved_field_10";
    private static final String COL_EXT = "ext";
    private static final String COL_ELAPSED_TIME = "elapsed_time";

    /**
     * Package-visible, unlike the other statements, so other code in the package can run it; the
     * methods below assume the table exists. It declares no primary key or unique column. The four
     * INTEGER columns are the ones the parser reads with getColumnInt or getColumnLong.
     */
    static final String SQL_CREATE_TABLE_EVENT_V3 = "CREATE TABLE IF NOT EXISTS " +TABLE_EVENT_V3+ "(" +
            COL_UNION_ID + " TEXT," +
            COL_APP_KEY + " TEXT," +
            COL_DREAMPIX_DEVICE_ID + " TEXT," +
            COL_APP_DEVICE_ID + " TEXT," +
            COL_APP_VERSION + " TEXT," +
            COL_CHANNEL + " TEXT," +
            COL_DEBUG_OR_NOT + " TEXT," +
            COL_DEVICE_BRAND + " TEXT," +
            COL_DEVICE_MODEL + " TEXT," +
            COL_NET_TYPE + " INTEGER," +
            COL_OAID + " TEXT," +
            COL_SESSION_ID + " TEXT," +
            COL_SYNC_TIME + " INTEGER," +
            COL_SYSTEM + " TEXT," +
            COL_TIME + " INTEGER," +
            COL_USER_ID + " TEXT," +
            COL_APP_RESERVED_TAG + " TEXT," +
            COL_EXTERNAL_RESERVED_FIELD_01 + " TEXT," +
            COL_EXTERNAL_RESERVED_FIELD_02 + " TEXT," +
            COL_EXTERNAL_RESERVED_FIELD_03 + " TEXT," +
            COL_EXTERNAL_RESERVED_FIELD_04 + " TEXT," +
            COL_EXTERNAL_RESERVED_FIELD_05 + " TEXT," +
            COL_EXTERNAL_RESERVED_FIELD_06 + " TEXT," +
            COL_EXTERNAL_RESERVED_FIELD_07 + " TEXT," +
            COL_EXTERNAL_RESERVED_FIELD_08 + " TEXT," +
            COL_EXTERNAL_RESERVED_FIELD_09 + " TEXT," +
            COL_EXTERNAL_RESERVED_FIELD_10 + " TEXT," +
            COL_EXT + " TEXT," +
            COL_ELAPSED_TIME+ " INTEGER)";

    /**
     * Lists 29 columns, and addEventV3 binds its argument array by position, so that array must
     * follow this list entry for entry. As the table is created here with no unique constraint,
     * the replace clause has no conflict to act on and each call adds a new row.
     */
    private static final String SQL_ADD_EVENT_V3 = "INSERT OR REPLACE INTO " +TABLE_EVENT_V3+ "("+
            COL_UNION_ID + "," +
            COL_APP_KEY + "," +
            COL_DREAMPIX_DEVICE_ID + "," +
            COL_APP_DEVICE_ID + "," +
            COL_APP_VERSION + "," +
            COL_CHANNEL + "," +
            COL_DEBUG_OR_NOT + "," +
            COL_DEVICE_BRAND + "," +
            COL_DEVICE_MODEL + "," +
            COL_NET_TYPE + "," +
            COL_OAID + "," +
            COL_SESSION_ID + "," +
            COL_SYNC_TIME + "," +
            COL_SYSTEM + "," +
            COL_TIME + "," +
            COL_USER_ID + "," +
            COL_APP_RESERVED_TAG + "," +
            COL_EXTERNAL_RESERVED_FIELD_01 + "," +
            COL_EXTERNAL_RESERVED_FIELD_02 + "," +
            COL_EXTERNAL_RESERVED_FIELD_03 + "," +
            COL_EXTERNAL_RESERVED_FIELD_04 + "," +
            COL_EXTERNAL_RESERVED_FIELD_05 + "," +
            COL_EXTERNAL_RESERVED_FIELD_06 + "," +
            COL_EXTERNAL_RESERVED_FIELD_07 + "," +
            COL_EXTERNAL_RESERVED_FIELD_08 + "," +
            COL_EXTERNAL_RESERVED_FIELD_09 + "," +
            COL_EXTERNAL_RESERVED_FIELD_10 + "," +
            COL_EXT + "," +
            COL_ELAPSED_TIME +
            ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Returns the oldest rows first by event time; SQL leaves the order of rows with equal time
     * unspecified.
     */
    private static final String SQL_SELECT_ALL_EVENT_V3 = "SELECT * FROM " +TABLE_EVENT_V3+ " ORDER BY " + COL_TIME + " ASC";

    /**
     * getOldestEventV3 binds the limit as a string; with a limit of 30, the 30 rows with the
     * smallest time come back.
     */
    private static final String SQL_SELECT_OLDEST_EVENT_V3_WITH_LIMIT = "SELECT * FROM " +TABLE_EVENT_V3+ " ORDER BY " + COL_TIME + " ASC LIMIT ?";

    /**
     * Matches on union id and time together, so every row sharing that pair is removed. A row is
     * not found if its time was changed after it was saved.
     */
    private static final String SQL_DELETE_EVENT_V3 = "DELETE FROM " +TABLE_EVENT_V3+ " WHERE "+COL_UNION_ID+" = ? AND "
            + COL_TIME + " = ? ";

    private static final String SQL_DELETE__ALL_EVENT_V3 = "DELETE FROM " +TABLE_EVENT_V3;

    /**
     * The write runs on the caller's thread. ext is stored as its JSON text, or as SQL NULL when
     * it is absent.
     */
    public static void addEventV3(BiEventV3 entity){
        getDb().execSQL(SQL_ADD_EVENT_V3,new Object[]{
                entity.getUnionId(),entity.getAppKey(),entity.getDreampixDeviceId(),
                entity.getAppDeviceId(),entity.getAppVersion(),entity.getChannel(),
                entity.getDebugOrNot(),entity.getDeviceBrand(),entity.getDeviceModel(),
                entity.getNetType(), entity.getOaid(),entity.getSessionId(),
                entity.getSyncTime(),entity.getSystem(),entity.getTime(),
                entity.getUserId(),entity.getAppReservedTag(),entity.getExternalReservedField01(),
                entity.getExternalReservedField02(),entity.getExternalReservedField03(),entity.getExternalReservedField04(),
                entity.getExternalReservedField05(),entity.getExternalReservedField06(),entity.getExternalReservedField07(),
                entity.getExternalReservedField08(),entity.getExternalReservedField09(),entity.getExternalReservedField10(),
                entity.getExt() == null?null:entity.getExt().toString(),
                entity.getElapsedTime()
        });
    }

    public static List<BiEventV3> getAllEventV3(){
        // The empty argument array fits a query with no placeholders; the parser closes the
        // cursor.
        return parseEventV3Cursor(getDb().rawQuery(SQL_SELECT_ALL_EVENT_V3, new String[]{}));
    }

    /**
     * Consumes and closes the cursor it is given, so callers must not use that cursor afterwards.
     * Columns are looked up by name, so the column order that SELECT * returns does not matter.
     */
    private static List<BiEventV3> parseEventV3Cursor(Cursor cursor) {

        final List<BiEventV3> list = new ArrayList<>();
        try {
            // A null, already closed or empty cursor yields an empty list; the finally block still
            // runs on this early return and closes an open empty cursor.
            if (cursor == null || cursor.isClosed() || cursor.getCount() <= 0) {
                return list;
            }
            // The result of moveToFirst is not checked because getCount was just seen to be
            // positive; the do-while then visits each row once.
            cursor.moveToFirst();
            do {
                BiEventV3 entity = new BiEventV3();
                entity.setUnionId(getColumnString(cursor, COL_UNION_ID));
                entity.setAppKey(getColumnString(cursor, COL_APP_KEY));
                entity.setDreampixDeviceId(getColumnString(cursor, COL_DREAMPIX_DEVICE_ID));
                entity.setAppDeviceId(getColumnString(cursor, COL_APP_DEVICE_ID));
                entity.setAppVersion(getColumnString(cursor, COL_APP_VERSION));
                entity.setChannel(getColumnString(cursor, COL_CHANNEL));
                entity.setDebugOrNot(getColumnString(cursor, COL_DEBUG_OR_NOT));
                entity.setDeviceBrand(getColumnString(cursor, COL_DEVICE_BRAND));
                entity.setDeviceModel(getColumnString(cursor, COL_DEVICE_MODEL));
                entity.setNetType(getColumnInt(cursor, COL_NET_TYPE));
                entity.setOaid(getColumnString(cursor, COL_OAID));
                entity.setSessionId(getColumnString(cursor, COL_SESSION_ID));
                entity.setSyncTime(getColumnLong(cursor, COL_SYNC_TIME));
                entity.setSystem(getColumnString(cursor, COL_SYSTEM));
                entity.setTime(getColumnLong(cursor, COL_TIME));
                entity.setUserId(getColumnString(cursor, COL_USER_ID));
                entity.setAppReservedTag(getColumnString(cursor, COL_APP_RESERVED_TAG));
                entity.setExternalReservedField01(getColumnString(cursor, COL_EXTERNAL_RESERVED_FIELD_01));
                entity.setExternalReservedField02(getColumnString(cursor, COL_EXTERNAL_RESERVED_FIELD_02));
                entity.setExternalReservedField03(getColumnString(cursor, COL_EXTERNAL_RESERVED_FIELD_03));
                entity.setExternalReservedField04(getColumnString(cursor, COL_EXTERNAL_RESERVED_FIELD_04));
                entity.setExternalReservedField05(getColumnString(cursor, COL_EXTERNAL_RESERVED_FIELD_05));
                entity.setExternalReservedField06(getColumnString(cursor, COL_EXTERNAL_RESERVED_FIELD_06));
                entity.setExternalReservedField07(getColumnString(cursor, COL_EXTERNAL_RESERVED_FIELD_07));
                entity.setExternalReservedField08(getColumnString(cursor, COL_EXTERNAL_RESERVED_FIELD_08));
                entity.setExternalReservedField09(getColumnString(cursor, COL_EXTERNAL_RESERVED_FIELD_09));
                entity.setExternalReservedField10(getColumnString(cursor, COL_EXTERNAL_RESERVED_FIELD_10));
                // ext comes back as text and JsonHelper turns it into a JsonObject; what a NULL
                // column gives depends on that helper.
                entity.setExt(JsonHelper.fromJson(getColumnString(cursor,COL_EXT)));
                entity.setElapsedTime(getColumnLong(cursor,COL_ELAPSED_TIME));

                list.add(entity);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            // A failure part way through is logged and swallowed, so the rows parsed before it are
            // returned: if the fifth row throws, four events come back and the caller gets no sign
            // that rows were skipped.
            Logger.debugWithThrowable("BI", String.valueOf(e), e);
        } finally {
            // Closes the cursor on every path, including the early return and the exception path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    public static List<BiEventV3> getOldestEventV3(int limit){
        return parseEventV3Cursor(getDb().rawQuery(SQL_SELECT_OLDEST_EVENT_V3_WITH_LIMIT, new String[]{String.valueOf(limit)}));
    }

    /**
     * Only the entity's union id and time are used to find the rows to delete.
     */
    public static void deleteEventV3(BiEventV3 entity){
        getDb().execSQL(SQL_DELETE_EVENT_V3, new Object[]{entity.getUnionId(),entity.getTime()});
    }

    public static void deleteAllEventV3() {
        getDb().execSQL(SQL_DELETE__ALL_EVENT_V3);
    }
}
