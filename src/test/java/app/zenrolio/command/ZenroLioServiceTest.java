/*
 * Checks each public job of the ZenroLioService singleton, from the call to the callback strings a
 * recorder listener gets, against a fresh LockBoardRig per test, and releases the singleton
 * afterwards. Most steps call a method and then idle the main looper so the board's reply arrives
 * before the recorded calls are compared. Calls that need a link but are made with no connection
 * fail at once with a negative code, and those are asserted without idling. The last tests feed
 * replies straight into onDataArrived to check how replies reach the main listener and the
 * registered listeners.
 */
package app.zenrolio.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.zenrolio.sdk.callback.LockCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The lock-board service's jobs, each from its public method to the callback a caller gets, against
 * the stand-in board.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenroLioServiceTest {
	private static final String PASSWORD = "123456";
	/**
	 * The callback a successful open produces; it also marks the openings done by work modes 1 and
	 * 3.
	 */
	private static final String OPENED = "onOpenLockResult[0, 90, [B0A1]]";

	private LockBoardRig rig;
	private ZenroLioService service;
	private final List<String> calls = new ArrayList<>();

	@Before
	public void setUp() {
		rig = new LockBoardRig(PASSWORD);
		service = rig.service();
		service.setListener(LockBoardRig.recorder(calls));
	}

	@After
	public void tearDown() {
		ZenroLioService.release();
	}

	/**
	 * Connects and then clears calls, so assertions see only what comes after the connection.
	 */
	private void connected() {
		service.connectDevice(rig.device);
		LockBoardRig.idle();
		calls.clear();
	}

	@Test
	public void setUpListenersAndRelease() {
		// checkReady gives 0 with the adapter on and -5 with it off; the adapter is switched back
		// on for the rest of the test.
		assertEquals(0, service.checkReady(rig.app));
		shadowOf(rig.adapter).setEnabled(false);
		assertEquals(-5, service.checkReady(rig.app));
		shadowOf(rig.adapter).setEnabled(true);

		List<String> other = new ArrayList<>();
		LockCallback extra = LockBoardRig.recorder(other);
		service.registerListener(extra);
		// With no connection, each request fails at once with -1, both to the main listener and to
		// registered ones; after removeListener the extra recorder gets nothing, hence one entry
		// against two.
		service.requestStatus(rig.device, LockBoardRig.ID, PASSWORD);
		service.removeListener(extra);
		service.requestStatus(rig.device, LockBoardRig.ID, PASSWORD);
		assertEquals(Arrays.asList("onStatusResult[-1]", "onStatusResult[-1]"), calls);
		assertEquals(Collections.singletonList("onStatusResult[-1]"), other);

		connected();
		// The connection is read before release, because release clears the singleton and unbinds
		// this very service connection.
		BleSession session = service.boardConnection;
		ZenroLioService.release();
		assertNull(ZenroLioService.getInstance());
		assertTrue(shadowOf(rig.app).getUnboundServiceConnections().contains(session));
	}

	@Test
	public void connectKeepAliveAndTimeout() {
		service.connectDevice(rig.device);
		LockBoardRig.idle();
		// A connection reports state 1, then connecting, then state 2, in that order.
		assertEquals(Arrays.asList("onBoardStateChanged[0, 1]", "onBoardConnecting[0]", "onBoardStateChanged[0, 2]"), calls);
		calls.clear();

		service.keepAlive(rig.device);
		// keepAlive answers within a second, and the link is still in state 2 nine seconds later,
		// while idleConnectionTimesOut shows an idle link dropping within 8 seconds.
		LockBoardRig.idleFor(1000);
		assertEquals(Collections.singletonList("onResult02[0]"), calls);
		LockBoardRig.idleFor(9000);
		assertEquals(2, service.boardService.getConnectionState());

		calls.clear();
		service.keepAlive(rig.device);
		// preOneKey called right after keepAlive means no callback at all over the next 6 seconds,
		// not even the onResult02.
		service.preOneKey();
		LockBoardRig.idleFor(6000);
		assertTrue(calls.isEmpty());
	}

	@Test
	public void idleConnectionTimesOut() {
		service.connectDevice(rig.device);
		LockBoardRig.idle();
		calls.clear();
		// After 8 idle seconds the link drops, reporting state 0 and then disconnected.
		LockBoardRig.idleFor(8000);
		assertEquals(Arrays.asList("onBoardStateChanged[0, 0]", "onBoardDisconnected[0, 0]"), calls);
		assertFalse(service.boardService.isConnected());
	}

	@Test
	public void connectWithPinReportsTheLockStatusToListeners() {
		List<String> other = new ArrayList<>();
		service.registerListener(LockBoardRig.recorder(other));
		// The same event reaches the main listener as onOpenLockResult and the registered one as
		// onOpenLockStatus.
		service.connect(rig.device, LockBoardRig.ID, PASSWORD);
		LockBoardRig.idle();
		assertTrue(calls.contains("onOpenLockResult[0, 0, [B0A1]]"));
		assertTrue(other.contains("onOpenLockStatus[0, 0, B0A1]"));
	}

	@Test
	public void opensClosesAndHoldsOpen() {
		// No connectDevice comes first, yet the query's reply still arrives once the looper idles.
		service.queryDevice(rig.device);
		LockBoardRig.idle();
		assertTrue(calls.contains("onResult54[0, closed]"));
		service.openLock(rig.device, "user1", 0);
		LockBoardRig.idle();
		assertTrue(calls.contains(OPENED));
		calls.clear();
		// Closing reports onOpenLockResult with 0 and setting normally-open reports it with 1,
		// after which the query reads "normally-open".
		service.sendCloseCommand(rig.device, LockBoardRig.ID, PASSWORD);
		LockBoardRig.idle();
		service.setNormallyOpen(rig.device, PASSWORD, true);
		LockBoardRig.idle();
		service.queryDevice(rig.device);
		LockBoardRig.idle();
		assertEquals(Arrays.asList("onOpenLockResult[0, 0, [B0A1]]", "onOpenLockResult[0, 1, [B0A1]]",
				"onResult54[0, normally-open]"), calls);
	}

	@Test
	public void passwordsKeysAndPins() {
		// Fails at once with -1 because nothing is connected yet.
		service.sendKey(rig.device, LockBoardRig.ID, PASSWORD, "1234");
		assertEquals(Collections.singletonList("onKeyResult[-1]"), calls);
		connected();

		// The wrong password gives onResult71[1], the change gives onResult6D[0], and the new
		// password then verifies with onResult71[0]; every later step uses "654321".
		service.verifyPassword(rig.device, "", "999999");
		LockBoardRig.idle();
		service.sendChange(rig.device, LockBoardRig.ID, PASSWORD, "654321");
		LockBoardRig.idle();
		service.verifyPassword(rig.device, "", "654321");
		LockBoardRig.idle();
		service.configureKey(rig.device, "", "654321", 1, 2, "");
		LockBoardRig.idle();
		service.sendKey(rig.device, LockBoardRig.ID, "654321", "A1B2C3D4");
		LockBoardRig.idle();
		service.sendPinWrite(rig.device, LockBoardRig.ID, "654321", "2580");
		LockBoardRig.idle();
		service.sendKeyCommand(rig.device, "654321", "K6", 6, 1, 2, 3, 4, "D83BBF106A42");
		LockBoardRig.idle();
		service.sendKeyCommand(rig.device, "654321", "K7", 7, 1, 2, 3, 4, "D83BBF106A42");
		LockBoardRig.idle();
		service.requestPinInfo(rig.device, LockBoardRig.ID, "654321");
		LockBoardRig.idle();
		// The order pairs each call with its reply: configureKey and sendKey both give 59,
		// sendPinWrite 45, the two key commands 23 each, and requestPinInfo gives 17 followed by
		// 17Ext.
		assertEquals(Arrays.asList("onResult71[1]", "onResult6D[0]", "onResult71[0]", "onResult59[0]", "onResult59[0]",
				"onResult45[0]", "onResult23[0]", "onResult23[0]", "onResult17[0, 1, 0, 4, 0]", "onResult17Ext[0, 1, 0, 4, 0, 0]"),
				calls);
	}

	@Test
	public void usersAndCards() {
		connected();
		service.addUser(rig.device, "", PASSWORD, 1, "user1", "12AB", 30, 0, 1);
		LockBoardRig.idle();
		service.addTimedUser(rig.device, "", PASSWORD, 2, "user2", "34CD", new java.util.Date());
		LockBoardRig.idle();
		service.modifyUser(rig.device, "", PASSWORD, 2, "user3");
		LockBoardRig.idle();
		service.setAdmin(rig.device, "", PASSWORD, "admin1");
		LockBoardRig.idle();
		service.addCard(rig.device, "", PASSWORD, 0, 1, 2, 3, 4, "CARD01");
		LockBoardRig.idle();
		service.setUserCredentials(rig.device, "", PASSWORD, 7, Arrays.asList("CARD02"), Arrays.asList("r"));
		LockBoardRig.idle();
		service.sendUserCommand(rig.device, "", "user9", 2, "Ann");
		LockBoardRig.idle();
		service.requestInfo(rig.device, LockBoardRig.ID, PASSWORD);
		LockBoardRig.idle();
		// The replies follow the calls one to one (24, 27, 26, 42, 45, 28, 79), and requestInfo
		// adds both a 17 and a 17Ext reply.
		assertEquals(Arrays.asList("onResult24[0]", "onResult27[0]", "onResult26[0]", "onResult42[0]", "onResult45[0]",
				"onResult28[0]", "onResult79[0]", "onResult17[0, 4, 1, 0, 0]", "onResult17Ext[0, 4, 1, 0, 0, 1]"), calls);
	}

	@Test
	public void clockProfilesAndInterval() {
		connected();
		// The month is 1-based here, while Calendar's is 0-based, hence the 4 below; the expected
		// seconds use the JVM's default zone.
		service.writeDateTime(rig.device, "", PASSWORD, 2024, 5, 6, 7, 8, 9);
		LockBoardRig.idle();
		service.requestDeviceDetails(rig.device, LockBoardRig.ID, PASSWORD);
		LockBoardRig.idle();
		Calendar set = Calendar.getInstance();
		set.clear();
		set.set(2024, 4, 6, 7, 8, 9);
		int time = (int) (set.getTimeInMillis() / 1000);
		assertEquals("onResult19[0]", calls.get(0));
		// The read-back time may equal the written one or be one second later.
		assertTrue(calls.get(1), calls.get(1).startsWith("onResult7C[0, 0, " + time)
				|| calls.get(1).startsWith("onResult7C[0, 0, " + (time + 1)));
		calls.clear();
		service.syncTime(rig.device, "", PASSWORD, new java.util.Date());
		LockBoardRig.idle();
		service.setTimeProfile(rig.device, "", PASSWORD, 1, 2, 800, 1800);
		LockBoardRig.idle();
		service.setOpenInterval(rig.device, "", PASSWORD, 30);
		LockBoardRig.idle();
		// syncTime, setTimeProfile and setOpenInterval give 7D, 0B and 16 in call order.
		assertEquals(Arrays.asList("onResult7D[0]", "onResult0B[0]", "onResult16[0]"), calls);
	}

	@Test
	public void recordsAndDeviceInfo() {
		service.readDeviceInfo(rig.device);
		// With no connection, device info fails at once with -1 and empty fields.
		assertEquals(Collections.singletonList("onInfoResult[-1, , , 0]"), calls);
		service.openLock(rig.device, "user1", 0);
		LockBoardRig.idle();
		// The password overload records the given user "user2"; the records read back list two
		// opens, the first under "app" and the second under "user2", and \w+ matches any first
		// field.
		service.openLock(rig.device, "", PASSWORD, "user2", "");
		LockBoardRig.idle();
		calls.clear();
		service.readRecords(rig.device, "", PASSWORD, 10, 1);
		LockBoardRig.idle();
		service.readDeviceInfo(rig.device);
		LockBoardRig.idle();
		service.requestStatus(rig.device, LockBoardRig.ID, PASSWORD);
		LockBoardRig.idle();
		assertTrue(calls.get(0), calls.get(0).matches("onResult46\\[0, 1, 2, \\[\\[\\w+, app, 1, 0], \\[\\w+, user2, 1, 1]]]"));
		// The entries after the records are the version reply and the status reply.
		assertEquals(Arrays.asList("onVersionResult[0, LB-1, V1.1 2016-04-04:1.0.0, 32]", "onResult53[0]"),
				calls.subList(1, 3));
	}

	@Test
	public void settingsAndReset() {
		service.addUser(rig.device, "", PASSWORD, 1, "user1", "12AB", 30, 0, 1);
		LockBoardRig.idle();
		calls.clear();
		service.writeConfig(rig.device, PASSWORD, "", Arrays.asList("volume", "3"));
		LockBoardRig.idle();
		service.sendDeviceSetting(rig.device, LockBoardRig.ID, "front door");
		LockBoardRig.idle();
		service.sendDescription(rig.device, LockBoardRig.ID, "board one");
		LockBoardRig.idle();
		service.sendModeCommand(rig.device, "", PASSWORD, 2);
		LockBoardRig.idle();
		service.sendResetCommand(rig.device, "", PASSWORD);
		LockBoardRig.idle();
		service.requestInfo(rig.device, LockBoardRig.ID, PASSWORD);
		LockBoardRig.idle();
		// writeConfig, sendDeviceSetting and sendModeCommand each give 7F, sendDescription gives
		// an onOpenLockResult, and the info read after the reset is all zeros although a user was
		// added at the start.
		assertEquals(Arrays.asList("onResult7F[0]", "onResult7F[0]", "onOpenLockResult[0, 0, [B0A1]]", "onResult7F[0]",
				"onResult18[0]", "onResult17[0, 0, 0, 0, 0]", "onResult17Ext[0, 0, 0, 0, 0, 0]"), calls);
	}

	@Test
	public void packetsAndWorkModes() {
		// Before connecting, the packet fails at once with -1; once connected, the board answers
		// 6F.
		service.sendPacket("0000", "0100", 16, 3, 1, 2, 0);
		assertEquals(Collections.singletonList("onPacketResult[-1]"), calls);
		connected();
		service.sendPacket("0000", "0100", 16, 3, 1, 2, 0);
		LockBoardRig.idle();
		assertEquals(Collections.singletonList("onResult6F[0]"), calls);
		calls.clear();

		// A scan result for ADDRESS lets work mode 1 find the board and open it, and OPENED is the
		// only callback.
		shadowOf(rig.adapter.getBluetoothLeScanner())
				.addScanResult(new ScanResult(rig.adapter.getRemoteDevice(LockBoardRig.ADDRESS), null, -50, 0));
		service.setWorkMode(1, Collections.singletonList(rig.device), true);
		LockBoardRig.idle();
		assertEquals(Collections.singletonList(OPENED), calls);
		// Mode 0 stops scanning, leaving no scan callback registered.
		service.setWorkMode(0, null, false);
		assertTrue(shadowOf(rig.adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
	}

	@Test
	public void passiveModeOpensOnEachConnection() {
		service.setWorkMode(3, Collections.singletonList(rig.device), true);
		// a switched-off listener in the passive callback's hash bin: the map walks it right after that callback
		LockCallback off = new LockCallback() {
			@Override
			public int hashCode() {
				return service.passiveModeCallback.hashCode();
			}
		};
		service.registerListener(off);
		service.removeListener(off);
		// Each round connects, expects one more OPENED, then sends a Bluetooth-off broadcast to
		// end the link, so passive mode has to open again on every new connection.
		for (int round = 1; round <= 3; round++) {
			service.connectDevice(rig.device);
			LockBoardRig.idle();
			assertEquals(round, Collections.frequency(calls, OPENED));
			// Bluetooth going off ends the link
			rig.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
					.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
			LockBoardRig.idle();
		}
	}

	@Test
	public void repliesReachTheListenerAndEveryEnabledListener() {
		List<String> on = new ArrayList<>();
		List<String> off = new ArrayList<>();
		LockCallback disabled = LockBoardRig.recorder(off);
		service.registerListener(LockBoardRig.recorder(on));
		service.registerListener(disabled);
		service.removeListener(disabled);
		// "5A" read as hex gives the 90 in onResult1A; a 7A reply carrying only the id gives
		// onVersionResult with -3; an unknown code such as 99 gives no callback; and the removed
		// listener gets none of them.
		service.onDataArrived("boardData", "1A", "B0A1,0,5A");
		service.onDataArrived("boardData", "7A", "B0A1");
		service.onDataArrived("boardData", "99", "B0A1,0");
		List<String> expected = Arrays.asList("onResult1A[0, 90]", "onVersionResult[-3, , , 0]");
		assertEquals(expected, calls);
		// With no main listener, the enabled registered one still gets the 54 reply.
		service.setListener(null);
		service.onDataArrived("boardData", "54", "B0A1,0,,open");
		assertEquals(Arrays.asList("onResult1A[0, 90]", "onVersionResult[-3, , , 0]", "onResult54[0, open]"), on);
		assertTrue(off.isEmpty());
		// a 7D reply too short to read, with no main listener
		service.onDataArrived("boardData", "7D", "B0A1");
	}

	@Test
	public void authFailsToEveryListenerAlikeWithoutABoard() {
		List<String> other = new ArrayList<>();
		service.registerListener(LockBoardRig.recorder(other));
		// Without a board, the auth failure reaches the main and the registered listener as the
		// same string, without any idling.
		service.sendAuthCommand(rig.device, PASSWORD, "Ann", "01", "k");
		assertEquals(Collections.singletonList("onResult[-1, 0, [123456]]"), calls);
		assertEquals(calls, other);
	}

	@Test
	public void commandsFailWhenTheBoardIsNotConnected() {
		// Connects to an address where no board exists, so the link never comes up.
		service.connectDevice(new com.dh.zenrolio.object.LEDevice("X", "00:11:22:33:44:66", PASSWORD, "u", "20"));
		LockBoardRig.idle();
		calls.clear();
		service.sendChange(rig.device, LockBoardRig.ID, PASSWORD, "1");
		service.sendWrite(rig.device, LockBoardRig.ID, PASSWORD, "1");
		// Both commands fail at once with -2, and after 5 seconds the write also reports -6.
		assertEquals(Arrays.asList("onChangeResult[-2]", "onWriteResult[-2]"), calls);
		LockBoardRig.idleFor(5000);
		assertEquals("onWriteResult[-6]", calls.get(2));
	}
}
