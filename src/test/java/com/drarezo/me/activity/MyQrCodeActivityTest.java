/*
 * Drives the QR card screen through Robolectric, passing the uid (and in some tests an app key and
 * department) in the intent, and waits with MeScreens.waitUntil until background work has posted
 * the QR image. The card test decodes the shown bitmap with ZXing and compares the whole vCard
 * text. The save tests check the toast, the log and the app's external pictures folder. The share
 * tests open the share dialog, click an item and inspect the intent the activity starts. Each test
 * starts from a fresh IM server, and RxJava hooks set by a test are cleared after it.
 */
package com.drarezo.me.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.im.server.ImServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.midea.fragment.McShareDialogFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * My QR card for "zhangsan" of the sample data: the card shown, saving it to the pictures, and
 * sharing it to a platform and to a Mission contact.
 */
@RunWith(RobolectricTestRunner.class)
public class MyQrCodeActivityTest {

    @Before
    public void setUp() {
        // Resets the IM server so that users and the offline flag set by an earlier test do not
        // carry over.
        ImServer.reset();
    }

    @After
    public void tearDown() {
        // Drops any io-scheduler or error handler a test installed, since RxJavaPlugins hooks are
        // global and would otherwise affect the next test.
        RxJavaPlugins.reset();
    }

    /**
     * Returns only once the QR view holds a drawable, so callers can press save or share without
     * racing the generation; the assertTrue fails the test if that takes longer than about 5 s.
     */
    private MyQrCodeActivity start() throws Exception {
        Intent intent = new Intent().putExtra("uid", "zhangsan").putExtra("appkey", "community")
                .putExtra("deptId", "rnd");
        MyQrCodeActivity activity = Robolectric.buildActivity(MyQrCodeActivity.class, intent).setup().get();
        assertTrue(MeScreens.waitUntil(() -> activity.qrcodeView.getDrawable() != null));
        return activity;
    }

    /**
     * File.listFiles returns null when the folder does not exist or cannot be read, so that case
     * counts as zero files.
     */
    private static File[] pictures() {
        File[] files = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        return files != null ? files : new File[0];
    }

