/*
 * Implements ItemInformationDao against the ItemInformation table. The insert returns the id
 * SQLite assigned to the new row. oID is nullable and is bound and read as NULL when absent.
 */
package com.dordeza.UVCCameraXacti.ui.items.item_information;

import android.database.Cursor;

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
 * Each write runs in its own transaction and each read goes through queryList, which closes its
 * cursor and releases the query even on failure.
 */
@SuppressWarnings("unchecked")
public final class ItemInformationDao_Impl implements ItemInformationDao {
  private final RoomDatabase __db;

  /**
   * OR ABORT: inserting a row that breaks a constraint, such as an existing non-zero id, throws
   * and the transaction rolls back.
   */
  private final EntityInsertionAdapter<ItemInformation> __insertionAdapterOfItemInformation;

  /**
   * Compiled once and handed out per call through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteItemByName;

  public ItemInformationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItemInformation = new EntityInsertionAdapter<ItemInformation>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id.
        return "INSERT OR ABORT INTO `ItemInformation` (`itemName`,`cameraID`,`userID`,`oID`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemInformation value) {
        stmt.bindString(1, value.getItemName());
        // The camera serial goes into column cameraID; queryList reads cameraID back into the same
        // constructor slot.
        stmt.bindString(2, value.getCameraSerial());
        stmt.bindString(3, value.getUserID());
        // A null organization id is stored as NULL rather than a number, and such rows never match
        // loadItemByOID.
        if (value.getOrganizationId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getOrganizationId());
        }
        // Parameter 5 is the id in the nullif slot, the last column in the VALUES list.
        stmt.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfDeleteItemByName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ItemInformation WHERE itemName = ?";
      }
    };
  }

  @Override
  public long insertItemInformation(final ItemInformation itemInformation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The returned value is the new row's id; the finally block commits before the caller
      // receives it.
      final long _result = __insertionAdapterOfItemInformation.insertAndReturnId(itemInformation);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteItemByName(final String itemName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteItemByName.acquire();
    // Rebinding on each call replaces the previous name.
    _stmt.bindString(1, itemName);
    __db.beginTransaction();
    try {
      // Deletes every row with that name; no match deletes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteItemByName.release(_stmt);
    }
  }

  @Override
  public List<ItemInformation> getAllItems() {
    // No ORDER BY, so rows come in whatever order SQLite returns.
    return queryList(RoomSQLiteQuery.acquire("SELECT * FROM ItemInformation", 0));
  }

  @Override
  public List<ItemInformation> loadItemBySerial(final String itemName) {
    // Filters on itemName, the only value it binds, not on cameraID.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ItemInformation where itemName = ?", 1);
    _statement.bindString(1, itemName);
    return queryList(_statement);
  }

  @Override
  public List<ItemInformation> loadItemByOID(final String itemName, final int organizationId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ItemInformation where itemName = ? AND oID = ?", 2);
    _statement.bindString(1, itemName);
    // In SQL, oID = ? is never true for a NULL oID, so items stored without an organization are
    // not returned.
    _statement.bindLong(2, organizationId);
    return queryList(_statement);
  }

  private List<ItemInformation> queryList(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up once by name; a missing column throws before any row is read.
      final int _cursorIndexOfItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "itemName");
      final int _cursorIndexOfCameraSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraID");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "oID");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<ItemInformation> _result = new ArrayList<ItemInformation>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // isNull is checked first because getInt cannot report NULL; this keeps an absent oID as
        // null.
        final Integer _tmpOrganizationId = _cursor.isNull(_cursorIndexOfOrganizationId)
            ? null : _cursor.getInt(_cursorIndexOfOrganizationId);
        final ItemInformation _item = new ItemInformation(_cursor.getString(_cursorIndexOfItemName),
            _cursor.getString(_cursorIndexOfCameraSerial), _cursor.getString(_cursorIndexOfUserID),
            _tmpOrganizationId);
        // id is not a constructor argument, so it is set after construction.
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
