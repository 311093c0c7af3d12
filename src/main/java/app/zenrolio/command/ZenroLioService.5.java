package app.zenrolio.command;

import android.content.Context;
import android.os.Handler;

import com.dh.zenrolio.imp.ZenroLioPubCallBackBase;
import com.dh.zenrolio.object.LEDevice;
import com.dh.zenrolio.service.BluetoothBoardService;

import app.zenrolio.callback.BoardEventListener;
import app.zenrolio.callback.BoardStatusListener;
import app.zenrolio.callback.LockCallback;
import app.zenrolio.connection.BoardCommander;
import app.zenrolio.connection.ConnectSession;
import app.zenrolio.connection.Connection;
import app.zenrolio.storage.BleStorage;
import app.zenrolio.util.CommandBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Holds one reusable LockCommand for all queued operations. Every failure is reported first to the
 * single listener, then to each map entry whose flag is true.
 */
public class ZenroLioService extends BaseBleManager  implements  BoardEventListener,BoardCommander {
	public static  ZenroLioService instance =null;
	public String tag = ZenroLioService.class.getName();

	public Context context;
	public BluetoothBoardService boardService;
	public Connection connector;
	public ConnectSession connectSession;
	public BleStorage commandQueue;
	public Handler workHandler;
	public Handler mainHandler;
	/**
	 * The value marks whether a callback is active. Entries are switched off, not removed.
	 */
	public ConcurrentHashMap<LockCallback,Boolean> listeners;
	public LockCallback listener;
	public LockCommand command;

	public final int mode;
	public int lastCommand;

	@Override
	public LEDevice getDevice() {
		// connector takes precedence over connectSession. null is returned only when both are
		// null.
		ZenroLioPubCallBackBase session = connector;
		if (session != null) {
			return session.b();
		}
		session = connectSession;
		if (session != null) {
			return session.b();
		}
		return null;
	}

	@Override
	public String formatRecord(String pwd, String cardInfo, Date date,
			int action, int doorNo, int battery, int error) {
		// doorNo is not passed on. Only the type 1 and 2 branch of formatRecordByType uses it.
		return CommandBuilder.buildDate( pwd, cardInfo, date, action, battery,  error);
	}
	
	@Override
	public String formatRecordByType(String pwd, String cardInfo, Date date,
			int action, int doorNo, int battery, int error, int type) {
		// Types 4, 0 and any other unlisted value fall through to buildDateAlt.
		switch(type){
		 case 1:
		 case 2:
			return CommandBuilder.buildDateTime(pwd, cardInfo, date, action, doorNo, battery,  error);
		 case 3:
			return CommandBuilder.buildDate( pwd, cardInfo, date, action, battery,  error);
		case 5:
		case 6:
			return CommandBuilder.buildDateCompact( pwd, cardInfo, date, action, battery,  error);
		
		default:
			return CommandBuilder.buildDateAlt( pwd, cardInfo, date, action, battery,  error);
		
		}
	}

	@Override
	public void configureDevice(LEDevice device) {
		super.configureDevice(device);
		// The command is created once, and later calls only overwrite the fields they set. Fields
		// a method leaves alone, such as count, list or label, keep whatever an earlier call
		// stored.
		if (command == null) command=new LockCommand(this,device,device.getDevicePsw(),"","", 14);
		command.setDevice(device);
		command.setPassword(device.getDevicePsw());
		command.setCommandType(14);	
		// Every queued sender sets lastCommand to 2, whatever the command type.
		lastCommand=2; 
		// The command is queued before connectDevice2 is called for the device.
		submit(command);
		connectDevice2(device);
			
	}

	public final void submitUserCommand(LEDevice device, String password) {
		// Any exception, for example from a null device, is swallowed, and no listener is told.
		try {
			if (command == null) command=new LockCommand(this,device,password,"","", 1);
			command.setDevice(device);
			command.setPassword(password);
			command.setUserId(device.getUserId());
			command.setCommandType(2);
			lastCommand=2; 
			submit(command);
			connectDevice2(device);
		} catch (Exception e) { }
	}

	public final void submitPasswordCommand(LEDevice device, String password, int count) {
		try {
			if (command == null) command=new LockCommand(this,device,password,"","", 1);
			command.setDevice(device);
			command.setPassword(password);
			command.setCount(count);
			// a positive count switches to command type 16
			if (count > 0) {
				command.setCommandType(16);
			} else {
				command.setCommandType(1);
			}
			lastCommand=2; 
			submit(command);
			connectDevice2(device);
		} catch (Exception e) { }
	}

