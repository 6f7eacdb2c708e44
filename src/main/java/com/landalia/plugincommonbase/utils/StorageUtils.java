package com.landalia.plugincommonbase.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage, made when missing.
 */
public class StorageUtils {

    /**
     * Where the made codes and GIFs are saved: Pictures/AwesomeQR in the app's external files.
     */
    public static File getSaveDir(Context context) {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "AwesomeQR");
        dir.mkdirs();
        return dir;
    }

    public static File getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return dir;
    }
}
