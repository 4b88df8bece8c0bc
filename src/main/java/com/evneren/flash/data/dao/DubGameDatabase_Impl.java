/*
 * Implements a Room database with a single dub_result table at schema version 1. createOpenHelper
 * passes a RoomOpenHelper delegate to the configured SQLite helper factory, so table creation,
 * open-time setup and the schema check after a migration all run through the delegate's callbacks.
 * createInvalidationTracker registers dub_result so observers hear of its changes, clearAllTables
 * empties it, and dubResultDao builds one shared DubResultDaoImpl bound to this database on first
 * use.
 */
package com.evneren.flash.data.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DubGameDatabase_Impl extends DubGameDatabase {
    /**
     * Written at most once, under the lock in dubResultDao, and read without it; volatile makes
     * the fully built instance visible to every thread.
     */
    private volatile DubResultDao daoInstance;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Schema version 1; the first hash passed after the delegate is the same identity hash
        // that createAllTables writes into room_master_table, and RoomOpenHelper compares the
        // stored value with it when an existing file is opened.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public final void createAllTables(SupportSQLiteDatabase db) {
                // roomId is the only primary key column and every column is NOT NULL;
                // validateMigration expects exactly these names and types.
                db.execSQL("CREATE TABLE IF NOT EXISTS `dub_result` (`roomId` TEXT NOT NULL, `uid` TEXT NOT NULL, `audios` TEXT NOT NULL, `videoFile` TEXT NOT NULL, `videoUrl` TEXT NOT NULL, `contentId` TEXT NOT NULL, `thumb` TEXT NOT NULL, `w` INTEGER NOT NULL, `h` INTEGER NOT NULL, `ec` INTEGER NOT NULL, PRIMARY KEY(`roomId`))");
                // Non-unique index on uid; validateMigration looks it up by name, so renaming it
                // here alone would make every later migration check fail.
                db.execSQL("CREATE  INDEX `index_dub_result_uid` ON `dub_result` (`uid`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6f6632c4d6572547b4f50cc12168f527\")");
            }

            @Override
            public final void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `dub_result`");
            }

            @Override
            public final void onCreate(SupportSQLiteDatabase db) {
                if (DubGameDatabase_Impl.this.mCallbacks != null) {
                    int size = DubGameDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        DubGameDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase db) {
                // Stored before the invalidation tracker and the registered callbacks run, so both
                // reach the open connection through this instance.
                DubGameDatabase_Impl.this.mDatabase = db;
                DubGameDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (DubGameDatabase_Impl.this.mCallbacks != null) {
                    int size = DubGameDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        DubGameDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public final void onPreMigrate(SupportSQLiteDatabase db) {
                // Runs before any migration step and removes Room's FTS sync triggers, which could
                // otherwise refer to tables a migration changes.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public final void validateMigration(SupportSQLiteDatabase db) {
                // Column(name, type, notNull, primaryKeyPosition): roomId gets position 1 as the
                // first and only key column, and 0 means a column is not in the key.
                // TableInfo.read builds the same description from the live table, and any
                // difference in columns, foreign keys (none here) or the uid index throws.
                HashMap<String, TableInfo.Column> dubResultColumns = new HashMap<>(10);
                dubResultColumns.put("roomId", new TableInfo.Column("roomId", "TEXT", true, 1));
                dubResultColumns.put("uid", new TableInfo.Column("uid", "TEXT", true, 0));
                dubResultColumns.put("audios", new TableInfo.Column("audios", "TEXT", true, 0));
                dubResultColumns.put("videoFile", new TableInfo.Column("videoFile", "TEXT", true, 0));
                dubResultColumns.put("videoUrl", new TableInfo.Column("videoUrl", "TEXT", true, 0));
                dubResultColumns.put("contentId", new TableInfo.Column("contentId", "TEXT", true, 0));
                dubResultColumns.put("thumb", new TableInfo.Column("thumb", "TEXT", true, 0));
                dubResultColumns.put("w", new TableInfo.Column("w", "INTEGER", true, 0));
                dubResultColumns.put("h", new TableInfo.Column("h", "INTEGER", true, 0));
                dubResultColumns.put("ec", new TableInfo.Column("ec", "INTEGER", true, 0));
                HashSet<TableInfo.ForeignKey> dubResultForeignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> dubResultIndices = new HashSet<>(1);
                dubResultIndices.add(new TableInfo.Index("index_dub_result_uid", false, Arrays.asList("uid")));
                TableInfo dubResultExpected = new TableInfo("dub_result", dubResultColumns, dubResultForeignKeys, dubResultIndices);
                TableInfo dubResultFound = TableInfo.read(db, "dub_result");
                if (!dubResultExpected.equals(dubResultFound)) {
                    throw new IllegalStateException("Migration didn't properly handle dub_result(com.evneren.flash.model.emojidub.DubResult).\n Expected:\n" + dubResultExpected + "\n Found:\n" + dubResultFound);
                }
            }
        }, "6f6632c4d6572547b4f50cc12168f527", "227c3d721c6a0b18028d535a91c0a93d");
        SupportSQLiteOpenHelper.Configuration.Builder sqlRequest = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        sqlRequest.name(config.name);
        sqlRequest.callback(openHelper);
        SupportSQLiteOpenHelper.Configuration configuration = sqlRequest.build();
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // Only dub_result is watched; no shadow tables or views are mapped.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "dub_result");
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread, since the delete, checkpoint and VACUUM below block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `dub_result`");
            super.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful was reached; otherwise the delete is rolled
            // back.
            super.endTransaction();
            // A full WAL checkpoint moves logged pages into the main file; the cursor is closed at
            // once because only the side effect is wanted.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while a caller's outer
            // transaction is still open.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final DubResultDao dubResultDao() {
        DubResultDao res;
        // Lock-free fast path once the DAO exists; the second check inside the lock stops two
        // racing threads from each creating one.
        if (this.daoInstance != null) {
            return this.daoInstance;
        }
        synchronized (this) {
            if (this.daoInstance == null) {
                this.daoInstance = new DubResultDaoImpl(this);
            }
            res = this.daoInstance;
        }
        return res;
    }
}
