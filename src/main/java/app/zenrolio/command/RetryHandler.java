package app.zenrolio.command;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dh.zenrolio.object.LEDevice;

/**
 * The service's callbackHandler: tries again a connection to a board that could not be started.
 */
public class RetryHandler extends Handler {
	static final int RETRY_CONNECT = 1;

	private final ZenroLioService service;

	public RetryHandler(ZenroLioService service) {
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == RETRY_CONNECT) {
			service.connectDevice((LEDevice) msg.obj);
		}
	}
}
