package app.zenrolio.command;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Example: gets the lock-board service, connects to the stand-in board (password 123456), opens
 * the lock with the password given by -Dpassword, reads the records and prints each callback.
 * <p>
 * mvn -B -q test -Dtest=LockBoardExample -Dpassword=123456
 */
@RunWith(RobolectricTestRunner.class)
public class LockBoardExample {
	@After
	public void tearDown() {
		ZenroLioService.release();
	}

	@Test
	public void run() {
		String password = System.getProperty("password", "123456");
		LockBoardRig rig = new LockBoardRig("123456");
		List<String> calls = new ArrayList<>();
		ZenroLioService service = rig.service();
		service.setListener(LockBoardRig.recorder(calls));
		System.out.println("board " + LockBoardRig.ID + " at " + LockBoardRig.ADDRESS + ", opening with password " + password);
		service.connectDevice(rig.device);
		LockBoardRig.idle();
		service.openLock(rig.device, "", password, rig.device.getUserId(), "");
		LockBoardRig.idle();
		service.readRecords(rig.device, "", password, 10, 1);
		LockBoardRig.idle();
		for (String call : calls) {
			System.out.println(call);
		}
	}
}
