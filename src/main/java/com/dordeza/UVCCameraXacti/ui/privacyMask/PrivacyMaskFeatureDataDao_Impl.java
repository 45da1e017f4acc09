/*
 * Implements PrivacyMaskFeatureDataDao against item_feature_table, whose rows hold
 * an id, a directory and three text fields. The constructor builds insert and update adapters and
 * two reusable delete statements, all bound to the one RoomDatabase. Each write wraps its
 * statement in a transaction that commits only if no exception is thrown. Each read binds a
 * directory and maps cursor rows to PrivacyMaskFeatureData objects. Every method first asserts it
 * is not running inside a suspending transaction.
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

@SuppressWarnings("unchecked")
public final class PrivacyMaskFeatureDataDao_Impl implements PrivacyMaskFeatureDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPrivacyMaskFeatureData;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPrivacyMaskFeatureData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByDir;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllItems;

  public PrivacyMaskFeatureDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPrivacyMaskFeatureData = new EntityInsertionAdapter<PrivacyMaskFeatureData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id; OR
        // REPLACE overwrites the row that already has the same id.
        return "INSERT OR REPLACE INTO `item_feature_table`(`id`,`directory`,`descriptors`,`keyPoint`,`rectF`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PrivacyMaskFeatureData value) {
        stmt.bindLong(1, value.getId());
        // A null field binds SQL NULL, which the NOT NULL text columns refuse.
        if (value.getDirectory() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDirectory());
        }
        if (value.getDescriptors() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescriptors());
        }
        if (value.getKeyPoint() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getKeyPoint());
        }
        if (value.getRectF() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRectF());
        }
      }
    };
    this.__updateAdapterOfPrivacyMaskFeatureData = new EntityDeletionOrUpdateAdapter<PrivacyMaskFeatureData>(__db) {
      @Override
      public String createQuery() {
        // The id is bound both as a new value and as the WHERE key, so it stays unchanged; OR
        // ABORT makes a constraint violation throw, and if no row has that id nothing changes.
        return "UPDATE OR ABORT `item_feature_table` SET `id` = ?,`directory` = ?,`descriptors` = ?,`keyPoint` = ?,`rectF` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PrivacyMaskFeatureData value) {
        stmt.bindLong(1, value.getId());
        if (value.getDirectory() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDirectory());
        }
        if (value.getDescriptors() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescriptors());
        }
        if (value.getKeyPoint() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getKeyPoint());
        }
        if (value.getRectF() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRectF());
        }
        // Parameter 6 is the WHERE key and selects the row to update.
        stmt.bindLong(6, value.getId());
      }
    };
    // A SharedSQLiteStatement reuses one compiled statement; every acquire must be paired with a
    // release.
    this.__preparedStmtOfDeleteByDir = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM item_feature_table WHERE directory = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllItems = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM item_feature_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PrivacyMaskFeatureData data) {
    __db.assertNotSuspendingTransaction();
    // The insert commits only if setTransactionSuccessful is reached; if the adapter throws,
    // endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPrivacyMaskFeatureData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final PrivacyMaskFeatureData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPrivacyMaskFeatureData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByDir(final String directory) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction starts and is released in
    // finally, so it is returned for reuse even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDir.acquire();
    int _argIndex = 1;
    // A null directory binds NULL, and `directory = NULL` never matches in SQL, so nothing is
    // deleted.
    if (directory == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, directory);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction, so the statement is not handed out again while this
      // transaction is still open.
      __preparedStmtOfDeleteByDir.release(_stmt);
    }
  }

  @Override
  public void deleteAllItems() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllItems.acquire();
    __db.beginTransaction();
    try {
      // Removes every row without dropping the table; AUTOINCREMENT still keeps ids from being
      // reused.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllItems.release(_stmt);
    }
  }

  @Override
  public List<PrivacyMaskFeatureData> getItems(final String directory) {
    final String _sql = "SELECT * FROM item_feature_table WHERE directory = ?";
    // A pooled query with one argument slot; it is released in finally so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (directory == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, directory);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column indexes are looked up once by name, and the call throws if a column is missing.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDirectory = CursorUtil.getColumnIndexOrThrow(_cursor, "directory");
      final int _cursorIndexOfDescriptors = CursorUtil.getColumnIndexOrThrow(_cursor, "descriptors");
      final int _cursorIndexOfKeyPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "keyPoint");
      final int _cursorIndexOfRectF = CursorUtil.getColumnIndexOrThrow(_cursor, "rectF");
      // Presized from the row count; a directory with no rows yields an empty list, never null.
      final List<PrivacyMaskFeatureData> _result = new ArrayList<PrivacyMaskFeatureData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PrivacyMaskFeatureData _item;
        final int _tmpId;
        // The INTEGER id is read as a Java int, matching the entity constructor.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpDirectory;
        _tmpDirectory = _cursor.getString(_cursorIndexOfDirectory);
        final String _tmpDescriptors;
        _tmpDescriptors = _cursor.getString(_cursorIndexOfDescriptors);
        final String _tmpKeyPoint;
        _tmpKeyPoint = _cursor.getString(_cursorIndexOfKeyPoint);
        final String _tmpRectF;
        _tmpRectF = _cursor.getString(_cursorIndexOfRectF);
        _item = new PrivacyMaskFeatureData(_tmpId,_tmpDirectory,_tmpDescriptors,_tmpKeyPoint,_tmpRectF);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PrivacyMaskFeatureData getByDirectory(final String dir) {
    // Has no ORDER BY or LIMIT, so if several rows share the directory, the first row SQLite
    // returns is used.
    final String _sql = "SELECT * FROM item_feature_table WHERE directory = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (dir == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dir);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDirectory = CursorUtil.getColumnIndexOrThrow(_cursor, "directory");
      final int _cursorIndexOfDescriptors = CursorUtil.getColumnIndexOrThrow(_cursor, "descriptors");
      final int _cursorIndexOfKeyPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "keyPoint");
      final int _cursorIndexOfRectF = CursorUtil.getColumnIndexOrThrow(_cursor, "rectF");
      final PrivacyMaskFeatureData _result;
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpDirectory;
        _tmpDirectory = _cursor.getString(_cursorIndexOfDirectory);
        final String _tmpDescriptors;
        _tmpDescriptors = _cursor.getString(_cursorIndexOfDescriptors);
        final String _tmpKeyPoint;
        _tmpKeyPoint = _cursor.getString(_cursorIndexOfKeyPoint);
        final String _tmpRectF;
        _tmpRectF = _cursor.getString(_cursorIndexOfRectF);
        _result = new PrivacyMaskFeatureData(_tmpId,_tmpDirectory,_tmpDescriptors,_tmpKeyPoint,_tmpRectF);
      } else {
        // Returns null when the directory has no row.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
