/*
 * Runs ChooseActivity's two flows end to end on the ImServer sample data, which is reset before
 * each test. The first invites new people to g_project from its member screen; the second sends my
 * QR card to one contact. In each flow the opener's started Intent is captured and a
 * ChooseActivity is built from it. Rows are tapped by their shown name, and confirmation goes
 * through the toolbar item, whose title carries the number of new picks. The results are then
 * checked on the server's member list or in the stored messages.
 */
package com.drarezo.contacts.choose;

import static com.drarezo.session.GroupScreens.await;
import static com.drarezo.session.GroupScreens.idle;
import static com.drarezo.session.GroupScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.server.ImServer;
import com.drarezo.me.activity.MyQrCodeActivity;
import com.drarezo.session.activity.GroupMemberActivity;
import com.midea.fragment.McShareDialogFragment;
import com.midea.model.GroupMemberSortModel;
import com.midea.smart.community.R;

import im.group.api.GroupApplyApi;
import im.sdk.core.api.managers.MessageManagerHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The chooser's two jobs from their starts on the sample server (zhangsan is me): inviting to
 * g_project (zhangsan, lisi, wangwu, zhaoliu) from its member screen, and sending my QR card.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseActivityTest {

    @Before
    public void setUp() {
        // Clears any invite or message left by another test.
        ImServer.reset();
    }

    /** Opens the chooser the opener started, once its users are listed. */
    private static ChooseActivity chooser(Activity opener) {
        // Waits for the opener to start something, then takes that Intent so it is not seen again.
        await(() -> shadowOf(opener).peekNextStartedActivity() != null);
        Intent intent = shadowOf(opener).getNextStartedActivity();
        ChooseActivity chooser = Robolectric.buildActivity(ChooseActivity.class, intent).setup().get();
        // Waits until all six contact rows are laid out, since tap searches only laid-out rows.
        await(() -> chooser.recyclerView.getChildCount() == 6);
        return chooser;
    }

    private static CheckBox tap(ChooseActivity chooser, String name) {
        for (int i = 0; i < chooser.recyclerView.getChildCount(); i++) {
            View row = chooser.recyclerView.getChildAt(i);
            // Matches a row by its name text, clicks it, lets the click be handled, and returns
            // that row's checkbox.
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name)) {
                row.performClick();
                idle();
                return row(chooser, i);
            }
        }
        // Thrown when no laid-out row shows the name.
        throw new AssertionError("no row " + name);
    }

    private static CheckBox row(ChooseActivity chooser, int position) {
        return chooser.recyclerView.getChildAt(position).findViewById(R.id.checkbox);
    }

    private static String confirm(ChooseActivity chooser) {
        // The title is read before the item is selected, so it shows the count at the moment of
        // confirming.
        String title = chooser.getToolbar().getMenu().findItem(R.id.action_choose_confirm).getTitle().toString();
        chooser.onOptionsItemSelected(chooser.getToolbar().getMenu().findItem(R.id.action_choose_confirm));
        idle();
        return title;
    }

    @Test
    public void invitesNewPicksToTheGroup() {
        // Opened on g_project in mode 2, the mode in which this sheet offers invite.
        GroupMemberActivity members = start(GroupMemberActivity.class, "sid", "g_project", "mode", 2);
        members.onOptionsItemSelected(members.getToolbar().getMenu().findItem(com.drarezo.imres.R.id.action_manage));
        idle();
        RecyclerView options = (RecyclerView) members.manageSheet.getView();
        options.getChildAt(1).performClick(); // the owner's sheet: set managers, invite, delete
        ChooseActivity chooser = chooser(members);

        // a member the group already has stays picked, and confirming with no new pick does nothing
        assertTrue(tap(chooser, "Li Si").isChecked());
        assertFalse(row(chooser, 1).isEnabled());
        assertEquals("OK (0)", confirm(chooser));
        assertFalse(chooser.isFinishing());

        // The one new pick is confirmed, and the server lists sunqi after the four existing
        // members.
        assertTrue(tap(chooser, "Sun Qi").isChecked());
        assertEquals("OK (1)", confirm(chooser));
        await(chooser::isFinishing);
        List<String> accounts = new ArrayList<>();
        for (Member member : GroupApplyApi.getInstance().getMembers("g_project")) {
            accounts.add(member.getAccount());
        }
        assertEquals("[zhangsan, lisi, wangwu, zhaoliu, sunqi]", accounts.toString());
        // Waits for the member screen's own list to show sunqi, so the opener refreshes after the
        // chooser closes.
        await(() -> {
            for (GroupMemberSortModel model : members.adapter.getSortModels()) {
                if (model.getMember().getAccount().equals("sunqi")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void sendsMyCardToTheOneContactPicked() {
        MyQrCodeActivity card = Robolectric.buildActivity(MyQrCodeActivity.class,
                new Intent().putExtra("uid", "zhangsan").putExtra("appkey", "community")).setup().get();
        // Waits for the QR image to load before sharing it.
        await(() -> card.qrcodeView.getDrawable() != null);
        card.shareBtn.performClick();
        idle();
        McShareDialogFragment share = (McShareDialogFragment) card.getSupportFragmentManager()
                .findFragmentByTag("McShareDialogFragment");
        ((AlertDialog) share.getDialog()).getListView().performItemClick(null, 0, 0);
        ChooseActivity chooser = chooser(card);

        // Picking Wang Wu clears the Li Si pick, so the count stays at one.
        tap(chooser, "Li Si");
        assertTrue(tap(chooser, "Wang Wu").isChecked());
        assertFalse(row(chooser, 1).isChecked());
        assertEquals("OK (1)", confirm(chooser));
        await(chooser::isFinishing);
        // Only the contact picked last gets a message: one from zhangsan whose body contains the
        // QR_CODE_PATH the chooser was started with.
        assertEquals(0, MessageManagerHolder.get().queryMessages("lisi").size());
        List<IMMessage> chat = MessageManagerHolder.get().queryMessages("wangwu");
        assertEquals(1, chat.size());
        assertEquals("zhangsan", chat.get(0).getFId());
        assertTrue(chat.get(0).getBody(), chat.get(0).getBody().contains(
                chooser.getIntent().getStringExtra(ChooseActivity.QR_CODE_PATH)));
    }
}
