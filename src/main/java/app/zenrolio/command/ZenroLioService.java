/*
 * Acts as the app-wide entry point to a lock board reached over Bluetooth LE. A single instance,
 * built by getInstance and torn down by release, owns the bound board service, three handlers, a
 * command queue and the set of result callbacks. getInstance has to run first on a BLE-capable
 * device, because the listener map, handlers, queue and adapter are created only there, and nearly
 * every other method uses them. Calls either write a built command straight to the board service
 * or stage it on the shared command and go through connectDevice, which binds, connects or reports
 * the connection. Board replies return through onDataArrived, which clears the pending timeout and
 * turns each payload into typed callbacks, while connectState and lastCommand steer which path a
 * call takes.
 */
package app.zenrolio.command;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import com.dh.zenrolio.imp.ZenroLioPubCallBackBase;
import com.dh.zenrolio.object.LEDevice;
import com.dh.zenrolio.service.BluetoothBoardService;

import app.zenrolio.core.listener.BoardCallback;
import app.zenrolio.core.mode.PassiveModeCallback;
import app.zenrolio.core.mode.ScanModeCallback;
import app.zenrolio.core.option.OptionManager;
import app.zenrolio.sdk.callback.BoardEventListener;
import app.zenrolio.sdk.callback.BoardStatusListener;
import app.zenrolio.sdk.callback.CommandResultCallback;
import app.zenrolio.sdk.callback.LockCallback;
import app.zenrolio.sdk.connect.BoardCommander;
import app.zenrolio.sdk.connect.ConnectSession;
import app.zenrolio.sdk.connect.Connection;
import app.zenrolio.sdk.storage.BleStorage;
import app.zenrolio.sdk.util.CommandBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 盒子交互命令封装
 * <p>
 * Each board operation arms one timeout on mainHandler. It then either writes a command through
 * boardService or reports a failure code, first to the primary listener and then to each entry in
 * listeners whose value is true.
 * <p>
 * Every operation that reaches a lock follows the same steps. It stages its arguments on the one
 * shared LockCommand in command, sets lastCommand to 2, registers that command as a listener and
 * then calls connectDevice. The command is built only while it is null, so any field an operation
 * does not set keeps its value from the previous operation.
 * <p>
 * Receives board replies and turns each one into a typed callback. A handled reply follows one
 * shape: parse the payload into string fields, convert the ones needed, call the main listener,
 * then every enabled listener. If parsing fails, a fallback result is sent instead. Some types
 * send it to the main listener only, and one type sends it to no one.
 * <p>
 * Holds one reusable LockCommand for all queued operations. Every failure is reported first to the
 * single listener, then to each map entry whose flag is true.
 * <p>
 * Issues board commands and fans results out to a primary listener plus the flagged callbacks in
 * listeners. Direct writes need a bound service in state 2; the other sends queue the shared
 * command and then call connectDevice.
 */
// Each command sender writes its command to the board service when the service is in state 2,
// otherwise it reports the failure code to the listener and to every enabled callback.
public class ZenroLioService extends BaseBleManager implements BoardEventListener, BoardCommander {
	/**
	 * Log tag used by the single Log.e call in onDataArrived; getTag hands the same string to any
	 * caller holding the instance.
	 */
	public String tag = ZenroLioService.class.getName();

	/**
	 * Set in the constructor from getApplicationContext, and used to bind, unbind and start
	 * BluetoothBoardService and to build the option manager and mode callbacks.
	 */
	public Context context;

	/**
	 * 单例实例对象
     * release() resets this to null.
	 */
	public static ZenroLioService instance = null;

	/**
	 * 执行命令队列
	 */
	public BleStorage commandQueue;
	/**
	 * Read by the connectState 1 branches of the five-argument openLock, sendModeCommand and
	 * sendSelectCommand. Those branches take their target from getCurrentDevice and call
	 * setState(2) on it. getDevice asks it before connectSession.
	 */
	public Connection connector;
	/**
	 * Used by the connectState 3 branches, which only call setSelection on it; getDevice falls
	 * back to it when connector is null.
	 */
	public ConnectSession connectSession;
	/**
	 * The running board service, assigned through setBoardService and reset to null by release.
	 * Every direct sender tests it first: null reports -1 (-2 in writeDateTime), connectDevice
	 * takes the bind path, and getConnectionState(device) returns 0.
	 */
	public BluetoothBoardService boardService;

	public final boolean AUTO_CONNECT = true;
	public final boolean KEEP_ALIVE = false;
	// 上次激活时的时间
	public long lastActivity = 0;

	public int counter = 0;
	// 连接状态
	public int connectState;

	public final int CODE_1 = 1;
	public final int CODE_2 = 2;
	public final int CODE_3 = 3;
	public final int CODE_4 = 4;
	public final int CODE_5 = 5;
	public final int CODE_6 = 6;
	public final int CODE_7 = 7;
	public final int CODE_8 = 8;
	public final int CODE_9 = 9;
	public final int CODE_10 = 10;
	public final int CODE_11 = 11;
	public final int CODE_12 = 12;
	public final int CODE_13 = 13;
	public final int CODE_14 = 14;
	public final int CODE_15 = 15;
	public final int CODE_16 = 16;
	public final int CODE_17 = 17;
	public final int CODE_18 = 18;
	public final int CODE_19 = 19;
	public final int CODE_20 = 20;
	public final int CODE_21 = 21;
	public final int CODE_22 = 22;
	public final int CODE_23 = 23;
	public final int CODE_24 = 24;
	public final int CODE_25 = 25;

	public final int CODE_32 = 32;
	public final int CODE_33 = 33;
	public final int CODE_34 = 34;
	public final int CODE_35 = 35;
	public final int CODE_36 = 36;
	public final int CODE_37 = 37;
	public final int CODE_38 = 38;
	public final int CODE_39 = 39;
	public final int CODE_40 = 40;
	public final int CODE_41 = 41;

	public final int CODE_48 = 48;
	public final int CODE_49 = 49;
	public final int CODE_50 = 50;
	public final int CODE_51 = 51;
	public final int CODE_52 = 52;
	public final int CODE_53 = 53;
	public final int CODE_54 = 54;
	public final int CODE_55 = 55;
	public final int CODE_56 = 56;
	public final int CODE_57 = 57;

	public final int CODE_64 = 64;
	public final int CODE_65 = 65;
	public final int CODE_66 = 66;
	public final int CODE_67 = 67;

	public final int CODE_25b = 25;

	/**
	 * Taken from the system BluetoothManager in getInstance. getInstance starts EnableAdapterTask
	 * when this adapter is off, and getPaddedAddress reads its hardware address.
	 */
	public BluetoothAdapter bluetoothAdapter;
	/**
	 * The ServiceConnection handed to bindService by connectDevice. connectDevice unbinds any
	 * previous one before creating a new BleSession, and release unbinds it only while
	 * boardService is also set.
	 */
	public BleSession boardConnection;

	/**
	 * Delay in milliseconds for every scheduleTimeout code except 1; for example code 41 from
	 * sendSimpleCommand fires 5000 ms after the call unless a later schedule or a reply clears it
	 * first.
	 */
	public final int TIMEOUT_MILLS = 5 * 1000;
	/**
	 * Delay used only for code 1, which notifyConnectionState (states 1 and 2) and connectDevice
	 * (bind or connect path) arm: 8000 ms, longer than the 5000 ms used for commands.
	 */
	public final int SCAN_TIMEOUT = 8 * 1000;

	/**
	 * A ScanHandler holding the single pending timeout. scheduleTimeout posts to it and
	 * cancelMessages clears it, so any new code sent here has to fall inside the ranges
	 * cancelMessages removes or it would outlive the next schedule.
	 */
	public Handler mainHandler;
	/**
	 * A RetryHandler built in getInstance; within this class it is only handed out through
	 * getCallbackHandler.
	 */
	public Handler callbackHandler;
	/**
	 * A StateHandler that carries message 25, which keepAlive and scheduleRefresh post one second
	 * ahead and preOneKey removes; it is a separate queue from mainHandler, so cancelMessages does
	 * not touch it.
	 */
	public Handler workHandler;

	/**
	 * ALT_CMD_BASE_1 is the starting value of lastCommand, and the 2 that staged operations write
	 * matches ALT_CMD_BASE_2.
	 */
	public final int ALT_CMD_BASE_1 = 1;
	public final int ALT_CMD_BASE_2 = 2;
	/**
	 * Starts at ALT_CMD_BASE_1, which is 1.
     * Every device operation below sets this to 2.
     * Set to 2 by every method that queues the shared command; connectDevice checks it to decide
     * whom to notify.
	 */
	public int lastCommand = ALT_CMD_BASE_1;

	public final int ALT_CMD_1 = 1;
	public final int ALT_CMD_2 = 2;
	public final int ALT_CMD_3 = 3;
	public final int ALT_CMD_4 = 4;
	public final int ALT_CMD_5 = 5;
	public final int ALT_CMD_6 = 6;
	public final int ALT_CMD_7 = 7;
	public final int ALT_CMD_8 = 8;
	public final int ALT_CMD_9 = 9;
	public final int ALT_CMD_10 = 10;
	public final int ALT_CMD_11 = 11;
	public final int ALT_CMD_12 = 12;
	public final int ALT_CMD_13 = 13;
	public final int ALT_CMD_14 = 14;
	public final int ALT_CMD_15 = 15;
	public final int ALT_CMD_16 = 16;
	public final int ALT_CMD_17 = 17;
	public final int ALT_CMD_18 = 18;
	public final int ALT_CMD_19 = 19;
	public final int ALT_CMD_20 = 20;
	public final int ALT_CMD_21 = 21;
	public final int ALT_CMD_22 = 22;
	public final int ALT_CMD_23 = 23;
	public final int ALT_CMD_24 = 24;
	public final int ALT_CMD_25 = 25;

	public final int ALT_CMD_32 = 32;
	public final int ALT_CMD_33 = 33;
	public final int ALT_CMD_34 = 34;
	public final int ALT_CMD_35 = 35;
	public final int ALT_CMD_36 = 36;
	public final int ALT_CMD_37 = 37;
	public final int ALT_CMD_38 = 38;
	public final int ALT_CMD_39 = 39;
	public final int ALT_CMD_40 = 40;
	public final int ALT_CMD_41 = 41;
	public final int ALT_CMD_42 = 42;
	public final int ALT_CMD_43 = 43;
	public final int ALT_CMD_44 = 44;
	public final int ALT_CMD_45 = 45;
	public final int ALT_CMD_46 = 46;
	public final int ALT_CMD_47 = 47;
	public final int ALT_CMD_48 = 48;
	public final int ALT_CMD_49 = 49;
	public final int ALT_CMD_50 = 50;
	public final int ALT_CMD_51 = 51;
	public final int ALT_CMD_52 = 52;

	/**
	 * Built in getInstance holding one action, BluetoothAdapter.ACTION_STATE_CHANGED, whose
	 * adapter states handleBleState reacts to when they arrive through onBleStateChanged.
	 */
	public IntentFilter intentFilter;

	/**
	 * Map with LockCallback keys and Boolean values; any other value type would fail the cast
	 * in the notify loops. ConcurrentHashMap rejects null keys and values.
     * Maps each extra callback to an on/off flag; only keys whose flag is true receive replies.
     * The flag is unboxed straight from get. A key removed while a reply is being sent makes get
     * return null, and the unboxing then throws NullPointerException.
	 * The value marks whether a callback is active. Entries are switched off, not removed.
     * The value is an enable flag checked before each notification; only entries mapped to true
     * are called.
     * Maps each extra callback to an enabled flag. Only entries mapped to true are notified;
     * entries mapped to false stay registered but are skipped. Every loop casts keys to
     * LockCallback, so a key of any other type throws, and the surrounding catch drops the
     * remaining notifications.
	 */
	public ConcurrentHashMap<LockCallback, Boolean> listeners;
    /**
     * The main callback. Each handled reply goes to it first, then to the enabled callbacks in
     * listeners. A callback that is both the main listener and enabled in listeners receives every
     * reply twice.
     * Optional single callback. When set, it always hears a failure before the enabled entries of
     * listeners.
     */
	public LockCallback listener;

	/**
	 * The one LockCommand shared by all staged operations. Each operation creates it only while it
	 * is null, passing its own type, then overwrites the fields it needs. That is why some
	 * operations reset fields to -1 or null explicitly. The same object is what each staged
	 * operation registers in listeners, and onDataArrived reads its type to pick between
	 * onOpenLockResult and onOpenLockStatus. connectDevice sends the already-connected report to
	 * it alone once lastCommand is 2.
	 */
	public LockCommand command;

	/**
	 * 服务初始化
	 *
	 * @param context
	 */
	public ZenroLioService(Context context) {
		// Only the context is set here. listeners, handlers, queue, adapter and option manager are
		// filled in by getInstance, so an instance made directly through this constructor has them
		// all null.
		this.context = context.getApplicationContext();
	}

	/**
	 * Static accessor that lets code holding the instance read boardService without a field
	 * reference; it returns null before setBoardService runs and after release.
	 */
	public static BluetoothBoardService getBoardService(ZenroLioService service) {
		return service.boardService;
	}

	/**
	 * Static bridge to the private synchronized applyState, so a caller holding the instance can
	 * change the queue state without reaching commandQueue itself.
	 */
	public static void runApplyState(ZenroLioService service, int newVal) {
		service.applyState(newVal);
	}

	/**
	 * Overwrites the timestamp that markStartTime otherwise sets from System.currentTimeMillis();
	 * the value is not checked.
	 */
	public static void setLastActivity(ZenroLioService service, long lastActivity) {
		service.lastActivity = lastActivity;
	}

	/**
	 * Sets the field that every direct sender tests. While it is null those senders report -1 and
	 * connectDevice binds the service instead of connecting.
	 */
	public static void setBoardService(ZenroLioService service, BluetoothBoardService boardService) {
		service.boardService = boardService;
	}

	// 服务不可用时回调-1，未连接时回调-2
	public static void sendSimpleCommand(ZenroLioService service, String authCodeOne, String pwd) {
		// Arms timeout code 41 (5000 ms) before checking anything, so even a call that fails at
		// once leaves that timeout pending; the failure paths below do not clear it. Needs a
		// completed getInstance on a BLE device, since mainHandler and listeners come from there.
		service.scheduleTimeout(41);
		BluetoothBoardService boardService = service.boardService;
		// The key iterator is taken before the try and reused in whichever failure branch runs.
		// ConcurrentHashMap iterators tolerate concurrent changes and may or may not show keys
		// added after this point.
		Iterator iterator = service.listeners.keySet().iterator();
		try {
			if (boardService != null && boardService.isConnected()) {
				// isConnected alone does not allow a write: the command goes out only when
				// getConnectionState() returns exactly 2, and any other state reports -2 instead.
				if (2 == boardService.getConnectionState()) {
					boardService.writeCommand(CommandBuilder.buildSimpleCommand(authCodeOne, pwd));
					return;
				}
				if (service.listener != null) {
					// The plain result and the detail result both receive the same code, with
					// empty strings filling every text field, so a listener can treat either one
					// as the failure signal.
					service.listener.onSimpleCommandResult(-2, "", "");
					service.listener.onSimpleCommandDetailResult(-2, "", "", "", "", "");
				}
				while (iterator.hasNext()) {
					CommandResultCallback callback = (LockCallback) iterator.next();
					// get returns the Boolean flag, which is auto-unboxed; a callback whose flag
					// is false is skipped but stays in the map.
					if (service.listeners.get(callback)) {
						callback.onSimpleCommandResult(-2, "", "");
						callback.onSimpleCommandDetailResult(-2, "", "", "", "", "");
					}
				}
				return;
			}
			// Reached when boardService is null or isConnected() is false, giving code -1 to the
			// same two callbacks in the same order as the -2 branch above.
			if (service.listener != null) {
				service.listener.onSimpleCommandResult(-1, "", "");
				service.listener.onSimpleCommandDetailResult(-1, "", "", "", "", "");
			}
			while (iterator.hasNext()) {
				CommandResultCallback callback = (LockCallback) iterator.next();
				if (service.listeners.get(callback)) {
					callback.onSimpleCommandResult(-1, "", "");
					callback.onSimpleCommandDetailResult(-1, "", "", "", "", "");
				}
			}
		} catch (Exception e) {
		}
	}

	public static void sendCommandWithCode(ZenroLioService service, String authCodeOne, String pwd, int intParam) {
		// Timeout code 48. The command carries intParam unchanged. Failure results pass 0, 0 and
		// null in the three payload slots after the code, so a receiver has to handle a null last
		// argument.
		service.scheduleTimeout(48);
		BluetoothBoardService boardService = service.boardService;
		Iterator iterator = service.listeners.keySet().iterator();
		try {
			if (boardService != null && boardService.isConnected()) {
				if (2 == boardService.getConnectionState()) {
					boardService.writeCommand(CommandBuilder.buildCommandWithCode(authCodeOne, pwd, intParam));
					return;
				}
				if (service.listener != null) {
					service.listener.onCommandWithCodeResult(-2, 0, 0, null);
				}
				while (iterator.hasNext()) {
					CommandResultCallback callback = (LockCallback) iterator.next();
					if (service.listeners.get(callback)) {
						callback.onCommandWithCodeResult(-2, 0, 0, null);
					}
				}
				return;
			}
			if (service.listener != null) {
				service.listener.onCommandWithCodeResult(-1, 0, 0, null);
			}
			while (iterator.hasNext()) {
				CommandResultCallback callback = (LockCallback) iterator.next();
				if (service.listeners.get(callback)) {
					callback.onCommandWithCodeResult(-1, 0, 0, null);
				}
			}
		} catch (Exception e) {
		}
	}

