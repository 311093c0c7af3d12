package app.zenrolio.command;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import com.dh.zenrolio.object.LEDevice;
import com.dh.zenrolio.service.BluetoothBoardService;
import app.zenrolio.sdk.storage.BleStorage;
import app.zenrolio.sdk.callback.BoardEventListener;
import app.zenrolio.sdk.callback.LockCallback;
import app.zenrolio.sdk.connect.BoardCommander;
import app.zenrolio.sdk.connect.ConnectSession;
import app.zenrolio.sdk.connect.Connection;
import app.zenrolio.sdk.util.CommandBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Issues board commands and fans results out to a primary listener plus the flagged callbacks in
 * listeners. Direct writes need a bound service in state 2; the other sends queue the shared
 * command and then call connectDevice.
 */
public class ZenroLioService extends BaseBleManager implements BoardEventListener, BoardCommander {

    public static ZenroLioService instance = null;
    public final boolean autoReconnect;
    public Context context;

    public String tag = ZenroLioService.class.getName();

    public LockCallback listener;

    /**
     * The value is an enable flag checked before each notification; only entries mapped to true
     * are called.
     */
    public ConcurrentHashMap<LockCallback, Boolean> listeners;

    public BleStorage commandQueue;
    public BluetoothAdapter bluetoothAdapter;

    public BluetoothBoardService boardService;
    public ConnectSession connectSession;
    public BleSession boardConnection;

    public Connection connector;

    /**
     * Set to 2 by every method that queues the shared command; connectDevice checks it to decide
     * whom to notify.
     */
    public int lastCommand;

    /**
     * Shared by all queued send methods; each call overwrites its device, password and command
     * code.
     */
    public LockCommand command;

    /**
     * Updated only by markStartTime, in milliseconds since the epoch.
     */
    public long lastActivity;

    /**
     * Selects the branch taken in sendModeCommand and sendSelectCommand; sendCodedCommand sets it
     * to 2.
     */
    public int connectState;

    public Handler mainHandler, workHandler, callbackHandler;

    public final int option;

