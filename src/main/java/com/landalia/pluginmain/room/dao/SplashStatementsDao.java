/*
 * Room data-access interface that reads every splash-screen statement; it has no call that writes.
 */
package com.landalia.pluginmain.room.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.landalia.pluginmain.room.entity.SplashStatements;

import java.util.List;

@Dao
public interface SplashStatementsDao {

    @Query("select * from SplashStatements")
    List<SplashStatements> getAllSplashState();
}
