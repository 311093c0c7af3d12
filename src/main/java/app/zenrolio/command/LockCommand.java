/*
 * Holds the arguments of one board operation until a link is up. It then picks, by commandType,
 * which of the service's send methods to call and which stored fields to pass. Callers fill only
 * the fields their type reads, through the setters. Every other field keeps its previous value or
 * its Java default (0, false or null), and nothing here clears them between stagings. The switch
 * decides the shape of what is sent: only the code and password, one int, two ints, one text, or
 * an ordered list.
 */
package app.zenrolio.command;

import com.dh.zenrolio.object.LEDevice;

import app.zenrolio.sdk.callback.LockCallback;
import app.zenrolio.sdk.util.CommandBuilder;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The staged board command: the one object the service reuses for every operation that first has
 * to connect. Each operation sets the arguments it needs and its type, registers it as a listener
 * and connects; once the board is connected (told through onBoardStateChanged with state 2, or
 * onConnectState when the link was already up) it sends the staged arguments once through the
 * service, with the operation's type as code, and stops listening until it is staged again (the
 * service then has no command pending).
 */
public class LockCommand implements LockCallback {
	private final ZenroLioService service;
	private String adminCode;
	private int adminId;
	private int cardIndex;
	private String cardKey;
	private List cardList;
	private String cardNumber;
	private List cardNumbers;
	private Date clockTime;
	/**
	 * This selects the switch branch in onConnectState and is also turned into the command code.
	 * It is set by the first constructor or by setCommandType, and it is 0 after the short
	 * constructor.
	 */
	private int commandType;
	private List configList;
	private String content;
	private int count;
	private String data;
	private int day;
	private LEDevice device;
	private Date endDate;
	private String extraData;
	private int firstValue;
	private int hour;
	private int index;
	private int interval;
	private int keyIndex;
	private int keyType;
	private String keyValue;
	private String label;
	private List list;
	private int memberId;
	private int mode;
	private int month;
	private boolean openState;
	private int pageNo;
	private int pageNum;
	private int param;
	private String parameter;
	private String password;
	private List passwordList;
	private List permissionList;
	private int profile;
	private int profileCycle;
	private int profileEnd;
	private int profileNumber;
	private int profileStart;
	private int secondValue;
	private Date startDate;
	private int targetId;
	private String text;
	private String userId;
	private int userIndex;
	private int validFrom;
	/**
	 * This is the only array field. Case 32 puts the array itself into the sent list as one
	 * element; its numbers are not spread into separate entries.
	 */
	private int[] validPeriod;
	private int validTo;
	private int validityMode;
	private int validityPeriod;
	private String value;
	private List valueList;
	private int year;

	/**
	 * userId and data are stored as given. Only types 2, 5, 7 and 37 read userId, and only types
	 * 10 and 45 read data.
	 */
	public LockCommand(ZenroLioService service, LEDevice device, String password, String userId, String data, int commandType) {
		this.service = service;
		this.device = device;
		this.password = password;
		this.userId = userId;
		this.data = data;
		this.commandType = commandType;
	}

	/**
	 * This stages type 0 with an empty userId and data. Type 0 matches no case, so unless
	 * setCommandType follows, the default branch sends just the code and password.
	 */
	public LockCommand(ZenroLioService service, LEDevice device, String password) {
		this(service, device, password, "", "", 0);
	}

	public int getCommandType() {
		return commandType;
	}

	public void setAdminCode(String adminCode) {
		this.adminCode = adminCode;
	}

	public void setAdminId(int adminId) {
		this.adminId = adminId;
	}

	public void setCardIndex(int cardIndex) {
		this.cardIndex = cardIndex;
	}

	public void setCardKey(String cardKey) {
		this.cardKey = cardKey;
	}

