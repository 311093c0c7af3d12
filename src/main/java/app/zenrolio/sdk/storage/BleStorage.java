package app.zenrolio.sdk.storage;

import android.content.Context;

import app.zenrolio.command.LockCommand;
import app.zenrolio.sdk.callback.LockCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The queue of staged board commands. A staged command waits in the service's listener map
 * (enabled) until the board is connected; the queue shares that map, learns the link state and
 * drops the waiting commands when it is flushed or the link is lost.
 */
public class BleStorage {
	private static BleStorage instance;

	private final Context context;
	private LockCallback listener;
	private ConcurrentHashMap<LockCallback, Boolean> listeners;
	private boolean active;

	private BleStorage(Context context) {
		this.context = context;
	}

	public static synchronized BleStorage getInstance(Context context) {
		if (instance == null || instance.context != context) {
			instance = new BleStorage(context);
		}
		return instance;
	}

	public void setListener(LockCallback listener) {
		this.listener = listener;
	}

	public void setListeners(ConcurrentHashMap<LockCallback, Boolean> listeners) {
		this.listeners = listeners;
	}

	/**
	 * Records the board's link state (0 disconnected, 1 connecting, 2 connected); a lost link drops
	 * the commands still waiting.
	 */
	public synchronized void setState(boolean active, int state) {
		this.active = active;
		if (active && state == 0) {
			flush();
		}
	}

	/**
	 * Drops every staged command still waiting for the board: they stay registered but are no
	 * longer told of the connection.
	 */
	public synchronized void flush() {
		if (listeners == null) {
			return;
		}
		for (Map.Entry<LockCallback, Boolean> entry : listeners.entrySet()) {
			if (entry.getKey() instanceof LockCommand && entry.getValue()) {
				listeners.put(entry.getKey(), false);
			}
		}
	}
}
