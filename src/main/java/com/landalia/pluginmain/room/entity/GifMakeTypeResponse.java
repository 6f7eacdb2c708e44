package com.landalia.pluginmain.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A GIF template as the cloud sends it: its name, how many text lines it takes and its cover.
 */
@Entity
public class GifMakeTypeResponse implements Serializable {

    @PrimaryKey
    @NonNull
    public String gifName = "";

    public int gifLineNumb;

    public String gifDescription;

    public String staticExampleUrl;

    public String getGifName() {
        return gifName;
    }

    public int getGifLineNumb() {
        return gifLineNumb;
    }

    public String getGifDescription() {
        return gifDescription;
    }

    public String getStaticExampleUrl() {
        return staticExampleUrl;
    }
}
