/*
 * Reads rich-text elements from the JSON extra, keeps the file paths of the image elements, and
 * shows one image per page in a ViewPager. The download button saves the image on the current page
 * and reports the outcome in a toast; with no images it does nothing.
 */
package com.drarezo.session.activity;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.McButton;
import com.google.gson.Gson;
import com.midea.activity.McBaseActivity;
import com.midea.smart.community.R;
import com.midea.utils.GalleryUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the images of a rich-text message and saves the shown one to the device's
 * pictures. Started with the message's elements as JSON in the extra "elements".
 */
public class ImageViewerActivity extends McBaseActivity {
    public static final String ELEMENTS_EXTRA = "elements";

    @BindView(com.midea.wrap.R.id.container)
    public View container;
    @BindView(com.midea.wrap.R.id.viewpager)
    public ViewPager viewPager;
    @BindView(com.midea.smarthomesdk.R.id.more_btn)
    public ImageView moreBtn;
    @BindView(R.id.non_track_tips)
    public TextView nonTrackTips;
    @BindView(R.id.download_btn)
    public McButton downloadBtn;

    /**
     * Paths in element order; page i of the pager shows images.get(i).
     */
    public List<String> images = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        ButterKnife.bind(this);
        // Gson gives null when the extra is missing, which the null check below turns into an
        // empty pager.
        List<IMMessage.ElementRichText> elements = new Gson().fromJson(getIntent().getStringExtra(ELEMENTS_EXTRA),
                new ElementRichTextTypeToken(this).getType());
        if (elements != null) {
            for (IMMessage.ElementRichText element : elements) {
                if (IMMessage.ElementRichText.TYPE_IMAGE.equals(element.getType())) {
                    // a plain path or a file:// URI
                    images.add(Uri.parse(element.getUrl()).getPath());
                }
            }
        }
        viewPager.setAdapter(new ImagePagerAdapter());
        downloadBtn.setOnClickListener(v -> saveImage());
    }

    private void saveImage() {
        if (images.isEmpty()) {
            return;
        }
        // The pager's current item indexes images directly, because the adapter has exactly one
        // page per path.
        String saved = GalleryUtil.saveImageToGallery(this, images.get(viewPager.getCurrentItem()));
        // GalleryUtil's result counts as success only when it is not null.
        ToastUtils.showShort(this, saved != null ? R.string.notice_image_saved : R.string.notice_image_save_failed);
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so a page matches only its
            // own view.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // BitmapFactory.decodeFile returns null for a file it cannot read or decode, which
            // leaves the page blank.
            imageView.setImageBitmap(BitmapFactory.decodeFile(images.get(position)));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added, so pages the pager drops leave the
            // container.
            container.removeView((View) object);
        }
    }
}
