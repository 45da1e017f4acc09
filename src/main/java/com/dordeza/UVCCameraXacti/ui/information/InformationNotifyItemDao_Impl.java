/*
 * Implements InformationNotifyItemDao against information_notify_table. The constructor builds
 * the insert and update adapters (both OR IGNORE) and a reusable delete-by-hash statement, all
 * bound to the one RoomDatabase. Each write runs in a transaction that commits only if no
 * exception is thrown. Each read maps cursor rows to InformationNotifyItem objects, with is_show
 * read as 0 or 1.
 */
package com.dordeza.UVCCameraXacti.ui.information;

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
 * Every public method first asserts it is not inside a suspending Room transaction, and every
 * acquired query or statement is released after use so Room can reuse it.
 */
@SuppressWarnings("unchecked")
public final class InformationNotifyItemDao_Impl implements InformationNotifyItemDao {
  /**
   * Order must match the InformationNotifyItem constructor arguments after id and the text
   * parameters 2..15 in bindItem; queryList pairs them by index.
   */
  private static final String[] COLUMNS = {"version", "language", "category", "date", "title", "type",
      "message", "link", "app", "appVer", "cameraVer", "cameraModel", "hash", "expire"};

  private final RoomDatabase __db;

  /**
   * With OR IGNORE, inserting an item whose non-zero id already exists leaves the stored row
   * unchanged and reports no error.
   */
  private final EntityInsertionAdapter<InformationNotifyItem> __insertionAdapterOfInformationNotifyItem;

  /**
   * Matches on id alone; an item whose id is in no row changes nothing.
   */
  private final EntityDeletionOrUpdateAdapter<InformationNotifyItem> __updateAdapterOfInformationNotifyItem;

  /**
   * Compiled once and shared; acquire and release hand it out per call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByHash;

  public InformationNotifyItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInformationNotifyItem = new EntityInsertionAdapter<InformationNotifyItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id.
        return "INSERT OR IGNORE INTO `information_notify_table` (`id`,`version`,`language`,`category`,`date`,`title`,`type`,`message`,`link`,`app`,`appVer`,`cameraVer`,`cameraModel`,`hash`,`expire`,`is_show`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InformationNotifyItem value) {
        bindItem(stmt, value);
      }
    };
    this.__updateAdapterOfInformationNotifyItem = new EntityDeletionOrUpdateAdapter<InformationNotifyItem>(__db) {
      @Override
      public String createQuery() {
        // Parameters 1 and 17 both receive the item's id, so the row keeps its id while every
        // other column is overwritten.
        return "UPDATE OR IGNORE `information_notify_table` SET `id` = ?,`version` = ?,`language` = ?,`category` = ?,`date` = ?,`title` = ?,`type` = ?,`message` = ?,`link` = ?,`app` = ?,`appVer` = ?,`cameraVer` = ?,`cameraModel` = ?,`hash` = ?,`expire` = ?,`is_show` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InformationNotifyItem value) {
        bindItem(stmt, value);
        // Parameter 17 is the WHERE key and selects the row to update.
        stmt.bindLong(17, value.getId());
      }
    };
    this.__preparedStmtOfDeleteByHash = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row with that hash, so duplicates go together; no match deletes nothing.
        return "DELETE FROM information_notify_table WHERE hash = ?";
      }
    };
  }

  /**
   * Binds the 16 columns in table order: id, the 14 text columns, then is_show as 0 or 1.
   */
  private static void bindItem(SupportSQLiteStatement stmt, InformationNotifyItem value) {
    stmt.bindLong(1, value.getId());
    final String[] texts = {value.getVersion(), value.getLanguage(), value.getCategory(), value.getDate(),
        value.getTitle(), value.getType(), value.getMessage(), value.getLink(), value.getApp(),
        value.getAppVer(), value.getCameraVer(), value.getCameraModel(), value.getHash(), value.getExpire()};
    for (int _i = 0; _i < texts.length; _i++) {
      // Offset 2 because parameter 1 is id: version at index 0 goes to 2, expire at index 13 to
      // 15.
      stmt.bindString(_i + 2, texts[_i]);
    }
    // Only 0 and 1 are written, which is what getNotShowItem and getShowItem filter on.
    stmt.bindLong(16, value.isShow() ? 1 : 0);
  }

  @Override
  public void insert(final InformationNotifyItem data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert returns nothing here, so a row skipped by OR IGNORE looks the same to the caller as
      // one written.
      __insertionAdapterOfInformationNotifyItem.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      // In finally so the transaction is always closed; without setTransactionSuccessful it rolls
      // back.
      __db.endTransaction();
    }
  }

  @Override
  public void update(final InformationNotifyItem data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle's count of updated rows is dropped; the caller cannot tell whether a row matched.
      __updateAdapterOfInformationNotifyItem.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByHash(final String hash) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after it ends, even when the delete throws;
    // each call rebinds the hash.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByHash.acquire();
    _stmt.bindString(1, hash);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByHash.release(_stmt);
    }
  }

  @Override
  public List<InformationNotifyItem> getNotShowItem() {
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM information_notify_table WHERE is_show = 0 ORDER BY date", 0));
  }

  @Override
  public List<InformationNotifyItem> getShowItem() {
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM information_notify_table WHERE is_show = 1 ORDER BY date", 0));
  }

  @Override
  public List<InformationNotifyItem> getItemByHash(final String hash) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM information_notify_table WHERE hash = ?", 1);
    // A hash may match several rows, all of which are returned.
    _statement.bindString(1, hash);
    return queryList(_statement);
  }

  /**
   * Returns null when no row has the id.
   */
  @Override
  public InformationNotifyItem getItemById(final int id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM information_notify_table WHERE id = ?", 1);
    _statement.bindLong(1, id);
    final List<InformationNotifyItem> _result = queryList(_statement);
    // id is the AUTOINCREMENT key, so at most one row matches and the first is the only one.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<InformationNotifyItem> getAllItem() {
    // No ORDER BY, so rows come in whatever order SQLite returns.
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM information_notify_table", 0));
  }

  /**
   * Runs the bound query and maps every row; the cursor is closed and the query released even if
   * mapping a row throws.
   */
  private List<InformationNotifyItem> queryList(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // Passing false skips copying the cursor, so rows are read straight from it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up once by name; a missing column throws here before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int[] _cursorIndexOfText = new int[COLUMNS.length];
      for (int _i = 0; _i < COLUMNS.length; _i++) {
        _cursorIndexOfText[_i] = CursorUtil.getColumnIndexOrThrow(_cursor, COLUMNS[_i]);
      }
      final int _cursorIndexOfIsShow = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show");
      // Sized to the row count; an empty result gives an empty list, never null.
      final List<InformationNotifyItem> _result = new ArrayList<InformationNotifyItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String[] _tmp = new String[COLUMNS.length];
        for (int _i = 0; _i < COLUMNS.length; _i++) {
          _tmp[_i] = _cursor.getString(_cursorIndexOfText[_i]);
        }
        // _tmp[0] to _tmp[13] follow COLUMNS order, and any nonzero is_show reads as true.
        _result.add(new InformationNotifyItem(_cursor.getInt(_cursorIndexOfId), _tmp[0], _tmp[1], _tmp[2],
            _tmp[3], _tmp[4], _tmp[5], _tmp[6], _tmp[7], _tmp[8], _tmp[9], _tmp[10], _tmp[11], _tmp[12],
            _tmp[13], _cursor.getInt(_cursorIndexOfIsShow) != 0));
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after closing so the pooled query can be reused.
      _statement.release();
    }
  }
}
