package com.landalia.pluginmain.utils;

import android.app.Activity;

public class ShareGuard {

    /**
     * True when the screen is gone or going, so no share starts from it.
     */
    public static boolean isBlocked(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
