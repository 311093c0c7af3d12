package com.dh.zenrolio.imp;

import com.dh.zenrolio.object.LEDevice;

/**
 * Base of the connection objects that hold a board on the app's behalf (a connection, a session).
 */
public abstract class ZenroLioPubCallBackBase {
	protected LEDevice currentDevice;

	protected ZenroLioPubCallBackBase(LEDevice device) {
		this.currentDevice = device;
	}

	/**
	 * The board this object holds, or null.
	 */
	public LEDevice getCurrentDevice() {
		return currentDevice;
	}
}
