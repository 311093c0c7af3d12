package door.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;

import app.ble.BleDoorLockV1;

/**
 * Hands the connection and discovery events of a {@link BleDoorLockV1} to its main-looper handler
 * ({@link MainThreadHandler}), looked up when each event arrives. Writes, reads and notifications
 * are handled at once: the writing thread waits for busy to clear, and the read and notification
 * handlers take the value from the characteristic before a later write replaces it.
 */
public class BleGattCallback extends BluetoothGattCallback {

    private final BleDoorLockV1 controller;

    public BleGattCallback(BleDoorLockV1 controller) {
        this.controller = controller;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        post(1001, status, newState, null);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        post(1002, status, 0, null);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
        BleDoorLockV1.onCharacteristicWrite(controller, ch, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
        BleDoorLockV1.onCharacteristicRead(controller, ch, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
        BleDoorLockV1.onCharacteristicChanged(controller, ch);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        BleDoorLockV1.clearBusy(controller);
    }

    private void post(int what, int arg1, int arg2, Object obj) {
        Handler handler = BleDoorLockV1.getMainHandler(controller);
        handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
    }
}
