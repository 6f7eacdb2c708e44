/*
 * Declares Room access for business cards: insertOne adds one row, skipping it on a key conflict,
 * and getAll returns all stored cards.
 */
package com.example.project2.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.example.project2.room.entity.MyBusinessCardEntity;

import java.util.List;

@Dao
public interface MyBusinessCardDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertOne(MyBusinessCardEntity entity);

    @Query("select * from MyBusinessCardEntity")
    List<MyBusinessCardEntity> getAll();
}
