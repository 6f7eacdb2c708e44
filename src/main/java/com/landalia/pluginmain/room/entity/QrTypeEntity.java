package com.landalia.pluginmain.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A love QR page type as the cloud sends it; a higher weight is listed first.
 */
@Entity
public class QrTypeEntity implements Serializable {

    @PrimaryKey
    public int qr_type_id;

    public String type_desc;

    public String pre_url;

    public String pre_img_url;

    public int weight;
}
