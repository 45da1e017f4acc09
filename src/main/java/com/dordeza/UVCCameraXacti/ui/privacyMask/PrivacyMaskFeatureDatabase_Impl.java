/*
 * Opens and checks the SQLite database behind PrivacyMaskFeatureDatabase. createOpenHelper
 * supplies a Room open callback that creates the single table at schema version 1, records an
 * identity hash, forwards create and open events to registered callbacks, and checks the table's
 * shape after a migration. The invalidation tracker watches only that table. clearAllTables
 * empties the table and compacts the file. privacyMaskFeatureDataDao lazily builds one DAO per
 * database instance.
 */
package com.dordeza.UVCCameraXacti.ui.privacyMask;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class PrivacyMaskFeatureDatabase_Impl extends PrivacyMaskFeatureDatabase {
  /**
   * volatile makes a DAO published by one thread visible to others on the unlocked fast path.
   */
  private volatile PrivacyMaskFeatureDataDao _privacyMaskFeatureDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1, which the open helper uses to decide whether to
    // create or migrate.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT keeps ids from being reused after deletes, and NOT NULL on every text
        // column refuses null fields.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `item_feature_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `directory` TEXT NOT NULL, `descriptors` TEXT NOT NULL, `keyPoint` TEXT NOT NULL, `rectF` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash in row 42; on open, RoomOpenHelper compares it with the
        // first hash passed to it below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3944b30dd495037212ca96b3accac414')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `item_feature_table`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker and callbacks run, so they can use the open
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Describes the expected schema; the last Column argument is the primary-key position, 1
        // for id and 0 for the others.
        final HashMap<String, TableInfo.Column> _columnsPrivacyMaskFeatureData = new HashMap<String, TableInfo.Column>(5);
        _columnsPrivacyMaskFeatureData.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPrivacyMaskFeatureData.put("directory", new TableInfo.Column("directory", "TEXT", true, 0));
        _columnsPrivacyMaskFeatureData.put("descriptors", new TableInfo.Column("descriptors", "TEXT", true, 0));
        _columnsPrivacyMaskFeatureData.put("keyPoint", new TableInfo.Column("keyPoint", "TEXT", true, 0));
        _columnsPrivacyMaskFeatureData.put("rectF", new TableInfo.Column("rectF", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrivacyMaskFeatureData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPrivacyMaskFeatureData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrivacyMaskFeatureData = new TableInfo("item_feature_table", _columnsPrivacyMaskFeatureData, _foreignKeysPrivacyMaskFeatureData, _indicesPrivacyMaskFeatureData);
        final TableInfo _existingPrivacyMaskFeatureData = TableInfo.read(_db, "item_feature_table");
        // Any difference in columns, types, nullability, keys or indexes throws, with both the
        // expected and the found table shown.
        if (! _infoPrivacyMaskFeatureData.equals(_existingPrivacyMaskFeatureData)) {
          throw new IllegalStateException("Migration didn't properly handle item_feature_table(com.dordeza.UVCCameraXacti.ui.privacyMask.PrivacyMaskFeatureData).\n"
                  + " Expected:\n" + _infoPrivacyMaskFeatureData + "\n"
                  + " Found:\n" + _existingPrivacyMaskFeatureData);
        }
      }
    }, "3944b30dd495037212ca96b3accac414", "34e830f854f7bf85e1d873c5adfed311");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the factory in the configuration and is built with this database name
    // and callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow or view tables, so only changes to item_feature_table notify
    // observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "item_feature_table");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the delete and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `item_feature_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint flushes the deletions to the main file before VACUUM shrinks it;
      // VACUUM is skipped when an enclosing transaction is still open, because it cannot run
      // inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PrivacyMaskFeatureDataDao privacyMaskFeatureDataDao() {
    // Fast path without locking; the synchronized recheck ensures only one DAO is created when
    // threads race.
    if (_privacyMaskFeatureDataDao != null) {
      return _privacyMaskFeatureDataDao;
    } else {
      synchronized(this) {
        if(_privacyMaskFeatureDataDao == null) {
          _privacyMaskFeatureDataDao = new PrivacyMaskFeatureDataDao_Impl(this);
        }
        return _privacyMaskFeatureDataDao;
      }
    }
  }
}
