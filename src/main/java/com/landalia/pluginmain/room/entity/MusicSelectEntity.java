package com.landalia.pluginmain.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A background tune as the cloud sends it.
 */
@Entity
public class MusicSelectEntity implements Serializable {

    @PrimaryKey
    public int music_id;

    public String music_title;

    public String music_desc;

    public String music_url;
}
