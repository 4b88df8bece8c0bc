/*
 * Holds a single Room database named dub_game for DubResult rows, built lazily on first access of
 * db. init must run first, because db reads the lateinit context and throws if it was never set.
 */
package com.evneren.flash.data.dao

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.evneren.flash.model.emojidub.DubResult

@Database(entities = [DubResult::class], version = 1, exportSchema = false)
abstract class DubGameDatabase : RoomDatabase() {

    abstract fun dubResultDao(): DubResultDao

    companion object {

        private lateinit var context: Context

        val db: DubGameDatabase by lazy {
            Room.databaseBuilder(context, DubGameDatabase::class.java, "dub_game").build()
        }

        fun init(context: Context) {
            this.context = context.applicationContext
        }
    }

}
