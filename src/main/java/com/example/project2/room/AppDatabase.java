/*
 * Declares the Room database over the five entity tables at schema version 1 and hands out one
 * shared instance. The DAO accessors are abstract, and Room serves them through AppDatabase_Impl
 * in the same package.
 */
package com.example.project2.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.example.project2.room.dao.FavoritePictureDao;
import com.example.project2.room.dao.JokeDao;
import com.example.project2.room.dao.MyBusinessCardDao;
import com.example.project2.room.dao.QrCodeSayDao;
import com.example.project2.room.dao.ScanDao;
import com.example.project2.room.entity.FavoritePictureEntity;
import com.example.project2.room.entity.JokeEntity;
import com.example.project2.room.entity.MyBusinessCardEntity;
import com.example.project2.room.entity.QrCodeSayEntity;
import com.example.project2.room.entity.ScanEntity;

/**
 * The app's own tables. Room finds the hand-kept AppDatabase_Impl beside this class; no processor
 * runs over this package.
 */
@Database(entities = {FavoritePictureEntity.class, JokeEntity.class, MyBusinessCardEntity.class,
        QrCodeSayEntity.class, ScanEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static final String DB_NAME = "project2_database.db";

    // volatile together with the synchronized getInstance makes the instance built on the first
    // call visible to every later caller.
    private static volatile AppDatabase instance;

    public static synchronized AppDatabase getInstance(Context context) {
        // Only the first call builds the database. The application context is used, so the shared
        // instance keeps no activity alive.
        if (instance == null) {
            // The screens query on the main thread.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DB_NAME)
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }

    public abstract FavoritePictureDao favoritePictureDao();

    public abstract JokeDao jokeDao();

    public abstract MyBusinessCardDao myBusinessCardDao();

    public abstract QrCodeSayDao qrCodeSayDao();

    public abstract ScanDao scanDao();
}
