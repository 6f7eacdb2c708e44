/*
 * Declares Room access for scan records: insert with conflicts skipped, read all, and delete by
 * timestamp text.
 */
package com.example.project2.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.example.project2.room.entity.ScanEntity;

import java.util.List;

@Dao
public interface ScanDao {

    @Query("delete from ScanEntity where scanTimeStamp = :scanTimeStamp")
    void deleteByTime(String scanTimeStamp);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertOne(ScanEntity scanEntity);

    /**
     * SQLite table names ignore case, so scanentity reads ScanEntity.
     */
    @Query("select * from scanentity")
    List<ScanEntity> getAll();
}
