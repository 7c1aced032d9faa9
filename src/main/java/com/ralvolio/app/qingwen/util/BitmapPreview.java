package com.ralvolio.app.qingwen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a picked picture for its preview, scaled down by a whole factor (the longer side divided
 * by 1024) so that a large camera photo fits in memory.
 */
public class BitmapPreview {
    public static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
