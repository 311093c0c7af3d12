package app.zenrolio.core.mode;

import android.content.Context;

import com.dh.zenrolio.object.LEDevice;

import app.zenrolio.sdk.callback.LockCallback;

import java.util.List;

/**
 * What the two work modes share: the boards they act on and whether they open them on their own.
 */
public abstract class ModeCallback implements LockCallback {
	protected final Context context;
	protected List deviceList;
	protected boolean autoOpen;

	protected ModeCallback(Context context, List deviceList, boolean autoOpen) {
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

	/**
	 * The board of the list at address, or null.
	 */
	protected LEDevice find(String address) {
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
