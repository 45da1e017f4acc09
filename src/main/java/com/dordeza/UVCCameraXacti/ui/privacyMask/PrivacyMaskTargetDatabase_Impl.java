/*
 * Opens and checks the SQLite database behind PrivacyMaskTargetDatabase, in the same shape as
 * PrivacyMaskFeatureDatabase_Impl: one table, item_table, keyed by directory, at schema version 1.
 * The list columns are stored as text through the database's TypeConverter.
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
public final class PrivacyMaskTargetDatabase_Impl extends PrivacyMaskTargetDatabase {
  /**
   * volatile makes a DAO published by one thread visible to others on the unlocked fast path.
   */
  private volatile PrivacyMaskTargetItemsDao _privacyMaskTargetItemsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1, which the open helper uses to decide whether to
    // create or migrate.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // directory is the primary key, and NOT NULL on every text column refuses null fields.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `item_table` (`directory` TEXT NOT NULL, `targetName` TEXT NOT NULL, `descriptors` TEXT NOT NULL, `keyPoint` TEXT NOT NULL, `formatVersion` TEXT NOT NULL, `device` TEXT NOT NULL, `cameraSetting` TEXT NOT NULL, `rectF` TEXT NOT NULL, PRIMARY KEY(`directory`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash in row 42; on open, RoomOpenHelper compares it with the
        // first hash passed to it below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '39972290424bcea91b711ba3b7a6304e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `item_table`");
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
        final HashMap<String, TableInfo.Column> _columnsPrivacyMaskTargetItem = new HashMap<String, TableInfo.Column>(8);
        _columnsPrivacyMaskTargetItem.put("directory", new TableInfo.Column("directory", "TEXT", true, 1));
        _columnsPrivacyMaskTargetItem.put("targetName", new TableInfo.Column("targetName", "TEXT", true, 0));
        _columnsPrivacyMaskTargetItem.put("descriptors", new TableInfo.Column("descriptors", "TEXT", true, 0));
        _columnsPrivacyMaskTargetItem.put("keyPoint", new TableInfo.Column("keyPoint", "TEXT", true, 0));
        _columnsPrivacyMaskTargetItem.put("formatVersion", new TableInfo.Column("formatVersion", "TEXT", true, 0));
        _columnsPrivacyMaskTargetItem.put("device", new TableInfo.Column("device", "TEXT", true, 0));
        _columnsPrivacyMaskTargetItem.put("cameraSetting", new TableInfo.Column("cameraSetting", "TEXT", true, 0));
        _columnsPrivacyMaskTargetItem.put("rectF", new TableInfo.Column("rectF", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrivacyMaskTargetItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPrivacyMaskTargetItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrivacyMaskTargetItem = new TableInfo("item_table", _columnsPrivacyMaskTargetItem, _foreignKeysPrivacyMaskTargetItem, _indicesPrivacyMaskTargetItem);
        final TableInfo _existingPrivacyMaskTargetItem = TableInfo.read(_db, "item_table");
        // Any difference in columns, types, nullability, keys or indexes throws, with both the
        // expected and the found table shown.
        if (! _infoPrivacyMaskTargetItem.equals(_existingPrivacyMaskTargetItem)) {
          throw new IllegalStateException("Migration didn't properly handle item_table(com.dordeza.UVCCameraXacti.ui.privacyMask.PrivacyMaskTargetItem).\n"
                  + " Expected:\n" + _infoPrivacyMaskTargetItem + "\n"
                  + " Found:\n" + _existingPrivacyMaskTargetItem);
        }
      }
    }, "39972290424bcea91b711ba3b7a6304e", "b196444f2596751a6efff1d35926941e");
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
    // There are no shadow or view tables, so only changes to item_table notify
    // observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "item_table");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the delete and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `item_table`");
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
  public PrivacyMaskTargetItemsDao privacyMaskTargetItemDao() {
    // Fast path without locking; the synchronized recheck ensures only one DAO is created when
    // threads race.
    if (_privacyMaskTargetItemsDao != null) {
      return _privacyMaskTargetItemsDao;
    } else {
      synchronized(this) {
        if(_privacyMaskTargetItemsDao == null) {
          _privacyMaskTargetItemsDao = new PrivacyMaskTargetItemsDao_Impl(this);
        }
        return _privacyMaskTargetItemsDao;
      }
    }
  }
}
