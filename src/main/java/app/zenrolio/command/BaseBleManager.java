/*
 * Gives every board operation of the lock-board service a default body that only logs the
 * operation's name and the target board's address through trace. None of the other arguments is
 * read or checked, so calling a method on this class alone sends nothing to any board. A subclass
 * that overrides an operation keeps that log line only if it calls super. Overloads with the same
 * name, such as the two forms each of openLock, setTimeProfile, addTimedUser and sendModeCommand,
 * write identical log text, so the log alone does not tell them apart.
 */
package app.zenrolio.command;

import com.dh.zenrolio.object.LEDevice;

import app.zenrolio.sdk.util.CommandBuilder;

import java.util.Date;
import java.util.List;

/**
 * Base of the lock-board service. Each board operation the service stages first comes here, where
 * it is logged with the board it is meant for; the service then stages and sends it.
 */
public abstract class BaseBleManager {
	/**
	 * Logs an operation started for a board.
	 */
	protected void trace(String operation, LEDevice device) {
		// The text is the operation name, a space, then the board's address, so a null device
		// yields just the name and a trailing space (for example "queryDevice "). Nothing throws
		// on a null device. A device whose getDeviceAddr returns null prints "null" through string
		// concatenation.
		CommandBuilder.log(operation + " " + (device == null ? "" : device.getDeviceAddr()));
	}

	/**
	 * Like every operation below, any arguments besides device are only received and never read
	 * here, so their ranges and null handling are left to whichever subclass does the work.
	 */
	public void queryDevice(LEDevice device) {
		trace("queryDevice", device);
	}

	/**
	 * This openLock takes raw data and an int. The form further down takes operator, password,
	 * user id and extra text instead. Both log "openLock".
	 */
	public void openLock(LEDevice device, String data, int param) {
		trace("openLock", device);
	}

	public void verifyPassword(LEDevice device, String psw, String pwd) {
		trace("verifyPassword", device);
	}

	public void setOpenInterval(LEDevice device, String psw, String pwd, int interval) {
		trace("setOpenInterval", device);
	}

	public void readRecords(LEDevice device, String psw, String pwd, int pageNum, int pageNo) {
		trace("readRecords", device);
	}

	public void setTimeProfile(LEDevice device, String operator, String password, int profile, int number, int startTime, int endTime) {
		trace("setTimeProfile", device);
	}

	/**
	 * This form differs from the one above only by cycle, and both log "setTimeProfile".
	 */
	public void setTimeProfile(LEDevice device, String operator, String password, int profile, int number, int startTime, int endTime, int cycle) {
		trace("setTimeProfile", device);
	}

	public void addCard(LEDevice device, String operator, String password, int cardIndex, int startDate, int endDate, int startTime, int endTime, String cardNumber) {
		trace("addCard", device);
	}

	public void configureKey(LEDevice device, String operator, String password, int keyIndex, int keyType, String key) {
		trace("configureKey", device);
	}

	public void modifyUser(LEDevice device, String operator, String password, int targetId, String userId) {
		trace("modifyUser", device);
	}

	public void addUser(LEDevice device, String operator, String password, int userIndex, String userId, String cardKey, int validityPeriod, int adminId, int validityMode) {
		trace("addUser", device);
	}

	/**
	 * This form takes only an end date, while the next one takes start, end and a validity mode.
	 * Both log "addTimedUser".
	 */
	public void addTimedUser(LEDevice device, String operator, String password, int userIndex, String userId, String cardKey, Date end) {
		trace("addTimedUser", device);
	}

	public void addTimedUser(LEDevice device, String operator, String password, int userIndex, String userId, String cardKey, Date start, Date end, int validityMode) {
		trace("addTimedUser", device);
	}

	public void writeUserConfig(LEDevice device, String operator, String password, int userIndex, List list) {
		trace("writeUserConfig", device);
	}

	public void setUserCredentials(LEDevice device, String operator, String password, int memberId, List cardList, List permissionList) {
		trace("setUserCredentials", device);
	}

	public void setAdmin(LEDevice device, String operator, String password, String admin) {
		trace("setAdmin", device);
	}

	public void openLock(LEDevice device, String operator, String password, String userId, String extra) {
		trace("openLock", device);
	}

	public void syncTime(LEDevice device, String operator, String password, Date newTime) {
		trace("syncTime", device);
	}

	public void writeConfig(LEDevice device, String password, String operator, List list) {
		trace("writeConfig", device);
	}

