/*
 * Drives BleDoorLockV1 as a caller would, against a DoorLockDevice created at the same MAC with
 * protocol 1 and password "2468", and checks what the caller gets back: return values, fields and
 * DoorLockBroadcasts intents. setUp builds a fresh lock, receiver and controller for each test,
 * and tearDown stops the controller's worker thread. Each await takes the first matching broadcast
 * after the last one taken, so a test's sequence of awaits also checks the order in which statuses
 * arrive. The firmware tests set oadScanEnabled before connecting and post the static OAD calls to
 * the controller's workerHandler.
 */
package app.ble;

import static app.ble.DoorLockBroadcasts.PROGRESS;
import static app.ble.DoorLockBroadcasts.STATUS;
import static app.ble.DoorLockBroadcasts.VERSION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import lope.door.DoorLockDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** Protocol V1 controller driven as a caller would, against the door-lock stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BleDoorLockV1Test {

    /**
     * The lock and the controller's connect call share this address.
     */
    private static final String MAC = "00:11:22:33:AA:BC";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private DoorLockDevice lock;
    private BleDoorLockV1 controller;
    private DoorLockBroadcasts got;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The arguments are address, protocol and password, as in DoorLockExample; "2468" is the
        // password the open-door tests use.
        lock = new DoorLockDevice(MAC, 1, "2468");
        // The receiver is registered before the controller exists, so no broadcast from connect
        // can be missed.
        got = new DoorLockBroadcasts(app);
        controller = new BleDoorLockV1(app);
    }

    @After
    public void tearDown() {
        // Stops the worker thread so it does not outlive the test.
        controller.workerThread.quitSafely();
    }

    /**
     * Status 3 is what DoorLockExample prints as "connected"; the test then pins connState at 5
     * for a live link.
     */
    private void connect() throws Exception {
        assertTrue(controller.connect(MAC, false));
        got.await(STATUS, 3);
        assertEquals(5, controller.connState);
    }

    @Test
    public void connectsAndDisconnects() throws Exception {
        connect();
        // Status 0 ("disconnected") arrives, gatt is cleared, and openDoor then returns false even
        // with the right password.
        controller.disconnect();
        got.await(STATUS, 0);
        assertNull(controller.gatt);
        assertFalse(controller.openDoor("2468"));
    }

    @Test
    public void opensTheDoorOnlyWithItsPassword() throws Exception {
        connect();
        // A wrong password still returns true because the command is sent, and the lock answers 8
        // ("wrong password"); the right one gives 7, and connState stays 5, so a refusal keeps the
        // link.
        assertTrue(controller.openDoor("1357"));
        got.await(STATUS, 8);
        assertTrue(controller.openDoor("2468"));
        got.await(STATUS, 7);
        assertEquals(5, controller.connState);
    }

    @Test
    public void setsKeyAndPassword() throws Exception {
        connect();
        // Setting index 1 to "7" produces two status broadcasts, 20 then 24, consumed in that
        // order.
        assertTrue(controller.setParam(1, "7"));
        got.await(STATUS, 20);
        got.await(STATUS, 24);
        // Neither this key nor the two-digit password below replaces the earlier value: the final
        // checks find key {7} and open the door with "97531".
        assertTrue(controller.setParam(1, "0"));
        got.await(STATUS, 25);
        assertTrue(controller.setParam(2, "97531"));
        got.await(STATUS, 26);
        assertTrue(controller.setParam(2, "97"));
        got.await(STATUS, 27);
        // Index 8 is rejected outright with false, and no broadcast is awaited for it.
        assertFalse(controller.setParam(8, "1"));
        assertTrue(controller.openDoor("97531"));
        got.await(STATUS, 7);
        assertArrayEquals(new byte[] {7}, lock.key);
    }

    @Test
    public void readsTheFirmwareVersion() throws Exception {
        controller.oadScanEnabled = true;
        connect();
        // Posted so that it runs on the controller's worker thread, the same thread as its own
        // calls.
        controller.workerHandler.post(() -> BleDoorLockV1.enableIdentifyNotify(controller));
        Intent it = got.await(VERSION, -1);
        // A protocol-1 lock reports version 1, type 1 and size 16384 in these extras.
        assertEquals(1, it.getIntExtra("lope.door.EXTRA_FW_VERSION", 0));
        assertEquals(1, it.getIntExtra("lope.door.EXTRA_FW_TYPE", 0));
        assertEquals(16384, it.getIntExtra("lope.door.EXTRA_FW_SIZE", 0));
    }

    @Test
    public void updatesTheFirmware() throws Exception {
        controller.oadScanEnabled = true;
        connect();
        // Version 5 and 200 blocks gives a 3200-byte image whose header holds 800 four-byte words.
        File file = DoorLockBroadcasts.firmware(dir.getRoot(), 5, 200);
        controller.workerHandler.post(() -> BleDoorLockV1.startFirmwareUpdate(controller, file.getPath()));
        // The progress intents carry 0 and then 1 in the status extra, with progress values 50 and
        // then 100.
        assertEquals(50, got.await(PROGRESS, 0).getIntExtra("lope.door.EXTRA_PROGRESS", 0));
        assertEquals(100, got.await(PROGRESS, 1).getIntExtra("lope.door.EXTRA_PROGRESS", 0));
        assertEquals(5, lock.firmwareVersion);
        assertArrayEquals(Files.readAllBytes(file.toPath()), lock.firmwareImage);
        // The only status broadcast in the whole test is the 3 from connect.
        assertEquals(Arrays.asList(3), got.statuses());
    }

    @Test
    public void aRefusedWriteLeavesLaterWritesFree() throws Exception {
        controller.oadScanEnabled = true;
        connect();
        ShadowBluetoothGatt gatt = shadowOf(controller.gatt);
        // Result 1 makes the platform report the write as refused, so enableIdentifyNotify returns
        // false; the result is then set back to 0.
        gatt.setWriteCharacteristicResult(1); // the platform refuses the write
        assertFalse(BleDoorLockV1.enableIdentifyNotify(controller));
        gatt.setWriteCharacteristicResult(0);
        // a descriptor of no characteristic, which the platform refuses to write
        List<BluetoothGattDescriptor> ds = controller.oadIdentifyChar.getDescriptors();
        // The first entry of the descriptor list is swapped for a bare CCCD descriptor with no
        // permissions, and put back two calls later; the final successful call and the version
        // broadcast show that neither refused write blocked later writes.
        BluetoothGattDescriptor cccd = ds.set(0, new BluetoothGattDescriptor(BleDoorLockV1.DESCRIPTOR_CCCD_UUID, 0));
        assertFalse(BleDoorLockV1.enableIdentifyNotify(controller));
        ds.set(0, cccd);
        assertTrue(BleDoorLockV1.enableIdentifyNotify(controller));
        got.await(VERSION, -1);
    }
}
