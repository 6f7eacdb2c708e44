/*
 * Keeps the local account state: it records which third-party login platform was used in shared
 * preferences, seeds a default account row in the Room database when none exists, and clears the
 * account and invite tables on logout. Every database write runs on the IO executor.
 * hasAccountInfo queries on whatever thread calls it. So createDefaultAccount checks on the
 * caller's thread and inserts later on the IO thread.
 */
package com.landalia.pluginmain.account;

import android.util.Log;

import com.landalia.plugincommonbase.utils.DeviceIdUtils;
import com.landalia.pluginmain.MyApplication;
import com.landalia.pluginmain.utils.ExecutorHolder;
import com.landalia.pluginmain.utils.SpUtils;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.room.entity.AccountInfoEntity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

public class LoginUtils {

    private static final String TAG = "TAG_LoginUtils";

    private static final String KEY_THIRD_LOGIN_TYPE = "KEY_THIRD_LOGIN_TYPE";

    /**
     * Created lazily by getInstance, which is synchronized, so concurrent first calls still share
     * one instance.
     */
    private static LoginUtils instance;

    public static synchronized LoginUtils getInstance() {
        if (instance == null) {
            instance = new LoginUtils();
        }
        return instance;
    }

    // 把第三方登录类型记录到sp
    public void setThirdLoginType(SHARE_MEDIA share_media) {
        if (share_media != null) {
            Log.i(TAG, "setThirdLoginType share_media = " + share_media.getName());
        } else {
            Log.i(TAG, "setThirdLoginType share_media =  null");
        }
        if (share_media == null) {
            SpUtils.put(KEY_THIRD_LOGIN_TYPE, "");
            return;
        }
        switch (share_media) {
            case QQ:
                SpUtils.put(KEY_THIRD_LOGIN_TYPE, "QQ");
                break;
            case WEIXIN:
                SpUtils.put(KEY_THIRD_LOGIN_TYPE, "Wechat");
                break;
            case SINA:
                SpUtils.put(KEY_THIRD_LOGIN_TYPE, "Weibo");
                break;
            default:
                // Unlisted platforms fall through without writing, so an earlier login type
                // survives.
                break;
        }
    }

    // 没有账户信息时创建数据库默认数据
    public void createDefaultAccount() {
        if (!hasAccountInfo()) {
            final AccountInfoEntity accountInfo = new AccountInfoEntity();
            accountInfo.balance = 100;
            accountInfo.avatar = "";
            accountInfo.city = "";
            // The default row's user id comes from the device id, not from any login.
            accountInfo.inneruserid = DeviceIdUtils.getDeviceId(MyApplication.getAppContext());
            accountInfo.gender = 0;
            accountInfo.is_vip = 0;
            Log.d(TAG, "AccountInfoEntity = " + accountInfo);
            ExecutorHolder.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The long returned by insertOne is only logged, not checked.
                    long resultcode = PluginmainDataBase.getInstance(MyApplication.getAppContext()).accountInfoDao().insertOne(accountInfo);
                    Log.d(TAG, "db insert result " + "AccountInfoEntity = " + resultcode);
                }
            });
        }
    }

    // 判断是否存在用户信息
    public boolean hasAccountInfo() {
        List<AccountInfoEntity> accounts = PluginmainDataBase.getInstance(MyApplication.getAppContext()).accountInfoDao().getAll();
        // True only when the list is non-null, non-empty and its first entry is non-null; an empty
        // table gives false.
        return accounts != null && accounts.size() != 0 && accounts.get(0) != null;
    }


    public void logout() {
        // The three deletions run in order on the IO thread, after this method has returned.
        ExecutorHolder.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                PluginmainDataBase.getInstance(MyApplication.getAppContext()).accountInfoDao().deleteAll();
                PluginmainDataBase.getInstance(MyApplication.getAppContext()).getInviteMeUserInfoResponseDao().deleteAll();
                PluginmainDataBase.getInstance(MyApplication.getAppContext()).getInvitedUserListResponseDao().deleteAll();
            }
        });
        // Runs on the calling thread, so the stored login type is emptied before the queued
        // deletions may have run.
        setThirdLoginType(null);
    }
}
