/*
 * Room data access for DubResult rows keyed by dub_id: insert or replace, update, fetch the newest
 * rows, count and delete. queryResults orders by id descending, so size 5 returns at most the five
 * highest ids. deleteResults returns how many rows it removed.
 */
package com.evneren.flash.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.evneren.flash.model.emojidub.DubResult

@Dao
interface DubResultDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertResult(dubResult: DubResult)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateResult(dubResult: DubResult)

    @Query("select * from dub_result where dub_id=:dubId order by id desc limit :size")
    fun queryResults(dubId: String, size: Int): List<DubResult>

    @Query("select count(*) from dub_result where dub_id=:dubId")
    fun countResults(dubId: String): Int

    @Query("delete from dub_result where dub_id=:dubId")
    fun deleteResults(dubId: String): Int
}
