/*
 * Decodes a drawable resource into a Bitmap with BitmapFactory, using the given context's
 * resources.
 */
package com.example.project2.personalqr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {

    public static Bitmap load(Context context, int drawableId) {
        return BitmapFactory.decodeResource(context.getResources(), drawableId);
    }
}
