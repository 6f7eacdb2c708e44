package com.example.project2.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A saved business card: the image file, the vCard text and when it was saved.
 */
@Entity
public class MyBusinessCardEntity {

    @PrimaryKey(autoGenerate = true)
    public int id;

    public String imgPath;

    public String content;

    public String time;
}
