/*
 * Room data-access interface for the inviter table, with one call that deletes every row at once.
 */
package com.landalia.pluginmain.room.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.landalia.pluginmain.room.entity.InviteMeUserInfoResponse;

@Dao
public interface InviteMeUserInfoResponseDao {

    @Query("delete from InviteMeUserInfoResponse")
    void deleteAll();
}
