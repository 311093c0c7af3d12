package app.zenrolio.core.option;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The service's on/off options, kept across runs in the app's preferences.
 */
public class OptionManager {
	private final SharedPreferences preferences;

	public OptionManager(Context context) {
		preferences = context.getSharedPreferences("zenrolio_options", Context.MODE_PRIVATE);
	}

	public void setOption(int option, boolean enabled) {
		preferences.edit().putBoolean("option_" + option, enabled).apply();
	}
}
