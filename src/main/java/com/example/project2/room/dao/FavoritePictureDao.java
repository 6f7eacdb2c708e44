/*
 * Declares Room access for favorite pictures: insertOne adds one row and skips it on a key
 * conflict, and getAll reads every stored row.
 */
package com.example.project2.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.example.project2.room.entity.FavoritePictureEntity;

import java.util.List;

@Dao
public interface FavoritePictureDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertOne(FavoritePictureEntity entity);

    @Query("select * from FavoritePictureEntity")
    List<FavoritePictureEntity> getAll();
}
