/*
 * Room DAO over item_feature_table; all queries key on directory, and none are suspend, so callers
 * must run them off the main thread.
 */
package com.dordeza.UVCCameraXacti.ui.privacyMask

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface PrivacyMaskFeatureDataDao {
    /**
     * REPLACE only matters when the id collides; a new row with id 0 gets a fresh generated id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(data: PrivacyMaskFeatureData)

    @Update
    fun update(data: PrivacyMaskFeatureData)

    @Query("SELECT * FROM item_feature_table WHERE directory = :directory")
    fun getItems(directory: String): List<PrivacyMaskFeatureData>

    @Query("SELECT * FROM item_feature_table WHERE directory = :dir")
    fun getByDirectory(dir: String): PrivacyMaskFeatureData?

    @Query("DELETE FROM item_feature_table WHERE directory = :directory")
    fun deleteByDir(directory: String)

    @Query("DELETE FROM item_feature_table")
    fun deleteAllItems()
}
