package com.dh.zenrolio.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.dh.zenrolio.service.BluetoothBoardService;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the lock board, the BLE device BluetoothBoardService talks to (no board here). It
 * offers the board's GATT service (a command characteristic the app writes, a reply characteristic
 * it notifies) and answers each command in the format of CommandBuilder with the reply its type
 * calls for, computed from the command and its own state: password, users, cards, keys, settings,
 * clock, lock state and the records of every opening. A command with a wrong password gets status 1;
 * the status query (operation 13) needs none, and the user command (operation 19) carries the user id
 * where the others carry the password.
 * It answers over Robolectric's shadow GATT: each GATT link an app opens to its address is accepted
 * and served by the board.
 */
public class LockBoardDevice {
	public static final String HARDWARE = "LB-1";
	public static final int BATTERY = 0x5A;

	private final String deviceId;
	private String password;
	private boolean open;
	private boolean normallyOpen;
	private long clockOffset;
	private final long started = System.currentTimeMillis();
	private final Map<String, String> users = new TreeMap<>();
	private final Map<String, String> cards = new TreeMap<>();
	private final Map<String, String> keys = new TreeMap<>();
	private final Map<String, String> settings = new TreeMap<>();
	private final List<String[]> records = new ArrayList<>();

	/**
	 * The reply type of each command type, and of each operation code the staged commands
	 * (A0..AA) carry; what is not listed is a setting the board keeps and answers with 7F.
	 */
	private static final Map<String, String> REPLY = new TreeMap<>();
	private static final Map<Integer, String> OPERATION_REPLY = new TreeMap<>();
	/**
	 * How many fields (id and status included) a reply of each type has at least; 2 if not listed.
	 */
	private static final Map<String, Integer> FIELDS = new TreeMap<>();

	static {
		String[] replies = {"B0 6E", "B1 16", "B2 16", "B3 16", "B4 85", "B5 18", "C0 15", "C1 19", "C2 6F", "C3 23", "C4 21",
				"C5 20", "C6 16", "C7 53", "CA 6D", "CB 1C", "CC 7A", "D0 1A", "D1 53", "D2 0B", "D3 1A", "D4 22", "D5 6D",
				"E0 21", "E1 59", "E2 59", "E3 07", "E4 53", "E5 6D", "E6 1A", "E7 1F", "E8 7C", "E9 44", "EA 17", "EB 45",
				"EC 1B", "EE 1C", "EF 17", "F0 1C", "F1 02"};
		for (String pair : replies) {
			REPLY.put(pair.substring(0, 2), pair.substring(3));
		}
		String[] operations = {"1 1B", "2 1B", "10 1B", "16 1B", "12 1E", "4 1F", "52 30", "13 54", "15 46", "36 41", "38 43",
				"5 24", "7 26", "37 27", "17 28", "19 79", "51 44", "32 45", "44 47", "35 59", "20 70", "23 71", "25 7D",
				"21 7E", "43 18", "11 0B", "34 42"};
		for (String pair : operations) {
			String[] p = pair.split(" ");
			OPERATION_REPLY.put(Integer.parseInt(p[0]), p[1]);
		}
		String[] fields = {"7A 4", "15 3", "17 6", "1A 3", "22 6", "7C 8", "41 4", "43 5", "46 4", "6E 7", "1B 3", "1C 3", "1E 3",
				"1F 3", "20 3", "21 3", "30 3"};
		for (String pair : fields) {
			FIELDS.put(pair.substring(0, 2), Integer.parseInt(pair.substring(3)));
		}
	}

