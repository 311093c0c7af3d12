/*
 * Drives the rename screen by typing into its name field and invoking the save menu item, then
 * checks toasts, the name stored on ImServer and whether the screen finished. Server login status
 * and the offline flag are set between saves to steer each branch. The RxJava error handler
 * installed in one test is reset after every test so it cannot catch another case's errors.
 */
package com.drarezo.session.setting;

import static com.drarezo.session.GroupScreens.await;
import static com.drarezo.session.GroupScreens.idle;
import static com.drarezo.session.GroupScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.server.ImServer;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Renaming a group: blank, unchanged, offline and saved names. */
@RunWith(RobolectricTestRunner.class)
public class GroupNameActivityTest {

    @Before
    public void setUp() {
        ImServer.reset();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static void save(GroupNameActivity activity, String name) {
        // Sets the text, then calls onOptionsItemSelected directly with the save item. idle runs
        // what was posted to the main looper, so any toast is already shown on return.
        activity.groupNameET.setText(name);
        activity.onOptionsItemSelected(activity.getToolbar().getMenu().findItem(com.drarezo.imres.R.id.action_group_setting_save));
        idle();
    }

    @Test
    public void savesANewNameOnlyWhenLoggedIn() {
        GroupNameActivity activity = start(GroupNameActivity.class, "sid", "g_project");
        assertEquals("Project team", activity.groupNameET.getText().toString());
        // onClear ignores its view argument here, and it must empty the field.
        activity.onClear(null);
        assertEquals("", activity.groupNameET.getText().toString());

        // A name of spaces counts as blank and brings the prompt to enter a name.
        save(activity, "  ");
        assertEquals(activity.getString(com.drarezo.imres.R.string.p_session_group_edit_input_name), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts lets the next check prove that saving the unchanged name shows none
        // and keeps the screen open.
        ShadowToast.reset();
        save(activity, "Project team");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // While not logged in, saving shows the network-unavailable toast and the server keeps the
        // old name.
        ImServer.get().setStatus(StatusCode.UNLOGIN);
        save(activity, "Release team");
        assertEquals(activity.getString(com.drarezo.imres.R.string.mc_tip_net_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals("Project team", ImServer.get().team("g_project").getName());

        ImServer.get().setStatus(StatusCode.LOGIN_SUCCESS);
        // Once logged in again, the save goes through, the screen finishes and the server holds
        // the new name.
        save(activity, "Release team");
        await(activity::isFinishing);
        assertEquals("Release team", ImServer.get().team("g_project").getName());
    }

    @Test
    public void failedFetchOrSaveIsOnlyLogged() {
        List<Throwable> unhandled = new ArrayList<>();
        // Catches any error RxJava would send to its global handler. An empty list at the end
        // shows that the failed fetch and save were handled inside the streams.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        GroupNameActivity activity = start(GroupNameActivity.class, "sid", "g_project");
        ImServer.get().setOffline(true);
        save(activity, "Release team");
        // A second screen started while offline covers a failing initial fetch as well as a
        // failing save.
        save(start(GroupNameActivity.class, "sid", "g_project"), "Release team");
        assertEquals("[]", unhandled.toString());
        assertFalse(activity.isFinishing());
    }
}
