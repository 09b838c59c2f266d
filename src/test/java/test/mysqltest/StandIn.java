package test.mysqltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** Runs the server stand-in in-process on a free port (and 7999) and points ConstantUtil at it. */
public class StandIn {
	public static StubServer server;

	public static StubServer start() throws Exception {
		if (server == null) {
			server = new StubServer("127.0.0.1", 0, 7999);
			server.start();
		}
		server.resetData();
		ConstantUtil.INIT_SERVER_ADDRESS = ConstantUtil.SERVER_ADDRESS = server.host();
		ConstantUtil.INIT_SERVER_PORT = ConstantUtil.SERVER_PORT = server.port();
		ConstantUtil.IF_CONNECT_UNABLE = 0;
		ConstantUtil.IF_CONNECT_TIMEOUT = 0;
		ConstantUtil.USER_FUNPURVIEW_STR = "";
		return server;
	}

	/** Points the screens at a port where nothing listens, so that they cannot connect. */
	public static void unreachable() throws Exception {
		try (ServerSocket closed = new ServerSocket(0)) {
			ConstantUtil.SERVER_PORT = closed.getLocalPort();
		}
	}

	/** The rights string of a seeded user. */
	public static String rights(String user) throws Exception {
		return (String) server.value("SELECT fun_purview FROM users WHERE user_name = ?", user);
	}

	/** The first page as HomeActivity starts it for the user, with the rights already set. */
	public static FirstPageActivity firstPage(String user) {
		return Robolectric.buildActivity(FirstPageActivity.class, new Intent().putExtra("uno", user)).setup().get();
	}

	/**
	 * Opens a statistics screen whose first spinner list the server fails to send: its loading
	 * dialog closes, and its query button says that the server cannot be reached.
	 */
	public static void queryWithoutItsFirstList(Class<? extends Activity> screen) throws Exception {
		ShadowToast.reset();
		Activity a = Robolectric.buildActivity(screen, new Intent().putExtra("uno", "trialuser")).setup().get();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		a.findViewById(R.id.statButton).performClick();
		assertEquals(ConstantUtil.CONNECT_UNABLE_STR, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens a list screen whose project list the server fails to send: with no project to load,
	 * its loading dialog closes and it says that the server cannot be reached.
	 */
	public static void openWithoutItsProjects(Class<? extends Activity> screen) throws Exception {
		ShadowToast.reset();
		Robolectric.buildActivity(screen, new Intent().putExtra("uno", "trialuser")).setup();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(ConstantUtil.CONNECT_UNABLE_STR, ShadowToast.getTextOfLatestToast());
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20); // lets the screens' worker threads answer before the looper runs
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
		}
		fail("timed out");
	}

	/** The texts of the given views in each row of the list, joined by " ". */
	public static List<String> rows(ListView list, int... ids) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder sb = new StringBuilder();
			for (int id : ids) {
				sb.append(sb.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
			}
			rows.add(sb.toString());
		}
		return rows;
	}
}
