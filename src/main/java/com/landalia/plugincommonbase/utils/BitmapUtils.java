package com.landalia.plugincommonbase.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Writes the bitmap as a PNG into the save dir and returns the file's absolute path.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) throws IOException {
        File file = new File(StorageUtils.getSaveDir(context), System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
