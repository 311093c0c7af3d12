/*
 * Shows the settings of the group named by the sid extra and lets the owner change two of them.
 * getGroupInfo loads the team off the main thread, and refreshGroupUI stores it in teamInfo and
 * fills the texts; team events for this sid either refetch or, for infoChange, refresh straight
 * from the event's info. The join mode and invite taps go through choose, which opens a
 * single-choice dialog, and then save, which sends a copy of teamInfo with one mode changed. Other
 * taps open the managers list or the member list in transfer mode.
 */
package com.drarezo.session.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.log.MLog;
import com.drarezo.session.activity.GroupMemberActivity;
import com.drarezo.util.ToastUtils;
import com.midea.activity.McBaseActivity;
import com.midea.smart.community.R;
import com.midea.utils.AppUtil;

import imsdk.core.api.support.manager.GroupApplyApi;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * 群管理: the member count, the join mode and the invite rule of a group; the managers list,
 * the ownership transfer, and the owner's choice of join mode and invite rule.
 */
public class GroupManageActivity extends McBaseActivity {
    @BindView(R.id.group_setting_member_num)
    public AppCompatTextView memberNumTV;
    @BindView(R.id.group_manager_mode)
    public AppCompatTextView modeTV;
    @BindView(R.id.group_manager_invite)
    public AppCompatTextView inviteTV;
    @BindView(R.id.transfer_tv)
    public AppCompatTextView transferTV;
    @BindView(R.id.manager_layout)
    public View manageLayout;
    @BindView(R.id.join_mode_layout)
    public View joinModeLayout;
    @BindView(R.id.invite_layout)
    public View inviteLayout;
    /**
     * Group id from the intent; it filters every team event and keys every server call.
     */
    public String sid;
    public static final String SID_EXTRA = "sid";
    /**
     * Last team loaded or received; null until the first refresh, and save builds its update from
     * it.
     */
    public TeamInfo teamInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manage);
        ButterKnife.bind(this);
        sid = getIntent().getStringExtra(SID_EXTRA);
        setToolbarTitle(R.string.p_session_group_manage);
        MIMClient.listener(new TeamListener() {
            @Override
            public void infoChange(TeamInfo info) {
                if (info != null && TextUtils.equals(info.getTeam_id(), sid)) {
                    // The event already carries the new info, so no refetch is needed.
                    refreshGroupUI(info);
                }
            }

            @Override
            public void membersAdded(List<String> accounts, String teamId, String teamName,
                                     List<String> apps, List<String> nicks) {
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
            public void creatorChange(String oldOwner, String newOwner, String teamId) {
                if (TextUtils.equals(teamId, sid)) {
                    // A new owner changes who sees the transfer action and who may edit the modes,
                    // so the team is loaded again.
                    getGroupInfo();
                }
            }

            @Override
            public void dismissed(String admin, String teamId, String teamName) {
                if (TextUtils.equals(teamId, sid)) {
                    finish();
                }
            }
        }).lifecycle(getLifecycle()).register();
        getGroupInfo();
    }

    private void getGroupInfo() {
        Observable.fromCallable(() -> GroupApplyApi.getInstance().getTeam(sid))
                .subscribeOn(AppUtil.appPool())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshGroupUI, MLog::e);
    }

    private void refreshGroupUI(TeamInfo teamInfo) {
        this.teamInfo = teamInfo;
        memberNumTV.setText(getString(R.string.p_session_group_manage_member_num, teamInfo.getCount()));
        // The stored mode is the index into the string array, e.g. join mode 1 shows the array's
        // second entry; a mode outside the array throws.
        modeTV.setText(getResources().getStringArray(R.array.p_session_group_join_modes)[teamInfo.getJoin_mode()]);
        inviteTV.setText(getResources().getStringArray(R.array.p_session_group_invite_modes)[teamInfo.getInvite_mode()]);
        // Only the owner sees the transfer action.
        transferTV.setVisibility(TextUtils.equals(teamInfo.getOwner(), MIMClient.getUsername()) ? View.VISIBLE : View.GONE);
    }

    public void clickGroupMember(View view) {
        Intent intent = new Intent(getContext(), GroupManagerActivity.class);
        intent.putExtra(GroupManagerActivity.EXTRA_SID, sid);
        startActivity(intent);
    }

    public void clickTransfer(View view) {
        Intent intent = new Intent(getContext(), GroupMemberActivity.class);
        intent.putExtra(GroupMemberActivity.EXTRA_SID, sid);
        intent.putExtra(GroupMemberActivity.EXTRA_ENTER_MODE, GroupMemberActivity.MODE_TRANSFER);
        startActivity(intent);
    }

    public void clickJoinMode(View view) {
        // Only the join mode changes; the invite mode is read from teamInfo when the pick is made,
        // not when the dialog opens. The 0 for a null teamInfo never shows, since choose returns
        // at once then.
        choose(R.array.p_session_group_join_modes, teamInfo == null ? 0 : teamInfo.getJoin_mode(),
                which -> save(which, teamInfo.getInvite_mode()));
    }

    public void clickInvite(View view) {
        // Keeps the join mode and changes only the invite mode.
        choose(R.array.p_session_group_invite_modes, teamInfo == null ? 0 : teamInfo.getInvite_mode(),
                which -> save(teamInfo.getJoin_mode(), which));
    }

    /**
     * Called with the row index picked in the dialog.
     */
    private interface OnChosen {
        void chosen(int which);
    }

    /** Only the owner picks; a pick other than the current value is saved. */
    private void choose(@ArrayRes int items, int current, OnChosen onChosen) {
        if (teamInfo == null) {
            return;
        }
        // Non-owners get a toast and no dialog, so no update is sent for them from here.
        if (!TextUtils.equals(teamInfo.getOwner(), MIMClient.getUsername())) {
            ToastUtils.showShort(getContext(), R.string.p_session_group_manage_owner_only);
            return;
        }
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(items, current, (dialog, which) -> {
                    dialog.dismiss();
                    // Example: join mode 1 is current; tapping row 1 saves nothing, tapping row 2
                    // calls save with 2 and the current invite mode.
                    if (which != current) {
                        onChosen.chosen(which);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** The server saves the group and raises infoChange, which refreshes the texts. */
    private void save(int joinMode, int inviteMode) {
        // Copies every field of teamInfo except the two modes, so the owner, name, count and
        // depart flag sent are those of the last load.
        TeamInfo info = new TeamInfo(teamInfo.getTeam_id(), teamInfo.getName(), teamInfo.getOwner(), joinMode,
                inviteMode, teamInfo.getCount(), teamInfo.isDepart());
        // updateTeamInfo runs on the app pool, with the current user as the one making the change.
        Observable.fromCallable(() -> GroupApplyApi.getInstance().updateTeamInfo(info, MIMClient.getUsername()))
                .subscribeOn(AppUtil.appPool())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> {
                    // Only a false result shows a toast; errors are logged.
                    if (!saved) {
                        ToastUtils.showShort(getContext(), R.string.p_session_group_manage_save_failed);
                    }
                }, MLog::e);
    }
}
