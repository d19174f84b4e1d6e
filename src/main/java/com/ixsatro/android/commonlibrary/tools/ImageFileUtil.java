package com.ixsatro.android.commonlibrary.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ixsatro.android.commonlibrary.base.JLApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Image helpers for uploads.
 */
public class ImageFileUtil {
    private static final int MAX_SIDE = 1280;

    /**
     * Judged by the file name's extension.
     */
    public static boolean isImage(String path) {
        String type = URLConnection.guessContentTypeFromName(path);
        return type != null && type.startsWith("image");
    }

    /**
     * Decodes the image at a power-of-two sample size that keeps its longer side near MAX_SIDE and
     * writes it as a JPEG into the cache folder; returns that copy, or the file itself when the copy
     * cannot be written.
     */
    public static File convertImage(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return file;
        }
        File converted = new File(JLApplication.getAppContext().getCacheDir(), file.getName() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(converted);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            Log.e("ImageFileUtil", "convertImage", e);
            return file;
        }
        return converted;
    }
}
