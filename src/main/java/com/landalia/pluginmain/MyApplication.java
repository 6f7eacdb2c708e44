/*
 * Stores the application context in a static field, then sets up PermissionUtils, the Umeng share
 * platforms, Umeng analytics and AppInitializer, in that order.
 */
package com.landalia.pluginmain;

import android.app.Application;
import android.content.Context;

import com.landalia.plugincommonbase.config.AppKeyUtils;
import com.landalia.pluginmain.core.AppInitializer;
import com.landalia.pluginmain.update.PermissionUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

public class MyApplication extends Application {
    /**
     * Null until onCreate runs; AdStub's static initializer reads it, so ad code must not be
     * touched before the application is created.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        PermissionUtils.init(appContext);
        //分享sdk
        {
            // The second argument selects the platform's key pair: 1 for WeChat, 2 for QQ Zone and
            // 3 for Sina Weibo, matching the PlatformConfig setter on each line.
            PlatformConfig.setWeixin(AppKeyUtils.getShareAppKey(getApplicationContext(), 1), AppKeyUtils.getShareAppSecret(getApplicationContext(), 1));
            PlatformConfig.setQQZone(AppKeyUtils.getShareAppKey(getApplicationContext(), 2), AppKeyUtils.getShareAppSecret(getApplicationContext(), 2));
            PlatformConfig.setSinaWeibo(AppKeyUtils.getShareAppKey(getApplicationContext(), 3), AppKeyUtils.getShareAppSecret(getApplicationContext(), 3), "http://sns.whalecloud.com");
        }
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;

        UMConfigure.init(this, null, null, UMConfigure.DEVICE_TYPE_PHONE, AppKeyUtils.getPushSecret(appContext));
        //设置打开日志
        UMConfigure.setLogEnabled(true);
        UMShareAPI.get(this); //初始化分享
        AppInitializer.getInstance().init(getApplicationContext());
    }
}
