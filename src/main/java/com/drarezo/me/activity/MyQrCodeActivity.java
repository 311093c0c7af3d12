/*
 * Displays a contact's QR code card. onCreate reads uid, appkey and deptId from the intent,
 * loadUser fetches the organization user on an IO thread, and updateViews fills in the name and
 * avatar before loadData builds a vCard from the user's fields and renders it as a bitmap into
 * qrcodeView. The organizationUser field is the shared state; it is set only in loadUser's success
 * callback, so updateViews and loadData run only after it is non-null. save copies the shown QR
 * drawable, with a white margin, into the gallery after a storage permission request, and share
 * renders qrcodeArea to an image file and hands its path to the target chosen in a share dialog.
 */
package com.drarezo.me.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.R;

import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.log.MLog;
import com.drarezo.util.ConvertUtils;
import com.drarezo.util.ScreenUtils;
import com.drarezo.util.SizeUtils;
import com.drarezo.util.ToastUtils;
import com.midea.activity.McBaseActivity;
import com.midea.core.impl.Organization;
import com.midea.fragment.McShareDialogFragment;
import com.midea.glide.GlideUtil;
import com.midea.model.OrganizationUser;
import com.midea.rest.OrgRequestHeaderBuilder;
import com.midea.utils.BitmapUtil;
import com.midea.utils.GalleryUtil;
import com.midea.utils.OrgUtils;
import com.midea.utils.VCardUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * 我的二维码
 */
public class MyQrCodeActivity extends McBaseActivity {

    /**
     * Intent extras read once in onCreate; any of them is null if the caller left it out. uid also
     * keys the avatar, the vCard chat link and the shared image name.
     */
    public String uid;
    public String appkey;
    public String deptId;
    @BindView(R.id.icon)
    public ImageView icon;
    @BindView(com.midea.wrap.R.id.name)
    public TextView name;
    @BindView(com.midea.smart.community.R.id.qrcode)
    public ImageView qrcodeView;
    @BindView(com.midea.smart.community.R.id.save_btn)
    public Button saveBtn;
    @BindView(com.midea.smart.community.R.id.share_btn)
    public Button shareBtn;
    @BindView(com.midea.smart.community.R.id.qrcode_area)
    public View qrcodeArea;

