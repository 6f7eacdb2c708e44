package com.landalia.plugincommonbase.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {
    static final String PREF_NAME = "plugincommonbase";

    /**
     * @return now as "yyyy-MM-dd HH:mm:ss"
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * @return today as "yyyy-MM-dd"
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * True when the day of now is later than the day of last; both are "yyyy-MM-dd HH:mm:ss".
     */
    public static boolean isNewDay(String now, String last) {
        return isDateOneBigger(now, last);
    }

    /**
     * True when date a falls on a later day than date b. Only the "yyyy-MM-dd" start of each
     * is read; a missing or unreadable date gives false.
     */
    public static boolean isDateOneBigger(String a, String b) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            return format.parse(a).after(format.parse(b));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * The channel the app was published in, the UMENG_CHANNEL meta-data.
     */
    public static String getSource(Context context) {
        return AppUtils.getMetaData(context, "UMENG_CHANNEL");
    }

    /**
     * The display name of a picked file, or the last segment of its uri.
     */
    public static String getFileName(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        }
        return uri.getLastPathSegment();
    }

    public static void putPrefString(Context context, String key, String value) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getPrefString(Context context, String key) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
