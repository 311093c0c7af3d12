package app.zenrolio.command;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import app.zenrolio.core.listener.BoardCallback;
import app.zenrolio.core.listener.BoardEventListener;
import app.zenrolio.core.listener.BoardStatusListener;
import app.zenrolio.core.mode.BoardCommander;
import app.zenrolio.core.mode.PassiveModeCallback;
import app.zenrolio.core.mode.ScanModeCallback;
import app.zenrolio.core.option.OptionManager;
import app.zenrolio.core.util.CommandBuilder;

import com.dh.zenrolio.object.LEDevice;
import com.dh.zenrolio.service.BluetoothBoardService;

import java.util.AbstractMap;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each board operation arms one timeout on mainHandler. It then either writes a command through
 * boardService or reports a failure code, first to the primary listener and then to each entry in
 * listeners whose value is true.
 */
public class ZenroLioService extends BaseBleManager implements BoardEventListener, BoardCommander {
    /**
     * release() resets this to null.
     */
    public static ZenroLioService instance = null;
    public Handler mainHandler;
    public Handler callbackHandler;
    public Handler eventHandler;
    public BluetoothAdapter bluetoothAdapter;
    public BoardStatusListener listener;
    // listener -> whether it is currently active
    public ConcurrentHashMap listeners;
    public BluetoothBoardService boardService;
    public BoardServiceConnection serviceConnection;
    public OptionManager optionManager;
    public LockCommand command;
    public ScanModeCallback scanModeCallback;
    public PassiveModeCallback passiveModeCallback;
    /**
     * 1 selects scan mode, 3 selects passive mode, and any other value disables both (see
     * setWorkMode).
     */
    public int workMode;
    public String tag = ZenroLioService.class.getName();
    public final boolean debugMode;
    public final boolean logEnabled;
    public int step;
    public final int scanTimeout;
    public final int connectTimeout;
    public final int commandTimeout;
    public final int retryLimit;
    /**
     * Every device operation below sets this to 2.
     */
    public int connectMode;
    public Context context;

    /**
     * Reports a connection state (0, 1 or 2) to the listeners; states 1 and 2 also start a timeout.
     */
    private void notifyConnectionState(int state) {
        // Any pending timeout is dropped first. State 0 leaves none running, while states 1 and 2
        // rearm the 8000 ms code 1. Any other state cancels the timeouts and notifies no one.
        cancelMessages();
        // The ConcurrentHashMap key iterator is weakly consistent, so adding or removing listeners
        // during dispatch does not throw ConcurrentModificationException.
        Iterator iterator = ((AbstractMap) this.listeners).keySet().iterator();
        if (state == 0) {
            BoardStatusListener current = this.listener;
            if (current != null) {
                current.onBoardStateChanged(0, state);
                this.listener.onBoardDisconnected(0, state);
            }
            while (iterator.hasNext()) {
                BoardStatusListener item = (BoardStatusListener) iterator.next();
                // Only listeners whose map value is true are called, and they are called after the
                // primary listener.
                if ((Boolean) this.listeners.get(item)) {
                    item.onBoardStateChanged(0, state);
                    item.onBoardDisconnected(0, state);
                }
            }
            return;
        }
        if (state == 1) {
            scheduleTimeout(1);
            BoardStatusListener current = this.listener;
            if (current != null) {
                current.onBoardStateChanged(0, state);
                this.listener.onBoardConnecting(0);
            }
            while (iterator.hasNext()) {
                BoardStatusListener item = (BoardStatusListener) iterator.next();
                if ((Boolean) this.listeners.get(item)) {
                    item.onBoardStateChanged(0, state);
                    item.onBoardConnecting(0);
                }
            }
            return;
        }
        if (state == 2) {
            scheduleTimeout(1);
            BoardStatusListener current = this.listener;
            if (current != null) {
                current.onBoardStateChanged(0, state);
            }
            while (iterator.hasNext()) {
                BoardStatusListener item = (BoardStatusListener) iterator.next();
                if ((Boolean) this.listeners.get(item)) {
                    item.onBoardStateChanged(0, state);
                }
            }
            return;
        }
    }