	/**
	 * isOpen is not logged, so the log line shows the name and address whatever state was
	 * requested.
	 */
	public void setNormallyOpen(LEDevice device, String password, boolean isOpen) {
		trace("setNormallyOpen", device);
	}

	/**
	 * This takes the device alone, as queryDevice does, so its log line carries everything it was
	 * given.
	 */
	public void configureDevice(LEDevice device) {
		trace("configureDevice", device);
	}

	public void configureWithPassword(LEDevice device, String newPwd, String oldPwd) {
		trace("configureWithPassword", device);
	}

	public void sendGroupCommand(LEDevice device, String oldPwd, String newPwd, int groupId) {
		trace("sendGroupCommand", device);
	}

	public void sendRangeCommand(LEDevice device, String oldPwd, String newPwd, int eRange, int lRange) {
		trace("sendRangeCommand", device);
	}

	public void sendTimeCommand(LEDevice device, String oldPwd, String newPwd, int year, int mnth, int eDate, int lDate) {
		trace("sendTimeCommand", device);
	}

	public void sendStatusCommand(LEDevice device, String oldPwd, String newPwd, String bleId) {
		trace("sendStatusCommand", device);
	}

	/**
	 * Unlike its neighbours, its first string is SDKPass, and no second password is taken.
	 */
	public void sendUserCommand(LEDevice device, String SDKPass, String userId, int userType, String userName) {
		trace("sendUserCommand", device);
	}

	public void sendDataCommand(LEDevice device, String oldPwd, String newPwd, String groupName) {
		trace("sendDataCommand", device);
	}

	/**
	 * groupName is a list here, while sendDataCommand takes a single string. Neither appears in
	 * the log.
	 */
	public void sendListDataCommand(LEDevice device, String oldPwd, String newPwd, List<String> groupName) {
		trace("sendListDataCommand", device);
	}

	public void sendResetCommand(LEDevice device, String oldPwd, String newPwd) {
		trace("sendResetCommand", device);
	}

	public void sendModeCommand(LEDevice device, String oldPwd, String newPwd, int mode) {
		trace("sendModeCommand", device);
	}

	public void sendBasicCommand(LEDevice device, String organId, String organKey) {
		trace("sendBasicCommand", device);
	}

	public void sendCloseCommand(LEDevice device, String organId, String organKey) {
		trace("sendCloseCommand", device);
	}

	public void sendDataCommand2(LEDevice device, String organId, String organKey, String param) {
		trace("sendDataCommand2", device);
	}

	public void sendIntListCommand(LEDevice device, String organId, String organKey, int param) {
		trace("sendIntListCommand", device);
	}

	public void sendIndexedCommand(LEDevice device, String organId, String organKey, int index) {
		trace("sendIndexedCommand", device);
	}

	public void sendCodedCommand(LEDevice device, String organId, String organKey, int used) {
		trace("sendCodedCommand", device);
	}

	public void sendOptionCommand(LEDevice device, String organId, String organKey) {
		trace("sendOptionCommand", device);
	}

	public void sendNameCommand(LEDevice device, String organId, String organKey) {
		trace("sendNameCommand", device);
	}

	public void sendListItemCommand(LEDevice device, String organId, String organKey, String cardNumber) {
		trace("sendListItemCommand", device);
	}

	public void sendStringCommand(LEDevice device, String organId, String organKey, String param) {
		trace("sendStringCommand", device);
	}

	public void sendTextCommand(LEDevice device, String organId, String organKey, String command1) {
		trace("sendTextCommand", device);
	}

	public void sendValueCommand(LEDevice device, String organId, String organKey) {
		trace("sendValueCommand", device);
	}

	public void sendListCommand(LEDevice device, String organId, String organKey, List list) {
		trace("sendListCommand", device);
	}

	/**
	 * This shares its name with the mode command above that also takes an int mode, so both write
	 * "sendModeCommand" to the log.
	 */
	public void sendModeCommand(LEDevice device, String organId, String organKey) {
		trace("sendModeCommand", device);
	}

	public void sendSelectCommand(LEDevice device, String organId, String organKey, int mode) {
		trace("sendSelectCommand", device);
	}

	/**
	 * peripheralId and pinCode are not part of the log text; only the device address is.
	 */
	public void connect(LEDevice device, String peripheralId, String pinCode) {
		trace("connect", device);
	}
}
