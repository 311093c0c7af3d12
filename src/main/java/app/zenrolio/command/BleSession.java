package app.zenrolio.command;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.dh.zenrolio.object.LEDevice;
import com.dh.zenrolio.service.BluetoothBoardService;

/**
 * The connection connectDevice binds the board service with: once bound, it hands the service to
 * ZenroLioService, which then hears the board's replies, and connects to the board; a connection
 * that cannot be started yet is tried again a second later.
 */
public class BleSession implements ServiceConnection {
	private final ZenroLioService service;
	private final LEDevice device;

	public BleSession(ZenroLioService service, LEDevice device) {
		this.service = service;
		this.device = device;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		BluetoothBoardService boardService = ((BluetoothBoardService.LocalBinder) binder).getService();
		ZenroLioService.setBoardService(service, boardService);
		boardService.setBoardEventListener(service);
		if (!boardService.connect(device.getDeviceAddr())) {
			Handler retry = ZenroLioService.getCallbackHandler(service);
			retry.sendMessageDelayed(retry.obtainMessage(RetryHandler.RETRY_CONNECT, device), 1000);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		ZenroLioService.setBoardService(service, null);
	}
}
