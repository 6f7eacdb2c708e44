/*
 * Room row for a joke, whose id is not generated and must be set by the caller.
 */
package com.example.project2.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class JokeEntity {

    @PrimaryKey
    public int id;

    public String title;

    public String detail;

    public int visit_number;

    public int love_number;
}
