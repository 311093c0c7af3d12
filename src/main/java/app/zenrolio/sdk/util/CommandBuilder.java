/*
 * Encodes lock-board commands as comma-separated text and checks that replies carry enough fields.
 * Every builder calls frame, which writes the type and then passes each argument through field.
 * field picks the encoding from the argument's runtime type, so the Java type of an argument
 * decides how it is written. toHex and toInt are public helpers for fixed-width hex and for
 * reading hex fields back. The parse methods all delegate to parse and differ only in the minimum
 * field count they require. Every member is static, and no state is kept beyond two constants.
 */
package app.zenrolio.sdk.util;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

/**
 * The lock board's command format. A command is one line of text: the command type (two hex
 * digits), then its fields, each after a comma. The first field is always the board password
 * (empty where the command needs none). Numbers are written in hex, text as the hex of its UTF-8
 * bytes, a date as the hex of its seconds since 1970, a flag as 1 or 0, a list as its items joined
 * by ':' (a list inside a list by '.').
 * <p>
 * A reply is the reply type (two hex digits) and its fields the same way; the board service hands
 * the type and the fields after it to onDataArrived, and parse* splits the fields: field 0 is the
 * board's id, field 1 the status (0 done, 1 refused), the rest depend on the type.
 * <p>
 * The commands the staged LockCommand sends (A0..AA) carry the staged operation's code as their
 * second field, so one command type serves every operation of its shape.
 */
public class CommandBuilder {
	/**
	 * Tag shared by all three log methods.
	 */
	private static final String TAG = "CommandBuilder";
	/**
	 * Returned unchanged by getVersion.
	 */
	private static final String VERSION = "1.0.0";

	// -------- fields

	public static String toHex(int value, int width) {
		// Integer.toHexString gives lower case with no leading zeros, and it is upper-cased here
		// to match field. A negative value gives eight two's-complement digits, e.g. -1 gives
		// "FFFFFFFF".
		StringBuilder hex = new StringBuilder(Integer.toHexString(value).toUpperCase());
		// Pads on the left up to width but never truncates. toHex(255, 4) gives "00FF", and
		// toHex(0x1234, 2) stays "1234".
		while (hex.length() < width) {
			hex.insert(0, '0');
		}
		return hex.toString();
	}

	public static int toInt(String hex) {
		// trim allows spaces around the field, and radix 16 accepts either case and a sign.
		// parseInt throws NumberFormatException on an empty field or on anything above 7FFFFFFF,
		// so "FFFFFFFF" throws even though toHex(-1, 8) writes it.
		return Integer.parseInt(hex.trim(), 16);
	}

