/*
 * Room data-access interface for the invited-users table, with one call that deletes every row at
 * once.
 */
package com.landalia.pluginmain.room.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.landalia.pluginmain.room.entity.InvitedUserListResponse;

@Dao
public interface InvitedUserListResponseDao {

    @Query("delete from InvitedUserListResponse")
    void deleteAll();
}
