/*
 * Shows the owners and administrators of one group, which is identified by the sid extra. onCreate
 * reads the ID and registers two listeners tied to the activity lifecycle. Depending on the team
 * event, those listeners either reload the list or close the screen. It then sets up the
 * RecyclerView and loads the list once. refreshMembers fetches through groupMemberBean, fills the
 * adapter, and rebuilds the options menu. The menu shows the manage item only when the current
 * member is the owner. Choosing that item opens GroupMemberActivity in manager mode for the same
 * group.
 */
package com.drarezo.session.setting;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.listener.TeamManagerListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.log.MLog;
import com.drarezo.session.activity.GroupMemberActivity;
import com.drarezo.session.adapter.GroupManagerAdapter;
import com.drarezo.session.bean.GroupMemberBean;
import com.midea.activity.McBaseActivity;
import com.midea.wrap.R;

import imsdk.core.api.support.listener.ListenerHelper;
import imsdk.core.api.support.listener.TeamEventHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.List;

/**
 * 群主管理员列表
 */
public class GroupManagerActivity extends McBaseActivity {
    @BindView(R.id.recycle_view)
    public RecyclerView recyclerView;
    public GroupManagerAdapter adapter;
    /**
     * Stays null when the launching intent has no sid extra; every listener callback compares
     * against it with TextUtils.equals.
     */
    public String sid;
    /**
     * Shared by refreshMembers, which fetches through it, and by onCreateOptionsMenu, which reads
     * its current member to decide whether to show the manage item.
     */
    public GroupMemberBean groupMemberBean;
    public static final String EXTRA_SID="sid";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.midea.smart.community.R.layout.activity_group_manager);
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null&&bundle.containsKey(EXTRA_SID)){
            sid = bundle.getString(EXTRA_SID);
        }
        setToolbarTitle(getString(com.drarezo.imres.R.string.p_session_group_setting_manager));
        // Must exist before the listeners are registered and before the first refresh, because
        // callbacks from either listener end up in refreshMembers, which uses it.
        groupMemberBean = new GroupMemberBean();
        // Registering with the activity's lifecycle lets the ON_DESTROY-annotated remove method
        // unregister the listener when the screen is destroyed.
        MIMClient.listener(new TeamListener() {
            @Override
            public void infoChange(TeamInfo info) {
                if(TextUtils.equals(info.getTeam_id(),sid)){
                    refreshMembers();
                }
            }

            @Override
            public void dismissed(String admin_id, String team_id, String team_name) {
                if (TextUtils.equals(team_id,sid)) {
                    finish();
                }
            }

            @Override
            public void p2pJoined(TeamInfo info, IMMessage message) {
                if(TextUtils.equals(info.getTeam_id(),sid)){
                    refreshMembers();
                }
            }

            @Override
            public void membersAdded(List<String> accounts, String team_id, String m_apps, List<String> names, List<String> ats) {
                if(TextUtils.equals(team_id,sid)){
                    refreshMembers();
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            @Override
            public void remove() {
                ListenerHelper.unregister(this);
            }

            @Override
            @MainThread
            public void created(TeamInfo info) {
                // Creation and member-leave events are passed to TeamEventHelper.dispatch rather
                // than handled here.
                TeamEventHelper.dispatch(this,info);
            }

            @Override
            @MainThread
            public void memberLeaved(String account, String team_id, String m_apps, String names, String ats) {
                TeamEventHelper.dispatch(this,account,team_id,m_apps,names,ats);
            }

            @Override
            public void quit(String teamId, String from, String teamName, String nickName) {
                // The screen closes only when both conditions hold: the group is this one and the
                // user who quit is the signed-in user. Another member quitting leaves it open.
                if(TextUtils.equals(sid,teamId)&&TextUtils.equals(from,MIMClient.getUsername())){
                    finish();
                }
            }

            @Override
            public void creatorChange(String from, String to, String name) {
                if (TextUtils.equals(name, sid) && TextUtils.equals(from, MIMClient.getUsername())) {
                    finish();
                }

            }
        }).lifecycle(getLifecycle()).register();
        MIMClient.listener(new TeamManagerListener() {
            @Override
            public void add(String to, String from, String[] accounts) {
                if (TextUtils.equals(to, sid)) {
                    refreshMembers();
                }
            }

            @Override
            public void remove(String to, String from, String[] accounts) {
                if (TextUtils.equals(to, sid)) {
                    // If the removed admin accounts include the signed-in user, the screen closes;
                    // otherwise the list reloads. For example, with accounts ["a","b"], the screen
                    // closes when the user is "b" and reloads when the user is "c".
                    if (Arrays.asList(accounts).contains(MIMClient.getUsername())) {
                        finish();
                    } else {
                        refreshMembers();
                    }
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            @Override
            public void remove() {
                ListenerHelper.unregister(this);
            }
        }).lifecycle(getLifecycle()).register();
        // The adapter and layout manager are attached before the first refresh, so the fetched
        // list has somewhere to go.
        adapter=new GroupManagerAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshMembers();
    }
    private void refreshMembers() {
        // Loading shows when the fetch is subscribed to. doFinally hides it on both success and
        // error, and errors are only logged through MLog.e.
        groupMemberBean.fetchManager(this,sid,false).doOnSubscribe(disposable -> showLoading())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideTipsDialog)
                .subscribe(teamMemberInfos -> {
                    adapter.setList(teamMemberInfos);
                    adapter.notifyDataSetChanged();
                    // Invalidating the menu makes the system call onCreateOptionsMenu again, so
                    // the owner-only item appears once the fetched data shows the user is owner.
                    supportInvalidateOptionsMenu();

                },MLog::e);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Before the first fetch completes, the current member can be null and no menu is
        // inflated; the invalidate in refreshMembers brings it back.
        if(groupMemberBean.getCurrentMember()!=null&&groupMemberBean.getCurrentMember().isOwner()){
            getMenuInflater().inflate(com.drarezo.imres.R.menu.group_manager,menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The manager mode extra tells GroupMemberActivity it was opened to manage the admins of
        // the group in sid.
        if(item.getItemId()==com.drarezo.imres.R.id.action_manage){
            Intent intent=new Intent(getContext(), GroupMemberActivity.class);
            intent.putExtra(GroupMemberActivity.EXTRA_SID,sid);
            intent.putExtra(GroupMemberActivity.EXTRA_ENTER_MODE,GroupMemberActivity.MODE_GROUP_MANAGER);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
    
}
