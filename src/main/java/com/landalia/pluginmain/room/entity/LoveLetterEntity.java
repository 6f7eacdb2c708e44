package com.landalia.pluginmain.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The love-letter balance; last_modify is the time of the last daily top-up.
 */
@Entity
public class LoveLetterEntity {

    @PrimaryKey(autoGenerate = true)
    public int id;

    public int balance;

    public String last_modify;
}
