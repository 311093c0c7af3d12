package door.ble;

import android.os.Handler;
import android.os.Looper;

import app.ble.BleDoorLockV1;

/**
 * Worker-looper handler of a {@link BleDoorLockV1}: callers post the calls that block while they
 * wait for the lock (startFirmwareUpdate, enableIdentifyNotify) to it, off the main thread.
 */
public class WorkerHandler extends Handler {

    public WorkerHandler(BleDoorLockV1 controller, Looper looper) {
        super(looper);
    }
}
