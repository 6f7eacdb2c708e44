/*
 * Room DAO for the account table: insert one row, read every row, or delete every row.
 */
package com.landalia.pluginmain.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.landalia.pluginmain.room.entity.AccountInfoEntity;

import java.util.List;

@Dao
public interface AccountInfoDao {

    /**
     * Returns the new row id.
     */
    @Insert
    long insertOne(AccountInfoEntity entity);

    @Query("select * from AccountInfoEntity")
    List<AccountInfoEntity> getAll();

    @Query("delete from AccountInfoEntity")
    void deleteAll();
}
