/*
 * Holds the emoji Room database at schema version 4 with package and icon tables. It is built
 * lazily on first access of db, after init has stored the application context. The registered
 * migrations give a version 2 database a path to 4, either directly or through 3.
 */
package com.evneren.flash.data.dao

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.evneren.flash.model.EmojiIcon
import com.evneren.flash.model.EmojiPackage

@Database(entities = [EmojiPackage::class, EmojiIcon::class], version = 4, exportSchema = true)
abstract class EmojiDatabase : RoomDatabase() {

    abstract fun emojiDao(): EmojiDao

    companion object {

        private lateinit var context: Context

        val db: EmojiDatabase by lazy {
            Room.databaseBuilder(context, EmojiDatabase::class.java, "emoji")
                    .addMigrations(
                            EmojiMigration2To3,
                            EmojiMigration2To4,
                            EmojiMigration3To4
                    ).build()
        }

        fun init(context: Context) {
            this.context = context.applicationContext
        }
    }

}
