package com.dh.zenrolio.object;

/**
 * A lock board as the service knows it: its id, Bluetooth address, password, the user id the app
 * acts for and its type (hex text, 20 for the boards that take configuration).
 */
public class LEDevice {
	private final String deviceId;
	private final String deviceAddr;
	private final String devicePsw;
	private final String userId;
	private final String deviceType;

	public LEDevice(String deviceId, String deviceAddr, String devicePsw, String userId, String deviceType) {
		this.deviceId = deviceId;
		this.deviceAddr = deviceAddr;
		this.devicePsw = devicePsw;
		this.userId = userId;
		this.deviceType = deviceType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceAddr() {
		return deviceAddr;
	}

	public String getDevicePsw() {
		return devicePsw;
	}

	public String getUserId() {
		return userId;
	}

	public String getDeviceType() {
		return deviceType;
	}
}
