/*
 * Room DAO for item_table; getItems sorts by directory, and every call blocks, so run them off the
 * main thread.
 */
package com.dordeza.UVCCameraXacti.ui.privacyMask

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface PrivacyMaskTargetItemsDao {
    /**
     * Because directory is the key, inserting an existing directory overwrites the whole row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: PrivacyMaskTargetItem)

    @Update
    fun update(item: PrivacyMaskTargetItem)

    @Query("SELECT * FROM item_table ORDER BY directory ASC")
    fun getItems(): List<PrivacyMaskTargetItem>

    @Query("SELECT * FROM item_table WHERE directory = :dir")
    fun getByDirectory(dir: String): PrivacyMaskTargetItem?

    @Query("DELETE FROM item_table WHERE directory = :directory")
    fun deleteById(directory: String)

    @Query("DELETE FROM item_table")
    fun deleteAllItems()

    /**
     * Rewrites only descriptors, leaving the other columns intact; an unknown directory changes no
     * row.
     */
    @Query("UPDATE item_table SET descriptors = :descriptors WHERE directory = :directory")
    fun update(directory: String, descriptors: List<String>)
}
