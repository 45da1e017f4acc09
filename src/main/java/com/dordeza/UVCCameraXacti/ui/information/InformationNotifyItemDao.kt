/*
 * Room DAO that reads notification rows by shown state, hash or id. It also inserts, updates, and
 * deletes by hash. Every method is synchronous, so calls must stay off the main thread.
 */
package com.dordeza.UVCCameraXacti.ui.information

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface InformationNotifyItemDao {
    /**
     * date is text, so this sort is by string order. It is chronological only if dates use a
     * sortable format such as 2024-01-31.
     */
    @Query("SELECT * FROM information_notify_table WHERE is_show = 0 ORDER BY date")
    fun getNotShowItem(): List<InformationNotifyItem>

    @Query("SELECT * FROM information_notify_table WHERE is_show = 1 ORDER BY date")
    fun getShowItem(): List<InformationNotifyItem>

    /**
     * hash has no unique constraint, so several rows can match.
     */
    @Query("SELECT * FROM information_notify_table WHERE hash = :hash")
    fun getItemByHash(hash: String): List<InformationNotifyItem>

    @Query("SELECT * FROM information_notify_table WHERE id = :id")
    fun getItemById(id: Int): InformationNotifyItem

    @Query("SELECT * FROM information_notify_table")
    fun getAllItem(): List<InformationNotifyItem>

    @Query("DELETE FROM information_notify_table WHERE hash = :hash")
    fun deleteByHash(hash: String)

    /**
     * IGNORE drops a row whose id already exists without any error. An id of 0 always gets a new
     * key.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(data: InformationNotifyItem)

    /**
     * Room matches the row by its primary key id.
     */
    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(data: InformationNotifyItem)
}
