/*
 * Drives GroupMemberActivity through its mode extra (1 for picking @ targets, 2 for the plain list
 * with the manage menu, 4 for transfer, 5 for setting managers) and checks both the screen and the
 * server. Helpers open the screen, tap rows by name, search, and pick options from the manage
 * sheet, each followed by idling so that background results and team events arrive. Changes are
 * confirmed through GroupApplyApi's member list, read as roles. Some tests change the server
 * directly with GroupApplyApi to check how an open screen follows team events.
 */
package com.drarezo.session.activity;

import static com.drarezo.session.GroupScreens.await;
import static com.drarezo.session.GroupScreens.idle;
import static com.drarezo.session.GroupScreens.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.server.ImServer;
import com.midea.adapter.GroupMemberAdapter.EditMode;
import com.midea.model.GroupMemberSortModel;
import com.midea.smart.community.R;

import im.group.api.GroupApplyApi;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The member screen's five modes on the sample server: zhangsan (me) owns g_project (lisi
 * manages it; wangwu and zhaoliu are members), manages g_lunch and is a plain member of g_rnd.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberActivityTest {

    @Before
    public void setUp() {
        // Tests change members and roles, so the sample server is restored first.
        ImServer.reset();
    }

    @After
    public void tearDown() {
        // Removes the error handler set in failedRequestsAreOnlyLogged.
        RxJavaPlugins.reset();
    }

    private static GroupMemberActivity open(String sid, int mode) {
        // The mode is passed as an Integer, so GroupScreens.start stores it as an int extra.
        return start(GroupMemberActivity.class, "sid", sid, "mode", mode);
    }

    /**
     * Names come in the adapter's current order, so after a search they hold only the matches.
     */
    private static List<String> names(GroupMemberActivity activity) {
        List<String> names = new ArrayList<>();
        for (GroupMemberSortModel model : activity.adapter.getSortModels()) {
            names.add(model.getSortModel().getName());
        }
        return names;
    }

    /** Taps the row of the member shown under this name. */
    private static void tap(GroupMemberActivity activity, String name) {
        int position = names(activity).indexOf(name);
        activity.adapter.getView(position, null, activity.stickyListHeadersListView.getWrappedList()).performClick();
        idle();
    }

    private static void search(GroupMemberActivity activity, String key) {
        // The editor action imitates the keyboard's search key once the text is set.
        activity.searchTv.setText(key);
        activity.searchTv.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    private static MenuItem menu(GroupMemberActivity activity, int id) {
        // Idles first so that the toolbar menu reflects the role loaded in the background;
        // findItem returns null when the item is absent, which rolesDecideMenuRowsAndPicks depends
        // on.
        idle();
        return activity.getToolbar().getMenu().findItem(id);
    }

    private static void choose(GroupMemberActivity activity, int option) {
        // Opens the manage sheet through the options handler, then clicks the row whose text
        // equals the given string resource; only rows the RecyclerView has laid out as children
        // are searched.
        activity.onOptionsItemSelected(menu(activity, com.drarezo.imres.R.id.action_manage));
        idle();
        RecyclerView options = (RecyclerView) activity.manageSheet.getView();
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView view = (TextView) options.getChildAt(i);
            if (view.getText().toString().equals(activity.getString(option))) {
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no option " + activity.getString(option));
    }

    /**
     * Null means the account is no longer a member; owner is checked before manager.
     */
    private static String role(String sid, String uid) {
        for (Member member : GroupApplyApi.getInstance().getMembers(sid)) {
            if (member.getAccount().equals(uid)) {
                return member.isOwner() ? "owner" : member.isManager() ? "manager" : "member";
            }
        }
        return null;
    }

    @Test
    public void membersAreIndexedSearchedAndOpenTheCard() {
        GroupMemberActivity activity = open("g_project", 2);
        // The order follows the sidebar's letters, with both Z names under Z.
        assertEquals("[李四, 王五, 张三, 赵六]", names(activity).toString());

        // the sidebar holds L, W, Z: touching its middle picks W and shows it
        activity.sidebar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 10, activity.sidebar.getHeight() / 2f, 0));
        assertEquals("W", activity.dialogTv.getText().toString());
        assertEquals(View.VISIBLE, activity.dialogTv.getVisibility());

        // each search looks through all members, not through the last results
        search(activity, "王");
        assertEquals("[王五]", names(activity).toString());
        search(activity, "李");
        assertEquals("[李四]", names(activity).toString());
        // A key that matches no member shows the empty layout.
        search(activity, "nobody");
        assertEquals(View.VISIBLE, activity.emptyLayout.getVisibility());
        // Clearing the text brings the full list back, and the wait covers the reload through the
        // idle loop.
        activity.searchTv.setText("");
        await(() -> names(activity).size() == 4);
        assertEquals(View.GONE, activity.emptyLayout.getVisibility());

        tap(activity, "李四");
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(V5VCardActivity.class.getName(), card.getComponent().getClassName());
        // Tapping a member in mode 2 opens the vCard with that member's account and the app key.
        assertEquals("lisi", card.getStringExtra("uid"));
        assertEquals("community", card.getStringExtra("appkey"));

        // on a long list, a letter brings its first member to the top, below the sticky header
        for (char c = 'A'; c <= 'Z'; c++) {
            // Adds two accounts per letter, A1 and A2 through Z1 and Z2, 52 in all, so that the
            // list is long enough to scroll.
            GroupApplyApi.getInstance().applyJoin("g_lunch", c + "1", "community", c + "1");
            GroupApplyApi.getInstance().applyJoin("g_lunch", c + "2", "community", c + "2");
        }
        GroupMemberActivity lunch = open("g_lunch", 2);
        lunch.sidebar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 10, lunch.sidebar.getHeight() / 2f, 0));
        // Idling lets the scroll to the picked letter finish.
        idle();
        View top = lunch.stickyListHeadersListView.getWrappedList().getChildAt(0);
        // Whatever letter the touch picked, the first visible row must be that letter's first
        // account; for example, W1 when W is shown.
        assertEquals(lunch.dialogTv.getText() + "1", ((TextView) top.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void atModeReturnsThePicks() {
        GroupMemberActivity activity = open("g_project", 1);
        // In mode 1 the confirm bar is shown, and OK stays disabled until something is picked.
        assertEquals(View.VISIBLE, activity.confirmLayout.getVisibility());
        assertFalse(activity.ok.isEnabled());
        // Tapping one's own row only shows a toast and adds no pick, so the next two taps leave
        // two picks.
        tap(activity, "张三");
        assertEquals(activity.getString(com.drarezo.imres.R.string.mc_cannot_at_yourself), ShadowToast.getTextOfLatestToast());
        tap(activity, "王五");
        tap(activity, "李四");
        assertEquals(2, activity.chooseAdapter.getItemCount());
        activity.ok.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The uids come back in tap order, together with a JSON form of the same picks, and with
        // no all flag.
        assertArrayEquals(new String[]{"wangwu", "lisi"}, result.getStringArrayExtra("uids"));
        assertTrue(result.getStringExtra("uids_identifier_json").contains("\"account\":\"wangwu\""));
        assertFalse(result.hasExtra("all"));
    }

    @Test
    public void ownerAtAllReturnsEveryoneButMe() {
        GroupMemberActivity activity = open("g_project", 1);
        // the list refreshes on a team event: the @all row is still there once
        GroupApplyApi.getInstance().addManagers("g_project", "zhangsan", new String[]{"wangwu"});
        idle();
        // The owner's list in mode 1 has one more header than a plain member's (see
        // rolesDecideMenuRowsAndPicks).
        assertEquals(2, activity.stickyListHeadersListView.getWrappedList().getHeaderViewsCount());

        // The result lists every account except zhangsan, in the order lisi, wangwu, zhaoliu, with
        // all set to true; wangwu's new manager role does not change that.
        activity.findViewById(R.id.item_at_all).performClick();
        await(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("all", false));
        assertArrayEquals(new String[]{"lisi", "wangwu", "zhaoliu"}, result.getStringArrayExtra("uids"));
    }

    @Test
    public void ownerDeletesMembersSetsManagersAndInvites() {
        GroupMemberActivity activity = open("g_project", 2);
        choose(activity, com.drarezo.imres.R.string.p_session_group_setting_delete_member);
        assertEquals(EditMode.MEMBER_DEL, activity.adapter.getEditMode());
        // zhangsan's own row is not counted, so after two taps the button reads Delete (1), for
        // wangwu alone.
        tap(activity, "张三");
        tap(activity, "王五");
        idle();
        TextView delete = activity.getToolbar().findViewById(com.drarezo.imres.R.id.action_manage_del);
        assertEquals("Delete (1)", delete.getText().toString());
        // The delete item is invoked through onOptionsItemSelected and then confirmed in the alert
        // dialog; the removal is checked both in the list and on the server.
        activity.onOptionsItemSelected(menu(activity, com.drarezo.imres.R.id.action_manage_del));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !names(activity).contains("王五"));
        assertNull(role("g_project", "wangwu"));
        // a search after the delete no longer finds the deleted member
        search(activity, "王");
        assertEquals(View.VISIBLE, activity.emptyLayout.getVisibility());
        activity.searchTv.setText("");
        // Three names remain, and the screen has left delete mode.
        await(() -> names(activity).size() == 3);
        assertEquals(EditMode.NORMAL, activity.adapter.getEditMode());

        // a second delete with nothing picked asks for a pick
        choose(activity, com.drarezo.imres.R.string.p_session_group_setting_delete_member);
        // With no row picked, the delete item only shows a toast; the navigation button then
        // leaves delete mode.
        activity.onOptionsItemSelected(menu(activity, com.drarezo.imres.R.id.action_manage_del));
        assertEquals(activity.getString(com.drarezo.imres.R.string.p_session_group_member_select_none), ShadowToast.getTextOfLatestToast());
        activity.getNavigationButton().performClick();
        assertEquals(EditMode.NORMAL, activity.adapter.getEditMode());

        choose(activity, com.drarezo.imres.R.string.p_session_group_setting_set_manager);
        // zhaoliu is picked and saved as manager; the extra idle after the role change lets the
        // success toast post before it is read.
        tap(activity, "赵六");
        activity.onOptionsItemSelected(menu(activity, com.drarezo.imres.R.id.action_manage_save));
        await(() -> "manager".equals(role("g_project", "zhaoliu")));
        idle();
        assertEquals(activity.getString(com.drarezo.imres.R.string.p_session_group_member_manager_set_success), ShadowToast.getTextOfLatestToast());
        assertEquals(EditMode.NORMAL, activity.adapter.getEditMode());

        choose(activity, com.drarezo.imres.R.string.p_session_group_setting_invite_new);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseActivity.class.getName(), invite.getComponent().getClassName());
        // Invite starts ChooseActivity with action type 3 and the group's sid.
        assertEquals(3, invite.getIntExtra(ChooseActivity.ACTION_TYPE, 0));
        assertEquals("g_project", invite.getStringExtra(ChooseActivity.SID));
    }

    @Test
    public void transferHandsTheGroupOnAndCloses() {
        // In mode 4, tapping oneself only shows a toast; tapping another member asks for
        // confirmation, and the positive button hands ownership to wangwu and closes the screen.
        GroupMemberActivity activity = open("g_project", 4);
        tap(activity, "张三");
        assertEquals(activity.getString(com.drarezo.imres.R.string.mc_hit_can_choose_you_self), ShadowToast.getTextOfLatestToast());
        tap(activity, "王五");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
        assertEquals("owner", role("g_project", "wangwu"));
        assertEquals(activity.getString(com.drarezo.imres.R.string.p_session_group_member_transfer_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void managerModeSavesAndCloses() {
        // In mode 5, saving wangwu makes him a manager, while lisi keeps the manager role he
        // already had.
        GroupMemberActivity activity = open("g_project", 5);
        tap(activity, "王五");
        activity.onOptionsItemSelected(menu(activity, com.drarezo.imres.R.id.action_manage_save));
        await(activity::isFinishing);
        assertEquals("manager", role("g_project", "wangwu"));
        assertEquals("manager", role("g_project", "lisi"));
    }

    @Test
    public void rolesDecideMenuRowsAndPicks() {
        // a plain member: no manage menu, no @all row
        assertNull(menu(open("g_rnd", 2), com.drarezo.imres.R.id.action_manage));
        // In mode 1 a plain member's list has a single header, one fewer than the owner's, so
        // there is no @all row.
        assertEquals(1, open("g_rnd", 1).stickyListHeadersListView.getWrappedList().getHeaderViewsCount());
        // a department group has no manage menu even for its owner
        assertNull(menu(start(GroupMemberActivity.class, "sid", "g_project", "mode", 2, "isDepartGroup", true),
                com.drarezo.imres.R.id.action_manage));

        // a manager manages without setting managers, and may not pick the owner to delete
        GroupMemberActivity lunch = open("g_lunch", 2);
        // As a manager of g_lunch, zhangsan sees two options in the manage sheet; the sheet is
        // dismissed before choose opens it again.
        lunch.onOptionsItemSelected(menu(lunch, com.drarezo.imres.R.id.action_manage));
        idle();
        assertEquals(2, ((RecyclerView) lunch.manageSheet.getView()).getChildCount());
        lunch.manageSheet.dismiss();
        choose(lunch, com.drarezo.imres.R.string.p_session_group_setting_delete_member);
        // Of the two taps, only sunqi's is selected.
        tap(lunch, "李四");
        tap(lunch, "孙七");
        assertEquals("[sunqi]", accounts(lunch.adapter.getSelectedInfos()));

        // managers made elsewhere all show as managers
        GroupMemberActivity project = open("g_project", 2);
        GroupApplyApi.getInstance().addManagers("g_project", "zhangsan", new String[]{"wangwu", "zhaoliu"});
        // Indices 1 and 3 hold 王五 and 赵六 in the sorted order, so the wait checks both new managers
        // on the open screen.
        await(() -> project.adapter.getSortModels().get(1).getMember().isManager()
                && project.adapter.getSortModels().get(3).getMember().isManager());

        // a member's quit leaves the list; my quit of another group does not
        GroupApplyApi.getInstance().quit("g_rnd", "zhangsan");
        // zhangsan's quit of g_rnd must leave the g_project screen alone; after zhaoliu quits
        // g_project, the three other names remain.
        idle();
        GroupApplyApi.getInstance().quit("g_project", "zhaoliu");
        await(() -> !names(project).contains("赵六"));
        assertEquals("[李四, 王五, 张三]", names(project).toString());
    }

    @Test
    public void failedRequestsAreOnlyLogged() {
        List<Throwable> unhandled = new ArrayList<>();
        // Errors RxJava cannot deliver are collected here; the test expects none, even though
        // every request below fails with the server offline.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        GroupMemberActivity activity = open("g_project", 2);
        GroupMemberActivity transfer = open("g_project", 4);
        // Going offline after both screens have loaded makes only the delete, manager and transfer
        // requests fail.
        ImServer.get().setOffline(true);

        choose(activity, com.drarezo.imres.R.string.p_session_group_setting_delete_member);
        tap(activity, "王五");
        activity.onOptionsItemSelected(menu(activity, com.drarezo.imres.R.id.action_manage_del));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failed delete still returns the screen to normal mode, which is what this wait
        // detects.
        await(() -> activity.adapter.getEditMode() == EditMode.NORMAL);
        choose(activity, com.drarezo.imres.R.string.p_session_group_setting_set_manager);
        tap(activity, "赵六");
        activity.onOptionsItemSelected(menu(activity, com.drarezo.imres.R.id.action_manage_save));
        tap(transfer, "王五");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[]", unhandled.toString());
        // All four members remain, since the offline delete removed nobody.
        assertEquals(4, names(activity).size());
    }

    /**
     * Lists the accounts of the selected infos in their order, formatted by List.toString; for
     * example, [sunqi].
     */
    private static String accounts(List<com.drarezo.im.api.model.UserIdentifierInfo> infos) {
        List<String> accounts = new ArrayList<>();
        for (com.drarezo.im.api.model.UserIdentifierInfo info : infos) {
            accounts.add(info.getAccount());
        }
        return accounts.toString();
    }
}