	private static String text(String value) {
		StringBuilder hex = new StringBuilder();
		// Uses UTF-8 so every character becomes its bytes: "A" gives "41", "é" gives "C3A9", and
		// an empty string gives an empty field.
		for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
			// The & 0xFF is needed because Java bytes are signed. Without it, 0xC3 would be -61
			// and print as "FFFFFFC3".
			hex.append(toHex(b & 0xFF, 2));
		}
		return hex.toString();
	}

	private static String field(Object value, String separator) {
		// A null argument becomes an empty field, which keeps the following fields in their
		// positions.
		if (value == null) {
			return "";
		}
		if (value instanceof String) {
			// Strings are always hex-encoded, even when they already look like hex: "0A" goes out
			// as "3041".
			return text((String) value);
		}
		if (value instanceof Integer) {
			int number = (Integer) value;
			// Writes sign and magnitude rather than two's complement, so 26 gives "1A" and -26
			// gives "-1A". Integer.MIN_VALUE negates to itself, which gives "-80000000".
			return number < 0 ? "-" + Integer.toHexString(-number).toUpperCase() : Integer.toHexString(number).toUpperCase();
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? "1" : "0";
		}
		if (value instanceof Date) {
			// Integer division drops the milliseconds. A date before 1970 gives a negative count,
			// which Long.toHexString writes as sixteen two's-complement digits.
			return Long.toHexString(((Date) value).getTime() / 1000).toUpperCase();
		}
		// Only int[] and List fall through to here; their items are joined with separator.
		StringBuilder items = new StringBuilder();
		if (value instanceof int[]) {
			for (int item : (int[]) value) {
				// Detects the first item by an empty builder. That works here because an int never
				// encodes to an empty string.
				items.append(items.length() == 0 ? "" : separator).append(field(item, "."));
			}
		} else if (value instanceof List) {
			// A List uses a flag instead, because a null item encodes to "" and a length test
			// would then skip the next separator. With the flag, [1, null, 3] gives "1::3",
			// keeping three positions.
			boolean first = true;
			for (Object item : (List) value) {
				// Nested items are joined with ".", so a list of lists gives "1.2:3.4". Lists
				// nested deeper also use ".", so levels below the second cannot be told apart.
				items.append(first ? "" : separator).append(field(item, "."));
				first = false;
			}
		} else {
			// Any other type is written as the hex of its string form, so a Long 10 gives "3130",
			// not "A".
			return text(String.valueOf(value));
		}
		return items.toString();
	}

	private static String frame(String type, Object... fields) {
		StringBuilder line = new StringBuilder(type);
		for (Object value : fields) {
			// Lists at top level use ':'. No encoded field can contain a comma, so a frame always
			// splits back cleanly on commas.
			line.append(',').append(field(value, ":"));
		}
		return line.toString();
	}

	// -------- commands a staged LockCommand sends: password, operation code, arguments

	public static String buildSimpleCommand(String operation, String pwd) {
		// The operation code is a String, so it is written byte by byte: "12" gives "3132".
		return frame("A0", pwd, operation);
	}

	public static String buildCommandWithCode(String operation, String pwd, int value) {
		// For example, buildCommandWithCode("7", "", 26) gives "A1,,37,1A": the empty password,
		// "7" as 37, and 26 in hex.
		return frame("A1", pwd, operation, value);
	}

	public static String buildCommandWithRange(String operation, String pwd, int from, int to) {
		return frame("A2", pwd, operation, from, to);
	}

	public static String buildExtendedCommand(String operation, String pwd, int value1, int value2, String data) {
		return frame("A3", pwd, operation, value1, value2, data);
	}

	public static String buildExtendedCommandWithOptions(String operation, String pwd, int value1, int value2, String data,
			int option1, int option2) {
		return frame("A4", pwd, operation, value1, value2, data, option1, option2);
	}

	public static String buildScheduledCommand(String operation, String pwd, int value, String hexStartTime, String hexEndTime,
			Date startDate, Date endDate) {
		// hexStartTime and hexEndTime are Strings, so they go through text and are not copied as
		// they stand. startDate and endDate become seconds in hex.
		return frame("A5", pwd, operation, value, hexStartTime, hexEndTime, startDate, endDate);
	}

	public static String buildCommandWithText(String operation, String pwd, String text) {
		return frame("A6", pwd, operation, text);
	}

	public static String buildCommandWithList(String operation, String pwd, List values) {
		// values is a raw List, and each item is encoded by its own runtime type. A list inside it
		// is joined with '.'.
		return frame("A7", pwd, operation, values);
	}

	public static String buildQueryCommand(String operation, String pwd) {
		return frame("A8", pwd, operation);
	}

	public static String buildQueryWithCode(String operation, String pwd, int value) {
		return frame("A9", pwd, operation, value);
	}

	public static String buildQueryWithList(String operation, String pwd, List values) {
		return frame("AA", pwd, operation, values);
	}

	// -------- board settings and lists

	public static String buildSearchCmd(String deviceId, String pwd) {
		// The argument order is deviceId, pwd, but the field order is pwd, deviceId. The same
		// holds for every B and E builder.
		return frame("B0", pwd, deviceId);
	}

	public static String buildIntCmd(String deviceId, String pwd, int interval) {
		return frame("B1", pwd, deviceId, interval);
	}

	public static String buildListCmd(String deviceId, String pwd, List deviceList) {
		return frame("B2", pwd, deviceId, deviceList);
	}

	public static String buildFilterCmd(String deviceId, String pwd, List deviceList) {
		return frame("B3", pwd, deviceId, deviceList);
	}

	public static String buildAccessListCmd(String deviceId, String pwd, int type, List list, List list1, List list2) {
		return frame("B4", pwd, deviceId, type, list, list1, list2);
	}

	/**
	 * This overload is chosen by its six arguments and writes type B5. The three-argument
	 * buildListCmd writes B2.
	 */
	public static String buildListCmd(String deviceId, String pwd, int opType, List userIds, List names, List cardNos) {
		return frame("B5", pwd, deviceId, opType, userIds, names, cardNos);
	}

	public static String buildIntervalCmd(String deviceId, String pwd, int minutes) {
		return frame("B6", pwd, deviceId, minutes);
	}

	public static String buildDateCmd(String deviceId, String pwd, Date date, int minutes) {
		// Writes date as seconds in hex, followed by minutes.
		return frame("B7", pwd, deviceId, date, minutes);
	}

	public static String buildFlagCmd(String deviceId, String pwd, Date time, int step, boolean alarm) {
		return frame("B8", pwd, deviceId, time, step, alarm);
	}

	public static String buildPeriodCmd(String deviceId, String pwd, Date from, Date to, int step) {
		return frame("B9", pwd, deviceId, from, to, step);
	}

	public static String buildRangeCmd(int pageNum, int pageNo, Date from, Date to, Date now) {
		// BA and BB have the same layout and differ only in type. Both start with an empty
		// password field.
		return frame("BA", "", pageNum, pageNo, from, to, now);
	}

	public static String buildTypedRangeCmd(int pageNum, int pageNo, Date from, Date to, Date now) {
		return frame("BB", "", pageNum, pageNo, from, to, now);
	}

	public static String buildTimeSlotCmd(Date from, int pageNum, int pageNo, int step, int command) {
		// BC and BD also share one layout, with from written first.
		return frame("BC", "", from, pageNum, pageNo, step, command);
	}

	public static String buildTypedTimeSlotCmd(Date from, int pageNum, int pageNo, int step, int command) {
		return frame("BD", "", from, pageNum, pageNo, step, command);
	}

	// -------- records written by the app (card data): password, card, time, what happened

	public static String buildDate(String pwd, String cardInfo, Date date, int action, int battery, int error) {
		// BE, C8 and C9 share this layout. BF adds doorNo between action and battery.
		return frame("BE", pwd, cardInfo, date, action, battery, error);
	}

	public static String buildDateTime(String pwd, String cardInfo, Date date, int action, int doorNo, int battery, int error) {
		return frame("BF", pwd, cardInfo, date, action, doorNo, battery, error);
	}

	public static String buildDateCompact(String pwd, String cardInfo, Date date, int action, int battery, int error) {
		return frame("C8", pwd, cardInfo, date, action, battery, error);
	}

	public static String buildDateAlt(String pwd, String cardInfo, Date date, int action, int battery, int error) {
		return frame("C9", pwd, cardInfo, date, action, battery, error);
	}

	// -------- direct commands

	public static String buildQueryCmd(String deviceId) {
		// The password field is empty, and deviceId follows.
		return frame("C0", "", deviceId);
	}

	public static String buildDateTimeCommand(String operator, String pwd, int year, int month, int day, int hour, int minute,
			int second) {
		// Each number is written unpadded, so 9 gives "9" and 12 gives "C", and field widths vary
		// with the value.
		return frame("C1", pwd, operator, year, month, day, hour, minute, second);
	}

	public static String buildPacket(String base, String addr, int size, int command, int param1, int param2, int addressMode) {
		// base and addr are Strings, so they are sent as the hex of their bytes.
		return frame("C2", "", base, addr, size, command, param1, param2, addressMode);
	}

	public static String buildKeyCmd(String pwd, String newKey, String values, int index, String bleId) {
		return frame("C3", pwd, newKey, values, index, bleId);
	}

	public static String buildTimeCmd(String sdkPass, String pwd, int eventCode, int value1, int value2, int value3) {
		// pwd is written before sdkPass even though sdkPass is the first parameter. buildPairCmd
		// and buildInfoCmd do the same.
		return frame("C4", pwd, sdkPass, eventCode, value1, value2, value3);
	}

	public static String buildCardCmd(String pwd, int cardIndex) {
		return frame("C5", pwd, cardIndex);
	}

	public static String buildCardInfoCmd(String pwd, String cardNo, int cardType, String limitTime, String digitalKey, int year,
			int month, int date) {
		return frame("C6", pwd, cardNo, cardType, limitTime, digitalKey, year, month, date);
	}

	public static String buildPairCmd(String sdkPass, String pwd, int pairingMode, int pairingValue) {
		return frame("C7", pwd, sdkPass, pairingMode, pairingValue);
	}

	public static String buildInfoCmd(String sdkPass, String pwd, int infoType, String info) {
		return frame("CA", pwd, sdkPass, infoType, info);
	}

	public static String buildAuthCmd(String cardNo, String name, String key) {
		// Takes no password, so the first field stays empty.
		return frame("CB", "", cardNo, name, key);
	}

	public static String buildInfoQuery() {
		// Gives "CC,": the type and one empty password field.
		return frame("CC", "");
	}

	public static String buildVerifyCommand(String organId, String pwd, String param) {
		// D0 to D5 write organId after the password.
		return frame("D0", pwd, organId, param);
	}

	public static String buildAckCommand(String organId, String pwd, String param) {
		return frame("D1", pwd, organId, param);
	}

	public static String buildQueryCommand(String organId, String pwd, int index) {
		// Overloads the two-argument buildQueryCommand, which writes A8. The int index selects
		// this D2 form.
		return frame("D2", pwd, organId, index);
	}

	public static String buildTimedCommand(String organId, String pwd, int hour, int min, int enable, int allow) {
		return frame("D3", pwd, organId, hour, min, enable, allow);
	}

	public static String buildRangeCommand(String organId, String pwd, int index) {
		return frame("D4", pwd, organId, index);
	}

	public static String buildLabeledCommand(String organId, String pwd, int index, String label) {
		return frame("D5", pwd, organId, index, label);
	}

	public static String buildDeviceModeCommand(String deviceId, String pwd, int mode) {
		return frame("E0", pwd, deviceId, mode);
	}

	public static String buildLongKey(String peripheralId, String pwd, String key) {
		// E1 and E2 have the same layout and differ only in type.
		return frame("E1", pwd, peripheralId, key);
	}

	public static String buildShortKey(String peripheralId, String pwd, String key) {
		return frame("E2", pwd, peripheralId, key);
	}

	public static String buildUpdate(String peripheralId, String pwd, String newPinCode) {
		return frame("E3", pwd, peripheralId, newPinCode);
	}

	public static String buildStatusRequest(String peripheralId, String pwd) {
		return frame("E4", pwd, peripheralId);
	}

	public static String buildChange(String peripheralId, String pwd, String newPwd) {
		return frame("E5", pwd, peripheralId, newPwd);
	}

	public static String buildDeviceValueRequest(String deviceId, String pwd) {
		return frame("E6", pwd, deviceId);
	}

	public static String buildDeviceUpdate(String deviceId, String pwd, String oldPinCode) {
		return frame("E7", pwd, deviceId, oldPinCode);
	}

	public static String buildDeviceDetailsRequest(String deviceId, String pwd) {
		return frame("E8", pwd, deviceId);
	}

	public static String buildWrite(String peripheralId, String pwd, String userPin) {
		return frame("E9", pwd, peripheralId, userPin);
	}

	public static String buildPinInfoRequest(String peripheralId, String pwd) {
		return frame("EA", pwd, peripheralId);
	}

	public static String buildPinWrite(String peripheralId, String pwd, String userPin) {
		return frame("EB", pwd, peripheralId, userPin);
	}

	public static String buildDeviceCommand(String deviceId, String pwd) {
		return frame("EC", pwd, deviceId);
	}

	public static String buildDeviceSetting(String deviceId, String description) {
		// ED and EE take no password and write an empty first field.
		return frame("ED", "", deviceId, description);
	}

	public static String buildDescription(String peripheralId, String description, String extra) {
		return frame("EE", "", peripheralId, description, extra);
	}

	public static String buildInfoRequest(String peripheralId, String pwd) {
		return frame("EF", pwd, peripheralId);
	}

	public static String buildDeviceQuery(String deviceId, String pwd) {
		return frame("F0", pwd, deviceId);
	}

	/**
	 * The keep-alive the service writes to a connected board.
	 */
	public static String buildKeepAlive() {
		// Gives "F1,".
		return frame("F1", "");
	}

	// -------- replies

	/**
	 * Splits a reply's fields into list; a reply with fewer fields than its type has is refused.
	 */
	private static void parse(List<String> list, String payload, int fields) {
		// The limit of -1 keeps trailing empty fields: "ID,0," splits into three parts rather than
		// two. An empty payload gives one part, "".
		String[] parts = payload.split(",", -1);
		// Fewer parts than required throws. More are accepted, and every part is appended.
		if (parts.length < fields) {
			throw new IllegalArgumentException("reply has " + parts.length + " fields, needs " + fields + ": " + payload);
		}
		// Appends without clearing list, so a list that is reused still holds the fields from
		// earlier replies ahead of the new ones.
		for (String part : parts) {
			list.add(part);
		}
	}

	public static void parse7A(List<String> list, String payload) {
		// Needs at least four fields, so "ID,0,1" throws.
		parse(list, payload, 4);
	}

	public static void parse15(List<String> list, String payload) {
		parse(list, payload, 3);
	}

	public static void parse16(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse17(List<String> list, String payload) {
		// Needs six fields. A five-field payload such as "ID,0,1,2,3" throws
		// IllegalArgumentException.
		parse(list, payload, 6);
	}

	public static void parse18(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse59(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse70(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse71(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse19(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse1A(List<String> list, String payload) {
		parse(list, payload, 3);
	}

	public static void parseOpenLockExt(List<String> list, String payload) {
		parse(list, payload, 3);
	}

	public static void parse1C(List<String> list, String payload) {
		parse(list, payload, 3);
	}

	public static void parse7F(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse7E(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse22(List<String> list, String payload) {
		parse(list, payload, 6);
	}

	public static void parse23(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse27(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse26(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse24(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse28(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse7C(List<String> list, String payload) {
		// Requires eight fields, the most of any reply here.
		parse(list, payload, 8);
	}

	public static void parse7D(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse02(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse0B(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse07(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse79(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse41(List<String> list, String payload) {
		parse(list, payload, 4);
	}

	public static void parse42(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse43(List<String> list, String payload) {
		parse(list, payload, 5);
	}

	public static void parse44(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse45(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse46(List<String> list, String payload) {
		parse(list, payload, 4);
	}

	public static void parse47(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse54(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse53(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse6E(List<String> list, String payload) {
		// Requires seven fields.
		parse(list, payload, 7);
	}

	public static void parse6D(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse6F(List<String> list, String payload) {
		parse(list, payload, 2);
	}

	public static void parse85(List<String> list, String payload) {
		// Like most parse methods, needs only the id and status fields.
		parse(list, payload, 2);
	}

	// -------- version and log

	public static String getVersion() {
		return VERSION;
	}

	/**
	 * log and logDebug both write at debug level with the same tag.
	 */
	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void logDebug(String message) {
		Log.d(TAG, message);
	}

	/**
	 * Writes at info level with the same tag.
	 */
	public static void logInfo(String message) {
		Log.i(TAG, message);
	}
}
