/*
 * Tests BleDoorController from a caller's side under Robolectric. Each test builds a fresh
 * DoorLockDevice, a DoorLockBroadcasts collector and a controller on the Robolectric application,
 * connects, sends commands, and then waits for the STATUS, VERSION or PROGRESS broadcast it
 * expects, checking its code and extras. Some tests also read the lock's fields afterwards to
 * confirm what reached it. openDoor and sendAndWait run work on the controller's worker thread,
 * which tearDown quits after each test.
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
import android.bluetooth.BluetoothGattCallback;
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

/** Protocol V2 controller driven as a caller would, against the door-lock stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BleDoorControllerTest {

    private static final String MAC = "00:11:22:33:AA:BB";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private DoorLockDevice lock;
    private BleDoorController controller;
    private DoorLockBroadcasts got;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        lock = new DoorLockDevice(MAC, 2, "123456");
        got = new DoorLockBroadcasts(app);
        controller = new BleDoorController(app);
    }

    @After
    public void tearDown() {
        // Quits the worker looper once its queued work is done, so no test's thread outlives it.
        controller.workThread.quitSafely();
    }

    private void connect() throws Exception {
        assertTrue(controller.connect(MAC, false));
        // A connect counts as done only after STATUS 3 is broadcast and the controller's state
        // reads 5.
        got.await(STATUS, 3);
        assertEquals(5, controller.state);
    }

    private void openDoor(String password) {
        // Posted to the worker handler rather than called here, so it runs on the controller's
        // worker thread while the test waits on the broadcast.
        controller.workHandler.post(() -> BleDoorController.openDoor(controller, password));
    }

    @Test
    public void connectsAndDisconnects() throws Exception {
        connect();
        controller.disconnect();
        got.await(STATUS, 0);
        // After STATUS 0 the gatt is null, and a later sendCommand returns false.
        assertNull(controller.gatt);
        assertFalse(controller.sendCommand(1, (String) null));
    }

    @Test
    public void opensTheDoorOnlyWithItsPassword() throws Exception {
        connect();
        openDoor("654321");
        // The wrong password must bring STATUS 8 before the right one brings 7.
        got.await(STATUS, 8);
        openDoor("123456");
        got.await(STATUS, 7);
    }

    @Test
    public void setsPasswordAndKey() throws Exception {
        connect();
        assertTrue(controller.sendCommand(3, "a-long-password"));
        // The long password and key {9, 8} get 26 and 24, the two-character password and {0} get
        // 27 and 25; the final openDoor and lock.key show the lock kept the first pair.
        got.await(STATUS, 26);
        assertTrue(controller.sendCommand(3, "12"));
        got.await(STATUS, 27);
        assertTrue(controller.sendCommand(2, new byte[] {9, 8}));
        got.await(STATUS, 24);
        assertTrue(controller.sendCommand(2, new byte[] {0}));
        got.await(STATUS, 25);
        openDoor("a-long-password");
        got.await(STATUS, 7);
        assertArrayEquals(new byte[] {9, 8}, lock.key);
    }

    @Test
    public void setsAndGetsTxPower() throws Exception {
        connect();
        assertTrue(controller.sendCommand(1, new byte[] {-8}));
        got.await(STATUS, 20);
        assertTrue(controller.sendCommand(1, (String) null));
        // A byte -8 sent with command 1 comes back as the int extra of STATUS 22 when command 1 is
        // sent with no data.
        assertEquals(-8, got.await(STATUS, 22).getIntExtra("lope.door.EXTRA_DATA", 0));
    }

    @Test
    public void aReplyItDoesNotKnowIsNoDisconnect() throws Exception {
        connect();
        assertTrue(controller.sendCommand(4, new byte[] {1}));
        assertTrue(controller.sendCommand(8, (String) null));
        assertEquals(lock.deviceId, got.await(STATUS, 30).getIntExtra("lope.door.EXTRA_DATA", 0));
        // Only 3 from connect and 30 may have been broadcast, so the reply to command 4 must add
        // no status, in particular no 0.
        assertEquals(Arrays.asList(3, 30), got.statuses());
    }

    @Test
    public void readsTheFirmwareVersion() throws Exception {
        // Set before connect; firmwareUpdateWithoutOadServiceFails leaves it unset and expects
        // PROGRESS 2 with the lock's version unchanged.
        controller.oadEnabled = true;
        connect();
        assertTrue(controller.sendCommand(5, (String) null));
        Intent it = got.await(VERSION, -1);
        assertEquals(1, it.getIntExtra("lope.door.EXTRA_FW_VERSION", 0));
        assertEquals(1, it.getIntExtra("lope.door.EXTRA_FW_TYPE", 0));
        assertEquals(16384, it.getIntExtra("lope.door.EXTRA_FW_SIZE", 0));
    }

    @Test
    public void updatesTheFirmware() throws Exception {
        controller.oadEnabled = true;
        connect();
        // Progress must come as 50 and then 100, after which the lock reports version 7 and holds
        // exactly the file's bytes.
        File file = DoorLockBroadcasts.firmware(dir.getRoot(), 7, 200);
        assertTrue(controller.startFirmwareUpdate(file.getPath()));
        assertEquals(50, got.await(PROGRESS, 0).getIntExtra("lope.door.EXTRA_PROGRESS", 0));
        assertEquals(100, got.await(PROGRESS, 1).getIntExtra("lope.door.EXTRA_PROGRESS", 0));
        assertEquals(7, lock.firmwareVersion);
        assertArrayEquals(Files.readAllBytes(file.toPath()), lock.firmwareImage);
    }

    @Test
    public void firmwareUpdateWithoutOadServiceFails() throws Exception {
        connect();
        File file = DoorLockBroadcasts.firmware(dir.getRoot(), 7, 200);
        // startFirmwareUpdate still returns true; the failure shows only as PROGRESS 2.
        assertTrue(controller.startFirmwareUpdate(file.getPath()));
        got.await(PROGRESS, 2);
        assertEquals(2, lock.firmwareVersion);
    }

    @Test
    public void aRefusedOrUnansweredWriteLeavesLaterWritesFree() throws Exception {
        controller.oadEnabled = true;
        connect();
        ShadowBluetoothGatt gatt = shadowOf(controller.gatt);
        gatt.setWriteCharacteristicResult(1); // the platform refuses the write
        sendAndWait(1);
        gatt.setWriteCharacteristicResult(0);
        BluetoothGattCallback link = gatt.getGattCallback();
        gatt.setGattCallback(new BluetoothGattCallback() {}); // the write's callback never comes
        sendAndWait(1);
        // Restores the callback so later replies reach the controller again.
        gatt.setGattCallback(link);
        // a descriptor of no characteristic, which the platform refuses to write
        List<BluetoothGattDescriptor> ds = controller.oadIdentifyCharacteristic.getDescriptors();
        BluetoothGattDescriptor cccd = ds.set(0, new BluetoothGattDescriptor(BleDoorController.clientConfigUuid, 0));
        sendAndWait(5);
        ds.set(0, cccd);
        // Three failed sends (a refused write, a lost callback, a refused descriptor write) must
        // leave the controller free, so this command's reply still arrives as STATUS 22 with 4.
        assertTrue(controller.sendCommand(1, (String) null));
        assertEquals(4, got.await(STATUS, 22).getIntExtra("lope.door.EXTRA_DATA", 0));
    }

    private void sendAndWait(int command) {
        assertTrue(controller.sendCommand(command, (String) null));
        // Runs everything queued on the worker looper before returning, so the send and its
        // failure handling finish before the next step.
        shadowOf(controller.workThread.getLooper()).idle();
    }
}
