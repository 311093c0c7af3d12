package app.zenrolio.sdk.connect;

import com.dh.zenrolio.imp.ZenroLioPubCallBackBase;
import com.dh.zenrolio.object.LEDevice;

/**
 * A session with one board in which the app picks an entry (a mode) instead of sending a command.
 */
public class ConnectSession extends ZenroLioPubCallBackBase {
	private int selection;

	public ConnectSession(LEDevice device) {
		super(device);
	}

	public void setSelection(int selection) {
		this.selection = selection;
	}
}
