/*
 * Declares the operations an app asks of the lock-board service. There are builders that return
 * command text without a device, void commands aimed at an LEDevice, and listener management with
 * LockCallback. A void command gives nothing back from the call itself; the LockCallback methods
 * are the way outcomes are reported. Many operations are overloaded by argument count, so the
 * count chosen decides which command runs. Several parameters are raw List, and the compiler
 * accepts any element type for them.
 */
package app.zenrolio.sdk.connect;

import android.content.Context;

import app.zenrolio.sdk.callback.LockCallback;
import com.dh.zenrolio.object.LEDevice;

import java.util.Date;
import java.util.List;

/**
 * The commands an app gives the lock-board service.
 */
public interface BoardCommander {
	/**
	 * This is the only method here that needs an Android Context.
	 */
	int checkReady(Context context);

	/**
	 * Returns the command as text and takes no device, so the caller decides where it goes. psw
	 * and pwd are both String, so swapping them still compiles.
	 */
	String buildIntervalCmd(String psw, String pwd, int interval);

	/**
	 * pageNum and pageNo are both ints, and the compiler does not catch them swapped. The ByType
	 * variant below only adds a trailing type.
	 */
	String buildDateRangeCmd(String psw, String pwd, int pageNum, int pageNo, Date from, Date to, Date now);

	String buildDateRangeCmdByType(String psw, String pwd, int pageNum, int pageNo, Date from, Date to, Date now, int type);

	String buildDateCmd(String psw, String pwd, Date date, int pageNum);

	/**
	 * Takes four ints in a row after the date, plus a fifth in the ByType overload. Their order is
	 * the only thing that separates them.
	 */
	String buildTimeSlotCmd(String psw, String pwd, Date from, int pageNum, int pageNo, int step, int command);

	String buildTimeSlotCmdByType(String psw, String pwd, Date from, int pageNum, int pageNo, int step, int command, int type);

	/**
	 * alarm is the only boolean among the builders.
	 */
	String buildFlagCmd(String psw, String pwd, Date time, int step, boolean alarm);

	String buildRangeCmd(String psw, String pwd, Date from, Date to, int step, int type);

	void preOneKey();

	/**
	 * deviceList is a raw List, so its element type is not checked at compile time.
	 */
	void setWorkMode(int workMode, List deviceList, boolean autoOpen);

	void setOption(int option, boolean enabled);

	void queryDevice(LEDevice device);

	/**
	 * sendQueryCmd and openLock below take free-form data strings rather than the password pair
	 * most commands use.
	 */
	void sendQueryCmd(LEDevice device, String data);

	/**
	 * This three-argument openLock is a different operation from the five-argument openLock
	 * further down; the argument count picks which one runs.
	 */
	void openLock(LEDevice device, String data, int param);

	void verifyPassword(LEDevice device, String psw, String pwd);

	void setOpenInterval(LEDevice device, String psw, String pwd, int interval);

	void readRecords(LEDevice device, String psw, String pwd, int pageNum, int pageNo);

	/**
	 * The eight-argument overload below adds cycle after endTime. All the other arguments keep
	 * their places.
	 */
	void setTimeProfile(LEDevice device, String operator, String password, int profile, int number, int startTime, int endTime);

	void setTimeProfile(LEDevice device, String operator, String password, int profile, int number, int startTime, int endTime, int cycle);

	/**
	 * Takes each part of the time as a separate int, while syncTime takes a Date.
	 */
	void writeDateTime(LEDevice device, String operator, String password, int year, int month, int day, int hour, int minute, int second);

	/**
	 * cardNumber comes last, after six ints whose meaning rests only on their position.
	 */
	void addCard(LEDevice device, String operator, String password, int cardIndex, int startDate, int endDate, int startTime, int endTime, String cardNumber);

	void configureKey(LEDevice device, String operator, String password, int keyIndex, int keyType, String key);

	/**
	 * A call with exactly six arguments resolves to the non-varargs configureKey above, because
	 * Java prefers a fixed-arity match. This overload runs only when validity strings or an array
	 * are passed.
	 */
	void configureKey(LEDevice device, String operator, String password, int keyIndex, int keyType, String key, String... validity);

	void modifyUser(LEDevice device, String operator, String password, int targetId, String userId);

	void addUser(LEDevice device, String operator, String password, int userIndex, String userId, String cardKey, int validityPeriod, int adminId, int validityMode);

