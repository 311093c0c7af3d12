/*
 * Receives the results of the commands a staged LockCommand sends. Every default is empty, so a
 * result reaches the caller only if the implementer overrides that exact method, and any result
 * without an override is dropped. Each method takes the status first.
 */
package app.zenrolio.sdk.callback;

import java.util.List;

/**
 * Results of the commands a staged LockCommand sends once the board is connected.
 */
public interface CommandResultCallback {
	default void onSimpleCommandResult(int result, String secInSystem, String time) {
	}

	default void onSimpleCommandDetailResult(int result, String secInSystem, String time, String extra, String extra1, String extra2) {
	}

	/**
	 * values is a list of strings and is separate from value. Nothing here ties how many entries
	 * it holds to value.
	 */
	default void onCommandWithCodeResult(int result, int lockResult, int value, List<String> values) {
	}

	default void onCommandWithRangeResult(int result) {
	}

	default void onExtendedCommandResult(int result) {
	}

	default void onCommandWithTextResult(int result) {
	}

	default void onCommandWithListResult(int result) {
	}

	default void onQueryCommandResult(int result, String status) {
	}

	default void onQueryWithCodeResult(int result, int lockResult, int value, List<String> values) {
	}

	default void onQueryWithListResult(int result) {
	}
}
