/*
 * Stand-in for the BLE door lock that app.ble.BleDoorController (protocol 2) and app.ble.BleDoorLockV1
 * (protocol 1) drive: the lock itself is a device that cannot be had here. It answers over Robolectric's
 * shadow GATT: when a controller connects to its address it offers the door service 2560 (characteristics
 * 2561-2565), the OAD service f000ffc0 (identify, block) and the conn-control service ccc0, accepts the
 * connection, takes every write the controller makes and answers with notifications, as the lock would.
 */
package lope.door;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * A door lock with a password, a key, a tx power, a device id and a firmware image. Protocol 2 takes
 * framed commands (0x55, command, length, data, xor check) on 2561 and answers with frames on 2562;
 * protocol 1 takes the password on 2561, the key on 2562 and a new password on 2563, and answers
 * with one result byte on 2564. Both report and take firmware over the OAD service.
 */
public final class DoorLockDevice {

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final int protocol;
    public String password;
    public byte[] key = {1};
    public int txPower = 4;
    public int deviceId;
    public short firmwareVersion = 2;
    public int firmwareWords = 4096;
    public byte[] firmwareImage = new byte[0];

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<UUID> notifying = new HashSet<>();
    private final byte[] frame = new byte[100];
    private int frameLength, frameReceived;
    private byte[] newImage;
    private short newVersion;
    private int newWords, blocksTaken;

    /**
     * Puts the lock at the address: from now on a controller that connects to it reaches this lock.
     */
    public DoorLockDevice(String address, int protocol, String password) {
        this.protocol = protocol;
        this.password = password;
        this.deviceId = address.hashCode();
        ShadowBluetoothDevice device = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        device.setGattConnectionInterceptor(this::attach);
    }

    private void attach(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        shadow.addDiscoverableService(service("00002560-0000-1000-8000-00805f9b34fb", shadow, 0x2561, 0x2562, 0x2563, 0x2564, 0x2565));
        shadow.addDiscoverableService(service("f000ffc0-0451-4000-b000-000000000000", shadow, 0xffc1, 0xffc2));
        shadow.addDiscoverableService(service("0000ccc0-0000-1000-8000-00805f9b34fb", shadow, 0xccc1, 0xccc2, 0xccc3));
        shadow.setGattCallback(new Link(gatt, shadow.getGattCallback()));
        notifying.clear();
        frameLength = 0;
        // the lock accepts the connection a moment later
        handler.post(gatt::connect);
    }

