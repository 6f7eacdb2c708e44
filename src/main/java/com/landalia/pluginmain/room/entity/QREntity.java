package com.landalia.pluginmain.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A saved QR code: the image file, the encoded content and when it was saved.
 */
@Entity
public class QREntity {

    @PrimaryKey(autoGenerate = true)
    public int id;

    public String imgPath;

    public String content;

    public String time;
}
