/*
 * Opens GroupJoinActivity for a group sid on a fresh IM server and checks what its two buttons do
 * for zhangsan in each role. In g_project the chat button returns the sid as the result. In g_rnd
 * the quit button turns into an apply button. In g_running the application reaches the owner's
 * notices as a pending request.
 */
package com.drarezo.session.activity;

import static com.drarezo.session.GroupScreens.await;
import static com.drarezo.session.GroupScreens.idle;
import static com.drarezo.session.GroupScreens.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.server.ImServer;
import com.midea.smart.community.R;

import im.sdk.core.api.managers.MessageManagerHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The group card: a member goes to the chat or quits, anyone else applies. */
@RunWith(RobolectricTestRunner.class)
public class GroupJoinActivityTest {

    @Before
    public void setUp() {
        // Resetting gives each test the sample groups again, since quitting and applying change
        // the server's membership and notices.
        ImServer.reset();
    }

    @Test
    public void memberGoesToTheChat() {
        GroupJoinActivity activity = start(GroupJoinActivity.class, "sid", "g_project");
        assertEquals("Project team", activity.groupNameTv.getText().toString());
        assertEquals(View.GONE, activity.departGroupTip.getVisibility());
        // The chat button is expected to set RESULT_OK with the group's sid in the result intent.
        activity.startToGroupchatBtn.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("g_project", shadowOf(activity).getResultIntent().getStringExtra("sid"));

        // the owner cannot quit his own group
        GroupJoinActivity owner = start(GroupJoinActivity.class, "sid", "g_project");
        owner.quitOrApplyBtn.performClick();
        // Idling lets the failed quit come back and post its toast before the toast is read.
        idle();
        assertEquals(owner.getString(R.string.p_session_group_quit_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberQuitsAndMayApplyAgain() {
        GroupJoinActivity activity = start(GroupJoinActivity.class, "sid", "g_rnd");
        assertEquals(View.VISIBLE, activity.departGroupTip.getVisibility());
        assertEquals(activity.getString(R.string.p_session_group_quit), activity.quitOrApplyBtn.getText().toString());
        activity.quitOrApplyBtn.performClick();
        // Waits until the button text changes from quit to apply, which shows that the quit went
        // through; after that, the chat button is hidden.
        await(() -> activity.getString(R.string.p_session_group_apply).equals(activity.quitOrApplyBtn.getText().toString()));
        assertEquals(View.GONE, activity.startToGroupchatBtn.getVisibility());
    }

    @Test
    public void nonMemberApplyReachesTheOwnersNotices() {
        GroupJoinActivity activity = start(GroupJoinActivity.class, "sid", "g_running");
        assertEquals(View.GONE, activity.startToGroupchatBtn.getVisibility());
        activity.quitOrApplyBtn.performClick();
        await(() -> activity.getString(R.string.p_session_group_apply_sent).equals(ShadowToast.getTextOfLatestToast()));
        // Takes the first entry of the group_notice list, expecting it to be the application just
        // sent, from zhangsan and still pending.
        IMMessage notice = MessageManagerHolder.get().queryNotices("group_notice").get(0);
        assertEquals("zhangsan", notice.getFId());
        assertEquals(IMMessage.NOTICE_PENDING, notice.getNoticeState());
    }
}
