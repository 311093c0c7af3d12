package app.zenrolio.sdk.callback;

import app.zenrolio.core.listener.BoardCallback;

/**
 * Connection changes of the board (states 0 disconnected, 1 connecting, 2 connected) and the
 * results of the status commands.
 */
public interface BoardStatusListener extends BoardCallback {
	default void onBoardStateChanged(int status, int state) {
	}

	default void onBoardConnecting(int status) {
	}

	default void onBoardDisconnected(int status, int state) {
	}

	default void onDisconnectBack(int result) {
	}

	default void onQueryResult(int result, String data, int battery) {
	}

	default void onListResult(int result) {
	}

	default void onAck(int result) {
	}

	default void onInfoResult(int result) {
	}

	default void onStatusResult(int result) {
	}
}
