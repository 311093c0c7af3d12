/*
 * Checks that the image viewer, given a JSON list of message elements in an intent extra, pages
 * only over the image elements and saves the one shown. The test images are PNG files of different
 * widths written to the app cache. Each page is matched to its file by bitmap width, and the saved
 * copy is matched by its bytes.
 */
package com.drarezo.session.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {

    private static File png(String name, int width) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A width×8 RGB image with default pixels, so width is the only thing that tells the files
        // apart.
        ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void pagesThroughTheMessagesImagesAndSavesTheShownOne() throws Exception {
        File first = png("first.png", 8);
        File second = png("second.png", 16);
        String elements = "[{\"type\":\"image\",\"url\":\"" + first.getPath() + "\"},"
                + "{\"type\":\"text\",\"url\":\"\"},"
                + "{\"type\":\"image\",\"url\":\"file://" + second.getPath() + "\"}]";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)
                .putExtra(ImageViewerActivity.ELEMENTS_EXTRA, elements);
        ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(2, activity.viewPager.getAdapter().getCount());
        assertEquals(2, activity.viewPager.getChildCount());
        for (int i = 0; i < 2; i++) {
            BitmapDrawable page = (BitmapDrawable) ((ImageView) activity.viewPager.getChildAt(i)).getDrawable();
            // Page i must show the i-th image: width 8 for page 0 and 16 for page 1, that is 8 ×
            // (i + 1).
            assertEquals(8 * (i + 1), page.getBitmap().getWidth());
        }

        // Without smooth scroll the current item changes at once, so the button saves page 1,
        // second.png.
        activity.viewPager.setCurrentItem(1, false);
        activity.downloadBtn.performClick();
        assertEquals("Image saved to pictures", ShadowToast.getTextOfLatestToast());
        // The copy goes to the app's external Pictures directory. There must be exactly one file,
        // its name must end with the source name, and its bytes must be the same.
        File[] saved = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith("second.png"));
        assertTrue(Arrays.equals(Files.readAllBytes(second.toPath()), Files.readAllBytes(saved[0].toPath())));
    }
}
