package app.zenrolio.command;

import android.content.Context;
import android.os.Handler;
import app.zenrolio.sdk.callback.BoardEventListener;
import app.zenrolio.sdk.callback.LockCallback;
import app.zenrolio.sdk.connect.BoardCommander;
import app.zenrolio.sdk.connect.ConnectSession;
import app.zenrolio.sdk.connect.Connection;
import app.zenrolio.sdk.util.CommandBuilder;
import com.dh.zenrolio.object.LEDevice;
import com.dh.zenrolio.service.BluetoothBoardService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every operation that reaches a lock follows the same steps. It stages its arguments on the one
 * shared LockCommand in command, sets lastCommand to 2, registers that command as a listener and
 * then calls connectDevice. The command is built only while it is null, so any field an operation
 * does not set keeps its value from the previous operation.
 */
public class ZenroLioService extends BaseBleManager implements BoardEventListener, BoardCommander {

    public String TAG = ZenroLioService.class.getName();
    public static ZenroLioService instance = null;
    public Handler workHandler;
    public ConcurrentHashMap listeners;
    public BluetoothBoardService boardService;
    public Context context;
    public Connection connector;
    public ConnectSession connectSession;
    public LockCommand command;
    public int connectState;
    public int lastCommand;
    public final int requestCode;
    public LockCallback listener;
    public Handler mainHandler;

    @Override
    public void setTimeProfile(LEDevice device, String operator, String password, int profile, int number, int startTime, int endTime) {
        super.setTimeProfile(device, operator, password, profile, number, startTime, endTime);
        if (this.command == null) {
            this.command = new LockCommand(this, device, password, "", "", 11);
        }
        this.command.setDevice(device);
        this.command.setPassword(password);
        this.command.setProfile(profile);
        this.command.setProfileNumber(number);
        this.command.setProfileStart(startTime);
        this.command.setProfileEnd(endTime);
        // The cycle is reset to -1 so that a cycle staged by the overload with a cycle is not
        // carried over.
        this.command.setProfileCycle(-1);
        this.command.setCommandType(11);
        // lastCommand is set before registering and connecting, as in every staged operation.
        this.lastCommand = 2;
        registerListener(command);
        this.connectDevice(device);
    }

    @Override
    public void setTimeProfile(LEDevice device, String operator, String password, int profile, int number, int startTime, int endTime, int cycle) {
        super.setTimeProfile(device, operator, password, profile, number, startTime, endTime, cycle);
        if (this.command == null) {
            this.command = new LockCommand(this, device, password, "", "", 11);
        }
        this.command.setDevice(device);
        this.command.setPassword(password);
        this.command.setProfile(profile);
        this.command.setProfileNumber(number);
        this.command.setProfileStart(startTime);
        this.command.setProfileEnd(endTime);
        this.command.setProfileCycle(cycle);
        this.command.setCommandType(11);
        this.lastCommand = 2;
        registerListener(command);
        this.connectDevice(device);
    }

    @Override
    public void writeDateTime(LEDevice device, String operator, String password, int year, int month, int day, int hour, int minute, int second) {
        // The timeout is armed before any check, so it runs even when the write fails at once.
        // This write goes straight to boardService and needs connection state 2. It neither stages
        // the shared command nor connects. Example: year 2024 is sent as 24, while 2000 and
        // earlier go out unchanged because the test is > 2000.
        scheduleTimeout(19);
        try {
            // With no board service, or in any state other than 2, the single listener and each
            // enabled callback get onDateTimeResult(-2). An exception ends the call with no result
            // at all.
            if (this.boardService == null) {
                if (this.listener != null) {
                    this.listener.onDateTimeResult(-2);
                }

                for (Iterator iterator = this.listeners.keySet().iterator(); iterator.hasNext();) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if ((Boolean) this.listeners.get(callback)) {
                        callback.onDateTimeResult(-2);
                    }
                }
                return;
            } else if (2 == this.boardService.getConnectionState()) {
                // years after 2000 are sent as an offset from 2000
                this.boardService.writeData(CommandBuilder.buildDateTimeCommand(operator, password, year > 2000 ? year - 2000 : year, month, day, hour, minute, second));
                return;
            } else {
                if (this.listener != null) {
                    this.listener.onDateTimeResult(-2);
                }

                for (Iterator iterator = this.listeners.keySet().iterator(); iterator.hasNext();) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if ((Boolean) this.listeners.get(callback)) {
                        callback.onDateTimeResult(-2);
                    }
                }
                return;
            }
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public void addCard(LEDevice device, String operator, String password, int cardIndex, int startDate, int endDate, int startTime, int endTime, String cardNumber) {
        super.addCard(device, operator, password, cardIndex, startDate, endDate, startTime, endTime, cardNumber);
        if (this.command == null) {
            this.command = new LockCommand(this, device, device.getDevicePsw(), "", "", 32);
        }
        this.command.setDevice(device);
        this.command.setPassword(password);
        this.command.setCommandType(32);
        // The valid period is staged as four values in this order: startDate, endDate, startTime,
        // endTime.
        this.command.setValidPeriod(new int[]{startDate, endDate, startTime, endTime});
        this.command.setCardNumber(cardNumber);
        this.command.setCardIndex(cardIndex);
        this.lastCommand = 2;
        registerListener(command);
        this.connectDevice(device);
    }

