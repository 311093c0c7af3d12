/*
 * Records what a caller of the door-lock controllers receives: every status, firmware-version and
 * progress broadcast, in arrival order. await runs Robolectric's main looper so that broadcasts
 * sent from worker threads get delivered, then searches the list from a cursor. Successive awaits
 * therefore consume broadcasts in order and never return the same intent twice, while statuses
 * lists every status broadcast received, whether consumed or not. firmware writes an image file in
 * the layout the update test sends.
 */
package app.ble;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** What a caller of the door-lock controllers gets: their broadcasts, received in order. */
final class DoorLockBroadcasts extends BroadcastReceiver {

    static final String STATUS = "lope.door.ACTION_BLE_RET_STATUS";
    static final String VERSION = "lope.door.ACTION_FIRMWARE_VERSION";
    static final String PROGRESS = "lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS";

    /**
     * Filled by onReceive on the main looper, in delivery order.
     */
    final List<Intent> received = new ArrayList<>();
    /**
     * Index just past the intent await last returned; earlier entries, whether matched or skipped,
     * are never searched again.
     */
    private int next;

    DoorLockBroadcasts(Context context) {
        IntentFilter filter = new IntentFilter(STATUS);
        filter.addAction(VERSION);
        filter.addAction(PROGRESS);
        context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }

    static int status(Intent intent) {
        // Gives -1 when the intent has no status extra.
        return intent.getIntExtra("lope.door.EXTRA_STATUS", -1);
    }

    /** Runs the main looper until the next broadcast of that action and status (-1: any) arrives. */
    Intent await(String action, int status) throws InterruptedException {
        // A wall-clock deadline of 20 seconds for the whole wait.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // Runs the tasks posted to the main looper, which is where queued broadcasts reach
            // onReceive.
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = next; i < received.size(); i++) {
                Intent it = received.get(i);
                if (action.equals(it.getAction()) && (status == -1 || status(it) == status)) {
                    // Skipped entries are lost to later calls: with [STATUS 3, PROGRESS 0, STATUS
                    // 0] and next 0, await(STATUS, 0) returns index 2 and sets next to 3, so a
                    // later await(PROGRESS, 0) waits for a new intent.
                    next = i + 1;
                    return it;
                }
            }
            if (System.currentTimeMillis() > end) {
                // The message lists every status received, which shows what arrived in place of
                // the one expected.
                throw new AssertionError("no " + action + " " + status + " after " + statuses());
            }
            // Sleeps briefly between polls so the controller's worker thread can run and post
            // more.
            Thread.sleep(10);
        }
    }

    /** The statuses of the ret-status broadcasts received so far. */
    List<Integer> statuses() {
        List<Integer> out = new ArrayList<>();
        for (Intent it : received) {
            if (STATUS.equals(it.getAction())) out.add(status(it));
        }
        return out;
    }

    /** A firmware image file: header at bytes 4-11 (version, size in 4-byte words, id), blocks * 16 bytes. */
    static File firmware(File dir, int version, int blocks) throws IOException {
        byte[] image = new byte[blocks * 16];
        // Bytes 0-3 stay zero and bytes 12 onward get (i * 7) truncated to a byte; the header
        // written next covers bytes 4-11.
        for (int i = 12; i < image.length; i++) image[i] = (byte) (i * 7);
        int words = blocks * 4;
        // Version and word count are written little-endian: 200 blocks gives 800 words, 0x0320,
        // stored as 0x20 then 0x03.
        byte[] header = {(byte) version, (byte) (version >> 8), (byte) words, (byte) (words >> 8), 'I', 'M', 'G', 'X'};
        System.arraycopy(header, 0, image, 4, header.length);
        // The name is fixed, so a second call in the same directory overwrites the file.
        File file = new File(dir, "door-lock.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        return file;
    }
}
