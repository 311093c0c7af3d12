package app.zenrolio.command;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import app.zenrolio.sdk.board.BoardCommander;
import app.zenrolio.sdk.data.BleStorage;
import app.zenrolio.sdk.listener.BoardEventListener;
import app.zenrolio.sdk.listener.BoardStatusListener;
import app.zenrolio.sdk.listener.LockCallback;
import app.zenrolio.sdk.protocol.CommandBuilder;
import com.dh.zenrolio.object.LEDevice;
import com.dh.zenrolio.service.BluetoothBoardService;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

// Each command sender writes its command to the board service when the service is in state 2,
// otherwise it reports the failure code to the listener and to every enabled callback.
public class ZenroLioService extends BaseBleManager implements BoardEventListener, BoardCommander {
    public String tag = ZenroLioService.class.getName();
    public Context context;
    public int connectState;

    public int lastCommand;
    public Handler workHandler;
    public Handler mainHandler;

    public LockCommand command;

    public BleStorage commandQueue;

    public BleSession boardConnection;
    public long lastActivity;

    public IntentFilter intentFilter;

    public static ZenroLioService instance = null;
    /**
     * May be null. Every sender reads it once into a local, so the null, readiness and state
     * checks and the write all use the same service object even if this field is reassigned in the
     * meantime.
     */
    public BluetoothBoardService boardService;

    /**
     * Maps each extra callback to an enabled flag. Only entries mapped to true are notified;
     * entries mapped to false stay registered but are skipped. Every loop casts keys to
     * LockCallback, so a key of any other type throws, and the surrounding catch drops the
     * remaining notifications.
     */
    public ConcurrentHashMap<Object, Boolean> listeners;
    /**
     * Optional single callback. When set, it always hears a failure before the enabled entries of
     * listeners.
     */
    public LockCallback listener;
    public final boolean autoReconnect;
    public int counter;
    public final boolean keepAlive;
    public final int primaryCode;
    public final int secondaryCode;
    public final int tertiaryCode;

