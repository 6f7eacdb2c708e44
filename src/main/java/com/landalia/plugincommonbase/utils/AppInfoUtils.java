package com.landalia.plugincommonbase.utils;

import android.content.Context;

import com.example.project2.R;

public class AppInfoUtils {

    /**
     * The text sent when the user shares the app.
     */
    public static String getShareText(Context context) {
        return context.getString(R.string.commonbase_share_app_text);
    }
}
