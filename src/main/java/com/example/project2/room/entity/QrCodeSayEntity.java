/*
 * Room row for an image-feed item, with private fields behind getters and setters. It is
 * Serializable, so it can be passed whole between components, and it is embedded as-is in
 * favourite rows. Equality and hash use only id.
 */
package com.example.project2.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * An image-feed row as the cloud sends it. Two rows are equal when their ids are.
 */
@Entity
public class QrCodeSayEntity implements Serializable {

    @PrimaryKey
    private int id;

    private String img_url;

    private int cloudId;

    private int view_numbs;

    private int tap_liked_numbs;

    private int img_type;

    /**
     * Kept as an int flag, not a boolean.
     */
    private int isFavorite;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public int getCloudId() {
        return cloudId;
    }

    public void setCloudId(int cloudId) {
        this.cloudId = cloudId;
    }

    public int getView_numbs() {
        return view_numbs;
    }

    public void setView_numbs(int view_numbs) {
        this.view_numbs = view_numbs;
    }

    public int getTap_liked_numbs() {
        return tap_liked_numbs;
    }

    public void setTap_liked_numbs(int tap_liked_numbs) {
        this.tap_liked_numbs = tap_liked_numbs;
    }

    public int getImg_type() {
        return img_type;
    }

    public void setImg_type(int img_type) {
        this.img_type = img_type;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null or any other type gives false. A subclass with the same id counts as equal.
        if (!(o instanceof QrCodeSayEntity)) {
            return false;
        }
        return id == ((QrCodeSayEntity) o).id;
    }

    @Override
    public int hashCode() {
        // Returns id itself, so objects that are equal by id always hash the same.
        return id;
    }
}