    /**
     * Records the current time as lastActivity and broadcasts status -9 to the primary listener
     * and every enabled callback.
     */
    public final void markStartTime() {
        lastActivity = System.currentTimeMillis();
        Iterator<LockCallback> iterator = listeners.keySet().iterator();
        // One try covers both the primary listener and the loop. An exception from any callback
        // therefore skips every callback after it, and the exception is dropped.
        try {
            if (null != listener) {
                listener.onStatus(-9, 0, new String[0]);
            }
            while (iterator.hasNext()) {
                LockCallback callback = iterator.next();
                // Only callbacks whose map value is true are notified; a false value keeps a
                // callback registered but silent.
                if (listeners.get(callback)) {
                    callback.onStatus(-9, 0, new String[0]);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void connectDevice(LEDevice device) {
        try {
            if (null != boardService) {
                if (!boardService.isConnected()) {
                    boardService.connect(device.getDeviceAddr());
                } else {
                    // lastCommand is 2 only after one of the shared-command methods has run. In
                    // that case an already-connected board is reported to that pending command
                    // alone, and neither listener nor the flagged callbacks hear about it.
                    if (2 == lastCommand) {
                        command.onConnectState(0, 1);
                    } else {
                        if (null != listener) {
                            // Each notification has its own try, so one throwing callback does not
                            // stop the others from being told.
                            try {
                                listener.onConnectState(0, 1);
                            } catch (Exception e) {

                            }
                        }
                        for (LockCallback callback : listeners.keySet()) {
                            try {
                                if (listeners.get(callback)) {
                                    callback.onConnectState(0, 1);
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                    // Returning here skips scheduleTimeout(1), so no connect timeout is armed when
                    // the link is already up.
                    return;
                }
            } else {
                // When no service is bound yet, binding is started and the device is handed over
                // inside the BleSession; no connect call is made from this method in that case.
                Intent gattServiceIntent = new Intent(context, BluetoothBoardService.class);
                boardConnection = new BleSession(this, device);
                context.bindService(gattServiceIntent, boardConnection, Context.BIND_AUTO_CREATE);
            }
            scheduleTimeout(1);
        } catch (Exception e) {

        }
    }

    /**
     * Does the same work as scheduleRefresh; the device argument is not used.
     */
    @Override
    public void keepAlive(LEDevice device) {
        scheduleTimeout(2);
        if (null != boardService) {
            // Removing any pending message 25 first keeps at most one refresh queued. Repeated
            // calls push it back to 1000 ms after the latest call.
            workHandler.removeMessages(25);
            workHandler.sendEmptyMessageDelayed(25, 1000);
        }
    }

    public final void scheduleRefresh() {
        scheduleTimeout(2);
        if (null != boardService) {
            workHandler.removeMessages(25);
            workHandler.sendEmptyMessageDelayed(25, 1000);
        }
    }

    @Override
    public void setListener(LockCallback listener) {
        this.listener = listener;
        // The queue gets the same listener when it exists; a later commandQueue is not updated
        // from here.
        if (null != commandQueue) {
            commandQueue.setListener(listener);
        }
    }

    @Override
    public void readDeviceInfo(LEDevice device) {
        scheduleTimeout(3);
        // The local copy keeps the checks and the write on one service object even if the field is
        // replaced meanwhile.
        BluetoothBoardService boardService = this.boardService;
        Iterator<LockCallback> iterator = listeners.keySet().iterator();
        try {
            // The result is -1 when no service is bound or it is not connected. It is -2 when the
            // service is connected but its state is not 2.
            if (null != boardService && boardService.isConnected()) {
                if (2 == boardService.getState()) {
                    boardService.writeCommand(CommandBuilder.buildInfoQuery());
                    return;
                }
                // only the primary listener is told about the wrong state here
                if (null != listener) {
                    listener.onInfoResult(-2, "", "", 0);
                }
                return;
            }
            // -1 reaches the primary listener and every enabled callback, unlike the -2 case
            // above.
            if (null != listener) {
                listener.onInfoResult(-1, "", "", 0);
            }
            while (iterator.hasNext()) {
                LockCallback callback = iterator.next();
                if (listeners.get(callback)) {
                    callback.onInfoResult(-1, "", "", 0);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void sendBasicCommand(LEDevice device, String organId, String organKey) {
        super.sendBasicCommand(device, organId, organKey);
        // One command object is created lazily and reused by every send method. The constructor
        // arguments count only on first creation, because device, password and code are
        // overwritten on each call.
        if (null == command) {
            command = new LockCommand(this, device, device.getDevicePsw(), "", "", 36);
        }
        command.setDevice(device);
        command.setPassword(organKey);
        command.setCommandCode(36);
        // Set before connectDevice so that, if the board is already connected, the connect state
        // goes to command instead of the listeners.
        lastCommand = 2;
        // executeCommand runs before connectDevice, so the command is in place by the time the
        // connection is started or reported.
        executeCommand(command);
        connectDevice(device);
    }

    @Override
    public void sendVerifyCommand(LEDevice device, String organId, String organKey, String param) {
        scheduleTimeout(37);
        BluetoothBoardService boardService = this.boardService;
        Iterator<LockCallback> iterator = listeners.keySet().iterator();
        try {
            // Unlike sendAckCommand and sendQueryCommand, this checks only that a service is
            // bound, not isConnected. A bound but unconnected service falls to the state check and
            // yields -2.
            if (null != boardService) {
                int state = boardService.getState();
                if (2 == state) {
                    boardService.writeCommand(CommandBuilder.buildVerifyCommand(organId, organKey, param));
                } else {
                    if (null != listener) {
                        listener.onSettingResult(-2, 0);
                    }
                    while (iterator.hasNext()) {
                        LockCallback callback = iterator.next();
                        if (listeners.get(callback)) {
                            callback.onSettingResult(-2, 0);
                        }
                    }
                }
            } else {
                if (null != listener) {
                    listener.onSettingResult(-1, 0);
                }
                while (iterator.hasNext()) {
                    LockCallback callback = iterator.next();
                    if (listeners.get(callback)) {
                        callback.onSettingResult(-1, 0);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the local adapter address without colons, left-padded with zeros to 16 characters.
     */
    @Override
    public String getPaddedAddress() {
        String address = bluetoothAdapter.getAddress().replace(":", "");
        // Two zeros are added per pass. A 12-character address such as AABBCCDDEEFF gets two
        // passes and becomes 0000AABBCCDDEEFF.
        while (address.length() < 16) {
            address = "00" + address;
        }
        return address;
    }

    @Override
    public void sendAckCommand(LEDevice device, String organId, String organKey, String param) {
        Iterator<LockCallback> iterator = listeners.keySet().iterator();
        scheduleTimeout(55);
        BluetoothBoardService boardService = this.boardService;
        try {
            // Writing needs a bound, connected service in state 2. Otherwise the result is -1 for
            // unbound or unconnected, and -2 for any other state.
            if (null != boardService && boardService.isConnected()) {
                int state = boardService.getState();
                if (2 == state) {
                    boardService.writeCommand(CommandBuilder.buildAckCommand(organId, organKey, param));
                } else {
                    if (null != listener) {
                        listener.onAckResult(-2);
                    }
                    while (iterator.hasNext()) {
                        LockCallback callback = iterator.next();
                        if (listeners.get(callback)) {
                            callback.onAckResult(-2);
                        }
                    }
                }
            } else {
                if (null != listener) {
                    listener.onAckResult(-1);
                }
                while (iterator.hasNext()) {
                    LockCallback callback = iterator.next();
                    if (listeners.get(callback)) {
                        callback.onAckResult(-1);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void sendQueryCommand(LEDevice device, String organId, String organKey, int index) {
        Iterator<LockCallback> iterator = listeners.keySet().iterator();
        scheduleTimeout(56);
        BluetoothBoardService boardService = this.boardService;
        try {
            // Same rule as sendAckCommand: -1 for unbound or unconnected, -2 for a connected
            // service in another state.
            if (null != boardService && boardService.isConnected()) {
                int state = boardService.getState();
                if (2 == state) {
                    boardService.writeCommand(CommandBuilder.buildQueryCommand(organId, organKey, index));
                } else {
                    if (null != listener) {
                        listener.onQueryResult(-2);
                    }
                    while (iterator.hasNext()) {
                        LockCallback callback = iterator.next();
                        if (listeners.get(callback)) {
                            callback.onQueryResult(-2);
                        }
                    }
                }
            } else {
                if (null != listener) {
                    listener.onQueryResult(-1);
                }
                while (iterator.hasNext()) {
                    LockCallback callback = iterator.next();
                    if (listeners.get(callback)) {
                        callback.onQueryResult(-1);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void sendTimedCommand(LEDevice device, String organId, String organKey, int hour, int min, int enable, int allow) {
        scheduleTimeout(36);
        BluetoothBoardService boardService = this.boardService;
        Iterator<LockCallback> iterator = listeners.keySet().iterator();
        try {
            // As in sendVerifyCommand, only the bound check applies here; the state check decides
            // between writing and -2.
            if (null != boardService) {
                int state = boardService.getState();
                if (2 == state) {
                    boardService.writeCommand(CommandBuilder.buildTimedCommand(organId, organKey, hour, min, enable, allow));
                } else {
                    if (null != listener) {
                        listener.onSettingResult(-2, 0);
                    }
                    while (iterator.hasNext()) {
                        LockCallback callback = iterator.next();
                        if (listeners.get(callback)) {
                            callback.onSettingResult(-2, 0);
                        }
                    }
                }
            } else {
                if (null != listener) {
                    listener.onSettingResult(-1, 0);
                }
                while (iterator.hasNext()) {
                    LockCallback callback = iterator.next();
                    if (listeners.get(callback)) {
                        callback.onSettingResult(-1, 0);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void sendRangeCommand(LEDevice device, String organId, String organKey, int index) {
        scheduleTimeout(15);
        BluetoothBoardService boardService = this.boardService;
        Iterator<LockCallback> iterator = listeners.keySet().iterator();
        try {
            if (null != boardService) {
                int state = boardService.getState();
                if (2 == state) {
                    boardService.writeCommand(CommandBuilder.buildRangeCommand(organId, organKey, index));
                } else {
                    if (null != listener) {
                        listener.onRangeResult(-2, 0, 0, "", 0);
                    }
                    while (iterator.hasNext()) {
                        LockCallback callback = iterator.next();
                        if (listeners.get(callback)) {
                            callback.onRangeResult(-2, 0, 0, "", 0);
                        }
                    }
                }
            } else {
                if (null != listener) {
                    listener.onRangeResult(-1, 0, 0, "", 0);
                }
                while (iterator.hasNext()) {
                    LockCallback callback = iterator.next();
                    if (listeners.get(callback)) {
                        callback.onRangeResult(-1, 0, 0, "", 0);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void sendLabeledCommand(LEDevice device, String organId, String organKey, int index, String identifier) {
        scheduleTimeout(17);
        BluetoothBoardService boardService = this.boardService;
        Iterator<LockCallback> iterator = listeners.keySet().iterator();
        try {
            if (null != boardService) {
                int state = boardService.getState();
                if (2 == state) {
                    boardService.writeCommand(CommandBuilder.buildLabeledCommand(organId, organKey, index, identifier));
                } else {
                    if (null != listener) {
                        listener.onLabelResult(-2);
                    }
                    while (iterator.hasNext()) {
                        LockCallback callback = iterator.next();
                        if (listeners.get(callback)) {
                            callback.onLabelResult(-2);
                        }
                    }
                }
            } else {
                if (null != listener) {
                    listener.onLabelResult(-1);
                }
                while (iterator.hasNext()) {
                    LockCallback callback = iterator.next();
                    if (listeners.get(callback)) {
                        callback.onLabelResult(-1);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void sendCloseCommand(LEDevice device, String organId, String organKey) {
        super.sendCloseCommand(device, organId, organKey);
        if (null == command) {
            command = new LockCommand(this, device, organKey, "", "", 12);
        }
        command.setDevice(device);
        command.setPassword(organKey);
        command.setCommandCode(12);
        lastCommand = 2;
        executeCommand(command);
        connectDevice(device);
    }

    @Override
    public void sendDataCommand2(LEDevice device, String organId, String organKey, String param) {
        super.sendDataCommand2(device, organId, organKey, param);
        if (null == command) {
            command = new LockCommand(this, device, organKey, "", "", 45);
        }
        command.setDevice(device);
        command.setPassword(organKey);
        command.setData(param);
        command.setCommandCode(45);
        lastCommand = 2;
        executeCommand(command);
        connectDevice(device);
    }

    @Override
    public void sendIntListCommand(LEDevice device, String organId, String organKey, int param) {
        super.sendIntListCommand(device, organId, organKey, param);
        if (null == command) {
            command = new LockCommand(this, device, organKey, "", "", 46);
        }
        // The single param is wrapped as a one-element list for setValueList.
        List<Integer> list = new ArrayList<Integer>();
        list.add(param);
        command.setDevice(device);
        command.setPassword(organKey);
        command.setValueList(list);
        command.setCommandCode(46);
        lastCommand = 2;
        executeCommand(command);
        connectDevice(device);
    }

    @Override
    public void sendIndexedCommand(LEDevice device, String organId, String organKey, int index) {
        super.sendIndexedCommand(device, organId, organKey, index);
        if (null == command) {
            command = new LockCommand(this, device, device.getDevicePsw(), "", "", 38);
        }
        command.setDevice(device);
        command.setPassword(organKey);
        command.setIndex(index);
        command.setCommandCode(38);
        lastCommand = 2;
        executeCommand(command);
        connectDevice(device);
    }

    @Override
    public void sendCodedCommand(LEDevice device, String organId, String organKey, int used) {
        super.sendCodedCommand(device, organId, organKey, used);
        // connectState is forced to 2 just before the check, so the branch below always runs.
        // Later sendModeCommand and sendSelectCommand calls then take their case 2 path until
        // connectState is changed elsewhere.
        connectState = 2;
        if (2 == connectState) {
            // Code 12 is the default; used equal to 1 selects code 1 instead.
            int command2 = 12;
            if (1 == used) {
                command2 = 1;
            }
            if (null == command) {
                command = new LockCommand(this, device, organKey, "", "", command2);
            }
            command.setDevice(device);
            command.setPassword(organKey);
            command.setCommandCode(command2);
            lastCommand = 2;
            executeCommand(command);
            connectDevice(device);
        }
    }

    @Override
    public void sendFlagCommand(LEDevice device, String organId, String organKey) {
        // Does the same work as sendOptionCommand: it calls super.sendOptionCommand and sends code
        // 33.
        super.sendOptionCommand(device, organId, organKey);
        if (null == command) {
            command = new LockCommand(this, device, device.getDevicePsw(), "", "", 33);
        }
        command.setDevice(device);
        command.setPassword(organKey);
        command.setCommandCode(33);
        lastCommand = 2;
        executeCommand(command);
        connectDevice(device);
    }

    @Override
    public void sendNameCommand(LEDevice device, String organId, String organKey) {
        super.sendNameCommand(device, organKey, organId);
        if (null == command) {
            command = new LockCommand(this, device, device.getDevicePsw(), "", "", 48);
        }
        command.setDevice(device);
        command.setPassword(organKey);
        command.setCommandCode(48);
        lastCommand = 2;
        executeCommand(command);
        connectDevice(device);
    }

    @Override
    public void sendListItemCommand(LEDevice device, String organId, String organKey, String cardNumber) {
        super.sendListItemCommand(device, organKey, organId, cardNumber);
        if (null == command) {
            command = new LockCommand(this, device, device.getDevicePsw(), "", "", 44);
        }
        List<String> list = new ArrayList<String>();
        list.add(cardNumber);
        command.setDevice(device);
        command.setPassword(organKey);
        command.setCardNumbers(list);
        command.setCommandCode(44);
        lastCommand = 2;
        executeCommand(command);
        connectDevice(device);
    }

    @Override
    public void sendStringCommand(LEDevice device, String organId, String organKey, String param) {
        super.sendStringCommand(device, organId, organKey, param);
        if (null == command) {
            command = new LockCommand(this, device, organKey, "", "", 9);
        }
        command.setDevice(device);
        command.setPassword(organKey);
        command.setParameter(param);
        command.setCommandCode(9);
        lastCommand = 2;
        executeCommand(command);
        connectDevice(device);
    }

    @Override
    public void sendOptionCommand(LEDevice device, String organId, String organKey) {
        super.sendOptionCommand(device, organId, organKey);
        if (null == command) {
            command = new LockCommand(this, device, device.getDevicePsw(), "", "", 33);
        }
        command.setDevice(device);
        command.setPassword(organKey);
        command.setCommandCode(33);
        lastCommand = 2;
        executeCommand(command);
        connectDevice(device);
    }

    @Override
    public void sendTextCommand(LEDevice device, String organId, String organKey, String command1) {
        super.sendTextCommand(device, organId, organKey, command1);
        if (null == command) {
            command = new LockCommand(this, device, organKey, "", command1, 3);
        }
        command.setDevice(device);
        command.setContent(command1);
        command.setPassword(organKey);
        command.setCommandCode(3);
        lastCommand = 2;
        executeCommand(command);
        connectDevice(device);
    }

    @Override
    public void sendValueCommand(LEDevice device, String organId, String organKey) {
        super.sendValueCommand(device, organId, organKey);
        if (null == command) {
            command = new LockCommand(this, device, device.getDevicePsw(), "", "", 24);
        }
        command.setDevice(device);
        command.setPassword(organKey);
        command.setCommandCode(24);
        lastCommand = 2;
        executeCommand(command);
        connectDevice(device);
    }

    @Override
    public void sendListCommand(LEDevice device, String organId, String organKey, List list) {
        super.sendListCommand(device, organKey, organId, list);
        if (null == command) {
            command = new LockCommand(this, device, device.getDevicePsw(), "", "", 47);
        }
        command.setDevice(device);
        command.setPassword(organKey);
        command.setValueList(list);
        command.setCommandCode(47);
        lastCommand = 2;
        executeCommand(command);
        connectDevice(device);
    }

    @Override
    public void sendModeCommand(LEDevice device, String organId, String organKey) {
        super.sendModeCommand(device, organId, organKey);
        // connectState picks the path. 1 uses the device held by connector, 2 uses the passed
        // device, 3 only updates the session selection, and any other value does nothing.
        switch (connectState) {
            case 1:
                try {
                    LEDevice device1 = connector.getDevice();
                    // With no device on connector, status -9 goes to the primary listener and
                    // every enabled callback, and no command is sent.
                    if (null == device1) {
                        if (null != listener) {
                            listener.onStatus(-9, 0, new String[0]);
                        }
                        for (LockCallback callback : listeners.keySet()) {
                            if (listeners.get(callback)) {
                                callback.onStatus(-9, 0, new String[0]);
                            }
                        }
                    } else {
                        // In this path the command targets device1 with device1's stored password.
                        // The device and organKey arguments matter only if command has to be
                        // created.
                        connector.setState(2);
                        release();
                        CommandBuilder.log("*************************");
                        if (null == command) {
                            command = new LockCommand(this, device, organKey, "", "", 1);
                        }
                        command.setDevice(device1);
                        command.setPassword(device1.getDevicePsw());
                        command.setCommandCode(1);
                        lastCommand = 2;
                        executeCommand(command);
                        connectDevice(device1);
                    }
                } catch (Exception ex) {

                }
                break;
            case 2:
                if (null == command) {
                    command = new LockCommand(this, device, organKey, "", "", 1);
                }
                command.setDevice(device);
                command.setPassword(organKey);
                command.setCommandCode(1);
                lastCommand = 2;
                executeCommand(command);
                connectDevice(device);
                break;
            case 3:
                // No command is written and no timeout is armed in this case. The selection is
                // reset to 0, and nothing at all happens when connectSession is null.
                if (null != connectSession) {
                    connectSession.setSelection(0);
                }
                break;
        }
    }

    @Override
    public void sendSelectCommand(LEDevice device, String organId, String organKey, int mode) {
        super.sendSelectCommand(device, organId, organKey, mode);
        switch (connectState) {
            case 1:
                try {
                    LEDevice device1 = connector.getDevice();
                    if (null == device1) {
                        if (null != listener) {
                            listener.onStatus(-9, 0, new String[0]);
                        }
                        for (LockCallback callback : listeners.keySet()) {
                            if (listeners.get(callback)) {
                                callback.onStatus(-9, 0, new String[0]);
                            }
                        }
                    } else {
                        // Same flow as sendModeCommand case 1, with code 16 and the requested
                        // mode.
                        connector.setState(2);
                        release();
                        CommandBuilder.log("*************************");
                        if (null == command) {
                            command = new LockCommand(this, device, organKey, "", "", 16);
                        }
                        command.setDevice(device1);
                        command.setPassword(device1.getDevicePsw());
                        command.setCommandCode(16);
                        command.setMode(mode);
                        lastCommand = 2;
                        executeCommand(command);
                        connectDevice(device1);
                    }
                } catch (Exception ex) {

                }
                break;
            case 2:
                if (null == command) {
                    command = new LockCommand(this, device, organKey, "", "", 16);
                }
                command.setDevice(device);
                command.setPassword(organKey);
                command.setMode(mode);
                command.setCommandCode(16);
                lastCommand = 2;
                executeCommand(command);
                connectDevice(device);
                break;
            case 3:
                if (null != connectSession) {
                    // mode is passed straight to the session instead of being sent as a command.
                    connectSession.setSelection(mode);
                }
                break;
        }
    }

}
