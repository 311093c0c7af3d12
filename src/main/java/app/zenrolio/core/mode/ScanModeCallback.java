package app.zenrolio.core.mode;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.dh.zenrolio.object.LEDevice;

import app.zenrolio.command.ZenroLioService;
import app.zenrolio.sdk.callback.LockCallback;

import java.util.List;

/**
 * Scan mode: scans for the boards of the list and, with auto-open on, opens the first one seen;
 * until that board has answered, further sightings are ignored.
 */
public class ScanModeCallback extends ScanCallback implements LockCallback {
	private final Context context;
	private List deviceList;
	private boolean autoOpen;
	private boolean opening;

	public ScanModeCallback(Context context, List deviceList, boolean autoOpen) {
		this.context = context;
		this.deviceList = deviceList;
		this.autoOpen = autoOpen;
	}

	public void setDeviceList(List deviceList) {
		this.deviceList = deviceList;
	}

	public void setAutoOpen(boolean autoOpen) {
		this.autoOpen = autoOpen;
	}

	public void start() {
		BluetoothLeScanner scanner = scanner();
		if (scanner != null) {
			scanner.stopScan(this);
			scanner.startScan(this);
		}
	}

	public void stop() {
		BluetoothLeScanner scanner = scanner();
		if (scanner != null) {
			scanner.stopScan(this);
		}
		opening = false;
	}

	private BluetoothLeScanner scanner() {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager.getAdapter().getBluetoothLeScanner();
	}

	@Override
	public void onScanResult(int callbackType, ScanResult result) {
		LEDevice device = ModeDevices.find(deviceList, result.getDevice().getAddress());
		if (device != null && autoOpen && !opening) {
			opening = true;
			ZenroLioService.getInstance(context).openLock(device, device.getUserId(), 0);
		}
	}

	@Override
	public void onOpenLockResult(int result, int dataType, String[] deviceIds) {
		opening = false;
	}
}