	/**
	 * These three addTimedUser overloads differ only in their trailing arguments: an end date,
	 * then start and end, then a validityMode as well.
	 */
	void addTimedUser(LEDevice device, String operator, String password, int userIndex, String userId, String cardKey, Date end);

	void addTimedUser(LEDevice device, String operator, String password, int userIndex, String userId, String cardKey, Date start, Date end);

	void addTimedUser(LEDevice device, String operator, String password, int userIndex, String userId, String cardKey, Date start, Date end, int validityMode);

	void writeUserConfig(LEDevice device, String operator, String password, int userIndex, List list);

	/**
	 * The eight-argument overload below inserts pswList between cardList and permissionList. All
	 * three are raw Lists, so a list in the wrong slot still compiles.
	 */
	void setUserCredentials(LEDevice device, String operator, String password, int memberId, List cardList, List permissionList);

	void setUserCredentials(LEDevice device, String operator, String password, int memberId, List cardList, List pswList, List permissionList);

	void setAdmin(LEDevice device, String operator, String password, String admin);

	void openLock(LEDevice device, String operator, String password, String userId, String extra);

	void syncTime(LEDevice device, String operator, String password, Date newTime);

	/**
	 * Takes password before operator, the reverse of the operator, password order used by the
	 * methods above.
	 */
	void writeConfig(LEDevice device, String password, String operator, List list);

	/**
	 * Takes a password but no operator.
	 */
	void setNormallyOpen(LEDevice device, String password, boolean isOpen);

	/**
	 * registerListener, setListener and removeListener all take a LockCallback.
	 */
	void registerListener(LockCallback callback);

	/**
	 * Returns a device without being given one.
	 */
	LEDevice getDevice();

	/**
	 * Returns text and sends nothing. formatRecordByType only adds a trailing type.
	 */
	String formatRecord(String pwd, String cardInfo, Date date, int action, int doorNo, int battery, int error);

	String formatRecordByType(String pwd, String cardInfo, Date date, int action, int doorNo, int battery, int error, int type);

	void configureDevice(LEDevice device);

	/**
	 * Takes newPwd before oldPwd, while the send commands that follow take oldPwd, then newPwd.
	 */
	void configureWithPassword(LEDevice device, String newPwd, String oldPwd);

	void sendGroupCommand(LEDevice device, String oldPwd, String newPwd, int groupId);

	/**
	 * Shares its name with the four-argument sendRangeCommand taking organId, organKey and index;
	 * five arguments select this one.
	 */
	void sendRangeCommand(LEDevice device, String oldPwd, String newPwd, int eRange, int lRange);

	void sendTimeCommand(LEDevice device, String oldPwd, String newPwd, int year, int mnth, int eDate, int lDate);

	/**
	 * Five ints come before bleId, and only their position tells them apart.
	 */
	void sendKeyCommand(LEDevice device, String devicePswd, String newDevicePass, int value1, int value2, int value3, int value4, int value5, String bleId);

	void sendStatusCommand(LEDevice device, String oldPwd, String newPwd, String bleId);

	/**
	 * From here to sendInfoCommand, SDKPass comes right after the device.
	 */
	void sendOpenCommand(LEDevice device, String SDKPass, String devicePswd, int eventCode, int value1, int value2, int value3);

	void sendUserCommand(LEDevice device, String SDKPass, String userId, int userType, String userName);

	void sendCardCommand(LEDevice device, String SDKPass, int sNo);

	void sendCardInfoCommand(LEDevice device, String SDKPass, String cardNo, int cardType, String limitTime, String digitalKey, int year, int month, int date);

	/**
	 * A six-argument call reaches this typed overload. The four-argument sendListCommand with a
	 * raw List is a different command.
	 */
	void sendListCommand(LEDevice device, String SDKPass, String pwd, int opType, List<String> userIds, List<String> cardNos);

	void sendPairCommand(LEDevice device, String SDKPass, String pwd, int pairingMode, int pairingValue);

	void sendInfoCommand(LEDevice device, String SDKPass, String pswd, int InfType, String dummy);

	void sendAuthCommand(LEDevice device, String SDKPass, String name, String cardNo, String key);

	void sendDataCommand(LEDevice device, String oldPwd, String newPwd, String groupName);

	void sendListDataCommand(LEDevice device, String oldPwd, String newPwd, List<String> groupName);

