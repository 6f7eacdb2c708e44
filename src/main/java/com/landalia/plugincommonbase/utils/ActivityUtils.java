package com.landalia.plugincommonbase.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the current activity, which the permission requests are made with.
 */
public class ActivityUtils {
    private static WeakReference<Activity> currentActivity;

    public static void init(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public static Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }
}
