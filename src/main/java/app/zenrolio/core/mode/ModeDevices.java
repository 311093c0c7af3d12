package app.zenrolio.core.mode;

import com.dh.zenrolio.object.LEDevice;

import java.util.List;

/**
 * Looks a board up by address in a work mode's device list.
 */
final class ModeDevices {
	private ModeDevices() {
	}

	static LEDevice find(List deviceList, String address) {
		if (deviceList == null || address == null) {
			return null;
		}
		for (Object item : deviceList) {
			if (item instanceof LEDevice && address.equalsIgnoreCase(((LEDevice) item).getDeviceAddr())) {
				return (LEDevice) item;
			}
		}
		return null;
	}
}
