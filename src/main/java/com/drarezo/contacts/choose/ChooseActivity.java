package com.drarezo.contacts.choose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.midea.activity.McBaseActivity;
import com.midea.smart.community.R;

/**
 * The contacts chooser, opened through its intent builder. It holds only what its callers give:
 * the action, the selection mode and the session or image the choice is for.
 */
public class ChooseActivity extends McBaseActivity {

    public static final String ACTION_TYPE = "actionType";
    public static final String SUPPORT_CUSTOMER_TITLE = "supportCustomerTitle";
    public static final String IS_SINGLE = "isSingle";
    public static final String FORCE_MULTI = "forceMulti";
    public static final String CANCEL_ABLE = "cancelAble";
    public static final String SID = "sid";
    public static final String QR_CODE_PATH = "qrCodePath";

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public int getActionBarTitle() {
        return R.string.mc_choose_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new TextView(this));
    }

    public static class IntentBuilder {
        private final Context context;
        private final Intent intent;

        IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, ChooseActivity.class);
        }

        public IntentBuilder actionType(int actionType) {
            intent.putExtra(ACTION_TYPE, actionType);
            return this;
        }

        public IntentBuilder supportCustomerTitle(boolean supportCustomerTitle) {
            intent.putExtra(SUPPORT_CUSTOMER_TITLE, supportCustomerTitle);
            return this;
        }

        public IntentBuilder isSingle(boolean isSingle) {
            intent.putExtra(IS_SINGLE, isSingle);
            return this;
        }

        public IntentBuilder forceMulti(boolean forceMulti) {
            intent.putExtra(FORCE_MULTI, forceMulti);
            return this;
        }

        public IntentBuilder cancelAble(boolean cancelAble) {
            intent.putExtra(CANCEL_ABLE, cancelAble);
            return this;
        }

        public IntentBuilder sid(String sid) {
            intent.putExtra(SID, sid);
            return this;
        }

        public IntentBuilder qrCodePath(String qrCodePath) {
            intent.putExtra(QR_CODE_PATH, qrCodePath);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }
    }
}
