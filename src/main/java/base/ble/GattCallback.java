/*
 * Moves each GATT callback the framework delivers onto the controller's main handler as a message,
 * coded 1001, 1002, 1004 or 1005, so BleDoorController handles connection, discovery, read and
 * notification events on that looper. Write completions skip the handler and reach the controller
 * on the callback thread.
 */
package base.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Bundle;
import android.os.Handler;

import app.ble.BleDoorController;
import app.log.Logger;

/**
 * Hands the GATT events of a {@link BleDoorController} to its main-looper handler
 * ({@link CallbackHandler}), looked up when each event arrives. A finished write or descriptor
 * write clears busy at once, for the worker thread waits on it.
 */
public class GattCallback extends BluetoothGattCallback {

    private final BleDoorController controller;

    public GattCallback(BleDoorController controller) {
        this.controller = controller;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // The status goes in arg1 and the profile state in arg2, and CallbackHandler passes them
        // on in that order.
        post(1001, status, newState, null);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        post(1002, status, 0, null);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
        // This is called directly, not posted, so the write result reaches the controller without
        // waiting behind queued main-looper messages.
        BleDoorController.onCharacteristicWrite(controller, ch, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
        post(1004, status, 0, null);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
        // The uuid string and the value are taken now, at callback time, so the main handler works
        // from what this notification carried.
        Bundle params = new Bundle();
        params.putString("uuid", ch.getUuid().toString());
        params.putByteArray("data", ch.getValue());
        // The hex dump is logged only when the controller's debug flag is on.
        if (BleDoorController.isDebugEnabled(controller)) {
            Logger.tag("BleImplV2x").d("notify " + ch.getUuid() + ":" + BleDoorController.formatHex(ch.getValue()));
        }
        post(1005, 0, 0, params);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        BleDoorController.clearBusy(controller);
    }

    /**
     * The handler is looked up at each post rather than kept from the constructor, so events go to
     * whichever main handler the controller holds at that moment.
     */
    private void post(int what, int arg1, int arg2, Object obj) {
        Handler handler = BleDoorController.getMainHandler(controller);
        handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
    }
}