    @Override
    public void configureKey(LEDevice device, String operator, String password, int keyIndex, int keyType, String key) {
        super.configureKey(device, operator, password, keyIndex, keyType, key);
        if (this.command == null) {
            this.command = new LockCommand(this, device, device.getDevicePsw(), "", "", 35);
        }
        // An empty key is sent as "FFFFFFFF". A null key throws here, after the super call and
        // after the command may have been created.
        String keyValue = key.isEmpty() ? "FFFFFFFF" : key;
        this.command.setDevice(device);
        this.command.setPassword(password);
        this.command.setKeyIndex(keyIndex);
        this.command.setKeyType(keyType);
        this.command.setKeyValue(keyValue);
        // The validity bounds are reset to -1 so that bounds staged by the overload with validity
        // are not carried over.
        this.command.setValidFrom(-1);
        this.command.setValidTo(-1);
        this.command.setCommandType(35);
        this.lastCommand = 2;
        registerListener(command);
        this.connectDevice(device);
    }

    @Override
    public void configureKey(LEDevice device, String operator, String password, int keyIndex, int keyType, String key,
                             String... validity) {
        // Only an explicit null array falls back to the overload without validity. Leaving the
        // validity arguments out gives an empty array, which takes this path with both bounds at
        // -1.
        if (validity == null) {
            configureKey(device, operator, password, keyIndex, keyType, key);
            return;
        }
        super.configureKey(device, operator, password, keyIndex, keyType, key);
        if (this.command == null) {
            this.command = new LockCommand(this, device, device.getDevicePsw(), "", "", 35);
        }
        // Both bounds are reset to -1 before reading the array, so a missing entry stays -1. One
        // entry sets only validFrom, two entries set both, and entries after the second are
        // ignored.
        this.command.setValidFrom(-1);
        this.command.setValidTo(-1);
        String keyValue = key.isEmpty() ? "FFFFFFFF" : key;
        this.command.setDevice(device);
        this.command.setPassword(password);
        this.command.setKeyIndex(keyIndex);
        this.command.setKeyType(keyType);
        this.command.setKeyValue(keyValue);
        if (validity.length > 0) {
            // Integer.parseInt throws NumberFormatException on text that is not a decimal integer.
            // Nothing here catches it, and the fields set above stay staged.
            this.command.setValidFrom(Integer.parseInt(validity[0]));
        }
        if (validity.length >= 2) {
            this.command.setValidTo(Integer.parseInt(validity[1]));
        }
        this.command.setCommandType(35);
        this.lastCommand = 2;
        registerListener(command);
        this.connectDevice(device);
    }

    @Override
    public void modifyUser(LEDevice device, String operator, String password, int targetId, String userId) {
        super.modifyUser(device, operator, password, targetId, userId);
        if (this.command == null) {
            this.command = new LockCommand(this, device, password, userId, "", 7);
        }
        this.command.setDevice(device);
        this.command.setPassword(password);
        this.command.setUserId(userId);
        this.command.setTargetId(targetId);
        this.command.setCommandType(7);
        this.lastCommand = 2;
        registerListener(command);
        this.connectDevice(device);
    }

