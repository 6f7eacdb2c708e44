/*
 * Declares Room access for jokes: insertOne adds one row, skipping it on a key conflict, and
 * getAll returns every row.
 */
package com.example.project2.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.example.project2.room.entity.JokeEntity;

import java.util.List;

@Dao
public interface JokeDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertOne(JokeEntity entity);

    @Query("select * from JokeEntity")
    List<JokeEntity> getAll();
}
