/*
 * Tests the status screen: MyStateActivity gets the current text through the STATE extra, shows it
 * in the edit box with a length counter, fills the box when a label is clicked, and on the save
 * menu item sends changed text to the IM server. The test subscribes itself to the default
 * EventBus to collect SignatureEvents, and reads the saved signature back from the server for
 * zhangsan.
 */
package com.drarezo.me.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import butterknife.internal.DebouncingOnClickListener;

import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.server.ImServer;
import com.drarezo.me.events.SignatureEvent;
import com.midea.smart.community.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * My status: the counter, the labels, and saving to the server stand-in (user "zhangsan" of the
 * sample data, whose signature is "Working").
 */
@RunWith(RobolectricTestRunner.class)
public class MyStateActivityTest {

    /**
     * Filled by onSignature while the test is registered; JUnit creates a new test instance, and
     * so a new list, for each test method.
     */
    private final List<SignatureEvent> events = new ArrayList<>();

    @Subscribe
    public void onSignature(SignatureEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        ImServer.reset();
        // ButterKnife turns clicks back on from the main looper, which is reset between tests
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // Registration needs the public @Subscribe method above; tearDown unregisters the instance
        // because the default bus is static and would keep delivering to old test instances.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private MyStateActivity start(String state) {
        Intent intent = new Intent().putExtra(MyStateActivity.STATE, state);
        return Robolectric.buildActivity(MyStateActivity.class, intent).setup().get();
    }

    /**
     * Reads zhangsan's signature as stored on the server, not what the screen shows.
     */
    private String signature() {
        return ImServer.get().user("zhangsan", null).getSignature();
    }

    @Test
    public void counterShowsLengthInA06AndLimitInM08AndFollowsEdits() {
        MyStateActivity activity = start("Busy");
        assertEquals("Busy", activity.chatEditText.getText().toString());
        Spanned counter = (Spanned) activity.stateSizeTV.getText();
        assertEquals("4/50", counter.toString());
        ForegroundColorSpan[] spans = counter.getSpans(0, counter.length(), ForegroundColorSpan.class);
        // Two colour spans are expected: the first covers the length and the second the limit, so
        // in "4/50" A06 colours "4" and M08 colours "50".
        assertEquals(2, spans.length);
        assertEquals(ContextCompat.getColor(activity, R.color.A06), spans[0].getForegroundColor());
        assertEquals("4", counter.subSequence(counter.getSpanStart(spans[0]), counter.getSpanEnd(spans[0])).toString());
        assertEquals(ContextCompat.getColor(activity, R.color.M08), spans[1].getForegroundColor());
        assertEquals("50", counter.subSequence(counter.getSpanStart(spans[1]), counter.getSpanEnd(spans[1])).toString());

        // Appending " today" adds 6 characters to the 4 of "Busy", so the counter follows the text
        // to 10/50 without any waiting.
        activity.chatEditText.append(" today");
        assertEquals("10/50", activity.stateSizeTV.getText().toString());
    }

    @Test
    public void labelPutsItsTextWithEmojiInTheBox() {
        MyStateActivity activity = start(null);
        assertEquals("0/50", activity.stateSizeTV.getText().toString());
        activity.state_vacation.performClick();
        // The label text has 11 characters and the two escapes form one surrogate pair, so the
        // counter, which counts UTF-16 units, reads 13; the cursor is expected at the end of the
        // box.
        assertEquals("On vacation\uD83D\uDC2C", activity.chatEditText.getText().toString());
        assertEquals(activity.chatEditText.length(), activity.chatEditText.getSelectionStart());
        assertEquals("13/50", activity.stateSizeTV.getText().toString());
    }

    @Test
    public void saveSendsChangedTextThenToastsPostsEventAndCloses() throws Exception {
        MyStateActivity activity = start("Working");
        // Clicking a label replaces "Working", so the text differs and the save goes to the
        // server; waiting for isFinishing covers the background save before the toast and the
        // event are checked.
        activity.state_meet.performClick();
        shadowOf(activity).clickMenuItem(R.id.my_state_save);
        assertTrue(MeScreens.waitUntil(activity::isFinishing));
        assertEquals("In a meeting\uD83D\uDCD2", signature());
        assertEquals("Status saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, events.size());
        assertEquals("In a meeting\uD83D\uDCD2", events.get(0).getSignature());
    }

    @Test
    public void saveOfUnchangedTextJustCloses() {
        MyStateActivity activity = start("Working");
        // The text still equals the STATE extra, so the save closes at once: no wait is needed and
        // no toast or event is expected.
        shadowOf(activity).clickMenuItem(R.id.my_state_save);
        assertTrue(activity.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(events.isEmpty());
    }

    @Test
    public void failedSaveShowsTheErrorAndStays() throws Exception {
        // Set before the screen starts so that the save request fails with the not-logged-in
        // status; the text is changed to "Away" so the save reaches the server instead of closing
        // unchanged.
        ImServer.get().setStatus(StatusCode.UNLOGIN);
        MyStateActivity activity = start("Working");
        activity.chatEditText.setText("Away");
        shadowOf(activity).clickMenuItem(R.id.my_state_save);
        assertTrue(MeScreens.waitUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals("Not logged in", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After the failure, the stored signature and the event list are both unchanged.
        assertEquals("Working", signature());
        assertTrue(events.isEmpty());
    }
}