    @Override
    public void addUser(LEDevice device, String operator, String password, int userIndex, String userId, String cardKey, int validityPeriod,
                        int adminId, int validityMode) {
        super.addUser(device, operator, password, userIndex, userId, cardKey, validityPeriod, adminId, validityMode);
        if (this.command == null) {
            this.command = new LockCommand(this, device, password, userId, "", 5);
        }

        // the card key is padded with zeros to at least 8 characters
        String encrypt = cardKey;
        // Example: "12AB" becomes "12AB0000". A key of 8 or more characters is kept as it is, and
        // a null cardKey throws.
        while (encrypt.length() < 8) {
            encrypt = encrypt + "0";
        }
        this.command.setDevice(device);
        this.command.setPassword(password);
        this.command.setUserIndex(userIndex);
        this.command.setUserId(userId);
        this.command.setCardKey(encrypt);
        this.command.setValidityPeriod(validityPeriod);
        this.command.setAdminId(adminId);
        this.command.setValidityMode(validityMode);
        this.command.setCommandType(5);
        this.lastCommand = 2;
        registerListener(command);
        this.connectDevice(device);

    }

    @Override
    public void addTimedUser(LEDevice device, String operator, String password, int userIndex, String userId, String cardKey, Date end) {
        super.addTimedUser(device, operator, password, userIndex, userId, cardKey, end);
        if (this.command == null) {
            this.command = new LockCommand(this, device, password, userId, "", 37);
        }

        String encrypt = cardKey;
        while (encrypt.length() < 8) {
            encrypt = encrypt + "0";
        }
        this.command.setDevice(device);
        this.command.setPassword(password);
        this.command.setUserIndex(userIndex);
        this.command.setUserId(userId);
        this.command.setCardKey(encrypt);
        // This overload takes no start date, so any start date left from an earlier call is
        // cleared to null.
        this.command.setStartDate((Date) null);
        this.command.setEndDate(end);
        this.command.setCommandType(37);
        this.lastCommand = 2;
        registerListener(command);
        this.connectDevice(device);

    }

    @Override
    public void addTimedUser(LEDevice device, String operator, String password, int userIndex, String userId, String cardKey, Date start, Date end) {
        super.addTimedUser(device, operator, password, userIndex, userId, cardKey, end);
        if (this.command == null) {
            this.command = new LockCommand(this, device, password, userId, "", 37);
        }

        String encrypt = cardKey;
        while (encrypt.length() < 8) {
            encrypt = encrypt + "0";
        }
        this.command.setDevice(device);
        this.command.setPassword(password);
        this.command.setUserIndex(userIndex);
        this.command.setUserId(userId);
        this.command.setCardKey(encrypt);
        this.command.setStartDate(start);
        this.command.setEndDate(end);
        this.command.setCommandType(37);
        this.lastCommand = 2;
        registerListener(command);
        this.connectDevice(device);

    }

    @Override
    public void addTimedUser(LEDevice device, String operator, String password, int userIndex, String userId, String cardKey, Date start, Date end,
                             int validityMode) {
        super.addTimedUser(device, operator, password, userIndex, userId, cardKey, start, end, validityMode);
        if (this.command == null) {
            this.command = new LockCommand(this, device, password, userId, "", 37);
        }

        String encrypt = cardKey;
        while (encrypt.length() < 8) {
            encrypt = encrypt + "0";
        }
        this.command.setDevice(device);
        this.command.setPassword(password);
        this.command.setUserIndex(userIndex);
        this.command.setUserId(userId);
        this.command.setCardKey(encrypt);
        this.command.setStartDate(start);
        this.command.setEndDate(end);
        this.command.setCommandType(37);
        this.lastCommand = 2;
        registerListener(command);
        this.connectDevice(device);

    }

    @Override
    public void writeUserConfig(LEDevice device, String operator, String password, int userIndex, List list) {
        super.writeUserConfig(device, password, operator, userIndex, list);
        if (this.command == null) {
            this.command = new LockCommand(this, device, device.getDevicePsw(), "", "", 51);
        }
        this.command.setDevice(device);
        this.command.setPassword(password);
        this.command.setCommandType(51);
        // A null list is replaced by a new one. Otherwise the caller's list is changed in place,
        // with the hex form of userIndex inserted at index 0. Passing the same list again
        // therefore adds a second index entry in front.
        if (list == null) {
            list = new ArrayList();
        }
        list.add(0, CommandBuilder.toHex(userIndex, 2));
        this.command.setConfigList(list);
        this.lastCommand = 2;
        registerListener(this.command);
        this.connectDevice(device);
    }

