package com.landalia.plugincommonbase.utils;

import android.content.Context;

public class AppStateUtils {

    /**
     * A stored flag that nothing in the app sets, so ads are asked for by default.
     */
    public static boolean isAdFree(Context context) {
        return context.getSharedPreferences(CommonUtils.PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean("KEY_AD_FREE", false);
    }
}
