/*
 * One Room database file holds nine entity tables and is reached through a lazily built instance
 * shared by the whole process. Each DAO getter returns the DAO that Room generates for one table.
 * The schema is version 1 and is not exported.
 */
package com.landalia.pluginmain.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.landalia.pluginmain.room.dao.AccountInfoDao;
import com.landalia.pluginmain.room.dao.GifMakeTypeResponseDao;
import com.landalia.pluginmain.room.dao.InviteMeUserInfoResponseDao;
import com.landalia.pluginmain.room.dao.InvitedUserListResponseDao;
import com.landalia.pluginmain.room.dao.LoveLetterDao;
import com.landalia.pluginmain.room.dao.MusicSelectDao;
import com.landalia.pluginmain.room.dao.QrDao;
import com.landalia.pluginmain.room.dao.QrTypeDao;
import com.landalia.pluginmain.room.dao.SplashStatementsDao;
import com.landalia.pluginmain.room.entity.AccountInfoEntity;
import com.landalia.pluginmain.room.entity.GifMakeTypeResponse;
import com.landalia.pluginmain.room.entity.InviteMeUserInfoResponse;
import com.landalia.pluginmain.room.entity.InvitedUserListResponse;
import com.landalia.pluginmain.room.entity.LoveLetterEntity;
import com.landalia.pluginmain.room.entity.MusicSelectEntity;
import com.landalia.pluginmain.room.entity.QREntity;
import com.landalia.pluginmain.room.entity.QrTypeEntity;
import com.landalia.pluginmain.room.entity.SplashStatements;

/**
 * The plug-in's tables: account, love-letter balance, QR history and the cloud caches.
 */
@Database(entities = {AccountInfoEntity.class, LoveLetterEntity.class, QREntity.class,
        QrTypeEntity.class, GifMakeTypeResponse.class, MusicSelectEntity.class,
        SplashStatements.class, InviteMeUserInfoResponse.class, InvitedUserListResponse.class},
        version = 1, exportSchema = false)
public abstract class PluginmainDataBase extends RoomDatabase {

    // The file name in app storage; changing it opens a new, empty database.
    private static final String DB_NAME = "pluginmain_database.db";

    // volatile, together with the synchronized getter, makes the first built instance visible to
    // every thread.
    private static volatile PluginmainDataBase instance;

    // Synchronized on the class, so two first callers cannot build two databases; later calls
    // still take the lock but only return the instance.
    public static synchronized PluginmainDataBase getInstance(Context context) {
        if (instance == null) {
            // The screens query on the main thread.
            instance = Room.databaseBuilder(context.getApplicationContext(), PluginmainDataBase.class, DB_NAME)
                    .allowMainThreadQueries()
                    .build();
        }
        // Every caller gets this one instance, whichever context it passes.
        return instance;
    }

    // Room's generated subclass implements these getters; each returns the DAO for the table its
    // name matches.
    public abstract AccountInfoDao accountInfoDao();

    public abstract LoveLetterDao loveLetterDao();

    public abstract QrDao qrDao();

    public abstract QrTypeDao qrTypeDao();

    public abstract GifMakeTypeResponseDao gifMakeTypeResponseDao();

    public abstract MusicSelectDao musicSelectDao();

    public abstract SplashStatementsDao splashStatementsDao();

    // These two use a get prefix unlike the others; Room needs only abstract, no-argument methods
    // that return a @Dao type.
    public abstract InviteMeUserInfoResponseDao getInviteMeUserInfoResponseDao();

    public abstract InvitedUserListResponseDao getInvitedUserListResponseDao();
}
