/*
 * Room data-access interface for the cached GIF templates. It reads every row and writes single
 * rows keyed by gifName.
 */
package com.landalia.pluginmain.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.landalia.pluginmain.room.entity.GifMakeTypeResponse;

import java.util.List;

@Dao
public interface GifMakeTypeResponseDao {

    /**
     * The query has no ORDER BY, so SQLite fixes no row order for the list.
     */
    @Query("select * from GifMakeTypeResponse")
    List<GifMakeTypeResponse> getAll();

    /**
     * A template fetched again replaces its cached row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOne(GifMakeTypeResponse entity);
}
