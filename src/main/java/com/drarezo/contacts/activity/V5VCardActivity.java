/*
 * Shows one directory user's card. The head image appears at once and the uid fills the name field
 * as a placeholder. The user record is then looked up by uid and appkey off the main thread and
 * written into all the text fields.
 */
package com.drarezo.contacts.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.drarezo.log.MLog;
import com.midea.activity.McBaseActivity;
import com.midea.database.dao.OrganizationUserDao;
import com.midea.glide.GlideUtil;
import com.midea.model.OrganizationUser;
import com.midea.smart.community.R;
import com.midea.utils.AppUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 名片: a user of the directory, opened with the user's "uid" and "appkey".
 */
public class V5VCardActivity extends McBaseActivity {
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_APPKEY = "appkey";

    public TextView nameTv, departmentTv, positionTv, mobileTv, telephoneTv, mailTv, signatureTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v5_vcard);
        setToolbarTitle(R.string.p_contacts_vcard_title);
        nameTv = findViewById(R.id.vcard_name);
        departmentTv = findViewById(R.id.vcard_department);
        positionTv = findViewById(R.id.vcard_position);
        mobileTv = findViewById(R.id.vcard_mobile);
        telephoneTv = findViewById(R.id.vcard_telephone);
        mailTv = findViewById(R.id.vcard_mail);
        signatureTv = findViewById(R.id.vcard_signature);
        String uid = getIntent().getStringExtra(EXTRA_UID);
        String appkey = getIntent().getStringExtra(EXTRA_APPKEY);
        // The head image is keyed only by uid and is drawn before the lookup finishes.
        GlideUtil.createContactHead(findViewById(R.id.vcard_head), uid);
        nameTv.setText(uid);
        // The DAO lookup runs on the app pool and its result is handled on the main thread.
        // bindToLifecycle ends the stream with the activity, so refreshView does not run on a
        // destroyed screen. A failed lookup, or a null result (which RxJava 2 turns into an
        // error), is only logged and the uid stays as the name.
        Observable.fromCallable(() -> OrganizationUserDao.getInstance().searchUserByUid(uid, appkey))
                .subscribeOn(AppUtil.appPool())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshView, MLog::e);
    }

    /**
     * Every field is overwritten, the uid placeholder in the name field included.
     */
    private void refreshView(OrganizationUser user) {
        nameTv.setText(user.getCn());
        departmentTv.setText(user.getDepartmentname());
        positionTv.setText(user.getPositionname());
        mobileTv.setText(user.getMobile());
        telephoneTv.setText(user.getTelephonenumber());
        mailTv.setText(user.getMail());
        signatureTv.setText(user.getSignature());
    }
}
