package app.zenrolio.sdk.callback;

/**
 * What the board service hands on: each reply and connection change of the board, and the state
 * of the Bluetooth adapter.
 */
public interface BoardEventListener {
	/**
	 * @param messageType "connDevice" (payload: the connection state), "serviceAction" (payload:
	 *                    what the service did) or "boardData" (a reply of the board)
	 * @param dataType    the reply's type, two hex digits
	 * @param payload     the reply's fields
	 */
	void onDataArrived(String messageType, String dataType, String payload);

	void onBleStateChanged(int state);
}
