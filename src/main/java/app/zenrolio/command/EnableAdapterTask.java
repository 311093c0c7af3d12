package app.zenrolio.command;

/**
 * Turns the Bluetooth adapter on, away from the caller of getInstance.
 */
public class EnableAdapterTask implements Runnable {
	private final ZenroLioService service;

	public EnableAdapterTask(ZenroLioService service) {
		this.service = service;
	}

	@Override
	public void run() {
		ZenroLioService.getBluetoothAdapter(service).enable();
	}
}
