package com.drarezo.im.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.NoticeListener;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.listener.TeamManagerListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.Member;

import im.group.api.GroupApplyApi;
import im.sdk.core.api.managers.MessageManagerHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The server rules the group and notice screens rest on: who may answer a join application and
 * what answering does, who may remove members and set managers, and that a listener bound to a
 * lifecycle stops hearing events when it is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class ImServerTest {

    @Before
    public void setUp() {
        ImServer.reset();
    }

    @Test
    public void joinApplicationIsAnsweredByOwnerOrManagerOnly() {
        List<String> events = new ArrayList<>();
        MIMClient.listener(new NoticeListener() {
            @Override
            public void changed(IMMessage notice) {
                events.add(notice.getFId() + ":" + notice.getNoticeState());
            }
        }).register();
        MIMClient.listener(new TeamListener() {
            @Override
            public void membersAdded(List<String> accounts, String teamId, String teamName, List<String> apps,
                                     List<String> nicks) {
                events.add(teamId + "+" + accounts.get(0));
            }
        }).register();
        im.sdk.core.api.managers.GroupApplyApi apply = im.sdk.core.api.managers.GroupApplyApi.get();

        // wangwu is a plain member of g_project: he may not answer
        assertFalse(apply.passApply("g_project", "wangwu", "sunqi", "community", "孙七", ""));
        // lisi manages g_project
        assertTrue(apply.passApply("g_project", "lisi", "sunqi", "community", "孙七", ""));
        assertTrue(apply.rejectApply("g_project", "zhangsan", "zhouba", "", "community"));
        // an answered application cannot be answered again
        assertFalse(apply.passApply("g_project", "zhangsan", "zhouba", "community", "周八", ""));
        ShadowLooper.idleMainLooper();

        assertEquals("[g_project+sunqi, sunqi:1, zhouba:2]", events.toString());
        assertEquals(5, GroupApplyApi.getInstance().getMembers("g_project").size());
        List<IMMessage> notices = MessageManagerHolder.get().queryNotices("group_notice");
        assertEquals(IMMessage.NOTICE_ACCEPTED, notices.get(0).getNoticeState());
        assertEquals(IMMessage.NOTICE_REJECTED, notices.get(1).getNoticeState());
    }

    @Test
    public void applyingFollowsTheJoinMode() {
        GroupApplyApi api = GroupApplyApi.getInstance();
        int before = MessageManagerHolder.get().queryNotices("group_notice").size();

        assertTrue(api.applyJoin("g_running", "zhangsan", "community", "张三"));   // verified
        assertTrue(api.applyJoin("g_lunch", "zhouba", "community", "周八"));       // free
        assertFalse(api.applyJoin("g_rnd", "lisi", "community", "李四"));          // closed
        assertFalse(api.applyJoin("g_project", "lisi", "community", "李四"));      // already in

        List<IMMessage> notices = MessageManagerHolder.get().queryNotices("group_notice");
        assertEquals(before + 1, notices.size());
        assertEquals("zhangsan", notices.get(0).getFId());
        assertEquals(2, api.getMembers("g_running").size());
        assertEquals(4, api.getMembers("g_lunch").size());
    }

    @Test
    public void rolesLimitRemovingAndSettingManagers() {
        List<String> events = new ArrayList<>();
        MIMClient.listener(new TeamManagerListener() {
            @Override
            public void add(String teamId, String operator, String[] accounts) {
                events.add("add " + String.join(",", accounts));
            }

            @Override
            public void remove(String teamId, String operator, String[] accounts) {
                events.add("remove " + String.join(",", accounts));
            }
        }).register();
        GroupApplyApi api = GroupApplyApi.getInstance();
        String[] apps = {"community"};

        // in g_lunch zhangsan is a manager: he may remove a plain member, not the owner
        assertFalse(api.removeMembers("g_lunch", "zhangsan", new String[]{"lisi"}, apps));
        assertTrue(api.removeMembers("g_lunch", "zhangsan", new String[]{"sunqi"}, apps));
        // in g_project lisi is a manager: he may not set managers nor remove a fellow manager
        assertFalse(api.addManagers("g_project", "lisi", new String[]{"wangwu"}));
        assertTrue(api.addManagers("g_project", "zhangsan", new String[]{"wangwu", "zhaoliu"}));
        assertFalse(api.removeMembers("g_project", "lisi", new String[]{"wangwu"}, apps));
        assertTrue(api.removeManagers("g_project", "zhangsan", new String[]{"lisi"}));
        ShadowLooper.idleMainLooper();

        assertEquals("[add wangwu,zhaoliu, remove lisi]", events.toString());
        List<String> managers = new ArrayList<>();
        for (Member member : api.getMembers("g_project")) {
            if (member.isManager()) {
                managers.add(member.getAccount());
            }
        }
        assertArrayEquals(new String[]{"wangwu", "zhaoliu"}, managers.toArray());
    }

    @Test
    public void listenerBoundToLifecycleStopsOnDestroy() {
        List<String> events = new ArrayList<>();
        LifecycleRegistry[] registry = new LifecycleRegistry[1];
        LifecycleOwner owner = () -> registry[0];
        registry[0] = new LifecycleRegistry(owner);
        registry[0].handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        MIMClient.registerListener(registry[0], new TeamListener() {
            @Override
            public void quit(String teamId, String account, String teamName, String nick) {
                events.add(account);
            }
        });

        GroupApplyApi.getInstance().quit("g_project", "wangwu");
        ShadowLooper.idleMainLooper();
        registry[0].handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        GroupApplyApi.getInstance().quit("g_project", "zhaoliu");
        ShadowLooper.idleMainLooper();

        assertEquals("[wangwu]", events.toString());
    }
}
