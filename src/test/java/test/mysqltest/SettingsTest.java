/*
 * Tests the settings screens through Robolectric against a StubServer: the settings rows and
 * static pages, logout, the reminder settings and password change. MainSettingActivity is built
 * from the intent that the first page's settings icon starts, and FirstPageTest's open and
 * assertOpens supply the first page and the row-click checks. The tests share static state in
 * ConstantUtil's server address and port and in the "userInfoDemo" preferences, and set both up
 * before acting. A refusal made on the device is asserted straight away. A result that depends on
 * the server is awaited with StandIn.waitUntil. The main looper is idled before reading the
 * database, so posted work has finished before the test shows that a value did not change.
 */
package test.mysqltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static test.mysqltest.FirstPageTest.assertOpens;
import static test.mysqltest.FirstPageTest.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** Settings: the settings rows, logout, reminder settings, password change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Both entry points, the settings screen and the first page's settings rows, must show this
	 * message to trialuser.
	 */
	private static final String TRIAL_REFUSED = "当前登录的用户名为体验用户，为方便其他用户使用不支持密码修改";
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	/** MainSettingActivity as the first page's settings icon opens it. */
	private MainSettingActivity settings(String user) throws Exception {
		// The activity is built from the recorded intent, so any extras the first page put on it,
		// such as the user, reach the settings screen.
		FirstPageActivity page = open(server, user);
		page.findViewById(R.id.ll_setting).performClick();
		return Robolectric.buildActivity(MainSettingActivity.class, shadowOf(page).getNextStartedActivity())
				.setup().get();
	}

	private static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void assertToast(final String text) throws Exception {
		StandIn.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/**
	 * Only clicks login and does not wait; each caller then waits for a toast or a started
	 * activity.
	 */
	private static HomeActivity login(String user, String password) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((EditText) home.findViewById(R.id.editText1)).setText(user);
		((EditText) home.findViewById(R.id.editText2)).setText(password);
		home.findViewById(R.id.button1).performClick();
		return home;
	}

	@Test
	public void settingsRowsOpenTheirScreensAndTheStaticPagesGoBack() throws Exception {
		MainSettingActivity settings = settings("zhangsan");
		// Rows 6_1 and 6_2 open static pages with no extras; rows 6_3 to 6_5 are checked with the
		// pair "uno", "zhangsan".
		assertOpens(settings, R.id.fun_layout6_1, ServiceProvisionActivity.class);
		// Static pages are built from an empty Intent, and each back button only needs to finish
		// its page.
		ServiceProvisionActivity terms = launch(ServiceProvisionActivity.class, new Intent());
		terms.findViewById(R.id.back0601).performClick();
		assertTrue(terms.isFinishing());
		assertOpens(settings, R.id.fun_layout6_2, AboutUsActivity.class);
		AboutUsActivity about = launch(AboutUsActivity.class, new Intent());
		about.findViewById(R.id.back0701).performClick();
		assertTrue(about.isFinishing());
		assertOpens(settings, R.id.fun_layout6_3, ArrearsMessageActivity.class, "uno", "zhangsan");
		assertOpens(settings, R.id.fun_layout6_4, MessageRemindSettingActivity.class, "uno", "zhangsan");
		assertOpens(settings, R.id.fun_layout6_5, PassWordSettingActivity.class, "uno", "zhangsan");
		settings.findViewById(R.id.back_setting).performClick();
		assertTrue(settings.isFinishing());

		FirstPageActivity page = open(server, "zhangsan");
		// Clicking fun_layout6 on the first page makes the same five rows reachable there.
		page.findViewById(R.id.fun_layout6).performClick();
		assertOpens(page, R.id.fun_layout6_1, ServiceProvisionActivity.class);
		assertOpens(page, R.id.fun_layout6_2, AboutUsActivity.class);
		assertOpens(page, R.id.fun_layout6_3, ArrearsMessageActivity.class, "uno", "zhangsan");
		assertOpens(page, R.id.fun_layout6_4, MessageRemindSettingActivity.class, "uno", "zhangsan");
		assertOpens(page, R.id.fun_layout6_5, PassWordSettingActivity.class, "uno", "zhangsan");
	}

	@Test
	public void logoutClearsThePrefsAndGoesBackToTheInitialServerAndTheLoginScreen() throws Exception {
		MainSettingActivity settings = settings("zhangsan");
		FirstPageActivity page = open(server, "zhangsan");
		page.findViewById(R.id.fun_layout6).performClick();
		// Idling runs whatever the click posted before the rows are used.
		shadowOf(Looper.getMainLooper()).idle();
		for (Activity screen : new Activity[] {settings, page}) {
			SharedPreferences sp = screen.getSharedPreferences("userInfoDemo", Context.MODE_PRIVATE);
			// The seeded values and the non-default address and port let the assertions below show
			// that logout cleared and reset them.
			sp.edit().putString("USER_NAME", "zhangsan").putString("AUTO_ISCHECK", "1").commit();
			ConstantUtil.SERVER_ADDRESS = "10.0.0.9";
			ConstantUtil.SERVER_PORT = 9001;
			screen.findViewById(R.id.fun_layout6_6).performClick();
			assertTrue(sp.getAll().isEmpty());
			// The logout row restores the INIT_ constants and returns to HomeActivity, and the
			// same holds for both screens in the loop.
			assertEquals(ConstantUtil.INIT_SERVER_ADDRESS, ConstantUtil.SERVER_ADDRESS);
			assertEquals(ConstantUtil.INIT_SERVER_PORT, ConstantUtil.SERVER_PORT);
			assertEquals(HomeActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void remindSettingShowsTheStoredSettingAndSavesANewOne() throws Exception {
		MainSettingActivity settings = settings("zhangsan");
		settings.findViewById(R.id.fun_layout6_4).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		final MessageRemindSettingActivity remind = launch(MessageRemindSettingActivity.class, intent);
		// Seed: zhangsan reminds every day (interval 1, the first) after 60 days.
		final Spinner interval = (Spinner) remind.findViewById(R.id.spinner_remindInterval);
		// The spinner gets its adapter only after the intervals load from the server, so the test
		// waits for it before reading the fields.
		StandIn.waitUntil(() -> interval.getAdapter() != null);
		assertEquals("60", text(remind, R.id.ArrearsDaysText));
		assertEquals(4, interval.getAdapter().getCount());
		assertEquals("每天提醒一次", interval.getSelectedItem().toString());

		// Position 2 is saved as remind_interval_id 3, one more than the index; reopening shows
		// 每周提醒一次 at that index.
		interval.setSelection(2);
		((EditText) remind.findViewById(R.id.ArrearsDaysText)).setText("45");
		remind.findViewById(R.id.saveButton).performClick();
		assertToast("保存设置成功");
		assertEquals(3, server.value("SELECT remind_interval_id FROM users WHERE user_name = 'zhangsan'"));

		// A second screen built from the same intent reloads from the server, which proves the 45
		// and the interval were stored.
		final MessageRemindSettingActivity again = launch(MessageRemindSettingActivity.class, intent);
		final Spinner interval2 = (Spinner) again.findViewById(R.id.spinner_remindInterval);
		StandIn.waitUntil(() -> interval2.getAdapter() != null);
		assertEquals("45", text(again, R.id.ArrearsDaysText));
		assertEquals("每周提醒一次", interval2.getSelectedItem().toString());

		// A later save that gets no reply fails; it is not the earlier success again.
		server.update("DROP TABLE remind_interval CASCADE");
		remind.findViewById(R.id.saveButton).performClick();
		assertToast("保存设置失败，请检查网络");
	}

	@Test
	public void remindSettingRefusesDaysThatAreNotAPositiveIntegerOfUpToFourDigits() throws Exception {
		final MessageRemindSettingActivity remind = launch(MessageRemindSettingActivity.class,
				new Intent().putExtra("uno", "lisi"));
		StandIn.waitUntil(() -> ((Spinner) remind.findViewById(R.id.spinner_remindInterval)).getAdapter() != null);
		assertEquals("90", text(remind, R.id.ArrearsDaysText));
		// Zero, a leading zero, five digits, a non-digit and empty input are each refused
		// synchronously; days is the assertion message, so a failure names the case.
		for (String days : new String[] {"0", "012", "12345", "3a", ""}) {
			ShadowToast.reset();
			((EditText) remind.findViewById(R.id.ArrearsDaysText)).setText(days);
			remind.findViewById(R.id.saveButton).performClick();
			assertEquals(days, "请输入不超过4位且不从0开头的正整数", ShadowToast.getTextOfLatestToast());
		}
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, lisi's seeded 90 is unchanged.
		assertEquals(90, server.value("SELECT arrears_days FROM users WHERE user_name = 'lisi'"));
	}

	@Test
	public void remindSettingThatCouldNotLoadItsIntervalsSavesNothing() throws Exception {
		// Loading the intervals fails, which raises CONNECT_UNABLE_STR.
		StandIn.unreachable();
		MessageRemindSettingActivity remind = launch(MessageRemindSettingActivity.class,
				new Intent().putExtra("uno", "lisi"));
		assertToast(ConstantUtil.CONNECT_UNABLE_STR);
		// The port is pointed back at the server, yet the save still fails and 90 stays, because
		// the intervals were never loaded.
		ConstantUtil.SERVER_PORT = server.port();
		((EditText) remind.findViewById(R.id.ArrearsDaysText)).setText("30");
		remind.findViewById(R.id.saveButton).performClick();
		assertToast("保存设置失败，请检查网络");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(90, server.value("SELECT arrears_days FROM users WHERE user_name = 'lisi'"));
	}

	@Test
	public void passwordChangeStoresTheNewPasswordForTheNextLogin() throws Exception {
		MainSettingActivity settings = settings("zhangsan");
		settings.findViewById(R.id.fun_layout6_5).performClick();
		PassWordSettingActivity pw = launch(PassWordSettingActivity.class, shadowOf(settings).getNextStartedActivity());
		((EditText) pw.findViewById(R.id.passWordText)).setText("newpass88");
		((EditText) pw.findViewById(R.id.passWordConfirmText)).setText("newpass88");
		pw.findViewById(R.id.saveButton).performClick();
		assertToast("修改密码成功");
		// A successful change shows its toast and closes the screen.
		assertTrue(pw.isFinishing());

		// Logging in with the old password must now fail, and the new one must open
		// FirstPageActivity.
		login("zhangsan", "zs123456");
		assertToast("密码错误！");
		final HomeActivity home = login("zhangsan", "newpass88");
		StandIn.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(FirstPageActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passwordChangeRefusesMismatchedEntriesAndTheTrialAccounts() throws Exception {
		PassWordSettingActivity pw = launch(PassWordSettingActivity.class, new Intent().putExtra("uno", "lisi"));
		((EditText) pw.findViewById(R.id.passWordText)).setText("newpass88");
		((EditText) pw.findViewById(R.id.passWordConfirmText)).setText("newpass89");
		pw.findViewById(R.id.saveButton).performClick();
		// The mismatch is refused synchronously, and after idling lisi's password is still
		// ls123456.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ls123456", server.value("SELECT pass_word FROM users WHERE user_name = 'lisi'"));

		MainSettingActivity settings = settings("trialuser");
		settings.findViewById(R.id.fun_layout6_5).performClick();
		assertEquals(TRIAL_REFUSED, ShadowToast.getTextOfLatestToast());
		// The refusal starts no activity.
		assertNull(shadowOf(settings).getNextStartedActivity());
		FirstPageActivity page = open(server, "trialuser");
		page.findViewById(R.id.fun_layout6).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Resetting keeps the settings screen's toast from passing this check.
		ShadowToast.reset();
		page.findViewById(R.id.fun_layout6_5).performClick();
		assertEquals(TRIAL_REFUSED, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
