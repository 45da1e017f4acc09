/*
 * Lazily builds and caches one Room database for target items, separate from the feature database,
 * and hands the same instance to every caller.
 */
package com.dordeza.UVCCameraXacti.ui.privacyMask

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities = [PrivacyMaskTargetItem::class],
    version = 1,
    exportSchema = false
)
/**
 * Room cannot store List<String> columns itself; the registered TypeConverter class maps them to
 * and from a column value.
 */
@TypeConverters(TypeConverter::class)
abstract class PrivacyMaskTargetDatabase : RoomDatabase() {
    abstract fun privacyMaskTargetItemDao(): PrivacyMaskTargetItemsDao

    companion object {
        private var INSTANCE: PrivacyMaskTargetDatabase? = null

        fun getDatabase(context: Context): PrivacyMaskTargetDatabase {
            // Same check-then-build under the companion lock as the feature database.
            synchronized(this) {
                var instance = INSTANCE

                if (instance == null) {
                    instance = Room.databaseBuilder(
                        context.applicationContext,
                        PrivacyMaskTargetDatabase::class.java,
                        "privacy_mask_target_database"
                    ).build()
                    INSTANCE = instance
                }
                return instance
            }
        }
    }
}
