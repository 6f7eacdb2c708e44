/*
 * Implements JokeDao over a RoomDatabase, binding the five JokeEntity fields into a cached insert
 * and reading them back from a cursor in getAll. Both methods check they are not inside a
 * suspending transaction before touching the database.
 */
package com.example.project2.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.example.project2.room.entity.JokeEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class JokeDao_Impl implements JokeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<JokeEntity> __insertionAdapterOfJokeEntity;

  public JokeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfJokeEntity = new EntityInsertionAdapter<JokeEntity>(__db) {
      @Override
      public String createQuery() {
        // id has no nullif wrapper, so a value of 0 is written literally rather than replaced by
        // NULL.
        return "INSERT OR IGNORE INTO `JokeEntity` (`id`,`title`,`detail`,`visit_number`,`love_number`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JokeEntity value) {
        stmt.bindLong(1, value.id);
        // Null strings must go through bindNull; the two int counters are bound directly and are
        // never NULL.
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.detail == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.detail);
        }
        stmt.bindLong(4, value.visit_number);
        stmt.bindLong(5, value.love_number);
      }
    };
  }

  @Override
  public long insertOne(JokeEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the new row, or -1 if OR IGNORE dropped it.
      long _result = __insertionAdapterOfJokeEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Ends the transaction whether or not the insert threw, committing only when it was marked
      // successful.
      __db.endTransaction();
    }
  }

  @Override
  public List<JokeEntity> getAll() {
    final String _sql = "select * from JokeEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The final null passes no cancellation signal, so the query runs to completion.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "detail");
      final int _cursorIndexOfVisitNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "visit_number");
      final int _cursorIndexOfLoveNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "love_number");
      // Sized to the row count so the list need not grow; an empty table yields an empty list,
      // never null.
      final List<JokeEntity> _result = new ArrayList<JokeEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final JokeEntity _item;
        _item = new JokeEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        // getString returns null for a NULL column, matching the nulls bind writes.
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.detail = _cursor.getString(_cursorIndexOfDetail);
        _item.visit_number = _cursor.getInt(_cursorIndexOfVisitNumber);
        _item.love_number = _cursor.getInt(_cursorIndexOfLoveNumber);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor closed and pooled statement released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
