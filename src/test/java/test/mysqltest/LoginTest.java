/*
 * Robolectric tests of logging in from the home screen against a stub server. A successful login
 * is seen as a FirstPageActivity Intent carrying the user id under "uno", with the user's rights
 * copied into ConstantUtil.USER_FUNPURVIEW_STR. Each failure branch is driven by changing the
 * server, by updating rights, dropping the users table or stopping it, and is recognized by its
 * toast text. The replies come back later than the click, so every check waits on a condition.
 */
package test.mysqltest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	private HomeActivity login(String user, String password) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((EditText) home.findViewById(R.id.editText1)).setText(user);
		((EditText) home.findViewById(R.id.editText2)).setText(password);
		home.findViewById(R.id.button1).performClick();
		return home;
	}

	private Intent firstPageStartedBy(final HomeActivity home) throws Exception {
		// peekNextStartedActivity leaves the Intent in place while the condition polls;
		// getNextStartedActivity then consumes it.
		StandIn.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(FirstPageActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private void assertToast(final String text) throws Exception {
		StandIn.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void trialUserLogsInOnTheInitialServer() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Clicks with the form as prefilled, typing nothing.
		home.findViewById(R.id.button1).performClick();
		assertEquals("trialuser", firstPageStartedBy(home).getStringExtra("uno"));
		assertEquals(StandIn.rights("trialuser"),
				ConstantUtil.USER_FUNPURVIEW_STR);
	}

	@Test
	public void ordinaryUserIsRoutedByLoginInitThenLogsIn() throws Exception {
		// A known rights value makes the check below independent of the seeded rights.
		server.update("UPDATE users SET fun_purview = 'RA,XAA' WHERE user_name = 'zhangsan'");
		HomeActivity home = login("zhangsan", "zs123456");
		assertEquals("zhangsan", firstPageStartedBy(home).getStringExtra("uno"));
		assertEquals("RA,XAA", ConstantUtil.USER_FUNPURVIEW_STR);
		// The port set during login must be the stub server's port.
		assertEquals(server.port(), ConstantUtil.SERVER_PORT);
	}

	@Test
	public void mistakesShowTheirMessages() throws Exception {
		login("zhangsan", "wrong");
		assertToast("密码错误！");
		login("nobody", "whatever");
		assertToast("用户名不存在！");
		login("zhangsan", "");
		assertToast("用户名或密码不能为空，请输入！");
		// the loading dialog goes too, so the form can be filled in again
		StandIn.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// a server that drops the connection before it answers
		server.update("DROP TABLE users CASCADE");
		login("zhangsan", "zs123456");
		assertToast(ConstantUtil.CONNECT_UNABLE_STR);
		StandIn.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Cleared so the toast awaited after stopping the server cannot be the earlier one.
		ShadowToast.reset();
		server.stop();
		// Both the server and StandIn's reference to it are cleared before the last attempt.
		StandIn.server = null;
		login("zhangsan", "zs123456");
		assertToast(ConstantUtil.CONNECT_UNABLE_STR);
	}

	@Test
	public void rememberedUserLogsInByItselfNextTime() throws Exception {
		HomeActivity home = login("zhangsan", "zs123456");
		firstPageStartedBy(home);
		// Cleared so the rights check below can only pass if the automatic login fills them again.
		ConstantUtil.USER_FUNPURVIEW_STR = "";
		// Built with no clicks; the remembered user must fill the field and start the first page
		// by itself.
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("zhangsan", ((EditText) again.findViewById(R.id.editText1)).getText().toString());
		assertEquals("zhangsan", firstPageStartedBy(again).getStringExtra("uno"));
		assertEquals(StandIn.rights("zhangsan"),
				ConstantUtil.USER_FUNPURVIEW_STR);

		// Without the users table the automatic login fails, and both its toast and the closing of
		// its dialog are checked.
		server.update("DROP TABLE users CASCADE");
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertToast(ConstantUtil.CONNECT_UNABLE_STR);
		StandIn.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
