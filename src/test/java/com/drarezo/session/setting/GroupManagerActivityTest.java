/*
 * Opens the owner and managers list and changes its team through GroupApplyApi the way other
 * members' actions would. Each change is then awaited in the adapter count or in the activity
 * finishing. In g_project zhangsan, the current user, acts as owner. In g_lunch lisi makes the
 * changes and zhangsan sees the screen as a manager.
 */
package com.drarezo.session.setting;

import static com.drarezo.session.GroupScreens.await;
import static com.drarezo.session.GroupScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drarezo.im.server.ImServer;
import com.drarezo.session.activity.GroupMemberActivity;

import im.group.api.GroupApplyApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The owner and managers list: its rows follow the team events; it closes when I leave them. */
@RunWith(RobolectricTestRunner.class)
public class GroupManagerActivityTest {

    @Before
    public void setUp() {
        ImServer.reset();
    }

    @Test
    public void ownerSeesManagersAndSetsMore() {
        GroupManagerActivity activity = start(GroupManagerActivity.class, "sid", "g_project");
        // Two rows at first. Adding wangwu as a manager must raise the count to three once the
        // team event reaches the screen.
        assertEquals(2, activity.adapter.getItemCount());
        GroupApplyApi.getInstance().addManagers("g_project", "zhangsan", new String[]{"wangwu"});
        await(() -> activity.adapter.getItemCount() == 3);

        // Invokes the manage item directly. It must open GroupMemberActivity for g_project with
        // mode 5.
        activity.onOptionsItemSelected(activity.getToolbar().getMenu().findItem(com.drarezo.imres.R.id.action_manage));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupMemberActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("g_project", intent.getStringExtra("sid"));
        assertEquals(5, intent.getIntExtra("mode", 0));

        // After zhangsan dismisses g_project, the open screen must close.
        GroupApplyApi.getInstance().dismiss("g_project", "zhangsan");
        await(activity::isFinishing);
    }

    @Test
    public void managerHasNoMenuAndLeavesWhenRemovedOrQuitting() {
        GroupManagerActivity removed = start(GroupManagerActivity.class, "sid", "g_lunch");
        // A manager's toolbar has no manage item.
        assertNull(removed.getToolbar().getMenu().findItem(com.drarezo.imres.R.id.action_manage));
        // another manager's removal only refreshes the list
        GroupApplyApi.getInstance().addManagers("g_lunch", "lisi", new String[]{"sunqi"});
        await(() -> removed.adapter.getItemCount() == 3);
        // Removing sunqi drops the list to two and keeps it open. Removing zhangsan, the viewer,
        // closes it.
        GroupApplyApi.getInstance().removeManagers("g_lunch", "lisi", new String[]{"sunqi"});
        await(() -> removed.adapter.getItemCount() == 2);
        assertFalse(removed.isFinishing());
        GroupApplyApi.getInstance().removeManagers("g_lunch", "lisi", new String[]{"zhangsan"});
        await(removed::isFinishing);

        // A fresh screen for the second case, since the first has finished. zhangsan quitting
        // g_lunch must close it too.
        GroupManagerActivity quitting = start(GroupManagerActivity.class, "sid", "g_lunch");
        GroupApplyApi.getInstance().quit("g_lunch", "zhangsan");
        await(quitting::isFinishing);
    }
}
