/*
 * Declares Room access for QR code pictures: inserting with conflicts skipped, reading all rows,
 * and deleting by picture type and favorite flag.
 */
package com.example.project2.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.example.project2.room.entity.QrCodeSayEntity;

import java.util.List;

@Dao
public interface QrCodeSayDao {

    /**
     * Deletes every row matching both values.
     */
    @Query("delete from QrCodeSayEntity where img_type =:img_type and isFavorite = :isFavorite")
    void deleteOne(int img_type , int isFavorite);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertOne(QrCodeSayEntity qrCodeSayEntity);

    @Query("select * from QrCodeSayEntity")
    List<QrCodeSayEntity> getAll();
}
