package base.ble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.ble.BleDoorController;

/**
 * Worker-looper handler of a {@link BleDoorController}: every GATT write waits there.
 * 2002 runs a command (with data by its id, without data as a plain command), 2004 a firmware update.
 */
public class WorkHandler extends Handler {

    private final BleDoorController controller;

    public WorkHandler(BleDoorController controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2002:
                if (msg.obj == null) {
                    BleDoorController.handleCommand(controller, msg.arg1);
                } else {
                    BleDoorController.sendCommandById(controller, msg.arg1, (byte[]) msg.obj);
                }
                break;
            case 2004:
                BleDoorController.runFirmwareUpdate(controller, (String) msg.obj);
                break;
        }
    }
}
