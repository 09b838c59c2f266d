package test.mysqltest;

import android.app.Application;

/** Holds the user who logged in, for every screen. */
public class ApplicationData extends Application {
	private String userId;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId_2() {
		return userId;
	}
}
