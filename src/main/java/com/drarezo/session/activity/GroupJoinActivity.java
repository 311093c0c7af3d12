/*
 * Shows one group, found by the sid extra, and reloads it whenever a team event for that sid
 * arrives. getGroupInfo works off the main thread: it rechecks whether the current user is in the
 * member list, stores that in isMember, then loads the team and hands it to refreshGroupUI on the
 * main thread. isMember then decides whether the chat button shows and whether the second button
 * quits or applies. A dismissed group closes the screen.
 */
package com.drarezo.session.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;
import com.midea.activity.McBaseActivity;
import com.midea.database.dao.OrganizationUserDao;
import com.midea.model.OrganizationUser;
import com.midea.smart.community.R;
import com.midea.utils.AppUtil;

import im.group.api.GroupApplyApi;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * 群名片: a group's head, name and, for a department group, the department tip. A member may
 * quit the group or go to its chat (the sid goes back to the caller); anyone else may apply to
 * join it.
 */
public class GroupJoinActivity extends McBaseActivity {
    @BindView(R.id.img_group_head)
    public ImageView groupHeadIv;
    @BindView(R.id.tv_group_name)
    public TextView groupNameTv;
    @BindView(R.id.start_to_groupchat)
    public TextView startToGroupchatBtn;
    @BindView(R.id.quit_or_apply)
    public TextView quitOrApplyBtn;
    @BindView(R.id.tv_depart_group_tip)
    public TextView departGroupTip;
    /**
     * Group id, read once from the intent; every lookup and event filter uses it.
     */
    public String sid;
    public static final String SID_EXTRA = "sid";
    /**
     * Rewritten by each getGroupInfo; false until a fetch finds the user among the members.
     */
    public boolean isMember;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_join);
        ButterKnife.bind(this);
        sid = getIntent().getStringExtra(SID_EXTRA);
        setToolbarTitle(R.string.p_session_group_card);
        MIMClient.listener(new TeamListener() {
            @Override
            public void infoChange(TeamInfo info) {
                // Events for other groups are ignored; changed info is fetched again rather than
                // shown directly, because membership must be rechecked too.
                if (info != null && TextUtils.equals(info.getTeam_id(), sid)) {
                    getGroupInfo();
                }
            }

            @Override
            public void membersAdded(List<String> accounts, String teamId, String teamName, List<String> apps,
                                     List<String> nicks) {
                if (TextUtils.equals(teamId, sid)) {
                    getGroupInfo();
                }
            }

            @Override
            public void memberLeaved(String account, String teamId, String app, String nick, String ats) {
                if (TextUtils.equals(teamId, sid)) {
                    getGroupInfo();
                }
            }

            @Override
            public void quit(String teamId, String account, String teamName, String nick) {
                if (TextUtils.equals(teamId, sid)) {
                    getGroupInfo();
                }
            }

            @Override
            public void dismissed(String admin, String teamId, String teamName) {
                // Closing is the only reaction to a dismissed group; nothing is fetched.
                if (TextUtils.equals(teamId, sid)) {
                    finish();
                }
            }
        }).lifecycle(getLifecycle()).register();
        startToGroupchatBtn.setOnClickListener(v -> {
            // This screen does not open the chat itself; it only finishes with the result.
            setResult(RESULT_OK, new Intent().putExtra(SID_EXTRA, sid));
            finish();
        });
        quitOrApplyBtn.setOnClickListener(v -> {
            // Uses the membership found by the last refresh, so a tap before the first fetch ends
            // takes the apply path.
            if (isMember) {
                quit();
            } else {
                apply();
            }
        });
        getGroupInfo();
    }

    private void getGroupInfo() {
        // The work runs on the app pool and the result arrives on the main thread; an error from
        // either lookup is only logged, leaving the screen as it was.
        Observable.fromCallable(() -> {
            // Reset first so a user no longer in the list is not left marked as a member from an
            // earlier fetch.
            isMember = false;
            for (Member member : GroupApplyApi.getInstance().getMembers(sid)) {
                if (TextUtils.equals(member.getAccount(), MIMClient.getUsername())) {
                    isMember = true;
                }
            }
            // The team is loaded after the member check, so refreshGroupUI sees the isMember that
            // belongs to this fetch.
            return imsdk.core.api.support.manager.GroupApplyApi.getInstance().getTeam(sid);
        })
                .subscribeOn(AppUtil.appPool())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshGroupUI, MLog::e);
    }

    private void refreshGroupUI(TeamInfo teamInfo) {
        groupNameTv.setText(teamInfo.getName());
        departGroupTip.setVisibility(teamInfo.isDepart() ? View.VISIBLE : View.GONE);
        // Members get the chat button and the quit label; others see only the apply label.
        startToGroupchatBtn.setVisibility(isMember ? View.VISIBLE : View.GONE);
        quitOrApplyBtn.setText(isMember ? R.string.p_session_group_quit : R.string.p_session_group_apply);
    }

    private void quit() {
        Observable.fromCallable(() -> GroupApplyApi.getInstance().quit(sid, MIMClient.getUsername()))
                .subscribeOn(AppUtil.appPool())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(quitted -> {
                    // A false result shows a toast; a successful quit changes nothing on this
                    // screen directly.
                    if (!quitted) {
                        ToastUtils.showShort(getContext(), R.string.p_session_group_quit_failed);
                    }
                }, MLog::e);
    }

    /** The application goes out under my directory name; the owner finds it among the notices. */
    private void apply() {
        Observable.fromCallable(() -> {
            // Looks up the current user's own directory record by user name; its uid, app key and
            // name go with the application.
            OrganizationUser me = OrganizationUserDao.getInstance().searchUserByUid(MIMClient.getUsername(), null);
            // applyJoin's boolean picks the toast: sent when true, refused when false.
            return GroupApplyApi.getInstance().applyJoin(sid, me.getUid(), me.getAppkey(), me.getCn());
        })
                .subscribeOn(AppUtil.appPool())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(applied -> ToastUtils.showShort(getContext(),
                        applied ? R.string.p_session_group_apply_sent : R.string.p_session_group_apply_refused), MLog::e);
    }
}
