package com.midea.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.drarezo.log.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts an image file into the device's pictures, where the gallery finds it.
 */
public class GalleryUtil {

    /** Copies the image into the pictures folder; returns the new path, or null when it failed. */
    public static String saveImageToGallery(Context context, String path) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File target = new File(dir, System.currentTimeMillis() + "_" + new File(path).getName());
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            MLog.e(e);
            return null;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
        return target.getAbsolutePath();
    }
}
