package com.evneren.flash.data.dao

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import cn.almenex.common.utils.Logger

object EmojiMigration2To3 : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Both ALTERs commit together. Any exception is logged and rethrown, and the
        // transaction then ends without success, so neither column is kept.
        database.beginTransaction()
        try {
            addSizeColumns(database)
            database.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger.errorWithThrowable("EmojiDatabase", "migrate db 2 -> 3 failed", e)
            throw e
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Also used by EmojiMigration2To4. NOT NULL columns need a default, so existing rows get 0.
     */
    fun addSizeColumns(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE emoji_package ADD COLUMN size INTEGER NOT NULL default 0")
        database.execSQL("ALTER TABLE emoji_icon ADD COLUMN size INTEGER NOT NULL default 0")
    }
}
