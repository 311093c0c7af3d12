package door.ble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.ble.BleDoorLockV1;

/**
 * Main-looper handler of a {@link BleDoorLockV1}: runs the connection and discovery events
 * {@link BleGattCallback} posts, and reconnects on 1007.
 */
public class MainThreadHandler extends Handler {

    private final BleDoorLockV1 controller;

    public MainThreadHandler(BleDoorLockV1 controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                BleDoorLockV1.onConnectionStateChange(controller, msg.arg1, msg.arg2);
                break;
            case 1002:
                BleDoorLockV1.onServicesDiscovered(controller, msg.arg1);
                break;
            case 1007:
                // retry connecting
                controller.connect(BleDoorLockV1.getAddress(controller), BleDoorLockV1.getRefreshGatt(controller));
                break;
        }
    }
}
