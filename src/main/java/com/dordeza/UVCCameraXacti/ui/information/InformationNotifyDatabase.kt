/*
 * Holds the Room database for information notification rows as one instance per process. It is
 * built lazily on the first getDatabase call, and callers get InformationNotifyItemDao from it.
 */
package com.dordeza.UVCCameraXacti.ui.information

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [InformationNotifyItem::class], version = 1, exportSchema = false)
abstract class InformationNotifyDatabase : RoomDatabase() {
    abstract fun informationNotifyItemDao(): InformationNotifyItemDao

    companion object {
        private var instance: InformationNotifyDatabase? = null

        /**
         * Synchronized, so two threads can't both see null and build two databases.
         */
        @Synchronized
        fun getDatabase(context: Context): InformationNotifyDatabase {
            if (instance != null)
                return instance as InformationNotifyDatabase

            instance = Room.databaseBuilder(
                context.applicationContext, InformationNotifyDatabase::class.java,
                "information_notify_database"
            ).build()

            return instance as InformationNotifyDatabase
        }
    }
}
