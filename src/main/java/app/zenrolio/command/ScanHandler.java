/*
 * Maps each timeout message code to the failure result of the callback that code belongs to. Every
 * other parameter is filled with neutral placeholders such as 0, empty strings, an empty array or
 * null. Codes 1 and 2 notify no listener and instead run the service's cleanup. All handling runs
 * on the main looper, so listeners are called on the main thread.
 */
package app.zenrolio.command;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.zenrolio.sdk.callback.LockCallback;

import java.util.Map;

/**
 * The service's mainHandler: the timeouts scheduleTimeout arms. A timeout that fires means the
 * board did not answer in time: 1 (connect) and 2 (keep-alive) end the link, every other one ends
 * in the failure callback of the operation that armed it, with TIMEOUT, told to the main listener
 * and every enabled listener. Codes two operations share tell both their callbacks.
 */
public class ScanHandler extends Handler {
	/**
	 * The result a timed-out operation reports.
	 */
	public static final int TIMEOUT = -6;

	/**
	 * Wraps one notification so that tell can replay the same failure on each listener.
	 */
	private interface Failure {
		void tell(LockCallback callback);
	}

	private final ZenroLioService service;

	public ScanHandler(ZenroLioService service) {
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
			case 2:
				ZenroLioService.runCleanUp(service);
				break;
			case 3: tell(c -> c.onInfoResult(TIMEOUT, "", "", 0)); break;
			case 4: tell(c -> c.onQueryResult(TIMEOUT, "00000000", 0)); break;
			case 5:
			case 35: tell(c -> c.onInfoResult(TIMEOUT, 0, 0, 0, 0)); break;
			// Codes 6, 16, 32 and 41 fire two callbacks on each listener, in the order written.
			case 6: tell(c -> { c.onPacketResult(TIMEOUT); c.onPayload(TIMEOUT); }); break;
			case 7: tell(c -> c.onUpdateResult(TIMEOUT)); break;
			case 8: tell(c -> c.onChangeResult(TIMEOUT)); break;
			case 9:
			case 10:
			case 13:
			// These four codes deliver identical arguments, so a listener cannot tell which of
			// them timed out.
			case 14: tell(c -> c.onItemResult(TIMEOUT, 0, new String[0])); break;
			case 11: tell(c -> c.onSettingResult(TIMEOUT)); break;
			case 12:
			case 20: tell(c -> c.onResult(TIMEOUT, 0, new String[0])); break;
			case 15: tell(c -> c.onRangeResult(TIMEOUT, 0, 0, "", 0)); break;
			case 16: tell(c -> { c.onScheduledCommandResult(TIMEOUT); c.onFailure(TIMEOUT); }); break;
			case 17: tell(c -> c.onLabelResult(TIMEOUT)); break;
			case 18: tell(c -> c.onDetailResult(TIMEOUT, 0, 0, 0, 0, 0, 0)); break;
			case 19: tell(c -> c.onDateTimeResult(TIMEOUT)); break;
			case 21:
			case 22: tell(c -> c.onWriteResult(TIMEOUT)); break;
			case 23: tell(c -> c.onError(TIMEOUT)); break;
			case 25: tell(c -> c.onAck(TIMEOUT)); break;
			case 32: tell(c -> { c.onAccessListSended(TIMEOUT); c.onListResult(TIMEOUT); }); break;
			case 34: tell(c -> c.onInfoResult(TIMEOUT)); break;
			case 36:
			case 37: tell(c -> c.onSettingResult(TIMEOUT, 0)); break;
			case 38: tell(c -> c.onStatusResult(TIMEOUT)); break;
			case 39: tell(c -> c.onKeyResult(TIMEOUT)); break;
			case 40: tell(c -> c.onExtendedCommandResult(TIMEOUT)); break;
			case 41: tell(c -> { c.onSimpleCommandResult(TIMEOUT, "", ""); c.onSimpleCommandDetailResult(TIMEOUT, "", "", "", "", ""); }); break;
			case 48: tell(c -> c.onCommandWithCodeResult(TIMEOUT, 0, 0, null)); break;
			case 49: tell(c -> c.onCommandWithListResult(TIMEOUT)); break;
			case 50: tell(c -> c.onCommandWithRangeResult(TIMEOUT)); break;
			case 51: tell(c -> c.onQueryWithCodeResult(TIMEOUT, 0, 0, null)); break;
			case 52: tell(c -> c.onIntSended(TIMEOUT)); break;
			case 53: tell(c -> c.onQueryCommandResult(TIMEOUT, "")); break;
			case 54: tell(c -> c.onCommandWithTextResult(TIMEOUT)); break;
			case 55: tell(c -> c.onAckResult(TIMEOUT)); break;
			case 56: tell(c -> c.onQueryResult(TIMEOUT)); break;
			case 57: tell(c -> c.onQueryWithListResult(TIMEOUT)); break;
			case 64: tell(c -> c.onSearchResponsed(TIMEOUT, 0, 0, 0, 0, 0)); break;
			case 65: tell(c -> c.onListSended(TIMEOUT)); break;
			case 66: tell(c -> c.onDisconnectBack(TIMEOUT)); break;
			case 67: tell(c -> c.onFilterListSended(TIMEOUT)); break;
			// Codes not listed, such as 24, 26 to 31, 33, 42 to 47 and 58 to 63, are dropped
			// without any callback.
			default:
				break;
		}
	}

	private void tell(Failure failure) {
		// The main listener is told first, then each map entry whose value is true, in the map's
		// iteration order. An entry set to false is skipped but stays in the map. A callback
		// registered both ways is told twice.
		LockCallback listener = service.listener;
		if (listener != null) {
			failure.tell(listener);
		}
		for (Map.Entry<LockCallback, Boolean> entry : service.listeners.entrySet()) {
			if (entry.getValue()) {
				failure.tell(entry.getKey());
			}
		}
	}
}
