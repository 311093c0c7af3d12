package com.midea.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.drarezo.log.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writing images to files.
 */
public class BitmapUtil {

    /** Writes the bitmap as a JPEG to path. */
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /** Draws the view on white into "name.jpg" in the app's external cache; returns its path, or "" on failure. */
    public static String viewSaveToImage(String name, View view) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            File file = new File(view.getContext().getExternalCacheDir(), name + ".jpg");
            saveBitmap(bitmap, file.getAbsolutePath());
            return file.getAbsolutePath();
        } catch (Exception e) {
            MLog.e(e);
            return "";
        }
    }
}
