/*
 * Shows one session's notice messages in a pull-to-refresh list and lets the user accept or reject
 * group join applications. Callers build the launch intent with IntentBuilder. onCreate reads the
 * session id, origin and unread count from its extras, and afterView sets up the list, wires
 * accept and reject to GroupApplyApi, registers the notice listeners and runs the first load. Each
 * load queries messageManager on an io thread and hands the list to refreshNotice on the main
 * thread, which replaces the adapter data and closes the refresh header. A label added to the
 * toolbar shows the unread count.
 */
package com.drarezo.session.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.adapter.GroupNoticeAdapter;
import com.drarezo.session.events.SessionHasReadEvent;
import com.drarezo.widget.pullRefreshLayout.OnRefreshListener;
import com.drarezo.widget.pullRefreshLayout.header.McPullRefreshHeader;
import com.midea.activity.McBaseActivity;
import com.midea.smart.community.R;
import com.midea.type.MainFromType;
import com.midea.utils.AppUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import im.sdk.core.api.managers.GroupApplyApi;
import im.sdk.core.api.managers.MessageManagerHolder;
import im.sdk.core.api.managers.SessionUnreadQuery;
import im.sdk.session.listener.NoticeMessageListener;
import im.sdk.session.listener.NoticeRegisterListener;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupNoticeActivity extends McBaseActivity {
    /**
     * Extra keys shared by IntentBuilder and onCreate; changing one side alone makes onCreate skip
     * that value.
     */
    public static final String SID_EXTRA = "sid";
    public static final String FROM_EXTRA = "from";
    public static final String SESSION_UNREADS = "sessionUnreads";

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Fluent builder: each setter stores one extra on the same Intent and returns this, and start
     * or get end the chain.
     */
    public static class IntentBuilder {
        public Context context;
        public Intent intent;

        private IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, GroupNoticeActivity.class);
        }

        public IntentBuilder sid(String sid) {
            intent.putExtra(SID_EXTRA, sid);
            return this;
        }

        public IntentBuilder from(MainFromType from) {
            intent.putExtra(FROM_EXTRA, from);
            return this;
        }

        public IntentBuilder sessionUnreads(int sessionUnreads) {
            intent.putExtra(SESSION_UNREADS, sessionUnreads);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }

        public Intent get() {
            return intent;
        }
    }

    @BindView(R.id.group_recycler)
    public RecyclerView mRecyclerView;
    @BindView(com.midea.wrap.R.id.pull_refresh_layout)
    public SmartRefreshLayout refreshLayout;

    public GroupNoticeAdapter adapter;
    public String sid;
    public MainFromType from;
    public MessageManager messageManager;
    /**
     * Holds the last query result; each load replaces it rather than merging.
     */
    public List<IMMessage> messageList;
    public TextView unReadView;

    @Override
    public int getActionBarTitle() {
        return com.drarezo.imres.R.string.p_session_group_notice;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice);
        ButterKnife.bind(this);
        // Each extra is optional: a missing key leaves sid and from null and the unread label
        // unchanged.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            if (extra.containsKey(SID_EXTRA)) {
                sid = extra.getString(SID_EXTRA);
            }
            if (extra.containsKey(FROM_EXTRA)) {
                from = (MainFromType) extra.getSerializable(FROM_EXTRA);
            }
            if (extra.containsKey(SESSION_UNREADS)) {
                setLeftUnread(extra.getInt(SESSION_UNREADS, 0));
            }
        }
        afterView();
    }

    @Override
    public void initActionbar(@NonNull Toolbar mToolbar) {
        super.initActionbar(mToolbar);
        unReadView = new TextView(getContext());
        unReadView.setTextSize(15f);
        int[] arr = {com.midea.wrap.R.attr.actionbar_text_color};
        // Reads the actionbar_text_color theme attribute and falls back to white when the theme
        // does not define it; the TypedArray is recycled right after, as the platform requires.
        TypedArray typedArray = obtainStyledAttributes(arr);
        int actionbarTextColor = typedArray.getColor(0, Color.WHITE);
        typedArray.recycle();
        unReadView.setTextColor(actionbarTextColor);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        mToolbar.addView(unReadView, params);
    }

    private void setLeftUnread(int sessionUnreads) {
        // Does nothing until initActionbar has created the label.
        if (unReadView != null) {
            if (sessionUnreads > 0) {
                unReadView.setVisibility(View.VISIBLE);
                // Counts above 99 are capped, so 150 shows as (99+) and 7 as (7); zero or a
                // negative count hides the label.
                unReadView.setText(sessionUnreads > 99 ? "(99+)" : String.format(Locale.getDefault(), "(%d)", sessionUnreads));
            } else {
                unReadView.setVisibility(View.GONE);
            }
        }
    }

    private void afterView() {
        // The manager must be set before getNotice at the end of this method uses it on the io
        // thread.
        messageManager = MessageManagerHolder.get();
        messageList = new ArrayList<>();
        // 设置layoutManager
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLinearLayoutManager.setStackFromEnd(false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // 设置adpter
        adapter = new GroupNoticeAdapter(getContext());
        mRecyclerView.setAdapter(adapter);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableOverScrollDrag(false);//关闭微信的回弹效果
        refreshLayout.setRefreshHeader(new McPullRefreshHeader(getContext()));
        // Pulling down reruns the full query, and refreshNotice then closes the header.
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout -> getNotice(false));
        adapter.setOnActionClickListener(new GroupNoticeAdapter.OnActionListener() {
            @Override
            public void onReject(@NonNull IMMessage msg) {
                try {
                    // The notice body is JSON. optString yields an empty string when team_id is
                    // absent, and a body that is not JSON is only printed, so no request is sent.
                    JSONObject object = new JSONObject(msg.getBody());
                    // Rejects the applicant, taken from the notice's sender id and app, on behalf
                    // of the current user.
                    GroupApplyApi.get().rejectApply(object.optString("team_id"), MucSdk.uid(), msg.getFId(), "", msg.getfApp());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAccept(@NonNull IMMessage msg) {
                try {
                    JSONObject object = new JSONObject(msg.getBody());
                    // Accepts the applicant using the same body parsing, also passing the sender's
                    // name.
                    GroupApplyApi.get().passApply(object.optString("team_id"), MucSdk.uid(), msg.getFId(), msg.getfApp(), msg.getFName(), "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // When opened from a notification, the unread state of this session is queried on the chat
        // pool and posted on the EventBus as a SessionHasReadEvent.
        if (from == MainFromType.NOTIFICATION) {
            Observable.just(sid).subscribeOn(AppUtil.chatPool())
                    .doOnNext(s -> EventBus.getDefault().post(new SessionHasReadEvent(SessionUnreadQuery.get().query(s))))
                    .subscribe();
        }
        // Initial load; the listeners registered next are tied to this activity's lifecycle.
        getNotice(false);
        MIMClient.registerListener(getLifecycle(), new NoticeRegisterListener(this));
        MIMClient.listener(new NoticeMessageListener(this))
                .lifecycle(getLifecycle())
                .register();
    }

    public void reloadNotices(boolean clear) {
        getNotice(false);//都更新，不要增量
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @SuppressLint("CheckResult")
    private void getNotice(boolean append) {
        // queryNotices runs on an io thread and the result is delivered on the main thread, where
        // touching the adapter is allowed. In RxJava 2 a null result from fromCallable becomes an
        // error, which, like any other failure, is only logged through MLog.e.
        Flowable.fromCallable(() -> messageManager.queryNotices(sid))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(imMessage -> {
                    messageList = imMessage;
                    refreshNotice(messageList, append);
                }, MLog::e);
    }

    private void refreshNotice(List<IMMessage> result, boolean append) {
        // With append false the adapter's data is swapped for result; with true, result is added
        // after the existing items.
        if (!append) {
            adapter.setData(result);
        } else {
            adapter.addData(result);
        }
        adapter.notifyDataSetChanged();
        if (refreshLayout != null) {
            // Closes the pull header after a 500 ms delay; the call also follows loads that were
            // not started by a pull.
            refreshLayout.finishRefresh(500);
        }
    }

    /**
     * Static entry point that lets other classes update the private unread label of a given
     * activity.
     */
    public static void updateLeftUnread(GroupNoticeActivity activity, int count) {
        activity.setLeftUnread(count);
    }

}