    private static BluetoothGattService service(String uuid, ShadowBluetoothGatt shadow, int... chars) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int c : chars) {
            String id = uuid.startsWith("f000") ? String.format("f000%04x-0451-4000-b000-000000000000", c)
                    : String.format("0000%04x-0000-1000-8000-00805f9b34fb", c);
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(id),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            ch.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(ch);
            shadow.allowCharacteristicNotification(ch);
        }
        return service;
    }

    /** The lock's end of one connection: takes what the controller writes, answers, hands the rest on. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback controller;

        Link(BluetoothGatt gatt, BluetoothGattCallback controller) {
            this.gatt = gatt;
            this.controller = controller;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            controller.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            controller.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                notifying.add(d.getCharacteristic().getUuid());
            } else {
                notifying.remove(d.getCharacteristic().getUuid());
            }
            controller.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] value = ch.getValue();
            int c = (int) (ch.getUuid().getMostSignificantBits() >>> 32) & 0xFFFF;
            controller.onCharacteristicWrite(g, ch, status);
            if (c == 0xffc1 || c == 0xffc2) {
                takeFirmware(this, ch, c, value);
            } else if (protocol == 2 && c == 0x2561) {
                takeFrame(this, value);
            } else if (protocol == 1) {
                takeV1(this, c, value);
            }
        }

        /** Answers a moment after the write, as the lock would. */
        void notify(int c, byte[] value) {
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                    if (((int) (ch.getUuid().getMostSignificantBits() >>> 32) & 0xFFFF) == c) {
                        handler.post(() -> {
                            ch.setValue(value);
                            controller.onCharacteristicChanged(gatt, ch, value);
                        });
                    }
                }
            }
        }
    }

    /** Protocol 1: one write is one command, answered with one byte on 2564. */
    private void takeV1(Link link, int c, byte[] value) {
        if (c == 0x2561) {
            link.notify(0x2564, new byte[] {(byte) (password.equals(text(value)) ? 0x55 : 0x5f)});
        } else if (c == 0x2562 && value.length == 1) {
            boolean ok = setKey(value);
            link.notify(0x2564, new byte[] {(byte) (ok ? 0x65 : 0x6a)});
        } else if (c == 0x2563) {
            boolean ok = setPassword(value);
            link.notify(0x2564, new byte[] {(byte) (ok ? 0x75 : 0x7a)});
        }
    }

    /** Protocol 2: gathers a frame from 20-byte chunks, checks it and answers it on 2562. */
    private void takeFrame(Link link, byte[] chunk) {
        if (frameLength == 0) {
            if (chunk.length < 3 || chunk[0] != 0x55) return;
            frameLength = chunk[2] == 0 ? 5 : (chunk[2] & 0xFF) + 4;
            frameReceived = 0;
        }
        int len = Math.min(frameLength - frameReceived, chunk.length);
        System.arraycopy(chunk, 0, frame, frameReceived, len);
        frameReceived += len;
        if (frameReceived < frameLength) return;
        int total = frameLength;
        frameLength = 0;

        byte check = frame[1];
        for (int i = 2; i < total - 1; i++) check ^= frame[i];
        if (check != frame[total - 1]) return;

        byte command = frame[1];
        byte[] data = Arrays.copyOfRange(frame, 3, total - 1);
        byte result = 0;
        switch (command & 0xFF) {
            case 0x81: // open door
                result = (byte) (password.equals(text(data)) ? 0 : 1);
                break;
            case 0x83: // set tx power
                txPower = data.length > 0 ? data[0] : txPower;
                break;
            case 0x84: // get tx power
                result = (byte) txPower;
                break;
            case 0x85:
                result = (byte) (setKey(data) ? 0 : 1);
                break;
            case 0x86:
                result = (byte) (setPassword(data) ? 0 : 1);
                break;
            case 0x8A: // device id
                link.notify(0x2562, reply((byte) 0xA2, (byte) (deviceId >> 24), (byte) (deviceId >> 16), (byte) (deviceId >> 8), (byte) deviceId));
                return;
        }
        link.notify(0x2562, reply((byte) 0xA0, command, result));
    }

    private static byte[] reply(byte type, byte... data) {
        byte[] out = new byte[data.length + 4];
        out[0] = 0x55;
        out[1] = type;
        out[2] = (byte) data.length;
        System.arraycopy(data, 0, out, 3, data.length);
        byte check = type;
        for (int i = 2; i < out.length - 1; i++) check ^= out[i];
        out[out.length - 1] = check;
        return out;
    }

    /** OAD: a one-byte identify write asks for the running image (0: A, 1: B); a header starts an update. */
    private void takeFirmware(Link link, BluetoothGattCharacteristic ch, int c, byte[] value) {
        if (c == 0xffc1 && value.length == 1) {
            if (value[0] == (firmwareVersion & 1) && notifying.contains(ch.getUuid())) {
                link.notify(0xffc1, new byte[] {(byte) firmwareVersion, (byte) (firmwareVersion >> 8),
                        (byte) firmwareWords, (byte) (firmwareWords >> 8), 0, 0, 0, 0});
            }
        } else if (c == 0xffc1 && value.length >= 8) {
            newVersion = (short) ((value[0] & 0xFF) | (value[1] << 8));
            newWords = (value[2] & 0xFF) | ((value[3] & 0xFF) << 8);
            newImage = new byte[newWords * 4];
            blocksTaken = 0;
        } else if (c == 0xffc2 && newImage != null && value.length == 18) {
            int index = (value[0] & 0xFF) | ((value[1] & 0xFF) << 8);
            if (index != blocksTaken) return;
            System.arraycopy(value, 2, newImage, index * 16, 16);
            if (++blocksTaken * 16 == newImage.length) {
                firmwareVersion = newVersion;
                firmwareWords = newWords;
                firmwareImage = newImage;
                newImage = null;
            }
        }
    }

    private boolean setKey(byte[] value) {
        for (byte b : value) {
            if (b != 0) {
                key = value.clone();
                return true;
            }
        }
        return false;
    }

    private boolean setPassword(byte[] value) {
        if (value.length < 4 || value.length > 16) return false;
        password = text(value);
        return true;
    }

    private static String text(byte[] value) {
        return new String(value, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