    @Override
    public void sendDeviceModeCommand(LEDevice device, String peripheralId, String pinCode, int mode) {
        // The timeout is armed before any check, so it is pending even when the call fails at once
        // with -1, -2 or -10.
        scheduleTimeout(9);

        BluetoothBoardService service = boardService;

        // ConcurrentHashMap iterators are weakly consistent. Callbacks added or removed while a
        // loop runs raise no ConcurrentModificationException, but one added mid-walk may or may
        // not be notified.
        Iterator iterator = listeners.keySet().iterator();

        // Any exception in this block ends the call silently: no further callbacks are notified
        // and nothing is reported for a failed build or write.
        try {
            // Failure codes here are -1 when there is no service, -10 when the service exists but
            // is not ready, and -2 when it is ready but its connection state is not 2.
            if (service == null) {
                if (listener != null) {
                    listener.onItemResult(-1, 0, new String[]{peripheralId});
                }
                while (iterator.hasNext()) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if (listeners.get(callback)) {
                        callback.onItemResult(-1, 0, new String[]{peripheralId});
                    }
                }
                // Returning here keeps the readiness check below from dereferencing a null
                // service.
                return;
            }

            if (service.isReady()) {
                if (2 == service.getConnectionState()) {
                    // The device id goes into the command, not peripheralId, so device must be
                    // non-null. A null device throws inside the try and no result is reported.
                    String encryptedHex = CommandBuilder.buildDeviceModeCommand(device.getDeviceId(), pinCode, mode);
                    service.writeCommand(encryptedHex);
                } else {
                    if (listener != null) {
                        listener.onItemResult(-2, 0, new String[]{peripheralId});
                    }
                    while (iterator.hasNext()) {
                        LockCallback callback = (LockCallback) iterator.next();
                        if (listeners.get(callback)) {
                            callback.onItemResult(-2, 0, new String[]{peripheralId});
                        }
                    }
                }
            } else {
                if (listener != null) {
                    listener.onItemResult(-10, 0, new String[]{peripheralId});
                }
                while (iterator.hasNext()) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if (listeners.get(callback)) {
                        callback.onItemResult(-10, 0, new String[]{peripheralId});
                    }
                }
            }
        } catch (Exception e) {
            // failures while sending are ignored
        }
    }

    @Override
    public void sendKey(LEDevice device, String peripheralId, String pinCode, String newPinCode) {
        scheduleTimeout(39);

        BluetoothBoardService service = boardService;

        Iterator iterator = listeners.keySet().iterator();

        try {
            // Here a missing service and a service that is not ready both report -1. This sender
            // never uses -10.
            if (service != null && service.isReady()) {
                if (2 == service.getConnectionState()) {
                    String encryptedHex;
                    // Exactly 36 characters selects the long key form; any other length, empty
                    // included, takes the short form. A null newPinCode throws here, and through
                    // the catch no onKeyResult is sent.
                    if (newPinCode.length() == 36)
                        encryptedHex = CommandBuilder.buildLongKey(peripheralId, pinCode, newPinCode);
                    else encryptedHex = CommandBuilder.buildShortKey(peripheralId, pinCode, newPinCode);
                    service.writeCommand(encryptedHex);
                } else {
                    if (listener != null) {
                        listener.onKeyResult(-2);
                    }
                    while (iterator.hasNext()) {
                        LockCallback callback = (LockCallback) iterator.next();
                        if (listeners.get(callback)) {
                            callback.onKeyResult(-2);
                        }
                    }
                }
            } else {
                if (listener != null) {
                    listener.onKeyResult(-1);
                }
                while (iterator.hasNext()) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if (listeners.get(callback)) {
                        callback.onKeyResult(-1);
                    }
                }
            }
        } catch (Exception e) {
            // failures while sending are ignored
        }
    }

    @Override
    public void connect(LEDevice device, String peripheralId, String pinCode) {
        // The base connect runs first, before the lock command is prepared and submitted.
        super.connect(device, peripheralId, pinCode);

        connectState = 2;

        if (connectState == 2) {
            // The LockCommand is built once and reused on every later connect. The setters below
            // overwrite device, pin and code 52 so a reused instance does not keep the previous
            // connection's values. The two empty strings are only set at construction.
            if (command == null) {
                command = new LockCommand(this, device, pinCode, "", "", 52);
            }

            command.setDevice(device);
            command.setPinCode(pinCode);
            command.setCommandCode(52);

            lastCommand = 2;

            submitCommand(command);

            connectDevice(device);
        }
    }

    @Override
    public void sendUpdate(LEDevice device, String peripheralId, String pinCode, String newPinCode) {
        Iterator iterator = listeners.keySet().iterator();
        scheduleTimeout(7);

        BluetoothBoardService service = boardService;

        try {
            if (service != null && service.isReady()) {
                if (2 == service.getConnectionState()) {
                    String encryptedHex = CommandBuilder.buildUpdate(peripheralId, pinCode, newPinCode);
                    service.writeCommand(encryptedHex);
                } else {
                    if (listener != null) {
                        listener.onUpdateResult(-2);
                    }
                    while (iterator.hasNext()) {
                        LockCallback callback = (LockCallback) iterator.next();
                        if (listeners.get(callback)) {
                            callback.onUpdateResult(-2);
                        }
                    }
                }
            } else {
                if (listener != null) {
                    listener.onUpdateResult(-1);
                }
                while (iterator.hasNext()) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if (listeners.get(callback)) {
                        callback.onUpdateResult(-1);
                    }
                }
            }
        } catch (Exception e) {
            // failures while sending are ignored
        }
    }

    @Override
    public void requestStatus(LEDevice device, String peripheralId, String pinCode) {
        // Only a null service and the connection state are checked. Readiness is not, so a service
        // that is not ready goes straight to the state check.
        scheduleTimeout(38);
        BluetoothBoardService service = boardService;
        Iterator iterator = listeners.keySet().iterator();
        try {
            if (service == null) {
                if (listener != null) {
                    listener.onStatusResult(-1);
                }
                while (iterator.hasNext()) {
                    BoardStatusListener callback = (LockCallback) iterator.next();
                    if (listeners.get(callback)) {
                        callback.onStatusResult(-1);
                    }
                }

                return;
            }
            // The command is built before the state check. It is therefore built even when -2 is
            // reported, and a builder exception ends the call with no result reported at all.
            String encryptedHex = CommandBuilder.buildStatusRequest(peripheralId, pinCode);
            if (2 == service.getConnectionState()) {
                service.writeCommand(encryptedHex);
            } else {
                if (listener != null) {
                    listener.onStatusResult(-2);
                }
                while (iterator.hasNext()) {
                    BoardStatusListener callback = (LockCallback) iterator.next();
                    if (listeners.get(callback)) {
                        callback.onStatusResult(-2);
                    }
                }
            }
        } catch (Exception e) {
            // failures while sending are ignored
        }
    }

    @Override
    public void sendChange(LEDevice device, String peripheralId, String pinCode, String newPinCode) {
        Iterator iterator = listeners.keySet().iterator();
        scheduleTimeout(8);

        BluetoothBoardService service = boardService;

        try {
            if (service != null && service.isReady()) {
                if (2 == service.getConnectionState()) {
                    String encryptedHex = CommandBuilder.buildChange(peripheralId, pinCode, newPinCode);
                    service.writeCommand(encryptedHex);
                } else {
                    if (listener != null) {
                        listener.onChangeResult(-2);
                    }
                    while (iterator.hasNext()) {
                        LockCallback callback = (LockCallback) iterator.next();
                        if (listeners.get(callback)) {
                            callback.onChangeResult(-2);
                        }
                    }
                }
            } else {
                if (listener != null) {
                    listener.onChangeResult(-1);
                }
                while (iterator.hasNext()) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if (listeners.get(callback)) {
                        callback.onChangeResult(-1);
                    }
                }
            }
        } catch (Exception e) {
            // failures while sending are ignored
        }
    }

    @Override
    public void requestDeviceValue(LEDevice device, String peripheralId, String pinCode) {
        // No timeout is scheduled before this request.
        BluetoothBoardService service = boardService;

        Iterator iterator = listeners.keySet().iterator();

        try {
            if (service != null && service.isReady()) {
                if (2 == service.getConnectionState()) {
                    String encryptedHex = CommandBuilder.buildDeviceValueRequest(device.getDeviceId(), pinCode);
                    service.writeCommand(encryptedHex);
                } else {
                    if (listener != null) {
                        // On failure the second argument is always -1; only the first carries the
                        // code.
                        listener.onValueResult(-2, -1);
                    }
                    while (iterator.hasNext()) {
                        LockCallback callback = (LockCallback) iterator.next();
                        if (listeners.get(callback)) {
                            callback.onValueResult(-2, -1);
                        }
                    }
                }
            } else {
                if (listener != null) {
                    listener.onValueResult(-1, -1);
                }
                while (iterator.hasNext()) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if (listeners.get(callback)) {
                        callback.onValueResult(-1, -1);
                    }
                }

            }
        } catch (Exception e) {
            // failures while sending are ignored
        }
    }

    @Override
    public void sendDeviceUpdate(LEDevice device, String peripheralId, String pinCode, String oldPinCode) {
        scheduleTimeout(14);

        BluetoothBoardService service = boardService;

        Iterator iterator = listeners.keySet().iterator();

        try {
            // Readiness is not checked here. A null service gives -1 and any connection state
            // other than 2 gives -2.
            if (service == null) {
                if (listener != null) {
                    listener.onItemResult(-1, 0, new String[]{peripheralId});
                }
                while (iterator.hasNext()) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if (listeners.get(callback)) {
                        callback.onItemResult(-1, 0, new String[]{peripheralId});
                    }
                }
                return;
            }

            if (2 == service.getConnectionState()) {
                // Like the other device-id senders, a null device throws inside the try and
                // nothing is reported.
                String encryptedHex = CommandBuilder.buildDeviceUpdate(device.getDeviceId(), pinCode, oldPinCode);
                service.writeCommand(encryptedHex);
            } else {
                if (listener != null) {
                    listener.onItemResult(-2, 0, new String[]{peripheralId});
                }
                while (iterator.hasNext()) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if (listeners.get(callback)) {
                        callback.onItemResult(-2, 0, new String[]{peripheralId});
                    }
                }
            }
        } catch (Exception e) {
            // failures while sending are ignored
        }
    }

    @Override
    public void requestDeviceDetails(LEDevice device, String peripheralId, String pinCode) {
        scheduleTimeout(18);

        BluetoothBoardService service = boardService;

        // Only the single listener hears failures here; the enabled entries of listeners are never
        // notified. There is no try block, so an exception from building or writing the command
        // reaches the caller.
        if (service == null) {
            if (listener != null) {
                listener.onDetailResult(-1, 0, 0, 0, 0, 0, 0);
            }
            return;
        }

        if (2 == service.getConnectionState()) {
            // A null device throws straight to the caller here.
            String encryptedHex = CommandBuilder.buildDeviceDetailsRequest(device.getDeviceId(), pinCode);
            service.writeCommand(encryptedHex);
        } else {
            if (listener != null) {
                listener.onDetailResult(-2, 0, 0, 0, 0, 0, 0);
            }
        }
    }

    @Override
    public void sendWrite(LEDevice device, String peripheralId, String pinCode, String userPin) {
        scheduleTimeout(22);
        BluetoothBoardService service = boardService;
        Iterator iterator = listeners.keySet().iterator();
        try {
            // Readiness is not checked before writing. Only a null service (-1) and a connection
            // state other than 2 (-2) are reported.
            if (service == null) {
                if (listener != null) {
                    listener.onWriteResult(-1);
                }
                while (iterator.hasNext()) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if (listeners.get(callback)) {
                        callback.onWriteResult(-1);
                    }
                }
                return;
            }

            if (2 == service.getConnectionState()) {
                String encryptedHex = CommandBuilder.buildWrite(peripheralId, pinCode, userPin);
                service.writeCommand(encryptedHex);
            } else {
                if (listener != null) {
                    listener.onWriteResult(-2);
                }
                while (iterator.hasNext()) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if (listeners.get(callback)) {
                        callback.onWriteResult(-2);
                    }
                }
            }
        } catch (Exception e) {
            // failures while sending are ignored
        }
    }

    @Override
    public void requestPinInfo(LEDevice device, String peripheralId, String pinCode) {
        scheduleTimeout(35);
        BluetoothBoardService service = boardService;
        Iterator iterator = listeners.keySet().iterator();
        try {
            // This shares onInfoResult with requestInfo, but only requestInfo checks readiness.
            // Here a service that is not ready reaches the state check and may be written to.
            if (service == null) {
                if (listener != null) {
                    listener.onInfoResult(-1, 0, 0, 0, 0);
                }
                while (iterator.hasNext()) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if (listeners.get(callback)) {
                        callback.onInfoResult(-1, 0, 0, 0, 0);
                    }
                }
                return;
            }
            if (2 == service.getConnectionState()) {
                String encryptedHex = CommandBuilder.buildPinInfoRequest(peripheralId, pinCode);
                service.writeCommand(encryptedHex);
            } else {
                if (listener != null) {
                    listener.onInfoResult(-2, 0, 0, 0, 0);
                }
                while (iterator.hasNext()) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if (listeners.get(callback)) {
                        callback.onInfoResult(-2, 0, 0, 0, 0);
                    }
                }
            }
        } catch (Exception e) {
            // failures while sending are ignored
        }
    }

    @Override
    public void sendPinWrite(LEDevice device, String peripheralId, String pinCode, String userPin) {
        // Results share onWriteResult with sendWrite, so a callback cannot tell from the call
        // alone which of the two it answers. Unlike sendWrite, a service that is not ready reports
        // -1 here.
        scheduleTimeout(21);

        BluetoothBoardService service = boardService;

        Iterator iterator = listeners.keySet().iterator();

        try {
            if (service != null && service.isReady()) {
                if (2 == service.getConnectionState()) {
                    String encryptedHex = CommandBuilder.buildPinWrite(peripheralId, pinCode, userPin);
                    service.writeCommand(encryptedHex);
                } else {
                    if (listener != null) {
                        listener.onWriteResult(-2);
                    }
                    while (iterator.hasNext()) {
                        LockCallback callback = (LockCallback) iterator.next();
                        if (listeners.get(callback)) {
                            callback.onWriteResult(-2);
                        }
                    }
                }
            } else {
                if (listener != null) {
                    listener.onWriteResult(-1);
                }
                while (iterator.hasNext()) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if (listeners.get(callback)) {
                        callback.onWriteResult(-1);
                    }
                }
            }
        } catch (Exception e) {
            // failures while sending are ignored
        }
    }

    @Override
    public void sendDeviceCommand(LEDevice device, String peripheralId, String pinCode) {
        // Uses the same timeout value, 9, and the same -1 / -10 / -2 split as
        // sendDeviceModeCommand.
        scheduleTimeout(9);

        BluetoothBoardService service = boardService;

        Iterator iterator = listeners.keySet().iterator();

        try {
            if (service == null) {
                if (listener != null) {
                    listener.onItemResult(-1, 0, new String[]{peripheralId});
                }
                while (iterator.hasNext()) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if (listeners.get(callback)) {
                        callback.onItemResult(-1, 0, new String[]{peripheralId});
                    }
                }
                return;
            }

            if (service.isReady()) {
                if (2 == service.getConnectionState()) {
                    String encryptedHex = CommandBuilder.buildDeviceCommand(device.getDeviceId(), pinCode);
                    service.writeCommand(encryptedHex);
                } else {
                    if (listener != null) {
                        listener.onItemResult(-2, 0, new String[]{peripheralId});
                    }
                    while (iterator.hasNext()) {
                        LockCallback callback = (LockCallback) iterator.next();
                        if (listeners.get(callback)) {
                            callback.onItemResult(-2, 0, new String[]{peripheralId});
                        }
                    }
                }
            } else {
                if (listener != null) {
                    listener.onItemResult(-10, 0, new String[]{peripheralId});
                }
                while (iterator.hasNext()) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if (listeners.get(callback)) {
                        callback.onItemResult(-10, 0, new String[]{peripheralId});
                    }
                }
            }

        } catch (Exception e) {
            // failures while sending are ignored
        }
    }

    @Override
    public void sendDeviceSetting(LEDevice device, String peripheralId, String description) {
        scheduleTimeout(11);

        BluetoothBoardService service = boardService;

        Iterator iterator = listeners.keySet().iterator();

        try {
            // A missing service and a service that is not ready both report -1 through
            // onSettingResult.
            if (service != null && service.isReady()) {
                if (2 == service.getConnectionState()) {
                    // The command carries the device id and description but no pin code.
                    String encryptedHex = CommandBuilder.buildDeviceSetting(device.getDeviceId(), description);
                    service.writeCommand(encryptedHex);
                } else {
                    if (listener != null) {
                        listener.onSettingResult(-2);
                    }
                    while (iterator.hasNext()) {
                        LockCallback callback = (LockCallback) iterator.next();
                        if (listeners.get(callback)) {
                            callback.onSettingResult(-2);
                        }
                    }
                }
            } else {
                if (listener != null) {
                    listener.onSettingResult(-1);
                }
                while (iterator.hasNext()) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if (listeners.get(callback)) {
                        callback.onSettingResult(-1);
                    }
                }
            }
        } catch (Exception e) {
            // failures while sending are ignored
        }
    }

    @Override
    public void sendDescription(LEDevice device, String peripheralId, String description) {
        scheduleTimeout(13);

        BluetoothBoardService service = boardService;

        Iterator iterator = listeners.keySet().iterator();

        try {
            if (service != null && service.isReady()) {
                if (2 == service.getConnectionState()) {
                    String encryptedHex = CommandBuilder.buildDescription(peripheralId, description, "");
                    service.writeCommand(encryptedHex);
                } else {
                    if (listener != null) {
                        // Failures from this sender carry an empty array, not the peripheralId
                        // that the other onItemResult senders pass.
                        listener.onItemResult(-2, 0, new String[0]);
                    }
                    while (iterator.hasNext()) {
                        LockCallback callback = (LockCallback) iterator.next();
                        if (listeners.get(callback)) {
                            callback.onItemResult(-2, 0, new String[0]);
                        }
                    }
                }
            } else {
                if (listener != null) {
                    listener.onItemResult(-1, 0, new String[0]);
                }
                while (iterator.hasNext()) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if (listeners.get(callback)) {
                        callback.onItemResult(-1, 0, new String[0]);
                    }
                }
            }
        } catch (Exception e) {
            // failures while sending are ignored
        }
    }

    @Override
    public void requestInfo(LEDevice device, String peripheralId, String pinCode) {

        Iterator iterator = listeners.keySet().iterator();
        scheduleTimeout(5);

        BluetoothBoardService service = boardService;

        try {
            // Here a service that is not ready reports -1, the same code as a missing service.
            if (service != null && service.isReady()) {
                if (2 == service.getConnectionState()) {
                    String encryptedHex = CommandBuilder.buildInfoRequest(peripheralId, pinCode);
                    service.writeCommand(encryptedHex);
                } else {
                    if (listener != null) {
                        listener.onInfoResult(-2, 0, 0, 0, 0);
                    }
                    while (iterator.hasNext()) {
                        LockCallback callback = (LockCallback) iterator.next();
                        if (listeners.get(callback)) {
                            callback.onInfoResult(-2, 0, 0, 0, 0);
                        }
                    }
                }
            } else {
                if (listener != null) {
                    listener.onInfoResult(-1, 0, 0, 0, 0);
                }
                while (iterator.hasNext()) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if (listeners.get(callback)) {
                        callback.onInfoResult(-1, 0, 0, 0, 0);
                    }
                }
            }
        } catch (Exception e) {
            // failures while sending are ignored
        }
    }

    @Override
    public void sendDeviceQuery(LEDevice device, String peripheralId, String pinCode) {
        scheduleTimeout(10);
        BluetoothBoardService service = boardService;

        Iterator iterator = listeners.keySet().iterator();

        try {
            // As in sendDeviceUpdate, readiness is not checked. A null service gives -1 and any
            // connection state other than 2 gives -2.
            if (service == null) {
                if (listener != null) {
                    listener.onItemResult(-1, 0, new String[]{peripheralId});
                }
                while (iterator.hasNext()) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if (listeners.get(callback)) {
                        callback.onItemResult(-1, 0, new String[]{peripheralId});
                    }
                }
                return;
            }
            if (2 == service.getConnectionState()) {
                String encryptedHex = CommandBuilder.buildDeviceQuery(device.getDeviceId(), pinCode);
                service.writeCommand(encryptedHex);
            } else {
                if (listener != null) {
                    listener.onItemResult(-2, 0, new String[]{peripheralId});
                }
                while (iterator.hasNext()) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if (listeners.get(callback)) {
                        callback.onItemResult(-2, 0, new String[]{peripheralId});
                    }
                }
            }
        } catch (Exception e) {
            // failures while sending are ignored
        }
    }

}
