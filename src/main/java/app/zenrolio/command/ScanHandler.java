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
		final int t = TIMEOUT;
		switch (msg.what) {
			case 1:
			case 2:
				ZenroLioService.runCleanUp(service);
				break;
			case 3: tell(c -> c.onInfoResult(t, "", "", 0)); break;
			case 4: tell(c -> c.onQueryResult(t, "00000000", 0)); break;
			case 5:
			case 35: tell(c -> c.onInfoResult(t, 0, 0, 0, 0)); break;
			case 6: tell(c -> { c.onPacketResult(t); c.onPayload(t); }); break;
			case 7: tell(c -> c.onUpdateResult(t)); break;
			case 8: tell(c -> c.onChangeResult(t)); break;
			case 9:
			case 10:
			case 13:
			case 14: tell(c -> c.onItemResult(t, 0, new String[0])); break;
			case 11: tell(c -> c.onSettingResult(t)); break;
			case 12:
			case 20: tell(c -> c.onResult(t, 0, new String[0])); break;
			case 15: tell(c -> c.onRangeResult(t, 0, 0, "", 0)); break;
			case 16: tell(c -> { c.onScheduledCommandResult(t); c.onFailure(t); }); break;
			case 17: tell(c -> c.onLabelResult(t)); break;
			case 18: tell(c -> c.onDetailResult(t, 0, 0, 0, 0, 0, 0)); break;
			case 19: tell(c -> c.onDateTimeResult(t)); break;
			case 21:
			case 22: tell(c -> c.onWriteResult(t)); break;
			case 23: tell(c -> c.onError(t)); break;
			case 25: tell(c -> c.onAck(t)); break;
			case 32: tell(c -> { c.onAccessListSended(t); c.onListResult(t); }); break;
			case 34: tell(c -> c.onInfoResult(t)); break;
			case 36:
			case 37: tell(c -> c.onSettingResult(t, 0)); break;
			case 38: tell(c -> c.onStatusResult(t)); break;
			case 39: tell(c -> c.onKeyResult(t)); break;
			case 40: tell(c -> c.onExtendedCommandResult(t)); break;
			case 41: tell(c -> { c.onSimpleCommandResult(t, "", ""); c.onSimpleCommandDetailResult(t, "", "", "", "", ""); }); break;
			case 48: tell(c -> c.onCommandWithCodeResult(t, 0, 0, null)); break;
			case 49: tell(c -> c.onCommandWithListResult(t)); break;
			case 50: tell(c -> c.onCommandWithRangeResult(t)); break;
			case 51: tell(c -> c.onQueryWithCodeResult(t, 0, 0, null)); break;
			case 52: tell(c -> c.onIntSended(t)); break;
			case 53: tell(c -> c.onQueryCommandResult(t, "")); break;
			case 54: tell(c -> c.onCommandWithTextResult(t)); break;
			case 55: tell(c -> c.onAckResult(t)); break;
			case 56: tell(c -> c.onQueryResult(t)); break;
			case 57: tell(c -> c.onQueryWithListResult(t)); break;
			case 64: tell(c -> c.onSearchResponsed(t, 0, 0, 0, 0, 0)); break;
			case 65: tell(c -> c.onListSended(t)); break;
			case 66: tell(c -> c.onDisconnectBack(t)); break;
			case 67: tell(c -> c.onFilterListSended(t)); break;
			default:
				break;
		}
	}

	private void tell(Failure failure) {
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