	@Override
	public void configureWithPassword(LEDevice device, String newPwd,
			String oldPwd) {
		super.configureWithPassword(device, newPwd, oldPwd);
		if (command == null) command=new LockCommand(this,device,device.getDevicePsw(),"","", 20);
		command.setDevice(device);
		command.setPassword(oldPwd);
		command.setCommandType(20);	
		lastCommand=2; 
		submit(command);
		// only device type 0x20 is connected; other types get -11
		if (device.getDeviceType() != null && Integer.parseInt(device.getDeviceType(),16)== 0x20) {
			connectDevice2(device); 
		}else{
			if (listener != null) {
				listener.onEvent(-11, 0, 0, 0, 0);
			}

			for (ConcurrentMap.Entry<LockCallback,Boolean> entry:listeners.entrySet()) {
				LockCallback callback = entry.getKey();
				if(listeners.get(callback)){
					callback.onEvent(-11, 0, 0, 0, 0);
				}
			}
		}
	}

	@Override
	public void sendGroupCommand(LEDevice device, String oldPwd,
			String newPwd, int liGoupId) {
		super.sendGroupCommand(device, oldPwd, newPwd, liGoupId);
		if (command == null) command=new LockCommand(this,device,device.getDevicePsw(),"","", 41);
		command.setDevice(device);
		command.setPassword(newPwd);
		// The single group id is wrapped in a new list, so no earlier list is reused.
		List<Integer> li = new ArrayList<Integer>();
		li.add(liGoupId);
		command.setList(li);
		command.setCommandType(41); 	
		lastCommand=2; 
		submit(command);
		connectDevice2(device);
	}

	@Override
	public void sendRangeCommand(LEDevice device, String oldPwd,
			String newPwd, int eRange, int lRange) {
		super.sendRangeCommand(device, oldPwd, newPwd, eRange, lRange);
		if (command == null) command=new LockCommand(this,device,device.getDevicePsw(),"","", 40);
		command.setDevice(device);
		command.setPassword(newPwd);
		command.setFirstValue(eRange);
		command.setSecondValue(lRange);
		command.setCommandType(40); 	
		lastCommand=2; 
		submit(command);
		connectDevice2(device);
	}

	@Override
	public void sendTimeCommand(LEDevice device, String oldPwd, String newPwd, int year , int mnth, int eDate, int lDate) {
		super.sendTimeCommand(device, oldPwd, newPwd, year, mnth, eDate, lDate);
		if (command == null) command=new LockCommand(this,device,device.getDevicePsw(),"","", 21);
		command.setDevice(device);
		command.setPassword(newPwd);
		command.setYear(year);
		command.setMonth(mnth);
		command.setDay(eDate); 
		command.setHour(lDate);
		command.setCommandType(21);	
		lastCommand=2; 
		submit(command);
		// Same device type rule as configureWithPassword, but non-matching devices get
		// onPayload(-11) instead of onEvent.
		if (device.getDeviceType() != null && Integer.parseInt(device.getDeviceType(),16)== 0x20) {
			connectDevice2(device); 
		}else{
			if (listener != null) {
				listener.onPayload(-11);
			}

			for (ConcurrentMap.Entry<LockCallback,Boolean> entry:listeners.entrySet()) {
				LockCallback callback = entry.getKey();
				if(listeners.get(callback)){
					callback.onPayload(-11);
				}
			}
		}
	}

