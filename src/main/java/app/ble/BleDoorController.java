/*
 * Drives a Bluetooth LE door lock over GATT. It connects to a device address and discovers a main
 * service, plus optional firmware-update (OAD) and connection-control services. It then sends
 * framed commands, reassembles framed notifications and streams firmware images. sendCommand and
 * startFirmwareUpdate only queue messages for a background work thread, while connect and
 * disconnect act directly and the static on* methods handle connection, discovery, write and
 * notification events. Each write raises the shared busy flag and blocks in waitIdle until a
 * callback lowers it, so writes go one at a time and must run on the work thread. The integer
 * state goes from 0 to 1 on connect, through 3 and 4 during discovery, and to 5 once services are
 * found; results reach the app as broadcast Intents carrying status codes.
 */
package app.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import app.log.Logger;

import base.ble.BleController;
import base.ble.CallbackHandler;
import base.ble.FirmwareHeader;
import base.ble.GattCallback;
import base.ble.WorkHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class BleDoorController implements BleController  {

    public BluetoothAdapter bluetoothAdapter = null;
    /**
     * The single GATT client handle. It is null whenever no connection attempt is open, and
     * closeGatt clears it together with every cached service and characteristic below.
     */
    public BluetoothGatt gatt = null;
    public String macAddress;

    /**
     * Filled only by onServicesDiscovered and reset by closeGatt. The OAD and connection-control
     * entries are looked up only when oadEnabled is set.
     */
    public BluetoothGattService oadService = null;
    public BluetoothGattService connControlService = null;
    public BluetoothGattCharacteristic connControlChar = null;

    /**
     * Main-service characteristics are matched by full UUID string. The OAD ones are taken by
     * position in their service's list: identify first, block second.
     */
    public BluetoothGattCharacteristic commandCharacteristic = null, notifyCharacteristic = null, statusCharacteristic = null, oadIdentifyCharacteristic = null, oadBlockCharacteristic = null;
    public BluetoothGattCharacteristic connControlRequestChar = null;

    /**
     * 0 means idle or disconnected, 1 connecting, 3 connected with discovery not yet started, 4
     * discovering, and 5 ready; checkConnected accepts only 5.
     */
    public int state = 0;
    /**
     * Counts failed connection events seen in state 1. Any other connection event resets it to 0,
     * and the GATT cache is refreshed when it reaches 4.
     */
    public int retryCount = 0;
    public boolean debugEnabled = false;

    /**
     * loadFirmware fills this from bytes 4 to 11 of the image, and programFirmware reads it to
     * build the identify packet and the block count.
     */
    public FirmwareHeader firmwareInfo = new FirmwareHeader();
    public boolean programming = false;
    public HandlerThread workThread;
    public Handler workHandler, mainHandler;
    /**
     * Reassembly state for framed notifications. An expectedLength of 0 means no frame is in
     * progress, so the next chunk must carry a frame header.
     */
    private final class ReceiveBuffer{
        public byte[] data;
        public int expectedLength, receivedLength;

        public final void reset(){
            expectedLength = 0;
            receivedLength = 0;
        }
    }
    /**
     * blockIndex and byteOffset advance together, 1 and 16 per written block, so byteOffset always
     * equals blockIndex * 16.
     */
    private final class ProgramProgress{
        public int byteOffset = 0, errorCount = 0;
        public short blockIndex = 0, blockCount = 0;
    }
    /**
     * busy is raised by the writing thread and lowered by the callback handlers and closeGatt. It
     * is volatile so the polling loop in waitIdle sees a change made on another thread.
     */
    public volatile boolean busy = false, oadEnabled = false, refreshGatt = false;
    public Context context;

    /**
     * Allocated once at 512 KiB on the first load and reused for every later image.
     */
    public byte[] firmwareData;
    public ProgramProgress progress = new ProgramProgress();

    /**
     * One OAD block write: two little-endian block-index bytes followed by 16 image bytes.
     */
    public final byte[] blockBuffer = new byte[18];
    public ReceiveBuffer receiveBuffer = new ReceiveBuffer();

    private static final String TAG = "BleImplV2x";

    /**
     * clientConfigUuid is the standard Client Characteristic Configuration descriptor, written in
     * handleCommand to switch notifications on.
     */
    public final static UUID
            clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),

            oadServiceUuid = UUID.fromString("f000ffc0-0451-4000-b000-000000000000"),

            connControlServiceUuid = UUID.fromString("0000ccc0-0000-1000-8000-00805f9b34fb"),
            mainServiceUuid = UUID.fromString("00002560-0000-1000-8000-00805f9b34fb");

    /**
     * Passed to connectGatt, and it holds a reference to this controller.
     */
    public BluetoothGattCallback gattCallback = new GattCallback(this);

    public BleDoorController(Context context){
        this.context = context;
        bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Frames of up to 100 bytes can be reassembled; onNotification rejects larger announced
        // lengths.
        receiveBuffer.data = new byte[100];
        receiveBuffer.reset();

        mainHandler = new CallbackHandler(this, Looper.getMainLooper());

        // All blocking GATT work belongs on this thread's looper, because waitIdle throws when
        // called from any other thread.
        workThread = new HandlerThread("Acme BLE V2");
        workThread.start();
        workHandler = new WorkHandler(this, workThread.getLooper());

    }

    @Override
    public final void disconnect() {
        // state is cleared before calling into the stack, so a connection event that arrives
        // meanwhile sees 0 rather than 1 and skips the retry branch.
        int lastState = state;
        state = 0;

        if (gatt == null) {
            Logger.tag(TAG).d("already disconnected to Bluetooth Device");
        } else {
            Logger.tag(TAG).d("disconnecting to Bluetooth Device");
            // 1. 先调用断开。让gatt停止请求、停止所有回调、不再占用资源
            gatt.disconnect();

            // In state 1 the handle is closed right away instead of being left for the
            // disconnected event to close.
            if (lastState == 1) {
                Logger.tag(TAG).d("pending in connecting state, need to close gatt.");
                closeGatt();
            }
            // 2. 在断开回调里，再关闭（释放内部客户端资源）
        }
    }

    @Override
    public final boolean sendCommand(int commandId, String arg) {

        byte[] data = null;

        try {
            // ISO-8859-1 turns each char from 0 to 255 into exactly one byte, so the byte count
            // equals the string length; a null arg is passed on as null.
            if (arg != null) data = arg.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        return sendCommand(commandId, data);
    }

    @Override
    public final boolean sendCommand(int commandId, byte[] arg) {

        if (!checkConnected()) return false;

        // Requires state 5. The message carries commandId as arg1 and the bytes as obj, and true
        // only means it was queued, not that the device answered.
        return workHandler.sendMessage(workHandler.obtainMessage(2002, commandId, 0, arg));
    }

    @Override
    public final boolean startFirmwareUpdate(String path) {
        // 0. 检测连接状态
        if (!checkConnected()) return false;

        // The work thread receives the image path as the message object; nothing is read or
        // written on the calling thread.
        return workHandler.sendMessage(workHandler.obtainMessage(2004, 0, 0, path));
    }

    /**
     * Connects to the GATT server hosted on the Ble Peripheral.
     *
     * @param address The device address of the destination device.
     * @param refresh Whether to refresh the gatt service cache after connecting.
     * @return Return true if the connection is initiated successfully.
     * The connection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    @Override
    public final boolean connect(final String address, boolean refresh) {

        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            Logger.tag(TAG).e("connect MAC error. " + address);
            return false;
        }

        // Any non-zero state, including an attempt still pending in state 1, counts as success, so
        // a second connect opens no second client.
        if (state != 0) {
            Logger.tag(TAG).d("already connected. current state: " + state);
            return true;
        }

        macAddress = address;
        // Kept so other code can read it through getRefreshGatt.
        refreshGatt = refresh;

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logger.tag(TAG).e("BluetoothDevice not found.");
            return false;
        }

        // A handle left from an earlier session is closed first; closeGatt also drops its cached
        // characteristics so none are reused for the new device.
        if (this.gatt != null){
            Logger.tag(TAG).d("Ble gatt not close gracefully.");
            closeGatt();
        }

        // Drops any half-received frame so reassembly on the new link starts from a fresh header;
        // connectGatt with autoConnect false asks for a direct connection.
        receiveBuffer.reset();
        // 1. 请求连接
        gatt = device.connectGatt(context, false, gattCallback);

        if (gatt == null){
            Logger.tag(TAG).e("connecting to BluetoothDevice error");
            return false;
        }

        // 2. 清除缓存
        if (refresh){
            // The hidden refresh is invoked on the new handle right after connectGatt, before any
            // service discovery is started.
            refreshGattCache(gatt);
        }

        Logger.tag(TAG).d("connecting to Bluetooth Device. " + address);
        // State 1 is set only after a handle exists; the outcome arrives later in
        // onConnectionStateChange.
        state = 1;
        return true;
    }

    /**
     * internal time about 200 * 10 ms.
     *
     * @return true, success, false, timeout
     */
    private boolean waitIdle() {
        // Sleeping is only allowed on the work thread, so every method that writes through
        // writeCharacteristic or waitIdle must be called there or it throws.
        if (Looper.myLooper() != workThread.getLooper()) throw new RuntimeException("not wait in back thread.");

        int timeout = 200;

        // The pre-decrement allows at most 199 sleeps of 10 ms, about 2 s, and the loop leaves
        // early once a callback lowers busy.
        while (-- timeout > 0 && busy) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // on timeout the callback is given up, so later writes are not refused as busy
        if (timeout == 0) busy = false;
        // True means busy was lowered before the count ran out.
        return timeout > 0;
    }

    /**
     * 写GATT Characteristic。前置检查Gatt。
     *
     * @param ch characteristic
     * @return true. 写GATT请求发送成功，并且已经完成回调。<br/>false Characteristic写入错误或超时。
     */
    private boolean writeCharacteristic(BluetoothGattCharacteristic ch) {
        // checkGatt refuses while busy, so a second write cannot start before the previous
        // callback or timeout.
        if (!checkGatt()) return false;

        // busy is raised before the request so a fast callback that lowers it cannot be missed; if
        // the stack refuses the write at once it is lowered again.
        busy = true;

        boolean result = gatt.writeCharacteristic(ch);
        if (!result) {
            busy = false;
            Logger.tag(TAG).e("write characteristic fail...");
            return false;
        }

        // False here means no callback lowered busy within about 2 s, and the caller treats it
        // like a refused write.
        result = waitIdle();
        if (!result) {
            Logger.tag(TAG).e("waitIdle fail..");
            return false;
        }

        return true;
    }

    /**
     * Write a single byte to a characteristic then wait for callbacks for some time.
     *
     * @param ch   Ble Characteristic.
     * @param data Byte to be written.
     * @return True for finish the callback during timeout. False indicates error.
     */
    private boolean writeCommandByte(BluetoothGattCharacteristic ch, byte data) {
        byte[] payload = new byte[1];
        payload[0] = data;

        ch.setValue(payload);
        return writeCharacteristic(ch);
    }

    /**
     * 从android系统中关闭Ble Client。调用此方法后Gatt句柄即作废。
     */
    private void closeGatt() {
        // busy is lowered even when gatt is already null, so a wait abandoned by a lost connection
        // does not block the next session's first write.
        busy = false;
        if (gatt == null) return;

        Logger.tag(TAG).d("close BluetoothDevice");
        gatt.close();
        gatt = null;

        // clear cached services and characteristics
        oadService = null;
        connControlService = null;
        connControlChar = null;

        commandCharacteristic = null;
        notifyCharacteristic = null;
        statusCharacteristic = null;

        oadIdentifyCharacteristic = null;
        oadBlockCharacteristic = null;

        connControlRequestChar = null;
    }

    /**
     * Builds a request packet and writes it to the command characteristic in chunks of 20 bytes.
     *
     * @param commandByte command
     * @param data        payload, may be null or empty
     * @return result of the last characteristic write
     */
    private boolean sendRawCommand(byte commandByte, byte[] data) {
        boolean result = false;

        // Without a discovered command characteristic nothing is framed or sent.
        if (commandCharacteristic == null) return false;

        byte[] payload;

        // Packet layout: 0x55, command, payload length in one byte, payload, then an XOR check
        // byte, four bytes longer than the payload.
        if (data != null && data.length > 0) {
            payload = new byte[data.length + 4];
            Arrays.fill(payload, (byte) 0);

            payload[0] = 85;
            payload[1] = commandByte;
            payload[2] = (byte) data.length;

            System.arraycopy(data, 0, payload, 3, data.length);

            int len = payload[2];
            byte checksum = payload[1];

            // For a two-byte payload d0 d1 the loop runs i = 2..5 while payload[5] is still 0, so
            // the check is cmd ^ 2 ^ d0 ^ d1, stored at index 2 + 3 = 5.
            for (int i = 2; i < len + 4; i++) {
                checksum ^= payload[i];
            }

            payload[payload[2] + 3] = checksum;

            // split
            int size = data.length + 4;
            // Each write sends the whole 20-byte array. A 25-byte packet goes out as two writes
            // taken from offsets 0 and 20, and the loop stops at the first failed write.
            byte[] splitData = new byte[20];
            Arrays.fill(splitData, (byte) 0);

            int splitLen = size, splitOffset = 0;

            do {
                if (splitLen > 20) splitLen = 20;
                System.arraycopy(payload, splitOffset, splitData, 0, splitLen);

                commandCharacteristic.setValue(splitData);

                result = writeCharacteristic(commandCharacteristic);

                splitOffset += splitLen;
                splitLen = size - splitOffset;

            } while (splitLen > 0 && result);
        } else {
            // Header-only packets are padded to 20 bytes. With zero length the check is cmd ^ 0 ^
            // 0 ^ 0 = cmd, matching the 5-byte frame rule used when decoding notifications.
            payload = new byte[20];
            Arrays.fill(payload, (byte) 0);

            payload[0] = 85;
            payload[1] = commandByte;
            payload[2] = 0;
            payload[3] = 0;
            byte checksum = payload[1];
            for (int i = 2; i < 5; i++) {
                checksum ^= payload[i];
            }

            payload[4] = checksum;

            commandCharacteristic.setValue(payload);

            result = writeCharacteristic(commandCharacteristic);
        }

        // The & 0xFF keeps the opcode to two hex digits, e.g. 0x81 logs as 81.
        if (debugEnabled) Logger.tag(TAG).d("send command:" + Integer.toHexString(commandByte & 0xFF) + " ret:" + result);

        return result;
    }

    /**
     * 阻塞。程序更新
     *
     * @param firmwarePath path of the firmware image file
     * @return true when the programming session ran, false on setup errors
     */
    private boolean programFirmware(String firmwarePath) {
        // Status 2 is broadcast on setup or write failure and 3 when the image cannot be loaded;
        // later broadcasts use 0 for progress and 1 for completion.
        if (gatt == null || oadBlockCharacteristic == null) {
            Logger.tag(TAG).e("Gatt or characteristic null.");

            Intent intent = new Intent("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
            intent.putExtra("lope.door.EXTRA_STATUS", 2);
            context.sendBroadcast(intent);
            return false;
        }


        // 1. 加载文件数据，同时把文件头保存到内部变量。4块区域
        if (!loadFirmware(firmwarePath)) {
            Intent intent = new Intent("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
            intent.putExtra("lope.door.EXTRA_STATUS", 3);
            context.sendBroadcast(intent);

            return false;
        }

        // 2. 写一号写记录到设备，设置开始条件, 等待通知成功<br />
        progress.byteOffset = 0;
        progress.blockIndex = 0;
        progress.errorCount = 0;
        progress.blockCount = 0;

        // blockCount counts 16-byte blocks: a length field of 4096 four-byte words means 16384
        // bytes and 4096 / 4 = 1024 blocks.
        progress.blockCount = (short) (firmwareInfo.length / 4);

        // Identify packet: little-endian version at bytes 0-1, little-endian length at 2-3 and the
        // four uid bytes at 4-7, with the rest left at 0.
        byte[] payload = new byte[12];

        payload[0] = (byte) (firmwareInfo.version & 0xFF);
        payload[1] = (byte) (firmwareInfo.version >> 8);

        payload[2] = (byte) (firmwareInfo.length & 0xFF);
        payload[3] = (byte) (firmwareInfo.length >> 8);

        System.arraycopy(firmwareInfo.uid, 0, payload, 4, 4);

        oadIdentifyCharacteristic.setValue(payload);

        // No block is sent unless this identify write succeeds; only then is programming set and
        // the loop entered.
        boolean result = writeCharacteristic(oadIdentifyCharacteristic);

        if (!result) {
            Logger.tag(TAG).e("startProgramming writeCharacteristic mCharIdentify fail..");
        }

        if (result) {
            programming = true;
        } else {
            Intent intent = new Intent("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
            intent.putExtra("lope.door.EXTRA_STATUS", 2);
            context.sendBroadcast(intent);

            return false;
        }

        // Each pass sleeps 10 ms and then writes blocks back to back. Every block write waits in
        // writeCharacteristic for its callback, so the pace follows the callbacks.
        while(programming){
            // 非常具有侵略性。。
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // send up to 4 packet blocks per round
            for (int i = 0; i < 4 && programming; i ++){
                if (programming){
                    // The block index goes out little-endian, followed by 16 bytes from
                    // byteOffset.
                    blockBuffer[0] = (byte) (progress.blockIndex & 0xFF);
                    blockBuffer[1] = (byte)(progress.blockIndex >> 8);
                    System.arraycopy(firmwareData, progress.byteOffset, blockBuffer, 2, 16);

                    oadBlockCharacteristic.setValue(blockBuffer);

                    if (!writeCharacteristic(oadBlockCharacteristic)){
                        Logger.tag(TAG).e("programBlock writeCharacteristic mCharBlock fail..");
                        result = false;
                    }else{
                        result = true;
                        progress.blockIndex ++;
                        progress.byteOffset += 16;

                        // Progress is broadcast every 100 blocks; e.g. blockIndex 300 of 1024
                        // reports 300 * 100 / 1024 = 29 percent.
                        if (progress.blockIndex % 100 == 0){
                            Intent intent = new Intent("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
                            intent.putExtra("lope.door.EXTRA_STATUS", 0);
                            intent.putExtra("lope.door.EXTRA_PROGRESS", progress.blockIndex * 100 / progress.blockCount);

                            context.sendBroadcast(intent);
                        }
                    }
                }

                if (!result || progress.blockIndex >= progress.blockCount){
                    // break programming session on write failure or when all blocks are sent.
                    programming = false;
                    break;
                }
            }
        }

        //Check progress after programming be done.
        Intent intent = new Intent("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
        // Completion depends only on the count: status 1 when every block was written, otherwise
        // 2. The method still returns true because the session itself started.
        intent.putExtra("lope.door.EXTRA_STATUS", progress.blockIndex >= progress.blockCount ? 1 : 2);
        intent.putExtra("lope.door.EXTRA_PROGRESS", progress.blockIndex * 100 / progress.blockCount);
        context.sendBroadcast(intent);

        Logger.tag(TAG).d("Programming result: " + progress.blockIndex + " | " + progress.blockCount);

        return true;
    }

    //Check adapter, gatt and busy state before a gatt operation
    private boolean checkGatt(){
        if (bluetoothAdapter == null) {
            Logger.tag(TAG).e("check Gatt. bt adapter null");
            return false;
        }

        if (gatt == null) {
            Logger.tag(TAG).e("check Gatt.Gatt null");
            return false;
        }

        // A write still pending must be ended by its callback or by waitIdle's timeout before
        // another GATT write is accepted.
        if (busy) {
            Logger.tag(TAG).e("check Gatt. Busy now.");
            return false;
        }

        return true;
    }

    //Check that gatt exists and services have been discovered
    private boolean checkConnected(){
        if (gatt == null) {
            Logger.tag(TAG).d("Gatt null.");
            return false;
        }

        // State 5 is reached only after service discovery succeeds, so commands are refused while
        // connecting or discovering.
        if (state != 5){
            Logger.tag(TAG).d("Not connect. current state: " + state);
            return false;
        }

        return true;
    }

    public static String getMacAddress(BleDoorController c){return c.macAddress;}

    public static boolean getRefreshGatt(BleDoorController c){return c.refreshGatt;}

    public static boolean isDebugEnabled(BleDoorController c){return c.debugEnabled;}

    private boolean loadFirmware(String filePath) {
        File file = new File(filePath);

        // A missing file returns false, which programFirmware reports as status 3.
        if (!file.exists()) {
            return false;
        }

        // The 512 KiB buffer is the largest image this loader can hold.
        if (null == firmwareData) firmwareData = new byte[524288];
        FileInputStream fis = null;

        try {

            fis = new FileInputStream(file);

            // One read call fills the buffer from the start of the file, up to 512 KiB.
            fis.read(firmwareData, 0, firmwareData.length);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Header fields are little-endian: bytes 4-5 hold the version and bytes 6-7 the length in
        // 4-byte units. When the version's low bit is set imageType is 2, otherwise 1.
        firmwareInfo.version = bytesToShort(firmwareData[5], firmwareData[4]);
        firmwareInfo.length = bytesToInt(firmwareData[7], firmwareData[6]);
        firmwareInfo.imageType = ((firmwareInfo.version & 1) == 1) ? 2 : 1;

        System.arraycopy(firmwareData, 8, firmwareInfo.uid, 0, 4);

        // an image of less than one block cannot be programmed
        return firmwareInfo.length >= 4;
    }

    public static String formatHex(byte[] data) {
        return toHexString(data);
    }

    //将字节数组进行转换
    public static String toHexString(byte[] b) {
        // Each byte becomes two lowercase hex digits after a space, e.g. {0x0A, 0xFF} gives " 0a
        // ff"; an empty array gives "".
        StringBuilder buffer = new StringBuilder("");
        for (byte aB : b) {
            String string = Integer.toHexString(aB & 0xFF);
            if (string.length() == 1) {
                string = "0" + string;
            }

            buffer.append(" ").append(string);
        }

        return buffer.toString();
    }

    /**
     * Sends nothing to the device; it only broadcasts status 9 on the given action.
     */
    public static void setDeviceName(BleDoorController controller, String action){
        controller.sendBroadcastStatus(action, 9);
    }

    public static boolean openDoor(BleDoorController controller, String password){return controller.sendOpenDoor(password);}

    /**
     * Writes on the calling thread and blocks in waitIdle, so it must run on the work thread. Its
     * ids 1, 5 and 8 use a separate table from sendCommandById.
     */
    public static boolean handleCommand(BleDoorController controller, int command){
        boolean result;
        byte data;

        if (!controller.checkConnected()) return false;

        switch (command){
            // Ids 1 and 8 send header-only packets with opcodes 0x84 and 0x8A. The 0x84 reply is
            // decoded in onNotification as status 22 with the power value.
            case 1:
                data = (byte) 0x84;
                break;
            case 5:
                // Id 5 switches on identify notifications by writing the CCC descriptor and
                // waiting for its callback, then writes 0x00 and then 0x01 to the identify
                // characteristic. Any failed step ends the sequence with false.
                if (null == controller.gatt || null == controller.oadIdentifyCharacteristic) {
                    Logger.tag(TAG).e("Gatt or Identify characteristic null. ");
                    return false;
                }

                BluetoothGattCharacteristic ch = controller.oadIdentifyCharacteristic;
                data = 0x00;
                BluetoothGattDescriptor desc = null;

                // Short-circuit order matters: desc is assigned only after the notification switch
                // succeeds, and a missing descriptor makes result false before desc is used.
                result = controller.checkGatt() && controller.gatt.setCharacteristicNotification(ch, true) && (desc = ch.getDescriptor(BleDoorController.clientConfigUuid)) != null;

                if (result) {
                    result = desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (result) {
                        // As in writeCharacteristic, busy is raised before the descriptor write
                        // and lowered again if the stack refuses it.
                        controller.busy = true;
                        result = controller.gatt.writeDescriptor(desc);
                        if (!result) controller.busy = false;
                    }
                }

                if (result) {
                    result = controller.waitIdle();
                }

                if (result) {
                    result = controller.writeCommandByte(ch, data);
                }

                data = 0x01;
                if (result) {
                    result = controller.writeCommandByte(ch, data);
                }

                return result;
            case 8:
                data = (byte) 0x8A;
                break;
            default:
                return false;
        }

        result = controller.sendRawCommand(data, null);

        if (result) return true;

        Logger.tag(TAG).e("send command:" + Integer.toHexString(data) + " ret = " + result);

        return false;
    }

    /**
     * Sends opcode 0x81 with the password bytes as payload. The answer arrives later as
     * notification status 7 for accepted or 8 for rejected, so true only means the packet was
     * written.
     */
    private boolean sendOpenDoor(String password) {
        if (!checkConnected()) return false;

        // Null and empty passwords are both rejected before any write.
        if (TextUtils.isEmpty(password)){
            Logger.tag(TAG).e("Invalid key. " + password);
            return false;
        }

        if (commandCharacteristic == null) {
            Logger.tag(TAG).e("open failed. Characteristic null!");
            return false;
        }

        byte[] data = null;

        try {
            data = password.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        if (!sendRawCommand((byte) 0x81, data)) {
            Logger.tag(TAG).d("Open door command ret = false");
            return false;
        }

        return true;
    }

    private void sendBroadcastStatus(String action, int status){
        Intent it = new Intent(action);
        it.putExtra("lope.door.EXTRA_STATUS", status);
        context.sendBroadcast(it);
    }

    /**
     * Same as sendBroadcastStatus, plus an int under EXTRA_DATA.
     */
    private void sendBroadcastData(String action, int status, int data){
        Intent it = new Intent(action);
        it.putExtra("lope.door.EXTRA_STATUS", status);
        it.putExtra("lope.door.EXTRA_DATA", data);
        context.sendBroadcast(it);
    }

    /**
     * Maps command ids to opcodes and sends arg as the payload; ids not listed, such as 5 and 8,
     * return false. Like every write it must run on the work thread.
     */
    public static boolean sendCommandById(BleDoorController c, int commandId, byte[] arg) {
        if (!c.checkConnected()) return false;

        byte command;

        switch (commandId){
            case 1:
                command = (byte) 0x83;
                break;
            case 2:
                command = (byte) 0x85;
                break;
            case 3:
                command = (byte) 0x86;
                break;
            case 4:
                command = (byte) 0x87;
                break;
            case 6:
                command = (byte) 0x88;
                break;
            case 7:
                command = (byte) 0x89;
                break;
            case 9:
                command = (byte) 0x8C;
                break;
            case 10:
                command = (byte) 0x8B;
                break;
            case 11:
                command = (byte) 0x8D;
                break;
            case 12:
                command = (byte) 0x82;
                break;
            case 13:
                command = (byte) 0x8E;
                break;
            case 14:
                command = (byte) 0x8F;
                break;
            case 15:
                command = (byte) 0x90;
                break;
            default:
                return false;
        }

        // A null or empty arg produces a 5-byte header-only packet padded to 20 bytes.
        return c.sendRawCommand(command, arg);

    }

    /**
     * b1 is the high byte and b2 the low byte; e.g. (0x01, 0x02) gives 0x0102 and (0xFF, 0xFF)
     * gives -1.
     */
    public static short bytesToShort(byte b1, byte b2) {
        return (short) ((b1 << 8) + (b2 & 0xFF));
    }

    /**
     * Same order as bytesToShort but masked to 0..65535, so (0xFF, 0xFF) gives 65535.
     */
    public static int bytesToInt(byte b1, byte b2) {
        return (((b1 << 8) + (b2 & 0xFF)) & 0xFFFF);
    }

    public static Handler getMainHandler(BleDoorController c) {
        return c.mainHandler;
    }

    /**
     * clearBusy and resetBusy both just lower busy, which ends any wait in waitIdle.
     */
    public static void clearBusy(BleDoorController c) {c.busy = false;}

    public static void resetBusy(final BleDoorController c){
        c.busy = false;
    }

    /**
     * Blocks until the session ends; like programFirmware it must run on the work thread.
     */
    public static boolean runFirmwareUpdate(BleDoorController c, String path){
        return c.programFirmware(path);
    }

    /**
     * Calls BluetoothGatt's hidden refresh method by reflection. Any failure, including the method
     * being absent, is logged and reported as false.
     */
    public static boolean refreshGattCache(BluetoothGatt gatt) {
        Logger.tag(TAG).d("refresh gatt services.");

        try {
            Method localMethod = gatt.getClass().getMethod("refresh");

            if (localMethod != null) {
                return (Boolean) localMethod.invoke(gatt);
            }
        } catch (Exception localException) {
            Logger.tag(TAG).e("An exception occurred while refreshing device");
        }

        return false;
    }

    /**
     * Looks up the main, OAD and connection-control services after service discovery.
     *
     * @param controller BleDoorController
     * @param status     gatt status of the discovery
     */
    public static void onServicesDiscovered(final BleDoorController controller, int status){

        if (status == BluetoothGatt.GATT_SUCCESS) {
            Logger.tag(TAG).d("Discover server success.");

            boolean result = true;

            // getServices returns the services found by the discovery just completed on this
            // handle.
            List<BluetoothGattService> serviceList = controller.gatt.getServices();
            String uuidStr;

            if (serviceList == null) {
                Logger.tag(TAG).e("No Gatt Service detected.");
                result = false;
            } else {

                for (BluetoothGattService service : serviceList) {
                    UUID uuid = service.getUuid();
                    Logger.tag(TAG).d("found service: " + uuid);

                    // The notify characteristic gets setCharacteristicNotification, which in
                    // Android only enables delivery on the phone side; no descriptor is written
                    // for it here.
                    if (uuid.equals(mainServiceUuid)) {
                        List<BluetoothGattCharacteristic> charList = service.getCharacteristics();
                        for (BluetoothGattCharacteristic ch : charList) {
                            uuidStr = ch.getUuid().toString();

                            if (uuidStr.equals("00002561-0000-1000-8000-00805f9b34fb")) {
                                Logger.tag(TAG).d("found characteristic char1");
                                controller.commandCharacteristic = ch;
                            } else if (uuidStr.equals("00002562-0000-1000-8000-00805f9b34fb")) {
                                controller.notifyCharacteristic = ch;

                                //打开通知，默认监听写记录的返回数据
                                boolean ret = controller.gatt.setCharacteristicNotification(controller.notifyCharacteristic, true);
                                Logger.tag(TAG).d("found characteristic char2 and setNotification:" + ret);
                            } else if (uuidStr.equals("00002563-0000-1000-8000-00805f9b34fb")) {
                                Logger.tag(TAG).d("found characteristic char3");
                                controller.statusCharacteristic = ch;
                            }
                        }
                    }

                    // Without oadEnabled the OAD and connection-control services are skipped, so
                    // only the three main characteristics can satisfy the check below.
                    if (!controller.oadEnabled) continue;

                    if (uuid.equals(oadServiceUuid)) {
                        Logger.tag(TAG).d("found oad service on devices");

                        controller.oadService = service;
                        List<BluetoothGattCharacteristic> t = controller.oadService.getCharacteristics();
                        // OAD characteristics are taken by position when at least two exist, and
                        // the block one is switched to write-without-response.
                        if (t != null && t.size() >= 2) {
                            controller.oadIdentifyCharacteristic = t.get(0);
                            controller.oadBlockCharacteristic = t.get(1);
                            controller.oadBlockCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        }else{
                            Logger.tag(TAG).e("not found identify. block characteristics");
                        }

                    } else if (uuid.equals(connControlServiceUuid)) {
                        Logger.tag(TAG).d("found conn-control on devices");
                        controller.connControlService = service;

                        List<BluetoothGattCharacteristic> t = controller.connControlService.getCharacteristics();
                        // Connection-control needs at least three characteristics; entries 1 and 2
                        // are kept and entry 0 is not used here.
                        if (t != null && t.size() >= 3){
                            controller.connControlRequestChar = t.get(1);
                            controller.connControlChar = t.get(2);
                        }else{
                            Logger.tag(TAG).e("not found conn. cc_service characteristics");
                        }
                    }
                }

                // either all main characteristics or the OAD service must be present
                if ((controller.commandCharacteristic == null || controller.notifyCharacteristic == null || controller.statusCharacteristic == null) && controller.oadService == null) result = false;
            }

            // On failure the cache is refreshed before disconnecting. On success, state 5 unlocks
            // commands and status 3 is broadcast.
            if (!result) {
                Logger.tag(TAG).e("getGattServices error");
                refreshGattCache(controller.gatt);
                controller.disconnect();
            } else {
                controller.state = 5;
                controller.sendBroadcastStatus("lope.door.ACTION_BLE_RET_STATUS", 3);
            }
        } else {
            Logger.tag(TAG).e("onServicesDiscovered error: " + status);
            controller.disconnect();
        }
    }

    public static void onConnectionStateChange(final BleDoorController controller, int status, int newState){
        if (controller.gatt == null){
            Logger.tag(TAG).e("mBluetoothGatt not created!");
            controller.state = 0;
            return;
        }

        if (controller.state == 1){
            // Retries happen only in state 1, when status is not success and the link did not come
            // up, for up to five failures. For example, the fourth failure sets retryCount to 4
            // and refreshes the cache first.
            if (controller.retryCount < 5 && status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_CONNECTED){
                // retry
                Logger.tag(TAG).d("connect abnormal. status: " + status + ", state: " + newState + ", retry: " + controller.retryCount);
                controller.retryCount ++;
                // state returns to 0 so a later connect is not refused as already connected.
                controller.state = 0;

                if (controller.retryCount == 4){
                    refreshGattCache(controller.gatt);
                }

                // removeMessages first keeps at most one pending 1007, which runs 200 ms later on
                // the main handler.
                controller.mainHandler.removeMessages(1007);
                controller.mainHandler.sendEmptyMessageDelayed(1007, 200L);

                return;
            }
        }

        // Any event that is not a retried failure clears the retry count.
        controller.retryCount = 0;

        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // A repeated connected event during discovery is ignored. Otherwise state 3 marks
            // connected-but-undiscovered and becomes 4 once discovery has started.
            if (controller.state == 4){
                Logger.tag(TAG).d("already discovering.");
                return;
            } else{
                // onConnected的回调需要等到onServicesDiscovered返回才行.
                controller.state = 3;
            }

            if (controller.gatt.discoverServices()){
                controller.state = 4;
            }else{
                controller.disconnect();
                Logger.tag(TAG).e("start discoverServices error!");
            }
        }else if (newState == BluetoothProfile.STATE_DISCONNECTED){
            // disconnect() calls gatt.disconnect() again but skips closing, since state is already
            // 0. closeGatt then releases the handle and cached characteristics before status 0 is
            // broadcast.
            controller.state = 0;
            controller.disconnect();

            controller.closeGatt();

            Logger.tag(TAG).d("Disconnected from GATT server.");
            controller.sendBroadcastStatus("lope.door.ACTION_BLE_RET_STATUS", 0);
        } else {
            Logger.tag(TAG).e("unexpected state: %d.", newState);
        }
    }

    public static void onCharacteristicWrite(BleDoorController controller, BluetoothGattCharacteristic ch, int status){

        // Every write callback lowers busy, even on error, which ends the waiting waitIdle; the
        // status itself is not passed back to the writer.
        controller.busy = false;

        if (status != BluetoothGatt.GATT_SUCCESS) {
            Logger.tag(TAG).d("onCharacteristicWrite error. status: " + status);
            return;
        }

        if (ch == controller.commandCharacteristic) {
            Logger.tag(TAG).d("onCharacteristicWrite char1 success");
        } else if (ch == controller.connControlChar) {
            Logger.tag(TAG).d("onCharacteristicWrite cc_service_char3 success");
        }
    }

    public static void onCharacteristicRead(BleDoorController controller, int status){
        Logger.tag(TAG).d("onCharacteristicRead " + status);

        // Reads are handled the same way: busy is lowered first and an error status is only
        // logged.
        controller.busy = false;

        if (status != BluetoothGatt.GATT_SUCCESS) {
            Logger.tag(TAG).d("onCharacteristicRead error. status: " + status);
            return;
        }
    }

    public static void onNotification(BleDoorController controller, Bundle params){
        // Any notification also lowers busy.
        controller.busy = false;

        String uuidString = params.getString("uuid");
        byte[] data = params.getByteArray("data");

        // Frames from the notify characteristic may span several notifications and are reassembled
        // in receiveBuffer.
        if ("00002562-0000-1000-8000-00805f9b34fb".equalsIgnoreCase(uuidString)) {
            if (data == null) return;

            if (controller.receiveBuffer.expectedLength == 0){
                if (data.length < 3){
                    Logger.tag(TAG).d("char2 value too short");
                    return;
                }

                // The first chunk gives the payload length at index 2: the frame is length + 4
                // bytes, or 5 when length is 0, so byte 2 = 3 means 7 bytes. Frames over 100 bytes
                // are rejected, as are negative lengths from a high length byte.
                int expected = data[2] == 0? 5 : data[2] + 4;
                if (expected < 5 || expected > controller.receiveBuffer.data.length){
                    Logger.tag(TAG).d("char2 value length error");
                    return;
                }

                controller.receiveBuffer.expectedLength = expected;
                controller.receiveBuffer.receivedLength = 0;
            }

            // Copies only what the frame still needs, so surplus bytes in a chunk are dropped.
            int len = controller.receiveBuffer.expectedLength - controller.receiveBuffer.receivedLength;
            if (len > data.length) len = data.length;
            System.arraycopy(data, 0, controller.receiveBuffer.data, controller.receiveBuffer.receivedLength, len);
            controller.receiveBuffer.receivedLength += len;

            byte[] dst;

            // 数据已接收完毕
            if (controller.receiveBuffer.receivedLength >= controller.receiveBuffer.expectedLength){
                dst = new byte[controller.receiveBuffer.expectedLength];
                System.arraycopy(controller.receiveBuffer.data, 0, dst, 0, controller.receiveBuffer.expectedLength);

                controller.receiveBuffer.reset();
            } else{
                return;
            }

            if (dst.length < 5){
                Logger.tag(TAG).d("char2 value too short");
                return;
            }

            // Same XOR rule as sendRawCommand: byte 1 XOR bytes 2 up to the second-to-last must
            // equal the last byte, and the frame must start with 0x55.
            byte crc = dst[1];
            for (int i = 2; i < dst.length - 1; i++) {
                crc ^= dst[i];
            }

            if (dst[0] != 85 || crc != dst[dst.length - 1]) {
                Logger.tag(TAG).d("char2 value form error");
                return;
            }

            int retStatus = 0;

            // 0xA0 is an acknowledgement: byte 3 echoes the request opcode and byte 4 is 0x00 for
            // success. Each opcode maps to a success/failure status pair, except 0x84, which
            // returns a value.
            if (dst[1] == (byte) 0xA0) {
                switch (dst[3]) {
                    case (byte) 0x81:
                        if (dst[4] == 0x00) {
                            Logger.tag(TAG).d("open door ok in notify");
                            retStatus = 7;
                        } else {
                            Logger.tag(TAG).d("open door password error in notify");
                            retStatus = 8;
                        }
                        break;
                    case (byte) 0x82:
                        if (dst[4] == 0x00) {
                            Logger.tag(TAG).d("set long connect ok in notify");
                            retStatus = 34;
                        } else {
                            Logger.tag(TAG).d("set long connect error in notify");
                            retStatus = 35;
                        }
                        break;
                    case (byte) 0x83:
                        if (dst[4] == 0x00) {
                            Logger.tag(TAG).d("set tx_power ok in notify");
                            retStatus = 20;
                        } else {
                            Logger.tag(TAG).d("set tx_power error in notify");
                            retStatus = 21;
                        }
                        break;
                    case (byte) 0x84:
                        // The casts keep byte 4 signed, so 0xF0 is reported as -16.
                        Logger.tag(TAG).d("get tx_power ok,tx_power:" + (int) dst[4]);
                        retStatus = 22;
                        break;
                    case (byte) 0x85:
                        if (dst[4] == 0x00) {
                            Logger.tag(TAG).d("set key ok in notify");
                            retStatus = 24;
                        } else {
                            Logger.tag(TAG).d("set key error in notify");
                            retStatus = 25;
                        }
                        break;
                    case (byte) 0x86:
                        if (dst[4] == 0x00) {
                            Logger.tag(TAG).d("set password ok in notify");
                            retStatus = 26;
                        } else {
                            Logger.tag(TAG).d("set password error in notify");
                            retStatus = 27;
                        }
                        break;
                    case (byte) 0x89:
                        if (dst[4] == 0x00) {
                            Logger.tag(TAG).d("set device ok in notify");
                            retStatus = 28;
                        } else {
                            Logger.tag(TAG).d("set device error in notify");
                            retStatus = 29;
                        }
                        break;
                    case (byte) 0x8C:
                        if (dst[4] == 0x00) {
                            Logger.tag(TAG).d("set name ok in notify");
                            retStatus = 32;
                        } else {
                            Logger.tag(TAG).d("set name error in notify");
                            retStatus = 33;
                        }
                        break;
                    case (byte) 0x8D:
                        if (dst[4] == 0x00) {
                            Logger.tag(TAG).d("set time ok in notify");
                            retStatus = 43;
                        } else {
                            Logger.tag(TAG).d("set time error in notify");
                            retStatus = 44;
                        }
                        break;
                    case (byte) 0x8E:
                        if (dst[4] == 0x00) {
                            Logger.tag(TAG).d("set dis_long connect ok in notify");
                            retStatus = 36;
                        } else {
                            Logger.tag(TAG).d("set dis_long connect error in notify");
                            retStatus = 37;
                        }
                        break;
                    case (byte) 0x8F:
                        if (dst[4] == 0x00) {
                            Logger.tag(TAG).d("set black name ok in notify");
                            retStatus = 39;
                        } else {
                            Logger.tag(TAG).d("set black name ok error in notify");
                            retStatus = 40;
                        }
                        break;
                    case (byte) 0x90:
                        if (dst[4] == 0x00) {
                            Logger.tag(TAG).d("clean black name ok in notify");
                            retStatus = 41;
                        } else {
                            Logger.tag(TAG).d("clean black name ok error in notify");
                            retStatus = 42;
                        }
                        break;
                }
            } else if (dst[1] == (byte) 0xA2) {
                // 0xA2 carries a device id and 0xA3 carries open records; other first bytes leave
                // retStatus at 0, so nothing is broadcast.
                Logger.tag(TAG).d("get device id in notify");
                retStatus = 30;
            } else if (dst[1] == (byte) 0xA3) {
                Logger.tag(TAG).d("get open rst in notify");
                retStatus = 38;
            }

            if (retStatus == 22) {
                int value = dst[4];
                controller.sendBroadcastData("lope.door.ACTION_BLE_RET_STATUS", retStatus, value);
            }else if (retStatus == 30){
                if (dst.length < 7){
                    Logger.tag(TAG).d("char2 value too short");
                    return;
                }
                // The device id is big-endian in bytes 3-6, e.g. 01 02 03 04 gives 0x01020304, so
                // at least 7 bytes are needed.
                int value = (dst[3] << 24) & 0xFF000000 | (dst[4] << 16) & 0xFF0000 | (dst[5] << 8) & 0xFF00 | (dst[6]  & 0xFF);
                controller.sendBroadcastData("lope.door.ACTION_BLE_RET_STATUS", retStatus, value);
            }else if (retStatus == 38){
                // Strips the three header bytes and the trailing check byte, leaving only the
                // record data.
                dst = Arrays.copyOfRange(dst, 3, dst.length -1);

                // 5 records of 12 bytes, each with its own xor check byte
                if (dst.length == 60){
                    for (int i = 0; i < 5; i ++){
                        // Byte 11 of each 12-byte record is the XOR of bytes 0-10. On a mismatch
                        // byte 8 is set to 0x03, and byte 11 is zeroed in every record before the
                        // 60 bytes are broadcast; other lengths broadcast nothing.
                        byte t = dst[i * 12];
                        for (int j = 1; j < 11; j ++){
                            t ^= dst[i * 12 + j];
                        }

                        if (t != dst[i * 12 + 11]) {
                            Logger.tag(TAG).e("one open rst crc error!");
                            dst[i * 12 + 8] = 0x03;
                        }

                        dst[i * 12 + 11] = 0x00;
                    }

                    Intent it = new Intent("lope.door.ACTION_BLE_RET_STATUS");
                    it.putExtra("lope.door.EXTRA_STATUS", retStatus);
                    it.putExtra("lope.door.EXTRA_DATA", dst);
                    controller.context.sendBroadcast(it);
                }
            }else if (retStatus != 0) {
                // Acknowledgement statuses go out without data.
                controller.sendBroadcastStatus("lope.door.ACTION_BLE_RET_STATUS", retStatus);
            }
        } else if (controller.oadIdentifyCharacteristic.getUuid().toString().equalsIgnoreCase(uuidString)){
            // Identify notifications hold a little-endian version in bytes 0-1, whose low bit
            // gives type 2 or 1 and whose upper bits give the version, and a length in bytes 2-3
            // in 4-byte units. For example, bytes 03 00 00 10 give type 2, version 1 and size 4096
            // * 4 = 16384.
            short imageVersion = bytesToShort(data[1], data[0]);
            int len = bytesToInt(data[3], data[2]);

            int type = (imageVersion & 0x01) == 1 ? 2 : 1;
            int version = imageVersion >> 1;
            int size = len * 4;

            Intent it = new Intent("lope.door.ACTION_FIRMWARE_VERSION");
            it.putExtra("lope.door.EXTRA_FW_VERSION", version);
            it.putExtra("lope.door.EXTRA_FW_TYPE", type);
            it.putExtra("lope.door.EXTRA_FW_SIZE", size);
            controller.context.sendBroadcast(it);
        }
    }

}
