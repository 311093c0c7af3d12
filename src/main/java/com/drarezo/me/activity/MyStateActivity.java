/*
 * Edits a short status text shown against a count of 50. onCreate seeds the editor from the state
 * extra, a TextWatcher refreshes the "N/50" counter after every edit, and four preset label
 * buttons can replace the text with one tap. Saving starts from the toolbar menu item. The text is
 * sent through MucSdk.updateSignature only when it differs from the original state, and on success
 * a SignatureEvent is posted on EventBus and the activity finishes.
 */
package com.drarezo.me.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarezo.log.MLog;
import com.drarezo.me.events.SignatureEvent;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.widget.ChatEditText;
import com.drarezo.util.KeyboardUtils;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.McButton;
import com.midea.activity.McBaseActivity;
import com.midea.smart.community.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class MyStateActivity extends McBaseActivity {

    /**
     * Intent extra key for the starting status text, which save later compares against.
     */
    public static final String STATE = "state";

    @BindView(R.id.state_size)
    public AppCompatTextView stateSizeTV;
    @BindView(R.id.state_input)
    public ChatEditText chatEditText;

    @BindView(R.id.state_work)
    public McButton state_work;
    @BindView(R.id.state_business)
    public McButton state_business;
    @BindView(R.id.state_vacation)
    public McButton state_vacation;
    @BindView(R.id.state_meet)
    public McButton state_meet;

    /**
     * Original status from the intent, possibly null; save compares the edited text against it.
     */
    public String state;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_state);
        ButterKnife.bind(this);

        setToolbarTitle(com.drarezo.imres.R.string.p_me_my_state_edit);
        state = getIntent().getStringExtra(STATE);
        stateSizeTV.setText(getEditBulletinBuilder(state));
        chatEditText.setText(state);
        // Puts the cursor after the preset text, or at 0 when there is no extra.
        chatEditText.setSelection(state != null ? state.length() : 0);
        chatEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                stateSizeTV.setText(getEditBulletinBuilder(s.toString()));
            }
        });


        // 初始化状态标签
        state_work.append("\uD83D\uDCAA");
        // Each label gets an emoji appended, and those characters count toward the label's text
        // length; each escaped surrogate pair adds two UTF-16 units.
        state_business.append("✈️");
        state_vacation.append("\uD83D\uDC2C");
        state_meet.append("\uD83D\uDCD2");
    }

    private SpannableStringBuilder getEditBulletinBuilder(String content) {
        // Null or empty content counts as 0.
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("");

        // The count is in UTF-16 chars, so a surrogate-pair emoji adds 2.
        String leftStr = String.valueOf(content.length());
        stringBuilder.insert(0, leftStr);
        // For "hello" the text becomes "5/50", and the count "5" at indices 0 to 1 is colored A06.
        stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                com.midea.wrap.R.color.A06)), 0, leftStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        stringBuilder.append("/50");
        // The second span starts one past the count, at index 2 for "5/50", so it colors "50" in
        // M08 and the slash keeps the view's own color.
        stringBuilder.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this,
                        com.midea.wrap.R.color.M08)), leftStr.length() + 1, stringBuilder.length(), Spannable
                        .SPAN_INCLUSIVE_EXCLUSIVE);

        return stringBuilder;
    }

    private void save() {
        final String modifyState = chatEditText.getText().toString();
        // TextUtils.equals treats two nulls as equal. Only a changed text is sent; otherwise the
        // screen just closes without a request.
        if (!TextUtils.equals(state, modifyState)) {
            MucSdk.getInstance()
                    .updateSignature(modifyState)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(string -> {
                        ToastUtils.showLong(getContext(), com.drarezo.imres.R.string.p_me_my_state_save_success);
                        MLog.d(string);
                        // Listeners of SignatureEvent receive the new text before the screen
                        // closes. On failure the screen stays open and shows the error's message.
                        EventBus.getDefault().post(new SignatureEvent(modifyState));
                        finish();
                    }, throwable -> {
                        MLog.e(throwable);
                        ToastUtils.showShort(getContext(), throwable.getLocalizedMessage());
                    });
        } else {
            finish();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        // Posting to the toolbar defers the lookup until the menu item's view exists; if no
        // TextView with that id is found, nothing is recolored.
        getToolbar().post(()->{
            TextView saveBtn = getToolbar().findViewById(com.drarezo.imres.R.id.my_state_save);
            if (saveBtn != null) {
                saveBtn.setTextColor(ContextCompat.getColor(getContext(), com.midea.wrap.R.color.A06));
            }
        });
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.drarezo.imres.R.menu.my_state, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == com.drarezo.imres.R.id.my_state_save) {
            // super is still called after save, so the base class also sees the click.
            save();
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick({R.id.state_work, R.id.state_business, R.id.state_vacation, R.id.state_meet})
    public void clickStateWork(View v) {
       setLabel(v);
    }

    private void setLabel(View v) {
        McButton mcButton = (McButton) v;
        String labelStr = mcButton.getText().toString();
        // A label longer than the counter's 50 is ignored and leaves the editor untouched.
        if (labelStr.length() > 50) {
            return;
        }
        // Setting the text fires the TextWatcher, so the counter updates to the label's length.
        chatEditText.setText(labelStr);
        chatEditText.setSelection(labelStr.length());
        KeyboardUtils.hideSoftInput(this);
    }
}
