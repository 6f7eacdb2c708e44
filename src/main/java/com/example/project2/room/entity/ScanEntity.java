package com.example.project2.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A scanned text; scanTimeStamp is the key the history deletes by.
 */
@Entity
public class ScanEntity {

    @PrimaryKey(autoGenerate = true)
    public int id;

    public String content;

    public String time;

    public String scanTimeStamp;
}
