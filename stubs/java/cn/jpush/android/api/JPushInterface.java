// Stand-in for the JPush push SDK, which no registry here serves: only what the app calls.
// There is no push service to register with, so the tags are kept here and reported as set.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	private static Set<String> tags = new HashSet<String>();

	public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
		tags = new HashSet<String>(newTags);
		if (callback != null) {
			callback.gotResult(0, null, tags);
		}
	}
}
