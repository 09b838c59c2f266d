/*
 * Drives FirstPageActivity under Robolectric against a stub server created before each test. It
 * checks the home totals, the six radar values, and where taps on the radar, the shortcuts and the
 * tab rows lead. Each test writes the shared static ConstantUtil.USER_FUNPURVIEW_STR, opens the
 * page and waits for a total to fill. Some tests overwrite that static partway through and expect
 * the next click to follow the new value. The helpers idle the main looper, click, and then read
 * the next started intent or the latest toast.
 */
package test.mysqltest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import stubs.server.StubServer;

/** The first page: totals and radar, shortcuts, tabs and their rows. */
@RunWith(RobolectricTestRunner.class)
public class FirstPageTest {
	/**
	 * Assigned in setUp before every test; tests read sums from it and insert rows through it.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	/** FirstPageActivity as HomeActivity starts it, with the user's rights, once the totals show. */
	static FirstPageActivity open(StubServer server, String user) throws Exception {
		// The rights go into the shared static before the page is built, because refusals on later
		// clicks are judged against whatever it then holds.
		ConstantUtil.USER_FUNPURVIEW_STR = StandIn.rights(user);
		final FirstPageActivity page = StandIn.firstPage(user);
		// A non-empty fun_text2_main13 marks the totals load as done, so assertions on the totals
		// and the radar can follow at once.
		StandIn.waitUntil(() -> text(page, R.id.fun_text2_main13).length() > 0);
		return page;
	}

	static String text(Activity a, int id) {
		// The id must name a TextView: a missing view gives a NullPointerException and another
		// view type a ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view and checks the screen started and its extras (name, value, ...). */
	static void assertOpens(Activity a, int id, Class<?> screen, String... extras) {
		// Idling first runs any queued UI work, such as a tab switch clicked just before, so the
		// view is in place when it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(id).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Extras arrive as name/value pairs, so the intent must hold exactly half as many extras
		// as strings passed. ("uno", "zhangsan") means one extra; no strings means none, and a
		// null bundle counts as zero.
		assertEquals(extras.length / 2, intent.getExtras() == null ? 0 : intent.getExtras().size());
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals(extras[i + 1], intent.getStringExtra(extras[i]));
		}
	}

