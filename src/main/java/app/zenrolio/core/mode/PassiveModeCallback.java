package app.zenrolio.core.mode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dh.zenrolio.object.LEDevice;

import app.zenrolio.command.ZenroLioService;

import java.util.List;

/**
 * Passive mode: does not scan; when the service gets connected to a board of the list and
 * auto-open is on, it opens that board once per connection, after the command the connection was
 * made for has gone out.
 */
public class PassiveModeCallback extends ModeCallback {
	private boolean opened;

	public PassiveModeCallback(Context context, List deviceList, boolean autoOpen) {
		super(context, deviceList, autoOpen);
	}

	public void stop() {
		opened = false;
	}

	@Override
	public void onBoardStateChanged(int status, int state) {
		if (state != 2) {
			opened = false;
			return;
		}
		final ZenroLioService service = ZenroLioService.getInstance();
		final LEDevice device = service.boardService == null ? null
				: find(service.boardService.getDeviceAddress());
		if (device != null && autoOpen && !opened) {
			opened = true;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					service.openLock(device, device.getUserId(), 0);
				}
			});
		}
	}
}
