/*
 * Implements FavoritePictureDao over a RoomDatabase: insertOne binds entity fields into a cached
 * insert statement, and getAll maps cursor rows back into entities. Each FavoritePictureEntity is
 * one flat row holding its mId plus the seven fields of its nested QrCodeSayEntity, which bind
 * writes to columns 2–8 and getAll rebuilds. Both methods refuse to run inside a suspending
 * transaction.
 */
package com.example.project2.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.example.project2.room.entity.FavoritePictureEntity;
import com.example.project2.room.entity.QrCodeSayEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FavoritePictureDao_Impl implements FavoritePictureDao {
  private final RoomDatabase __db;

  // Created once per DAO and reused by each insertOne call.
  private final EntityInsertionAdapter<FavoritePictureEntity> __insertionAdapterOfFavoritePictureEntity;

  public FavoritePictureDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavoritePictureEntity = new EntityInsertionAdapter<FavoritePictureEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that breaks a constraint instead of throwing; nullif turns an mId
        // of 0 into NULL, so an unset id lets SQLite assign one when mId is an integer primary
        // key.
        return "INSERT OR IGNORE INTO `FavoritePictureEntity` (`mId`,`id`,`img_url`,`cloudId`,`view_numbs`,`tap_liked_numbs`,`img_type`,`isFavorite`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoritePictureEntity value) {
        // Placeholders are 1-based and follow the column order in createQuery: 1 is mId, 2 to 8
        // are the nested fields.
        stmt.bindLong(1, value.mId);
        final QrCodeSayEntity _tmpQrCodeSayEntity = value.qrCodeSayEntity;
        // A null nested entity is stored as NULL in all seven of its columns, which getAll reads
        // back as a null field.
        if (_tmpQrCodeSayEntity != null) {
          stmt.bindLong(2, _tmpQrCodeSayEntity.getId());
          if (_tmpQrCodeSayEntity.getImg_url() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, _tmpQrCodeSayEntity.getImg_url());
          }
          stmt.bindLong(4, _tmpQrCodeSayEntity.getCloudId());
          stmt.bindLong(5, _tmpQrCodeSayEntity.getView_numbs());
          stmt.bindLong(6, _tmpQrCodeSayEntity.getTap_liked_numbs());
          stmt.bindLong(7, _tmpQrCodeSayEntity.getImg_type());
          stmt.bindLong(8, _tmpQrCodeSayEntity.getIsFavorite());
        } else {
          stmt.bindNull(2);
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
        }
      }
    };
  }

  @Override
  public long insertOne(FavoritePictureEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when OR IGNORE skipped the row on a conflict.
      long _result = __insertionAdapterOfFavoritePictureEntity.insertAndReturnId(entity);
      // Commits on endTransaction; a throwing insert skips this and the work rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FavoritePictureEntity> getAll() {
    final String _sql = "select * from FavoritePictureEntity";
    // Zero arguments, since the query has no placeholders; the statement comes from a pool and
    // must be released.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once, before the loop; a missing column throws instead of
      // reading the wrong field.
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "mId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
      final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
      final int _cursorIndexOfViewNumbs = CursorUtil.getColumnIndexOrThrow(_cursor, "view_numbs");
      final int _cursorIndexOfTapLikedNumbs = CursorUtil.getColumnIndexOrThrow(_cursor, "tap_liked_numbs");
      final int _cursorIndexOfImgType = CursorUtil.getColumnIndexOrThrow(_cursor, "img_type");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final List<FavoritePictureEntity> _result = new ArrayList<FavoritePictureEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FavoritePictureEntity _item;
        final QrCodeSayEntity _tmpQrCodeSayEntity;
        // The nested entity is rebuilt unless all seven of its columns are NULL, mId aside. If
        // only img_url is set, an object is still made and its NULL int columns read as 0.
        if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfImgUrl) && _cursor.isNull(_cursorIndexOfCloudId) && _cursor.isNull(_cursorIndexOfViewNumbs) && _cursor.isNull(_cursorIndexOfTapLikedNumbs) && _cursor.isNull(_cursorIndexOfImgType) && _cursor.isNull(_cursorIndexOfIsFavorite))) {
          _tmpQrCodeSayEntity = new QrCodeSayEntity();
          _tmpQrCodeSayEntity.setId(_cursor.getInt(_cursorIndexOfId));
          _tmpQrCodeSayEntity.setImg_url(_cursor.getString(_cursorIndexOfImgUrl));
          _tmpQrCodeSayEntity.setCloudId(_cursor.getInt(_cursorIndexOfCloudId));
          _tmpQrCodeSayEntity.setView_numbs(_cursor.getInt(_cursorIndexOfViewNumbs));
          _tmpQrCodeSayEntity.setTap_liked_numbs(_cursor.getInt(_cursorIndexOfTapLikedNumbs));
          _tmpQrCodeSayEntity.setImg_type(_cursor.getInt(_cursorIndexOfImgType));
          _tmpQrCodeSayEntity.setIsFavorite(_cursor.getInt(_cursorIndexOfIsFavorite));
        } else {
          _tmpQrCodeSayEntity = null;
        }
        _item = new FavoritePictureEntity();
        _item.mId = _cursor.getInt(_cursorIndexOfMId);
        _item.qrCodeSayEntity = _tmpQrCodeSayEntity;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled statement run even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
