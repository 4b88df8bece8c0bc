/*
 * Upgrades a version 2 emoji database straight to 4 in one transaction. It adds the size columns
 * of 2To3 and then the dynamic columns of 3To4, so the tables end up as the chained path leaves
 * them.
 */
package com.evneren.flash.data.dao

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import cn.almenex.common.utils.Logger

object EmojiMigration2To4 : Migration(2, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.beginTransaction()
        try {
            EmojiMigration2To3.addSizeColumns(database)
            EmojiMigration3To4.addDynamicColumns(database)
            database.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger.errorWithThrowable("EmojiDatabase", "migrate db 2 -> 4 failed", e)
            throw e
        } finally {
            database.endTransaction()
        }
    }
}