	@Override
	public void sendKeyCommand(LEDevice device, String devicePswd,
			String newDevicePass, int value1, int value2, int value3,
			int value4, int value5, String bleId) {
		// The timeout is scheduled before any check, so it is already pending when the call fails
		// at once on a missing board.
		scheduleTimeout(23);
		BluetoothBoardService initBoard = boardService;
		// One iterator serves both failure branches. Only one branch runs per call, so a single
		// pass over the map is enough.
		Iterator<LockCallback> iterator = listeners.keySet().iterator();
		
		try {
			// Only a missing board is checked here; a() is not consulted, unlike in
			// sendOpenCommand and sendCardCommand.
			if(initBoard == null) {
				if (listener != null) {
					listener.onError(-1);
				}
				while (iterator.hasNext()) {
					LockCallback delListener = iterator.next();
					// A map entry set to false by removeListener is skipped but stays in the map.
					if (listeners.get(delListener)) {
						delListener.onError(-1);
					}
				}
				return;
			}
			
			StringBuilder buf = new StringBuilder();
			buf.append(CommandBuilder.toHex(value2, 2));
			buf.append(CommandBuilder.toHex(value3, 2));
			buf.append(CommandBuilder.toHex(value4, 2));
			buf.append(CommandBuilder.toHex(value5, 2));
			
			// The command is written only when e() returns 2. Any other value reports -2 and sends
			// nothing.
			if(2 == initBoard.e()){
				String str = CommandBuilder.buildKeyCmd(devicePswd,newDevicePass, buf.toString(),value1, bleId);
				initBoard.b(str);
			} else {	
				if(listener != null) {
					listener.onError(-2);
				}
				while (iterator.hasNext()) {
					LockCallback delListener = iterator.next();
					if(listeners.get(delListener)) {
						delListener.onError(-2);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	

	@Override
	public void sendStatusCommand(LEDevice device, String oldPwd,
			String newPwd, String bleId) {
		super.sendStatusCommand(device, oldPwd, newPwd, bleId);
		if (command == null) command=new LockCommand(this,device,device.getDevicePsw(),"","", 22);
		command.setDevice(device);
		command.setPassword(newPwd);
		command.setLabel(bleId); 
		command.setCommandType(22); 	
		lastCommand=2; 
		submit(command);
		
		// Non-matching devices get onCode(-11, 0) here; each sender uses its own callback for the
		// same -11 code.
		if (device.getDeviceType() != null && Integer.parseInt(device.getDeviceType(),16)== 0x20) {
			connectDevice2(device); 
		}else{
			if (listener != null) {
				listener.onCode(-11, 0);
			}

			for (ConcurrentMap.Entry<LockCallback,Boolean> entry:listeners.entrySet()) {
				LockCallback callback = entry.getKey();
				if(listeners.get(callback)){
					callback.onCode(-11, 0);
				}
			}
		}
	}
	
	@Override
	public void sendOpenCommand(LEDevice device, String SDKPass, String devicePswd, int eventCode, int value1, int value2, int value3) {
		Iterator<LockCallback> iterator = listeners.keySet().iterator();
		scheduleTimeout(6);
		BluetoothBoardService initBoard = boardService;
	
		try {
			// Error -1 covers both a missing board and a() returning false.
			if(initBoard == null || !initBoard.a()) {
				if (listener != null) {
					listener.onPayload(-1);
				}
				while (iterator.hasNext()) {
					LockCallback delListener = iterator.next();
					if (listeners.get(delListener)) {
						delListener.onPayload(-1);
					}
				}
				return;
			}
			
			if( 2 == initBoard.e()){
				String cmd = CommandBuilder.buildTimeCmd(SDKPass, devicePswd, eventCode, value1, value2, value3);
				initBoard.b(cmd);
			} else {
				if (listener != null) {
					listener.onPayload(-2);
				}
		
				while (iterator.hasNext()) {
					LockCallback delListener = iterator.next();
					if (listeners.get(delListener)) {
						delListener.onPayload(-2);
					}
				}
				return;
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void sendUserCommand(LEDevice device, String SDKPass, String userId, int userType, String userName) {
		super.sendUserCommand(device, SDKPass, userId, userType, userName);

		// The constructor type is overwritten with 19 just below; the password field carries
		// userId.
		if (command == null) command=new LockCommand(this,device,device.getDevicePsw(),"","", 19);

		command.setDevice(device);
		command.setPassword(userId);
		command.setCommandType(19);
		command.setIndex(userType);
		command.setText(userName);

		lastCommand = 2;

		submit(command);

		connectDevice2(device); 
	}

	@Override
	public void sendCardCommand(LEDevice device, String SDKPass, int sNo) {
		scheduleTimeout(20);
		BluetoothBoardService initBoard = boardService;
		Iterator<LockCallback> iterator = listeners.keySet().iterator();

		try {
			if(initBoard == null || !initBoard.a()) {
				if (listener != null) {
					listener.onResult(-1,0, new String[] {device.getDeviceId()});
				}
				while (iterator.hasNext()) {
					LockCallback delListener = iterator.next();
					if (listeners.get(delListener)) {
						delListener.onResult(-1,0, new String[] {device.getDeviceId()});
					}	 
				}
				return;
			}

			if( 2 == initBoard.e()){
				String cmd = CommandBuilder.buildCardCmd(SDKPass, sNo);
				initBoard.b(cmd);
			} else {
				if (listener != null) {
					listener.onResult(-2,0, new String[] {device.getDeviceId()});
				}
				while (iterator.hasNext()) {
					LockCallback delListener = iterator.next();
					if (listeners.get(delListener)) {
						delListener.onResult(-2,0, new String[] {device.getDeviceId()});
					}	
				}
			}
		}catch(Exception e) { }
	}

	@Override
	public void sendCardInfoCommand(LEDevice device, String SDKPass, String cardNo, int cardType, String limitTime, String digitalKey, int year, int month, int date) {
		scheduleTimeout(16);
		BluetoothBoardService initBoard = boardService;
		Iterator<LockCallback> iterator = listeners.keySet().iterator();
		
		try {
			if(initBoard == null ) {
				if (listener != null) {
					listener.onFailure(-1);
				}
				while (iterator.hasNext()) {
					LockCallback delListener = iterator.next();
					if (listeners.get(delListener)) {
						delListener.onFailure(-1);
					}
				}
				return;
			}
			
			if( 2 == initBoard.e()){
				String cmd = CommandBuilder.buildCardInfoCmd(SDKPass,cardNo,cardType,limitTime,digitalKey,year,month,date);
				CommandBuilder.logDebug("passwordCard: "+cardType+" userId:"+limitTime +" activeYear: "+year+" activeMonth: "+month+" activeDay: "+date);
				initBoard.b(cmd);
			} else { 
				if (listener != null) {
					listener.onFailure(-2);
				}
				while (iterator.hasNext()) {
					LockCallback delListener = iterator.next();
					if (listeners.get(delListener)) {
						delListener.onFailure(-2); 
					}
				}
				return;
			}
		}catch(Exception e) { }
	}

	@Override
	public void sendListCommand(LEDevice device, String SDKPass, String pwd, int opType, List<String> userIds, List<String> cardNos) {
		scheduleTimeout(32);
		BluetoothBoardService initBoard = boardService;
		Iterator<LockCallback> iterator = listeners.keySet().iterator();

		try {
			if(initBoard == null) {
				if (listener != null) {
					listener.onListResult(-1);
				}
				while (iterator.hasNext()) {
					BoardStatusListener delListener = iterator.next();
					if (listeners.get(delListener)) {
						delListener.onListResult(-1);
					}
				}
				return;
			}

			// The command is built before e() is checked, so an exception from building is
			// swallowed by the catch below and no callback fires.
			String cmd = CommandBuilder.buildListCmd(device.getDeviceId(),pwd,opType,userIds,null,cardNos);

			if( 2 == initBoard.e()){
				initBoard.b(cmd);
			} else {
				if (listener != null) {
					listener.onListResult(-2);
				}
				while (iterator.hasNext()) {
					BoardStatusListener delListener = iterator.next();
					if (listeners.get(delListener)) {
						delListener.onListResult(-2);
					}
				}
				return;
			}
		}catch(Exception e) { }
	}
	
	@Override
	public void sendPairCommand(LEDevice device, String SDKPass, String pwd, int pairingMode, int pairingValue){
		scheduleTimeout(25);
		BluetoothBoardService initBoard = boardService;
		Iterator<LockCallback> iterator = listeners.keySet().iterator();
		try {
			if(initBoard == null) {
				if (listener != null) {
					listener.onAck(-1);
				}
				while (iterator.hasNext()) {
					BoardStatusListener delListener = iterator.next();
					if (listeners.get(delListener)) {
						delListener.onAck(-1);
					}
				}
				return;
			}

			String cmd = CommandBuilder.buildPairCmd(SDKPass,pwd,pairingMode,pairingValue);

			if( 2 == initBoard.e()){
				initBoard.b(cmd);
			} else {
				if (listener != null) {
					listener.onAck(-2);
				}
				while (iterator.hasNext()) {
					BoardStatusListener delListener = iterator.next();
					if (listeners.get(delListener)) {
						delListener.onAck(-2);
					}
				}
				return;
			}
		}catch(Exception e) { }
	}

	@Override
	public void sendInfoCommand(LEDevice device, String SDKPass,String pswd,int InfType, String dummy) {
		scheduleTimeout(34);
		BluetoothBoardService initBoard = boardService;
		Iterator<LockCallback> iterator = listeners.keySet().iterator();
		try {
			if(initBoard == null) {
				if (listener != null) {
					listener.onInfoResult(-1);
				}
				while (iterator.hasNext()) {
					BoardStatusListener delListener = iterator.next();
					if (listeners.get(delListener)) {
						delListener.onInfoResult(-1);
					}
				}
				return;
			}
			if( 2 == initBoard.e()){
				String cmd = CommandBuilder.buildInfoCmd(SDKPass,pswd,InfType,dummy);
				initBoard.b(cmd);
			} else {
				if (listener != null) {
					listener.onInfoResult(-2);
				}
				while (iterator.hasNext()) {
					BoardStatusListener delListener = iterator.next();
					if (listeners.get(delListener)) {
						delListener.onInfoResult(-2);
					}
				}
				return;
			}

		}catch(Exception e) {  }
	}	
	

	@Override
	public void sendAuthCommand(LEDevice device, String SDKPass, String name, String cardNo, String key) {
		scheduleTimeout(12);
		BluetoothBoardService mBoard = boardService;
		Iterator<LockCallback> iterator = listeners.keySet().iterator();
		
		try {
			if(mBoard == null || !mBoard.a()) {
				if (listener != null) {
					listener.onResult(-1,0, new String[] {SDKPass});
				}
				while (iterator.hasNext()) {
					LockCallback delListener = iterator.next();
					if (listeners.get(delListener)) {
						delListener.onHeartbeatFailure(-1);
					}
				}
				return;
			}

			// The card number gets a fixed "FFFFFFFF" prefix, and SDKPass and name are joined into
			// one argument.
			if( 2 == mBoard.e()){
				String cmd = CommandBuilder.buildAuthCmd("FFFFFFFF" + cardNo,SDKPass+name,key);
				mBoard.b(cmd);
			} else {
				if (listener != null) {
					listener.onResult(-2,0, new String[] {SDKPass});
				}
				while (iterator.hasNext()) {
					LockCallback delListener = iterator.next();
					if (listeners.get(delListener)) {
						delListener.onResult(-2,0, new String[] {SDKPass});
					}
				}
				return;
			}
		} catch (Exception e) { 
			e.printStackTrace(); 
		}    
	}

	@Override
	public void sendDataCommand(LEDevice device, String oldPwd,
			String newPwd, String groupName) {
		super.sendDataCommand(device, oldPwd, newPwd, groupName);
		if (command == null) command=new LockCommand(this,device,newPwd,"","", 8);
		command.setDevice(device);
		command.setPassword(newPwd);
		command.setValue(groupName);
		command.setCommandType(8); 	
		lastCommand=2; 
		submit(command);
		connectDevice2(device);
	}

	@Override
	public void sendListDataCommand(LEDevice device, 
			String oldPwd, String newPwd, List<String> groupName) {
		super.sendListDataCommand(device, oldPwd, newPwd, groupName);
		if (command == null) command=new LockCommand(this,device,device.getDevicePsw(),"","", 39);
		command.setDevice(device);
		command.setPassword(newPwd);
		command.setValueList(groupName);
		command.setCommandType(39);
		lastCommand=2; 
		submit(command);
		connectDevice2(device);
	}

	@Override
	public void sendResetCommand(LEDevice device, String oldPwd,
			String newPwd) {
		super.sendResetCommand(device, oldPwd, newPwd);
		if( command==null) command=new LockCommand(this,device,device.getDevicePsw(),"","", 43);
		command.setDevice(device);
		command.setPassword(newPwd);
		command.setCommandType(43); 	
		lastCommand=2; 
		submit(command);
		connectDevice2(device);

	}

	@Override
	public void sendModeCommand(LEDevice device, String oldPwd,
			String newPwd, int liMode) {
		super.sendModeCommand(device, oldPwd, newPwd, liMode);
		if (command == null) command=new LockCommand(this,device,device.getDevicePsw(),"","", 42);
		command.setDevice(device);
		command.setPassword(newPwd);
		command.setFirstValue(liMode); 
		command.setCommandType(42);	
		lastCommand=2; 
		submit(command);
		connectDevice2(device);
	}

	// Deactivates the given listener without removing it from the map.
	@Override
	public void removeListener(LockCallback delListener) {
		try {
			for (ConcurrentMap.Entry<LockCallback,Boolean> entry:listeners.entrySet()) {
				LockCallback callback = entry.getKey();
				// Matching is by reference, not equals. The loop stops at the first match, and an
				// unknown listener changes nothing.
				if(callback == delListener){
					// An entry that is already false is left as is.
					if(listeners.get(callback)) {
						listeners.put(callback, false);
					}
					return;
				}
			}
		} catch (Exception e) {  }
	}


	@Override
	public int getConnectionState(LEDevice device) {
		BluetoothBoardService initBoard=boardService;
		// Returns 0 when no board exists. The device argument is not used. Senders above require
		// this value to be 2 before writing.
		int state= (initBoard==null) ? 0 :initBoard.e();
		return state;
	}

	//Release.
	@Override
	public synchronized void release() {
		// Only the command queue is flushed. Listeners, handlers and the shared command stay as
		// they are.
		commandQueue.flush();
	}
}