    @Override
    public void setUserCredentials(LEDevice device, String operator, String password, int memberId, List cardList, List permissionList) {
        super.setUserCredentials(device, operator, password, memberId, cardList, permissionList);
        if (this.command == null) {
            this.command = new LockCommand(this, device, device.getDevicePsw(), "", "", 17);
        }
        this.command.setDevice(device);
        this.command.setPassword(password);
        this.command.setCommandType(17);
        // The password list is cleared so that a list staged by the seven-argument overload is not
        // reused.
        this.command.setPasswordList((List) null);
        this.command.setMemberId(memberId);
        this.command.setCardList(cardList);
        this.command.setPermissionList(permissionList);
        this.lastCommand = 2;
        registerListener(this.command);
        this.connectDevice(device);
    }

    @Override
    public void setUserCredentials(LEDevice device, String operator, String password, int memberId, List cardList, List pswList, List permissionList) {
        // A null or empty pswList goes to the six-argument overload, which clears the password
        // list.
        if (pswList != null && !pswList.isEmpty()) {
            super.setUserCredentials(device, operator, password, memberId, cardList, permissionList);
            if (this.command == null) {
                this.command = new LockCommand(this, device, device.getDevicePsw(), "", "", 17);
            }
            this.command.setDevice(device);
            this.command.setPassword(password);
            this.command.setCommandType(17);
            this.command.setPasswordList(pswList);
            this.command.setMemberId(memberId);
            this.command.setCardList(cardList);
            this.command.setPermissionList(permissionList);
            this.lastCommand = 2;
            registerListener(this.command);
            this.connectDevice(device);
        } else {
            this.setUserCredentials(device, operator, password, memberId, cardList, permissionList);
        }

    }

    @Override
    public void setAdmin(LEDevice device, String operator, String password, String admin) {
        super.setAdmin(device, operator, password, admin);
        if (this.command == null) {
            this.command = new LockCommand(this, device, device.getDevicePsw(), "", "", 34);
        }
        this.command.setDevice(device);
        this.command.setPassword(password);
        this.command.setAdminCode(admin);
        this.command.setCommandType(34);
        this.lastCommand = 2;
        registerListener(command);
        this.connectDevice(device);
    }

    @Override
    public void openLock(LEDevice device, String operator, String password, String userId, String extra) {
        super.openLock(device, operator, password, userId, extra);
        // Only connectState values 1, 2 and 3 act. Any other value does nothing beyond the super
        // call.
        if (this.connectState != 1) {
            if (this.connectState == 2) {
                if (this.command == null) {
                    this.command = new LockCommand(this, device, password, userId, "", 2);
                }
                this.command.setCommandType(2);
                this.command.setDevice(device);
                this.command.setPassword(password);
                this.command.setUserId(userId);
                this.command.setExtraData(extra);
                this.lastCommand = 2;
                registerListener(command);
                this.connectDevice(device);
            } else if (this.connectState == 3) {
                // In state 3 no command is staged. Only the session state is reset to 0, and a
                // null session makes the call return quietly.
                if (this.connectSession == null) {
                    return;
                }
                this.connectSession.setState(0);
            }
        } else {
            // In state 1 the device, password and userId arguments are not used. The target, its
            // password and its user id all come from the connector's current device, and only
            // extra is taken from this call.
            try {
                // the target device comes from the current connection
                LEDevice current = this.connector.getCurrentDevice();
                // With no current device, the single listener and every enabled callback get
                // onOpenResult(-9, 0, empty array), and nothing is staged or connected.
                if (current == null) {
                    if (this.listener != null) {
                        this.listener.onOpenResult(-9, 0, new String[0]);
                    }

                    for (Iterator iterator = this.listeners.keySet().iterator(); iterator.hasNext();) {
                        LockCallback callback = (LockCallback) iterator.next();
                        if ((Boolean) this.listeners.get(callback)) {
                            callback.onOpenResult(-9, 0, new String[0]);
                        }
                    }
                    return;
                }
                // The mode is set and release() runs before the command is restaged and
                // connectDevice is called for the current device.
                this.connector.setMode(2);
                release();
                CommandBuilder.log("*************************");
                if (this.command == null) {
                    this.command = new LockCommand(this, device, password, "", "", 2);
                }
                this.command.setDevice(current);
                this.command.setPassword(current.getDevicePsw());
                this.command.setUserId(current.getUserId());
                this.command.setExtraData(extra);
                this.command.setCommandType(2);
                this.lastCommand = 2;
                registerListener(command);
                this.connectDevice(current);
            } catch (Exception e) {
                return;
            }

        }
    }

