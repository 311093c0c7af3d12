package app.zenrolio.sdk.connect;

import com.dh.zenrolio.imp.ZenroLioPubCallBackBase;
import com.dh.zenrolio.object.LEDevice;

/**
 * A connection held to one board; its state says how the service uses it (2: the service
 * connects the board itself for a command).
 */
public class Connection extends ZenroLioPubCallBackBase {
	private int state;

	public Connection(LEDevice device) {
		super(device);
	}

	public void setState(int state) {
		this.state = state;
	}
}
