/*
 * Reads SDK keys and ids from the manifest's application meta-data through AppUtils.getMetaData,
 * so each getter returns null when its key is absent. init stores the application context. The
 * getters still take their own context.
 */
package com.landalia.plugincommonbase.config;

import android.content.Context;
import android.util.Log;

import com.landalia.plugincommonbase.utils.AppUtils;

/**
 * The SDK keys, read from the manifest's meta-data.
 */
public class AppKeyUtils {
    private static Context appContext;

    public static void init(Context context) {
        // The application context is kept, so the static field never holds an activity.
        appContext = context.getApplicationContext();
    }

    public static void prepare(Context context) {
        // Only logs the ad app id.
        Log.i("LOG_AppKeyUtils", "ad app id: " + getGdtAppId(context));
    }

    /**
     * @param index 1 WeChat, 2 QQ Zone, 3 Sina Weibo
     */
    public static String getShareAppKey(Context context, int index) {
        // The key name is built from the index, so index 2 reads SHARE_APP_KEY_2.
        return AppUtils.getMetaData(context, "SHARE_APP_KEY_" + index);
    }

    public static String getShareAppSecret(Context context, int index) {
        // Same pattern as the app key, so index 3 reads SHARE_APP_SECRET_3.
        return AppUtils.getMetaData(context, "SHARE_APP_SECRET_" + index);
    }

    public static String getPushSecret(Context context) {
        return AppUtils.getMetaData(context, "UMENG_MESSAGE_SECRET");
    }

    public static String getGdtAppId(Context context) {
        return AppUtils.getMetaData(context, "GDT_APP_ID");
    }

    public static String getBannerPosId(Context context) {
        return AppUtils.getMetaData(context, "GDT_BANNER_POS_ID");
    }

    public static String getNativeExpressPosId(Context context) {
        return AppUtils.getMetaData(context, "GDT_NATIVE_EXPRESS_POS_ID");
    }

    public static String getSplashPosId(Context context) {
        return AppUtils.getMetaData(context, "GDT_SPLASH_POS_ID");
    }
}
