/*
 * Implements the Room database that stores information notices in one table,
 * information_notify_table, at schema version 1. Room calls createOpenHelper to get a helper whose
 * delegate creates the table, runs registered callbacks and checks the schema after a migration.
 * createInvalidationTracker tells Room which table to watch for changes. clearAllTables empties
 * that table, and the DAO is created lazily and shared.
 */
package com.dordeza.UVCCameraXacti.ui.information;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

final public class InformationNotifyDatabase_Impl extends InformationNotifyDatabase {
    /**
     * Volatile so the unlocked null check in informationNotifyItemDao sees a fully built DAO
     * published by another thread.
     */
    private volatile InformationNotifyItemDao informationNotifyItemDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // RoomOpenHelper compares the identity hash passed here with the one stored in
        // room_master_table to detect a schema change on open.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(1) {
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `information_notify_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `version` TEXT NOT NULL, `language` TEXT NOT NULL, `category` TEXT NOT NULL, `date` TEXT NOT NULL, `title` TEXT NOT NULL, `type` TEXT NOT NULL, `message` TEXT NOT NULL, `link` TEXT NOT NULL, `app` TEXT NOT NULL, `appVer` TEXT NOT NULL, `cameraVer` TEXT NOT NULL, `cameraModel` TEXT NOT NULL, `hash` TEXT NOT NULL, `expire` TEXT NOT NULL, `is_show` INTEGER NOT NULL DEFAULT 0)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records the schema's identity hash that RoomOpenHelper checks on later opens.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3a9fbd6de1719e6e7ae73ded51200d30')");
            }

            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `information_notify_table`");

            }

            // Runs each registered RoomDatabase.Callback in list order, returning once all have
            // run; nothing happens when the list is null.
            public void onCreate(SupportSQLiteDatabase _db) {
                if (InformationNotifyDatabase_Impl.this.mCallbacks != null) {
                    int i = InformationNotifyDatabase_Impl.this.mCallbacks.size();
                    for (int j = 0; ; j++) {
                        if (j >= i) {
                            return;
                        }
                        ((RoomDatabase.Callback) InformationNotifyDatabase_Impl.this.mCallbacks.get(j)).onCreate(_db);
                    }
                }
            }

            public void onOpen(SupportSQLiteDatabase _db) {
                // The open database is stored before the invalidation tracker is set up, because
                // the tracker works on this handle, and before user callbacks run.
                InformationNotifyDatabase_Impl.this.mDatabase = _db;
                InformationNotifyDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (InformationNotifyDatabase_Impl.this.mCallbacks != null) {
                    int i = InformationNotifyDatabase_Impl.this.mCallbacks.size();
                    for (int j = 0; ; j++) {
                        if (j >= i) {
                            return;
                        }
                        ((RoomDatabase.Callback) InformationNotifyDatabase_Impl.this.mCallbacks.get(j)).onOpen(_db);
                    }
                }
            }

            public void onPostMigrate(SupportSQLiteDatabase _db) {

            }

            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes triggers left by full-text-search tables before a migration changes the
                // schema.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Builds the expected layout of the table and compares it with what SQLite
                // reports, so a migration that leaves a wrong column type, nullability or key
                // throws instead of the app continuing on a mismatched schema.
                HashMap columns = new HashMap(16);
                // The last argument is the column's position in the primary key: 1 for id, 0 for
                // every column outside it.
                columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                columns.put("version", new TableInfo.Column("version", "TEXT", true, 0));
                columns.put("language", new TableInfo.Column("language", "TEXT", true, 0));
                columns.put("category", new TableInfo.Column("category", "TEXT", true, 0));
                columns.put("date", new TableInfo.Column("date", "TEXT", true, 0));
                columns.put("title", new TableInfo.Column("title", "TEXT", true, 0));
                columns.put("type", new TableInfo.Column("type", "TEXT", true, 0));
                columns.put("message", new TableInfo.Column("message", "TEXT", true, 0));
                columns.put("link", new TableInfo.Column("link", "TEXT", true, 0));
                columns.put("app", new TableInfo.Column("app", "TEXT", true, 0));
                columns.put("appVer", new TableInfo.Column("appVer", "TEXT", true, 0));
                columns.put("cameraVer", new TableInfo.Column("cameraVer", "TEXT", true, 0));
                columns.put("cameraModel", new TableInfo.Column("cameraModel", "TEXT", true, 0));
                columns.put("hash", new TableInfo.Column("hash", "TEXT", true, 0));
                columns.put("expire", new TableInfo.Column("expire", "TEXT", true, 0));
                columns.put("is_show", new TableInfo.Column("is_show", "INTEGER", true, 0));
                HashSet foreignKeys = new HashSet(0);
                HashSet indices = new HashSet(0);
                TableInfo expectedInfo = new TableInfo("information_notify_table", columns, foreignKeys, indices);
                TableInfo existingInfo = TableInfo.read(_db, "information_notify_table");
                if (!expectedInfo.equals(existingInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle information_notify_table(com.dordeza.UVCCameraXacti.ui.information.InformationNotifyItem).\n Expected:\n" + expectedInfo + "\n Found:\n" + existingInfo);
                }

            }
        }, "3a9fbd6de1719e6e7ae73ded51200d30", "804a6607b7e9f02152c2d3c9d1d3273e");

        // The helper opens the file named in Room's configuration and routes open and create
        // events to the callback above.
        SupportSQLiteOpenHelper.Configuration config = SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context)
                .name(databaseConfiguration.name)
                .callback(_openCallback).build();

        return databaseConfiguration.sqliteOpenHelperFactory.create(config);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap shadowTablesMap = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        // Only information_notify_table is watched; there are no shadow tables or views to map.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, new String[]{"information_notify_table"});
    }

    @Override
    public void clearAllTables() {
        // Room throws here on the main thread, because the delete and vacuum block.
        super.assertNotMainThread();
        SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            database.execSQL("DELETE FROM `information_notify_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The full checkpoint writes logged changes back into the main file, and VACUUM then
            // shrinks it; VACUUM runs only outside a transaction, since an enclosing caller's
            // transaction would still be open.
            database.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!database.inTransaction()) {
                database.execSQL("VACUUM");
            }
        }
    }

    /**
     * Double-checked locking: the fast path skips the lock once the DAO exists, and the locked
     * check ensures only one instance is created.
     */
    public InformationNotifyItemDao informationNotifyItemDao() {
        if (this.informationNotifyItemDao != null) {
            return this.informationNotifyItemDao;
        }
        synchronized (this) {
            if (this.informationNotifyItemDao == null) {
                this.informationNotifyItemDao = new InformationNotifyItemDao_Impl(this);
            }
            return this.informationNotifyItemDao;
        }
    }
}
