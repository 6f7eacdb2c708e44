package com.landalia.pluginmain.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The local account; inneruserid is the device id for the default account.
 */
@Entity
public class AccountInfoEntity {

    @PrimaryKey(autoGenerate = true)
    public int id;

    public int balance;

    public String avatar;

    public String city;

    public String inneruserid;

    public int gender;

    public int is_vip;
}
