package app.zenrolio.core.listener;

/**
 * Results of the board's list, search and interval commands. Every method has an empty default, so
 * a caller implements only the results it wants. A negative result is a failure: -1 no board
 * service, -2 board not connected, -6 no reply in time; 0 is success, 1 a refusal of the board.
 */
public interface BoardCallback {
	default void onSearchResponsed(int result, int users, int cards, int keys, int records, int settings) {
	}

	default void onIntSended(int result) {
	}

	default void onListSended(int result) {
	}

	default void onFilterListSended(int result) {
	}

	default void onAccessListSended(int result) {
	}
}
