/*
 * Opens the group management screen through GroupScreens.start with a sid extra and steps the main
 * looper with idle and await, because server answers and ButterKnife's click gate both depend on
 * it. Dialog choices are made through pick. Results are checked in three ways: the labels, the
 * team stored on ImServer, and the intents the rows start. A non-owner's attempt must only bring a
 * toast.
 */
package com.drarezo.session.setting;

import static com.drarezo.session.GroupScreens.await;
import static com.drarezo.session.GroupScreens.idle;
import static com.drarezo.session.GroupScreens.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import butterknife.internal.DebouncingOnClickListener;

import com.drarezo.im.server.ImServer;
import com.drarezo.session.activity.GroupMemberActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Group management: what it shows, where it leads, and the owner's join mode and invite rule. */
@RunWith(RobolectricTestRunner.class)
public class GroupManageActivityTest {

    @Before
    public void setUp() {
        ImServer.reset();
        // ButterKnife turns clicks back on from the main looper, which is reset between tests
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    private static void pick(int which) {
        // Clicks item which of the newest dialog's list, passing which as both position and id.
        // idle then runs what the dialog's choice posted.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getChildAt(which), which, which);
        idle();
    }

    @Test
    public void ownerChangesJoinModeAndInviteRule() {
        GroupManageActivity activity = start(GroupManageActivity.class, "sid", "g_project");
        // At the start g_project shows 4 members, approval needed to join, and invites by owner
        // and managers.
        assertEquals("4 members", activity.memberNumTV.getText().toString());
        assertEquals("Owner or manager approves", activity.modeTV.getText().toString());
        assertEquals("Owner and managers", activity.inviteTV.getText().toString());

        activity.joinModeLayout.performClick();
        // Each change goes through the server, so await waits for the label to update. The team
        // must then store 1 for both join_mode and invite_mode.
        pick(1);
        await(() -> "Anyone may join".equals(activity.modeTV.getText().toString()));
        activity.inviteLayout.performClick();
        pick(1);
        await(() -> "All members".equals(activity.inviteTV.getText().toString()));
        assertEquals(1, ImServer.get().team("g_project").getJoin_mode());
        assertEquals(1, ImServer.get().team("g_project").getInvite_mode());

        // the rows' clicks are debounced until the main looper runs again
        activity.manageLayout.performClick();
        idle();
        // getNextStartedActivity takes intents in the order they were started, so the manager list
        // is read first and the member screen second.
        Intent managers = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupManagerActivity.class.getName(), managers.getComponent().getClassName());
        assertEquals("g_project", managers.getStringExtra("sid"));
        activity.transferTV.performClick();
        idle();
        Intent transfer = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupMemberActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals(4, transfer.getIntExtra("mode", 0));
    }

    @Test
    public void onlyTheOwnerPicks() {
        // In g_lunch the current user is not the owner. Tapping join mode brings the owner-only
        // toast and leaves join mode at 1.
        GroupManageActivity activity = start(GroupManageActivity.class, "sid", "g_lunch");
        activity.joinModeLayout.performClick();
        idle();
        assertEquals(activity.getString(com.midea.smart.community.R.string.p_session_group_manage_owner_only), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ImServer.get().team("g_lunch").getJoin_mode());
        // a manager is not offered the ownership transfer
        assertEquals(View.GONE, activity.transferTV.getVisibility());
    }
}