	public void setCardList(List cardList) {
		this.cardList = cardList;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setCardNumbers(List cardNumbers) {
		this.cardNumbers = cardNumbers;
	}

	public void setClockTime(Date clockTime) {
		this.clockTime = clockTime;
	}

	public void setCommandType(int commandType) {
		this.commandType = commandType;
	}

	public void setConfigList(List configList) {
		this.configList = configList;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setDevice(LEDevice device) {
		this.device = device;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public void setFirstValue(int firstValue) {
		this.firstValue = firstValue;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setKeyIndex(int keyIndex) {
		this.keyIndex = keyIndex;
	}

	public void setKeyType(int keyType) {
		this.keyType = keyType;
	}

	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setList(List list) {
		this.list = list;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setOpenState(boolean openState) {
		this.openState = openState;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public void setParam(int param) {
		this.param = param;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPasswordList(List passwordList) {
		this.passwordList = passwordList;
	}

	public void setPermissionList(List permissionList) {
		this.permissionList = permissionList;
	}

	public void setProfile(int profile) {
		this.profile = profile;
	}

	public void setProfileCycle(int profileCycle) {
		this.profileCycle = profileCycle;
	}

	public void setProfileEnd(int profileEnd) {
		this.profileEnd = profileEnd;
	}

	public void setProfileNumber(int profileNumber) {
		this.profileNumber = profileNumber;
	}

	public void setProfileStart(int profileStart) {
		this.profileStart = profileStart;
	}

	public void setSecondValue(int secondValue) {
		this.secondValue = secondValue;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setTargetId(int targetId) {
		this.targetId = targetId;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserIndex(int userIndex) {
		this.userIndex = userIndex;
	}

	public void setValidFrom(int validFrom) {
		this.validFrom = validFrom;
	}

	public void setValidPeriod(int[] validPeriod) {
		this.validPeriod = validPeriod;
	}

	public void setValidTo(int validTo) {
		this.validTo = validTo;
	}

	public void setValidityMode(int validityMode) {
		this.validityMode = validityMode;
	}

	public void setValidityPeriod(int validityPeriod) {
		this.validityPeriod = validityPeriod;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setValueList(List valueList) {
		this.valueList = valueList;
	}

	public void setYear(int year) {
		this.year = year;
	}

	@Override
	public void onBoardStateChanged(int status, int state) {
		// Only state 2 triggers the send. Any other state is ignored and the listener stays
		// registered, so a later change to 2 still sends. The 1 passed on is not read by
		// onConnectState.
		if (state == 2) {
			onConnectState(status, 1);
		}
	}

	@Override
	public void onConnectState(int status, int connected) {
		// Unregistering comes before the send. Neither status nor connected is checked, so each
		// call sends whatever is currently staged.
		service.removeListener(this);
		service.lastCommand = service.ALT_CMD_BASE_1;
		// The code is computed from commandType with width 2 for every type. All branches pass it
		// except type 6, which sends the device id in its place.
		String code = CommandBuilder.toHex(commandType, 2);
		switch (commandType) {
			case 13:
				ZenroLioService.sendQueryCommand(service, code, password);
				break;
			case 15:
				ZenroLioService.sendQueryWithList(service, code, password, Arrays.asList(pageNum, pageNo));
				break;
			case 6:
				// This branch reads device, so type 6 needs a non-null device to have been set.
				// interval is its only payload.
				ZenroLioService.sendIntCmd(service, device.getDeviceId(), password, interval);
				break;
			case 4:
				// openState travels as an int: true becomes 1 and false becomes 0.
				ZenroLioService.sendCommandWithCode(service, code, password, openState ? 1 : 0);
				break;
			case 38:
				ZenroLioService.sendCommandWithCode(service, code, password, index);
				break;
			case 42:
				ZenroLioService.sendCommandWithCode(service, code, password, firstValue);
				break;
			case 16:
				// Order matters in the two-int form: mode comes before count here, and firstValue
				// before secondValue for type 40.
				ZenroLioService.sendCommandWithRange(service, code, password, mode, count);
				break;
			case 40:
				ZenroLioService.sendCommandWithRange(service, code, password, firstValue, secondValue);
				break;
			case 10:
				// Type 10 takes only param and data from staging. The fixed values 0, -1 and 0
				// fill the other slots.
				ZenroLioService.sendExtendedCommand(service, code, password, param, 0, data, -1, 0);
				break;
			case 3:
				// Six types share the text form, and each reads its own field: 3 content, 8 value,
				// 9 parameter, 22 label, 34 adminCode and 45 data. An unset field goes out as
				// null.
				ZenroLioService.sendCommandWithText(service, code, password, content);
				break;
			case 8:
				ZenroLioService.sendCommandWithText(service, code, password, value);
				break;
			case 9:
				ZenroLioService.sendCommandWithText(service, code, password, parameter);
				break;
			case 22:
				ZenroLioService.sendCommandWithText(service, code, password, label);
				break;
			case 34:
				ZenroLioService.sendCommandWithText(service, code, password, adminCode);
				break;
			case 45:
				ZenroLioService.sendCommandWithText(service, code, password, data);
				break;
			case 2:
				// The list branches build fixed-order lists with Arrays.asList. Int fields are
				// boxed to Integer, and unset reference fields appear as null elements, so each
				// value's position is fixed by the order written here.
				ZenroLioService.sendCommandWithList(service, code, password, Arrays.asList(userId, extraData));
				break;
			case 5:
				ZenroLioService.sendCommandWithList(service, code, password,
						Arrays.asList(userIndex, userId, cardKey, validityPeriod, adminId, validityMode));
				break;
			case 7:
				ZenroLioService.sendCommandWithList(service, code, password, Arrays.asList(targetId, userId));
				break;
			case 11:
				ZenroLioService.sendCommandWithList(service, code, password,
						Arrays.asList(profile, profileNumber, profileStart, profileEnd, profileCycle));
				break;
			case 17:
				ZenroLioService.sendCommandWithList(service, code, password,
						Arrays.asList(memberId, cardList, passwordList, permissionList));
				break;
			case 19:
				ZenroLioService.sendCommandWithList(service, code, password, Arrays.asList(index, text));
				break;
			case 21:
				ZenroLioService.sendCommandWithList(service, code, password, Arrays.asList(year, month, day, hour));
				break;
			case 25:
				// This is a one-element list holding the Date; a null clockTime gives a list
				// containing one null.
				ZenroLioService.sendCommandWithList(service, code, password, Arrays.asList(clockTime));
				break;
			case 32:
				ZenroLioService.sendCommandWithList(service, code, password, Arrays.asList(cardIndex, cardNumber, validPeriod));
				break;
			case 35:
				ZenroLioService.sendCommandWithList(service, code, password,
						Arrays.asList(keyIndex, keyType, keyValue, validFrom, validTo));
				break;
			case 37:
				ZenroLioService.sendCommandWithList(service, code, password,
						Arrays.asList(userIndex, userId, cardKey, startDate, endDate));
				break;
			case 41:
				// Types 41 and 44 pass the stored list object itself rather than a new one, so a
				// list that was never set goes out as null.
				ZenroLioService.sendCommandWithList(service, code, password, list);
				break;
			case 44:
				ZenroLioService.sendCommandWithList(service, code, password, cardNumbers);
				break;
			case 39:
			case 46:
			case 47:
				// Three types share valueList, just as types 49 and 51 share configList below.
				ZenroLioService.sendCommandWithList(service, code, password, valueList);
				break;
			case 49:
			case 51:
				ZenroLioService.sendCommandWithList(service, code, password, configList);
				break;
			// Any type without a case, such as 0 from the short constructor, also ends up here.
			default:
				// 1, 12, 14, 20, 23, 24, 33, 36, 43, 48, 52: the code and the password are all
				ZenroLioService.sendSimpleCommand(service, code, password);
				break;
		}
	}
}
