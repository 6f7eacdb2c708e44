package com.landalia.pluginmain.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.landalia.pluginmain.room.entity.QREntity;

import java.util.List;

@Dao
public interface QrDao {

    /**
     * In the order saved; the history lists it in reverse, newest first.
     */
    @Query("select * from QREntity")
    List<QREntity> getAll();

    @Insert
    void insertOne(QREntity entity);

    @Query("delete from QREntity where imgPath = :imgPath")
    void deleteByImgPath(String imgPath);
}