    /**
     * Set only when the user fetch succeeds. On failure it stays null, no name, avatar or QR code
     * appears, and save keeps showing the wait message.
     */
    public OrganizationUser organizationUser;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.midea.smart.community.R.layout.activity_my_qr_code);
        ButterKnife.bind(this);
        uid = getIntent().getStringExtra("uid");
        appkey = getIntent().getStringExtra("appkey");
        deptId = getIntent().getStringExtra("deptId");
        setToolbarTitle(getString(com.drarezo.imres.R.string.p_me_my_qrcode_title));
        // save checks that a QR image is present first, while share renders qrcodeArea exactly as
        // it looks at the moment of the click.
        saveBtn.setOnClickListener(this::save);
        shareBtn.setOnClickListener(this::share);

        loadUser();
    }

    private void loadUser() {
        // The fetch runs on an IO thread and the result arrives on the main thread so the views
        // can be touched; errors are only logged.
        Organization.getInstance(this)
                .getUser(OrgRequestHeaderBuilder.max(), uid, appkey, deptId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    organizationUser = user;
                    updateViews();
                }, MLog::e);
    }

    private void updateViews() {
        // 姓名支持中英文
        name.setText(OrgUtils.getShowName(this, organizationUser.getCn(), organizationUser.getEn()));
        GlideUtil.createContactHead(icon, uid);

        // QR generation waits until here because the vCard needs the fetched user's fields.
        loadData();
    }

    private void loadData() {
        // The loading indicator opened here is closed by hideTipsDialog in both the success and
        // the error callback.
        showLoading();
        Observable
                .fromCallable(() -> {
                    // Runs on an IO thread; every field is passed to VCardUtil as it is, including
                    // nulls.
                    String name = organizationUser.getCn();
                    String org = organizationUser.getDepartmentname();
                    String title = organizationUser.getPositionname();
                    String workPhone = organizationUser.getTelephonenumber();
                    String phone = organizationUser.getMobile();
                    String email = organizationUser.getMail();
                    // Target QR width is the screen width minus 60dp. For example, a 1080px wide
                    // screen at density 3 gives 1080 - 180 = 900px.
                    int needWidth = ScreenUtils.getScreenWidth(getContext()) - SizeUtils.dp2px(getContext(), 60);
                    // The last argument joins package name, "#chat#" and uid, so package "p" with
                    // uid "u1" gives "p#chat#u1".
                    Intent vcardData = VCardUtil.createVcardData(name, org, title, workPhone, phone, email,
                            getPackageName() + "#chat#" + uid);
                    return VCardUtil.createVcard2DCode(getContext(), vcardData, needWidth);
                })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    hideTipsDialog();
                    refreshView(bitmap);
                }, throwable -> {
                    hideTipsDialog();
                    MLog.e(throwable);
                });
    }

    private void refreshView(Bitmap bitmap) {
        // A null bitmap leaves the view empty, which keeps save in its wait-message branch.
        if (bitmap != null) {
            qrcodeView.setImageBitmap(bitmap);
        }
    }

    /**
     * Does nothing but show a wait message until a QR image is in the view. The image is saved
     * only when permission.granted is true.
     */
    @SuppressLint("MissingPermission")
    public void save(View view) {
        if (qrcodeView.getDrawable() != null) {
            // The permission request is subscribed on the main thread, and everything after
            // observeOn(Schedulers.io()), including the file work in concatMap, runs on an IO
            // thread.
            new RxPermissions(getActivity())
                    .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
                    .concatMap(permission -> {
                        // When permission.granted is false the stream ends with a "permission denied"
                        // error, which is only logged.
                        if (permission.granted) {
                            // The QR is first written to a temporary JPEG in the app cache and
                            // then copied into the gallery by GalleryUtil. The temp file is
                            // deleted afterwards whether or not the copy returned a path.
                            File file = File.createTempFile("temp", ".jpg", getCacheDir());
                            // The white ColorDrawable sits under the QR drawable, which is inset
                            // by 10dp on every side, so the saved image gets a white border; at
                            // density 3 that is 30px per side.
                            int margin = SizeUtils.dp2px(getContext(), 10);
                            InsetDrawable insetDrawable = new InsetDrawable(qrcodeView.getDrawable(),
                                    margin);
                            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{new ColorDrawable(Color.WHITE), insetDrawable});
                            BitmapUtil.saveBitmap(ConvertUtils.drawable2Bitmap(layerDrawable),
                                    file.getAbsolutePath());
                            String path = GalleryUtil.saveImageToGallery(getContext(), file.getAbsolutePath());
                            file.delete();
                            // An empty path from GalleryUtil is turned into an error, so the
                            // success toast appears only when the gallery copy reports a path.
                            if (!TextUtils.isEmpty(path)) {
                                return Observable.just(path);
                            } else {
                                return Observable.error(new Exception("Download image failed"));
                            }
                        }
                        return Observable.error(new Exception("WRITE_EXTERNAL_STORAGE permisssion denied"));
                    })
                    .compose(bindToLifecycle())
                    .doOnError(MLog::e)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> {
                        // The empty error consumer below swallows errors that doOnError has
                        // already logged, so a failed copy shows no toast and does not reach
                        // RxJava's global error handler.
                        ToastUtils.showShort(getContext(), com.drarezo.imres.R.string.p_session_group_setting_save_success);
                    }, throwable -> {
                    });
        } else {
            ToastUtils.showShort(getContext(), com.drarezo.imres.R.string.p_me_please_wait_qrcode);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void share(View view) {
        // A new dialog and listener are built on each click, so nothing carries over between
        // shares.
        McShareDialogFragment shareFragment = getShareFragment();
        shareFragment.setOnShareListener(
                (type) -> {
                    // uid must be non-null here. Its hashCode as text is passed with qrcodeArea to
                    // viewSaveToImage, and the returned string is used as the image file path.
                    Observable.just(String.valueOf(uid.hashCode()))
                            .subscribeOn(Schedulers.io())
                            .doOnSubscribe(disposable -> showLoading())
                            .map(s -> BitmapUtil.viewSaveToImage(s, qrcodeArea))
                            .filter(s -> {
                                hideTipsDialog();
                                return !TextUtils.isEmpty(s);
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(s -> {
                                // QQ, QZone, WeChat and Moments each wrap the same file in a
                                // UMImage and share it to the matching SHARE_MEDIA platform.
                                // Mission instead opens ChooseActivity in single-select mode with
                                // ACTION_SEND_QR_CODE and the image path.
                                switch (type) {
                                    case QQ: {
                                        ShareAction shareAction = new ShareAction(this);
                                        shareAction.withMedia(new UMImage(this, new File(s)));
                                        shareAction.setPlatform(SHARE_MEDIA.QQ).share();
                                        break;
                                    }
                                    case QZone: {
                                        ShareAction shareAction = new ShareAction(this);
                                        shareAction.withMedia(new UMImage(this, new File(s)));
                                        shareAction.setPlatform(SHARE_MEDIA.QZONE).share();
                                        break;
                                    }
                                    case WeChat: {
                                        ShareAction shareAction = new ShareAction(this);
                                        shareAction.withMedia(new UMImage(this, new File(s)));
                                        shareAction.setPlatform(SHARE_MEDIA.WEIXIN).share();
                                        break;
                                    }
                                    case Moments: {
                                        ShareAction shareAction = new ShareAction(this);
                                        shareAction.withMedia(new UMImage(this, new File(s)));
                                        shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
                                        break;
                                    }
                                    case Mission: {
                                        ChooseActivity.intent(this)
                                                .actionType(ChooseActivity.ACTION_SEND_QR_CODE)
                                                .supportCustomerTitle(true)
                                                .isSingle(true)
                                                .qrCodePath(s)
                                                .start();
                                        break;
                                    }

                                }
                            });
                }
        );
        shareFragment.show(getSupportFragmentManager());
    }

    private McShareDialogFragment getShareFragment() {
        // The dialog is created with the Mission, WeChat, Moments and QQ types.
        return McShareDialogFragment.newInstance(
                McShareDialogFragment.Type.Mission,
                McShareDialogFragment.Type.WeChat,
                McShareDialogFragment.Type.Moments,
                McShareDialogFragment.Type.QQ);
    }
}
