package app.zenrolio.command;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import com.dh.zenrolio.service.BluetoothBoardService;

import app.zenrolio.sdk.callback.BoardStatusListener;
import app.zenrolio.sdk.callback.CommandResultCallback;
import app.zenrolio.sdk.callback.LockCallback;
import app.zenrolio.sdk.connection.BoardCommander;
import app.zenrolio.sdk.connection.ConnectSession;
import app.zenrolio.sdk.connection.Connection;
import app.zenrolio.sdk.storage.BleStorage;
import app.zenrolio.sdk.util.CommandBuilder;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 盒子交互命令封装
 */
public class ZenroLioService extends BaseBleManager implements BoardStatusListener, BoardCommander {
	public String tag = ZenroLioService.class.getName();

	public Context context;

	/**
	 * 单例实例对象
	 */
	public static ZenroLioService instance = null;

	/**
	 * 执行命令队列
	 */
	public BleStorage commandQueue;
	public BoardConnector connector;
	public ConnectSession connectSession;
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

	/**
	 * Same value as CODE_25.
	 */
	public final int CODE_25b = 25;

	public BluetoothAdapter bluetoothAdapter;
	public BleSession boardConnection;

	/**
	 * 5 * 1000 = 5000 ms.
	 */
	public final int TIMEOUT_MILLS = 5 * 1000;
	/**
	 * 8 * 1000 = 8000 ms.
	 */
	public final int SCAN_TIMEOUT = 8 * 1000;

	public Handler mainHandler;
	public Handler callbackHandler;
	public Handler workHandler;

	public final int ALT_CMD_BASE_1 = 1;
	public final int ALT_CMD_BASE_2 = 2;
	/**
	 * Starts at ALT_CMD_BASE_1, which is 1.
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

	public IntentFilter intentFilter;

	/**
	 * Raw map with LockCallback keys and Boolean values; any other value type would fail the cast
	 * in the notify loops. ConcurrentHashMap rejects null keys and values.
	 */
	public ConcurrentHashMap listeners;
	public LockCallback listener;

	public Connection command;

	/**
	 * 服务初始化
	 *
	 * @param context
	 */
	public ZenroLioService(Context context) {
		// Only the application context is kept, so this long-lived singleton never holds on to an
		// Activity.
		this.context = context.getApplicationContext();
	}

	public static BluetoothBoardService getBoardService(ZenroLioService service) {
		return service.boardService;
	}

	public static void runApplyState(ZenroLioService service, int newVal) {
		service.applyState(newVal);
	}

	public static void setLastActivity(ZenroLioService service, long lastActivity) {
		service.lastActivity = lastActivity;
	}

	public static void setBoardService(ZenroLioService service, BluetoothBoardService boardService) {
		service.boardService = boardService;
	}

	// 服务不可用时回调-1，未连接时回调-2
	public static void sendSimpleCommand(ZenroLioService service, String authCodeOne, String pwd) {
		// The timeout is scheduled before any check, so it is armed even when the call fails at
		// once with -1 or -2.
		service.scheduleTimeout(41);
		BluetoothBoardService boardService = service.boardService;
		// The ConcurrentHashMap iterator is weakly consistent, so callbacks added or removed while
		// the loop runs do not cause a ConcurrentModificationException.
		Iterator iterator = service.listeners.keySet().iterator();
		try {
			// Result codes: -1 when the board service is absent or not initialized, -2 when it is
			// initialized but its connection state is not 2. Only state 2 sends, and a successful
			// send triggers no callback here.
			if (boardService != null && boardService.isInitialized()) {
				if (2 == boardService.getConnectionState()) {
					boardService.send(CommandBuilder.buildSimpleCommand(authCodeOne, pwd));
					return;
				}
				if (service.listener != null) {
					service.listener.onSimpleCommandResult(-2, "", "");
					service.listener.onSimpleCommandDetailResult(-2, "", "", "", "", "");
				}
				// The primary listener is told first, then every callback flagged true. One try
				// covers the whole loop, so an exception from any callback silently ends
				// notification of the rest.
				while (iterator.hasNext()) {
					CommandResultCallback callback = (LockCallback) iterator.next();
					if ((Boolean) service.listeners.get(callback)) {
						callback.onSimpleCommandResult(-2, "", "");
						callback.onSimpleCommandDetailResult(-2, "", "", "", "", "");
					}
				}
				return;
			}
			if (service.listener != null) {
				service.listener.onSimpleCommandResult(-1, "", "");
				service.listener.onSimpleCommandDetailResult(-1, "", "", "", "", "");
			}
			while (iterator.hasNext()) {
				CommandResultCallback callback = (LockCallback) iterator.next();
				if ((Boolean) service.listeners.get(callback)) {
					callback.onSimpleCommandResult(-1, "", "");
					callback.onSimpleCommandDetailResult(-1, "", "", "", "", "");
				}
			}
		} catch (Exception e) {
		}
	}

