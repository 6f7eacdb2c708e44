/*
 * Room data-access interface for the love-letter balance table: read all rows, add one, or write
 * back a changed row.
 */
package com.landalia.pluginmain.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.landalia.pluginmain.room.entity.LoveLetterEntity;

import java.util.List;

@Dao
public interface LoveLetterDao {

    @Query("select * from LoveLetterEntity")
    List<LoveLetterEntity> getAll();

    /**
     * No conflict strategy is given, so Room's default ABORT applies when the id already exists.
     */
    @Insert
    void insertOne(LoveLetterEntity entity);

    @Update
    void updateOne(LoveLetterEntity entity);
}
