package test.mysqltest;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's own settings, such as whether this is its first run ("Firsts"). */
public class SharedConfig {
	private SharedPreferences config;

	public SharedConfig(Context context) {
		config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public SharedPreferences GetConfig() {
		return config;
	}
}