	public static void sendCommandWithCode(ZenroLioService service, String authCodeOne, String pwd, int intParam) {
		service.scheduleTimeout(48);
		BluetoothBoardService boardService = service.boardService;
		Iterator iterator = service.listeners.keySet().iterator();
		try {
			if (boardService != null && boardService.isInitialized()) {
				if (2 == boardService.getConnectionState()) {
					boardService.send(CommandBuilder.buildCommandWithCode(authCodeOne, pwd, intParam));
					return;
				}
				if (service.listener != null) {
					service.listener.onCommandWithCodeResult(-2, 0, 0, null);
				}
				while (iterator.hasNext()) {
					CommandResultCallback callback = (LockCallback) iterator.next();
					if ((Boolean) service.listeners.get(callback)) {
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
				if ((Boolean) service.listeners.get(callback)) {
					callback.onCommandWithCodeResult(-1, 0, 0, null);
				}
			}
		} catch (Exception e) {
		}
	}

	public static void sendCommandWithRange(ZenroLioService service, String authCodeOne, String pwd, int intParamOne, int intParamTwo) {
		service.scheduleTimeout(50);
		BluetoothBoardService boardService = service.boardService;
		Iterator iterator = service.listeners.keySet().iterator();
		try {
			if (boardService != null && boardService.isInitialized()) {
				if (2 == boardService.getConnectionState()) {
					boardService.send(CommandBuilder.buildCommandWithRange(authCodeOne, pwd, intParamOne, intParamTwo));
					return;
				}
				if (service.listener != null) {
					service.listener.onCommandWithRangeResult(-2);
				}
				while (iterator.hasNext()) {
					CommandResultCallback callback = (LockCallback) iterator.next();
					if ((Boolean) service.listeners.get(callback)) {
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
				if ((Boolean) service.listeners.get(callback)) {
					callback.onCommandWithRangeResult(-1);
				}
			}
		} catch (Exception e) {
		}
	}

	public static void sendExtendedCommand(ZenroLioService service, String authCodeOne, String pwd, int intParamOne, int intParamTwo, String authCodeTwo, int intParamThree, int intParamFour) {
		service.scheduleTimeout(40);
		BluetoothBoardService boardService = service.boardService;
		Iterator iterator = service.listeners.keySet().iterator();
		try {
			if (boardService != null && boardService.isInitialized()) {
				if (2 == boardService.getConnectionState()) {
					String content = CommandBuilder.buildExtendedCommand(authCodeOne, pwd, intParamOne, intParamTwo, authCodeTwo);
					// intParamThree为-1时不附加后两个参数
					boardService.send(-1 != intParamThree ? CommandBuilder.buildExtendedCommandWithOptions(authCodeOne, pwd, intParamOne, intParamTwo, authCodeTwo, intParamThree, intParamFour) : content);
					return;
				}
				if (service.listener != null) {
					service.listener.onExtendedCommandResult(-2);
				}
				while (iterator.hasNext()) {
					CommandResultCallback callback = (LockCallback) iterator.next();
					if ((Boolean) service.listeners.get(callback)) {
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
				if ((Boolean) service.listeners.get(callback)) {
					callback.onExtendedCommandResult(-1);
				}
			}
		} catch (Exception e) {
		}
	}

	public static void sendScheduledCommand(ZenroLioService service, String authCodeOne, String pwd, int intParam, String hexStartTime, String hexEndTime, Date startDate, Date endDate) {
		service.scheduleTimeout(16);
		BluetoothBoardService boardService = service.boardService;
		Iterator iterator = service.listeners.keySet().iterator();
		try {
			// Unlike the other senders this one checks only for null, not isInitialized(), so an
			// uninitialized service reaches the connection-state check and reports -2 rather than
			// -1.
			if (boardService == null) {
				if (service.listener != null) {
					service.listener.onScheduledCommandResult(-1);
				}
				while (iterator.hasNext()) {
					LockCallback callback = (LockCallback) iterator.next();
					if ((Boolean) service.listeners.get(callback)) {
						callback.onScheduledCommandResult(-1);
					}
				}
				return;
			}
			if (2 == boardService.getConnectionState()) {
				String content = CommandBuilder.buildScheduledCommand(authCodeOne, pwd, intParam, hexStartTime, hexEndTime, startDate, endDate);
				CommandBuilder.log("cmdData:" + content);
				boardService.send(content);
				return;
			}
			if (service.listener != null) {
				service.listener.onScheduledCommandResult(-2);
			}
			while (iterator.hasNext()) {
				LockCallback callback = (LockCallback) iterator.next();
				if ((Boolean) service.listeners.get(callback)) {
					callback.onScheduledCommandResult(-2);
				}
			}
		} catch (Exception e) {
		}
	}

	public static void sendCommandWithText(ZenroLioService service, String authCodeOne, String pwd, String text) {
		service.scheduleTimeout(54);
		BluetoothBoardService boardService = service.boardService;
		Iterator iterator = service.listeners.keySet().iterator();
		try {
			if (boardService != null && boardService.isInitialized()) {
				if (2 == boardService.getConnectionState()) {
					boardService.send(CommandBuilder.buildCommandWithText(authCodeOne, pwd, text));
					return;
				}
				if (service.listener != null) {
					service.listener.onCommandWithTextResult(-2);
				}
				while (iterator.hasNext()) {
					CommandResultCallback callback = (LockCallback) iterator.next();
					if ((Boolean) service.listeners.get(callback)) {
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
				if ((Boolean) service.listeners.get(callback)) {
					callback.onCommandWithTextResult(-1);
				}
			}
		} catch (Exception e) {
		}
	}

	public static void sendCommandWithList(ZenroLioService service, String authCodeOne, String pwd, List listParam) {
		service.scheduleTimeout(49);
		BluetoothBoardService boardService = service.boardService;
		Iterator iterator = service.listeners.keySet().iterator();
		try {
			if (boardService != null && boardService.isInitialized()) {
				if (2 == boardService.getConnectionState()) {
					boardService.send(CommandBuilder.buildCommandWithList(authCodeOne, pwd, listParam));
					return;
				}
				if (service.listener != null) {
					service.listener.onCommandWithListResult(-2);
				}
				while (iterator.hasNext()) {
					CommandResultCallback callback = (LockCallback) iterator.next();
					if ((Boolean) service.listeners.get(callback)) {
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
				if ((Boolean) service.listeners.get(callback)) {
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
		// setState always receives true; synchronized so concurrent state changes reach the queue
		// one at a time.
		commandQueue.setState(true, newVal);
	}

	public static void runCleanUp(ZenroLioService service) {
		service.cleanUp();
	}

	public static void sendQueryCommand(ZenroLioService service, String authCodeOne, String pwd) {
		service.scheduleTimeout(53);
		BluetoothBoardService boardService = service.boardService;
		Iterator iterator = service.listeners.keySet().iterator();
		try {
			if (boardService != null && boardService.isInitialized()) {
				if (2 == boardService.getConnectionState()) {
					boardService.send(CommandBuilder.buildQueryCommand(authCodeOne, pwd));
					return;
				}
				if (service.listener != null) {
					service.listener.onQueryCommandResult(-2, "");
				}
				while (iterator.hasNext()) {
					CommandResultCallback callback = (LockCallback) iterator.next();
					if ((Boolean) service.listeners.get(callback)) {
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
				if ((Boolean) service.listeners.get(callback)) {
					callback.onQueryCommandResult(-1, "");
				}
			}
		} catch (Exception e) {
		}
	}

	public static void sendQueryWithCode(ZenroLioService service, String authCodeOne, String pwd, int intParam) {
		service.scheduleTimeout(51);
		BluetoothBoardService boardService = service.boardService;
		Iterator iterator = service.listeners.keySet().iterator();
		try {
			if (boardService != null && boardService.isInitialized()) {
				if (2 == boardService.getConnectionState()) {
					boardService.send(CommandBuilder.buildQueryWithCode(authCodeOne, pwd, intParam));
					return;
				}
				if (service.listener != null) {
					service.listener.onQueryWithCodeResult(-2, 0, 0, null);
				}
				while (iterator.hasNext()) {
					CommandResultCallback callback = (LockCallback) iterator.next();
					if ((Boolean) service.listeners.get(callback)) {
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
				if ((Boolean) service.listeners.get(callback)) {
					callback.onQueryWithCodeResult(-1, 0, 0, null);
				}
			}
		} catch (Exception e) {
		}
	}

	public static void sendQueryWithList(ZenroLioService service, String authCodeOne, String pwd, List listParam) {
		service.scheduleTimeout(57);
		BluetoothBoardService boardService = service.boardService;
		Iterator iterator = service.listeners.keySet().iterator();
		try {
			if (boardService != null && boardService.isInitialized()) {
				if (2 == boardService.getConnectionState()) {
					boardService.send(CommandBuilder.buildQueryWithList(authCodeOne, pwd, listParam));
					return;
				}
				if (service.listener != null) {
					service.listener.onQueryWithListResult(-2);
				}
				while (iterator.hasNext()) {
					CommandResultCallback callback = (LockCallback) iterator.next();
					if ((Boolean) service.listeners.get(callback)) {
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
				if ((Boolean) service.listeners.get(callback)) {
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
		// Each callback has its own try, so a non-numeric value or a throwing callback skips only
		// that callback. The value is parsed again for every callback, and the first argument is
		// always 0.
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
					if ((Boolean) listeners.get(callback)) {
						callback.onNumberReceived(0, Integer.parseInt(value));
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Checks only that the device has the BLE feature, not that Bluetooth is currently enabled.
	 */
	public static boolean isBleSupported(Context context) {
		PackageManager packageManager = context.getPackageManager();
		return packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * 获取实例对象
	 *
	 * @return
	 */
	public static ZenroLioService getInstance(Context context) {
		// The application context is used both for the feature check and for building the
		// instance.
		Context actualContext = context.getApplicationContext();
		boolean bleSupported = ZenroLioService.isBleSupported(actualContext);

		if (null == instance) {
			instance = new ZenroLioService(actualContext);
			// On a device without BLE the instance is returned bare: listeners, commandQueue, the
			// handlers and bluetoothAdapter stay null, and every later call gets this same bare
			// instance.
			if (!bleSupported) {
				return instance;
			}

			// Keys are callbacks and values are Boolean flags; the send and notify methods call
			// only callbacks whose flag is true.
			instance.listeners = new ConcurrentHashMap();
			//初始化执行命令仓库
			instance.commandQueue = BleStorage.getInstance(instance.context);
			// On a fresh instance listener has not been assigned yet, so the queue receives null
			// here.
			instance.commandQueue.setListener(instance.listener);
			instance.commandQueue.setListeners(instance.listeners);

			instance.workHandler = new StateHandler(instance);
			instance.mainHandler = new ScanHandler(instance);
			instance.callbackHandler = new RetryHandler(instance);

			final BluetoothManager bluetoothManager = (BluetoothManager) instance.context.getSystemService(Context.BLUETOOTH_SERVICE);
			instance.bluetoothAdapter = bluetoothManager.getAdapter();

			instance.intentFilter = new IntentFilter();
			instance.intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

			// connectState starts at 2 before any connection is attempted.
			instance.connectState = 2;

			// The adapter is enabled on its own thread so getInstance does not wait for it; the
			// background service below is started whether or not the adapter is on yet.
			if (!instance.bluetoothAdapter.isEnabled()) {
				//蓝牙未开启
				new Thread(new EnableAdapterTask(instance)).start();
			}

			//开启后台服务
			instance.context.startService(new Intent(instance.context, BluetoothBoardService.class));
		}

		if (!bleSupported) {
			return instance;
		}

		// For a BLE-capable device reclaim() runs on every call, including the first one that
		// built the instance.
		instance.reclaim();

		return instance;
	}

	public static BleSession getBoardConnection(ZenroLioService service) {
		return service.boardConnection;
	}
}
