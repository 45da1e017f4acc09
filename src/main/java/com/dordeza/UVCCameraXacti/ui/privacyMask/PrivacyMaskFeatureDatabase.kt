/*
 * Lazily builds and caches a single Room database for feature rows; every caller shares the
 * instance returned by getDatabase.
 */
package com.dordeza.UVCCameraXacti.ui.privacyMask

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [PrivacyMaskFeatureData::class],
    version = 1,
    exportSchema = false
)
abstract class PrivacyMaskFeatureDatabase : RoomDatabase() {
    abstract fun privacyMaskFeatureDataDao(): PrivacyMaskFeatureDataDao

    companion object {
        private var INSTANCE: PrivacyMaskFeatureDatabase? = null

        fun getDatabase(context: Context): PrivacyMaskFeatureDatabase {
            // Locking on the companion keeps two threads from both seeing null and building two
            // databases.
            synchronized(this) {
                var instance = INSTANCE

                if (instance == null) {
                    // The application context is used so the cached database holds no activity
                    // alive.
                    instance = Room.databaseBuilder(
                        context.applicationContext,
                        PrivacyMaskFeatureDatabase::class.java,
                        "privacy_mask_feature_database"
                    ).build()
                    INSTANCE = instance
                }
                return instance
            }
        }
    }
}
