/*
 * Room data-access interface for the cached background tunes. getAll reads the whole table and
 * insertOne stores one tune keyed by music_id.
 */
package com.landalia.pluginmain.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.landalia.pluginmain.room.entity.MusicSelectEntity;

import java.util.List;

@Dao
public interface MusicSelectDao {

    /**
     * The query has no ORDER BY clause, so SQLite fixes no row order.
     */
    @Query("select * from MusicSelectEntity")
    List<MusicSelectEntity> getAll();

    /**
     * A tune fetched again replaces its cached row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOne(MusicSelectEntity entity);
}
