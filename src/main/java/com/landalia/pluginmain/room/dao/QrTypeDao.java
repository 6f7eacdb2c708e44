/*
 * Room data-access interface for the cached love QR page types, keyed by qr_type_id. It can read
 * them all, upsert one, or empty the table.
 */
package com.landalia.pluginmain.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.landalia.pluginmain.room.entity.QrTypeEntity;

import java.util.List;

@Dao
public interface QrTypeDao {

    @Query("select * from QrTypeEntity")
    List<QrTypeEntity> getAll();

    /**
     * A type whose qr_type_id is already stored replaces that row rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOne(QrTypeEntity entity);

    @Query("delete from QrTypeEntity")
    void deleteAll();
}
