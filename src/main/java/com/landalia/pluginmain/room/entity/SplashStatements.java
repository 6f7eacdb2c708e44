package com.landalia.pluginmain.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A line the splash screen may show, in the given text colour.
 */
@Entity
public class SplashStatements {

    @PrimaryKey(autoGenerate = true)
    public int id;

    public String statements;

    public String txtColor;
}
