/*
 * Connects BleDoorLockV1 (protocol 1) or BleDoorController (any other protocol) to a
 * DoorLockDevice at MAC, opens the door with -Dpassword, disconnects, and prints one status
 * broadcast after each step. The lock's password is always "123456", so any other -Dpassword shows
 * the refusal. At the end it quits whichever worker thread the chosen controller owns.
 */
package app.ble;

import static app.ble.DoorLockBroadcasts.STATUS;

import android.app.Application;

import lope.door.DoorLockDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example: connects a door-lock controller to the door-lock stand-in, opens the door and prints the
 * statuses it receives.
 * {@code mvn -B -q test -Dtest=DoorLockExample [-Dpassword=123456] [-Dprotocol=2|1]}
 */
@RunWith(RobolectricTestRunner.class)
public class DoorLockExample {

    private static final String MAC = "00:11:22:33:AA:BB";

    @Test
    public void openTheDoor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Integer.parseInt throws if -Dprotocol is not a number.
        String password = System.getProperty("password", "123456");
        int protocol = Integer.parseInt(System.getProperty("protocol", "2"));
        // Created only to sit at MAC; the test never reads it back.
        new DoorLockDevice(MAC, protocol, "123456");
        DoorLockBroadcasts got = new DoorLockBroadcasts(app);

        // Exactly one of the two is non-null, and each step below branches on v1.
        BleDoorLockV1 v1 = protocol == 1 ? new BleDoorLockV1(app) : null;
        BleDoorController v2 = protocol == 1 ? null : new BleDoorController(app);
        String name = "V" + protocol + " ";

        if (v1 != null) v1.connect(MAC, false); else v2.connect(MAC, false);
        print(got, name + "connect");
        // V2's openDoor is a static method that takes the controller and is posted to its
        // workHandler, while V1's is an instance call.
        if (v1 != null) v1.openDoor(password); else v2.workHandler.post(() -> BleDoorController.openDoor(v2, password));
        print(got, name + "open door with \"" + password + "\"");
        if (v1 != null) v1.disconnect(); else v2.disconnect();
        print(got, name + "disconnect");
        (v1 != null ? v1.workerThread : v2.workThread).quitSafely();
    }

    private static void print(DoorLockBroadcasts got, String what) throws InterruptedException {
        // Takes the next unconsumed status broadcast whatever its value, so if a step sends more
        // than one, the later prints show the leftovers.
        int status = DoorLockBroadcasts.status(got.await(STATUS, -1));
        // Only these four values get a label; any other value points to the extra.
        String meaning = status == 0 ? "disconnected" : status == 3 ? "connected"
                : status == 7 ? "door opened" : status == 8 ? "wrong password" : "see lope.door.EXTRA_STATUS";
        System.out.println(what + ": status " + status + " (" + meaning + ")");
    }
}
