/*
 * Runs the GATT events that GattCallback posts as messages on the looper it is given, and hands
 * each one by its what code to the matching static entry of BleDoorController together with the
 * controller. Code 1001 carries the status in arg1 and the new state in arg2, 1004 the read
 * status, and 1005 a Bundle with the notification's uuid and data.
 */
package base.ble;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.ble.BleDoorController;

/**
 * Main-looper handler of a {@link BleDoorController}: runs the GATT events {@link GattCallback}
 * posts, and reconnects on 1007.
 */
public class CallbackHandler extends Handler {

    private final BleDoorController controller;

    public CallbackHandler(BleDoorController controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                BleDoorController.onConnectionStateChange(controller, msg.arg1, msg.arg2);
                break;
            case 1002:
                BleDoorController.onServicesDiscovered(controller, msg.arg1);
                break;
            case 1004:
                BleDoorController.onCharacteristicRead(controller, msg.arg1);
                break;
            case 1005:
                BleDoorController.onNotification(controller, (Bundle) msg.obj);
                break;
            // The reconnect uses the address and refresh flag that the controller holds at this
            // moment. Any what code not listed here is dropped.
            case 1007:
                // retry connecting
                controller.connect(BleDoorController.getMacAddress(controller), BleDoorController.getRefreshGatt(controller));
                break;
        }
    }
}
