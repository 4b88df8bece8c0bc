/*
 * Implements a Room database at schema version 4 with two tables, emoji_package and emoji_icon,
 * where each icon's pid refers to a package id. createOpenHelper hands a RoomOpenHelper delegate
 * to the configured SQLite helper factory; the delegate creates both tables, switches on foreign
 * key enforcement at every open, and after a migration checks each table against its expected
 * columns, keys and indices. createInvalidationTracker watches both tables, clearAllTables empties
 * them in one transaction, and emojiDao builds a single shared EmojiDaoImpl on first use.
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

public final class EmojiDatabase_Impl extends EmojiDatabase {
    /**
     * Written at most once, under the lock in emojiDao, and read without it; volatile makes the
     * fully built instance visible to every thread.
     */
    private volatile EmojiDao daoInstance;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Schema version 4; the first hash after the delegate matches the identity hash written
        // into room_master_table below, and RoomOpenHelper compares the stored value with it when
        // opening an existing file.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
            @Override
            public final void createAllTables(SupportSQLiteDatabase db) {
                // Parent table; emoji_icon.pid refers to its id, and status carries a non-unique
                // index.
                db.execSQL("CREATE TABLE IF NOT EXISTS `emoji_package` (`id` INTEGER NOT NULL, `image` TEXT NOT NULL, `status` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `size` INTEGER NOT NULL, `is_dynamic` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE  INDEX `index_emoji_package_status` ON `emoji_package` (`status`)");
                // With enforcement on, each pid must match an existing emoji_package id. NO ACTION
                // on update and delete means changing or removing a package that icons still
                // reference is rejected rather than passed on to the icons. emoji_url is the only
                // nullable column in either table.
                db.execSQL("CREATE TABLE IF NOT EXISTS `emoji_icon` (`id` INTEGER NOT NULL, `image` TEXT NOT NULL, `pid` INTEGER NOT NULL, `status` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `size` INTEGER NOT NULL, `is_dynamic` INTEGER NOT NULL, `emoji_url` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`pid`) REFERENCES `emoji_package`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
                // Speeds up reading a package's icons and the foreign key checks run when packages
                // are deleted or their id changes.
                db.execSQL("CREATE  INDEX `index_emoji_icon_pid` ON `emoji_icon` (`pid`)");
                db.execSQL("CREATE  INDEX `index_emoji_icon_status` ON `emoji_icon` (`status`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"fcdca30a91f9141f338386a48ec35b06\")");
            }

            @Override
            public final void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `emoji_package`");
                db.execSQL("DROP TABLE IF EXISTS `emoji_icon`");
            }

            @Override
            public final void onCreate(SupportSQLiteDatabase db) {
                if (EmojiDatabase_Impl.this.mCallbacks != null) {
                    int size = EmojiDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        EmojiDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase db) {
                // Stored first so the invalidation tracker and the registered callbacks below
                // reach this connection through the instance.
                EmojiDatabase_Impl.this.mDatabase = db;
                // SQLite leaves foreign key enforcement off on each new connection, so it is
                // switched on at every open; without it the pid reference in emoji_icon would go
                // unchecked.
                db.execSQL("PRAGMA foreign_keys = ON");
                EmojiDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (EmojiDatabase_Impl.this.mCallbacks != null) {
                    int size = EmojiDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        EmojiDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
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
                // Column(name, type, notNull, primaryKeyPosition): id gets position 1 as the only
                // key column, and 0 marks the others. The expected TableInfo must equal what
                // TableInfo.read finds in the file, or the open fails with both descriptions in
                // the message.
                HashMap<String, TableInfo.Column> emojiPackageColumns = new HashMap<>(7);
                emojiPackageColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                emojiPackageColumns.put("image", new TableInfo.Column("image", "TEXT", true, 0));
                emojiPackageColumns.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
                emojiPackageColumns.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
                emojiPackageColumns.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0));
                emojiPackageColumns.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
                emojiPackageColumns.put("is_dynamic", new TableInfo.Column("is_dynamic", "INTEGER", true, 0));
                HashSet<TableInfo.ForeignKey> emojiPackageForeignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> emojiPackageIndices = new HashSet<>(1);
                emojiPackageIndices.add(new TableInfo.Index("index_emoji_package_status", false, Arrays.asList("status")));
                TableInfo emojiPackageExpected = new TableInfo("emoji_package", emojiPackageColumns, emojiPackageForeignKeys, emojiPackageIndices);
                TableInfo emojiPackageFound = TableInfo.read(db, "emoji_package");
                if (!emojiPackageExpected.equals(emojiPackageFound)) {
                    throw new IllegalStateException("Migration didn't properly handle emoji_package(com.evneren.flash.model.EmojiPackage).\n Expected:\n" + emojiPackageExpected + "\n Found:\n" + emojiPackageFound);
                }
                HashMap<String, TableInfo.Column> emojiIconColumns = new HashMap<>(9);
                emojiIconColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                emojiIconColumns.put("image", new TableInfo.Column("image", "TEXT", true, 0));
                emojiIconColumns.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0));
                emojiIconColumns.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
                emojiIconColumns.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
                emojiIconColumns.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0));
                emojiIconColumns.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
                emojiIconColumns.put("is_dynamic", new TableInfo.Column("is_dynamic", "INTEGER", true, 0));
                // notNull is false because emoji_url was created without NOT NULL; setting it true
                // here would make every post-migration check fail.
                emojiIconColumns.put("emoji_url", new TableInfo.Column("emoji_url", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> emojiIconForeignKeys = new HashSet<>(1);
                // ForeignKey(referenced table, on delete, on update, local columns, referenced
                // columns): pid maps to emoji_package.id, matching the clause in createAllTables.
                emojiIconForeignKeys.add(new TableInfo.ForeignKey("emoji_package", "NO ACTION", "NO ACTION", Arrays.asList("pid"), Arrays.asList("id")));
                HashSet<TableInfo.Index> emojiIconIndices = new HashSet<>(2);
                emojiIconIndices.add(new TableInfo.Index("index_emoji_icon_pid", false, Arrays.asList("pid")));
                emojiIconIndices.add(new TableInfo.Index("index_emoji_icon_status", false, Arrays.asList("status")));
                TableInfo emojiIconExpected = new TableInfo("emoji_icon", emojiIconColumns, emojiIconForeignKeys, emojiIconIndices);
                TableInfo emojiIconFound = TableInfo.read(db, "emoji_icon");
                // emoji_package has already passed its check at this point, so this message points
                // only at emoji_icon.
                if (!emojiIconExpected.equals(emojiIconFound)) {
                    throw new IllegalStateException("Migration didn't properly handle emoji_icon(com.evneren.flash.model.EmojiIcon).\n Expected:\n" + emojiIconExpected + "\n Found:\n" + emojiIconFound);
                }
            }
        }, "fcdca30a91f9141f338386a48ec35b06", "bde0b1fc38570354f82a5657cdf464ce");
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
        // Both tables are watched, so observers of queries over either one are notified of
        // changes.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "emoji_package", "emoji_icon");
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread, since the deletes, checkpoint and VACUUM below block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            db.execSQL("DELETE FROM `emoji_package`");
            db.execSQL("DELETE FROM `emoji_icon`");
            super.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful was reached; otherwise both deletes are
            // rolled back together.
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
    public final EmojiDao emojiDao() {
        EmojiDao res;
        // Lock-free fast path once the DAO exists; the second check inside the lock stops two
        // racing threads from each creating one.
        if (this.daoInstance != null) {
            return this.daoInstance;
        }
        synchronized (this) {
            if (this.daoInstance == null) {
                this.daoInstance = new EmojiDaoImpl(this);
            }
            res = this.daoInstance;
        }
        return res;
    }
}
