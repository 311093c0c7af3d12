package app.zenrolio.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZenroLioServiceTest {
	private LockBoardRig rig;
	private ZenroLioService service;
	private final List<String> calls = new ArrayList<>();

	@Before
	public void setUp() {
		rig = new LockBoardRig("123456");
		service = rig.service();
		service.setListener(LockBoardRig.recorder(calls));
	}

	@After
	public void tearDown() {
		ZenroLioService.release();
	}

	@Test
	public void opensTheLock() {
		service.openLock(rig.device, "user1", 0);
		LockBoardRig.idle();
		System.out.println(calls);
		assertTrue(calls.contains("onOpenLockResult[0, 90, [B0A1]]"));
	}
}
