/*
 * Builds a world for the lock-board service tests: a LockBoardDevice at ADDRESS, an LEDevice that
 * callers pass to ZenroLioService, a package manager reporting BLE, an enabled adapter, and a
 * BluetoothBoardService instance that bindService hands out. Tests take the ZenroLioService
 * singleton from service(). They move the main looper on with idle, or advance the clock with
 * idleFor to fire delayed work such as timeouts. recorder turns each listener callback into a
 * string for comparison.
 */
package app.zenrolio.command;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dh.zenrolio.device.LockBoardDevice;
import com.dh.zenrolio.object.LEDevice;
import com.dh.zenrolio.service.BluetoothBoardService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.zenrolio.sdk.callback.LockCallback;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The stand-in lock board at ADDRESS and the board service behind bindService, on a phone with BLE
 * and Bluetooth on.
 */
final class LockBoardRig {
	static final String ADDRESS = "00:11:22:33:44:55";
	static final String ID = "B0A1";

	final Application app = RuntimeEnvironment.getApplication();
	final LEDevice device;
	final BluetoothAdapter adapter;

	LockBoardRig(String password) {
		// Constructed only to be present at ADDRESS; the reference is not kept.
		new LockBoardDevice(ADDRESS, ID, password);
		// "user1" is the user id that LockBoardExample reads back through getUserId.
		device = new LEDevice(ID, ADDRESS, password, "user1", "20");
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = app.getSystemService(BluetoothManager.class).getAdapter();
		// ZenroLioServiceTest switches this off to get the -5 from checkReady.
		shadowOf(adapter).setEnabled(true);
		BluetoothBoardService boardService = Robolectric.setupService(BluetoothBoardService.class);
		// setupService runs the service's creation, and its binder is registered for that
		// component so a bindService to BluetoothBoardService connects to this very instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothBoardService.class),
				boardService.onBind(null));
	}

	ZenroLioService service() {
		// Returns the singleton, which the tests' tearDown clears with release().
		return ZenroLioService.getInstance(app);
	}

	static void idle() {
		// Runs only the tasks already due; idleFor also advances the clock by the given time,
		// which fires delayed tasks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * A listener that writes down each call it gets, as name[arguments].
	 */
	static LockCallback recorder(List<String> calls) {
		// hashCode, equals and toString are answered by identity so the proxy can sit in
		// hash-based listener sets. Every other call is recorded as name plus deepToString(args),
		// so onOpenLockResult(0, 90, {"B0A1"}) becomes "onOpenLockResult[0, 90, [B0A1]]" and a
		// call with no arguments becomes name + "null". It returns null, which fits only void or
		// object-returning callbacks.
		return (LockCallback) Proxy.newProxyInstance(LockCallback.class.getClassLoader(), new Class<?>[]{LockCallback.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
						case "hashCode":
							return System.identityHashCode(proxy);
						case "equals":
							return proxy == args[0];
						case "toString":
							return "recorder";
						default:
							calls.add(method.getName() + Arrays.deepToString(args));
							return null;
					}
				});
	}
}