	void sendResetCommand(LEDevice device, String oldPwd, String newPwd);

	/**
	 * Its four-argument form with mode differs from the three-argument sendModeCommand taking
	 * organId and organKey.
	 */
	void sendModeCommand(LEDevice device, String oldPwd, String newPwd, int mode);

	void removeListener(LockCallback delListener);

	/**
	 * Returns the state for the given device as an int.
	 */
	int getConnectionState(LEDevice device);

	void releaseQueue();

	void connectDevice(LEDevice device);

	void keepAlive(LEDevice device);

	void setListener(LockCallback listener);

	void readDeviceInfo(LEDevice device);

	/**
	 * From here to sendSelectCommand, each command takes the device followed by organId and
	 * organKey.
	 */
	void sendBasicCommand(LEDevice device, String organId, String organKey);

	void sendVerifyCommand(LEDevice device, String organId, String organKey, String param);

	/**
	 * Takes no device and returns text.
	 */
	String getPaddedAddress();

	void sendAckCommand(LEDevice device, String organId, String organKey, String param);

	void sendQueryCommand(LEDevice device, String organId, String organKey, int index);

	void sendTimedCommand(LEDevice device, String organId, String organKey, int hour, int min, int enable, int allow);

	void sendRangeCommand(LEDevice device, String organId, String organKey, int index);

	void sendLabeledCommand(LEDevice device, String organId, String organKey, int index, String identifier);

	void sendCloseCommand(LEDevice device, String organId, String organKey);

	/**
	 * It has a distinct name from sendDataCommand, which takes the old and new password pair.
	 */
	void sendDataCommand2(LEDevice device, String organId, String organKey, String param);

	void sendIntListCommand(LEDevice device, String organId, String organKey, int param);

	void sendIndexedCommand(LEDevice device, String organId, String organKey, int index);

	void sendCodedCommand(LEDevice device, String organId, String organKey, int used);

	void sendFlagCommand(LEDevice device, String organId, String organKey);

	void sendNameCommand(LEDevice device, String organId, String organKey);

	void sendListItemCommand(LEDevice device, String organId, String organKey, String cardNumber);

	void sendStringCommand(LEDevice device, String organId, String organKey, String param);

	void sendOptionCommand(LEDevice device, String organId, String organKey);

	void sendTextCommand(LEDevice device, String organId, String organKey, String command1);

	void sendValueCommand(LEDevice device, String organId, String organKey);

	void sendListCommand(LEDevice device, String organId, String organKey, List list);

	void sendModeCommand(LEDevice device, String organId, String organKey);

	void sendSelectCommand(LEDevice device, String organId, String organKey, int mode);

	/**
	 * From here on, the commands take peripheralId and pinCode after the device. The exceptions
	 * are sendDeviceSetting and sendDescription, which take a description in place of pinCode.
	 */
	void sendDeviceModeCommand(LEDevice device, String peripheralId, String pinCode, int mode);

	void sendKey(LEDevice device, String peripheralId, String pinCode, String newPinCode);

	void connect(LEDevice device, String peripheralId, String pinCode);

	void sendUpdate(LEDevice device, String peripheralId, String pinCode, String newPinCode);

	void requestStatus(LEDevice device, String peripheralId, String pinCode);

	void sendChange(LEDevice device, String peripheralId, String pinCode, String newPinCode);

	void requestDeviceValue(LEDevice device, String peripheralId, String pinCode);

	void sendDeviceUpdate(LEDevice device, String peripheralId, String pinCode, String oldPinCode);

	void requestDeviceDetails(LEDevice device, String peripheralId, String pinCode);

	void sendWrite(LEDevice device, String peripheralId, String pinCode, String userPin);

	void requestPinInfo(LEDevice device, String peripheralId, String pinCode);

	void sendPinWrite(LEDevice device, String peripheralId, String pinCode, String userPin);

	void sendDeviceCommand(LEDevice device, String peripheralId, String pinCode);

	/**
	 * description takes the slot that pinCode fills in the neighbouring methods.
	 */
	void sendDeviceSetting(LEDevice device, String peripheralId, String description);

	void sendDescription(LEDevice device, String peripheralId, String description);

	void requestInfo(LEDevice device, String peripheralId, String pinCode);

	void sendDeviceQuery(LEDevice device, String peripheralId, String pinCode);
}
