/*
 * Implements MyBusinessCardDao over a RoomDatabase: insertOne binds an id and three string fields
 * into a cached insert inside a transaction, and getAll copies each cursor row into a new
 * MyBusinessCardEntity.
 */
package com.example.project2.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.example.project2.room.entity.MyBusinessCardEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MyBusinessCardDao_Impl implements MyBusinessCardDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MyBusinessCardEntity> __insertionAdapterOfMyBusinessCardEntity;

  public MyBusinessCardDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMyBusinessCardEntity = new EntityInsertionAdapter<MyBusinessCardEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif maps an id of 0 to NULL, so an entity whose id was never set lets SQLite choose
        // the key when id is an integer primary key; a nonzero id is kept.
        return "INSERT OR IGNORE INTO `MyBusinessCardEntity` (`id`,`imgPath`,`content`,`time`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyBusinessCardEntity value) {
        // Placeholder 1 is id, then imgPath, content and time in the order of the column list.
        stmt.bindLong(1, value.id);
        if (value.imgPath == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.imgPath);
        }
        if (value.content == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.content);
        }
        // time is kept as a string, so it is stored and returned as whatever text the caller set,
        // with null as NULL.
        if (value.time == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.time);
        }
      }
    };
  }

  @Override
  public long insertOne(MyBusinessCardEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the assigned rowid, e.g. a fresh key when id was 0, or -1 if the row was ignored.
      long _result = __insertionAdapterOfMyBusinessCardEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MyBusinessCardEntity> getAll() {
    final String _sql = "select * from MyBusinessCardEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal; the cursor must be closed in the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "imgPath");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final List<MyBusinessCardEntity> _result = new ArrayList<MyBusinessCardEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MyBusinessCardEntity _item;
        _item = new MyBusinessCardEntity();
        // The id read back is the stored key, so an entity inserted with id 0 comes back with
        // whatever key SQLite stored.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.imgPath = _cursor.getString(_cursorIndexOfImgPath);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        _item.time = _cursor.getString(_cursorIndexOfTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
