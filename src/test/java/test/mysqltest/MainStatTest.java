package test.mysqltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/**
 * The six MainStat dashboards, each launched as FirstPage's radar opens it: with no extras, so
 * the user id goes out as "null". Figures are stated from the seed (dates relative to today).
 */
@RunWith(RobolectricTestRunner.class)
public class MainStatTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent()).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of the given totals views, once the reply has filled the first of them. */
	private static List<String> totals(Activity a, int... ids) throws Exception {
		StandIn.waitUntil(() -> text(a, ids[0]).length() > 0);
		List<String> shown = new ArrayList<String>();
		for (int id : ids) {
			shown.add(text(a, id));
		}
		return shown;
	}

	/** Clicks a control that reloads the screen; returns once the reply has filled totalId again. */
	private static void reload(Activity a, int totalId, View control) throws Exception {
		((TextView) a.findViewById(totalId)).setText("");
		control.performClick();
		StandIn.waitUntil(() -> text(a, totalId).length() > 0);
	}

	/** The text of one field in every row of a list. */
	private static List<String> column(ListView list, int fieldId) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			values.add(((TextView) row.findViewById(fieldId)).getText().toString());
		}
		return values;
	}

	private static Intent clickRow(Activity a, ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
		return shadowOf(a).getNextStartedActivity();
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static View popupView(int id) {
		return latestPopup().getContentView().findViewById(id);
	}

	private static String daysBack(int days) {
		return LocalDate.now().minusDays(days).toString();
	}

	private static final String TODAY = LocalDate.now().toString();
	private static final int[] ONE_TOTALS = {R.id.stat_projectTotalNum, R.id.stat_projectTotalFinishNum,
			R.id.stat_projectFinishNum};

	@Test
	public void projectCompletionFollowsPeriodAndSortAndOpensTheProject() throws Exception {
		MainStatOneActivity one = open(MainStatOneActivity.class);
		ListView list = (ListView) one.findViewById(R.id.listView_mainStatOne);
		// First run: the last 30 days hold project 3 only (begun 20 days ago, not finished).
		assertEquals(Arrays.asList("1", "0", "0.00%"), totals(one, ONE_TOTALS));
		assertEquals(daysBack(30) + " - " + TODAY, text(one, R.id.syn_queryShowTimeStr));
		assertEquals(Arrays.asList("滨江路改造"), column(list, R.id.ContractName));
		assertEquals(Arrays.asList("市政"), column(list, R.id.ContractKindId));

		// 183 days add project 2 (begun 150 days ago), latest first.
		reload(one, R.id.stat_projectTotalNum, one.findViewById(R.id.syn_queryTime2));
		assertEquals(daysBack(183) + " - " + TODAY, text(one, R.id.syn_queryShowTimeStr));
		assertEquals(Arrays.asList("2", "0", "0.00%"), totals(one, ONE_TOTALS));
		assertEquals(Arrays.asList("滨江路改造", "东方广场"), column(list, R.id.ContractName));
		// Project 2's sale contracts: 20M + 1.5M + 0.8M - 0.2M, received 5M + 3M + 0.5M, invoiced 5.5M.
		assertEquals("22100000.00", column(list, R.id.ContractSum).get(1));
		assertEquals("8500000.00", column(list, R.id.FactReturnSum).get(1));
		assertEquals("13600000.00", column(list, R.id.ReceivableSum).get(1));
		assertEquals("5500000.00", column(list, R.id.InvoiceSum).get(1));

		// The popup's ascending sort, confirmed, keeps the period and reverses the list.
		one.findViewById(R.id.syn_queryTime4).performClick();
		popupView(R.id.sortType2).performClick();
		reload(one, R.id.stat_projectTotalNum, popupView(R.id.chooseConfirmButton));
		assertEquals(Arrays.asList("东方广场", "滨江路改造"), column(list, R.id.ContractName));

		Intent detail = clickRow(one, list, 0);
		assertEquals(ProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("projectId"));
		assertNull(detail.getStringExtra("uno"));
	}

	private static final int[] TWO_TOTALS = {R.id.stat_saleContractTotalNum, R.id.stat_saleContractTotalFinishNum,
			R.id.stat_buyContractTotalNum, R.id.stat_buyContractTotalFinishNum, R.id.stat_saleContractFinishNum,
			R.id.stat_buyContractFinishNum};

	@Test
	public void contractCompletionShowsSaleAndBuyTabsAndOpensTheContract() throws Exception {
		MainStatTwoActivity two = open(MainStatTwoActivity.class);
		ListView sale = (ListView) two.findViewById(R.id.listView_mainStatTwoOfSale);
		ListView buy = (ListView) two.findViewById(R.id.listView_mainStatTwoOfBuy);
		// 30 days: sale contract 4 (5 days ago) and buy contract 10 (3 days ago), none finished.
		assertEquals(Arrays.asList("1", "0", "1", "0", "0.00%", "0.00%"), totals(two, TWO_TOTALS));
		assertEquals(Arrays.asList("滨江路改造总包"), column(sale, R.id.ContractName));

		// 183 days: the other main contracts too (supplementary ones are not listed).
		reload(two, R.id.stat_saleContractTotalNum, two.findViewById(R.id.syn_queryTime2));
		assertEquals(Arrays.asList("3", "0", "4", "0", "0.00%", "0.00%"), totals(two, TWO_TOTALS));
		assertEquals(Arrays.asList("滨江路改造总包", "东方广场设计", "东方广场施工"), column(sale, R.id.ContractName));
		assertEquals(Arrays.asList("P1", "R1", "T1"), column(sale, R.id.ContractKindId));
		assertEquals(Arrays.asList("0.00", "500000.00", "5000000.00"), column(sale, R.id.InvoiceSum));

		// 30 days picked in the filter popup and not confirmed: the tabs keep the 183 days.
		two.findViewById(R.id.syn_queryTime4).performClick();
		popupView(R.id.queryTime1).performClick();
		latestPopup().dismiss();
		reload(two, R.id.stat_saleContractTotalNum, two.findViewById(R.id.mainStatTwo_buyListTextView));
		assertEquals(daysBack(183) + " - " + TODAY, text(two, R.id.syn_queryShowTimeStr));
		assertFalse(sale.isShown());
		assertTrue(buy.isShown());
		assertEquals(Arrays.asList("滨江路水泥采购", "东方广场混凝土采购", "东方广场钢材采购", "东方广场塔吊采购"),
				column(buy, R.id.ContractName1));
		assertEquals(Arrays.asList("0.00", "0.00", "1500000.00", "1500000.00"), column(buy, R.id.InvoiceSum1));

		Intent detail = clickRow(two, buy, 1);
		assertEquals(ContractDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("12", detail.getStringExtra("contractId"));
		assertEquals("M3", detail.getStringExtra("contractKindId"));
		assertNull(detail.getStringExtra("uno"));
	}

	private static final int[] THREE_TOTALS = {R.id.receivableTotalSum, R.id.receivableSumOfThreeYear,
			R.id.receivableSumOfTwoYear, R.id.receivableSumOfOneYear, R.id.receivableSumInOneYear};
	private static final int[] FOUR_TOTALS = {R.id.payableTotalSum, R.id.payableSumOfThreeYear,
			R.id.payableSumOfTwoYear, R.id.payableSumOfOneYear, R.id.payableSumInOneYear};

	@Test
	public void receivablesAndPayablesFollowTheTypeButtonsAndOpenTheSingleStats() throws Exception {
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		MainStatThreeActivity three = open(MainStatThreeActivity.class);
		ListView receivables = (ListView) three.findViewById(R.id.listView_mainStatThree);
		// Type 1, due by today: contracts 2 (20.6M - 8M, due 30 days ago) and 3 (1.5M - 0.5M).
		assertEquals(Arrays.asList("13600000.00", "0.00", "0.00", "0.00", "13600000.00"), totals(three, THREE_TOTALS));
		assertEquals(Arrays.asList("XS-002", "XS-003"), column(receivables, R.id.ContractCode));
		assertEquals(Arrays.asList("12600000.00", "1000000.00"), column(receivables, R.id.FactReturnSum));

		// Type 4 adds contract 4, due in 120 days (6M - 1M).
		reload(three, R.id.receivableTotalSum, three.findViewById(R.id.syn_queryTime4));
		assertEquals(Arrays.asList("18600000.00", "0.00", "0.00", "0.00", "18600000.00"), totals(three, THREE_TOTALS));
		assertEquals(Arrays.asList("XS-004", "XS-002", "XS-003"), column(receivables, R.id.ContractCode));
		Intent gathering = clickRow(three, receivables, 0);
		assertEquals(GatheringSingleStatActivity.class.getName(), gathering.getComponent().getClassName());
		assertEquals("4", gathering.getStringExtra("contractId"));
		assertEquals("2000", gathering.getStringExtra("beginYear2"));
		assertEquals(year, gathering.getStringExtra("endYear2"));

		// Four shares the type with Three, so it opens on type 4: contracts 10, 12, 9 and 8
		// (8: 3M + 0.3M + 0.15M - 1.5M).
		MainStatFourActivity four = open(MainStatFourActivity.class);
		ListView payables = (ListView) four.findViewById(R.id.listView_mainStatFour);
		assertEquals(Arrays.asList("7050000.00", "0.00", "0.00", "0.00", "7050000.00"), totals(four, FOUR_TOTALS));
		assertEquals(Arrays.asList("CG-004", "CG-005", "CG-003", "CG-002"), column(payables, R.id.ContractCode));
		assertEquals(Arrays.asList("900000.00", "1200000.00", "3000000.00", "1950000.00"),
				column(payables, R.id.FactReturnSum));
		// Type 2, due within 7 days, leaves out contracts 10 and 12 (due in 60 and 30 days).
		reload(four, R.id.payableTotalSum, four.findViewById(R.id.syn_queryTime2));
		assertEquals(Arrays.asList("4950000.00", "0.00", "0.00", "0.00", "4950000.00"), totals(four, FOUR_TOTALS));
		Intent payment = clickRow(four, payables, 0);
		assertEquals(PaymentSingleStatActivity.class.getName(), payment.getComponent().getClassName());
		assertEquals("9", payment.getStringExtra("contractId"));
		assertEquals(year, payment.getStringExtra("endYear2"));
	}

	private String yearSum(String sql, String side) throws Exception {
		return StubServer.row(server.value(sql, side));
	}

	@Test
	public void spendingAndIncomeFollowThePeriodAndOpenTheContract() throws Exception {
		String signedThisYear = "SELECT COALESCE(SUM(c.contract_sum), 0) FROM contract c JOIN contract_kind k ON k.kind_id = c.kind_id"
				+ " WHERE k.sale_or_buy = ? AND YEAR(c.subscribe_date) = YEAR(CURRENT_DATE)";
		String movedThisYear = "SELECT COALESCE(SUM(r.fact_sum), 0) FROM contract_return r JOIN contract c ON c.contract_id = r.contract_id"
				+ " JOIN contract_kind k ON k.kind_id = c.kind_id WHERE k.sale_or_buy = ? AND YEAR(r.fact_date) = YEAR(CURRENT_DATE)";
		int[] fiveTotals = {R.id.buyContractSumOfCurrentYear, R.id.buyContractIncomeOfCurrentYear,
				R.id.buyContractIncomeOfQuery};
		MainStatFiveActivity five = open(MainStatFiveActivity.class);
		ListView spending = (ListView) five.findViewById(R.id.listView_mainStatFive);
		// First run: today, when nothing was paid; the year's figures still come.
		assertEquals(Arrays.asList(yearSum(signedThisYear, "buy"), yearSum(movedThisYear, "buy"), "0.00"),
				totals(five, fiveTotals));
		assertEquals(TODAY, text(five, R.id.syn_queryShowTimeStr));
		assertEquals(0, spending.getAdapter().getCount());

		// 7 days: 0.5M paid on contract 8 six days ago.
		reload(five, R.id.buyContractSumOfCurrentYear, five.findViewById(R.id.syn_queryTime2));
		assertEquals("500000.00", text(five, R.id.buyContractIncomeOfQuery));
		assertEquals(Arrays.asList("东方广场塔吊采购"), column(spending, R.id.ContractName));
		// 30 days: also 2M on contract 9 (25 days ago), which was invoiced 1.5M a day later; contract 8
		// was invoiced 0.5M 5 days ago.
		reload(five, R.id.buyContractSumOfCurrentYear, five.findViewById(R.id.syn_queryTime3));
		assertEquals(daysBack(30) + " - " + TODAY, text(five, R.id.syn_queryShowTimeStr));
		assertEquals("2500000.00", text(five, R.id.buyContractIncomeOfQuery));
		assertEquals(Arrays.asList("东方广场塔吊采购", "东方广场钢材采购"), column(spending, R.id.ContractName));
		assertEquals(Arrays.asList("M2", "M3"), column(spending, R.id.ContractKindId));
		assertEquals(Arrays.asList("500000.00", "2000000.00"), column(spending, R.id.FactReturnSum));
		assertEquals(Arrays.asList("500000.00", "1500000.00"), column(spending, R.id.InvoiceSum));
		Intent detail = clickRow(five, spending, 1);
		assertEquals(ContractDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("9", detail.getStringExtra("contractId"));
		assertEquals("M3", detail.getStringExtra("contractKindId"));
		// The same period again, when its payments fail to load: the screen says so, with no rows or
		// totals of the last load.
		server.update("DROP TABLE contract_return CASCADE");
		ShadowToast.reset();
		five.findViewById(R.id.syn_queryTime3).performClick();
		StandIn.waitUntil(() -> ConstantUtil.CONNECT_UNABLE_STR.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, spending.getAdapter().getCount());
		assertEquals(Arrays.asList("", "", ""), Arrays.asList(text(five, fiveTotals[0]), text(five, fiveTotals[1]),
				text(five, fiveTotals[2])));
		server.resetData();

		// Six shares the period: 30 days of sale income, 1M on contract 4 and 3M on contract 2.
		MainStatSixActivity six = open(MainStatSixActivity.class);
		ListView income = (ListView) six.findViewById(R.id.listView_mainStatSix);
		assertEquals(Arrays.asList(yearSum(signedThisYear, "sale"), yearSum(movedThisYear, "sale"), "4000000.00"),
				totals(six, R.id.saleContractSumOfCurrentYear, R.id.saleContractIncomeOfCurrentYear,
						R.id.saleContractIncomeOfQuery));
		assertEquals(Arrays.asList("滨江路改造总包", "东方广场施工"), column(income, R.id.ContractName));
		assertEquals(Arrays.asList("1000000.00", "3000000.00"), column(income, R.id.FactReturnSum));
		detail = clickRow(six, income, 0);
		assertEquals(ContractDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getStringExtra("contractId"));
		assertEquals("P1", detail.getStringExtra("contractKindId"));
	}

	/** Opens the custom dates popup from the filter popup, types the dates and confirms them. */
	private static void defineDates(PopupWindow filter, String start, String end) {
		filter.getContentView().findViewById(R.id.queryTime4).performClick();
		((EditText) popupView(R.id.defineStartDateText)).setText(start);
		((EditText) popupView(R.id.defineEndDateText)).setText(end);
		popupView(R.id.defineConfirmButton).performClick();
	}

	@Test
	public void customDatesAreCheckedThenSentAndAnEmptyRangeStillHasTotals() throws Exception {
		MainStatOneActivity one = open(MainStatOneActivity.class);
		totals(one, ONE_TOTALS);
		one.findViewById(R.id.syn_queryTime4).performClick();
		PopupWindow filter = latestPopup();
		defineDates(filter, TODAY, daysBack(1));
		assertEquals("开始日期不能晚于结束日期", ShadowToast.getTextOfLatestToast());
		((EditText) popupView(R.id.defineStartDateText)).setText("");
		popupView(R.id.defineConfirmButton).performClick();
		assertEquals("请选择自定义的开始日期", ShadowToast.getTextOfLatestToast());
		popupView(R.id.defineCloseButton).performClick();

		// Two years back reach project 1, begun 400 days ago and finished.
		defineDates(filter, daysBack(730), TODAY);
		reload(one, R.id.stat_projectTotalNum, filter.getContentView().findViewById(R.id.chooseConfirmButton));
		assertEquals(daysBack(730) + " - " + TODAY, text(one, R.id.syn_queryShowTimeStr));
		assertEquals(Arrays.asList("3", "1", "33.33%"), totals(one, ONE_TOTALS));
		// No project was begun between 100 and 50 days ago: no rows, zero totals.
		one.findViewById(R.id.syn_queryTime4).performClick();
		filter = latestPopup();
		defineDates(filter, daysBack(100), daysBack(50));
		reload(one, R.id.stat_projectTotalNum, filter.getContentView().findViewById(R.id.chooseConfirmButton));
		assertEquals(Arrays.asList("0", "0", "0.00%"), totals(one, ONE_TOTALS));
		assertEquals(0, ((ListView) one.findViewById(R.id.listView_mainStatOne)).getAdapter().getCount());

		// Six's own popup: the day 300 days ago holds the 6M received on contract 1 only.
		MainStatSixActivity six = open(MainStatSixActivity.class);
		totals(six, R.id.saleContractIncomeOfQuery);
		six.findViewById(R.id.syn_queryTime4).performClick();
		filter = latestPopup();
		defineDates(filter, daysBack(300), daysBack(300));
		reload(six, R.id.saleContractIncomeOfQuery, filter.getContentView().findViewById(R.id.chooseConfirmButton));
		assertEquals("6000000.00", text(six, R.id.saleContractIncomeOfQuery));
		assertEquals(Arrays.asList("滨江花园一期总包"),
				column((ListView) six.findViewById(R.id.listView_mainStatSix), R.id.ContractName));
	}

	@Test
	public void receivablesAreAgedByHowLongTheyHaveBeenDue() throws Exception {
		// Three sale contracts nothing was received on, due 400, 800 and 1200 days ago.
		int[] overdue = {400, 800, 1200};
		for (int i = 0; i < overdue.length; i++) {
			server.update("INSERT INTO contract VALUES (?, ?, '旧合同', 'O1', 1, 2, 11, ?, DATEADD('DAY', ?, CURRENT_DATE),"
					+ " DATEADD('DAY', ?, CURRENT_DATE), FALSE, NULL, NULL, NULL)",
					100 + i, "OLD-" + i, 100000 * (i + 1), -overdue[i] - 100, -overdue[i]);
		}
		MainStatThreeActivity three = open(MainStatThreeActivity.class);
		assertEquals(Arrays.asList("14200000.00", "300000.00", "200000.00", "100000.00", "13600000.00"),
				totals(three, THREE_TOTALS));
		// Buy contracts are not receivables: the payables keep the seed's figures.
		MainStatFourActivity four = open(MainStatFourActivity.class);
		assertEquals(Arrays.asList("4950000.00", "0.00", "0.00", "0.00", "4950000.00"), totals(four, FOUR_TOTALS));
	}
}
