package com.landalia.pluginmain.ad.helper;

import android.app.Activity;
import android.content.Intent;

import com.example.project2.MainTabsActivity;

/**
 * The splash screen's way out: opens the main tabs and closes the splash.
 */
public class AdExitHelper {

    public static void close(Activity activity) {
        activity.startActivity(new Intent(activity, MainTabsActivity.class));
        activity.finish();
    }
}
