/*
 * Small Context helpers: the package name, a manifest meta-data lookup that returns text, and
 * copying plain text to the clipboard.
 */
package com.landalia.plugincommonbase.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class AppUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The manifest's application meta-data value of that name as text, or null when it is missing.
     */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Checking get(name) for null means a missing key returns null rather than the text
            // "null".
            if (metaData != null && metaData.get(name) != null) {
                // String.valueOf turns non-text values into text, so integer meta-data 1234 comes
                // back as "1234".
                return String.valueOf(metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is only logged, and the method falls through to return null.
            Log.i("LOG_AppUtils", "getMetaData: " + e.getMessage());
        }
        return null;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip with this text, labelled "text".
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
