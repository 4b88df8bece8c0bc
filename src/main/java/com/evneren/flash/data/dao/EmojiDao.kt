/*
 * Declares Room queries for emoji packages and their icons. getPackages returns only packages with
 * status 1, and getIcons keeps icons whose status is any of the listed values. Both return the
 * highest sort first.
 */
package com.evneren.flash.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.evneren.flash.model.EmojiIcon
import com.evneren.flash.model.EmojiPackage

@Dao
interface EmojiDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPackages(vararg packages: EmojiPackage)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertIcons(vararg icons: EmojiIcon)

    @Query("SELECT * FROM emoji_package WHERE status=1 ORDER BY sort DESC")
    fun getPackages(): List<EmojiPackage>

    @Query("SELECT * FROM emoji_icon WHERE pid=:pid AND status in (:statuses) ORDER BY sort DESC")
    fun getIcons(pid: Int, statuses: IntArray): List<EmojiIcon>

    @Query("SELECT * FROM emoji_icon WHERE id=:id")
    fun getIcon(id: Int): EmojiIcon?

    @Transaction
    fun insertPackagesWithIcons(vararg pkgs: EmojiPackage) {
        // Each package is written before its icons. The package's size and isDynamic are first
        // copied onto every icon in place, so the caller's icon objects change. The whole loop
        // runs in one transaction.
        pkgs.forEach {
            insertPackages(it)
            it.emojiList.forEach { icon ->
                icon.size = it.size
                icon.isDynamic = it.isDynamic
            }
            insertIcons(*it.emojiList.toTypedArray())
        }
    }

}
