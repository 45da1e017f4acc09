/*
 * Implements PrivacyMaskTargetItemsDao against item_table, keyed by directory. The list columns
 * (descriptors, keyPoint, rectF) go through the database's TypeConverter as JSON text. Each write
 * runs in a transaction that commits only if no exception is thrown; each read maps cursor rows to
 * PrivacyMaskTargetItem objects.
 */
package com.dordeza.UVCCameraXacti.ui.privacyMask;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method runs synchronously on the calling thread. Writes open a transaction on the shared
 * RoomDatabase, and reads build their whole result list through queryList before returning.
 */
@SuppressWarnings("unchecked")
public final class PrivacyMaskTargetItemsDao_Impl implements PrivacyMaskTargetItemsDao {
  /**
   * The database that owns the connection, the transactions and the statement pool; every adapter
   * and shared statement below is bound to it.
   */
  private final RoomDatabase __db;

  /**
   * One converter instance serves every bind and every read, turning each list column into JSON
   * text and back.
   */
  private final TypeConverter __typeConverter = new TypeConverter();

  /**
   * Writes whole items with INSERT OR REPLACE, so inserting a directory that already has a row
   * replaces that row.
   */
  private final EntityInsertionAdapter<PrivacyMaskTargetItem> __insertionAdapterOfPrivacyMaskTargetItem;

  /**
   * Updates a whole row found by its directory; an item whose directory has no row changes nothing
   * and raises no error.
   */
  private final EntityDeletionOrUpdateAdapter<PrivacyMaskTargetItem> __updateAdapterOfPrivacyMaskTargetItem;

  /**
   * Shared statements are compiled once and reused; runStatement acquires and releases them around
   * each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllItems;

  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  public PrivacyMaskTargetItemsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPrivacyMaskTargetItem = new EntityInsertionAdapter<PrivacyMaskTargetItem>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites the row that already has the same directory.
        return "INSERT OR REPLACE INTO `item_table` (`directory`,`targetName`,`descriptors`,`keyPoint`,`formatVersion`,`device`,`cameraSetting`,`rectF`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PrivacyMaskTargetItem value) {
        // Same parameter order as the INSERT column list, so one binder serves both adapters.
        bindItem(stmt, value);
      }
    };
    this.__updateAdapterOfPrivacyMaskTargetItem = new EntityDeletionOrUpdateAdapter<PrivacyMaskTargetItem>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `item_table` SET `directory` = ?,`targetName` = ?,`descriptors` = ?,`keyPoint` = ?,`formatVersion` = ?,`device` = ?,`cameraSetting` = ?,`rectF` = ? WHERE `directory` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PrivacyMaskTargetItem value) {
        // Parameters 1 to 8 follow the SET list; since parameter 1 also carries the directory, the
        // key is written back unchanged and cannot be renamed through this update.
        bindItem(stmt, value);
        // Parameter 9 is the WHERE key and selects the row to update.
        stmt.bindString(9, value.getDirectory());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM item_table WHERE directory = ?";
      }
    };
    this.__preparedStmtOfDeleteAllItems = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM item_table";
      }
    };
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE item_table SET descriptors = ? WHERE directory = ?";
      }
    };
  }

  /**
   * Binds the eight columns in table order; the three lists become JSON arrays, e.g. a two-element
   * list is stored as ["a","b"].
   */
  private void bindItem(SupportSQLiteStatement stmt, PrivacyMaskTargetItem value) {
    stmt.bindString(1, value.getDirectory());
    stmt.bindString(2, value.getTargetName());
    stmt.bindString(3, __typeConverter.fromStringList(value.getDescriptors()));
    stmt.bindString(4, __typeConverter.fromStringList(value.getKeyPoint()));
    stmt.bindString(5, value.getFormatVersion());
    stmt.bindString(6, value.getDevice());
    stmt.bindString(7, value.getCameraSetting());
    stmt.bindString(8, __typeConverter.fromStringList(value.getRectF()));
  }

