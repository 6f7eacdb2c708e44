package com.landalia.pluginmain.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A user this account invited; logout empties the table.
 */
@Entity
public class InvitedUserListResponse {

    @PrimaryKey(autoGenerate = true)
    public int id;
}