    public static void sendSearchCmd(ZenroLioService instance, String psw, String pwd) {
        // The timeout is armed before the connection check, so it is still pending after the -1 or
        // -2 failure callbacks.
        instance.scheduleTimeout(64);
        BluetoothBoardService tmpBoardService = instance.boardService;
        Iterator iterator = ((AbstractMap) instance.listeners).keySet().iterator();
        try {
            // All send helpers use the same codes. They report -1 when there is no board service
            // or it is not connected, and -2 when it is connected but its connection state is not
            // 2. The command is written only in state 2.
            if (tmpBoardService != null && tmpBoardService.isConnected()) {
                if (2 == tmpBoardService.getConnectionState()) {
                    tmpBoardService.sendCommand(CommandBuilder.buildSearchCmd(psw, pwd));
                    return;
                }
                if (instance.listener != null) {
                    instance.listener.onSearchResponsed(-2, 0, 0, 0, 0, 0);
                }
                while (iterator.hasNext()) {
                    BoardCallback callback = (BoardStatusListener) iterator.next();
                    if ((Boolean) instance.listeners.get(callback)) {
                        callback.onSearchResponsed(-2, 0, 0, 0, 0, 0);
                    }
                }
                return;
            }
            if (instance.listener != null) {
                instance.listener.onSearchResponsed(-1, 0, 0, 0, 0, 0);
            }
            while (iterator.hasNext()) {
                BoardCallback callback = (BoardStatusListener) iterator.next();
                if ((Boolean) instance.listeners.get(callback)) {
                    callback.onSearchResponsed(-1, 0, 0, 0, 0, 0);
                }
            }
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    public static void sendIntCmd(ZenroLioService instance, String psw, String pwd, int interval) {
        instance.scheduleTimeout(52);
        BluetoothBoardService tmpBoardService = instance.boardService;
        Iterator iterator = ((AbstractMap) instance.listeners).keySet().iterator();
        try {
            if (tmpBoardService != null && tmpBoardService.isConnected()) {
                if (2 == tmpBoardService.getConnectionState()) {
                    tmpBoardService.sendCommand(CommandBuilder.buildIntCmd(psw, pwd, interval));
                    return;
                }
                if (instance.listener != null) {
                    instance.listener.onIntSended(-2);
                }
                while (iterator.hasNext()) {
                    BoardCallback callback = (BoardStatusListener) iterator.next();
                    if ((Boolean) instance.listeners.get(callback)) {
                        callback.onIntSended(-2);
                    }
                }
                return;
            }
            if (instance.listener != null) {
                instance.listener.onIntSended(-1);
            }
            while (iterator.hasNext()) {
                BoardCallback callback = (BoardStatusListener) iterator.next();
                if ((Boolean) instance.listeners.get(callback)) {
                    callback.onIntSended(-1);
                }
            }
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    public static void sendListCmd(ZenroLioService instance, String psw, String pwd, List deviceList) {
        instance.scheduleTimeout(65);
        BluetoothBoardService tmpBoardService = instance.boardService;
        Iterator iterator = ((AbstractMap) instance.listeners).keySet().iterator();
        try {
            if (tmpBoardService != null && tmpBoardService.isConnected()) {
                if (2 == tmpBoardService.getConnectionState()) {
                    tmpBoardService.sendCommand(CommandBuilder.buildListCmd(psw, pwd, deviceList));
                    return;
                }
                if (instance.listener != null) {
                    instance.listener.onListSended(-2);
                }
                while (iterator.hasNext()) {
                    BoardCallback callback = (BoardStatusListener) iterator.next();
                    if ((Boolean) instance.listeners.get(callback)) {
                        callback.onListSended(-2);
                    }
                }
                return;
            }
            if (instance.listener != null) {
                instance.listener.onListSended(-1);
            }
            while (iterator.hasNext()) {
                BoardCallback callback = (BoardStatusListener) iterator.next();
                if ((Boolean) instance.listeners.get(callback)) {
                    callback.onListSended(-1);
                }
            }
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    public static Handler getCallbackHandler(ZenroLioService instance) {
        return instance.callbackHandler;
    }

    /**
     * At most one timeout is pending at a time, because every earlier one is cancelled first. Code
     * 1 waits 8000 ms and every other code waits 5000 ms, so scheduleTimeout(4) delivers message 4
     * after 5 s unless something cancels it.
     */
    private void scheduleTimeout(int what) {
        cancelMessages();
        int delay = 1 == what ? 8000 : 5000;
        mainHandler.sendEmptyMessageDelayed(what, delay);
    }

    public static void sendFilterCmd(ZenroLioService instance, String psw, String pwd, List deviceList) {
        instance.scheduleTimeout(67);
        BluetoothBoardService tmpBoardService = instance.boardService;
        Iterator iterator = ((AbstractMap) instance.listeners).keySet().iterator();
        try {
            if (tmpBoardService != null && tmpBoardService.isConnected()) {
                if (2 == tmpBoardService.getConnectionState()) {
                    tmpBoardService.sendCommand(CommandBuilder.buildFilterCmd(psw, pwd, deviceList));
                    return;
                }
                if (instance.listener != null) {
                    instance.listener.onFilterListSended(-2);
                }
                while (iterator.hasNext()) {
                    BoardCallback callback = (BoardStatusListener) iterator.next();
                    if ((Boolean) instance.listeners.get(callback)) {
                        callback.onFilterListSended(-2);
                    }
                }
                return;
            }
            if (instance.listener != null) {
                instance.listener.onFilterListSended(-1);
            }
            while (iterator.hasNext()) {
                BoardCallback callback = (BoardStatusListener) iterator.next();
                if ((Boolean) instance.listeners.get(callback)) {
                    callback.onFilterListSended(-1);
                }
            }
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    /**
     * Only reports failures to the listeners; nothing is sent while the board is connected.
     */
    public static void notifyDisconnected(ZenroLioService instance) {
        Iterator iterator = ((AbstractMap) instance.listeners).keySet().iterator();
        // In connection state 2 nothing is sent or reported here, so timeout 66 is left to fire.
        instance.scheduleTimeout(66);
        BluetoothBoardService tmpBoardService = instance.boardService;
        try {
            if (tmpBoardService == null || !tmpBoardService.isConnected()) {
                if (instance.listener != null) {
                    instance.listener.onDisconnectBack(-1);
                }
                while (iterator.hasNext()) {
                    BoardStatusListener item = (BoardStatusListener) iterator.next();
                    if ((Boolean) instance.listeners.get(item)) {
                        item.onDisconnectBack(-1);
                    }
                }
                return;
            }
            if (2 != tmpBoardService.getConnectionState()) {
                if (instance.listener != null) {
                    instance.listener.onDisconnectBack(-2);
                }
                while (iterator.hasNext()) {
                    BoardStatusListener item = (BoardStatusListener) iterator.next();
                    if ((Boolean) instance.listeners.get(item)) {
                        item.onDisconnectBack(-2);
                    }
                }
                return;
            }
        } catch (Exception ignored) {
        }
    }

    public static String getTag(ZenroLioService instance) {
        return instance.tag;
    }

    public static BluetoothAdapter getBluetoothAdapter(ZenroLioService instance) {
        return instance.bluetoothAdapter;
    }

    /**
     * The service is unbound only when both the connection and the bound service exist. Timeouts
     * are cancelled only if a service was bound. Afterwards listeners is empty and getInstance()
     * returns null.
     */
    public static void release() {
        ZenroLioService current = instance;
        if (current != null) {
            BoardServiceConnection connection = current.serviceConnection;
            if (connection != null && current.boardService != null) {
                current.context.unbindService(connection);
            }
            Service service = current.boardService;
            if (service != null) {
                service.stopSelf();
                current.cancelMessages();
                current.boardService = null;
            }
            ZenroLioService latest = instance;
            try {
                if (latest.listeners != null) {
                    latest.listeners.clear();
                }
            } catch (Exception ignored) {
            }
            instance = null;
        }
    }

    public static int getStep(ZenroLioService instance) {
        return instance.step;
    }

    public static ZenroLioService getInstance() {
        return instance;
    }

    public static ConcurrentHashMap getListeners(ZenroLioService instance) {
        return instance.listeners;
    }

    private void removeInactiveListeners() {
        try {
            if (listeners != null) {
                // The key-set iterator of ConcurrentHashMap supports remove, so inactive entries
                // can be dropped during iteration.
                Iterator iterator = ((AbstractMap) listeners).keySet().iterator();
                while (iterator.hasNext()) {
                    BoardStatusListener item = (BoardStatusListener) iterator.next();
                    if (!(Boolean) listeners.get(item)) {
                        iterator.remove();
                    }
                }
                return;
            }
        } catch (Exception ignored) {
        }
    }

    public static BoardStatusListener getListener(ZenroLioService instance) {
        return instance.listener;
    }

    /**
     * This clears every timeout code the class posts, including 1, 4, 32, 52 and 64 to 67. A new
     * code must be added here as well, or scheduleTimeout and notifyConnectionState will leave it
     * pending.
     */
    private void cancelMessages() {
        mainHandler.removeMessages(1);
        mainHandler.removeMessages(2);
        mainHandler.removeMessages(3);
        mainHandler.removeMessages(4);
        mainHandler.removeMessages(5);
        mainHandler.removeMessages(6);
        mainHandler.removeMessages(7);
        mainHandler.removeMessages(8);
        mainHandler.removeMessages(9);
        mainHandler.removeMessages(10);
        mainHandler.removeMessages(11);
        mainHandler.removeMessages(12);
        mainHandler.removeMessages(13);
        mainHandler.removeMessages(14);
        mainHandler.removeMessages(15);
        mainHandler.removeMessages(16);
        mainHandler.removeMessages(17);
        mainHandler.removeMessages(18);
        mainHandler.removeMessages(19);
        mainHandler.removeMessages(20);
        mainHandler.removeMessages(21);
        mainHandler.removeMessages(22);
        mainHandler.removeMessages(23);
        mainHandler.removeMessages(24);
        mainHandler.removeMessages(25);
        mainHandler.removeMessages(32);
        mainHandler.removeMessages(33);
        mainHandler.removeMessages(34);
        mainHandler.removeMessages(35);
        mainHandler.removeMessages(36);
        mainHandler.removeMessages(37);
        mainHandler.removeMessages(38);
        mainHandler.removeMessages(39);
        mainHandler.removeMessages(40);
        mainHandler.removeMessages(41);
        mainHandler.removeMessages(48);
        mainHandler.removeMessages(49);
        mainHandler.removeMessages(50);
        mainHandler.removeMessages(51);
        mainHandler.removeMessages(52);
        mainHandler.removeMessages(53);
        mainHandler.removeMessages(54);
        mainHandler.removeMessages(55);
        mainHandler.removeMessages(56);
        mainHandler.removeMessages(57);
        mainHandler.removeMessages(64);
        mainHandler.removeMessages(65);
        mainHandler.removeMessages(66);
        mainHandler.removeMessages(67);
    }

    public static int getConnectMode(ZenroLioService instance) {
        return instance.connectMode;
    }

    @Override
    public int checkReady(Context context) {
        // Returns -4 when BLE is unsupported, -5 when the adapter is off, and 0 when ready.
        if (!isBleSupported(context)) {
            return -4;
        }
        if (!((BluetoothManager) context.getSystemService("bluetooth")).getAdapter().isEnabled()) {
            return -5;
        }
        return 0;
    }

    @Override
    public String buildIntervalCmd(String psw, String pwd, int interval) {
        // The value is clamped to 15..1440: 5 becomes 15, 2000 becomes 1440, and 60 passes through
        // unchanged.
        int tmpValue = interval;
        if (tmpValue < 15) {
            tmpValue = 15;
        } else if (tmpValue > 1440) {
            tmpValue = 1440;
        }
        return CommandBuilder.buildIntervalCmd(psw, pwd, tmpValue);
    }

    @Override
    public String buildDateRangeCmd(String psw, String pwd, int pageNum, int pageNo, Date from,
                                    Date to, Date now) {
        // psw and pwd are not part of this command.
        return CommandBuilder.buildRangeCmd(pageNum, pageNo, from, to, now);
    }

    @Override
    public String buildDateRangeCmdByType(String psw, String pwd, int pageNum, int pageNo, Date from,
                                          Date to, Date now, int type) {
        String line;
        switch (type) {
            // Only type 6 has its own builder; every other type falls back to the plain range
            // command.
            case 6:
                line = CommandBuilder.buildTypedRangeCmd(pageNum, pageNo, from, to, now);
                break;
            default:
                line = buildDateRangeCmd(psw, pwd, pageNum, pageNo, from, to, now);
                break;
        }
        return line;
    }

    @Override
    public String buildDateCmd(String psw, String pwd, Date date, int pageNum) {
        // The same 15..1440 clamp as the interval applies here, so pageNum 3 is sent as 15.
        int page = pageNum;
        if (page < 15) {
            page = 15;
        } else if (page > 1440) {
            page = 1440;
        }
        return CommandBuilder.buildDateCmd(psw, pwd, date, page);
    }

    @Override
    public String buildTimeSlotCmd(String psw, String pwd, Date from, int pageNum, int pageNo,
                                   int step, int command) {
        return CommandBuilder.buildTimeSlotCmd(from, pageNum, pageNo, step, command);
    }

    @Override
    public String buildTimeSlotCmdByType(String psw, String pwd, Date from, int pageNum, int pageNo,
                                         int step, int command, int type) {
        String line;
        switch (type) {
            case 6:
                line = CommandBuilder.buildTypedTimeSlotCmd(from, pageNum, pageNo, step, command);
                break;
            default:
                line = CommandBuilder.buildTimeSlotCmd(from, pageNum, pageNo, step, command);
                break;
        }
        return line;
    }

    @Override
    public String buildFlagCmd(String psw, String pwd, Date time, int step, boolean alarm) {
        return CommandBuilder.buildFlagCmd(psw, pwd, time, step, alarm);
    }

    @Override
    public String buildRangeCmd(String psw, String pwd, Date from, Date to, int step, int type) {
        // Any type other than 6 yields an empty string, which callers have to check for before
        // sending.
        return type != 6 ? "" : CommandBuilder.buildPeriodCmd(psw, pwd, from, to, step);
    }

    @Override
    public void preOneKey() {
        // This clears every mainHandler timeout plus message 25 on callbackHandler, which
        // cancelMessages does not touch.
        cancelMessages();
        callbackHandler.removeMessages(25);
        CommandBuilder.logInfo("========preOneKey=======");
    }

    @Override
    public void onBleStateChanged(int state) {
        // The call goes through the static instance rather than this, so instance must be set;
        // release() sets it to null.
        instance.handleBleState(state);
    }

    @Override
    public void setWorkMode(int workMode, List deviceList, boolean autoOpen) {
        // Mode 1 starts scanning, mode 3 registers passive mode, and any other value stops and
        // unregisters both. Modes 1 and 3 do not stop each other's callback, so both can be
        // registered at the same time.
        this.workMode = workMode;
        if (workMode != 1) {
            if (workMode != 3) {
                ScanModeCallback scanCallback = this.scanModeCallback;
                if (scanCallback != null) {
                    scanCallback.stop();
                    unregisterCallback(this.scanModeCallback);
                    this.scanModeCallback = null;
                }
                PassiveModeCallback passiveCallback = this.passiveModeCallback;
                if (passiveCallback != null) {
                    passiveCallback.stop();
                    unregisterCallback(this.passiveModeCallback);
                    this.passiveModeCallback = null;
                }
                return;
            }
            PassiveModeCallback passiveCallback = this.passiveModeCallback;
            if (passiveCallback == null) {
                this.passiveModeCallback = new PassiveModeCallback(context, deviceList, autoOpen);
                // The passive callback is registered but not started here, unlike the scan
                // callback.
                registerCallback(this.passiveModeCallback);
                return;
            }
            passiveCallback.setDeviceList(deviceList);
            this.passiveModeCallback.setAutoOpen(autoOpen);
            return;
        }
        ScanModeCallback scanCallback = this.scanModeCallback;
        if (scanCallback == null) {
            this.scanModeCallback = new ScanModeCallback(context, deviceList, autoOpen);
            registerCallback(this.scanModeCallback);
            this.scanModeCallback.start();
            return;
        }
        // An existing scan callback gets the new list and flag and is started again.
        scanCallback.setDeviceList(deviceList);
        this.scanModeCallback.setAutoOpen(autoOpen);
        this.scanModeCallback.start();
    }

    @Override
    public void setOption(int option, boolean enabled) {
        optionManager.setOption(option, enabled);
    }

    @Override
    public void queryDevice(LEDevice device) {
        super.queryDevice(device);
        // All operations share one LockCommand. Constructor arguments matter only on first
        // creation, so every field an operation relies on is set again below.
        if (command == null) {
            command = new LockCommand(this, device, "", "", "", 13);
        }
        command.setDevice(device);
        command.setOperation(13);
        connectMode = 2;
        // registerCallback is called with the same object on every operation.
        registerCallback(command);
        // Unlike the other operations, a query connects through startConnect rather than
        // connectDevice.
        startConnect(device);
    }

    @Override
    public void sendQueryCmd(LEDevice device, String data) {
        scheduleTimeout(4);
        BluetoothBoardService tmpBoardService = this.boardService;
        try {
            if (tmpBoardService != null && tmpBoardService.isConnected()) {
                if (2 == tmpBoardService.getConnectionState()) {
                    tmpBoardService.sendCommand(CommandBuilder.buildQueryCmd(data));
                    return;
                }
                if (listener != null) {
                    // Each listener call is wrapped on its own, so one throwing listener does not
                    // stop the rest. On failure, "00000000" is passed as the data.
                    try {
                        listener.onQueryResult(-2, "00000000", 0);
                    } catch (Exception ignored) {
                    }
                }
                Iterator iterator = ((AbstractMap) listeners).keySet().iterator();
                while (iterator.hasNext()) {
                    try {
                        BoardStatusListener item = (BoardStatusListener) iterator.next();
                        if ((Boolean) listeners.get(item)) {
                            item.onQueryResult(-2, "00000000", 0);
                        }
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            if (listener != null) {
                try {
                    listener.onQueryResult(-1, "00000000", 0);
                } catch (Exception ignored) {
                }
            }
            Iterator iterator = ((AbstractMap) listeners).keySet().iterator();
            while (iterator.hasNext()) {
                try {
                    BoardStatusListener item = (BoardStatusListener) iterator.next();
                    if ((Boolean) listeners.get(item)) {
                        item.onQueryResult(-1, "00000000", 0);
                    }
                } catch (Exception ignored) {
                }
            }
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    @Override
    public void openLock(LEDevice device, String data, int param) {
        super.openLock(device, data, param);
        if (command == null) {
            command = new LockCommand(this, device, "", "", data, 10);
        }
        command.setDevice(device);
        // The password comes from the device rather than from a parameter.
        command.setPsw(device.getDevicePsw());
        command.setData(data);
        command.setParam(param);
        command.setOperation(10);
        connectMode = 2;
        registerCallback(command);
        connectDevice(device);
    }

    public final void sendAccessListCmd(LEDevice device, String data, int param, List list, List list1, List list2) {
        scheduleTimeout(32);
        BluetoothBoardService tmpBoardService = this.boardService;
        Iterator iterator = ((AbstractMap) this.listeners).keySet().iterator();
        try {
            // Only a null service gives -1 here because isConnected() is not checked. Any
            // connection state other than 2 gives -2.
            if (tmpBoardService == null) {
                if (listener != null) {
                    listener.onAccessListSended(-1);
                }
                while (iterator.hasNext()) {
                    BoardCallback callback = (BoardStatusListener) iterator.next();
                    if ((Boolean) this.listeners.get(callback)) {
                        callback.onAccessListSended(-1);
                    }
                }
                return;
            }
            // The command is built before the state check, so an exception from the builder ends
            // the method with no callback.
            String line = CommandBuilder.buildAccessListCmd(device.getDeviceId(), data, param, list, list1, list2);
            if (2 == tmpBoardService.getConnectionState()) {
                tmpBoardService.sendCommand(line);
                return;
            }
            if (listener != null) {
                listener.onAccessListSended(-2);
            }
            while (iterator.hasNext()) {
                BoardCallback callback = (BoardStatusListener) iterator.next();
                if ((Boolean) this.listeners.get(callback)) {
                    callback.onAccessListSended(-2);
                }
            }
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    @Override
    public void verifyPassword(LEDevice device, String psw, String pwd) {
        super.verifyPassword(device, psw, pwd);
        if (command == null) {
            command = new LockCommand(this, device, pwd, "", "", 23);
        }
        command.setDevice(device);
        // The pwd argument is stored as the password; psw only reaches super.verifyPassword.
        command.setPsw(pwd);
        command.setOperation(23);
        connectMode = 2;
        registerCallback(command);
        connectDevice(device);
    }

    @Override
    public void setOpenInterval(LEDevice device, String psw, String pwd, int interval) {
        super.setOpenInterval(device, psw, pwd, interval);
        if (command == null) {
            command = new LockCommand(this, device, pwd, "", "", 6);
        }
        command.setDevice(device);
        command.setPsw(pwd);
        // The interval is stored as given; the 15..1440 clamp lives only in buildIntervalCmd.
        command.setInterval(interval);
        command.setOperation(6);
        connectMode = 2;
        registerCallback(command);
        connectDevice(device);
    }

    @Override
    public void readRecords(LEDevice device, String psw, String pwd, int pageNum, int pageNo) {
        super.readRecords(device, psw, pwd, pageNum, pageNo);
        if (command == null) {
            command = new LockCommand(this, device, device.getDevicePsw(), "", "", 15);
        }
        command.setDevice(device);
        // This replaces the device password used when the command was first constructed, so pwd is
        // what the command carries.
        command.setPsw(pwd);
        command.setOperation(15);
        command.setPageNum(pageNum);
        command.setPageNo(pageNo);
        connectMode = 2;
        registerCallback(command);
        connectDevice(device);
    }
}
