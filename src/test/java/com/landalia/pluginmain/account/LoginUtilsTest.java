/*
 * Tests account setup and logout, which run on a background executor, so each call is followed by
 * drain before reading the pluginmain database. Tables are cleared before each test, and rows()
 * counts through raw SQL, reaching tables whose DAOs are not used here. Creating the default
 * account twice must leave one row, with balance 100 and the device's Android id. Logout must
 * empty the account and invite tables and clear the stored third-party login type.
 */
package com.landalia.pluginmain.account;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.provider.Settings;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.room.entity.AccountInfoEntity;
import com.landalia.pluginmain.utils.ExecutorHolder;
import com.landalia.pluginmain.utils.SpUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilsTest {
    private PluginmainDataBase db;

    @Before
    public void setUp() {
        db = PluginmainDataBase.getInstance(RuntimeEnvironment.getApplication());
        db.clearAllTables();
    }

    /** Waits for the work queued on the one background thread. */
    private static void drain() throws Exception {
        // Waiting on an empty task returns once every earlier task has run, which holds only if
        // the executor runs tasks one at a time in order.
        ExecutorHolder.getIoExecutor().submit(() -> { }).get();
    }

    private int rows(String table) {
        // count(*) returns exactly one row even for an empty table, so moveToFirst succeeds; the
        // table name is joined into the SQL as given.
        try (Cursor cursor = db.getOpenHelper().getReadableDatabase().query("select count(*) from " + table)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void firstStartStoresOneDefaultAccountWithTheDeviceId() throws Exception {
        // A fixed Android id lets the stored account id be checked.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-42");
        LoginUtils.getInstance().createDefaultAccount();
        drain();
        // The second call must not add a row.
        LoginUtils.getInstance().createDefaultAccount();
        drain();
        List<AccountInfoEntity> accounts = db.accountInfoDao().getAll();
        assertEquals(1, accounts.size());
        assertEquals(100, accounts.get(0).balance);
        assertEquals("device-42", accounts.get(0).inneruserid);
    }

    @Test
    public void logoutEmptiesAccountAndInviteTablesAndClearsTheLoginType() throws Exception {
        LoginUtils.getInstance().createDefaultAccount();
        drain();
        SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        // "default values" inserts rows of column defaults, so both invite tables hold something
        // before logout.
        sql.execSQL("insert into InviteMeUserInfoResponse default values");
        sql.execSQL("insert into InvitedUserListResponse default values");
        LoginUtils.getInstance().setThirdLoginType(SHARE_MEDIA.WEIXIN);
        // SHARE_MEDIA.WEIXIN is stored as "Wechat".
        assertEquals("Wechat", SpUtils.get("KEY_THIRD_LOGIN_TYPE"));

        LoginUtils.getInstance().logout();
        drain();
        assertEquals("", SpUtils.get("KEY_THIRD_LOGIN_TYPE"));
        assertEquals(0, rows("AccountInfoEntity"));
        assertEquals(0, rows("InviteMeUserInfoResponse"));
        assertEquals(0, rows("InvitedUserListResponse"));
    }
}
