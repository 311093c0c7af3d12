/*
 * Combines the board-status and command-result callbacks with the service's own events into one
 * listener type, so one object can take all of them. The methods fall into three groups:
 * connection and heartbeat events, reports on the direct commands, and the board's replies, where
 * each reply type is part of the method name. Several names are overloaded here and in the parent
 * interfaces. A call reaches an override only when the parameter list matches exactly, so
 * overriding one overload leaves the others empty.
 */
package app.zenrolio.sdk.callback;

import java.util.List;

/**
 * Everything the lock-board service reports to a caller: connection changes, the failures of each
 * command (-1 no board service, -2 board not connected, -6 no reply in time, -10 service not ready,
 * -11 board of another type) and the board's replies (status 0 success, 1 refused, e.g. a wrong
 * password). Every method has an empty default: a caller implements what it wants.
 */
public interface LockCallback extends BoardStatusListener, CommandResultCallback {
	/**
	 * Takes two ints. It is separate from onBoardStateChanged in BoardStatusListener, which also
	 * takes two ints, so overriding one does not cover the other.
	 */
	default void onConnectState(int status, int connected) {
	}

	default void onNumberReceived(int status, int value) {
	}

	default void onHeartbeatFailure(int result) {
	}

	// failures of the direct commands
	default void onOpenResult(int result, int dataType, String[] deviceIds) {
	}

	default void onStatus(int result, int dataType, String[] deviceIds) {
	}

	default void onResult(int result, int dataType, String[] deviceIds) {
	}

	default void onItemResult(int result, int dataType, String[] deviceIds) {
	}

	default void onEvent(int result, int value1, int value2, int value3, int value4) {
	}

	default void onCode(int result, int value) {
	}

	default void onPayload(int result) {
	}

	default void onError(int result) {
	}

	default void onFailure(int result) {
	}

	default void onScheduledCommandResult(int result) {
	}

	default void onDateTimeResult(int result) {
	}

	default void onPacketResult(int result) {
	}

	/**
	 * This is one of three onInfoResult methods, counting BoardStatusListener.onInfoResult(int).
	 * They are separate methods, and each must be overridden on its own.
	 */
	default void onInfoResult(int result, String version, String sdkVersion, int type) {
	}

	/**
	 * Has the same four counts as onResult17 but is a different method, and its empty default does
	 * not call onResult17.
	 */
	default void onInfoResult(int result, int users, int cards, int keys, int records) {
	}

	default void onSettingResult(int result) {
	}

	/**
	 * Overloads onSettingResult(int) by adding a value. A caller must override the one it expects.
	 */
	default void onSettingResult(int result, int value) {
	}

	default void onAckResult(int result) {
	}

	/**
	 * Differs from BoardStatusListener.onQueryResult(int, String, int), which also carries data
	 * and battery.
	 */
	default void onQueryResult(int result) {
	}

	default void onRangeResult(int result, int lockResult, int time, String data, int battery) {
	}

	default void onLabelResult(int result) {
	}

	default void onKeyResult(int result) {
	}

	default void onUpdateResult(int result) {
	}

	default void onChangeResult(int result) {
	}

	default void onValueResult(int result, int value) {
	}

	default void onDetailResult(int result, int lockResult, int time, int systemTime, int event, int status, int battery) {
	}

	default void onWriteResult(int result) {
	}

	// replies of the board, by reply type
	default void onVersionResult(int result, String hardware, String version, int type) {
	}

	default void onOpenLockResult(int result, int dataType, String[] deviceIds) {
	}

	/**
	 * Takes a single deviceId, where onOpenLockResult takes an array.
	 */
	default void onOpenLockStatus(int result, int dataType, String deviceId) {
	}

	default void onResult15(int result, String deviceId, int battery) {
	}

	default void onResult16(int result) {
	}

	default void onResult17(int result, int users, int cards, int keys, int records) {
	}

	/**
	 * Takes the same four counts as onResult17, followed by one more.
	 */
	default void onResult17Ext(int result, int users, int cards, int keys, int records, int profiles) {
	}

	default void onResult18(int result) {
	}

	default void onResult19(int result) {
	}

	default void onResult1A(int result, int value) {
	}

	/**
	 * The reply type comes first, ahead of result. The same is true of onResult43, onResult46 and
	 * onResult7C, while most methods here begin with result.
	 */
	default void onResult22(int respType, int result, int time, String data, int battery) {
	}

	default void onResult23(int result) {
	}

	default void onResult24(int result) {
	}

	default void onResult26(int result) {
	}

	default void onResult27(int result) {
	}

	default void onResult28(int result) {
	}

	/**
	 * Has the same parameter list as onSimpleCommandResult in CommandResultCallback. The empty
	 * default does not forward to it.
	 */
	default void onResult41(int result, String secInSystem, String time) {
	}

	/**
	 * Matches onSimpleCommandDetailResult parameter for parameter, and neither calls the other.
	 */
	default void onResult41Ext(int result, String secInSystem, String time, String extra, String extra1, String extra2) {
	}

	default void onResult42(int result) {
	}

	/**
	 * Has the same shape as onCommandWithCodeResult and onQueryWithCodeResult but leads with the
	 * reply type.
	 */
	default void onResult43(int respType, int result, int value, List<String> values) {
	}

	default void onResult44(int result) {
	}

	default void onResult45(int result) {
	}

	/**
	 * Gives one inner list per record. Nothing here checks that count equals records.size().
	 */
	default void onResult46(int respType, int result, int count, List<List<String>> records) {
	}

	default void onResult47(int result) {
	}

	default void onResult53(int result) {
	}

	/**
	 * Has the same parameters as onQueryCommandResult, and the two are not linked.
	 */
	default void onResult54(int result, String status) {
	}

	default void onResult59(int result) {
	}

	default void onResult6D(int result) {
	}

	/**
	 * Carries five counts after result, one more than onResult17.
	 */
	default void onResult6E(int result, int users, int cards, int keys, int records, int settings) {
	}

	default void onResult6F(int result) {
	}

	default void onResult70(int result) {
	}

	default void onResult71(int result) {
	}

	default void onResult79(int result) {
	}

	/**
	 * Has one more leading int than onDetailResult, the reply type, and otherwise the same
	 * parameters.
	 */
	default void onResult7C(int respType, int result, int time, int systemTime, int event, int status, int battery) {
	}

	default void onResult7D(int result) {
	}

	default void onResult7E(int result) {
	}

	default void onResult7F(int result) {
	}

	default void onResult02(int result) {
	}

	default void onResult07(int result) {
	}

	default void onResult0B(int result) {
	}

	default void onResult85(int result) {
	}
}