	public LockBoardDevice(String address, String deviceId, String password) {
		this.deviceId = deviceId;
		this.password = password;
		ShadowBluetoothDevice device = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
		device.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(final BluetoothGatt gatt) {
				ShadowBluetoothGatt shadow = Shadow.extract(gatt);
				BluetoothGattService service = gattService();
				shadow.addDiscoverableService(service);
				shadow.allowCharacteristicNotification(service.getCharacteristic(BluetoothBoardService.REPLY_CHARACTERISTIC));
				shadow.setGattCallback(link(service, shadow.getGattCallback()));
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						gatt.connect();
					}
				});
			}
		});
	}

	// -------- GATT side

	/**
	 * The board's GATT service, as its discovery shows it.
	 */
	private BluetoothGattService gattService() {
		BluetoothGattService service = new BluetoothGattService(BluetoothBoardService.BOARD_SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothBoardService.COMMAND_CHARACTERISTIC,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		BluetoothGattCharacteristic reply = new BluetoothGattCharacteristic(BluetoothBoardService.REPLY_CHARACTERISTIC,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		reply.addDescriptor(new BluetoothGattDescriptor(BluetoothBoardService.CLIENT_CONFIG,
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(reply);
		return service;
	}

	/**
	 * The callback the GATT link of an app is to use: it hands every event to the app's callback,
	 * and after each command the app writes, notifies the board's reply a moment later.
	 */
	private BluetoothGattCallback link(final BluetoothGattService service, final BluetoothGattCallback app) {
		final Handler radio = new Handler(Looper.getMainLooper());
		return new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
				app.onConnectionStateChange(gatt, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				app.onServicesDiscovered(gatt, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
				app.onDescriptorWrite(gatt, descriptor, status);
			}

			@Override
			public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic written, int status) {
				app.onCharacteristicWrite(gatt, written, status);
				final String reply = answer(new String(written.getValue(), StandardCharsets.UTF_8));
				radio.post(new Runnable() {
					@Override
					public void run() {
						BluetoothGattCharacteristic notify = service.getCharacteristic(BluetoothBoardService.REPLY_CHARACTERISTIC);
						notify.setValue(reply.getBytes(StandardCharsets.UTF_8));
						app.onCharacteristicChanged(gatt, notify);
					}
				});
			}
		};
	}

	// -------- the board

	/**
	 * The reply to one command line.
	 */
	public synchronized String answer(String command) {
		String[] fields = command.split(",", -1);
		String type = fields[0];
		boolean staged = type.charAt(0) == 'A';
		int code = staged ? Integer.parseInt(text(fields[2]), 16) : 0;
		String replyType = staged ? value(OPERATION_REPLY.get(code)) : value(REPLY.get(type));
		boolean free = Arrays.asList("C0", "C2", "CB", "CC", "ED", "EE", "F1").contains(type)
				|| type.compareTo("BA") >= 0 && type.compareTo("BD") <= 0 || code == 13 || code == 19;
		if (!free && !password.equals(text(at(fields, 1)))) {
			String[] zeros = new String[FIELDS.getOrDefault(replyType, 2) - 2];
			Arrays.fill(zeros, "0");
			return reply(replyType, 1, zeros);
		}
		if (code == 19) {
			String[] user = fields[3].split(":", -1);
			users.put(text(fields[1]), user[0] + ":" + text(user[1]));
			return reply(replyType, 0);
		}
		if (staged) {
			return operation(code, replyType, Arrays.copyOfRange(fields, 3, fields.length));
		}
		switch (type) {
			case "B0":
				return reply(replyType, 0, "" + users.size(), "" + cards.size(), "" + keys.size(), "" + records.size(), "" + settings.size());
			case "B5":
				for (String user : at(fields, 4).split(":")) if (!user.isEmpty()) users.put(text(user), "");
				for (String card : at(fields, 6).split(":")) if (!card.isEmpty()) cards.put(text(card), "");
				return reply(replyType, 0);
			case "C0":
				return reply(replyType, 0, hex(BATTERY));
			case "C1":
				int year = num(fields[3]);
				setClock(year < 100 ? 2000 + year : year, num(fields[4]), num(fields[5]), num(fields[6]), num(fields[7]), num(fields[8]));
				return reply(replyType, 0);
			case "C3":
				keys.put("key" + fields[4], text(fields[2]) + fields[3]);
				return reply(replyType, 0);
			case "C5":
				return reply(replyType, 0, num(fields[2]) < cards.size() ? "1" : "0");
			case "C6":
				cards.put(text(fields[2]), hex(num(fields[3])));
				return reply(replyType, 0);
			case "CB":
				String card = text(fields[2]).replaceFirst("^FFFFFFFF", "");
				return cards.containsKey(card) ? openBy(card, replyType) : reply(replyType, 1, "0");
			case "CC":
				return reply(replyType, 0, HARDWARE, "20");
			case "D0":
				return reply(replyType, 0, "1");
			case "D3":
				settings.put("timed", fields[3] + ":" + fields[4] + ":" + fields[5] + ":" + fields[6]);
				return reply(replyType, 0, fields[5]);
			case "D4":
				int index = num(fields[3]);
				if (index >= records.size()) return reply(replyType, 0, "1", "0", "", hex(BATTERY));
				String[] record = records.get(index);
				return reply(replyType, 0, "0", record[0], record[1], hex(BATTERY));
			case "E1": case "E2": case "E3":
				keys.put(type + text(fields[2]), text(fields[3]));
				return reply(replyType, 0);
			case "E5":
				password = text(fields[3]);
				return reply(replyType, 0);
			case "E6":
				return reply(replyType, 0, hex(BATTERY));
			case "E8":
				return reply(replyType, 0, "0", hex(seconds()), hex(upTime()), hex(records.size()), open ? "1" : "0", hex(BATTERY));
			case "E9": case "EB":
				users.put("pin" + text(fields[2]), text(fields[3]));
				return reply(replyType, 0);
			case "EA": case "EF":
				return reply(replyType, 0, hex(users.size()), hex(cards.size()), hex(keys.size()), hex(records.size()), hex(settings.size()));
			case "C4": case "E0": case "EC":
				return openBy("app", replyType);
			case "F0":
				return reply(replyType, 0, open ? "1" : "0");
			default:
				settings.put(type, command.substring(3));
				return reply(replyType, 0, "0");
		}
	}

	/**
	 * The commands of the staged LockCommand: operation code, then its arguments.
	 */
	private String operation(int code, String replyType, String[] args) {
		String[] items = args.length > 0 ? args[0].split(":") : new String[]{""};
		switch (code) {
			case 1: case 10: case 16:
				return openBy("app", replyType);
			case 2:
				return openBy(text(items[0]), replyType);
			case 12:
				open = normallyOpen;
				return reply(replyType, 0, open ? "1" : "0");
			case 4:
				normallyOpen = num(args[0]) == 1;
				open = normallyOpen;
				return reply(replyType, 0, args[0]);
			case 52:
				return reply(replyType, 0, open ? "1" : "0");
			case 13:
				return reply(replyType, 0, "", normallyOpen ? "normally-open" : open ? "open" : "closed");
			case 15:
				return records(num(items[0]), num(items[1]), replyType);
			case 36:
				return reply(replyType, 0, hex(upTime()), hex(seconds()), "", "");
			case 38:
				List<String> names = new ArrayList<>(users.keySet());
				return reply(replyType, 0, "0", args[0], "", num(args[0]) < names.size() ? "1" : "0");
			case 5: case 7: case 37:
				users.put(hex(num(items[0])), items.length > 1 ? text(items[1]) : "");
				return reply(replyType, 0);
			case 17: case 51:
				users.put((code == 17 ? "member" : "config") + items[0], args[0]);
				return reply(replyType, 0);
			case 32:
				cards.put(text(items[1]), args[0]);
				return reply(replyType, 0);
			case 44:
				for (String card : items) cards.put(text(card), "");
				return reply(replyType, 0);
			case 35:
				keys.put(hex(num(items[0])), args[0]);
				return reply(replyType, 0);
			case 25:
				clockOffset = Long.parseLong(args[0], 16) * 1000 - System.currentTimeMillis();
				return reply(replyType, 0);
			case 21:
				setClock(num(items[0]), num(items[1]), num(items[2]), num(items[3]), 0, 0);
				return reply(replyType, 0);
			case 43:
				users.clear();
				cards.clear();
				keys.clear();
				settings.clear();
				records.clear();
				open = normallyOpen = false;
				return reply(replyType, 0);
			case 34:
				settings.put("admin", text(args[0]));
				return reply(replyType, 0);
			case 20: case 23:
				return reply(replyType, 0);
			default:
				settings.put("op" + code, String.join(",", args));
				return reply(replyType, 0);
		}
	}

	private String openBy(String who, String replyType) {
		open = true;
		records.add(new String[]{hex(seconds()), who.replace(",", " ").replace(":", " "), "1", hex(records.size())});
		return reply(replyType, 0, hex(BATTERY));
	}

	/**
	 * Page pageNo (from 1) of pageNum records each: the page, the count of all records, then each
	 * record as time, who, what (1 opened), index.
	 */
	private String records(int pageNum, int pageNo, String replyType) {
		int size = Math.max(1, pageNum);
		int from = Math.max(0, pageNo - 1) * size;
		StringBuilder fields = new StringBuilder();
		for (int i = from; i < Math.min(records.size(), from + size); i++) {
			fields.append(',').append(String.join(",", records.get(i)));
		}
		return reply(replyType, 0, hex(pageNo), hex(records.size())) + fields;
	}

	private void setClock(int year, int month, int day, int hour, int minute, int second) {
		Calendar clock = Calendar.getInstance();
		clock.clear();
		clock.set(year, month - 1, day, hour, minute, second);
		clockOffset = clock.getTimeInMillis() - System.currentTimeMillis();
	}

	private int upTime() {
		return (int) ((System.currentTimeMillis() - started) / 1000);
	}

	private int seconds() {
		return (int) ((System.currentTimeMillis() + clockOffset) / 1000);
	}

	private String reply(String type, int status, String... fields) {
		StringBuilder line = new StringBuilder(type).append(',').append(deviceId).append(',').append(hex(status));
		for (String field : fields) {
			line.append(',').append(field);
		}
		return line.toString();
	}

	private static String value(String type) {
		return type == null ? "7F" : type;
	}

	private static String at(String[] fields, int index) {
		return index < fields.length ? fields[index] : "";
	}

	private static int num(String hex) {
		return hex.isEmpty() ? 0 : Integer.parseInt(hex, 16);
	}

	private static String hex(int value) {
		return Integer.toHexString(value).toUpperCase();
	}

	private static String text(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
