/*
 * Stand-in for UMeng share's ShareAction (not served; it would talk to the platforms' SDKs): passes
 * the image on in an ACTION_SEND intent to the platform's app, or to any app that takes images when
 * that one is not installed.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private UMImage image;
    private SHARE_MEDIA platform;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image.file));
        intent.setPackage(platform.packageName);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = Intent.createChooser(intent.setPackage(null), platform.name());
        }
        activity.startActivity(intent);
    }
}
