package com.landalia.pluginmain.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The user who invited this account; logout empties the table.
 */
@Entity
public class InviteMeUserInfoResponse {

    @PrimaryKey(autoGenerate = true)
    public int id;
}
