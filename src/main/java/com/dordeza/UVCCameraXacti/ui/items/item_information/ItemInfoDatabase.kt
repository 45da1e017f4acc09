/*
 * Room database holding the ItemInformation table. It is handed out as one lazily built instance
 * for the whole process, so every caller shares the same database and DAO.
 */
package com.dordeza.UVCCameraXacti.ui.items.item_information

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [ItemInformation::class],
          version = 1)
abstract class ItemInfoDatabase: RoomDatabase() {
    abstract fun itemInformationDao(): ItemInformationDao

    companion object {
        private var instance: ItemInfoDatabase? = null

        @Synchronized
        fun getDatabase(context: Context): ItemInfoDatabase {
            synchronized(this) {
                // Only the first call builds the database and later calls return the cached one.
                // The lock stops two concurrent first calls from building two.
                instance?.run { return this }

                instance = Room.databaseBuilder(
                    context.applicationContext,
                    ItemInfoDatabase::class.java,
                    "itemInfo_database"
                ).build()
                return instance!!
            }
        }
    }
}
