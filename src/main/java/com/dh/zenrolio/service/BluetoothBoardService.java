/*
 * Link setup runs in a fixed order. connect closes any old link and reports 1. A connected
 * callback starts service discovery. Discovery keeps the command characteristic and turns on
 * notifications for the reply characteristic, and the finished descriptor write, or a missing
 * config descriptor, sets state 2. gatt, commandCharacteristic and connectionState are shared by
 * the caller and the GATT callbacks, and each of the four callbacks first checks that it comes
 * from the current gatt. Both the adapter receiver and report reach the listener by posting to the
 * main looper.
 */
package com.dh.zenrolio.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.zenrolio.sdk.callback.BoardEventListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The Android service that holds the GATT link to a lock board. It connects to the board's
 * address, turns on the board's reply notifications, writes each command to the board's command
 * characteristic and hands every reply, every connection change (0 disconnected, 1 connecting,
 * 2 ready for commands) and Bluetooth turning on or off to its BoardEventListener, on the main
 * thread.
 */
public class BluetoothBoardService extends Service {
	/**
	 * These are the board's service, its command and reply characteristics, and the standard
	 * client characteristic configuration descriptor used to turn notifications on.
	 */
	public static final UUID BOARD_SERVICE = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
	public static final UUID COMMAND_CHARACTERISTIC = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
	public static final UUID REPLY_CHARACTERISTIC = UUID.fromString("0000fee2-0000-1000-8000-00805f9b34fb");
	public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * onBind hands this out so that clients in the same process get the service object itself.
	 */
	public class LocalBinder extends Binder {
		public BluetoothBoardService getService() {
			return BluetoothBoardService.this;
		}
	}

	private final IBinder binder = new LocalBinder();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private BoardEventListener boardEventListener;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic commandCharacteristic;
	private String deviceAddress;
	/**
	 * The state is 0 with no link, 1 while connecting and 2 when ready. writeCommand accepts
	 * commands only in state 2.
	 */
	private int connectionState;

	private final BroadcastReceiver adapterReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// ERROR is used when the extra is missing, and the adapter state is forwarded
			// unchanged.
			final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (boardEventListener != null) {
						boardEventListener.onBleStateChanged(state);
					}
				}
			});
		}
	};

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			// Callbacks from a link that connect() or close() has already replaced are ignored.
			if (g != gatt) {
				return;
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// close() runs before report, so gatt is null and the state is 0 by the time the
				// listener hears 0.
				close();
				report("connDevice", "", "0");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			BluetoothGattService board = g.getService(BOARD_SERVICE);
			if (g != gatt || board == null) {
				return;
			}
			commandCharacteristic = board.getCharacteristic(COMMAND_CHARACTERISTIC);
			BluetoothGattCharacteristic reply = board.getCharacteristic(REPLY_CHARACTERISTIC);
			// Turning notifications on locally only routes them to this callback. The descriptor
			// write below asks the board to send them.
			g.setCharacteristicNotification(reply, true);
			BluetoothGattDescriptor config = reply.getDescriptor(CLIENT_CONFIG);
			report("serviceAction", "", "servicesDiscovered");
			// With no config descriptor there is nothing to write, so the link is made ready at
			// once.
			if (config == null) {
				ready();
				return;
			}
			config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			g.writeDescriptor(config);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			// The link becomes ready only when the notification descriptor write completes,
			// whatever its status, so no command is accepted before replies can arrive.
			if (g == gatt && CLIENT_CONFIG.equals(descriptor.getUuid())) {
				ready();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			// The reply is read as UTF-8 text. Its first two characters are the data type and
			// everything after the third character is the payload, so "ab:xyz" gives type "ab" and
			// payload "xyz". A reply of exactly three characters gives an empty payload, and one
			// shorter than two is dropped.
			String reply = new String(characteristic.getValue(), StandardCharsets.UTF_8);
			if (g != gatt || reply.length() < 2) {
				return;
			}
			report("boardData", reply.substring(0, 2), reply.length() > 3 ? reply.substring(3) : "");
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(adapterReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(adapterReceiver);
		close();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void setBoardEventListener(BoardEventListener boardEventListener) {
		this.boardEventListener = boardEventListener;
	}

	/**
	 * Starts a GATT link to the board at address; false when Bluetooth is off or the address is
	 * missing.
	 */
	public boolean connect(String address) {
		BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		if (adapter == null || !adapter.isEnabled() || address == null) {
			return false;
		}
		// Closing first leaves only one gatt live, so the old link's late callbacks fail the
		// identity check.
		close();
		deviceAddress = address;
		connectionState = 1;
		report("connDevice", "", "1");
		gatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
		// True means the attempt has started, not that the board is connected. Readiness comes
		// later as a report of 2.
		return gatt != null;
	}

	/**
	 * Whether a link to a board is open (being set up or ready).
	 */
	public boolean isConnected() {
		// This is true from connect() until close(), including during discovery, so it does not
		// mean that commands can be written yet.
		return gatt != null;
	}

	public int getConnectionState() {
		return connectionState;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	/**
	 * Writes one command to the board; false when no board is ready.
	 */
	public boolean writeCommand(String command) {
		if (gatt == null || commandCharacteristic == null || connectionState != 2) {
			return false;
		}
		commandCharacteristic.setValue(command.getBytes(StandardCharsets.UTF_8));
		return gatt.writeCharacteristic(commandCharacteristic);
	}

	/**
	 * Ends the link to the board, without a report.
	 */
	public void close() {
		// A second call finds gatt null and only resets the fields.
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
		commandCharacteristic = null;
		connectionState = 0;
	}

	private void ready() {
		connectionState = 2;
		report("connDevice", "", "2");
	}

	/**
	 * The arguments are final so the posted Runnable carries this event's values. If the listener
	 * is cleared before the Runnable runs, the event is dropped.
	 */
	private void report(final String messageType, final String dataType, final String payload) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (boardEventListener != null) {
					boardEventListener.onDataArrived(messageType, dataType, payload);
				}
			}
		});
	}
}
