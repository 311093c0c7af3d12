package com.midea.glide;

import android.content.Context;
import android.widget.ImageView;

import com.midea.smart.community.R;

/**
 * Contact heads. No avatar server exists for this program, so every head is the plain placeholder
 * and no image request is ever made: pausing and resuming requests have nothing to do.
 */
public class GlideUtil {

    public static void createContactHead(ImageView imageView, String uid) {
        imageView.setImageResource(R.drawable.mc_ic_contact_head);
    }

    public static void pause(Context context) {
    }

    public static void resume(Context context) {
    }
}
