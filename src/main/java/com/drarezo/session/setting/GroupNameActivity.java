/*
 * Lets the user rename the group identified by the sid extra. onCreate registers two
 * lifecycle-bound listeners that close the screen on events that make the edit meaningless: a
 * change to this group's info, dismissal, the user quitting, or the user being removed. It then
 * loads the group. refreshGroupUI stores the loaded TeamInfo and puts its name in the field. The
 * save menu item sends that stored object to save, which checks the input and the login state,
 * then writes the new name both remotely and to the local session.
 */
package com.drarezo.session.setting;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.listener.TeamManagerListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.log.MLog;
import com.drarezo.session.bean.V5SessionBean;
import com.drarezo.util.ToastUtils;
import com.midea.activity.McBaseActivity;
import com.midea.smart.community.R;

import imsdk.core.api.support.listener.ListenerHelper;
import imsdk.core.api.support.listener.TeamEventHelper;
import imsdk.core.api.support.manager.GroupApplyApi;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.List;

/**
 * 群名称修改
 */
public class GroupNameActivity extends McBaseActivity {
    @BindView(R.id.group_name_et)
    public TextInputEditText groupNameET;
    public String sid;
    public static final String SID_EXTRA="sid";
    /**
     * Null until refreshGroupUI runs; onOptionsItemSelected checks it so that save never receives
     * null.
     */
    public TeamInfo teamInfo;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_name);
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null&&bundle.containsKey(SID_EXTRA)){
            sid = bundle.getString(SID_EXTRA);
        }
        setToolbarTitle(getString(com.drarezo.imres.R.string.p_session_group_edit_group_name));
        disableToolbarElevation();
        MIMClient.listener(new TeamListener() {
            @Override
            public void infoChange(TeamInfo info) {
                // Any info-change event for this group closes the screen, not just a name change.
                // The null check protects the getTeam_id call.
                if(info!=null&&TextUtils.equals(info.getTeam_id(),sid)){
                    finish();
                }
            }
            @Override
            public void dismissed(String admin_id, String team_id, String team_name) {
                if (TextUtils.equals(team_id,sid)) {
                    finish();
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            @Override
            public void remove() {
                ListenerHelper.unregister(this);
            }

            @Override
            @MainThread
            public void p2pJoined(TeamInfo info, IMMessage ext) {
                TeamEventHelper.dispatch(this,info,ext);
            }

            @Override
            @MainThread
            public void created(TeamInfo info) {
                TeamEventHelper.dispatch(this,info);
            }

            @Override
            @MainThread
            public void memberLeaved(String account, String team_id, String m_apps, String names, String ats) {
                TeamEventHelper.dispatch(this,account,team_id,m_apps,names,ats);

            }

            @Override
            @MainThread
            public void membersAdded(List<String> from, String to, String m_apps, List<String> names, List<String> ats) {
                TeamEventHelper.dispatch(this,from,to,m_apps,names,ats);
            }

            @Override
            public void quit(String teamId, String from, String teamName, String nickName) {
                if(TextUtils.equals(sid,teamId)&&TextUtils.equals(from,MIMClient.getUsername())){
                    finish();
                }
            }

            @Override
            @MainThread
            public void creatorChange(String from, String to, String name) {
                TeamEventHelper.dispatch(this,from,to,name);
            }
        }).lifecycle(getLifecycle()).register();
        MIMClient.listener(new TeamManagerListener() {
            @Override
            public void add(String to, String from, String[] accounts) {

            }

            // The add callback is empty because gaining members does not affect this screen.
            @Override
            public void remove(String to, String from, String[] accounts) {
                // The screen closes when the current user is among the accounts removed from
                // this group.
                if (TextUtils.equals(to, sid) && Arrays.asList(accounts).contains(MIMClient.getUsername())) {
                    finish();
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            @Override
            public void remove() {
                ListenerHelper.unregister(this);
            }
        }).lifecycle(getLifecycle()).register();
        getGroupInfo();
    }


    /**
     * 获取群信息
     */
    private void getGroupInfo() {
        // With no subscribeOn, getTeam runs on the subscribing thread, which here is the main
        // thread inside onCreate. In RxJava 2 a null result from map becomes an error, and it is
        // logged through MLog.e instead of reaching refreshGroupUI.
        Observable.just(sid)
                .map(s -> GroupApplyApi.getInstance().getTeam(s))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshGroupUI, MLog::e);
    }

    /**
     * 刷新UI
     *
     * @param teamInfo
     */
    private void refreshGroupUI(TeamInfo teamInfo) {
        this.teamInfo = teamInfo;
        groupNameET.setText(teamInfo.getName());
        // Puts the cursor after the last character; for a name "Team", the selection index is 4.
        groupNameET.setSelection(teamInfo.getName().length());

    }



    /**
     * 保存
     * @param teamInfo
     */
    private void save(TeamInfo teamInfo) {
        // Trimming means input of only spaces becomes empty and gets the toast below.
        final String name = groupNameET.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(getContext(), com.drarezo.imres.R.string.p_session_group_edit_input_name);
            return;
        }
        // An unchanged name returns silently, with no login check or network call.
        if(TextUtils.equals(teamInfo.getName(),name)){
            return;
        }
        Observable.just(teamInfo)
                .filter(t->{
                    boolean isLogin = MIMClient.getStatus() == StatusCode.LOGIN_SUCCESS;
                    if (!isLogin) {
                        ToastUtils.showShort(getContext(), com.drarezo.imres.R.string.mc_tip_net_unavailable);
                    }
                    return isLogin;
                })
                .doOnNext(t->{
                    // This changes the object stored by refreshGroupUI in place. After renaming
                    // "A" to "B", a second save of "B" stops at the unchanged-name check.
                    teamInfo.setName(name);
                    GroupApplyApi.getInstance().updateTeamInfo(teamInfo,MIMClient.getUsername());
                    // The local session name is set to the same value, so the session list matches
                    // the renamed group.
                    V5SessionBean.Companion.getInstance().updateSessionNameBySid(sid,teamInfo.getName());
                })
                .subscribe(t -> {
                }, MLog::e);


    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Posting delays the lookup until the toolbar has created its menu item views, so
        // findViewById can find the save button; the null check covers the case where the button
        // is not there.
        boolean result = super.onPrepareOptionsMenu(menu);
        // 关键就是使用Android UI事件机制,延迟对UI的操作
        getToolbar().post(() -> {
            // 思路都是一样的, 先找出你需要的样式的组件, 修改样式
            TextView saveBtn = getToolbar().findViewById(com.drarezo.imres.R.id.action_group_setting_save);
            if (saveBtn != null) {
              saveBtn.setTextColor(ContextCompat.getColor(getContext(), com.midea.wrap.R.color.A04));
            }
        });
        return result;
    }

    /**
     * Empties the field; pressing save afterwards stops at the empty-name toast.
     */
    public void onClear(View view){
        groupNameET.setText("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.drarezo.imres.R.menu.group_setting_name,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()== com.drarezo.imres.R.id.action_group_setting_save&&teamInfo!=null){
            // The save uses the info last stored by refreshGroupUI; before that, there is nothing to save.
            save(teamInfo);
        }
        return super.onOptionsItemSelected(item);
    }
}
