/*
 * Implements QrCodeSayDao over a RoomDatabase using three statement helpers: a cached insert for
 * insertOne, a shared compiled delete for deleteOne, and a pooled query for getAll. Writes run
 * inside a transaction that commits only after the statement succeeds, and every helper statement
 * or cursor is handed back in a finally block so a thrown SQLite error does not leak it.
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

import com.example.project2.room.entity.QrCodeSayEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class QrCodeSayDao_Impl implements QrCodeSayDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<QrCodeSayEntity> __insertionAdapterOfQrCodeSayEntity;

  // One compiled delete is reused across calls; acquire hands it out and release must return it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOne;

  public QrCodeSayDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQrCodeSayEntity = new EntityInsertionAdapter<QrCodeSayEntity>(__db) {
      @Override
      public String createQuery() {
        // id is bound as given, with no nullif, and the seven columns carry the same names
        // FavoritePictureEntity flattens its nested copy into.
        return "INSERT OR IGNORE INTO `QrCodeSayEntity` (`id`,`img_url`,`cloudId`,`view_numbs`,`tap_liked_numbs`,`img_type`,`isFavorite`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QrCodeSayEntity value) {
        // Fields are read through getters; only img_url can be NULL, the int fields are always
        // bound as numbers.
        stmt.bindLong(1, value.getId());
        if (value.getImg_url() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImg_url());
        }
        stmt.bindLong(3, value.getCloudId());
        stmt.bindLong(4, value.getView_numbs());
        stmt.bindLong(5, value.getTap_liked_numbs());
        stmt.bindLong(6, value.getImg_type());
        stmt.bindLong(7, value.getIsFavorite());
      }
    };
    this.__preparedStmtOfDeleteOne = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from QrCodeSayEntity where img_type =? and isFavorite = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertOne(QrCodeSayEntity qrCodeSayEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfQrCodeSayEntity.insertAndReturnId(qrCodeSayEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOne(int img_type, int isFavorite) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction begins; indexes 1 and 2 follow the order of the
    // placeholders in the delete.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOne.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, img_type);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, isFavorite);
    __db.beginTransaction();
    try {
      // Removes every row where both img_type and isFavorite match, e.g. (1, 1) deletes all rows
      // with img_type 1 and isFavorite 1; matching nothing is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the shared statement is returned even when the
      // delete throws.
      __preparedStmtOfDeleteOne.release(_stmt);
    }
  }

  @Override
  public List<QrCodeSayEntity> getAll() {
    final String _sql = "select * from QrCodeSayEntity";
    // The query takes no arguments, so the pooled statement is acquired with a count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
      final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
      final int _cursorIndexOfViewNumbs = CursorUtil.getColumnIndexOrThrow(_cursor, "view_numbs");
      final int _cursorIndexOfTapLikedNumbs = CursorUtil.getColumnIndexOrThrow(_cursor, "tap_liked_numbs");
      final int _cursorIndexOfImgType = CursorUtil.getColumnIndexOrThrow(_cursor, "img_type");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final List<QrCodeSayEntity> _result = new ArrayList<QrCodeSayEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final QrCodeSayEntity _item;
        _item = new QrCodeSayEntity();
        // Unlike FavoritePictureDao_Impl, every row becomes an object; NULL int columns read as 0
        // through getInt.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setImg_url(_cursor.getString(_cursorIndexOfImgUrl));
        _item.setCloudId(_cursor.getInt(_cursorIndexOfCloudId));
        _item.setView_numbs(_cursor.getInt(_cursorIndexOfViewNumbs));
        _item.setTap_liked_numbs(_cursor.getInt(_cursorIndexOfTapLikedNumbs));
        _item.setImg_type(_cursor.getInt(_cursorIndexOfImgType));
        _item.setIsFavorite(_cursor.getInt(_cursorIndexOfIsFavorite));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor closed and pooled statement released whether or not mapping succeeds.
      _cursor.close();
      _statement.release();
    }
  }
}
