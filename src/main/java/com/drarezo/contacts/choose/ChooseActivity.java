/*
 * The list's check state lives in the shared SelectedViewModel, so the adapter, the menu title and
 * confirm all read the same picks. Each toggle in the adapter calls supportInvalidateOptionsMenu,
 * which recounts the new picks for the confirm title. Confirm runs the chosen action on the app
 * pool behind a loading dialog and finishes the screen only on success. The picks are cleared when
 * the activity is finishing.
 */
package com.drarezo.contacts.choose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.midea.activity.McBaseActivity;
import com.midea.core.impl.Organization;
import com.midea.smart.community.R;
import com.midea.utils.AppUtil;

import im.group.api.GroupApplyApi;
import im.sdk.core.api.managers.MessageManagerHolder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts chooser, opened through its intent builder: lists the directory's users with the
 * picks of the app's SelectedViewModel (the opener's presets among them) and, on confirm, does
 * the action with the new picks: 3 invites them to the group sid, 7 sends them the image at
 * qrCodePath. Then it closes.
 */
public class ChooseActivity extends McBaseActivity {

    /**
     * These are intent extra keys, each one set by the IntentBuilder method of the same name.
     */
    public static final String ACTION_TYPE = "actionType";
    public static final String SUPPORT_CUSTOMER_TITLE = "supportCustomerTitle";
    public static final String IS_SINGLE = "isSingle";
    public static final String FORCE_MULTI = "forceMulti";
    public static final String CANCEL_ABLE = "cancelAble";
    public static final String SID = "sid";
    public static final String QR_CODE_PATH = "qrCodePath";

    /**
     * These are the ACTION_TYPE values that confirm handles. Any other value, including 0 when the
     * extra is missing, makes confirm return false, and the chooser stays open.
     */
    public static final int ACTION_INVITE = 3;
    public static final int ACTION_SEND_QR_CODE = 7;

    @BindView(R.id.recycle_view)
    public RecyclerView recyclerView;
    public ChooseAdapter adapter;
    public SelectedViewModel selectedViewModel;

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
        setContentView(R.layout.activity_group_manager);
        ButterKnife.bind(this);
        // The view model comes from the app's provider, so it can already hold the opener's
        // presets when this screen starts. The adapter reads and edits it directly.
        selectedViewModel = SelectedViewModel.Companion.attachViewModelProvider(this);
        // Without the IS_SINGLE extra the list allows several picks. The Runnable lets the adapter
        // refresh the confirm title after each toggle.
        adapter = new ChooseAdapter(this, selectedViewModel, getIntent().getBooleanExtra(IS_SINGLE, false),
                this::supportInvalidateOptionsMenu);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The users load on the app pool and replace the adapter's list on the main thread. A load
        // error is only logged and leaves the list empty.
        Organization.getInstance(this).getUsers()
                .subscribeOn(AppUtil.appPool())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(users -> {
                    adapter.setUsers(users);
                    adapter.notifyDataSetChanged();
                }, MLog::e);
    }

    /** The picks made here, not those the opener gave. */
    private List<UserSelectedItem> newPicks() {
        // isCanDelete tells the two kinds apart: presets carry false and picks made in the adapter
        // carry true. Items that are not users are skipped.
        List<UserSelectedItem> picks = new ArrayList<>();
        for (SelectedItem item : selectedViewModel.getSelectedItems()) {
            if (item.isCanDelete() && item instanceof UserSelectedItem) {
                picks.add((UserSelectedItem) item);
            }
        }
        return picks;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.choose, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The title shows only the new picks. For example, with 2 presets and 3 picks made here,
        // the format gets 3.
        menu.findItem(R.id.action_choose_confirm).setTitle(getString(R.string.mc_choose_confirm, newPicks().size()));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The picks are fixed on the main thread before the async work starts, so toggles made
        // during the request do not change what is sent.
        List<UserSelectedItem> picks = newPicks();
        // With no new picks, confirm does nothing and the item goes on to the superclass.
        if (item.getItemId() == R.id.action_choose_confirm && !picks.isEmpty()) {
            int actionType = getIntent().getIntExtra(ACTION_TYPE, 0);
            // showLoading runs on subscribe, and hideTipsDialog runs after success, error or
            // disposal. The filter passes only a true result, so finish() runs only on success,
            // while false or an error only closes the dialog.
            Observable.fromCallable(() -> confirm(actionType, picks))
                    .subscribeOn(AppUtil.appPool())
                    .doOnSubscribe(disposable -> showLoading())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(this::hideTipsDialog)
                    .compose(bindToLifecycle())
                    .filter(done -> done)
                    .subscribe(done -> finish(), MLog::e);
        }
        return super.onOptionsItemSelected(item);
    }

    /** Runs off the main thread; true when the server took the action. */
    private boolean confirm(int actionType, List<UserSelectedItem> picks) {
        switch (actionType) {
            case ACTION_INVITE:
                // The two arrays run in parallel: picks A and B give uids [A's account, B's
                // account] and appkeys in the same order. The group id comes from the SID extra
                // and MucSdk.uid() is passed along with them.
                String[] uids = new String[picks.size()];
                String[] appkeys = new String[picks.size()];
                for (int i = 0; i < uids.length; i++) {
                    uids[i] = picks.get(i).getAccount();
                    appkeys[i] = picks.get(i).getAppkey();
                }
                return GroupApplyApi.getInstance().addMembers(getIntent().getStringExtra(SID), MucSdk.uid(), uids, appkeys);
            case ACTION_SEND_QR_CODE:
                // One image message goes to each pick. An exception from any send ends the loop
                // and reaches MLog::e, so the chooser stays open.
                for (UserSelectedItem pick : picks) {
                    MessageManagerHolder.get().sendImage(pick.getAccount(), pick.getAppkey(), getIntent().getStringExtra(QR_CODE_PATH));
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDestroy() {
        // the picks were for this choice only: the next opener starts from none
        if (isFinishing()) {
            selectedViewModel.clear();
        }
        super.onDestroy();
    }

    /**
     * Each setter writes one extra and returns the builder, and start() launches the chooser from
     * the builder's context.
     */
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
