/*
 * Drives a BLE door lock over GATT. connect starts connectGatt, and the static on* handlers, which
 * take the lock as their first argument, move connState from 1 through 3 and 4 to 5 as the
 * connection comes up and services are found. Door commands go out as asynchronous writes whose
 * results come back as notifications and leave the class as Intent broadcasts carrying a status
 * number. Firmware programming runs synchronously instead: each write sets busy and polls until a
 * handler clears it, so only one request is in flight at a time.
 */
package app.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import app.log.Logger;

import door.ble.BleController;
import door.ble.BleGattCallback;
import door.ble.FirmwareHeader;
import door.ble.MainThreadHandler;
import door.ble.WorkerHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

/**
 * BLE door lock controller (protocol V1) with OAD firmware update.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class BleDoorLockV1 implements BleController {
 
	/**
	 * Services are found by comparing these UUIDs with each discovered service in
	 * onServicesDiscovered; the OAD and connection-control ones are only looked at when
	 * oadScanEnabled is set.
	 */
	public static final UUID OAD_SERVICE_UUID 		= UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final UUID CONN_CONTROL_SERVICE_UUID = UUID.fromString("0000ccc0-0000-1000-8000-00805f9b34fb");
    public static final UUID DOOR_SERVICE_UUID  	= UUID.fromString("00002560-0000-1000-8000-00805f9b34fb");
    
    /**
     * Descriptor that enableIdentifyNotify writes with ENABLE_NOTIFICATION_VALUE to turn on
     * identify notifications on the remote side.
     */
    public static final UUID DESCRIPTOR_CCCD_UUID 	= UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Progress of one programFirmware run. All four counters are reset to zero before the identify
     * write, and byteOffset equals blockIndex times 16 while blocks are written.
     */
    private final class ProgrammingState {
        public int attempts = 0;
        public int byteOffset = 0;
        public short blockIndex = 0;
        public short blockCount = 0;
    }

    public BluetoothManager bluetoothManager = null;
    public BluetoothAdapter bluetoothAdapter = null;
    public BluetoothGatt 	 gatt = null;
    
    public BluetoothGattService 		 oadService = null;
    public BluetoothGattService 		 connCtrlService = null;
    public BluetoothGattCharacteristic  connCtrlChar = null;
    public BluetoothGattCharacteristic  openDoorChar = null;
    public BluetoothGattCharacteristic  paramChar = null;
    public BluetoothGattCharacteristic  commandChar = null;
    public BluetoothGattCharacteristic  notifyChar = null;
    public BluetoothGattCharacteristic  extraChar = null;
    
    public BluetoothGattCharacteristic  oadIdentifyChar = null;
    public BluetoothGattCharacteristic  oadBlockChar = null;
    public BluetoothGattCharacteristic  connReqChar = null;
    
    // 0: idle, 1: connecting, 3: gatt connected, 4: discovering services, 5: connected, 6: opening
    public int  connState = 0;
    /**
     * Counts back-to-back failed connection attempts in onConnectionStateChange. At most two
     * retries are scheduled, and any other connection event resets it to zero.
     */
    public int  retryCount = 0;
    /**
     * Set before each synchronous GATT request and cleared by the read, write and change handlers,
     * closeGatt, clearBusy or resetBusy; volatile so that waitIdle's polling loop sees a clear
     * made on another thread.
     */
    public volatile boolean busy = false;
    public boolean oadScanEnabled = false; // 是否检测OAD服务.
    /**
     * Remembered from the last connect call and returned by getRefreshGatt.
     */
    public boolean refreshGatt = false;
    public String  address;
    public Context context;
    public Handler mainHandler;
    public HandlerThread workerThread;
    public Handler workerHandler;

    /**
     * Firmware programming.
     */
    public ProgrammingState progress = new ProgrammingState();
    /**
     * Allocated once at 512 KiB by loadFirmwareFile and reused across updates. Block data is
     * copied from offset 0, so the header bytes also go out in block 0.
     */
    public byte[] firmwareBuffer;
    public FirmwareHeader firmwareHeader = new FirmwareHeader();
    public boolean programming = false;
    /**
     * Reused for every block: two bytes of block index, low byte first, followed by 16 data bytes.
     */
    public final byte[] blockBuffer = new byte[18];

    public BluetoothGattCallback gattCallback = new BleGattCallback(this);
    
    /**
     * Looks up the adapter once. The main-thread handler and a worker handler on a newly started
     * HandlerThread are both built around this instance.
     */
    public BleDoorLockV1(Context ctxt) {
        context = ctxt;
        bluetoothManager = (BluetoothManager) ctxt.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        mainHandler = new MainThreadHandler(this, Looper.getMainLooper());
        workerThread = new HandlerThread("Door BLE V1");
        workerThread.start();
        workerHandler = new WorkerHandler(this, workerThread.getLooper());
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. 
     */
    @Override
    public final void disconnect() {
        // connState drops to 0 at once, before the link is down. gatt.disconnect only starts the
        // teardown; when the non-connected state arrives, onConnectionStateChange calls closeGatt.
        connState = 0;
        if (gatt == null) {
            Logger.tag("BleImplV1x").i("already disconnected to Bluetooth Device");
            return;
        }

        Logger.tag("BleImplV1x").i("disconnecting to Bluetooth Device");
        gatt.disconnect();
    }

    /**
     * Update firmware.
     */
    public static boolean startFirmwareUpdate(BleDoorLockV1 lock, String firmwareFile) {
        // Runs programFirmware on the caller's thread, which stays blocked until programming ends
        // because the block loop sleeps and polls.
        return lock.programFirmware(firmwareFile);
    }
    
    /**
     * Refreshes the gatt services cache of the remote device.
     * @param gatt
     * @return result of the refresh call, false on error.
     */
    public static boolean refreshGattCache(BluetoothGatt gatt) {
        Logger.tag("BleImplV1x").d("refresh gatt services.");
        boolean ret = false;
        /*
         * try to clear gatt cache via reflection.
         */
        try {
        	// refresh is a hidden BluetoothGatt method, so it is reached by reflection. If it does
        	// not exist, getMethod throws, the catch logs it and false is returned.
        	final Method refresh = gatt.getClass().getMethod("refresh");
        	if(refresh != null) {
        		ret = (Boolean) refresh.invoke(gatt);
        	}
        } catch (Exception e) {
            Logger.tag("BleImplV1x").e("An exception occurred while refreshing device");
        }
        
        return ret;
	}

	/**
     * Issues a GATT server write characteristic request and waits until idle. 
     * @param characteristic
     * @return t/f
     */
    private boolean writeCharacteristicChecked(BluetoothGattCharacteristic characteristic) {
    	// Refuses while another synchronous request is still waiting, so at most one is in flight.
    	// busy is set before the write so a fast callback cannot clear it before waitIdle starts
    	// polling.
    	if(false == checkGattReady()) {
    		return false;
    	}    	
    	busy = true;
		if(!gatt.writeCharacteristic(characteristic)) {
			// The request was never queued, so no callback will clear busy; it is cleared here
			// instead.
			busy = false;
			Logger.tag("BleImplV1x").e("write characteristic fail...");
			return false;
		}   
		
		// On timeout waitIdle has already reset busy, so the next write is not refused.
		if(false == waitIdle()) {
			Logger.tag("BleImplV1x").e("waitIdle fail..");
			return false;
		}
		return true;
    }

    /**
     * Wraps one byte in a new array and sends it through writeCharacteristicChecked, so it blocks
     * until the write callback arrives or the one-second wait runs out.
     */
    private boolean writeSingleByte(BluetoothGattCharacteristic bgc, byte b) {
        byte[] a = new byte[1];
        a[0] = b;
        bgc.setValue(a);
        return writeCharacteristicChecked(bgc);
    }

    /**
     * 检查蓝牙连接状态. 
     * @return boolean
     */
    private boolean checkConnected() {
    	if (gatt == null) {
            Logger.tag("BleImplV1x").d("Gatt null.");
            return false;
        } 
        // Only state 5 counts as connected. While connecting (1 to 4) and while an open command is
        // pending (6), every command method returns false here.
        if (connState != 5) {
            Logger.tag("BleImplV1x").d("Not connect. current state: " + connState);
            return false;
        } 
        return true;
    }
    
    /**
     * Writes a parameter to the characteristic selected by tag.
     * 
     * @param tag
     * @param value
     */
    @Override
    public final boolean setParam(int tag, String value) {
    	// Unlike the firmware path, these writes neither set busy nor wait. true only means the
    	// request was queued; the outcome arrives later through onCharacteristicWrite or a
    	// notification.
    	if (!checkConnected()) 	{
            return false;
        }
    	
    	boolean ret = false;
    	switch(tag) {
    	case 4: // set pairing commands.
    		if(connCtrlChar != null) {
                connCtrlChar.setValue(new byte[] {(byte)0x55});
                ret = gatt.writeCharacteristic(connCtrlChar);
            }
    		break;
    	case 1: // Set key.
    		if(paramChar != null) {
    			byte[] bytes = new byte[1];
    			// value must be a decimal integer string, or Integer.valueOf throws
    			// NumberFormatException. Only its low 8 bits are sent, so "300" (0x12C) becomes
    			// the byte 0x2C.
    			bytes[0] = (byte) Integer.valueOf(value).intValue();
    			paramChar.setValue(bytes);
    			ret = gatt.writeCharacteristic(paramChar);
    		}
    	    break;
    	case 2:
            if(commandChar != null) {
                try {
					// ISO-8859-1 maps each char from 0 to 255 to one byte, so the string is sent
					// as raw bytes.
					commandChar.setValue(value.getBytes("ISO-8859-1"));
					ret = gatt.writeCharacteristic(commandChar);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }
    		break;
    	case 3:
            if(extraChar != null) {
            	try {
					extraChar.setValue(value.getBytes("ISO-8859-1"));
					ret = gatt.writeCharacteristic(extraChar);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }    		
    		break;
    	}

    	// An unknown tag leaves ret false, as does a missing characteristic or a refused write.
    	if(!ret) {
    		Logger.tag("BleImplV1x").i("set param fail. " + tag);
    	}
    	
    	return ret;
	}
    
    @Override
    public final boolean setParamBytes(int tag, byte[] value) {
        if(!checkConnected()) {
            return false;
        }
        
        boolean ret = false;
        switch(tag) {
            // Only tag 9 is handled. The payload gets one 0xFE byte in front, so {0x01, 0x02} is
            // written as {0xFE, 0x01, 0x02}.
            case 9:
                if(paramChar != null) {
                    final byte[] array = new byte[value.length + 1];
                    array[0] = (byte) 0xFE; // prefix
                    System.arraycopy(value, 0, array, 1, value.length);
                    paramChar.setValue(array);
                    ret = gatt.writeCharacteristic(paramChar);
                }
                break;
        }
        if(!ret) {
            Logger.tag("BleImplV1x").i("set param fail. " + tag);
        }
        return ret;
	}

    /**
     * Writes the key data to the open-door characteristic.
     */
    @Override
    public final boolean openDoor(String data) {  
    	// Needs state 5. Once the write is queued the state becomes 6, and onCharacteristicChanged
    	// sets it back to 5 only when notifyChar reports one of its known result codes.
    	if (!checkConnected()) {
            return false;
        }
    	if(TextUtils.isEmpty(data)) {
    		Logger.tag("BleImplV1x").e("Invalid key. " + data);
    		return false;
    	}
        if(connState == 6) {
        	Logger.tag("BleImplV1x").d("already opening.");
        	return true;
        }
    	if(connState != 5) {
    		Logger.tag("BleImplV1x").e("open failed. current state: " + connState);
    		return false;
    	}
		if(openDoorChar == null) {
			Logger.tag("BleImplV1x").e("open failed. Characteristic null!");
			return false;
		}
		try {
			openDoorChar.setValue(data.getBytes("ISO-8859-1"));
		} catch (Exception e) {
			Logger.tag("BleImplV1x").e("getBytes ISO-8859-1 error");
			return false;
		}
		
		if(gatt.writeCharacteristic(openDoorChar)) {
			connState = 6;
			return true;
		} else {
			Logger.tag("BleImplV1x").d("Open door command ret = false");
			return false;
		}
    }

    /**
     * connect to the BLE device specified by device address. 
     * This is an asynchronous operation, actually connect Gatt asynchronously. 
     * @return false if we cannot even start the connection.
     * @param address address of bluetooth device.
     * @param refresh when true, the gatt cache is refreshed after connectGatt.
     */
	@Override
    public final boolean connect(final String address, final boolean refresh) {
		// checkBluetoothAddress only accepts upper-case hex in AA:BB:CC:DD:EE:FF form, so
		// lower-case addresses are rejected here.
		if (!BluetoothAdapter.checkBluetoothAddress(address)) {
			Logger.tag("BleImplV1x").e("connect MAC error. " + address);
			return false;
		}
		
		// Stored even while a connection is already in progress, so getAddress and getRefreshGatt
		// report the latest request.
		this.address = address;
		this.refreshGatt = refresh; 

		// already connected or connecting
		if(this.connState != 0) {
			Logger.tag("BleImplV1x").i("already connected. current state: " + connState);
			return true;
		}

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logger.tag("BleImplV1x").e("BluetoothDevice not found.");
            return false;
        }

        // A gatt left over from an earlier session is closed first, which also clears busy and
        // every characteristic reference before the new connection.
        if(gatt != null) {
            Logger.tag("BleImplV1x").d("Ble gatt not close gracefully.");
            closeGatt();
        }

        // autoConnect false asks for a direct connection; the result arrives asynchronously in
        // onConnectionStateChange.
        gatt = device.connectGatt(context, false, gattCallback);
        if(gatt == null) {
        	Logger.tag("BleImplV1x").e("connecting to BluetoothDevice error");
        	return false;
        }

        if(refresh) {
            refreshGattCache(gatt);
        }

        Logger.tag("BleImplV1x").d("connecting to Bluetooth Device. " + address);
        // State 1 lets onConnectionStateChange recognise a failed first attempt and schedule a
        // retry.
        connState = 1;
        return true;
    }

    /**
     * Polls busy every 10 ms for at most 99 rounds, about one second. Returns true as soon as a
     * callback has cleared busy, and false if busy is still set when the rounds run out; it then
     * clears busy, so later writes are not refused. An interrupt only cuts one sleep short.
     */
    private boolean waitIdle() {
    	// The pre-decrement runs rounds with i from 99 down to 1. If busy is still set after the
    	// last sleep, i reaches 0 without busy being read again, so a callback arriving in that
    	// final 10 ms still counts as a timeout.
    	int i = 100;
        while (--i > 0 && busy) {
            try {
            	Thread.sleep(10);
            } catch (InterruptedException e) {
            	e.printStackTrace();
            }
        }
        if(i == 0) busy = false;
        return i > 0;
	}

    /**
     *  使能OAD service 的通知.
     * @return true if notification was enabled and the identify writes succeeded.
     */
    public static boolean enableIdentifyNotify(BleDoorLockV1 lock) {
    	// Each step runs only if all earlier ones succeeded: local notification, the CCCD write
    	// with busy set, waiting for it to finish, then writes of 0 and then 1 to the identify
    	// characteristic. Notifications from that characteristic become a firmware version
    	// broadcast in onCharacteristicChanged.
    	boolean success = false;
    	if(lock.gatt == null || lock.oadIdentifyChar == null) {
    		Logger.tag("BleImplV1x").e("Gatt or Identify characteristic null. ");
    		return false;
    	}
    	
    	success = lock.checkGattReady();
    	
        if(success) {
        	success = lock.gatt.setCharacteristicNotification(lock.oadIdentifyChar, true); 
        }
        if(success) {
        	 BluetoothGattDescriptor desc = lock.oadIdentifyChar.getDescriptor(DESCRIPTOR_CCCD_UUID);
             if (desc != null) {
            	 success = desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            	 if(success) {
            		 lock.busy = true;
            		 success = lock.gatt.writeDescriptor(desc);
            		 // No callback will come for a refused descriptor write, so busy is cleared
            		 // here.
            		 if(!success) lock.busy = false;
            	 }
             }
             else {
            	 success = false;
             }
        }
        
        if(success) {
            // Succeeds only if something clears busy within about a second: one of the handlers
            // here, or clearBusy or resetBusy.
            success = lock.waitIdle();
        }
        
        if(success) {
        	 // Write 0 to OAD Image Identify.
        	 success = lock.writeSingleByte(lock.oadIdentifyChar, (byte) 0);
        }
        
        if(success) {
        	 // Write 1 to OAD Image Identify.
            success = lock.writeSingleByte(lock.oadIdentifyChar, (byte) 1);
       }
        
        return success;
    }

    /**
     * Start firmware file programing.
     * @param firmwareFile
     * @return
     */
    private boolean programFirmware(String firmwareFile) {
        boolean ret = false;
		// These characteristics are only looked up during discovery when oadScanEnabled is set; if
		// any is missing, status 2 is broadcast at once and false is returned.
		if (gatt == null || connReqChar == null || oadBlockChar == null || connCtrlChar == null) {
			Logger.tag("BleImplV1x").e("Gatt or characteristic null.");
			// Status values on the progress broadcast: 0 progress, 1 all blocks written, 2
			// failure, 3 the file was missing, unreadable or shorter than one block.
			Intent i = new Intent("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
			i.putExtra("lope.door.EXTRA_STATUS", 2);
			this.context.sendBroadcast(i);
		} else {
			// The file is loaded and the connection parameters are written before any counter is
			// reset. A failed load gives status 3 and failed parameter writes give status 2.
			if (loadFirmwareFile(firmwareFile)) {
				if (setConnectionParameters()) {
					progress.byteOffset = 0;
					progress.blockIndex = 0;
					progress.attempts = 0;
					progress.blockCount = 0;
					// Taking length as 4-byte words, as onCharacteristicChanged does when it
					// shifts it left by 2, and 16 data bytes per block, the block count is
					// length / 4. For example, length 0x1000 is 16384 bytes and 1024 blocks.
					progress.blockCount = (short) (firmwareHeader.length / 4);

					// Identify payload: bytes 0-1 hold the version and bytes 2-3 hold length,
					// both low byte first, and bytes 4-7 hold the image id. Bytes 8-11 stay zero.
					final byte[] b = new byte[12];
					b[0] = (byte) (firmwareHeader.version & 0xFF);
					b[1] = (byte) (firmwareHeader.version >> 8);
					b[2] = (byte) (firmwareHeader.length & 0xFF);
					b[3] = (byte) (firmwareHeader.length >> 8);
					System.arraycopy(firmwareHeader.imageId, 0, b, 4, 4);

					oadIdentifyChar.setValue(b);
					// The 12-byte identify write must complete before the first block is sent; if
					// it fails, no block is written and status 2 is broadcast.
					boolean writeOk = writeCharacteristicChecked(oadIdentifyChar);
					if (!writeOk) {
						Logger.tag("BleImplV1x").e("startProgramming writeCharacteristic mCharIdentify fail..");
					} else {
						programming = true;
						writeOk = true;
					}

					if (writeOk) {
						// Program the image block by block.
						while (programming) {
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Up to 4 blocks per pass, then a short pause.
							for (int k = 0; (k < 4) & programming; ++k) {
								boolean blockWritten = false;
								if (programming) {
									// Block number
									blockBuffer[0] = (byte) (progress.blockIndex & 0xFF);
									blockBuffer[1] = (byte) (progress.blockIndex >> 8);

									// Block data
									System.arraycopy(firmwareBuffer, progress.byteOffset, blockBuffer, 2, 16);

									oadBlockChar.setValue(blockBuffer);
									blockWritten = writeCharacteristicChecked(oadBlockChar);
									if (blockWritten) {
										++progress.blockIndex;
										progress.byteOffset += 16;
										// With 1024 blocks, block 100 reports 100 * 100 / 1024 = 9
										// percent. blockCount is at least 1 because
										// loadFirmwareFile rejects a length below 4, so the
										// division is never by zero.
										if (progress.blockIndex % 100 == 0) {
											// Update UI
											Intent i = new Intent("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
											i.putExtra("lope.door.EXTRA_STATUS", 0);
											i.putExtra("lope.door.EXTRA_PROGRESS", progress.blockIndex * 100 / progress.blockCount);
											this.context.sendBroadcast(i);
										}
									} else {
										Logger.tag("BleImplV1x").e("programBlock writeCharacteristic mCharBlock fail..");
									}
								}
								// A failed block write ends programming at once, with no second
								// try of that block.
								if (!blockWritten || progress.blockIndex >= progress.blockCount) {
									// write failed or all blocks written.
									programming = false;
								}
							}
						}

						Intent i = new Intent("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
						// ret is true once the block loop has run, even if it ended early; only
						// the status extra, 1 or 2, tells a finished image from a partial one.
						i.putExtra("lope.door.EXTRA_STATUS", progress.blockIndex >= progress.blockCount ? 1 : 2);
						i.putExtra("lope.door.EXTRA_PROGRESS", progress.blockIndex * 100 / progress.blockCount);
						this.context.sendBroadcast(i);
						Logger.tag("BleImplV1x").d("Programming result: " + progress.blockIndex + " | " + progress.blockCount);
						ret = true;
					} else {
						Intent i = new Intent("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
						i.putExtra("lope.door.EXTRA_STATUS", 2);
						this.context.sendBroadcast(i);
					}
				} else {
					Intent i = new Intent("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
					i.putExtra("lope.door.EXTRA_STATUS", 2);
					this.context.sendBroadcast(i);
				}
			} else {
				Intent i = new Intent("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
				i.putExtra("lope.door.EXTRA_STATUS", 3);
				this.context.sendBroadcast(i);
			}
		}
        return ret;
    }

    /**
     * Handles notifications from the notify and OAD identify characteristics.
     * @param lock
     * @param characteristic 
     */
    public static void onCharacteristicChanged(BleDoorLockV1 lock, BluetoothGattCharacteristic characteristic) {
    	Logger.tag("BleImplV1x").d("onCharacteristicChanged " + characteristic.getUuid().toString());
    	// Every notification clears busy, whichever characteristic it came from.
    	lock.busy = false;
    	int retState = 0;
    	// Result codes from notifyChar become status numbers on the status broadcast. An unknown
    	// code returns with no broadcast and leaves connState at 6 if an open was pending.
    	if(characteristic == lock.notifyChar) {
    		final int retValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        	switch(retValue) {
        	case 0x55: // operate correctly.
        		Logger.tag("BleImplV1x").i("open door ok in notify");
        		retState = 7;
        		break;
        	case 0x5f: // open door password error.
        		Logger.tag("BleImplV1x").i("open door password error in notify");
        		retState = 8;
        		break;
        	case 0x65:
        		Logger.tag("BleImplV1x").i("set key ok in notify");
        		retState = 24;
        		break;
        	case 0x6a:
        		Logger.tag("BleImplV1x").i("set key error in notify");
        		retState = 25;
        		break;
        	case 0x75:
        		Logger.tag("BleImplV1x").i("set password ok in notify");
        		retState = 26;
        		break;
        	case 0x7a:
        		Logger.tag("BleImplV1x").i("set password error in notify");
        		retState = 27;
        		break;
        	default:
        		return;
        	}
        	// a result ends the opening state (6), so later commands are taken again
        	if(lock.connState == 6) lock.connState = 5;
        	lock.broadcastStatus("lope.door.ACTION_BLE_RET_STATUS", retState);
    	}
    	else if(characteristic == lock.oadIdentifyChar) {
    		// Needs at least four bytes. Bytes 0-1 and 2-3 are each combined low byte first, as in
    		// loadFirmwareFile.
    		final byte[] value = characteristic.getValue();
    		final short version = combineBytes(value[1], value[0]);
    		final int length = combineBytes(value[3], value[2]) & 0xFFFF;
    		
            // The version's low bit selects type 2 (set) or 1, the remaining bits are the version,
            // and size counts 4-byte words. Version 0x0007 gives version 3 and type 2, and
            // length 0x2000 gives 32768.
            final int fwVersion = (version >> 1);
            final int fwType = (version & 1) == 1 ? 2 : 1;
            final int fwSize = (length << 2);
    		final Intent it = new Intent("lope.door.ACTION_FIRMWARE_VERSION");
    		it.putExtra("lope.door.EXTRA_FW_VERSION", fwVersion);
    		it.putExtra("lope.door.EXTRA_FW_TYPE", fwType);
    		it.putExtra("lope.door.EXTRA_FW_SIZE", fwSize);
    		lock.context.sendBroadcast(it);
    	}
	}

    /**
     * Result of a characteristic read.
     * @param lock
     * @param characteristic
     * @param status 
     */
    public static void onCharacteristicRead(BleDoorLockV1 lock, BluetoothGattCharacteristic characteristic, int status) {
    	Logger.tag("BleImplV1x").d("onCharacteristicRead " + status);
    	// Only a successful read of paramChar is reported, as status 22 with the byte value in the
    	// data extra; any other read only clears busy.
    	lock.busy = false;
        if (characteristic == lock.paramChar) {
            if(status == BluetoothGatt.GATT_SUCCESS) {
                final int data = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                Logger.tag("BleImplV1x").d("read char2 = " + data);
                Intent it = new Intent("lope.door.ACTION_BLE_RET_STATUS");
                it.putExtra("lope.door.EXTRA_STATUS", 22);
                it.putExtra("lope.door.EXTRA_DATA", data);
                lock.context.sendBroadcast(it);
            }
        }
    }

    /**
     *  Result of a characteristic write.
     * @param lock
     * @param characteristic
     * @param status 
     */
    public static void onCharacteristicWrite(BleDoorLockV1 lock, BluetoothGattCharacteristic characteristic, int status) {
    	// Clearing busy here lets waitIdle in writeCharacteristicChecked return true for a
    	// finished write. A successful paramChar write is reported as status 20; connCtrlChar
    	// writes are only logged.
    	lock.busy = false;
        if (characteristic == lock.paramChar) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
            	Logger.tag("BleImplV1x").d("onCharacteristicWrite char2 success");
            	lock.broadcastStatus("lope.door.ACTION_BLE_RET_STATUS", 20);
            }
        }
        else if(characteristic == lock.connCtrlChar) {
        	if(status == BluetoothGatt.GATT_SUCCESS) {
        		Logger.tag("BleImplV1x").d("onCharacteristicWrite cc_service_char3 success");
        	}
        }
	}

    /**
     * Handles GATT connection state changes.
     * 
     * @param lock
     * @param status
     * @param newState
     */
	public static void onConnectionStateChange(BleDoorLockV1 lock, int status, int newState) {
    	// A callback with no gatt only resets the state.
    	if(lock.gatt == null) {
    		Logger.tag("BleImplV1x").e("mBluetoothGatt not created!");
    		lock.connState = 0;
    		return;
    	}
    	
    	// Retries only while the first connect is pending (state 1), with a failure status and no
    	// connection, and at most twice. Message 1007 goes to the main-thread handler after 2
    	// seconds, and removeMessages keeps only one pending.
    	if(lock.connState == 1 
        	&& lock.retryCount < 2
        	&& status != BluetoothGatt.GATT_SUCCESS
        	&& newState != BluetoothProfile.STATE_CONNECTED) {
        	
    		Logger.tag("BleImplV1x").d("connect abnormal. status: " + status + ", state: " + newState + ", retry: " + lock.retryCount);
    		++lock.retryCount;
    		lock.connState = 0;
            // retry connecting later
            lock.mainHandler.removeMessages(1007);
            lock.mainHandler.sendEmptyMessageDelayed(1007, 2000);
            return;
        }
    	// Any other event ends the retry sequence, so a later failure starts again with two
    	// retries.
    	lock.retryCount = 0;
    	
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Keeps a second connected event from starting another discovery while one is running.
            if(lock.connState == 4) { 
            	Logger.tag("BleImplV1x").d("already discovering.");
            	return;
            }
            lock.connState = 3;
            if(lock.gatt.discoverServices()) {
            	lock.connState = 4;
            } else {
            	// If discovery cannot start, the link is dropped; the disconnect event that
            	// follows closes gatt.
            	lock.disconnect();
            	Logger.tag("BleImplV1x").e("start discoverServices error!");
            }
        } 
        else {
            // Any state other than connected, disconnecting included, closes gatt and broadcasts
            // status 0.
            lock.connState = 0;
            lock.closeGatt();
            Logger.tag("BleImplV1x").d("Disconnected from GATT server.");
            lock.broadcastStatus("lope.door.ACTION_BLE_RET_STATUS", 0);
        }
		
	}

	/**
     * New services discovered.
     * @param lock
     * @param status 
     */
    public static void onServicesDiscovered(BleDoorLockV1 lock, int status) {
    	if (status == BluetoothGatt.GATT_SUCCESS) {
        	Logger.tag("BleImplV1x").i("Discover server success.");
        	boolean ready = true;
            List<BluetoothGattService> gattServices = lock.gatt.getServices();
            if(gattServices == null) {
				Logger.tag("BleImplV1x").e("No Gatt Service detected.");
				ready = false;
			}
            else {
            	for(BluetoothGattService gattService:gattServices) {
    				// Door characteristics are matched by UUID string. The OAD and
    				// connection-control characteristics further down are taken by their position
    				// in the service's list.
    				if(gattService.getUuid().equals(DOOR_SERVICE_UUID)) {
    					
    					List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
    					
    					for(BluetoothGattCharacteristic ch: gattCharacteristics
    					) {
    						String uuid = ch.getUuid().toString();
    						if(uuid.equals("00002561-0000-1000-8000-00805f9b34fb")) {
    							Logger.tag("BleImplV1x").d("found characteristic char1");
    							lock.openDoorChar = ch;
    						}
    						else if(uuid.equals("00002562-0000-1000-8000-00805f9b34fb")) {
    							Logger.tag("BleImplV1x").d("found characteristic char2");
    							lock.paramChar = ch;
    						}
    						else if(uuid.equals("00002563-0000-1000-8000-00805f9b34fb")) {
    							Logger.tag("BleImplV1x").d("found characteristic char3");
    							lock.commandChar = ch;
    						}
    						else if(uuid.equals("00002564-0000-1000-8000-00805f9b34fb")) {
    							Logger.tag("BleImplV1x").d("found characteristic char4");
    							lock.notifyChar = ch;
    							// Turns on local delivery of notifyChar changes to the GATT
    							// callback.
    							lock.gatt.setCharacteristicNotification(lock.notifyChar, true);
    						}
    						else if(uuid.equals("00002565-0000-1000-8000-00805f9b34fb")) {
    							Logger.tag("BleImplV1x").d("found characteristic char5");
    							lock.extraChar = ch;
    						}
    					}
    				}
    			
    				// These lookups only run if oadScanEnabled was set before discovery; without
    				// them programFirmware fails its null check.
    				if (lock.oadScanEnabled) {
    					if(gattService.getUuid().equals(OAD_SERVICE_UUID)) {
        					Logger.tag("BleImplV1x").d("found oad service on devices");
        					lock.oadService = gattService;
        					List<BluetoothGattCharacteristic> cts = lock.oadService.getCharacteristics();
        					if(cts == null || cts.size() < 2) {
        						Logger.tag("BleImplV1x").e("not found identify. block characteristics");
        					}
        					else {
        						// Position 0 is used as identify and position 1 as block; blocks
        						// go out as writes without response.
        						lock.oadIdentifyChar = cts.get(0);
        						lock.oadBlockChar = cts.get(1);
        						// 不等待回复.
        						lock.oadBlockChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        					}
        					
        				}
        				else if(gattService.getUuid().equals(CONN_CONTROL_SERVICE_UUID)) {
        					Logger.tag("BleImplV1x").d("found conn-control on devices");
        					lock.connCtrlService = gattService;
        					List<BluetoothGattCharacteristic> cts = lock.connCtrlService.getCharacteristics();
        					if(cts == null || cts.size() < 3) {
        						Logger.tag("BleImplV1x").e("not found conn. cc_service characteristics");
        					}
        					else {
        						// Position 0 is skipped. Position 1 becomes the connection request
        						// characteristic and position 2 the control characteristic.
        						lock.connReqChar = cts.get(1);
        						lock.connCtrlChar = cts.get(2);
        					}
        				}
    				}
            	}
            	// Only the five door characteristics decide readiness. closeGatt nulls them when a
            	// session ends, so they must be found again on each new connection.
            	if(lock.openDoorChar == null 
            			|| lock.paramChar == null 
            			|| lock.commandChar == null
            			|| lock.notifyChar == null
            			|| lock.extraChar == null
            			) {
            		ready = false;
            	}
            }

            if(ready) {
            	// State 5 enables the command methods, and status 3 tells listeners the lock is
            	// ready.
            	lock.connState = 5;
    			lock.broadcastStatus("lope.door.ACTION_BLE_RET_STATUS", 3);// 连接操作成功
            }
            else {
            	Logger.tag("BleImplV1x").e("getGattServices error");
            	lock.disconnect();
            }
        }
    	else {
        	Logger.tag("BleImplV1x").e("onServicesDiscovered error: " + status);
        	lock.disconnect();
        }
	}

	/**
	 * b1 is the high byte and b2 the low byte, so combineBytes(0x12, 0x34) gives 0x1234. The
	 * result is a signed short, so callers mask with 0xFFFF when they need 0 to 65535.
	 */
	public static short combineBytes(byte b1, byte b2) {
		return (short) ((b2 & 0xFF) + (b1 << 8));
	}

	/**
	 * Clearing busy makes a pending waitIdle return true on its next poll.
	 */
	public static void clearBusy(BleDoorLockV1 lock) {
		lock.busy = false;
	}

	public static void resetBusy(BleDoorLockV1 lock) {
		lock.busy = false;
	}

	/**
	 * Needs connCtrlChar and connReqChar to be non-null, as programFirmware checks. It writes 0xFF
	 * to the control characteristic, then the 8-byte request, each waiting for its callback; the
	 * second write is skipped if the first fails.
	 */
	private boolean setConnectionParameters() {
        boolean writeOk = true;
        connCtrlChar.setValue(new byte[] {(byte)0xFF});
        if(writeCharacteristicChecked(connCtrlChar) == false)
        {
            Logger.tag("BleImplV1x").e("setConnectionParameters writeCharacteristic cc_service_char3 fail..");
            writeOk = false;
        }
        if(writeOk) {
            connReqChar.setValue(new byte[] {8, 0, 12, 0, 0, 0, 50, 0});
            if(writeCharacteristicChecked(connReqChar) == false) {
                Logger.tag("BleImplV1x").e("setConnectionParameters writeCharacteristic mCharConnReq fail..");
                writeOk = false;
            }
        }
        return writeOk;
    }

    /**
     * Sends the action with the status as its only extra; receivers tell events apart by the
     * status number.
     */
    private void broadcastStatus(String action, int status) {
    	final Intent it = new Intent(action);
    	it.putExtra("lope.door.EXTRA_STATUS", status);
    	context.sendBroadcast(it);
	}

    /**
     * Loads the firmware file and parses its image header.
     * @return
     */
    private boolean loadFirmwareFile(String fileName) {
    	// A missing file returns false, which programFirmware reports as status 3.
    	final File f = new File(fileName);
    	if(!f.exists()) {
    		return false;
    	}
        
    	if(firmwareBuffer == null) {
    		// 512 KiB holds the largest image the 16-bit length allows: 65535 words, or 262140
    		// bytes.
    		firmwareBuffer = new byte[524288];
    	}

        FileInputStream fin = null;
        try {
			fin = new FileInputStream(f);
			// One read of up to the whole buffer. Bytes past what it returns keep their earlier
			// contents, which are zeros on first use.
			fin.read(firmwareBuffer, 0, firmwareBuffer.length);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally
		{
			if(fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
        
	    // Parse the image header.
	    firmwareHeader.version = combineBytes(firmwareBuffer[5], firmwareBuffer[4]);
	    // The header sits at offsets 4-11: version and length low byte first, then 4 bytes of
	    // image id. length is masked to 0..65535. type is 2 when the version's low bit is set,
	    // otherwise 1, the same mapping used for the identify notification.
	    firmwareHeader.length = combineBytes(firmwareBuffer[7], firmwareBuffer[6]) & 0xFFFF;
	    firmwareHeader.type = (firmwareHeader.version & 1) == 1 ? 2 : 1;
	    // The image id goes into the header's existing array, which programFirmware sends as bytes
	    // 4-7 of the identify payload.
	    System.arraycopy(firmwareBuffer, 8, firmwareHeader.imageId, 0, 4);
	    // an image of less than one block cannot be programmed
	    return firmwareHeader.length >= 4;
    }

    public static String getAddress(BleDoorLockV1 lock) {
		return lock.address;
	}

    public static boolean getRefreshGatt(BleDoorLockV1 lock) {
		return lock.refreshGatt;
	}

	public static Handler getMainHandler(BleDoorLockV1 ctrl) {
    	return ctrl.mainHandler;
    }
    
	/**
	 * Clears busy even when gatt is already null, so a pending wait can end. With a gatt it closes
	 * it and drops every service and characteristic reference, which onServicesDiscovered must
	 * find again.
	 */
	private void closeGatt() {
    	busy = false;
        if (gatt != null) {
        	Logger.tag("BleImplV1x").i("close BluetoothDevice");
        	gatt.close();
        	gatt = null;
        	oadService = null;
            connCtrlService = null;
            connCtrlChar = null;
            openDoorChar = null;
            paramChar = null;
            commandChar = null;
            notifyChar = null;
            extraChar = null;
            oadIdentifyChar = null;
            oadBlockChar = null;
            connReqChar = null;
        }
    }
	
	/**
	 * Called before each synchronous request. A set busy flag means an earlier request's callback
	 * has not arrived yet and its wait has not timed out.
	 */
	private boolean checkGattReady() {
        boolean ret;
        if (bluetoothAdapter == null) {
            Logger.tag("BleImplV1x").e("check Gatt. bt adapter null");
            ret = false;
        } 
        else if (gatt == null) {
        	Logger.tag("BleImplV1x").e("check Gatt.Gatt null");
        	ret = false;
        }
        else if (busy) {
            Logger.tag("BleImplV1x").e("check Gatt. Busy now.");
            ret = false;
        } 
        else {
            ret = true;
        }
        return ret;
    }
}
