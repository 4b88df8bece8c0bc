/*
 * Moves the schema from 3 to 4 by adding is_dynamic to both emoji tables and a nullable emoji_url
 * to emoji_icon. addDynamicColumns is shared with the direct 2To4 migration, which calls it inside
 * its own transaction.
 */
package com.evneren.flash.data.dao

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import cn.almenex.common.utils.Logger

object EmojiMigration3To4 : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Either all three columns are added or none are; an exception is logged and rethrown.
        database.beginTransaction()
        try {
            addDynamicColumns(database)
            database.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger.errorWithThrowable("EmojiDatabase", "migrate db 2 -> 3 failed", e)
            throw e
        } finally {
            database.endTransaction()
        }
    }

    fun addDynamicColumns(database: SupportSQLiteDatabase) {
        // SQLite requires a non-null default when ALTER adds a NOT NULL column, so existing rows
        // get is_dynamic 0.
        database.execSQL("ALTER TABLE emoji_package ADD COLUMN is_dynamic INTEGER NOT NULL default 0")
        database.execSQL("ALTER TABLE emoji_icon ADD COLUMN is_dynamic INTEGER NOT NULL default 0")
        database.execSQL("ALTER TABLE emoji_icon ADD COLUMN emoji_url TEXT ")
    }
}