	static void assertRefused(Activity a, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing earlier toasts makes the assertion below see only the toast from this click.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		assertEquals(ConstantUtil.USER_FUNPURVIEW_NOT, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	private static RadarView radar(Activity a) {
		// The radar is taken to be the first child of ll_outer; anything else in that slot fails
		// the cast.
		return (RadarView) ((LinearLayout) a.findViewById(R.id.ll_outer)).getChildAt(0);
	}

	@SuppressWarnings("unchecked")
	private static float[] radarValues(Activity a) throws Exception {
		// The plotted values sit in RadarView's private field "data", read by reflection. A
		// renamed or retyped field fails with NoSuchFieldException or ClassCastException.
		Field data = RadarView.class.getDeclaredField("data");
		data.setAccessible(true);
		List<Float> values = (List<Float>) data.get(radar(a));
		// The values are unboxed into a float[] so assertArrayEquals can compare them with a
		// tolerance.
		float[] v = new float[values.size()];
		for (int i = 0; i < v.length; i++) {
			v[i] = values.get(i);
		}
		return v;
	}

	/** A tap at (x, y) on the radar, sized 600 x 600. */
	private static void tapRadar(Activity a, float x, float y) {
		RadarView r = radar(a);
		// Each tap lays the radar out at a fixed 600 x 600 so the hit areas stay the same. (300,
		// 20) is near the top centre, (300, 580) near the bottom centre, and (580, 150) and (60,
		// 160) are upper right and upper left. A lone ACTION_UP is expected to count as a tap.
		r.layout(0, 0, 600, 600);
		long now = SystemClock.uptimeMillis();
		r.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** This year's money received (sale) or paid (buy). */
	private BigDecimal yearSum(String saleOrBuy) throws Exception {
		// COALESCE turns a year without returns into 0 rather than null, so setScale(2) still
		// gives "0.00". The kind join chooses sale or buy, and YEAR on both sides keeps only the
		// current calendar year.
		return (BigDecimal) server.value("SELECT COALESCE(SUM(r.fact_sum), 0) FROM contract_return r"
				+ " JOIN contract c ON c.contract_id = r.contract_id JOIN contract_kind k ON k.kind_id = c.kind_id"
				+ " WHERE k.sale_or_buy = ? AND YEAR(r.fact_date) = YEAR(CURRENT_DATE)", saleOrBuy);
	}

	private static float percent(BigDecimal part, String whole) {
		// part × 100 / whole, kept to two decimals with half-up rounding. For example, 5,500,000
		// of "12550000" is 43.8247…, which gives 43.82.
		return part.multiply(new BigDecimal(100)).divide(new BigDecimal(whole), 2, RoundingMode.HALF_UP).floatValue();
	}

	@Test
	public void homeTabShowsTheTotalsAndTheRadarOpensTheMainStatOfAnAxis() throws Exception {
		FirstPageActivity page = open(server, "trialuser");
		// Seed: sale contracts 38,100,000 with 19,500,000 received; buy 12,550,000 with 5,500,000 paid.
		BigDecimal saleYear = yearSum("sale");
		BigDecimal buyYear = yearSum("buy");
		// setScale(2) without rounding matches the screen's two-decimal plain text, so 19500000
		// becomes "19500000.00". A sum with more than two decimals would throw instead.
		assertEquals(saleYear.setScale(2).toPlainString(), text(page, R.id.fun_text2_main11));
		assertEquals(buyYear.setScale(2).toPlainString(), text(page, R.id.fun_text2_main12));
		assertEquals("14000000.00", text(page, R.id.fun_text2_main13));
		// 38,100,000 sold minus 19,500,000 received leaves 18,600,000 still to receive.
		assertEquals("18600000.00", text(page, R.id.fun_text2_main14));
		// 1 of 3 projects and 2 of 9 main contracts finished; receivable 48.82 %, payable 56.18 %;
		// then this year's payments and receipts as parts of the buy and sale totals.
		float[] expected = {33.33f, 22.22f, 48.82f, 56.18f, percent(buyYear, "12550000"), percent(saleYear, "38100000")};
		assertArrayEquals(expected, radarValues(page), 0.001f);

		// A top-centre tap must start MainStatOneActivity and a bottom-centre tap
		// MainStatFourActivity.
		tapRadar(page, 300, 20);
		assertEquals(MainStatOneActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		tapRadar(page, 300, 580);
		assertEquals(MainStatFourActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// Narrowing the shared rights to "RA,XAN" makes the right-hand tap below end in the
		// refusal toast with no screen started.
		ConstantUtil.USER_FUNPURVIEW_STR = "RA,XAN";
		tapRadar(page, 580, 150);
		assertEquals(ConstantUtil.USER_FUNPURVIEW_NOT, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void shortcutsOpenTheirScreensWithTheCodesExtras() throws Exception {
		FirstPageActivity page = open(server, "zhangsan");
		// The first three shortcuts start their screens with no extras at all. The others pass the
		// user as "uno", and the project query also passes ifShowQuery "1".
		assertOpens(page, R.id.fun_layout_main11, SaleContractStatActivity.class);
		assertOpens(page, R.id.fun_layout_main12, BuyContractStatActivity.class);
		assertOpens(page, R.id.fun_layout_main13, ContractSynthesisStatActivity.class);
		assertOpens(page, R.id.fun_layout_main14, GatheringStatActivity.class, "uno", "zhangsan");
		assertOpens(page, R.id.fun_layout_main21, RecentContractActivity.class, "uno", "zhangsan");
		assertOpens(page, R.id.fun_layout_main22, ArrearsFarthestContractActivity.class, "uno", "zhangsan");
		assertOpens(page, R.id.fun_layout_main23, GoodArriveInfoListActivity.class, "uno", "zhangsan");
		assertOpens(page, R.id.fun_layout_main24, GoodBalanceInfoListActivity.class, "uno", "zhangsan");
		assertOpens(page, R.id.main_leftTopImg1, ProjectInfoActivity.class, "uno", "zhangsan", "ifShowQuery", "1");
		assertOpens(page, R.id.main_leftTopImg2, ArrearsMessageActivity.class, "uno", "zhangsan");
		assertOpens(page, R.id.ll_setting, MainSettingActivity.class, "uno", "zhangsan");
		// main_leftTopImg3 is expected to start nothing.
		page.findViewById(R.id.main_leftTopImg3).performClick();
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void tabsShowTheirFragmentsWhoseRowsOpenTheirScreens() throws Exception {
		FirstPageActivity page = open(server, "zhangsan");
		page.findViewById(R.id.fun_layout2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the looper runs the tab switch, the home content ll_main is GONE.
		assertEquals(View.GONE, page.findViewById(R.id.ll_main).getVisibility());
		assertOpens(page, R.id.fun_layout2_1, ProjectInfoActivity.class, "uno", "zhangsan");
		assertOpens(page, R.id.fun_layout2_2, ContractFunActivity.class, "uno", "zhangsan", "type", "sale");
		assertOpens(page, R.id.fun_layout2_3, ContractFunActivity.class, "uno", "zhangsan", "type", "buy");
		// No idle is needed here because assertOpens idles before looking up each row.
		page.findViewById(R.id.fun_layout3).performClick();
		assertOpens(page, R.id.fun_layout3_1, GoodArriveInfoListActivity.class, "uno", "zhangsan");
		assertOpens(page, R.id.fun_layout3_2, GoodGetInInfoListActivity.class, "uno", "zhangsan");
		assertOpens(page, R.id.fun_layout3_3, GoodGetOutInfoListActivity.class, "uno", "zhangsan");
		assertOpens(page, R.id.fun_layout3_4, GoodInventoryInfoListActivity.class, "uno", "zhangsan");
		assertOpens(page, R.id.fun_layout3_5, GoodBalanceInfoListActivity.class, "uno", "zhangsan");
		page.findViewById(R.id.fun_layout4).performClick();
		assertOpens(page, R.id.fun_layout4_1, PigeonholeInfoListActivity.class, "uno", "zhangsan");
		assertOpens(page, R.id.fun_layout4_2, PigeonholeBorrowInfoListActivity.class, "uno", "zhangsan");
		assertOpens(page, R.id.fun_layout4_3, PigeonholeReturnInfoListActivity.class, "uno", "zhangsan");
		page.findViewById(R.id.fun_layout5).performClick();
		assertOpens(page, R.id.fun_layout5_1, ContractStatFunActivity.class, "uno", "zhangsan");
		assertOpens(page, R.id.fun_layout5_2, GatheringPaymentStatFunActivity.class, "uno", "zhangsan");
		page.findViewById(R.id.fun_layout6).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the sixth tab's row shows; the second tab's rows and the home content are hidden,
		// so the tabs replace one another.
		assertTrue(page.findViewById(R.id.fun_layout6_1).isShown());
		assertFalse(page.findViewById(R.id.fun_layout2_1).isShown());
		assertFalse(page.findViewById(R.id.ll_main).isShown());
	}

	/** A TextView shown in the group, with a size, whose text has a letter (not only a figure). */
	private static boolean showsAWord(ViewGroup group) {
		// This is a depth-first search that returns at the first match. && binds tighter than ||,
		// so either a nested group or a shown, sized TextView is enough. Character.isLetter
		// accepts letters of any script, while "19500000.00" has none.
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

	/** On a 360 x 640 dp phone every tab, headline and shortcut is at least 48 dp high and shows a word; a tap on the project query's word opens it. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-mdpi")
	public void everyTabHeadlineAndShortcutHasASizeAndAWord() throws Exception {
		FirstPageActivity page = open(server, "zhangsan");
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : new int[] {R.id.fun_layout1, R.id.fun_layout2, R.id.fun_layout3, R.id.fun_layout4,
				R.id.fun_layout5, R.id.fun_layout6, R.id.fun_layout_main11, R.id.fun_layout_main12,
				R.id.fun_layout_main13, R.id.fun_layout_main14, R.id.fun_layout_main21, R.id.fun_layout_main22,
				R.id.fun_layout_main23, R.id.fun_layout_main24, R.id.ll_setting, R.id.main_leftTopImg1,
				R.id.main_leftTopImg2}) {
			View row = page.findViewById(id);
			String name = page.getResources().getResourceEntryName(id);
			// isShown requires the row and all its ancestors to be visible, and the height must
			// reach 48.
			assertTrue(name + " has no size", row.isShown() && row.getWidth() > 0 && row.getHeight() >= 48);
			assertTrue(name + " shows no word",
					showsAWord(row instanceof ViewGroup ? (ViewGroup) row : (ViewGroup) row.getParent()));
		}
		// The word is the parent's second child. A DOWN and UP at its centre, sent to the parent,
		// must still open ProjectInfoActivity, so the label responds as well as the image.
		ViewGroup query = (ViewGroup) page.findViewById(R.id.main_leftTopImg1).getParent();
		View word = query.getChildAt(1);
		float x = word.getX() + word.getWidth() / 2f, y = word.getY() + word.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		query.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		query.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ProjectInfoActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reselectingTheHomeTabRefetchesAndRedrawsSixValues() throws Exception {
		final FirstPageActivity page = open(server, "zhangsan");
		page.findViewById(R.id.fun_layout2).performClick();
		// Today's 1,050,000 return on contract 4 is added while another tab is showing.
		server.update("INSERT INTO contract_return VALUES (100, 4, CURRENT_DATE, 1050000.00, '滨江市政公司', '进度款')");
		page.findViewById(R.id.fun_layout1).performClick();
		// 18,600,000 − 1,050,000 = 17,550,000 appearing proves that reselecting the home tab
		// fetched the figures again.
		StandIn.waitUntil(() -> text(page, R.id.fun_text2_main14).equals("17550000.00"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_main).getVisibility());
		float[] values = radarValues(page);
		assertEquals(6, values.length);
		// 17,550,000 / 38,100,000 = 46.063…, which gives 46.06.
		assertEquals(46.06f, values[2], 0.001f);
	}

	@Test
	public void aUserWithoutTheRightIsRefusedEverywhere() throws Exception {
		FirstPageActivity page = open(server, "lisi");
		// lisi's rights refuse these six shortcuts but still open the arrivals list, and the
		// upper-left radar tap is refused.
		for (int id : new int[] {R.id.fun_layout_main11, R.id.fun_layout_main12, R.id.fun_layout_main13,
				R.id.fun_layout_main14, R.id.fun_layout_main24, R.id.main_leftTopImg2}) {
			assertRefused(page, id);
		}
		assertOpens(page, R.id.fun_layout_main23, GoodArriveInfoListActivity.class, "uno", "lisi");
		tapRadar(page, 60, 160);
		assertEquals(ConstantUtil.USER_FUNPURVIEW_NOT, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
		// Empty rights then refuse every tab row checked below.
		ConstantUtil.USER_FUNPURVIEW_STR = "";
		page.findViewById(R.id.fun_layout2).performClick();
		assertRefused(page, R.id.fun_layout2_1);
		page.findViewById(R.id.fun_layout3).performClick();
		for (int id : new int[] {R.id.fun_layout3_1, R.id.fun_layout3_2, R.id.fun_layout3_3,
				R.id.fun_layout3_4, R.id.fun_layout3_5}) {
			assertRefused(page, id);
		}
		page.findViewById(R.id.fun_layout4).performClick();
		for (int id : new int[] {R.id.fun_layout4_1, R.id.fun_layout4_2, R.id.fun_layout4_3}) {
			assertRefused(page, id);
		}
		page.findViewById(R.id.fun_layout6).performClick();
		assertRefused(page, R.id.fun_layout6_3);
		assertRefused(page, R.id.fun_layout6_4);
	}
}