    @Override
    public void syncTime(LEDevice device, String operator, String password, Date newTime) {
        super.syncTime(device, operator, password, newTime);
        if (this.command == null) {
            this.command = new LockCommand(this, device, device.getDevicePsw(), "", "", 25);
        }
        this.command.setDevice(device);
        this.command.setPassword(password);
        this.command.setClockTime(newTime);
        this.command.setCommandType(25);
        this.lastCommand = 2;
        registerListener(command);
        this.connectDevice(device);
    }

    @Override
    public void writeConfig(LEDevice device, String password, String operator, List list) {
        super.writeConfig(device, password, operator, list);
        if (this.command == null) {
            this.command = new LockCommand(this, device, device.getDevicePsw(), "", "", 49);
        }
        this.command.setDevice(device);
        this.command.setPassword(password);
        this.command.setCommandType(49);
        this.command.setConfigList(list);
        this.lastCommand = 2;
        registerListener(command);
        this.connectDevice(device);
    }

    @Override
    public void setNormallyOpen(LEDevice device, String password, boolean isOpen) {
        super.setNormallyOpen(device, password, isOpen);
        if (this.command == null) {
            this.command = new LockCommand(this, device, password);
        }
        this.command.setDevice(device);
        this.command.setCommandType(4);
        this.command.setPassword(password);
        this.command.setOpenState(isOpen);
        this.lastCommand = 2;
        registerListener(command);
        this.connectDevice(device);
    }

    /**
     * Matches by identity (==), not equals. A known callback that was disabled is re-enabled, and
     * a new one is stored enabled. ConcurrentHashMap rejects a null key, so a null callback throws
     * inside the try and is dropped without notice.
     */
    @Override
    public void registerListener(LockCallback callback) {
        try {
            Iterator iterator = this.listeners.keySet().iterator();
            while (iterator.hasNext()) {
                LockCallback registered = (LockCallback) iterator.next();
                boolean enabled = (Boolean) this.listeners.get(registered);
                if (registered == callback) {
                    if (!enabled) {
                        this.listeners.put(registered, true);
                    }
                    return;
                }
            }
            this.listeners.put(callback, true);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * The timeout is armed first. The result is -1 when there is no board service or it is not
     * connected, and -2 when it is connected but the state is not 2. The iterator is taken once,
     * before the try, and only one branch walks it.
     */
    public final void sendPacket(String base, String addr, int size, int command, int param1,
                                 int param2, int addressMode) {
        Iterator i = this.listeners.keySet().iterator();
        scheduleTimeout(6);

        try {
            if (this.boardService != null && this.boardService.isConnected()) {
                if (2 == this.boardService.getConnectionState()) {
                    this.boardService.writeData(CommandBuilder.buildPacket(base, addr, size, command, param1, param2, addressMode));
                } else {
                    if (this.listener != null) {
                        this.listener.onPacketResult(-2);
                    }

                    while (i.hasNext()) {
                        LockCallback callback = (LockCallback) i.next();
                        if ((Boolean) this.listeners.get(callback)) {
                            callback.onPacketResult(-2);
                        }
                    }

                }
            } else {
                if (this.listener != null) {
                    this.listener.onPacketResult(-1);
                }

                while (i.hasNext()) {
                    LockCallback callback = (LockCallback) i.next();
                    if ((Boolean) this.listeners.get(callback)) {
                        callback.onPacketResult(-1);
                    }
                }
            }
        } catch (Exception e) {
            return;
        }

    }
}
