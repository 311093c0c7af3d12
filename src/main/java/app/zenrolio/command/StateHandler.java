package app.zenrolio.command;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dh.zenrolio.service.BluetoothBoardService;

import app.zenrolio.sdk.util.CommandBuilder;

/**
 * The service's workHandler. Message 25 is the keep-alive refresh keepAlive posts: the command
 * queue learns the board's link state, and a connected board gets a keep-alive, whose reply ends
 * the keep-alive timeout.
 */
public class StateHandler extends Handler {
	private final ZenroLioService service;

	public StateHandler(ZenroLioService service) {
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 25) {
			return;
		}
		BluetoothBoardService boardService = ZenroLioService.getBoardService(service);
		int state = boardService == null ? 0 : boardService.getConnectionState();
		ZenroLioService.runApplyState(service, state);
		if (state == 2) {
			boardService.writeCommand(CommandBuilder.buildKeepAlive());
		}
	}
}
