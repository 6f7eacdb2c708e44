/*
 * Stores and reads scan history rows in the ScanEntity table: insertOne adds a row, deleteByTime
 * removes rows by their scanTimeStamp, and getAll reads every row back. The insert adapter and the
 * delete statement are built once in the constructor and reused on every call. Insert and delete
 * each run inside their own transaction. Every method first asserts that it is not running inside
 * a suspending transaction.
 */
package com.example.project2.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.example.project2.room.entity.ScanEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ScanDao_Impl implements ScanDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ScanEntity> __insertionAdapterOfScanEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByTime;

  public ScanDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScanEntity = new EntityInsertionAdapter<ScanEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new key, so a fresh
        // ScanEntity with id 0 gets the next rowid. OR IGNORE skips a row whose id already exists
        // instead of throwing.
        return "INSERT OR IGNORE INTO `ScanEntity` (`id`,`content`,`time`,`scanTimeStamp`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScanEntity value) {
        // Bind positions 1 to 4 must follow the column order in createQuery.
        stmt.bindLong(1, value.id);
        if (value.content == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.content);
        }
        if (value.time == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.time);
        }
        if (value.scanTimeStamp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.scanTimeStamp);
        }
      }
    };
    // One compiled delete statement is shared between calls, so each use must acquire it and then
    // release it.
    this.__preparedStmtOfDeleteByTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from ScanEntity where scanTimeStamp = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertOne(ScanEntity scanEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The new row's id, or -1 when OR IGNORE skipped the row.
      long _result = __insertionAdapterOfScanEntity.insertAndReturnId(scanEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Ending the transaction without setTransactionSuccessful rolls it back, so an exception
      // leaves nothing inserted.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByTime(String scanTimeStamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTime.acquire();
    int _argIndex = 1;
    // A null argument binds NULL, and "= NULL" matches no row in SQL.
    if (scanTimeStamp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, scanTimeStamp);
    }
    __db.beginTransaction();
    try {
      // Every row with that timestamp is removed, whether there are none, one or several.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even on failure, so later calls can acquire the
      // statement again.
      __preparedStmtOfDeleteByTime.release(_stmt);
    }
  }

  @Override
  public List<ScanEntity> getAll() {
    // SQLite table names ignore case, so scanentity names the ScanEntity table.
    final String _sql = "select * from scanentity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once before the loop. A missing column throws here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfScanTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "scanTimeStamp");
      // Sized to the row count. An empty table gives an empty list, not null.
      final List<ScanEntity> _result = new ArrayList<ScanEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ScanEntity _item;
        _item = new ScanEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        _item.time = _cursor.getString(_cursorIndexOfTime);
        _item.scanTimeStamp = _cursor.getString(_cursorIndexOfScanTimeStamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
