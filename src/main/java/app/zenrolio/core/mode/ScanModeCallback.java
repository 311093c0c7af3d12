/*
 * Runs a BLE scan whose callback matches each seen address against the board list, ignoring case,
 * and allows only one open at a time. The opening flag is set on the first match and cleared
 * either by an open result or by stop.
 */
package app.zenrolio.core.mode;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.dh.zenrolio.object.LEDevice;

import app.zenrolio.command.ZenroLioService;

import java.util.List;

/**
 * Scan mode: scans for the boards of the list and, with auto-open on, opens the first one seen;
 * until that board has answered, further sightings are ignored.
 */
public class ScanModeCallback extends ModeCallback {
	private boolean opening;

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			LEDevice device = find(result.getDevice().getAddress());
			if (device != null && autoOpen && !opening) {
				opening = true;
				ZenroLioService.getInstance(context).openLock(device, device.getUserId(), 0);
			}
		}
	};

	public ScanModeCallback(Context context, List deviceList, boolean autoOpen) {
		super(context, deviceList, autoOpen);
	}

	public void start() {
		BluetoothLeScanner scanner = scanner();
		if (scanner != null) {
			// Stopping first lets start be called again without leaving an earlier scan running on
			// the same callback.
			scanner.stopScan(scanCallback);
			scanner.startScan(scanCallback);
		}
	}

	public void stop() {
		BluetoothLeScanner scanner = scanner();
		if (scanner != null) {
			scanner.stopScan(scanCallback);
		}
		opening = false;
	}

	private BluetoothLeScanner scanner() {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		// getBluetoothLeScanner returns null while Bluetooth is off, and start and stop then skip
		// the scanner calls.
		return manager.getAdapter().getBluetoothLeScanner();
	}

	@Override
	public void onOpenLockResult(int result, int dataType, String[] deviceIds) {
		// Any open result, success or failure, lets the next sighting open a board again.
		opening = false;
	}
}
