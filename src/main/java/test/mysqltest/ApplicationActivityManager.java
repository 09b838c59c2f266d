package test.mysqltest;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** Activities registered by name, so that a later screen can close them. */
public class ApplicationActivityManager {
	private static final Map<String, Activity> destoryMap = new HashMap<String, Activity>();

	public static void addDestoryActivity(Activity activity, String name) {
		destoryMap.put(name, activity);
	}

	public static void destoryActivity(String name) {
		Activity activity = destoryMap.remove(name);
		if (activity != null) {
			activity.finish();
		}
	}
}
