package test.mysqltest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServer;

/**
 * The first page drawn as on a 360 x 640 dp phone (issue 15): every tab, headline and shortcut
 * has a size and shows a word, which performClick() in FirstPageTest does not see.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class FirstPageOnAPhoneTest {
	private StubServer server;

	/**
	 * Native graphics run in a sandbox of their own, beside the one of the other tests, whose
	 * stand-in holds port 7999: so this one listens on free ports only, and registers its own copy
	 * of the H2 driver, which DriverManager would not offer to it otherwise.
	 */
	@Before
	public void setUp() throws Exception {
		org.h2.Driver.load();
		server = StandIn.server = new StubServer("127.0.0.1", 0, 0);
		server.start();
		ConstantUtil.SERVER_ADDRESS = server.host();
		ConstantUtil.SERVER_PORT = server.port();
	}

	@After
	public void tearDown() {
		server.stop();
		StandIn.server = null;
	}

	/** A TextView shown in the group, with a size, whose text has a letter (not only a figure). */
	private static boolean showsAWord(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup && showsAWord((ViewGroup) child)
					|| child instanceof TextView && child.isShown() && child.getWidth() > 0 && child.getHeight() > 0
					&& ((TextView) child).getText().toString().codePoints().anyMatch(Character::isLetter)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void everyTabHeadlineAndShortcutHasASizeAndAWord() throws Exception {
		FirstPageActivity page = FirstPageTest.open(server, "zhangsan");
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : new int[] {R.id.fun_layout1, R.id.fun_layout2, R.id.fun_layout3, R.id.fun_layout4,
				R.id.fun_layout5, R.id.fun_layout6, R.id.fun_layout_main11, R.id.fun_layout_main12,
				R.id.fun_layout_main13, R.id.fun_layout_main14, R.id.fun_layout_main21, R.id.fun_layout_main22,
				R.id.fun_layout_main23, R.id.fun_layout_main24, R.id.ll_setting}) {
			View row = page.findViewById(id);
			String name = page.getResources().getResourceEntryName(id);
			assertTrue(name + " has no size", row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
			assertTrue(name + " shows no word", showsAWord((ViewGroup) row));
		}
	}
}
