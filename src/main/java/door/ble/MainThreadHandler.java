package door.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.ble.BleDoorLockV1;

/**
 * Main-looper handler of a {@link BleDoorLockV1}: runs the GATT events {@link BleGattCallback}
 * posts, and reconnects on 1007.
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
            case 1004:
                BleDoorLockV1.onCharacteristicRead(controller, (BluetoothGattCharacteristic) msg.obj, msg.arg1);
                break;
            case 1005:
                BleDoorLockV1.onCharacteristicChanged(controller, (BluetoothGattCharacteristic) msg.obj);
                break;
            case 1007:
                // retry connecting
                controller.connect(BleDoorLockV1.getAddress(controller), BleDoorLockV1.isAutoConnect(controller));
                break;
        }
    }
}
