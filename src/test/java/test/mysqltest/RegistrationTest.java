/*
 * Drives the registration flow through Robolectric activities against the StubServer that
 * StandIn.start returns before each test. The steps run in a fixed order: the login screen's
 * registration link opens the form, a check code is requested for PHONE, the form is filled with
 * that code, and then it is submitted. Each step is checked twice, on screen through started
 * intents and toasts, and in the server's tables through value and query. Replies from the server
 * arrive asynchronously, so the test waits for them by polling with StandIn.waitUntil.
 */
package test.mysqltest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Timer;

import stubs.server.StubServer;

/** Registration, from the login screen's link, against the stand-in on port 7999. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	/**
	 * Eleven digits is the form the screen accepts; the five-digit and ten-digit numbers in the
	 * second test are refused. The same value is the check_code lookup key and the expected
	 * users.mobile_phone.
	 */
	private static final String PHONE = "13912345678";
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// The handle is used for SQL assertions and, in the failure test, for dropping a table.
		server = StandIn.start();
	}

	/** The registration screen as HomeActivity's regTextView starts it. */
	private RegFirstPageActivity openFrom(final HomeActivity home) throws Exception {
		home.findViewById(R.id.regTextView).performClick();
		// The click starts the next screen asynchronously, so the test waits for an intent; peek
		// leaves it queued for getNextStartedActivity to consume.
		StandIn.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(RegFirstPageActivity.class.getName(), intent.getComponent().getClassName());
		// The link carries no extras, so the registration screen starts from a bare intent.
		assertNull(intent.getExtras());
		return Robolectric.buildActivity(RegFirstPageActivity.class, intent).setup().get();
	}

	private static void set(RegFirstPageActivity reg, int id, String text) {
		((EditText) reg.findViewById(id)).setText(text);
	}

	/** Asks for a check code and returns it once the screen holds it. */
	private static String checkCode(final RegFirstPageActivity reg) throws Exception {
		set(reg, R.id.mobilePhone, PHONE);
		// The code only appears in tempCode once the server has replied, so a non-empty field
		// marks the reply; its text is what fill later submits.
		reg.findViewById(R.id.checkCodeButton).performClick();
		final EditText tempCode = (EditText) reg.findViewById(R.id.tempCode);
		StandIn.waitUntil(() -> tempCode.getText().length() > 0);
		return tempCode.getText().toString();
	}

	/**
	 * Fields are set one by one; corpName is always the same comma-containing name, which the
	 * first test expects to be stored exactly as typed.
	 */
	private static void fill(RegFirstPageActivity reg, String user, String pwd1, String pwd2, String email,
			String code) {
		set(reg, R.id.userName, user);
		set(reg, R.id.passWord, pwd1);
		set(reg, R.id.passWordConfirm, pwd2);
		set(reg, R.id.corpName, "新华建设, 有限公司");
		set(reg, R.id.corpEmail, email);
		set(reg, R.id.checkCode, code);
	}

	private static void assertToast(final String text) throws Exception {
		// text is never null here, so while no toast exists equals is false and the wait goes on;
		// a toast with empty text satisfies assertToast("").
		StandIn.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	// The screen's resend countdown runs on its own timers; stop them when a test leaves it open.
	private static void stopCountDown(RegFirstPageActivity reg) throws Exception {
		for (String name : new String[] {"timer1", "timer2"}) {
			// setAccessible lets the fields be read even when they are not public; a missing field
			// throws NoSuchFieldException and fails the test.
			java.lang.reflect.Field f = RegFirstPageActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			((Timer) f.get(reg)).cancel();
		}
	}

	@Test
	public void aNewUserRegistersAndComesBackToAFreshLoginScreen() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final RegFirstPageActivity reg = openFrom(home);
		String code = checkCode(reg);
		assertTrue(code.length() >= 4);
		// The screen must show exactly the code the server stored for PHONE, and it must be at
		// least four characters long.
		assertEquals(server.value("SELECT code FROM check_code WHERE mobile_phone = ?", PHONE), code);

		fill(reg, "wangwu01", "abc12345", "abc12345", "wangwu@example.com", code);
		reg.findViewById(R.id.btn_reg).performClick();
		StandIn.waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
		assertEquals(RegFinishActivity.class.getName(),
				shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		// Starting RegFinishActivity also finishes the registration screen.
		assertTrue(reg.isFinishing());
		// Column order matters: the password is stored as typed, then company, email and phone,
		// with fun_purview left as an empty string.
		assertArrayEquals(new Object[] {"abc12345", "新华建设, 有限公司", "wangwu@example.com", PHONE, ""},
				server.query("SELECT pass_word, corp_name, corp_email, mobile_phone, fun_purview FROM users"
						+ " WHERE user_name = 'wangwu01'").get(0));
		// reg_info_copy is written separately from users, so its row is polled for rather than
		// read once.
		StandIn.waitUntil(() -> server.value("SELECT corp_name FROM reg_info_copy WHERE user_name = 'wangwu01'") != null);

		// The finish screen is built without an intent; its button must finish both the earlier
		// HomeActivity and itself, and then start a new HomeActivity.
		RegFinishActivity finish = Robolectric.buildActivity(RegFinishActivity.class).setup().get();
		finish.findViewById(R.id.btn_reg_finish).performClick();
		assertTrue(home.isFinishing());
		assertTrue(finish.isFinishing());
		assertEquals(HomeActivity.class.getName(),
				shadowOf(finish).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mistakesShowTheCodesMessagesAndRegisterNothing() throws Exception {
		RegFirstPageActivity reg = openFrom(Robolectric.buildActivity(HomeActivity.class).setup().get());
		set(reg, R.id.mobilePhone, "12345");
		reg.findViewById(R.id.checkCodeButton).performClick();
		// The toast is read without waiting and check_code is empty, so the bad number is refused
		// before any request is sent.
		assertEquals("请输入合法的手机号码", ShadowToast.getTextOfLatestToast());
		assertEquals(0L, server.value("SELECT COUNT(*) FROM check_code"));

		String code = checkCode(reg);
		// Each row holds user, password, confirmation, email, code and the expected toast:
		// mismatched passwords, an incomplete email, a wrong code (the real code with "1"
		// appended), and the existing name zhangsan.
		String[][] forms = {
				{"wangwu01", "abc12345", "abc12346", "wangwu@example.com", code, "两次输入的密码不一致"},
				{"wangwu01", "abc12345", "abc12345", "wangwu@", code, "请输入合法的企业邮箱"},
				{"wangwu01", "abc12345", "abc12345", "wangwu@example.com", code + "1", "您输入的验证码有误"},
				{"zhangsan", "abc12345", "abc12345", "wangwu@example.com", code, "该用户名已被注册，请更换用户名"}};
		for (String[] form : forms) {
			// Resetting first stops an earlier row's toast from satisfying this row's wait.
			ShadowToast.reset();
			fill(reg, form[0], form[1], form[2], form[3], form[4]);
			reg.findViewById(R.id.btn_reg).performClick();
			assertToast(form[5]);
		}
		// A company name longer than the server keeps: it saves nothing and sends no reply.
		ShadowToast.reset();
		fill(reg, "wangwu01", "abc12345", "abc12345", "wangwu@example.com", code);
		set(reg, R.id.corpName, String.join("", Collections.nCopies(201, "新")));
		reg.findViewById(R.id.btn_reg).performClick();
		assertToast("");
		set(reg, R.id.mobilePhone, "1391234567");
		reg.findViewById(R.id.btn_reg).performClick();
		assertEquals("请输入合法的手机号码", ShadowToast.getTextOfLatestToast());
		// None of the attempts added a row, so users keeps its 3 rows.
		assertEquals(3L, server.value("SELECT COUNT(*) FROM users"));
		assertNull(shadowOf(reg).getNextStartedActivity());
		// The screen is left open, so its countdown timers are stopped before moving on.
		stopCountDown(reg);
		// On a new screen, the first name check gets no reply: the dialog closes and nothing is registered.
		RegFirstPageActivity again = openFrom(Robolectric.buildActivity(HomeActivity.class).setup().get());
		// Java evaluates checkCode(again) before fill runs, so the phone field and code request
		// come first and then the rest of the form is filled.
		fill(again, "wangwu01", "abc12345", "abc12345", "wangwu@example.com", checkCode(again));
		// With users dropped, the server cannot answer the name check, so the screen shows only an
		// empty toast and starts nothing.
		server.update("DROP TABLE users CASCADE");
		ShadowToast.reset();
		again.findViewById(R.id.btn_reg).performClick();
		assertToast("");
		assertNull(shadowOf(again).getNextStartedActivity());
		stopCountDown(again);
	}
}
