/*
 * Drives the group notice screen under Robolectric against ImServer, which is reset before each
 * test so every case starts from the same notices. Each test opens the screen through start, which
 * runs the activity to resumed and then polls with waitFor until the adapter has rows, because the
 * notices arrive from another thread and reach the screen through the main looper. The helpers row
 * and text read the bound row views. isMember asks the server directly, so accept and reject are
 * checked against server membership as well as against what the rows show.
 */
package com.drarezo.session.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.drarezo.im.api.model.Member;
import com.drarezo.im.server.ImServer;
import com.drarezo.session.events.SessionHasReadEvent;
import com.midea.smart.community.R;
import com.midea.type.MainFromType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The notice screen on the IM stand-in's sample data: the notices of "group_notice" (sunqi and
 * zhouba ask to join g_project, owned by the current user zhangsan; an accepted one for g_lunch).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupNoticeActivityTest {

    @Before
    public void setUp() {
        // Clears what a previous test changed, such as an accepted notice, so the accept test
        // cannot find sunqi already a member.
        ImServer.reset();
    }

    private static GroupNoticeActivity start(GroupNoticeActivity.IntentBuilder builder) {
        // setup() takes the activity through create, start, resume and visible with the built
        // intent. Because start only returns once rows exist, tests may call row(activity, n)
        // right away, and a screen with no notices fails here with "timed out".
        GroupNoticeActivity activity = Robolectric.buildActivity(GroupNoticeActivity.class, builder.get()).setup().get();
        waitFor(() -> activity.adapter.getItemCount() > 0);
        return activity;
    }

    /** Lets the IO thread answer and the main looper deliver, up to five seconds. */
    private static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time because the answer comes from a real thread, not from
        // the looper. Idling once before the loop delivers an answer that is already posted
        // without any sleep.
        long end = System.currentTimeMillis() + 5000;
        ShadowLooper.idleMainLooper();
        // Each round sleeps 10 ms and idles again, so work posted meanwhile is run before the
        // condition is tested again.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            SystemClock.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The condition is checked once more after the loop so that running out of time fails the
        // test instead of returning quietly.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static View row(GroupNoticeActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a position that has no bound holder,
        // so this throws for a row that is not laid out. The tests use only positions 0 to 2.
        return activity.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean isMember(String sid, String uid) {
        // Linear scan of the session's members that returns true on the first account equal to
        // uid. The match is exact because it uses equals.
        for (Member member : ImServer.get().members(sid)) {
            if (member.getAccount().equals(uid)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listsTheNoticesOfTheSessionNewestFirst() {
        GroupNoticeActivity activity = start(GroupNoticeActivity.intent(RuntimeEnvironment.getApplication()).sid("group_notice"));
        assertEquals("Group notices", activity.getTitle().toString());
        // Three rows. Row 0 is sunqi's pending application, so its accept button shows. Row 2 is
        // the one already accepted, so its buttons are hidden and its state label reads Accepted.
        assertEquals(3, activity.adapter.getItemCount());
        View first = row(activity, 0);
        assertEquals("孙七", text(first, R.id.notice_name));
        assertEquals("asks to join Project team", text(first, R.id.notice_desc));
        assertEquals(View.VISIBLE, first.findViewById(R.id.notice_accept).getVisibility());
        View accepted = row(activity, 2);
        assertEquals(View.GONE, accepted.findViewById(R.id.notice_accept).getVisibility());
        assertEquals("Accepted", text(accepted, R.id.notice_state));
    }

    @Test
    public void acceptAddsTheApplicantAndRejectDoesNotAndTheRowsShowIt() {
        GroupNoticeActivity activity = start(GroupNoticeActivity.intent(RuntimeEnvironment.getApplication()).sid("group_notice"));
        // The accept goes to the server off the main thread, so the row is rebound only later.
        // Reading it before waitFor sees the state label would still show the pending row.
        row(activity, 0).findViewById(R.id.notice_accept).performClick();
        waitFor(() -> row(activity, 0).findViewById(R.id.notice_state).getVisibility() == View.VISIBLE);
        assertEquals("Accepted", text(row(activity, 0), R.id.notice_state));
        assertTrue(isMember("g_project", "sunqi"));

        // Row 1 is zhouba's application to g_project. Rejecting it must show "Rejected", hide the
        // reject button and leave zhouba outside the group.
        row(activity, 1).findViewById(R.id.notice_reject).performClick();
        waitFor(() -> row(activity, 1).findViewById(R.id.notice_state).getVisibility() == View.VISIBLE);
        assertEquals("Rejected", text(row(activity, 1), R.id.notice_state));
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.notice_reject).getVisibility());
        assertTrue(!isMember("g_project", "zhouba"));
    }

    @Test
    public void pullingDownPastTheTriggerReloadsTheWholeList() {
        GroupNoticeActivity activity = start(GroupNoticeActivity.intent(RuntimeEnvironment.getApplication()).sid("group_notice"));
        // Keeps the old list reference so the reload can be detected by identity. waitFor on !=
        // needs the screen to put a new list in messageList rather than refill the old one.
        List<?> before = activity.messageList;
        // The first child of refreshLayout is used as the header TextView, whose text follows the
        // pull state.
        View header = activity.refreshLayout.getChildAt(0);
        RecyclerView list = activity.mRecyclerView;
        long t = SystemClock.uptimeMillis();
        // Drag distances are scaled by density so they are 20 dp and then 100 dp on any test
        // display. The first move starts the drag. After the second move the header must read
        // "Release to refresh", so 100 dp is past the trigger.
        float density = activity.getResources().getDisplayMetrics().density;
        // All events share downTime t and are 10 ms apart, starting 10 px down at x 50.
        activity.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        activity.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 10 + 20 * density, 0));
        activity.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 10 + 100 * density, 0));
        assertEquals("Release to refresh", ((TextView) header).getText().toString());
        // Releasing past the trigger starts the reload and switches the header to "Refreshing…".
        activity.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 10 + 100 * density, 0));
        assertEquals("Refreshing…", ((TextView) header).getText().toString());
        waitFor(() -> activity.messageList != before);
        assertNotSame(before, activity.messageList);
        // The reload brings back the same three notices. The count is read through the
        // RecyclerView's own adapter to show that the list displays the new data.
        assertEquals(3, list.getAdapter().getItemCount());
        // Advances the main looper by 600 ms so that delayed work posted after the refresh runs,
        // after which the header must be gone.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void unreadCountOfOtherSessionsShowsFromTheStartRisesCappedAndHiddenAtZero() {
        GroupNoticeActivity activity = start(GroupNoticeActivity.intent(RuntimeEnvironment.getApplication())
                .sid("group_notice").sessionUnreads(5));
        // sessionUnreads(5) in the intent makes the label show "(5)" before any server event
        // arrives.
        assertEquals(View.VISIBLE, activity.unReadView.getVisibility());
        assertEquals("(5)", activity.unReadView.getText().toString());
        // a message of another session arrives: the server counts g_project 5, lisi 1, wangwu 1
        ImServer.get().receive("wangwu", "Lunch?");
        // 5 plus the one new message would give (6). Waiting for (7) shows the label is replaced
        // by the server's total across the other sessions, not incremented from the intent value.
        waitFor(() -> "(7)".equals(activity.unReadView.getText().toString()));
        // updateLeftUnread is static and takes the activity. 150 is capped to "(99+)", and 0 hides
        // the label instead of printing "(0)".
        GroupNoticeActivity.updateLeftUnread(activity, 150);
        assertEquals("(99+)", activity.unReadView.getText().toString());
        GroupNoticeActivity.updateLeftUnread(activity, 0);
        assertEquals(View.GONE, activity.unReadView.getVisibility());
    }

    /**
     * Collects one SessionHasReadEvent so the test thread can block on latch. unread starts at -1,
     * so a missing event cannot look like a count of 0.
     */
    public static class ReadEvents {
        final CountDownLatch latch = new CountDownLatch(1);
        int unread = -1;

        @Subscribe
        public void onEvent(SessionHasReadEvent event) {
            // The count is stored before countDown, so once await returns on the test thread the
            // field holds the event's value.
            unread = event.unread;
            latch.countDown();
        }
    }

    @Test
    public void openedFromANotificationPostsTheSessionsReadState() throws InterruptedException {
        ReadEvents events = new ReadEvents();
        // Registered before the screen starts so an event posted during create is not missed. The
        // finally block unregisters it so the default bus does not keep this subscriber for later
        // tests when an assertion fails.
        EventBus.getDefault().register(events);
        try {
            start(GroupNoticeActivity.intent(RuntimeEnvironment.getApplication())
                    .sid("group_notice").from(MainFromType.NOTIFICATION));
            assertTrue(events.latch.await(5, TimeUnit.SECONDS));
            // A screen opened from a notification must post the session's read state, with unread
            // 2 for group_notice.
            assertEquals(2, events.unread);
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }
}
