/*
 * onPageShown logs a page_shown event carrying the activity's simple class name, then calls the
 * listener set by init, if there is one.
 */
package com.landalia.plugincommonbase.utils;

import android.app.Activity;

import com.landalia.plugincommonbase.analytics.EventTracker;

import java.util.HashMap;

/**
 * Reports page views through EventTracker.
 */
public class ActivityHelper {

    public interface OnPageShownListener {
        void onPageShown(Activity activity);
    }

    /**
     * Only one listener is held. Each init replaces the one before.
     */
    private static OnPageShownListener pageShownListener;

    public static void init(Activity activity, OnPageShownListener listener) {
        pageShownListener = listener;
    }

    public static void onPageShown(Activity activity) {
        HashMap<String, String> value = new HashMap<>();
        // A MainActivity instance is reported as page=MainActivity.
        value.put("page", activity.getClass().getSimpleName());
        EventTracker.onEvent(activity, "page_shown", value);
        if (pageShownListener != null) {
            pageShownListener.onPageShown(activity);
        }
    }
}