  @Override
  public void insert(final PrivacyMaskTargetItem item) {
    // Refuses this blocking call while a Room suspending transaction is active on the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPrivacyMaskTargetItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      // If setTransactionSuccessful was not reached, endTransaction rolls the insert back, so a
      // failed bind leaves the table as it was.
      __db.endTransaction();
    }
  }

  @Override
  public void update(final PrivacyMaskTargetItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this one item; the row count it returns is not used.
      __updateAdapterOfPrivacyMaskTargetItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final String directory) {
    // Deleting a directory that has no row affects nothing and does not throw.
    runStatement(__preparedStmtOfDeleteById, directory);
  }

  @Override
  public void deleteAllItems() {
    // Empties item_table through the same path as the other statements; unlike clearAllTables of
    // the database, no checkpoint or VACUUM follows.
    runStatement(__preparedStmtOfDeleteAllItems);
  }

  @Override
  public void update(final String directory, final List<String> descriptors) {
    // Rewrites only the descriptors column of one directory; the other seven columns keep their
    // values.
    runStatement(__preparedStmtOfUpdate, __typeConverter.fromStringList(descriptors), directory);
  }

  /**
   * Binds the arguments in order, runs the shared statement in a transaction and releases it
   * afterwards, even when the statement fails.
   */
  private void runStatement(final SharedSQLiteStatement shared, final String... args) {
    __db.assertNotSuspendingTransaction();
    // Taken from the shared pool before binding; if the cached statement is already in use,
    // acquire gives a new one.
    final SupportSQLiteStatement _stmt = shared.acquire();
    for (int _i = 0; _i < args.length; _i++) {
      // SQLite parameters are 1-based, so args[0] binds the first question mark; for the
      // descriptors update that is the JSON text, then the directory.
      _stmt.bindString(_i + 1, args[_i]);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after the transaction ends, and inside finally, so the statement returns to
      // the pool even when execution throws.
      shared.release(_stmt);
    }
  }

  @Override
  public List<PrivacyMaskTargetItem> getItems() {
    // Text keys sort with SQLite's default binary collation, so order is by byte value, e.g. "B"
    // comes before "a".
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM item_table ORDER BY directory ASC", 0));
  }

  /**
   * Returns null when no row has the directory.
   */
  @Override
  public PrivacyMaskTargetItem getByDirectory(final String dir) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM item_table WHERE directory = ?", 1);
    _statement.bindString(1, dir);
    // directory is the primary key, so the list holds at most one item.
    final List<PrivacyMaskTargetItem> _result = queryList(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  private List<PrivacyMaskTargetItem> queryList(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // No cancellation signal is passed, and false asks DBUtil not to copy the cursor first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the mapping stays right whatever order SELECT * returns; a
      // missing column throws IllegalArgumentException.
      final int _cursorIndexOfDirectory = CursorUtil.getColumnIndexOrThrow(_cursor, "directory");
      final int _cursorIndexOfTargetName = CursorUtil.getColumnIndexOrThrow(_cursor, "targetName");
      final int _cursorIndexOfDescriptors = CursorUtil.getColumnIndexOrThrow(_cursor, "descriptors");
      final int _cursorIndexOfKeyPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "keyPoint");
      final int _cursorIndexOfFormatVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "formatVersion");
      final int _cursorIndexOfDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
      final int _cursorIndexOfCameraSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraSetting");
      final int _cursorIndexOfRectF = CursorUtil.getColumnIndexOrThrow(_cursor, "rectF");
      // Sized by the row count up front, so adding rows does not grow the list.
      final List<PrivacyMaskTargetItem> _result = new ArrayList<PrivacyMaskTargetItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new PrivacyMaskTargetItem(
            _cursor.getString(_cursorIndexOfDirectory),
            _cursor.getString(_cursorIndexOfTargetName),
            __typeConverter.toStringList(_cursor.getString(_cursorIndexOfDescriptors)),
            __typeConverter.toStringList(_cursor.getString(_cursorIndexOfKeyPoint)),
            _cursor.getString(_cursorIndexOfFormatVersion),
            _cursor.getString(_cursorIndexOfDevice),
            _cursor.getString(_cursorIndexOfCameraSetting),
            __typeConverter.toStringList(_cursor.getString(_cursorIndexOfRectF))));
      }
      return _result;
    } finally {
      // Cursor and query are freed in finally even if a converter throws partway through the rows;
      // malformed JSON in one row loses the whole result.
      _cursor.close();
      _statement.release();
    }
  }
}
