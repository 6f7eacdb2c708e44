/*
 * Decides whether ads may be shown and shows them. fetchAdConfig asks the cloud service for this
 * package's ad config and stores the returned config string in preferences. loadAdConfig later
 * parses that string with Gson into the static adConfig cache, and isChannelAdOpen reads the
 * per-channel flag that matches the UMENG_CHANNEL meta-data. isAdEnabled combines that flag with a
 * time check, and showAd loads a GDT banner only when it returns true.
 */
package com.landalia.pluginmain.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.landalia.plugincommonbase.callback.MusicRequestCallback;
import com.landalia.plugincommonbase.config.AppKeyUtils;
import com.landalia.plugincommonbase.config.ConfigKeys;
import com.landalia.plugincommonbase.utils.AppUtils;
import com.landalia.plugincommonbase.utils.CommonUtils;
import com.landalia.plugingdtads.GdtAdUtils;
import com.landalia.pluginmain.cloudmodule.CloudRequestUtils;
import com.landalia.pluginmain.cloudmodule.adconfig.AdConfigRequest;
import com.landalia.pluginmain.cloudmodule.adconfig.AdConfigResponse;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class AdManager {
    /**
     * Shared cache written by fetchAdConfig and by loadAdConfig; it stays null until one of them
     * parses a config.
     */
    private static AdConfigResponse adConfig;
    private static boolean adEnabled;

    /**
     * 请求广告
     * @param activity
     */
    public static void initAds(Activity activity) {
        AdStub.prepareAd(activity);
    }

    /**
     * 获取广告接口配置
     * @param activity
     */
    public static void fetchAdConfig(final Activity activity) {
        Log.i("LOG_AdManager", "queryAdConfig enter");

        final AdConfigRequest request = new AdConfigRequest();
        request.setPkg_name(AppUtils.getPackageName(activity));

        CloudRequestUtils.queryAdConfig(request, new MusicRequestCallback() {
            @Override
            public void onSuccess(int err_code, Object data) {
                Log.i("LOG_AdManager", "onSuccess: err_code is " + err_code);
                if (data == null || err_code != 0) {
                    adEnabled = false;
                } else {
                    // The cast requires data to be a String holding the response JSON; the ad
                    // config is itself a JSON string under data.config.
                    String responseText = (String) data;
                    String config = "";
                    try{
                        JSONObject object = new JSONObject(responseText);
                        config = object.getJSONObject("data").getString("config");
                        // Persisting the string lets loadAdConfig rebuild the config later without
                        // another request.
                        CommonUtils.putPrefString(activity, ConfigKeys.AD_CONFIG_KEY, config);
                    }catch (Exception e)
                    {
                        Log.i("LOG_AdManager", "onSuccess: " + e.getStackTrace());
                    }
                    // If parsing threw, config is still empty and Gson returns null for empty input,
                    // so adConfig becomes null.
                    adConfig = new Gson().fromJson(config, AdConfigResponse.class);
                    if (request != null) {
                        try {
                            // When adConfig is null, toString throws and the catch below logs the
                            // exception message instead.
                            Log.d("LOG_AdManager", "onSuccess: response is " + adConfig.toString());
                        }catch (Exception e){
                            Log.i("LOG_AdManager", e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(int err_code, Object data) {
                adEnabled = false;
            }
        });
    }

    public static void displayAd(Activity activity, int containerId) {
        showAd(activity, containerId);
    }

    public static void showAd(final Activity activity, int containerId) {
        //预加载广告位
        AdStub.prepareAdSlot(activity, containerId);

        if (isAdEnabled(activity)) {
            GdtAdUtils.loadBanner(activity, containerId, AppKeyUtils.getGdtAppId(activity), getUnitId(activity));
        }
    }

    private static String getUnitId(Activity activity) {
        return AppKeyUtils.getBannerPosId(activity);
    }

    private static boolean isChannelAdOpen(Context context) {
        // Reloads from preferences on every check, so a newly stored config takes effect at the
        // next call.
        adConfig = loadAdConfig(context);
        if (adConfig == null) {
            return false;
        }

        String channel = AppUtils.getMetaData(context, "UMENG_CHANNEL");

        Log.i("LOG_AdManager", "channel is " + channel);

        boolean isAdOpen;
        // Channel names are compared case-sensitively; any channel other than these six, or a
        // missing one, leaves ads off. A flag value of 0 means closed and any other value means
        // open.
        if ("Tencent".equals(channel)) {
            isAdOpen = adConfig.getTencent_gdt_ad_is_open() !=  0;
        } else if ("Xiaomi".equals(channel)) {
            isAdOpen = adConfig.getXiaomi_gdt_ad_is_open()  != 0;
        } else if ("Baidu".equals(channel)) {
            isAdOpen =  adConfig.getBaidu_gdt_ad_is_open()  != 0;
        } else if ("huawei".equals(channel)) {
            isAdOpen = adConfig.getHuawei_gdt_ad_is_open()  != 0;
        } else if ("oppo".equals(channel)) {
            isAdOpen = adConfig.getOppo_gdt_ad_is_open()  != 0;
        } else if ("vivo".equals(channel)) {
            isAdOpen = adConfig.getVivo_gdt_ad_is_open()  != 0;
        } else {
            isAdOpen = false;
        }

        return isAdOpen;
    }

    public static AdConfigResponse loadAdConfig(Context context) {
        String adConfigInfo = CommonUtils.getPrefString(context, ConfigKeys.AD_CONFIG_KEY);
        // With nothing stored, the cached adConfig is returned unchanged, which may be null.
        if (TextUtils.isEmpty(adConfigInfo)) {
            return adConfig;
        }
        adConfig = new Gson().fromJson(adConfigInfo, AdConfigResponse.class);

        return adConfig;
    }

    public static boolean isAdEnabled(Context context) {
        final Date date = new Date(System.currentTimeMillis());
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");

        try {
            Date d2 = sdf.parse("2020-02-15 18:28");
            // Once the current time is past the parsed cutoff, this returns true without
            // consulting the channel config and without updating adEnabled.
            if(d2.getTime() < date.getTime())
                return true;

            adEnabled = isChannelAdOpen(context);
            return adEnabled;
        } catch (Exception e) {
            Log.e("err", e.toString());
        }

        return false;
    }
}