	public static void sendCommandWithRange(ZenroLioService service, String authCodeOne, String pwd, int intParamOne, int intParamTwo) {
		// Timeout code 50. Both int parameters go into the command in the order given. The result
		// callback carries only the code, -1 or -2, on failure.
		service.scheduleTimeout(50);
		BluetoothBoardService boardService = service.boardService;
		Iterator iterator = service.listeners.keySet().iterator();
		try {
			if (boardService != null && boardService.isConnected()) {
				if (2 == boardService.getConnectionState()) {
					boardService.writeCommand(CommandBuilder.buildCommandWithRange(authCodeOne, pwd, intParamOne, intParamTwo));
					return;
				}
				if (service.listener != null) {
					service.listener.onCommandWithRangeResult(-2);
				}
				while (iterator.hasNext()) {
					CommandResultCallback callback = (LockCallback) iterator.next();
					if (service.listeners.get(callback)) {
						callback.onCommandWithRangeResult(-2);
					}
				}
				return;
			}
			if (service.listener != null) {
				service.listener.onCommandWithRangeResult(-1);
			}
			while (iterator.hasNext()) {
				CommandResultCallback callback = (LockCallback) iterator.next();
				if (service.listeners.get(callback)) {
					callback.onCommandWithRangeResult(-1);
				}
			}
		} catch (Exception e) {
		}
	}

	public static void sendExtendedCommand(ZenroLioService service, String authCodeOne, String pwd, int intParamOne, int intParamTwo, String authCodeTwo, int intParamThree, int intParamFour) {
		// Timeout code 40. Like the other static senders, a missing or disconnected service gives
		// -1 and a connected service in another state gives -2.
		service.scheduleTimeout(40);
		BluetoothBoardService boardService = service.boardService;
		Iterator iterator = service.listeners.keySet().iterator();
		try {
			if (boardService != null && boardService.isConnected()) {
				if (2 == boardService.getConnectionState()) {
					// content is always built, even when the options variant is the one written.
					// Example: intParamThree 5 with intParamFour 0 sends the options form carrying
					// both values, while intParamThree -1 sends content and intParamFour is
					// ignored whatever its value.
					String content = CommandBuilder.buildExtendedCommand(authCodeOne, pwd, intParamOne, intParamTwo, authCodeTwo);
					// intParamThree为-1时不附加后两个参数
					boardService.writeCommand(-1 != intParamThree ? CommandBuilder.buildExtendedCommandWithOptions(authCodeOne, pwd, intParamOne, intParamTwo, authCodeTwo, intParamThree, intParamFour) : content);
					return;
				}
				if (service.listener != null) {
					service.listener.onExtendedCommandResult(-2);
				}
				while (iterator.hasNext()) {
					CommandResultCallback callback = (LockCallback) iterator.next();
					if (service.listeners.get(callback)) {
						callback.onExtendedCommandResult(-2);
					}
				}
				return;
			}
			if (service.listener != null) {
				service.listener.onExtendedCommandResult(-1);
			}
			while (iterator.hasNext()) {
				CommandResultCallback callback = (LockCallback) iterator.next();
				if (service.listeners.get(callback)) {
					callback.onExtendedCommandResult(-1);
				}
			}
		} catch (Exception e) {
		}
	}

	public static void sendScheduledCommand(ZenroLioService service, String authCodeOne, String pwd, int intParam, String hexStartTime, String hexEndTime, Date startDate, Date endDate) {
		// Timeout code 16, the same code sendCardInfoCommand arms. The checks run in the reverse
		// order from the other static senders, missing or disconnected first, but the outcome
		// matches: -1 in that case, then -2 for a state other than 2.
		service.scheduleTimeout(16);
		BluetoothBoardService boardService = service.boardService;
		Iterator iterator = service.listeners.keySet().iterator();
		try {
			if (boardService == null || !boardService.isConnected()) {
				if (service.listener != null) {
					service.listener.onScheduledCommandResult(-1);
				}
				while (iterator.hasNext()) {
					LockCallback callback = (LockCallback) iterator.next();
					if (service.listeners.get(callback)) {
						callback.onScheduledCommandResult(-1);
					}
				}
				return;
			}
			if (2 == boardService.getConnectionState()) {
				String content = CommandBuilder.buildScheduledCommand(authCodeOne, pwd, intParam, hexStartTime, hexEndTime, startDate, endDate);
				// The whole built command, including the hex start and end times and both dates,
				// is logged through CommandBuilder.log before it is written.
				CommandBuilder.log("cmdData:" + content);
				boardService.writeCommand(content);
				return;
			}
			if (service.listener != null) {
				service.listener.onScheduledCommandResult(-2);
			}
			while (iterator.hasNext()) {
				LockCallback callback = (LockCallback) iterator.next();
				if (service.listeners.get(callback)) {
					callback.onScheduledCommandResult(-2);
				}
			}
		} catch (Exception e) {
		}
	}

	public static void sendCommandWithText(ZenroLioService service, String authCodeOne, String pwd, String text) {
		// Timeout code 54. text is passed to the builder unchanged, and a failure reports only the
		// code through onCommandWithTextResult.
		service.scheduleTimeout(54);
		BluetoothBoardService boardService = service.boardService;
		Iterator iterator = service.listeners.keySet().iterator();
		try {
			if (boardService != null && boardService.isConnected()) {
				if (2 == boardService.getConnectionState()) {
					boardService.writeCommand(CommandBuilder.buildCommandWithText(authCodeOne, pwd, text));
					return;
				}
				if (service.listener != null) {
					service.listener.onCommandWithTextResult(-2);
				}
				while (iterator.hasNext()) {
					CommandResultCallback callback = (LockCallback) iterator.next();
					if (service.listeners.get(callback)) {
						callback.onCommandWithTextResult(-2);
					}
				}
				return;
			}
			if (service.listener != null) {
				service.listener.onCommandWithTextResult(-1);
			}
			while (iterator.hasNext()) {
				CommandResultCallback callback = (LockCallback) iterator.next();
				if (service.listeners.get(callback)) {
					callback.onCommandWithTextResult(-1);
				}
			}
		} catch (Exception e) {
		}
	}