    @Test
    public void showsNameAvatarAndVcardQrOfTheUser() throws Exception {
        MyQrCodeActivity activity = start();
        assertEquals("Zhang San", activity.name.getText().toString());
        assertNotNull(activity.icon.getDrawable());

        // Copies the drawable's pixels into an ARGB array, row by row with the bitmap width as
        // stride, which is the form RGBLuminanceSource takes; HybridBinarizer then turns it into
        // the black-and-white matrix that QRCodeReader decodes.
        Bitmap qr = ((BitmapDrawable) activity.qrcodeView.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String vcard = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The expected text is the whole payload, including line breaks and field order, so any
        // change to the fields or their order in the encoded card fails here.
        assertEquals("BEGIN:VCARD\nVERSION:3.0\nFN:张三\nORG:R&D\nTITLE:Engineer\nTEL;TYPE=WORK:020-5550101\n"
                + "TEL;TYPE=CELL:13800000001\nEMAIL:zhangsan@example.com\n"
                + "NOTE:com.midea.smart.community#chat#zhangsan\nEND:VCARD", vcard);
    }

    @Test
    public void saveBeforeTheQrExistsAsksToWait() {
        // Must run before the activity is built: Schedulers.io() then hands out a TestScheduler
        // that is never advanced, so work the activity puts on io never runs and the QR is still
        // missing when save is clicked.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> new TestScheduler());
        MyQrCodeActivity activity = Robolectric.buildActivity(MyQrCodeActivity.class,
                new Intent().putExtra("uid", "zhangsan")).setup().get();
        activity.saveBtn.performClick();
        assertEquals("Please wait until the QR code is ready", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWithPermissionPutsTheCardImageInThePictures() throws Exception {
        // Granting the storage permission up front lets the save go through; the permission-less
        // test below depends on its absence.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyQrCodeActivity activity = start();
        activity.saveBtn.performClick();
        assertTrue(MeScreens.waitUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        File[] saved = pictures();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().endsWith(".jpg"));
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void saveWithoutPermissionOnlyLogsTheRefusal() throws Exception {
        List<Throwable> unhandled = new ArrayList<>();
        // Collects errors RxJava could not deliver instead of letting them crash the thread, so
        // the test can assert that none occurred.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        MyQrCodeActivity activity = start();
        activity.saveBtn.performClick();
        // Waits for the error entry under the MLog tag; the message is matched as the code logs
        // it.
        assertTrue(MeScreens.waitUntil(() -> ShadowLog.getLogsForTag("MLog").stream()
                .anyMatch(log -> log.type == Log.ERROR && log.msg.contains("permisssion denied"))));
        // Gives any work still in flight after the log 200 ms plus a main-looper pass, so a late
        // toast, file or stray error would show up before the assertions below.
        Thread.sleep(200);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), unhandled);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, pictures().length);
    }

    @Test
    public void failedUserLoadIsOnlyLogged() throws Exception {
        List<Throwable> unhandled = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(unhandled::add);
        // Set before the activity is built so that its first user load fails; the wait below ends
        // either on the expected log line or as soon as an error reaches the handler, so a wrong
        // outcome fails fast instead of after the full timeout.
        ImServer.get().setOffline(true);
        Robolectric.buildActivity(MyQrCodeActivity.class, new Intent().putExtra("uid", "zhangsan")).setup();
        assertTrue(MeScreens.waitUntil(() -> !unhandled.isEmpty() || ShadowLog.getLogsForTag("MLog").stream()
                .anyMatch(log -> log.type == Log.ERROR && log.msg.contains("No connection"))));
        assertEquals(Collections.emptyList(), unhandled);
    }

    /**
     * Item is the row position in the share dialog's list, also passed as its id; here 0 leads to
     * the contacts chooser and 1 to the system chooser. Idling after the share click lets the
     * dialog fragment commit so that it can be found by its tag.
     */
    private Intent pick(MyQrCodeActivity activity, int item) throws Exception {
        activity.shareBtn.performClick();
        shadowOf(activity.getMainLooper()).idle();
        McShareDialogFragment dialog = (McShareDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("McShareDialogFragment");
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, item, item);
        // peek leaves the intent in place and get removes it, so polling with peek and returning
        // with get hands over the started intent exactly once.
        assertTrue(MeScreens.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shareToWeChatSendsTheCardImage() throws Exception {
        MyQrCodeActivity activity = start();
        Intent chooser = pick(activity, 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The stream extra is read as a file path; the name is the uid's String.hashCode plus
        // .jpg, and since hashCode can be negative the name may begin with a minus sign.
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("zhangsan".hashCode() + ".jpg", image.getName());
        assertTrue(image.length() > 0);
    }

    @Test
    public void shareToMissionOpensTheChooserForOneContactWithTheImage() throws Exception {
        MyQrCodeActivity activity = start();
        Intent intent = pick(activity, 0);
        assertEquals(ChooseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(7, intent.getIntExtra(ChooseActivity.ACTION_TYPE, 0));
        assertTrue(intent.getBooleanExtra(ChooseActivity.SUPPORT_CUSTOMER_TITLE, false));
        assertTrue(intent.getBooleanExtra(ChooseActivity.IS_SINGLE, false));
        // The QR path extra must point at an image file that has already been written with
        // content.
        assertTrue(new File(intent.getStringExtra(ChooseActivity.QR_CODE_PATH)).length() > 0);
        // Building the chooser from the captured intent checks that it opens with these extras.
        Activity chooser = Robolectric.buildActivity(ChooseActivity.class, intent).setup().get();
        assertEquals("Choose contacts", chooser.getTitle().toString());
    }
}
