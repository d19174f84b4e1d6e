package com.ixsatro.android.commonlibrary.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * File helpers: the per-install id file, local image paths and picture files.
 */
public class FileUtil {

    /**
     * Writes a new random id into the file (the per-install id that MiscUtil.getDeviceId reads).
     */
    public static void writeFile(File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    public static String readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } finally {
            f.close();
        }
    }

    /**
     * Returns the file a path or file:// URL names when it exists on this device, else null (e.g.
     * for an http URL).
     */
    public static File getFileIfLocal(String url) {
        if (url == null) {
            return null;
        }
        File file = new File(url.startsWith("file://") ? url.substring("file://".length()) : url);
        return file.exists() ? file : null;
    }

    /**
     * A new, not yet existing JPEG file named by the current time in the public Pictures folder,
     * which is created if missing.
     */
    public static File getOutputMediaFileFromPicturesFolder() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "IMG_" + timeStamp + ".jpg");
    }

    public static void saveBitmapToFile(File file, Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e("FileUtil", "saveBitmapToFile", e);
        }
    }
}