	public static void sendCommandWithList(ZenroLioService service, String authCodeOne, String pwd, List listParam) {
		// Timeout code 49. listParam is handed to the builder as it is, raw-typed, with no copy or
		// null check here.
		service.scheduleTimeout(49);
		BluetoothBoardService boardService = service.boardService;
		Iterator iterator = service.listeners.keySet().iterator();
		try {
			if (boardService != null && boardService.isConnected()) {
				if (2 == boardService.getConnectionState()) {
					boardService.writeCommand(CommandBuilder.buildCommandWithList(authCodeOne, pwd, listParam));
					return;
				}
				if (service.listener != null) {
					service.listener.onCommandWithListResult(-2);
				}
				while (iterator.hasNext()) {
					CommandResultCallback callback = (LockCallback) iterator.next();
					if (service.listeners.get(callback)) {
						callback.onCommandWithListResult(-2);
					}
				}
				return;
			}
			if (service.listener != null) {
				service.listener.onCommandWithListResult(-1);
			}
			while (iterator.hasNext()) {
				CommandResultCallback callback = (LockCallback) iterator.next();
				if (service.listeners.get(callback)) {
					callback.onCommandWithListResult(-1);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 设置状态
	 */
	private synchronized void applyState(int newVal) {
		// Always passes true as the first argument, so callers choose only the int. Being
		// synchronized keeps two concurrent state changes through runApplyState from interleaving
		// on this instance.
		commandQueue.setState(true, newVal);
	}

	public static void runCleanUp(ZenroLioService service) {
		// Static bridge to the private cleanUp, which closes the board service and then reports
		// state 0 to every recipient.
		service.cleanUp();
	}

	public static void sendQueryCommand(ZenroLioService service, String authCodeOne, String pwd) {
		// Timeout code 53. Failure results carry an empty string as the second argument, both for
		// -2 (wrong state) and -1 (missing or disconnected).
		service.scheduleTimeout(53);
		BluetoothBoardService boardService = service.boardService;
		Iterator iterator = service.listeners.keySet().iterator();
		try {
			if (boardService != null && boardService.isConnected()) {
				if (2 == boardService.getConnectionState()) {
					boardService.writeCommand(CommandBuilder.buildQueryCommand(authCodeOne, pwd));
					return;
				}
				if (service.listener != null) {
					service.listener.onQueryCommandResult(-2, "");
				}
				while (iterator.hasNext()) {
					CommandResultCallback callback = (LockCallback) iterator.next();
					if (service.listeners.get(callback)) {
						callback.onQueryCommandResult(-2, "");
					}
				}
				return;
			}
			if (service.listener != null) {
				service.listener.onQueryCommandResult(-1, "");
			}
			while (iterator.hasNext()) {
				CommandResultCallback callback = (LockCallback) iterator.next();
				if (service.listeners.get(callback)) {
					callback.onQueryCommandResult(-1, "");
				}
			}
		} catch (Exception e) {
		}
	}

	public static void sendQueryWithCode(ZenroLioService service, String authCodeOne, String pwd, int intParam) {
		// Timeout code 51. Same failure shape as sendCommandWithCode: code, 0, 0 and null.
		service.scheduleTimeout(51);
		BluetoothBoardService boardService = service.boardService;
		Iterator iterator = service.listeners.keySet().iterator();
		try {
			if (boardService != null && boardService.isConnected()) {
				if (2 == boardService.getConnectionState()) {
					boardService.writeCommand(CommandBuilder.buildQueryWithCode(authCodeOne, pwd, intParam));
					return;
				}
				if (service.listener != null) {
					service.listener.onQueryWithCodeResult(-2, 0, 0, null);
				}
				while (iterator.hasNext()) {
					CommandResultCallback callback = (LockCallback) iterator.next();
					if (service.listeners.get(callback)) {
						callback.onQueryWithCodeResult(-2, 0, 0, null);
					}
				}
				return;
			}
			if (service.listener != null) {
				service.listener.onQueryWithCodeResult(-1, 0, 0, null);
			}
			while (iterator.hasNext()) {
				CommandResultCallback callback = (LockCallback) iterator.next();
				if (service.listeners.get(callback)) {
					callback.onQueryWithCodeResult(-1, 0, 0, null);
				}
			}
		} catch (Exception e) {
		}
	}

	public static void sendQueryWithList(ZenroLioService service, String authCodeOne, String pwd, List listParam) {
		// Timeout code 57. The list goes to the builder unchanged, and failures report only the
		// code.
		service.scheduleTimeout(57);
		BluetoothBoardService boardService = service.boardService;
		Iterator iterator = service.listeners.keySet().iterator();
		try {
			if (boardService != null && boardService.isConnected()) {
				if (2 == boardService.getConnectionState()) {
					boardService.writeCommand(CommandBuilder.buildQueryWithList(authCodeOne, pwd, listParam));
					return;
				}
				if (service.listener != null) {
					service.listener.onQueryWithListResult(-2);
				}
				while (iterator.hasNext()) {
					CommandResultCallback callback = (LockCallback) iterator.next();
					if (service.listeners.get(callback)) {
						callback.onQueryWithListResult(-2);
					}
				}
				return;
			}
			if (service.listener != null) {
				service.listener.onQueryWithListResult(-1);
			}
			while (iterator.hasNext()) {
				CommandResultCallback callback = (LockCallback) iterator.next();
				if (service.listeners.get(callback)) {
					callback.onQueryWithListResult(-1);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 将收到的数值通知所有已启用的监听器
	 */
	private void notifyNumber(String value) {
		// value is parsed separately for each recipient inside its own try. "42" gives
		// onNumberReceived(0, 42) to the primary and each enabled listener, while a non-numeric
		// value such as "4a" makes every call throw and be skipped, so nobody is told.
		try {
			if (listener != null) {
				try {
					listener.onNumberReceived(0, Integer.parseInt(value));
				} catch (Exception e) {
				}
			}
			Iterator iterator = listeners.keySet().iterator();
			while (iterator.hasNext()) {
				try {
					LockCallback callback = (LockCallback) iterator.next();
					if (listeners.get(callback)) {
						callback.onNumberReceived(0, Integer.parseInt(value));
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.toString();
		}
	}

	public static boolean isBleSupported(Context context) {
		// Checks the package manager's feature flag only; it says nothing about whether the
		// adapter is on, which checkReady tests separately.
		PackageManager packageManager = context.getPackageManager();
		return packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * 获取实例对象
	 *
	 * @return
	 */
	public static ZenroLioService getInstance(Context context) {
		// The support check runs on every call, even when the instance already exists, because the
		// early return further down depends on it.
		Context actualContext = context.getApplicationContext();
		boolean bleSupported = ZenroLioService.isBleSupported(actualContext);

		// The block below runs once, on the first call; later calls skip straight to the support
		// check and the listener sweep.
		if (null == instance) {
			instance = new ZenroLioService(actualContext);
			// On a device without BLE the new instance is returned with only context set.
			// listeners, handlers, queue and adapter stay null, so nearly every other method
			// cannot run on it.
			if (!bleSupported) {
				return instance;
			}

			// Created before the queue because the next lines give the queue this same map object.
			instance.listeners = new ConcurrentHashMap();
			//初始化执行命令仓库
			instance.commandQueue = BleStorage.getInstance(instance.context);
			// listener is still null here, because nothing can have called setListener on a
			// brand-new instance; setListener later passes the real one to the queue as well.
			instance.commandQueue.setListener(instance.listener);
			instance.commandQueue.setListeners(instance.listeners);
			// Built from the application context; setOption forwards every option and flag to it.
			instance.optionManager = new OptionManager(instance.context);

			// All three handlers take the instance, so they are created only after the instance
			// exists and before any timeout can be scheduled.
			instance.workHandler = new StateHandler(instance);
			instance.mainHandler = new ScanHandler(instance);
			instance.callbackHandler = new RetryHandler(instance);

			final BluetoothManager bluetoothManager = (BluetoothManager) instance.context.getSystemService(Context.BLUETOOTH_SERVICE);
			instance.bluetoothAdapter = bluetoothManager.getAdapter();

			instance.intentFilter = new IntentFilter();
			instance.intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

			// Starts in state 2, the branch in which the five-argument openLock, sendModeCommand
			// and sendSelectCommand stage the shared command for the device they are given.
			instance.connectState = 2;

			// When the adapter is off, EnableAdapterTask runs on a new thread, so getInstance
			// returns without waiting for Bluetooth to come on and the board service is started
			// regardless.
			if (!instance.bluetoothAdapter.isEnabled()) {
				//蓝牙未开启
				new Thread(new EnableAdapterTask(instance)).start();
			}

			//开启后台服务
			instance.context.startService(new Intent(instance.context, BluetoothBoardService.class));
		}

		// Unsupported devices return here on every later call too, skipping
		// removeInactiveListeners, which would otherwise walk a null map.
		if (!bleSupported) {
			return instance;
		}

		// For a BLE-capable device removeInactiveListeners() runs on every call, including the first
		// one that built the instance.
		instance.removeInactiveListeners();

		return instance;
	}

	public static BleSession getBoardConnection(ZenroLioService service) {
		return service.boardConnection;
	}

    /**
     * Built in getInstance from the application context; setOption hands each option and enabled
     * flag straight to it.
     */
    public OptionManager optionManager;
    /**
     * Exists only after setWorkMode(1). setWorkMode creates or reuses it, restarts it on each
     * mode-1 call, and stops and switches it off in listeners for any mode other than 1 or 3.
     */
    public ScanModeCallback scanModeCallback;
    /**
     * Exists only after setWorkMode(3). It is registered in listeners but not started there, and
     * any mode other than 1 or 3 stops it and switches it off.
     */
    public PassiveModeCallback passiveModeCallback;
    /**
     * Last mode passed to setWorkMode: 1 drives the scan callback, 3 the passive callback, and any
     * other value stops both.
     */
    public int workMode;
    public boolean debugMode;
    public boolean logEnabled;
    public int step;
    public int connectTimeout;
    public int retryLimit;

    /**
     * Reports a connection state (0, 1 or 2) to the listeners; states 1 and 2 also start a timeout.
     */
    private void notifyConnectionState(int state) {
        // Any pending timeout is cleared first. States 1 and 2 then arm code 1 (8000 ms) again,
        // state 0 leaves none, and any other value clears the timeout and notifies no one.
        cancelMessages();
        // No try wraps these loops, so an exception from a callback or from the cast leaves this
        // method and skips the callbacks after it.
        Iterator iterator = this.listeners.keySet().iterator();
        // For 0 each recipient gets the state change and then onBoardDisconnected, both with 0 as
        // the first argument and the state as the second.
        if (state == 0) {
            BoardStatusListener current = this.listener;
            if (current != null) {
                current.onBoardStateChanged(0, state);
                this.listener.onBoardDisconnected(0, state);
            }
            while (iterator.hasNext()) {
                BoardStatusListener item = (BoardStatusListener) iterator.next();
                if (this.listeners.get(item)) {
                    item.onBoardStateChanged(0, state);
                    item.onBoardDisconnected(0, state);
                }
            }
            return;
        }
        // Connecting (1) adds onBoardConnecting(0) after the state change, while connected (2)
        // further down sends only the state change.
        if (state == 1) {
            scheduleTimeout(1);
            BoardStatusListener current = this.listener;
            if (current != null) {
                current.onBoardStateChanged(0, state);
                this.listener.onBoardConnecting(0);
            }
            while (iterator.hasNext()) {
                BoardStatusListener item = (BoardStatusListener) iterator.next();
                if (this.listeners.get(item)) {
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
                if (this.listeners.get(item)) {
                    item.onBoardStateChanged(0, state);
                }
            }
            return;
        }
    }

    public static void sendSearchCmd(ZenroLioService instance, String psw, String pwd) {
        // Timeout code 64. The search command is built from psw and pwd. Failures report -1 or -2
        // followed by five zeros through onSearchResponsed.
        instance.scheduleTimeout(64);
        BluetoothBoardService tmpBoardService = instance.boardService;
        Iterator iterator = instance.listeners.keySet().iterator();
        try {
            if (tmpBoardService != null && tmpBoardService.isConnected()) {
                if (2 == tmpBoardService.getConnectionState()) {
                    tmpBoardService.writeCommand(CommandBuilder.buildSearchCmd(psw, pwd));
                    return;
                }
                if (instance.listener != null) {
                    instance.listener.onSearchResponsed(-2, 0, 0, 0, 0, 0);
                }
                while (iterator.hasNext()) {
                    BoardCallback callback = (BoardStatusListener) iterator.next();
                    if (instance.listeners.get(callback)) {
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
                if (instance.listeners.get(callback)) {
                    callback.onSearchResponsed(-1, 0, 0, 0, 0, 0);
                }
            }
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    public static void sendIntCmd(ZenroLioService instance, String psw, String pwd, int interval) {
        // Timeout code 52. interval is written unchanged here, unlike buildIntervalCmd, which
        // clamps it to 15..1440 before building.
        instance.scheduleTimeout(52);
        BluetoothBoardService tmpBoardService = instance.boardService;
        Iterator iterator = instance.listeners.keySet().iterator();
        try {
            if (tmpBoardService != null && tmpBoardService.isConnected()) {
                if (2 == tmpBoardService.getConnectionState()) {
                    tmpBoardService.writeCommand(CommandBuilder.buildIntCmd(psw, pwd, interval));
                    return;
                }
                if (instance.listener != null) {
                    instance.listener.onIntSended(-2);
                }
                while (iterator.hasNext()) {
                    BoardCallback callback = (BoardStatusListener) iterator.next();
                    if (instance.listeners.get(callback)) {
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
                if (instance.listeners.get(callback)) {
                    callback.onIntSended(-1);
                }
            }
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    public static void sendListCmd(ZenroLioService instance, String psw, String pwd, List deviceList) {
        // Timeout code 65. deviceList goes to the builder unchanged, and failures report only the
        // code through onListSended.
        instance.scheduleTimeout(65);
        BluetoothBoardService tmpBoardService = instance.boardService;
        Iterator iterator = instance.listeners.keySet().iterator();
        try {
            if (tmpBoardService != null && tmpBoardService.isConnected()) {
                if (2 == tmpBoardService.getConnectionState()) {
                    tmpBoardService.writeCommand(CommandBuilder.buildListCmd(psw, pwd, deviceList));
                    return;
                }
                if (instance.listener != null) {
                    instance.listener.onListSended(-2);
                }
                while (iterator.hasNext()) {
                    BoardCallback callback = (BoardStatusListener) iterator.next();
                    if (instance.listeners.get(callback)) {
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
                if (instance.listeners.get(callback)) {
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

    private void scheduleTimeout(int what) {
        // At most one timeout is pending at a time, because cancelMessages removes every code this
        // class schedules before the new one is posted. Example: scheduleTimeout(41) followed by
        // scheduleTimeout(1) leaves only code 1, due 8000 ms after the second call. Code 1 uses
        // SCAN_TIMEOUT, every other code TIMEOUT_MILLS.
        cancelMessages();
        int delay = 1 == what ? SCAN_TIMEOUT : TIMEOUT_MILLS;
        mainHandler.sendEmptyMessageDelayed(what, delay);
    }

    public static void sendFilterCmd(ZenroLioService instance, String psw, String pwd, List deviceList) {
        // Timeout code 67. Same shape as sendListCmd, but with the filter builder and
        // onFilterListSended.
        instance.scheduleTimeout(67);
        BluetoothBoardService tmpBoardService = instance.boardService;
        Iterator iterator = instance.listeners.keySet().iterator();
        try {
            if (tmpBoardService != null && tmpBoardService.isConnected()) {
                if (2 == tmpBoardService.getConnectionState()) {
                    tmpBoardService.writeCommand(CommandBuilder.buildFilterCmd(psw, pwd, deviceList));
                    return;
                }
                if (instance.listener != null) {
                    instance.listener.onFilterListSended(-2);
                }
                while (iterator.hasNext()) {
                    BoardCallback callback = (BoardStatusListener) iterator.next();
                    if (instance.listeners.get(callback)) {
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
                if (instance.listeners.get(callback)) {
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
        Iterator iterator = instance.listeners.keySet().iterator();
        // Timeout code 66 is armed on every path, including the connected state-2 case, in which
        // no callback fires and nothing is written.
        instance.scheduleTimeout(66);
        BluetoothBoardService tmpBoardService = instance.boardService;
        try {
            if (tmpBoardService == null || !tmpBoardService.isConnected()) {
                if (instance.listener != null) {
                    instance.listener.onDisconnectBack(-1);
                }
                while (iterator.hasNext()) {
                    BoardStatusListener item = (BoardStatusListener) iterator.next();
                    if (instance.listeners.get(item)) {
                        item.onDisconnectBack(-1);
                    }
                }
                return;
            }
            // A connected service reporting exactly 2 matches neither branch, so the method ends
            // with only the timeout armed.
            if (2 != tmpBoardService.getConnectionState()) {
                if (instance.listener != null) {
                    instance.listener.onDisconnectBack(-2);
                }
                while (iterator.hasNext()) {
                    BoardStatusListener item = (BoardStatusListener) iterator.next();
                    if (instance.listeners.get(item)) {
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

    public static void release() {
        // Does nothing when no instance exists, so a second call finds null and returns.
        ZenroLioService current = instance;
        if (current != null) {
            BleSession connection = current.boardConnection;
            // Unbinds only when a connection object exists and a service has been delivered; a
            // bind still waiting for its service is left bound.
            if (connection != null && current.boardService != null) {
                current.context.unbindService(connection);
            }
            Service service = current.boardService;
            if (service != null) {
                // stopSelf ends the started board service. The timeouts are cleared only on this
                // branch, because cancelMessages runs here and needs the handler built by
                // getInstance.
                service.stopSelf();
                current.cancelMessages();
                current.boardService = null;
            }
            ZenroLioService latest = instance;
            try {
                // listeners is null on devices without BLE, hence the check. Clearing drops
                // enabled and disabled callbacks alike.
                if (latest.listeners != null) {
                    latest.listeners.clear();
                }
            } catch (Exception ignored) {
            }
            // After this, getInstance(Context) builds a fresh instance. The primary listener, the
            // staged command and connectState of the old instance are not carried over.
            instance = null;
        }
    }

    public static int getStep(ZenroLioService instance) {
        return instance.step;
    }

    /**
     * Returns the current singleton or null without creating one; unlike getInstance(Context) it
     * neither checks BLE support nor purges disabled listeners.
     */
    public static ZenroLioService getInstance() {
        return instance;
    }

    /**
     * Hands out the live map, not a copy, so a caller sees, and can change, the same flags every
     * sender reads.
     */
    public static ConcurrentHashMap getListeners(ZenroLioService instance) {
        return instance.listeners;
    }

    /**
     * Deletes entries whose flag is false, which removeListener leaves behind;
     * getInstance(Context) runs it on each call. Removing through the key-set iterator is
     * supported by ConcurrentHashMap. An exception such as a failed cast stops the sweep and
     * leaves later entries in place.
     */
    private void removeInactiveListeners() {
        try {
            if (listeners != null) {
                Iterator iterator = listeners.keySet().iterator();
                while (iterator.hasNext()) {
                    BoardStatusListener item = (BoardStatusListener) iterator.next();
                    if (!listeners.get(item)) {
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
     * Clears codes 1–25, 32–41, 48–57 and 64–67 from mainHandler, which covers every code passed
     * to scheduleTimeout in this class. Removing a code with nothing pending does nothing.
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

    /**
     * Returns lastCommand: 1 until the first staged operation runs, and 2 from then on, since this
     * class never sets it to anything else.
     */
    public static int getConnectMode(ZenroLioService instance) {
        return instance.lastCommand;
    }

    /**
     * Returns 0 when ready, -4 when the device lacks BLE and -5 when the adapter is off. The BLE
     * check comes first, so a device without BLE always gets -4. "bluetooth" is the value of
     * Context.BLUETOOTH_SERVICE.
     */
    @Override
    public int checkReady(Context context) {
        if (!isBleSupported(context)) {
            return -4;
        }
        if (!((BluetoothManager) context.getSystemService("bluetooth")).getAdapter().isEnabled()) {
            return -5;
        }
        return 0;
    }

    /**
     * Clamps interval to 15..1440 before building: 10 becomes 15, 2000 becomes 1440, and 60 passes
     * unchanged. psw and pwd go to the builder as given.
     */
    @Override
    public String buildIntervalCmd(String psw, String pwd, int interval) {
        int tmpValue = interval;
        if (tmpValue < 15) {
            tmpValue = 15;
        } else if (tmpValue > 1440) {
            tmpValue = 1440;
        }
        return CommandBuilder.buildIntervalCmd(psw, pwd, tmpValue);
    }

    /**
     * The command is built from the two paging values and the three dates only; psw and pwd are
     * not part of what CommandBuilder.buildRangeCmd receives.
     */
    @Override
    public String buildDateRangeCmd(String psw, String pwd, int pageNum, int pageNo, Date from,
                                    Date to, Date now) {
        return CommandBuilder.buildRangeCmd(pageNum, pageNo, from, to, now);
    }

    /**
     * Type 6 selects the typed builder, and every other type, including 0, falls back to
     * buildDateRangeCmd with the same arguments.
     */
    @Override
    public String buildDateRangeCmdByType(String psw, String pwd, int pageNum, int pageNo, Date from,
                                          Date to, Date now, int type) {
        String line;
        switch (type) {
            case 6:
                line = CommandBuilder.buildTypedRangeCmd(pageNum, pageNo, from, to, now);
                break;
            default:
                line = buildDateRangeCmd(psw, pwd, pageNum, pageNo, from, to, now);
                break;
        }
        return line;
    }

    /**
     * Applies the same 15..1440 clamp as buildIntervalCmd, here to pageNum: 0 becomes 15 and 5000
     * becomes 1440.
     */
    @Override
    public String buildDateCmd(String psw, String pwd, Date date, int pageNum) {
        int page = pageNum;
        if (page < 15) {
            page = 15;
        } else if (page > 1440) {
            page = 1440;
        }
        return CommandBuilder.buildDateCmd(psw, pwd, date, page);
    }

    /**
     * Only the start date, the paging values, step and command reach the builder.
     */
    @Override
    public String buildTimeSlotCmd(String psw, String pwd, Date from, int pageNum, int pageNo,
                                   int step, int command) {
        return CommandBuilder.buildTimeSlotCmd(from, pageNum, pageNo, step, command);
    }

    /**
     * Type 6 uses buildTypedTimeSlotCmd, while any other type builds exactly what buildTimeSlotCmd
     * would for the same values.
     */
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

    /**
     * Only type 6 produces a command. Every other type returns an empty string rather than null,
     * so a caller can test for "" to see that nothing was built.
     */
    @Override
    public String buildRangeCmd(String psw, String pwd, Date from, Date to, int step, int type) {
        return type != 6 ? "" : CommandBuilder.buildPeriodCmd(psw, pwd, from, to, step);
    }

    @Override
    public void preOneKey() {
        // This clears every mainHandler timeout plus message 25 on workHandler, which
        // cancelMessages does not touch.
        cancelMessages();
        workHandler.removeMessages(25);
        CommandBuilder.logInfo("========preOneKey=======");
    }

    /**
     * Goes through the static instance rather than this, so it acts on whichever singleton is
     * current and needs one to exist.
     */
    @Override
    public void onBleStateChanged(int state) {
        instance.handleBleState(state);
    }

    /**
     * Mode 1 manages only the scan callback and mode 3 only the passive one, and neither stops the
     * other, so switching from 1 to 3 leaves the scan callback running. Any other mode stops both,
     * switches them off in listeners and drops them, so the next 1 or 3 builds fresh ones.
     */
    @Override
    public void setWorkMode(int workMode, List deviceList, boolean autoOpen) {
        this.workMode = workMode;
        if (workMode != 1) {
            if (workMode != 3) {
                ScanModeCallback scanCallback = this.scanModeCallback;
                if (scanCallback != null) {
                    scanCallback.stop();
                    // removeListener only sets the flag to false; the entry stays until
                    // removeInactiveListeners sweeps it on the next getInstance(Context).
                    removeListener(this.scanModeCallback);
                    this.scanModeCallback = null;
                }
                PassiveModeCallback passiveCallback = this.passiveModeCallback;
                if (passiveCallback != null) {
                    passiveCallback.stop();
                    removeListener(this.passiveModeCallback);
                    this.passiveModeCallback = null;
                }
                return;
            }
            PassiveModeCallback passiveCallback = this.passiveModeCallback;
            if (passiveCallback == null) {
                this.passiveModeCallback = new PassiveModeCallback(context, deviceList, autoOpen);
                // The new passive callback is registered but not started here, unlike the scan
                // callback in mode 1.
                registerListener(this.passiveModeCallback);
                return;
            }
            // An existing passive callback gets the new device list and flag and keeps running as
            // it was, with no new registration.
            passiveCallback.setDeviceList(deviceList);
            this.passiveModeCallback.setAutoOpen(autoOpen);
            return;
        }
        ScanModeCallback scanCallback = this.scanModeCallback;
        if (scanCallback == null) {
            this.scanModeCallback = new ScanModeCallback(context, deviceList, autoOpen);
            registerListener(this.scanModeCallback);
            // start runs both when the scan callback is new and when it is reused, so every mode-1
            // call restarts scanning with the latest list.
            this.scanModeCallback.start();
            return;
        }
        scanCallback.setDeviceList(deviceList);
        this.scanModeCallback.setAutoOpen(autoOpen);
        this.scanModeCallback.start();
    }

    @Override
    public void setOption(int option, boolean enabled) {
        optionManager.setOption(option, enabled);
    }

    /**
     * Stages type 13 with only the device set; the password, data and other fields keep whatever
     * an earlier operation left on the shared command.
     */
    @Override
    public void queryDevice(LEDevice device) {
        super.queryDevice(device);
        if (command == null) {
            command = new LockCommand(this, device, "", "", "", 13);
        }
        command.setDevice(device);
        command.setCommandType(13);
        // Set before connectDevice so that, on a board that is already connected, the connection
        // callback goes to the staged command rather than to the listeners.
        lastCommand = 2;
        // registerListener is called with the same object on every operation.
        registerListener(command);
        connectDevice(device);
    }

    /**
     * Timeout code 4. The command is built from data alone. Failures carry the fixed text
     * "00000000" and 0, and each callback runs in its own try, so one that throws does not stop
     * the rest.
     */
    @Override
    public void sendQueryCmd(LEDevice device, String data) {
        scheduleTimeout(4);
        BluetoothBoardService tmpBoardService = this.boardService;
        try {
            if (tmpBoardService != null && tmpBoardService.isConnected()) {
                if (2 == tmpBoardService.getConnectionState()) {
                    tmpBoardService.writeCommand(CommandBuilder.buildQueryCmd(data));
                    return;
                }
                // The primary listener is also guarded by its own try here, unlike in most
                // senders, so an exception from it cannot skip the loop.
                if (listener != null) {
                    try {
                        listener.onQueryResult(-2, "00000000", 0);
                    } catch (Exception ignored) {
                    }
                }
                Iterator iterator = listeners.keySet().iterator();
                while (iterator.hasNext()) {
                    try {
                        BoardStatusListener item = (BoardStatusListener) iterator.next();
                        if (listeners.get(item)) {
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
            Iterator iterator = listeners.keySet().iterator();
            while (iterator.hasNext()) {
                try {
                    BoardStatusListener item = (BoardStatusListener) iterator.next();
                    if (listeners.get(item)) {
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

    /**
     * Type 10. The password comes from the device rather than from an argument, and data and param
     * are staged with it.
     */
    @Override
    public void openLock(LEDevice device, String data, int param) {
        super.openLock(device, data, param);
        if (command == null) {
            command = new LockCommand(this, device, "", "", data, 10);
        }
        command.setDevice(device);
        command.setPassword(device.getDevicePsw());
        command.setData(data);
        command.setParam(param);
        command.setCommandType(10);
        lastCommand = 2;
        registerListener(command);
        connectDevice(device);
    }

    /**
     * Timeout code 32, shared with the six-argument sendListCommand. Only a null service gives -1,
     * and isConnected is not checked. The command is built from the device id before the state
     * test, so a null device or a failing builder ends in the catch with no callback.
     */
    public final void sendAccessListCmd(LEDevice device, String data, int param, List list, List list1, List list2) {
        scheduleTimeout(32);
        BluetoothBoardService tmpBoardService = this.boardService;
        Iterator iterator = this.listeners.keySet().iterator();
        try {
            if (tmpBoardService == null) {
                if (listener != null) {
                    listener.onAccessListSended(-1);
                }
                while (iterator.hasNext()) {
                    BoardCallback callback = (BoardStatusListener) iterator.next();
                    if (this.listeners.get(callback)) {
                        callback.onAccessListSended(-1);
                    }
                }
                return;
            }
            String line = CommandBuilder.buildAccessListCmd(device.getDeviceId(), data, param, list, list1, list2);
            if (2 == tmpBoardService.getConnectionState()) {
                tmpBoardService.writeCommand(line);
                return;
            }
            if (listener != null) {
                listener.onAccessListSended(-2);
            }
            while (iterator.hasNext()) {
                BoardCallback callback = (BoardStatusListener) iterator.next();
                if (this.listeners.get(callback)) {
                    callback.onAccessListSended(-2);
                }
            }
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    /**
     * Type 23. pwd becomes the staged password; psw is passed only to the base method.
     */
    @Override
    public void verifyPassword(LEDevice device, String psw, String pwd) {
        super.verifyPassword(device, psw, pwd);
        if (command == null) {
            command = new LockCommand(this, device, pwd, "", "", 23);
        }
        command.setDevice(device);
        command.setPassword(pwd);
        command.setCommandType(23);
        lastCommand = 2;
        registerListener(command);
        connectDevice(device);
    }

    /**
     * Type 6 with the interval exactly as given; no 15..1440 clamp is applied on this path.
     */
    @Override
    public void setOpenInterval(LEDevice device, String psw, String pwd, int interval) {
        super.setOpenInterval(device, psw, pwd, interval);
        if (command == null) {
            command = new LockCommand(this, device, pwd, "", "", 6);
        }
        command.setDevice(device);
        command.setPassword(pwd);
        command.setInterval(interval);
        command.setCommandType(6);
        lastCommand = 2;
        registerListener(command);
        connectDevice(device);
    }

    /**
     * Type 15 with both paging values. If the command is created here its first password is the
     * device's, but setPassword then replaces it with pwd.
     */
    @Override
    public void readRecords(LEDevice device, String psw, String pwd, int pageNum, int pageNo) {
        super.readRecords(device, psw, pwd, pageNum, pageNo);
        if (command == null) {
            command = new LockCommand(this, device, device.getDevicePsw(), "", "", 15);
        }
        command.setDevice(device);
        command.setPassword(pwd);
        command.setCommandType(15);
        command.setPageNum(pageNum);
        command.setPageNo(pageNo);
        lastCommand = 2;
        registerListener(command);
        connectDevice(device);
    }

    public int requestCode;

    /**
     * Type 11. The cycle is set to -1 explicitly, so a cycle left by the eight-argument overload
     * does not carry over to this call.
     */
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
        this.command.setProfileCycle(-1);
        this.command.setCommandType(11);
        this.lastCommand = 2;
        registerListener(command);
        this.connectDevice(device);
    }

    /**
     * Same staging as the seven-argument form except that the cycle is staged as given instead of
     * -1.
     */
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

    /**
     * Timeout code 19. A missing service reports -2, the same code as a wrong state, and
     * isConnected is not consulted. Example: year 2030 is sent as 30, while 2000 itself and 99 go
     * unchanged because the test is strictly greater than 2000.
     */
    @Override
    public void writeDateTime(LEDevice device, String operator, String password, int year, int month, int day, int hour, int minute, int second) {
        scheduleTimeout(19);
        try {
            if (this.boardService == null) {
                if (this.listener != null) {
                    this.listener.onDateTimeResult(-2);
                }

                for (Iterator iterator = this.listeners.keySet().iterator(); iterator.hasNext();) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if (this.listeners.get(callback)) {
                        callback.onDateTimeResult(-2);
                    }
                }
                return;
            } else if (2 == this.boardService.getConnectionState()) {
                // years after 2000 are sent as an offset from 2000
                this.boardService.writeCommand(CommandBuilder.buildDateTimeCommand(operator, password, year > 2000 ? year - 2000 : year, month, day, hour, minute, second));
                return;
            } else {
                if (this.listener != null) {
                    this.listener.onDateTimeResult(-2);
                }

                for (Iterator iterator = this.listeners.keySet().iterator(); iterator.hasNext();) {
                    LockCallback callback = (LockCallback) iterator.next();
                    if (this.listeners.get(callback)) {
                        callback.onDateTimeResult(-2);
                    }
                }
                return;
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Type 32. The validity array keeps the order startDate, endDate, startTime, endTime, and the
     * card number and index are staged with it.
     */
    @Override
    public void addCard(LEDevice device, String operator, String password, int cardIndex, int startDate, int endDate, int startTime, int endTime, String cardNumber) {
        super.addCard(device, operator, password, cardIndex, startDate, endDate, startTime, endTime, cardNumber);
        if (this.command == null) {
            this.command = new LockCommand(this, device, device.getDevicePsw(), "", "", 32);
        }
        this.command.setDevice(device);
        this.command.setPassword(password);
        this.command.setCommandType(32);
        this.command.setValidPeriod(new int[]{startDate, endDate, startTime, endTime});
        this.command.setCardNumber(cardNumber);
        this.command.setCardIndex(cardIndex);
        this.lastCommand = 2;
        registerListener(command);
        this.connectDevice(device);
    }

    /**
     * Type 35 without a validity window: both bounds are reset to -1, so values from an earlier
     * call are cleared. An empty key becomes "FFFFFFFF". A null key throws at isEmpty after the
     * command may have been created but before anything is staged.
     */
    @Override
    public void configureKey(LEDevice device, String operator, String password, int keyIndex, int keyType, String key) {
        super.configureKey(device, operator, password, keyIndex, keyType, key);
        if (this.command == null) {
            this.command = new LockCommand(this, device, device.getDevicePsw(), "", "", 35);
        }
        String keyValue = key.isEmpty() ? "FFFFFFFF" : key;
        this.command.setDevice(device);
        this.command.setPassword(password);
        this.command.setKeyIndex(keyIndex);
        this.command.setKeyType(keyType);
        this.command.setKeyValue(keyValue);
        this.command.setValidFrom(-1);
        this.command.setValidTo(-1);
        this.command.setCommandType(35);
        this.lastCommand = 2;
        registerListener(command);
        this.connectDevice(device);
    }

    /**
     * A Java varargs call with no extra arguments passes an empty array, not null, so the
     * delegating branch runs only when null is passed explicitly. No entries leaves both bounds at
     * -1, one sets validFrom, and two or more set both: ("100", "200") gives 100 and 200, and
     * further entries are ignored.
     */
    @Override
    public void configureKey(LEDevice device, String operator, String password, int keyIndex, int keyType, String key,
                             String... validity) {
        if (validity == null) {
            configureKey(device, operator, password, keyIndex, keyType, key);
            return;
        }
        super.configureKey(device, operator, password, keyIndex, keyType, key);
        if (this.command == null) {
            this.command = new LockCommand(this, device, device.getDevicePsw(), "", "", 35);
        }
        this.command.setValidFrom(-1);
        this.command.setValidTo(-1);
        String keyValue = key.isEmpty() ? "FFFFFFFF" : key;
        this.command.setDevice(device);
        this.command.setPassword(password);
        this.command.setKeyIndex(keyIndex);
        this.command.setKeyType(keyType);
        this.command.setKeyValue(keyValue);
        if (validity.length > 0) {
            // Integer.parseInt is not guarded, so "abc" throws NumberFormatException to the caller
            // after the other fields are staged but before registration and connectDevice.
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

    /**
     * Type 7 with the user id and the target id; the user id is also the fourth constructor
     * argument when the shared command is created here.
     */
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

    /**
     * Type 5. Index, id, padded card key, validity period, admin id and validity mode are all
     * staged before connecting.
     */
    @Override
    public void addUser(LEDevice device, String operator, String password, int userIndex, String userId, String cardKey, int validityPeriod,
                        int adminId, int validityMode) {
        super.addUser(device, operator, password, userIndex, userId, cardKey, validityPeriod, adminId, validityMode);
        if (this.command == null) {
            this.command = new LockCommand(this, device, password, userId, "", 5);
        }

        // the card key is padded with zeros to at least 8 characters
        String encrypt = cardKey;
        // Example: "3F" becomes "3F000000". Keys of eight or more characters pass unchanged, and a
        // null key throws at length() before anything is staged.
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

    /**
     * Type 37 with only an end date. The start date is set to null, so one from an earlier call is
     * cleared. The key gets the same zero padding as in addUser.
     */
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
        this.command.setStartDate(null);
        this.command.setEndDate(end);
        this.command.setCommandType(37);
        this.lastCommand = 2;
        registerListener(command);
        this.connectDevice(device);

    }

    /**
     * Type 37 with both the start and the end date staged, after the same zero padding of the card
     * key.
     */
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

    /**
     * Same staging as the eight-argument overload; validityMode is passed to the base method along
     * with both dates.
     */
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

    /**
     * Type 51. CommandBuilder.toHex(userIndex, 2) is inserted at position 0 of the list itself, so
     * the staged list is the caller's own list with one extra leading entry. A null list becomes a
     * new one holding only the index.
     */
    @Override
    public void writeUserConfig(LEDevice device, String operator, String password, int userIndex, List list) {
        super.writeUserConfig(device, password, operator, userIndex, list);
        if (this.command == null) {
            this.command = new LockCommand(this, device, device.getDevicePsw(), "", "", 51);
        }
        this.command.setDevice(device);
        this.command.setPassword(password);
        this.command.setCommandType(51);
        if (list == null) {
            list = new ArrayList();
        }
        // Calling this twice with the same list object prepends a second index, because the
        // insertion changes the list passed in.
        list.add(0, CommandBuilder.toHex(userIndex, 2));
        this.command.setConfigList(list);
        this.lastCommand = 2;
        registerListener(this.command);
        this.connectDevice(device);
    }

    /**
     * Type 17 with the password list set to null, so a list from the seven-argument overload does
     * not carry over.
     */
    @Override
    public void setUserCredentials(LEDevice device, String operator, String password, int memberId, List cardList, List permissionList) {
        super.setUserCredentials(device, operator, password, memberId, cardList, permissionList);
        if (this.command == null) {
            this.command = new LockCommand(this, device, device.getDevicePsw(), "", "", 17);
        }
        this.command.setDevice(device);
        this.command.setPassword(password);
        this.command.setCommandType(17);
        this.command.setPasswordList(null);
        this.command.setMemberId(memberId);
        this.command.setCardList(cardList);
        this.command.setPermissionList(permissionList);
        this.lastCommand = 2;
        registerListener(this.command);
        this.connectDevice(device);
    }

    /**
     * A null or empty pswList falls through to the six-argument overload, so the staged password
     * list ends up null rather than empty.
     */
    @Override
    public void setUserCredentials(LEDevice device, String operator, String password, int memberId, List cardList, List pswList, List permissionList) {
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

    /**
     * Type 34 with the admin code; the password comes from the argument even when the command is
     * first created with the device's.
     */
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

    /**
     * The path depends on connectState: 2 stages type 2 for the given device, 3 only calls
     * connectSession.setSelection(0), 1 redirects to the connector's current device, and any other
     * value does nothing.
     */
    @Override
    public void openLock(LEDevice device, String operator, String password, String userId, String extra) {
        super.openLock(device, operator, password, userId, extra);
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
                // With no session in state 3, nothing happens and no callback fires.
                if (this.connectSession == null) {
                    return;
                }
                this.connectSession.setSelection(0);
            }
        } else {
            try {
                // the target device comes from the current connection
                LEDevice current = this.connector.getCurrentDevice();
                // -9 with an empty array means no current device; the staged command and the queue
                // are left untouched.
                if (current == null) {
                    if (this.listener != null) {
                        this.listener.onOpenResult(-9, 0, new String[0]);
                    }

                    for (Iterator iterator = this.listeners.keySet().iterator(); iterator.hasNext();) {
                        LockCallback callback = (LockCallback) iterator.next();
                        if (this.listeners.get(callback)) {
                            callback.onOpenResult(-9, 0, new String[0]);
                        }
                    }
                    return;
                }
                // The mode is set and releaseQueue() runs before the command is restaged and
                // connectDevice is called for the current device.
                this.connector.setState(2);
                releaseQueue();
                CommandBuilder.log("*************************");
                if (this.command == null) {
                    this.command = new LockCommand(this, device, password, "", "", 2);
                }
                this.command.setDevice(current);
                // The password and user id come from the current device, not from the arguments;
                // only extra is taken from the call.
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

    /**
     * Type 25 with the new time staged as the clock time; the base method receives the same
     * arguments first.
     */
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

    /**
     * Type 49 with the list staged as is; unlike writeUserConfig nothing is added to it.
     */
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

    /**
     * Type 4 with the open flag. This is the only operation that uses the three-argument
     * LockCommand constructor when it creates the shared command.
     */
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
     * Callbacks are matched by identity (==), not equals. A new callback is added enabled, a known
     * disabled one is switched back on, and a known enabled one is left alone. A null callback
     * makes put throw NullPointerException, which the catch absorbs, so nothing is added.
     */
    @Override
    public void registerListener(LockCallback callback) {
        try {
            Iterator iterator = this.listeners.keySet().iterator();
            while (iterator.hasNext()) {
                LockCallback registered = (LockCallback) iterator.next();
                // The flag is unboxed before the identity test, for every entry visited on the way
                // to a match.
                boolean enabled = this.listeners.get(registered);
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
     * Timeout code 6, shared with sendOpenCommand. Failures are -1 for a missing or disconnected
     * service and -2 for a state other than 2, both through onPacketResult.
     */
    public final void sendPacket(String base, String addr, int size, int command, int param1,
                                 int param2, int addressMode) {
        Iterator i = this.listeners.keySet().iterator();
        scheduleTimeout(6);

        try {
            if (this.boardService != null && this.boardService.isConnected()) {
                if (2 == this.boardService.getConnectionState()) {
                    this.boardService.writeCommand(CommandBuilder.buildPacket(base, addr, size, command, param1, param2, addressMode));
                } else {
                    if (this.listener != null) {
                        this.listener.onPacketResult(-2);
                    }

                    while (i.hasNext()) {
                        LockCallback callback = (LockCallback) i.next();
                        if (this.listeners.get(callback)) {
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
                    if (this.listeners.get(callback)) {
                        callback.onPacketResult(-1);
                    }
                }
            }
        } catch (Exception e) {
            return;
        }

    }


    /**
     * Handles data reported by the board. A reply is passed to the main listener and to every
     * listener that is enabled in {@link #listeners}.
     */
    @Override
    public final void onDataArrived(String messageType, String dataType, String payload) {
        // messageType and dataType have to be non-null, since equals on a null messageType and a
        // String switch on a null dataType both throw. A "connDevice" payload has to be a decimal
        // integer such as "1"; anything else makes parseInt throw out of this method before any
        // listener runs.
        if (messageType.equals("connDevice")) {
            notifyConnectionState(Integer.parseInt(payload));
        } else if (messageType.equals("serviceAction")) {
            updateInterval(payload);
        } else {
            CommandBuilder.log("***************DH onDataArrived dataType:" + dataType);
            // One iterator serves both the success loop and the fallback loop of a case, so a
            // fallback continues from wherever the first loop stopped.
            Iterator<LockCallback> iterator = listeners.keySet().iterator();
            // Every reply, known type or not, clears the pending timeout; an unknown dataType
            // matches no case and so only cancels it.
            cancelMessages();
            List<String> list;
            switch (dataType) {
                case "7A":

                    try {
                        list = new ArrayList<>();
                        // Field 2 is sent as text and field 3 as a number. The version string ends
                        // with CommandBuilder.getVersion(), which is also evaluated only if
                        // parsing succeeded.
                        CommandBuilder.parse7A(list, payload);
                        String version = "V1.1 2016-04-04:" + CommandBuilder.getVersion();

                        if (listener != null) {
                            try {
                                listener.onVersionResult(0, list.get(2), version, CommandBuilder.toInt(list.get(3)));
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onVersionResult(0, list.get(2), version, CommandBuilder.toInt(list.get(3)));
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        // A failed parse sends -3 with empty text and 0 to the primary and each
                        // enabled listener.
                        if (listener != null) {
                            try {
                                listener.onVersionResult(-3, "", "", 0);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onVersionResult(-3, "", "", 0);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                case "15":

                    try {
                        list = new ArrayList<>();
                        // Field 1 becomes the first argument, field 0 is passed raw as text, and
                        // field 2 is converted for the last argument.
                        CommandBuilder.parse15(list, payload);

                        if (listener != null) {
                            try {
                                listener.onResult15(CommandBuilder.toInt(list.get(1)), list.get(0),
                                        CommandBuilder.toInt(list.get(2)));
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult15(CommandBuilder.toInt(list.get(1)), list.get(0),
                                            CommandBuilder.toInt(list.get(2)));
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult15(-3, "", 0);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult15(-3, "", 0);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                case "16":

                    try {
                        list = new ArrayList<>();
                        // Only field 1 is used; the fallback sends -3.
                        CommandBuilder.parse16(list, payload);

                        if (listener != null) {
                            try {
                                listener.onResult16(CommandBuilder.toInt(list.get(1)));
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult16(CommandBuilder.toInt(list.get(1)));
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult16(-3);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult16(-3);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                case "17": {
                    // values that could not be read keep these defaults
                    int value1 = 1, value2 = 0, value3 = 0, value4 = 0, value5 = 0;

                    try {
                        list = new ArrayList<>();
                        // Example: a parse yielding four fields makes list.get(4) throw after
                        // value1 to value3 are set, so the fallback sends those three values
                        // followed by 0 and 0.
                        CommandBuilder.parse17(list, payload);

                        value1 = CommandBuilder.toInt(list.get(1));
                        value2 = CommandBuilder.toInt(list.get(2));
                        value3 = CommandBuilder.toInt(list.get(3));
                        value4 = CommandBuilder.toInt(list.get(4));
                        value5 = CommandBuilder.toInt(list.get(5));
                        // A seventh field feeds only onResult17Ext; without it the extended call
                        // gets -1 as its last value.
                        int value6 = list.size() >= 7 ? CommandBuilder.toInt(list.get(6)) : -1;

                        if (listener != null) {
                            try {
                                listener.onResult17(value1, value2, value3, value4, value5);
                                listener.onResult17Ext(value1, value2, value3, value4, value5, value6);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult17(value1, value2, value3, value4, value5);
                                    locklitener.onResult17Ext(value1, value2, value3, value4, value5, value6);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        // The fallback calls onResult17 only, never onResult17Ext, so extended
                        // listeners hear nothing on a failed parse.
                        if (listener != null) {
                            try {
                                listener.onResult17(value1, value2, value3, value4, value5);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult17(value1, value2, value3, value4, value5);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "18": {
                    // The default 1 is what the fallback sends. The catch is reached only when
                    // parsing or converting field 1 throws, because every callback runs in its own
                    // try.
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse18(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (listener != null) {
                            try {
                                listener.onResult18(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult18(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult18(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult18(result);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "59": {
                    // Same shape as the 18 reply, with parse59 and onResult59; here too the
                    // fallback can only carry 1.
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse59(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (listener != null) {
                            try {
                                listener.onResult59(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult59(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult59(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult59(result);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "70": {
                    // A 70 reply follows the single-result shape: field 1 is sent to all, and a
                    // parse failure sends 1.
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse70(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (listener != null) {
                            try {
                                listener.onResult70(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult70(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult70(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult70(result);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "71": {
                    // A 71 reply carries field 1 through onResult71, and a failed parse or
                    // conversion sends 1 instead.
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse71(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (listener != null) {
                            try {
                                listener.onResult71(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult71(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult71(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult71(result);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "19": {
                    // A 19 reply works like 18: only field 1 is read, and 1 goes out if it cannot
                    // be read.
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse19(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (listener != null) {
                            try {
                                listener.onResult19(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult19(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult19(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult19(result);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "1A": {
                    // value keeps -1 when only field 2 fails. Example: a parse yielding two fields
                    // sets result from field 1, then list.get(2) throws and the fallback sends
                    // (result, -1).
                    int result = 1;
                    int value = -1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse1A(list, payload);

                        result = CommandBuilder.toInt(list.get(1));
                        value = CommandBuilder.toInt(list.get(2));

                        if (listener != null) {
                            try {
                                listener.onResult1A(result, value);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult1A(result, value);
                            } catch (Exception ex) {
                            }
                        }

                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult1A(result, value);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult1A(result, value);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                // Five reply types share one handler and the same parser; which one arrived is not
                // passed on to the listeners.
                case "1B":
                case "1E":
                case "20":
                case "21":
                case "30":
                    CommandBuilder.log("***************DH CMD_OPEN_LOCK_EXT******************");
                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parseOpenLockExt(list, payload);

                        // Fields 1 and 2 are each converted in their own try, so a bad field
                        // leaves 0 instead of aborting; field 0 goes out unconverted inside a
                        // one-element array.
                        int openLockResult = 0, openLockDataType = 0;

                        try {
                            openLockResult = CommandBuilder.toInt(list.get(1));
                        } catch (Exception ex) {
                        }

                        try {
                            openLockDataType = CommandBuilder.toInt(list.get(2));
                        } catch (Exception ex) {
                            CommandBuilder.log("?????????? battery");
                        }

                        if (listener != null) {
                            try {
                                listener.onOpenLockResult(openLockResult, openLockDataType, new String[]{list.get(0)});
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();
                                if (listeners.get(locklitener)) {
                                    // For each enabled listener, a staged command 52 turns the
                                    // reply into onOpenLockStatus, with field 0 as a plain string
                                    // instead of a one-element array. Any other value gives
                                    // onOpenLockResult. The main listener above always gets
                                    // onOpenLockResult, whatever command holds.
                                    if (command == null || command.getCommandType() != 52) {
                                        locklitener.onOpenLockResult(openLockResult, openLockDataType, new String[]{list.get(0)});
                                    } else {
                                        locklitener.onOpenLockStatus(openLockResult, openLockDataType, list.get(0));
                                    }
                                }
                            } catch (Exception ex) {
                                CommandBuilder.log("1????????? battery");
                            }
                        }
                    } catch (Exception e) {
                        // If parseOpenLockExt itself throws, this catch only logs: nobody, not
                        // even the primary listener, is told.
                        Log.e(tag, "2?????????? " + e.toString());
                    }
                    break;
                case "1C":
                case "1F": {
                    // Defaults 1 and 0. If field 1 converts but field 2 does not, the fallback
                    // carries the real first value with 0.
                    int lockRespType = 1, openLockDataType = 0;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse1C(list, payload);

                        lockRespType = CommandBuilder.toInt(list.get(1));
                        openLockDataType = CommandBuilder.toInt(list.get(2));

                        if (listener != null) {
                            try {
                                listener.onOpenLockResult(lockRespType, openLockDataType, new String[]{list.get(0)});
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext())
                            try {

                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onOpenLockResult(lockRespType, openLockDataType, new String[]{list.get(0)});
                                }
                            } catch (Exception e) {
                            }
                    } catch (Exception e) {
                        // The fallback passes an empty array where the success path passes field
                        // 0.
                        if (listener != null) {
                            try {
                                listener.onOpenLockResult(lockRespType, openLockDataType, new String[]{});
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext())
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onOpenLockResult(lockRespType, openLockDataType, new String[]{});
                            } catch (Exception ex) {
                            }

                    }
                    break;
                }
                case "7F": {
                    // A 7F reply uses the single-result shape; since each callback has its own
                    // try, the fallback only ever sends 1.
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse7F(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult7F(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext())
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult7F(result);
                            } catch (Exception ex) {
                            }
                    } catch (Exception e) {
                        if (this.listener != null) {
                            try {
                                this.listener.onResult7F(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext())
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult7F(result);
                                }
                            } catch (Exception ex) {
                            }
                    }
                    break;
                }
                case "7E": {
                    // A 7E reply mirrors 7F with parse7E and onResult7E, and the fallback again
                    // sends 1 to all.
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse7E(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult7E(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext())
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult7E(result);
                            } catch (Exception ex) {
                            }
                    } catch (Exception e) {
                        if (this.listener != null) {
                            try {
                                this.listener.onResult7E(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext())
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult7E(result);
                                }
                            } catch (Exception ex) {
                            }
                    }
                    break;
                }
                case "22":

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse22(list, payload);

                        // Fields 1, 2, 3 and 5 are converted to numbers, and field 4 is passed as
                        // raw text between them. Any conversion failure goes to the fallback.
                        int initLockRespType = CommandBuilder.toInt(list.get(1)), initLockResult = CommandBuilder.toInt(list.get(2)),
                                initLockTimestamp = CommandBuilder.toInt(list.get(3)), electricity = CommandBuilder.toInt(list.get(5));

                        if (listener != null) {
                            try {
                                listener.onResult22(initLockRespType, initLockResult, initLockTimestamp, list.get(4),
                                        electricity);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult22(initLockRespType, initLockResult, initLockTimestamp,
                                            list.get(4), electricity);
                                }
                            } catch (Exception ex) {
                            }
                        }

                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                // -8 marks an unreadable reply for this type, where most other
                                // types use 1 or -3.
                                listener.onResult22(-8, 0, 0, "", 0);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult22(-8, 0, 0, "", 0);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                case "23": {
                    // Field 1 goes to everyone on success; on a parse failure the primary listener
                    // gets 1.
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse23(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult23(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult23(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (this.listener != null) {
                            try {
                                this.listener.onResult23(result);
                            } catch (Exception ex) {
                            }
                        }

                        // the other listeners are not notified here
                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();
                            listeners.get(locklitener).booleanValue();
                        }
                    }
                    break;
                }
                case "27": {
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse27(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult27(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext())
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult27(result);
                                }
                            } catch (Exception ex) {
                            }
                    } catch (Exception e) {
                        if (this.listener != null) {
                            try {
                                this.listener.onResult27(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext())
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult27(result);
                                }
                            } catch (Exception ex) {
                            }
                    }
                    break;
                }
                case "26": {
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse26(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult26(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext())
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult26(result);
                                }
                            } catch (Exception ex) {
                            }
                    } catch (Exception e) {
                        if (this.listener != null) {
                            try {
                                this.listener.onResult26(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext())
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult26(result);
                                }
                            } catch (Exception ex) {
                            }
                    }
                    break;
                }
                case "24": {
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse24(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult24(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult24(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (this.listener != null) {
                            try {
                                this.listener.onResult24(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult24(result);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "28": {
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse28(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult28(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult28(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (this.listener != null) {
                            try {
                                this.listener.onResult28(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext())
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult28(result);
                            } catch (Exception ex) {
                            }
                    }
                    break;
                }
                case "7C": {
                    // values that could not be read keep these defaults
                    int initLockRespType = 1, initLockResult = 0, initLockTimestamp = 0, systemTime = 0,
                            systemEvent = 0, systemStatus = 0, electricity = 0;

                    try {
                        list = new ArrayList<>();
                        // Example: seven parsed fields (0 to 6) let every conversion up to field 6
                        // run, then list.get(7) throws and the fallback sends the six values read
                        // with electricity left at 0.
                        CommandBuilder.parse7C(list, payload);

                        initLockRespType = CommandBuilder.toInt(list.get(1));
                        initLockResult = CommandBuilder.toInt(list.get(2));
                        initLockTimestamp = CommandBuilder.toInt(list.get(3));
                        systemTime = CommandBuilder.toInt(list.get(4));
                        systemEvent = CommandBuilder.toInt(list.get(5));
                        systemStatus = CommandBuilder.toInt(list.get(6));
                        electricity = CommandBuilder.toInt(list.get(7));

                        if (listener != null) {
                            try {
                                listener.onResult7C(initLockRespType, initLockResult, initLockTimestamp, systemTime,
                                        systemEvent, systemStatus, electricity);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult7C(initLockRespType, initLockResult, initLockTimestamp,
                                            systemTime, systemEvent, systemStatus, electricity);
                                }
                            } catch (Exception ex) {
                            }
                        }

                    } catch (Exception e) {
                        // The fallback calls the primary listener without a null check; a null
                        // listener throws inside this try and nobody is told.
                        try {
                            listener.onResult7C(initLockRespType, initLockResult, initLockTimestamp, systemTime,
                                    systemEvent, systemStatus, electricity);
                        } catch (Exception ex) {
                        }
                    }
                    break;
                }
                case "7D": {
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse7D(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult7D(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult7D(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        // Only the main listener hears of a failed 7D reply. If it is null, the
                        // NullPointerException is absorbed by this catch.
                        try {
                            this.listener.onResult7D(result);
                        } catch (Exception ex) {
                        }
                    }
                    break;
                }
                case "02": {
                    // A 02 reply notifies all on success, but its fallback goes to the primary
                    // listener only, unguarded as in 7C and 7D, and the result there is still 1.
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse02(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult02(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult02(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        // With no primary listener the call throws inside this try, so a failed 02
                        // reply reaches nobody.
                        try {
                            this.listener.onResult02(result);
                        } catch (Exception ex) {
                        }
                    }
                    break;
                }
                case "0B": {
                    // 0B follows the 02 pattern: field 1 to everyone on success, 1 to the primary
                    // listener only on failure.
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse0B(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult0B(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult0B(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        try {
                            this.listener.onResult0B(result);
                        } catch (Exception ex) {
                        }
                    }
                    break;
                }
                case "07": {
                    // 07 follows the same pattern as 02 and 0B, with parse07 and onResult07.
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse07(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult07(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult07(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        try {
                            this.listener.onResult07(result);
                        } catch (Exception ex) {
                        }
                    }
                    break;
                }
                case "79": {
                    // 79 sends its fallback of 1 to the primary and every enabled listener, unlike
                    // 02, 07 and 0B.
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse79(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult79(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult79(result);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (this.listener != null) {
                            try {
                                this.listener.onResult79(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult79(result);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "41": {
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse41(list, payload);

                        result = CommandBuilder.toInt(list.get(1));
                        // Fields 2 and 3 are converted to numbers and back to decimal strings, so
                        // a field converting to 300 is passed as "300".
                        String secInSystem = CommandBuilder.toInt(list.get(2)) + "", myTime = CommandBuilder.toInt(list.get(3)) + "";
                        String extra1, extra2;

                        // Fields 4 and 5 are read only when at least six fields exist; otherwise
                        // both extras are empty strings.
                        if (list.size() >= 6) {
                            extra1 = CommandBuilder.toInt(list.get(4)) + "";
                            extra2 = CommandBuilder.toInt(list.get(5)) + "";
                        } else {
                            extra2 = "";
                            extra1 = "";
                        }

                        if (this.listener != null) {
                            try {
                                this.listener.onResult41(result, secInSystem, myTime);
                                // The extended callback always receives an empty string as its
                                // fourth argument.
                                this.listener.onResult41Ext(result, secInSystem, myTime, "", extra1, extra2);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult41(result, secInSystem, myTime);
                                    locklitener.onResult41Ext(result, secInSystem, myTime, "", extra1, extra2);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        // result may already hold field 1 here, for example when field 2 or 3
                        // fails to convert.
                        if (this.listener != null) {
                            try {
                                this.listener.onResult41(result, "", "");
                                this.listener.onResult41Ext(result, "", "", "", "", "");
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener)) {
                                    locklitener.onResult41(result, "", "");
                                    locklitener.onResult41Ext(result, "", "", "", "", "");
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "42": {
                    // A 42 reply sends field 1, or 1 when it cannot be read, through onResult42.
                    int result = 1;

                    try {
                        list = new ArrayList<>();

                        CommandBuilder.parse42(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (listener != null) {
                            try {
                                listener.onResult42(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult42(result);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult42(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult42(result);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "43": {
                    // values is declared outside the try, so the fallback sends whatever was
                    // collected before the failure.
                    List<String> values = new ArrayList<>();
                    int lockRespType = 1, lockResult = 0, result = 0;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse43(list, payload);

                        lockRespType = CommandBuilder.toInt(list.get(1));
                        lockResult = CommandBuilder.toInt(list.get(2));
                        result = CommandBuilder.toInt(list.get(3));

                        // Collection starts at field 5, so field 4 is skipped. Example: eight
                        // fields give three values, from fields 5, 6 and 7.
                        for (int i = 5; i < list.size(); i++)
                            values.add("" + CommandBuilder.toInt(list.get(i)));

                        if (listener != null) {
                            try {
                                listener.onResult43(lockRespType, lockResult, result, values);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult43(lockRespType, lockResult, result, values);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult43(lockRespType, lockResult, result, values);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            try {
                                LockCallback locklitener = iterator.next();

                                if (listeners.get(locklitener))
                                    locklitener.onResult43(lockRespType, lockResult, result, values);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
                case "44": {
                    // Same single-result shape, but from here on the enabled check sits outside
                    // the per-callback try, so only the callback itself is guarded.
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse44(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (listener != null) {
                            try {
                                listener.onResult44(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            // A disabled listener is skipped; the try below covers only the call
                            // to onResult44.
                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult44(result);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult44(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult44(result);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                    break;
                }
                case "45": {
                    int lockRespType = 1;

                    try {
                        // Parses into the local lst rather than the shared list variable; field 1
                        // is the only value sent.
                        List<String> lst = new ArrayList<>();
                        CommandBuilder.parse45(lst, payload);

                        lockRespType = CommandBuilder.toInt(lst.get(1));

                        if (listener != null) {
                            try {
                                listener.onResult45(lockRespType);
                            } catch (final Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult45(lockRespType);
                                } catch (final Exception e) {
                                }
                            }
                        }

                    } catch (final Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult45(lockRespType);
                            } catch (final Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult45(lockRespType);
                                } catch (final Exception ex) {
                                }
                            }
                        }
                    }
                    break;
                }
                case "46": {
                    // result stays null if parsing fails before the record list is created, and
                    // the fallback then passes null as the records.
                    List<List<String>> result = null;
                    int lockRespType = 1, lockDateResult = 0, count = 0;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse46(list, payload);
                        lockRespType = CommandBuilder.toInt(list.get(1));
                        lockDateResult = CommandBuilder.toInt(list.get(2));
                        count = CommandBuilder.toInt(list.get(3));
                        result = new ArrayList<>();
                        // the records follow in groups of four fields
                        for (int i = 4, max = list.size(); i < max; ) {
                            // Example: ten fields leave six after field 3. The first group takes
                            // fields 4 to 7, the second gets 8 and 9 and then list.get(10) throws,
                            // so the fallback sends the counts with just the one complete group.
                            List<String> results = new ArrayList<>();
                            results.add(list.get(i));
                            i++;
                            results.add(list.get(i));
                            i++;
                            results.add(list.get(i));
                            i++;
                            results.add(list.get(i));
                            i++;

                            result.add(results);
                        }

                        if (listener != null) {
                            try {
                                listener.onResult46(lockRespType, lockDateResult, count, result);
                            } catch (final Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult46(lockRespType, lockDateResult, count, result);
                                } catch (final Exception e) {
                                }
                            }
                        }

                    } catch (final Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult46(lockRespType, lockDateResult, count, result);
                            } catch (final Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult46(lockRespType, lockDateResult, count, result);
                                } catch (final Exception ex) {
                                }
                            }
                        }
                    }

                    break;
                }
                case "47": {
                    // A 47 reply follows the single-result shape with the enabled check outside
                    // each call's try.
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse47(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (this.listener != null) {
                            try {
                                this.listener.onResult47(result);
                            } catch (Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult47(result);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (this.listener != null) {
                            try {
                                this.listener.onResult47(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult47(result);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                    break;
                }
                case "54": {
                    int result = 1;
                    // boardStatus is field 3 when more than three fields exist, otherwise empty;
                    // field 2 is not read.
                    String boardStatus = "";

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse54(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (list.size() > 3)
                            boardStatus = list.get(3);
                        if (listener != null) {
                            try {
                                listener.onResult54(result, boardStatus);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult54(result, boardStatus);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult54(result, boardStatus);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult54(result, boardStatus);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }

                    break;
                }
                case "53": {
                    // A 53 reply sends field 1 through onResult53, or 1 when parsing fails.
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse53(list, payload);
                        result = CommandBuilder.toInt(list.get(1));
                        if (listener != null) {
                            try {
                                listener.onResult53(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();
                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult53(result);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult53(result);
                            } catch (Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult53(result);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                    break;
                }
                case "6E": {
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse6E(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        // Fields 2 to 6 go through Integer.parseInt inside each call's own try, so
                        // a field that is not plain decimal skips that one recipient and does not
                        // lead to the fallback.
                        if (listener != null) {
                            try {
                                listener.onResult6E(result, Integer.parseInt(list.get(2)), Integer.parseInt(list.get(3)), Integer.parseInt(list.get(4)), Integer.parseInt(list.get(5)), Integer.parseInt(list.get(6)));
                            } catch (final Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult6E(result, Integer.parseInt(list.get(2)), Integer.parseInt(list.get(3)), Integer.parseInt(list.get(4)), Integer.parseInt(list.get(5)), Integer.parseInt(list.get(6)));
                                } catch (final Exception ex) {
                                }
                            }
                        }
                    } catch (final Exception e) {
                        if (listener != null) {
                            try {
                                // This path is reached only when parse6E or the conversion of
                                // field 1 throws, so result is always 1 here, with all five extra
                                // values 0.
                                listener.onResult6E(result, 0, 0, 0, 0, 0);
                            } catch (final Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult6E(result, 0, 0, 0, 0, 0);
                                } catch (final Exception ex) {
                                }
                            }
                        }
                    }
                    break;
                }
                case "6D": {
                    // A 6D reply sends field 1, or 1 on failure, to the primary and enabled
                    // listeners.
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse6D(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (listener != null) {
                            try {
                                listener.onResult6D(result);
                            } catch (final Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult6D(result);
                                } catch (final Exception ex) {
                                }
                            }
                        }
                    } catch (final Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult6D(result);
                            } catch (final Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult6D(result);
                                } catch (final Exception ex) {
                                }
                            }
                        }
                    }
                    break;
                }
                case "6F": {
                    // A 6F reply follows the same single-result shape with parse6F and onResult6F.
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse6F(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (listener != null) {
                            try {
                                listener.onResult6F(result);
                            } catch (final Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult6F(result);
                                } catch (final Exception ex) {
                                }
                            }
                        }
                    } catch (final Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult6F(result);
                            } catch (final Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult6F(result);
                                } catch (final Exception ex) {
                                }
                            }
                        }
                    }
                    break;
                }
                case "85": {
                    // An 85 reply sends field 1, or 1 when parsing fails, through onResult85.
                    int result = 1;

                    try {
                        list = new ArrayList<>();
                        CommandBuilder.parse85(list, payload);

                        result = CommandBuilder.toInt(list.get(1));

                        if (listener != null) {
                            try {
                                listener.onResult85(result);
                            } catch (final Exception e) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult85(result);
                                } catch (final Exception ex) {
                                }
                            }
                        }
                    } catch (final Exception e) {
                        if (listener != null) {
                            try {
                                listener.onResult85(result);
                            } catch (final Exception ex) {
                            }
                        }

                        while (iterator.hasNext()) {
                            LockCallback locklitener = iterator.next();

                            if (listeners.get(locklitener)) {
                                try {
                                    locklitener.onResult85(result);
                                } catch (final Exception ex) {
                                }
                            }
                        }
                    }
                    break;
                }

            }
        }
    }


	public int mode;

	/**
	 * Prefers connector; connectSession is asked only when connector is null, and null comes back
	 * when neither exists. Both are used through their common ZenroLioPubCallBackBase type.
	 */
	@Override
	public LEDevice getDevice() {
		ZenroLioPubCallBackBase session = connector;
		if (session != null) {
			return session.getCurrentDevice();
		}
		session = connectSession;
		if (session != null) {
			return session.getCurrentDevice();
		}
		return null;
	}

	/**
	 * doorNo is not passed to the builder, so this gives the same text as formatRecordByType with
	 * type 3.
	 */
	@Override
	public String formatRecord(String pwd, String cardInfo, Date date,
			int action, int doorNo, int battery, int error) {
		return CommandBuilder.buildDate( pwd, cardInfo, date, action, battery,  error);
	}
	
	@Override
	public String formatRecordByType(String pwd, String cardInfo, Date date,
			int action, int doorNo, int battery, int error, int type) {
		// Types 1 and 2 are the only ones that use doorNo. Types 5 and 6 use the compact form, and
		// 4 or any unlisted type uses buildDateAlt.
		switch(type){
		 case 1:
		 case 2:
			return CommandBuilder.buildDateTime(pwd, cardInfo, date, action, doorNo, battery,  error);
		 case 3:
			return CommandBuilder.buildDate( pwd, cardInfo, date, action, battery,  error);
		case 5:
		case 6:
			return CommandBuilder.buildDateCompact( pwd, cardInfo, date, action, battery,  error);
		
		default:
			return CommandBuilder.buildDateAlt( pwd, cardInfo, date, action, battery,  error);
		
		}
	}

	/**
	 * Type 14, with the password always taken from the device itself.
	 */
	@Override
	public void configureDevice(LEDevice device) {
		super.configureDevice(device);
		if (command == null) command=new LockCommand(this,device,device.getDevicePsw(),"","", 14);
		command.setDevice(device);
		command.setPassword(device.getDevicePsw());
		command.setCommandType(14);	
		lastCommand=2; 
		// The command is queued before connectDevice is called for the device.
		registerListener(command);
		connectDevice(device);
			
	}

	/**
	 * If it creates the shared command it passes type 1, but the type is then set to 2, and the
	 * user id comes from the device. Any exception is swallowed, so a failure leaves no callback.
	 */
	public final void submitUserCommand(LEDevice device, String password) {
		try {
			if (command == null) command=new LockCommand(this,device,password,"","", 1);
			command.setDevice(device);
			command.setPassword(password);
			command.setUserId(device.getUserId());
			command.setCommandType(2);
			lastCommand=2; 
			registerListener(command);
			connectDevice(device);
		} catch (Exception e) { }
	}

	/**
	 * Example: count 3 stages type 16, while count 0 or -1 stages type 1; the count is stored
	 * either way.
	 */
	public final void submitPasswordCommand(LEDevice device, String password, int count) {
		try {
			if (command == null) command=new LockCommand(this,device,password,"","", 1);
			command.setDevice(device);
			command.setPassword(password);
			command.setCount(count);
			// a positive count switches to command type 16
			if (count > 0) {
				command.setCommandType(16);
			} else {
				command.setCommandType(1);
			}
			lastCommand=2; 
			registerListener(command);
			connectDevice(device);
		} catch (Exception e) { }
	}

	/**
	 * Type 20 is staged and registered before the device-type test, so a device that is turned
	 * away still leaves the command enabled in listeners. deviceType is read as hex: "20"
	 * connects, "1F" or a null type gives -11, and a non-hex string throws NumberFormatException
	 * to the caller.
	 */
	@Override
	public void configureWithPassword(LEDevice device, String newPwd,
			String oldPwd) {
		super.configureWithPassword(device, newPwd, oldPwd);
		if (command == null) command=new LockCommand(this,device,device.getDevicePsw(),"","", 20);
		command.setDevice(device);
		command.setPassword(oldPwd);
		command.setCommandType(20);	
		lastCommand=2; 
		registerListener(command);
		// only device type 0x20 is connected; other types get -11
		if (device.getDeviceType() != null && Integer.parseInt(device.getDeviceType(),16)== 0x20) {
			connectDevice(device); 
		}else{
			if (listener != null) {
				listener.onEvent(-11, 0, 0, 0, 0);
			}

			for (ConcurrentMap.Entry<LockCallback,Boolean> entry:listeners.entrySet()) {
				LockCallback callback = entry.getKey();
				if(listeners.get(callback)){
					callback.onEvent(-11, 0, 0, 0, 0);
				}
			}
		}
	}

	/**
	 * Type 41 with a one-element list holding groupId; newPwd is the staged password.
	 */
	@Override
	public void sendGroupCommand(LEDevice device, String oldPwd,
			String newPwd, int groupId) {
		super.sendGroupCommand(device, oldPwd, newPwd, groupId);
		if (command == null) command=new LockCommand(this,device,device.getDevicePsw(),"","", 41);
		command.setDevice(device);
		command.setPassword(newPwd);
		List<Integer> groupIds = new ArrayList<Integer>();
		groupIds.add(groupId);
		command.setList(groupIds);
		command.setCommandType(41); 	
		lastCommand=2; 
		registerListener(command);
		connectDevice(device);
	}

	/**
	 * Type 40 with eRange as the first value and lRange as the second.
	 */
	@Override
	public void sendRangeCommand(LEDevice device, String oldPwd,
			String newPwd, int eRange, int lRange) {
		super.sendRangeCommand(device, oldPwd, newPwd, eRange, lRange);
		if (command == null) command=new LockCommand(this,device,device.getDevicePsw(),"","", 40);
		command.setDevice(device);
		command.setPassword(newPwd);
		command.setFirstValue(eRange);
		command.setSecondValue(lRange);
		command.setCommandType(40); 	
		lastCommand=2; 
		registerListener(command);
		connectDevice(device);
	}

	/**
	 * Type 21. year and month are staged as given, and eDate and lDate go into the day and hour
	 * fields. Only device type hex 20 connects; any other type, or none, reports onPayload(-11).
	 */
	@Override
	public void sendTimeCommand(LEDevice device, String oldPwd, String newPwd, int year , int mnth, int eDate, int lDate) {
		super.sendTimeCommand(device, oldPwd, newPwd, year, mnth, eDate, lDate);
		if (command == null) command=new LockCommand(this,device,device.getDevicePsw(),"","", 21);
		command.setDevice(device);
		command.setPassword(newPwd);
		command.setYear(year);
		command.setMonth(mnth);
		command.setDay(eDate); 
		command.setHour(lDate);
		command.setCommandType(21);	
		lastCommand=2; 
		registerListener(command);
		if (device.getDeviceType() != null && Integer.parseInt(device.getDeviceType(),16)== 0x20) {
			connectDevice(device); 
		}else{
			if (listener != null) {
				listener.onPayload(-11);
			}

			for (ConcurrentMap.Entry<LockCallback,Boolean> entry:listeners.entrySet()) {
				LockCallback callback = entry.getKey();
				if(listeners.get(callback)){
					callback.onPayload(-11);
				}
			}
		}
	}

	/**
	 * Timeout code 23. Failures go through onError: -1 for a missing service, -2 for a state other
	 * than 2. Exceptions, for example from the hex conversion or the builder, are swallowed
	 * silently.
	 */
	@Override
	public void sendKeyCommand(LEDevice device, String devicePswd,
			String newDevicePass, int value1, int value2, int value3,
			int value4, int value5, String bleId) {
		scheduleTimeout(23);
		BluetoothBoardService boardService = this.boardService;
		Iterator<LockCallback> iterator = listeners.keySet().iterator();
		
		try {
			// Only a missing board is checked here; isConnected() is not consulted, unlike in
			// sendOpenCommand and sendCardCommand.
			if(boardService == null) {
				if (listener != null) {
					listener.onError(-1);
				}
				while (iterator.hasNext()) {
					LockCallback callback = iterator.next();
					if (listeners.get(callback)) {
						callback.onError(-1);
					}
				}
				return;
			}
			
			// value2 to value5 are each converted by CommandBuilder.toHex with width 2 and joined
			// in that order; value1 goes to the builder as a separate argument.
			StringBuilder buf = new StringBuilder();
			buf.append(CommandBuilder.toHex(value2, 2));
			buf.append(CommandBuilder.toHex(value3, 2));
			buf.append(CommandBuilder.toHex(value4, 2));
			buf.append(CommandBuilder.toHex(value5, 2));
			
			// The command is written only when getConnectionState() returns 2. Any other value reports
			// -2 and sends nothing.
			if(2 == boardService.getConnectionState()){
				String str = CommandBuilder.buildKeyCmd(devicePswd,newDevicePass, buf.toString(),value1, bleId);
				boardService.writeCommand(str);
			} else {	
				if(listener != null) {
					listener.onError(-2);
				}
				while (iterator.hasNext()) {
					LockCallback callback = iterator.next();
					if(listeners.get(callback)) {
						callback.onError(-2);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	

	/**
	 * Type 22 with bleId staged as the label. Only device type hex 20 connects; others report
	 * onCode(-11, 0).
	 */
	@Override
	public void sendStatusCommand(LEDevice device, String oldPwd,
			String newPwd, String bleId) {
		super.sendStatusCommand(device, oldPwd, newPwd, bleId);
		if (command == null) command=new LockCommand(this,device,device.getDevicePsw(),"","", 22);
		command.setDevice(device);
		command.setPassword(newPwd);
		command.setLabel(bleId); 
		command.setCommandType(22); 	
		lastCommand=2; 
		registerListener(command);
		
		if (device.getDeviceType() != null && Integer.parseInt(device.getDeviceType(),16)== 0x20) {
			connectDevice(device); 
		}else{
			if (listener != null) {
				listener.onCode(-11, 0);
			}

			for (ConcurrentMap.Entry<LockCallback,Boolean> entry:listeners.entrySet()) {
				LockCallback callback = entry.getKey();
				if(listeners.get(callback)){
					callback.onCode(-11, 0);
				}
			}
		}
	}
	
	/**
	 * Timeout code 6, the same code sendPacket arms. Failures report through onPayload. The
	 * command is built from SDKPass, devicePswd, eventCode and the three values.
	 */
	@Override
	public void sendOpenCommand(LEDevice device, String SDKPass, String devicePswd, int eventCode, int value1, int value2, int value3) {
		Iterator<LockCallback> iterator = listeners.keySet().iterator();
		scheduleTimeout(6);
		BluetoothBoardService boardService = this.boardService;
	
		try {
			// Error -1 covers both a missing board and isConnected() returning false.
			if(boardService == null || !boardService.isConnected()) {
				if (listener != null) {
					listener.onPayload(-1);
				}
				while (iterator.hasNext()) {
					LockCallback callback = iterator.next();
					if (listeners.get(callback)) {
						callback.onPayload(-1);
					}
				}
				return;
			}
			
			if( 2 == boardService.getConnectionState()){
				String cmd = CommandBuilder.buildTimeCmd(SDKPass, devicePswd, eventCode, value1, value2, value3);
				boardService.writeCommand(cmd);
			} else {
				if (listener != null) {
					listener.onPayload(-2);
				}
		
				while (iterator.hasNext()) {
					LockCallback callback = iterator.next();
					if (listeners.get(callback)) {
						callback.onPayload(-2);
					}
				}
				return;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Type 19. userType is staged as the index and userName as the text, and the password field
	 * receives userId.
	 */
	@Override
	public void sendUserCommand(LEDevice device, String SDKPass, String userId, int userType, String userName) {
		super.sendUserCommand(device, SDKPass, userId, userType, userName);

		if (command == null) command=new LockCommand(this,device,device.getDevicePsw(),"","", 19);

		command.setDevice(device);
		command.setPassword(userId);
		command.setCommandType(19);
		command.setIndex(userType);
		command.setText(userName);

		lastCommand = 2;

		registerListener(command);

		connectDevice(device); 
	}

	/**
	 * Timeout code 20. Failures echo device.getDeviceId() in a one-element array; a null device
	 * makes that throw, and the catch ends the call silently.
	 */
	@Override
	public void sendCardCommand(LEDevice device, String SDKPass, int sNo) {
		scheduleTimeout(20);
		BluetoothBoardService boardService = this.boardService;
		Iterator<LockCallback> iterator = listeners.keySet().iterator();

		try {
			if(boardService == null || !boardService.isConnected()) {
				if (listener != null) {
					listener.onResult(-1,0, new String[] {device.getDeviceId()});
				}
				while (iterator.hasNext()) {
					LockCallback callback = iterator.next();
					if (listeners.get(callback)) {
						callback.onResult(-1,0, new String[] {device.getDeviceId()});
					}	 
				}
				return;
			}

			if( 2 == boardService.getConnectionState()){
				String cmd = CommandBuilder.buildCardCmd(SDKPass, sNo);
				boardService.writeCommand(cmd);
			} else {
				if (listener != null) {
					listener.onResult(-2,0, new String[] {device.getDeviceId()});
				}
				while (iterator.hasNext()) {
					LockCallback callback = iterator.next();
					if (listeners.get(callback)) {
						callback.onResult(-2,0, new String[] {device.getDeviceId()});
					}	
				}
			}
		}catch(Exception e) { }
	}

	/**
	 * Timeout code 16, as in sendScheduledCommand. Only a null service gives -1, since isConnected
	 * is not consulted. The card fields are logged before the command is written.
	 */
	@Override
	public void sendCardInfoCommand(LEDevice device, String SDKPass, String cardNo, int cardType, String limitTime, String digitalKey, int year, int month, int date) {
		scheduleTimeout(16);
		BluetoothBoardService boardService = this.boardService;
		Iterator<LockCallback> iterator = listeners.keySet().iterator();
		
		try {
			if(boardService == null ) {
				if (listener != null) {
					listener.onFailure(-1);
				}
				while (iterator.hasNext()) {
					LockCallback callback = iterator.next();
					if (listeners.get(callback)) {
						callback.onFailure(-1);
					}
				}
				return;
			}
			
			if( 2 == boardService.getConnectionState()){
				String cmd = CommandBuilder.buildCardInfoCmd(SDKPass,cardNo,cardType,limitTime,digitalKey,year,month,date);
				CommandBuilder.logDebug("passwordCard: "+cardType+" userId:"+limitTime +" activeYear: "+year+" activeMonth: "+month+" activeDay: "+date);
				boardService.writeCommand(cmd);
			} else { 
				if (listener != null) {
					listener.onFailure(-2);
				}
				while (iterator.hasNext()) {
					LockCallback callback = iterator.next();
					if (listeners.get(callback)) {
						callback.onFailure(-2); 
					}
				}
				return;
			}
		}catch(Exception e) { }
	}

	/**
	 * Timeout code 32, as in sendAccessListCmd. The command takes the device id, pwd, opType and
	 * both lists, with null in the slot between userIds and cardNos.
	 */
	@Override
	public void sendListCommand(LEDevice device, String SDKPass, String pwd, int opType, List<String> userIds, List<String> cardNos) {
		scheduleTimeout(32);
		BluetoothBoardService boardService = this.boardService;
		Iterator<LockCallback> iterator = listeners.keySet().iterator();

		try {
			if(boardService == null) {
				if (listener != null) {
					listener.onListResult(-1);
				}
				while (iterator.hasNext()) {
					BoardStatusListener callback = iterator.next();
					if (listeners.get(callback)) {
						callback.onListResult(-1);
					}
				}
				return;
			}

			// The command is built before getConnectionState() is checked, so an exception from
			// building is swallowed by the catch below and no callback fires.
			String cmd = CommandBuilder.buildListCmd(device.getDeviceId(),pwd,opType,userIds,null,cardNos);

			if( 2 == boardService.getConnectionState()){
				boardService.writeCommand(cmd);
			} else {
				if (listener != null) {
					listener.onListResult(-2);
				}
				while (iterator.hasNext()) {
					BoardStatusListener callback = iterator.next();
					if (listeners.get(callback)) {
						callback.onListResult(-2);
					}
				}
				return;
			}
		}catch(Exception e) { }
	}
	
	/**
	 * Timeout code 25. Failures report through onAck, and only a null service counts as -1.
	 */
	@Override
	public void sendPairCommand(LEDevice device, String SDKPass, String pwd, int pairingMode, int pairingValue){
		scheduleTimeout(25);
		BluetoothBoardService boardService = this.boardService;
		Iterator<LockCallback> iterator = listeners.keySet().iterator();
		try {
			if(boardService == null) {
				if (listener != null) {
					listener.onAck(-1);
				}
				while (iterator.hasNext()) {
					BoardStatusListener callback = iterator.next();
					if (listeners.get(callback)) {
						callback.onAck(-1);
					}
				}
				return;
			}

			// Built before the state test, so a builder exception lands in the catch and no
			// callback fires.
			String cmd = CommandBuilder.buildPairCmd(SDKPass,pwd,pairingMode,pairingValue);

			if( 2 == boardService.getConnectionState()){
				boardService.writeCommand(cmd);
			} else {
				if (listener != null) {
					listener.onAck(-2);
				}
				while (iterator.hasNext()) {
					BoardStatusListener callback = iterator.next();
					if (listeners.get(callback)) {
						callback.onAck(-2);
					}
				}
				return;
			}
		}catch(Exception e) { }
	}

	/**
	 * Timeout code 34. Failures report through the one-argument onInfoResult; the command includes
	 * InfType and dummy unchanged.
	 */
	@Override
	public void sendInfoCommand(LEDevice device, String SDKPass,String pswd,int InfType, String dummy) {
		scheduleTimeout(34);
		BluetoothBoardService boardService = this.boardService;
		Iterator<LockCallback> iterator = listeners.keySet().iterator();
		try {
			if(boardService == null) {
				if (listener != null) {
					listener.onInfoResult(-1);
				}
				while (iterator.hasNext()) {
					BoardStatusListener callback = iterator.next();
					if (listeners.get(callback)) {
						callback.onInfoResult(-1);
					}
				}
				return;
			}
			if( 2 == boardService.getConnectionState()){
				String cmd = CommandBuilder.buildInfoCmd(SDKPass,pswd,InfType,dummy);
				boardService.writeCommand(cmd);
			} else {
				if (listener != null) {
					listener.onInfoResult(-2);
				}
				while (iterator.hasNext()) {
					BoardStatusListener callback = iterator.next();
					if (listeners.get(callback)) {
						callback.onInfoResult(-2);
					}
				}
				return;
			}

		}catch(Exception e) {  }
	}	
	

	/**
	 * Timeout code 12. Failures echo SDKPass, and exceptions print a stack trace instead of
	 * passing silently.
	 */
	@Override
	public void sendAuthCommand(LEDevice device, String SDKPass, String name, String cardNo, String key) {
		scheduleTimeout(12);
		BluetoothBoardService boardService = this.boardService;
		Iterator<LockCallback> iterator = listeners.keySet().iterator();
		
		try {
			if(boardService == null || !boardService.isConnected()) {
				if (listener != null) {
					listener.onResult(-1,0, new String[] {SDKPass});
				}
				while (iterator.hasNext()) {
					LockCallback callback = iterator.next();
					if (listeners.get(callback)) {
						callback.onResult(-1,0, new String[] {SDKPass});
					}
				}
				return;
			}

			if( 2 == boardService.getConnectionState()){
				// The builder receives "FFFFFFFF" prefixed to cardNo and SDKPass joined to name;
				// cardNo "01" becomes "FFFFFFFF01".
				String cmd = CommandBuilder.buildAuthCmd("FFFFFFFF" + cardNo,SDKPass+name,key);
				boardService.writeCommand(cmd);
			} else {
				if (listener != null) {
					listener.onResult(-2,0, new String[] {SDKPass});
				}
				while (iterator.hasNext()) {
					LockCallback callback = iterator.next();
					if (listeners.get(callback)) {
						callback.onResult(-2,0, new String[] {SDKPass});
					}
				}
				return;
			}
		} catch (Exception e) { 
			e.printStackTrace(); 
		}    
	}

	/**
	 * Type 8 with groupName staged as the value; newPwd is used both for the password and, if the
	 * command is created here, for the constructor.
	 */
	@Override
	public void sendDataCommand(LEDevice device, String oldPwd,
			String newPwd, String groupName) {
		super.sendDataCommand(device, oldPwd, newPwd, groupName);
		if (command == null) command=new LockCommand(this,device,newPwd,"","", 8);
		command.setDevice(device);
		command.setPassword(newPwd);
		command.setValue(groupName);
		command.setCommandType(8); 	
		lastCommand=2; 
		registerListener(command);
		connectDevice(device);
	}

	/**
	 * Type 39 with the whole groupName list staged as the value list.
	 */
	@Override
	public void sendListDataCommand(LEDevice device, 
			String oldPwd, String newPwd, List<String> groupName) {
		super.sendListDataCommand(device, oldPwd, newPwd, groupName);
		if (command == null) command=new LockCommand(this,device,device.getDevicePsw(),"","", 39);
		command.setDevice(device);
		command.setPassword(newPwd);
		command.setValueList(groupName);
		command.setCommandType(39);
		lastCommand=2; 
		registerListener(command);
		connectDevice(device);
	}

	/**
	 * Type 43; only the device and newPwd are set, so every other field keeps its earlier value.
	 */
	@Override
	public void sendResetCommand(LEDevice device, String oldPwd,
			String newPwd) {
		super.sendResetCommand(device, oldPwd, newPwd);
		if( command==null) command=new LockCommand(this,device,device.getDevicePsw(),"","", 43);
		command.setDevice(device);
		command.setPassword(newPwd);
		command.setCommandType(43); 	
		lastCommand=2; 
		registerListener(command);
		connectDevice(device);

	}

	/**
	 * Type 42 with mode staged as the first value.
	 */
	@Override
	public void sendModeCommand(LEDevice device, String oldPwd,
			String newPwd, int mode) {
		super.sendModeCommand(device, oldPwd, newPwd, mode);
		if (command == null) command=new LockCommand(this,device,device.getDevicePsw(),"","", 42);
		command.setDevice(device);
		command.setPassword(newPwd);
		command.setFirstValue(mode); 
		command.setCommandType(42);	
		lastCommand=2; 
		registerListener(command);
		connectDevice(device);
	}

	// Deactivates the given listener without removing it from the map.
	@Override
	public void removeListener(LockCallback delListener) {
		// Matching is by identity. An unknown callback leaves the map unchanged, and an already
		// disabled one stays disabled.
		try {
			for (ConcurrentMap.Entry<LockCallback,Boolean> entry:listeners.entrySet()) {
				LockCallback callback = entry.getKey();
				if(callback == delListener){
					if(listeners.get(callback)) {
						listeners.put(callback, false);
					}
					return;
				}
			}
		} catch (Exception e) {  }
	}


	/**
	 * The device argument is not consulted. 0 comes back when no service is set; otherwise the
	 * service's own state is returned, where 2 is the state the senders require.
	 */
	@Override
	public int getConnectionState(LEDevice device) {
		BluetoothBoardService boardService = this.boardService;
		return (boardService==null) ? 0 :boardService.getConnectionState();
	}

	//Release.
	@Override
	public synchronized void releaseQueue() {
		// Flushes the command queue. The connectState 1 branches of openLock, sendModeCommand and
		// sendSelectCommand call it before restaging.
		commandQueue.flush();
	}

    public int option;

    /**
     * Records the time in milliseconds and sends onStatus(-9, 0, empty), the same signal
     * sendModeCommand and sendSelectCommand give when there is no current device.
     */
    public final void markStartTime() {
        lastActivity = System.currentTimeMillis();
        Iterator<LockCallback> iterator = listeners.keySet().iterator();
        try {
            if (null != listener) {
                listener.onStatus(-9, 0, new String[0]);
            }
            while (iterator.hasNext()) {
                LockCallback callback = iterator.next();
                if (listeners.get(callback)) {
                    callback.onStatus(-9, 0, new String[0]);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Three paths. With no service it unbinds any earlier connection, binds a new BleSession for
     * this device and arms code 1. With a service that is not connected it connects to the device
     * address and arms code 1. When already connected it reports onConnectState(0, 1) at once and
     * returns without touching the timeout.
     */
    @Override
    public void connectDevice(LEDevice device) {
        try {
            if (null != boardService) {
                if (!boardService.isConnected()) {
                    boardService.connect(device.getDeviceAddr());
                } else {
                    // Every staged operation sets lastCommand to 2 before calling here, so after
                    // the first of them this report goes to the shared command alone. The
                    // listeners are told directly only while lastCommand still holds its starting
                    // 1.
                    if (2 == lastCommand) {
                        command.onConnectState(0, 1);
                    } else {
                        if (null != listener) {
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
                    return;
                }
            } else {
                // The binding of an earlier call that has not yet delivered a service is released
                // below before the new one is made.
                Intent gattServiceIntent = new Intent(context, BluetoothBoardService.class);
                // the binding of an earlier call that has no service yet is let go, so none is left bound
                if (null != boardConnection) {
                    context.unbindService(boardConnection);
                }
                boardConnection = new BleSession(this, device);
                context.bindService(gattServiceIntent, boardConnection, Context.BIND_AUTO_CREATE);
            }
            // Reached after a bind or a connect request, and not in the already-connected case:
            // arms 8000 ms. A null device throws at getDeviceAddr first, and the catch then skips
            // this.
            scheduleTimeout(1);
        } catch (Exception e) {

        }
    }

    /**
     * Arms code 2 (5000 ms) even without a service. Message 25 is replaced by one due in 1000 ms
     * only when a service exists, so repeated calls keep pushing it back.
     */
    @Override
    public void keepAlive(LEDevice device) {
        scheduleTimeout(2);
        if (null != boardService) {
            workHandler.removeMessages(25);
            workHandler.sendEmptyMessageDelayed(25, 1000);
        }
    }

    /**
     * Does exactly what keepAlive does, without a device argument.
     */
    public final void scheduleRefresh() {
        scheduleTimeout(2);
        if (null != boardService) {
            workHandler.removeMessages(25);
            workHandler.sendEmptyMessageDelayed(25, 1000);
        }
    }

    /**
     * Also updates the queue when it exists; on an unsupported device commandQueue is null, so
     * only the field is set. Passing null clears the primary listener.
     */
    @Override
    public void setListener(LockCallback listener) {
        this.listener = listener;
        if (null != commandQueue) {
            commandQueue.setListener(listener);
        }
    }

    /**
     * Timeout code 3. A missing or disconnected service reports -1 with empty strings and 0, to
     * the primary and to each enabled listener.
     */
    @Override
    public void readDeviceInfo(LEDevice device) {
        scheduleTimeout(3);
        BluetoothBoardService boardService = this.boardService;
        Iterator<LockCallback> iterator = listeners.keySet().iterator();
        try {
            if (null != boardService && boardService.isConnected()) {
                if (2 == boardService.getConnectionState()) {
                    boardService.writeCommand(CommandBuilder.buildInfoQuery());
                    return;
                }
                // only the primary listener is told about the wrong state here
                if (null != listener) {
                    listener.onInfoResult(-2, "", "", 0);
                }
                return;
            }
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

    /**
     * Type 36 with organKey as the password; organId reaches only the base method.
     */
    @Override
    public void sendBasicCommand(LEDevice device, String organId, String organKey) {
        super.sendBasicCommand(device, organId, organKey);
        if (null == command) {
            command = new LockCommand(this, device, device.getDevicePsw(), "", "", 36);
        }
        command.setDevice(device);
        command.setPassword(organKey);
        command.setCommandType(36);
        lastCommand = 2;
        // registerListener runs before connectDevice, so the command is in place by the time the
        // connection is started or reported.
        registerListener(command);
        connectDevice(device);
    }

    /**
     * Timeout code 37. Only null is tested: a service that exists but is not connected still goes
     * by its state and gets -2 unless it reports 2.
     */
    @Override
    public void sendVerifyCommand(LEDevice device, String organId, String organKey, String param) {
        scheduleTimeout(37);
        BluetoothBoardService boardService = this.boardService;
        Iterator<LockCallback> iterator = listeners.keySet().iterator();
        try {
            if (null != boardService) {
                int state = boardService.getConnectionState();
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
        // Zeros are added two at a time, so a 12-digit address becomes 16 after two rounds, while
        // an odd length such as 15 ends at 17.
        while (address.length() < 16) {
            address = "00" + address;
        }
        return address;
    }

    /**
     * Timeout code 55. Here a missing or disconnected service gives -1, and a connected one in any
     * state but 2 gives -2.
     */
    @Override
    public void sendAckCommand(LEDevice device, String organId, String organKey, String param) {
        Iterator<LockCallback> iterator = listeners.keySet().iterator();
        scheduleTimeout(55);
        BluetoothBoardService boardService = this.boardService;
        try {
            if (null != boardService && boardService.isConnected()) {
                int state = boardService.getConnectionState();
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

    /**
     * Timeout code 56. Same checks as sendAckCommand; failures use the one-argument onQueryResult.
     */
    @Override
    public void sendQueryCommand(LEDevice device, String organId, String organKey, int index) {
        Iterator<LockCallback> iterator = listeners.keySet().iterator();
        scheduleTimeout(56);
        BluetoothBoardService boardService = this.boardService;
        try {
            if (null != boardService && boardService.isConnected()) {
                int state = boardService.getConnectionState();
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

    /**
     * Timeout code 36. Like sendVerifyCommand it tests only for null, and it reports through
     * onSettingResult with 0 as the second value.
     */
    @Override
    public void sendTimedCommand(LEDevice device, String organId, String organKey, int hour, int min, int enable, int allow) {
        scheduleTimeout(36);
        BluetoothBoardService boardService = this.boardService;
        Iterator<LockCallback> iterator = listeners.keySet().iterator();
        try {
            if (null != boardService) {
                int state = boardService.getConnectionState();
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

    /**
     * Timeout code 15. Failures carry 0, 0, an empty string and 0 after the code.
     */
    @Override
    public void sendRangeCommand(LEDevice device, String organId, String organKey, int index) {
        scheduleTimeout(15);
        BluetoothBoardService boardService = this.boardService;
        Iterator<LockCallback> iterator = listeners.keySet().iterator();
        try {
            if (null != boardService) {
                int state = boardService.getConnectionState();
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

    /**
     * Timeout code 17. identifier goes to the builder with index; failures report through
     * onLabelResult.
     */
    @Override
    public void sendLabeledCommand(LEDevice device, String organId, String organKey, int index, String identifier) {
        scheduleTimeout(17);
        BluetoothBoardService boardService = this.boardService;
        Iterator<LockCallback> iterator = listeners.keySet().iterator();
        try {
            if (null != boardService) {
                int state = boardService.getConnectionState();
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

    /**
     * Type 12; organKey is both the staged password and, if the command is created here, the
     * constructor's password.
     */
    @Override
    public void sendCloseCommand(LEDevice device, String organId, String organKey) {
        super.sendCloseCommand(device, organId, organKey);
        if (null == command) {
            command = new LockCommand(this, device, organKey, "", "", 12);
        }
        command.setDevice(device);
        command.setPassword(organKey);
        command.setCommandType(12);
        lastCommand = 2;
        registerListener(command);
        connectDevice(device);
    }

    /**
     * Type 45 with param staged as the data.
     */
    @Override
    public void sendDataCommand2(LEDevice device, String organId, String organKey, String param) {
        super.sendDataCommand2(device, organId, organKey, param);
        if (null == command) {
            command = new LockCommand(this, device, organKey, "", "", 45);
        }
        command.setDevice(device);
        command.setPassword(organKey);
        command.setData(param);
        command.setCommandType(45);
        lastCommand = 2;
        registerListener(command);
        connectDevice(device);
    }

    /**
     * Type 46 with a one-element list holding param.
     */
    @Override
    public void sendIntListCommand(LEDevice device, String organId, String organKey, int param) {
        super.sendIntListCommand(device, organId, organKey, param);
        if (null == command) {
            command = new LockCommand(this, device, organKey, "", "", 46);
        }
        List<Integer> list = new ArrayList<Integer>();
        list.add(param);
        command.setDevice(device);
        command.setPassword(organKey);
        command.setValueList(list);
        command.setCommandType(46);
        lastCommand = 2;
        registerListener(command);
        connectDevice(device);
    }

    /**
     * Type 38 with index staged.
     */
    @Override
    public void sendIndexedCommand(LEDevice device, String organId, String organKey, int index) {
        super.sendIndexedCommand(device, organId, organKey, index);
        if (null == command) {
            command = new LockCommand(this, device, device.getDevicePsw(), "", "", 38);
        }
        command.setDevice(device);
        command.setPassword(organKey);
        command.setIndex(index);
        command.setCommandType(38);
        lastCommand = 2;
        registerListener(command);
        connectDevice(device);
    }

    /**
     * Sets connectState to 2 before the test, so the branch always runs, and later openLock,
     * sendModeCommand and sendSelectCommand calls take their state-2 path too. Example: used 1
     * stages type 1, while any other value, such as 0, stages type 12.
     */
    @Override
    public void sendCodedCommand(LEDevice device, String organId, String organKey, int used) {
        super.sendCodedCommand(device, organId, organKey, used);
        connectState = 2;
        if (2 == connectState) {
            int commandType = 12;
            if (1 == used) {
                commandType = 1;
            }
            if (null == command) {
                command = new LockCommand(this, device, organKey, "", "", commandType);
            }
            command.setDevice(device);
            command.setPassword(organKey);
            command.setCommandType(commandType);
            lastCommand = 2;
            registerListener(command);
            connectDevice(device);
        }
    }

    /**
     * Stages type 33, the same type sendOptionCommand stages, with organKey as the password.
     */
    @Override
    public void sendFlagCommand(LEDevice device, String organId, String organKey) {
        super.sendOptionCommand(device, organId, organKey);
        if (null == command) {
            command = new LockCommand(this, device, device.getDevicePsw(), "", "", 33);
        }
        command.setDevice(device);
        command.setPassword(organKey);
        command.setCommandType(33);
        lastCommand = 2;
        registerListener(command);
        connectDevice(device);
    }

    /**
     * Type 48 with organKey as the password.
     */
    @Override
    public void sendNameCommand(LEDevice device, String organId, String organKey) {
        super.sendNameCommand(device, organKey, organId);
        if (null == command) {
            command = new LockCommand(this, device, device.getDevicePsw(), "", "", 48);
        }
        command.setDevice(device);
        command.setPassword(organKey);
        command.setCommandType(48);
        lastCommand = 2;
        registerListener(command);
        connectDevice(device);
    }

    /**
     * Type 44 with a one-element list holding cardNumber.
     */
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
        command.setCommandType(44);
        lastCommand = 2;
        registerListener(command);
        connectDevice(device);
    }

    /**
     * Type 9 with param staged as the parameter.
     */
    @Override
    public void sendStringCommand(LEDevice device, String organId, String organKey, String param) {
        super.sendStringCommand(device, organId, organKey, param);
        if (null == command) {
            command = new LockCommand(this, device, organKey, "", "", 9);
        }
        command.setDevice(device);
        command.setPassword(organKey);
        command.setParameter(param);
        command.setCommandType(9);
        lastCommand = 2;
        registerListener(command);
        connectDevice(device);
    }

    /**
     * Type 33 with organKey as the password.
     */
    @Override
    public void sendOptionCommand(LEDevice device, String organId, String organKey) {
        super.sendOptionCommand(device, organId, organKey);
        if (null == command) {
            command = new LockCommand(this, device, device.getDevicePsw(), "", "", 33);
        }
        command.setDevice(device);
        command.setPassword(organKey);
        command.setCommandType(33);
        lastCommand = 2;
        registerListener(command);
        connectDevice(device);
    }

    /**
     * Type 3 with command1 as content; command1 is also the fifth constructor argument when the
     * shared command is created here.
     */
    @Override
    public void sendTextCommand(LEDevice device, String organId, String organKey, String command1) {
        super.sendTextCommand(device, organId, organKey, command1);
        if (null == command) {
            command = new LockCommand(this, device, organKey, "", command1, 3);
        }
        command.setDevice(device);
        command.setContent(command1);
        command.setPassword(organKey);
        command.setCommandType(3);
        lastCommand = 2;
        registerListener(command);
        connectDevice(device);
    }

    /**
     * Type 24 with organKey as the password.
     */
    @Override
    public void sendValueCommand(LEDevice device, String organId, String organKey) {
        super.sendValueCommand(device, organId, organKey);
        if (null == command) {
            command = new LockCommand(this, device, device.getDevicePsw(), "", "", 24);
        }
        command.setDevice(device);
        command.setPassword(organKey);
        command.setCommandType(24);
        lastCommand = 2;
        registerListener(command);
        connectDevice(device);
    }

    /**
     * Type 47 with the list staged as the value list, unchanged.
     */
    @Override
    public void sendListCommand(LEDevice device, String organId, String organKey, List list) {
        super.sendListCommand(device, organKey, organId, list);
        if (null == command) {
            command = new LockCommand(this, device, device.getDevicePsw(), "", "", 47);
        }
        command.setDevice(device);
        command.setPassword(organKey);
        command.setValueList(list);
        command.setCommandType(47);
        lastCommand = 2;
        registerListener(command);
        connectDevice(device);
    }

    /**
     * In state 2 it stages type 1. State 1 takes the connector's current device, state 3 only
     * resets the session selection to 0, and other states do nothing.
     */
    @Override
    public void sendModeCommand(LEDevice device, String organId, String organKey) {
        super.sendModeCommand(device, organId, organKey);
        switch (connectState) {
            case 1:
                try {
                    LEDevice current = connector.getCurrentDevice();
                    if (null == current) {
                        if (null != listener) {
                            listener.onStatus(-9, 0, new String[0]);
                        }
                        for (LockCallback callback : listeners.keySet()) {
                            if (listeners.get(callback)) {
                                callback.onStatus(-9, 0, new String[0]);
                            }
                        }
                    } else {
                        // In this path the command targets the connector's current device with its stored
                        // password. The device and organKey arguments matter only if command has to be created.
                        connector.setState(2);
                        // releaseQueue flushes queued work before the new command is staged, and
                        // it runs only once a current device has been found.
                        releaseQueue();
                        CommandBuilder.log("*************************");
                        if (null == command) {
                            command = new LockCommand(this, device, organKey, "", "", 1);
                        }
                        command.setDevice(current);
                        command.setPassword(current.getDevicePsw());
                        command.setCommandType(1);
                        lastCommand = 2;
                        registerListener(command);
                        connectDevice(current);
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
                command.setCommandType(1);
                lastCommand = 2;
                registerListener(command);
                connectDevice(device);
                break;
            case 3:
                if (null != connectSession) {
                    connectSession.setSelection(0);
                }
                break;
        }
    }

    /**
     * Mirrors the three-argument sendModeCommand but with type 16 and mode staged; in state 3 mode
     * goes to setSelection instead of 0.
     */
    @Override
    public void sendSelectCommand(LEDevice device, String organId, String organKey, int mode) {
        super.sendSelectCommand(device, organId, organKey, mode);
        switch (connectState) {
            case 1:
                try {
                    LEDevice current = connector.getCurrentDevice();
                    if (null == current) {
                        if (null != listener) {
                            listener.onStatus(-9, 0, new String[0]);
                        }
                        for (LockCallback callback : listeners.keySet()) {
                            if (listeners.get(callback)) {
                                callback.onStatus(-9, 0, new String[0]);
                            }
                        }
                    } else {
                        connector.setState(2);
                        releaseQueue();
                        CommandBuilder.log("*************************");
                        if (null == command) {
                            command = new LockCommand(this, device, organKey, "", "", 16);
                        }
                        command.setDevice(current);
                        command.setPassword(current.getDevicePsw());
                        command.setCommandType(16);
                        command.setMode(mode);
                        lastCommand = 2;
                        registerListener(command);
                        connectDevice(current);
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
                command.setCommandType(16);
                lastCommand = 2;
                registerListener(command);
                connectDevice(device);
                break;
            case 3:
                if (null != connectSession) {
                    connectSession.setSelection(mode);
                }
                break;
        }
    }


    public int primaryCode;
    public int secondaryCode;
    public int tertiaryCode;

    /**
     * Timeout code 9, shared with sendDeviceCommand. Three failure codes: -1 for no service, -10
     * for a service that is not connected, and -2 for a connected one in another state. Each
     * echoes peripheralId, while the command itself uses the device id.
     */
    @Override
    public void sendDeviceModeCommand(LEDevice device, String peripheralId, String pinCode, int mode) {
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

            if (service.isConnected()) {
                if (2 == service.getConnectionState()) {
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

    /**
     * Timeout code 39. Failures use onKeyResult: -1 when missing or disconnected, -2 for another
     * state.
     */
    @Override
    public void sendKey(LEDevice device, String peripheralId, String pinCode, String newPinCode) {
        scheduleTimeout(39);

        BluetoothBoardService service = boardService;

        Iterator iterator = listeners.keySet().iterator();

        try {
            if (service != null && service.isConnected()) {
                if (2 == service.getConnectionState()) {
                    String encryptedHex;
                    // A newPinCode of exactly 36 characters uses buildLongKey, and any other
                    // length uses buildShortKey; a null newPinCode throws inside the try and
                    // nothing is reported.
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

    /**
     * Like sendCodedCommand, forces connectState to 2. Type 52 stays on the shared command until
     * another operation replaces it, and while it does, onDataArrived sends open-lock replies to
     * enabled listeners as onOpenLockStatus.
     */
    @Override
    public void connect(LEDevice device, String peripheralId, String pinCode) {
        super.connect(device, peripheralId, pinCode);

        connectState = 2;

        if (connectState == 2) {
            if (command == null) {
                command = new LockCommand(this, device, pinCode, "", "", 52);
            }

            command.setDevice(device);
            command.setPassword(pinCode);
            command.setCommandType(52);

            lastCommand = 2;

            registerListener(command);

            connectDevice(device);
        }
    }

    /**
     * Timeout code 7. Failures report through onUpdateResult: -1 for missing or disconnected, -2
     * for another state.
     */
    @Override
    public void sendUpdate(LEDevice device, String peripheralId, String pinCode, String newPinCode) {
        Iterator iterator = listeners.keySet().iterator();
        scheduleTimeout(7);

        BluetoothBoardService service = boardService;

        try {
            if (service != null && service.isConnected()) {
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

    /**
     * Timeout code 38. Only a null service gives -1. The request is built before the state test,
     * so a builder exception is swallowed with no callback.
     */
    @Override
    public void requestStatus(LEDevice device, String peripheralId, String pinCode) {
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

    /**
     * Timeout code 8. Same checks as sendUpdate, with buildChange and onChangeResult.
     */
    @Override
    public void sendChange(LEDevice device, String peripheralId, String pinCode, String newPinCode) {
        Iterator iterator = listeners.keySet().iterator();
        scheduleTimeout(8);

        BluetoothBoardService service = boardService;

        try {
            if (service != null && service.isConnected()) {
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

    /**
     * No timeout is armed here. Failures put -1 in the second slot, and the request uses the
     * device id, not peripheralId.
     */
    @Override
    public void requestDeviceValue(LEDevice device, String peripheralId, String pinCode) {
        BluetoothBoardService service = boardService;

        Iterator iterator = listeners.keySet().iterator();

        try {
            if (service != null && service.isConnected()) {
                if (2 == service.getConnectionState()) {
                    String encryptedHex = CommandBuilder.buildDeviceValueRequest(device.getDeviceId(), pinCode);
                    service.writeCommand(encryptedHex);
                } else {
                    if (listener != null) {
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

    /**
     * Timeout code 14. Only null is tested before the state check; failures echo peripheralId
     * through onItemResult.
     */
    @Override
    public void sendDeviceUpdate(LEDevice device, String peripheralId, String pinCode, String oldPinCode) {
        scheduleTimeout(14);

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

            if (2 == service.getConnectionState()) {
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
        // Timeout code 18. Failures carry six zeros after the code.
        scheduleTimeout(18);

        BluetoothBoardService service = boardService;

        // Failures reach the single listener, then the enabled entries of listeners. There is no
        // try block, so an exception from building or writing the command reaches the caller.
        if (service == null) {
            if (listener != null) {
                listener.onDetailResult(-1, 0, 0, 0, 0, 0, 0);
            }
            for (LockCallback callback : listeners.keySet()) {
                if (listeners.get(callback)) {
                    callback.onDetailResult(-1, 0, 0, 0, 0, 0, 0);
                }
            }
            return;
        }

        if (2 == service.getConnectionState()) {
            String encryptedHex = CommandBuilder.buildDeviceDetailsRequest(device.getDeviceId(), pinCode);
            service.writeCommand(encryptedHex);
        } else {
            if (listener != null) {
                listener.onDetailResult(-2, 0, 0, 0, 0, 0, 0);
            }
            for (LockCallback callback : listeners.keySet()) {
                if (listeners.get(callback)) {
                    callback.onDetailResult(-2, 0, 0, 0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Timeout code 22. Only a null service gives -1; the write is built from peripheralId, pinCode
     * and userPin.
     */
    @Override
    public void sendWrite(LEDevice device, String peripheralId, String pinCode, String userPin) {
        scheduleTimeout(22);
        BluetoothBoardService service = boardService;
        Iterator iterator = listeners.keySet().iterator();
        try {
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

    /**
     * Timeout code 35. Failures use the five-argument onInfoResult, as requestInfo does.
     */
    @Override
    public void requestPinInfo(LEDevice device, String peripheralId, String pinCode) {
        scheduleTimeout(35);
        BluetoothBoardService service = boardService;
        Iterator iterator = listeners.keySet().iterator();
        try {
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

    /**
     * Timeout code 21. Reports through the same onWriteResult as sendWrite, but treats a
     * disconnected service as -1 as well.
     */
    @Override
    public void sendPinWrite(LEDevice device, String peripheralId, String pinCode, String userPin) {
        scheduleTimeout(21);

        BluetoothBoardService service = boardService;

        Iterator iterator = listeners.keySet().iterator();

        try {
            if (service != null && service.isConnected()) {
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

    /**
     * Timeout code 9, as in sendDeviceModeCommand, with the same three failure codes -1, -10 and
     * -2.
     */
    @Override
    public void sendDeviceCommand(LEDevice device, String peripheralId, String pinCode) {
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

            if (service.isConnected()) {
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

    /**
     * Timeout code 11. The setting is built from the device id and description; failures use the
     * one-argument onSettingResult.
     */
    @Override
    public void sendDeviceSetting(LEDevice device, String peripheralId, String description) {
        scheduleTimeout(11);

        BluetoothBoardService service = boardService;

        Iterator iterator = listeners.keySet().iterator();

        try {
            if (service != null && service.isConnected()) {
                if (2 == service.getConnectionState()) {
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

    /**
     * Timeout code 13. The builder gets an empty string as its third argument, and failures pass
     * an empty array rather than echoing an id.
     */
    @Override
    public void sendDescription(LEDevice device, String peripheralId, String description) {
        scheduleTimeout(13);

        BluetoothBoardService service = boardService;

        Iterator iterator = listeners.keySet().iterator();

        try {
            if (service != null && service.isConnected()) {
                if (2 == service.getConnectionState()) {
                    String encryptedHex = CommandBuilder.buildDescription(peripheralId, description, "");
                    service.writeCommand(encryptedHex);
                } else {
                    if (listener != null) {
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

    /**
     * Timeout code 5. Same checks as sendPinWrite, and failures report through the five-argument
     * onInfoResult.
     */
    @Override
    public void requestInfo(LEDevice device, String peripheralId, String pinCode) {

        Iterator iterator = listeners.keySet().iterator();
        scheduleTimeout(5);

        BluetoothBoardService service = boardService;

        try {
            if (service != null && service.isConnected()) {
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

    /**
     * Timeout code 10. Only null is tested; the query uses the device id, and failures echo
     * peripheralId.
     */
    @Override
    public void sendDeviceQuery(LEDevice device, String peripheralId, String pinCode) {
        scheduleTimeout(10);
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


	/**
	 * Ends the link to the board (its connect or keep-alive timeout ran out, or Bluetooth went off)
	 * and reports it lost.
	 */
	private void cleanUp() {
		// close runs before the state-0 report, and notifyConnectionState(0) also clears any
		// pending timeout.
		BluetoothBoardService service = boardService;
		if (service != null) {
			service.close();
		}
		notifyConnectionState(0);
	}

	/**
	 * Bluetooth going off ends the link to the board.
	 */
	private void handleBleState(int state) {
		// STATE_TURNING_OFF and STATE_OFF both lead to cleanUp; turning on and on are ignored.
		if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
			cleanUp();
		}
	}

	/**
	 * A step the board service took on its own (services found, notifications on): logged only.
	 */
	private void updateInterval(String action) {
		CommandBuilder.logInfo("board service: " + action);
	}
}
