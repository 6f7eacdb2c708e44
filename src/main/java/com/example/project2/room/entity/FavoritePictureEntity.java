package com.example.project2.room.entity;

import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A liked image: the feed row is kept whole in the embedded columns.
 */
@Entity
public class FavoritePictureEntity {

    @PrimaryKey(autoGenerate = true)
    public int mId;

    @Embedded
    public QrCodeSayEntity qrCodeSayEntity;
}
