/*
 * Drives the contract statistics screens under Robolectric against a server started fresh for each
 * test, and checks their lists and totals against seeded figures or against queries run on that
 * server. Helpers reach the screens the way a user does, either from the first page's tab and menu
 * or from a headline, and then wait for background loads to fill the totals before reading them.
 * Each test starts from setUp, which resets the static rights string, so a test that swaps in
 * another user's rights affects only itself. The last test changes the type and the two year
 * ranges in turn and recomputes the expected totals for each.
 */
package test.mysqltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContractStatTest {
	/**
	 * Read once when the class loads; the tests compare it with the year spinners' default
	 * selections and with intent extras.
	 */
	private static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	/**
	 * Row columns in display order: code, sum, received, outstanding, invoiced. The buy list and
	 * the buy rows of a single sale contract use the same ids, so this array is reused for them.
	 */
	private static final int[] SALE_ROW = {R.id.ContractCode, R.id.ContractSum, R.id.FactReturnSum,
			R.id.ReceivableSum, R.id.InvoiceSum};
	/**
	 * Totals in the same column order as SALE_ROW, with the contract count first.
	 */
	private static final int[] SALE_TOTALS = {R.id.TotalSaleContractNumText, R.id.TotalSaleContractSumText,
			R.id.TotalPayFactSumText, R.id.TotalLeftPayFactSumText, R.id.TotalInvoiceSumText};
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Runs before each test. It replaces the static rights string, so a test that swaps in
		// other rights does not leak them into the next test.
		server = StandIn.start();
		ConstantUtil.USER_FUNPURVIEW_STR = StandIn.rights("trialuser");
	}

	private Intent started(Activity from, Class<?> to) throws Exception {
		// The next screen is started after a load, so the test waits until a started intent is
		// queued and then takes it off the queue. A second call therefore sees only a later start.
		StandIn.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Fragment5 row 5_1 opens the menu with uno; the menu's row opens the screen with no extras. */
	private Intent fromMenu(int row, Class<?> to) throws Exception {
		// The main loop is idled after the tab click so the tab's rows exist before row 5_1 is
		// clicked.
		FirstPageActivity first = StandIn.firstPage("trialuser");
		first.findViewById(R.id.fun_layout5).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		first.findViewById(R.id.fun_layout5_1).performClick();
		Intent menuIntent = started(first, ContractStatFunActivity.class);
		assertEquals("trialuser", menuIntent.getStringExtra("uno"));
		ContractStatFunActivity menu = Robolectric.buildActivity(ContractStatFunActivity.class, menuIntent)
				.setup().get();
		menu.findViewById(row).performClick();
		Intent intent = started(menu, to);
		// The menu row passes no extras at all, so the opened screen falls back to its own default
		// type and years.
		assertNull(intent.getExtras());
		return intent;
	}

	private Intent fromHeadline(int headline, Class<?> to) throws Exception {
		FirstPageActivity first = StandIn.firstPage("trialuser");
		first.findViewById(headline).performClick();
		Intent intent = started(first, to);
		assertNull(intent.getExtras());
		return intent;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> texts(Activity a, int... ids) {
		List<String> out = new ArrayList<String>();
		for (int id : ids) {
			out.add(text(a, id));
		}
		return out;
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent, int totalId) throws Exception {
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		// The screen fills this total only after its query returns, so a non-empty total means the
		// list and the totals are ready to read.
		StandIn.waitUntil(() -> text(a, totalId).length() > 0);
		return a;
	}

	private static void select(Activity a, int spinnerId, String itemId) {
		Spinner spinner = (Spinner) a.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			// Every item is compared, so if two items share an id the last one stays selected; if
			// none matches, the selection stays as it was. Each item must be a SpItem, or the cast
			// throws.
			if (((SpItem) spinner.getItemAtPosition(i)).GetID().equals(itemId)) {
				spinner.setSelection(i);
			}
		}
		// Idling the main loop lets the spinner's selection listener run before the next step.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Presses statButton and waits for the totals to be filled anew. */
	private static void stat(Activity a, int totalId) throws Exception {
		((TextView) a.findViewById(totalId)).setText("");
		// The total is cleared first so the wait ends only when the new query fills it. Without
		// the clear, the wait would return at once on the old value.
		a.findViewById(R.id.statButton).performClick();
		StandIn.waitUntil(() -> text(a, totalId).length() > 0);
	}

	private ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	@Test
	public void saleContractStatListsTheSaleContractsWithTheirMoneyAndTotals() throws Exception {
		Intent intent = fromMenu(R.id.fun_layout5_1_1, SaleContractStatActivity.class);
		// Checks that the headline opens the same screen with no extras; its intent is not needed
		// further.
		fromHeadline(R.id.fun_layout_main11, SaleContractStatActivity.class);
		SaleContractStatActivity sale = open(SaleContractStatActivity.class, intent, R.id.TotalSaleContractNumText);
		// Seven entries, one of them the all-types entry "0" that the last test selects.
		assertEquals(7, ((Spinner) sale.findViewById(R.id.spinner_contractType)).getCount());
		assertEquals(YEAR, ((SpItem) ((Spinner) sale.findViewById(R.id.spinner_endYear2)).getSelectedItem()).GetID());
		// Main sale contracts in signing order: sum, received, outstanding, invoiced (seed).
		assertEquals(List.of("XS-001 10000000.00 10000000.00 0.00 10000000.00",
				"XS-002 20000000.00 8000000.00 12000000.00 5000000.00",
				"XS-003 1500000.00 500000.00 1000000.00 500000.00",
				"XS-004 6000000.00 1000000.00 5000000.00 0.00"),
				StandIn.rows(list(sale, R.id.listView_saleContractStat), SALE_ROW));
		// Totals are the column sums of the four rows: 10000000+20000000+1500000+6000000 =
		// 37500000 received 10000000+8000000+500000+1000000 = 19500000, outstanding
		// 0+12000000+1000000+5000000 = 18000000, invoiced 10000000+5000000+500000 = 15500000.
		assertEquals(List.of("4", "37500000.00", "19500000.00", "18000000.00", "15500000.00"),
				texts(sale, SALE_TOTALS));
	}

	@Test
	public void aSaleContractRowShowsItsSupplementsItsBuyContractsAndTheSynthesis() throws Exception {
		SaleContractStatActivity sale = open(SaleContractStatActivity.class, new Intent(),
				R.id.TotalSaleContractNumText);
		ListView list = list(sale, R.id.listView_saleContractStat);
		// Position 1 is the second row, XS-002, so the extra is contract id "2".
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent intent = started(sale, SaleContractSingleStatActivity.class);
		assertEquals("2", intent.getStringExtra("contractId"));
		// With no extras given, the detail receives the default signing range, from
		// ConstantUtil.start_year up to the current year.
		assertEquals(String.valueOf(ConstantUtil.start_year), intent.getStringExtra("beginYear2"));
		assertEquals(YEAR, intent.getStringExtra("endYear2"));

		SaleContractSingleStatActivity single = Robolectric.buildActivity(SaleContractSingleStatActivity.class,
				intent).setup().get();
		ListView buys = list(single, R.id.listView_saleOfBuyContractStat);
		// The labels below are read only after this list has an adapter, since the screen fills
		// them from loads that run after it starts.
		StandIn.waitUntil(() -> buys.getAdapter() != null);
		assertEquals(List.of("XS-002", "东方广场施工", "20000000.00", "东方置业集团", "华建工程有限公司",
				server.value("SELECT CAST(subscribe_date AS VARCHAR) FROM contract WHERE contract_id = 2"),
				// supplements: count, main sum, changes, after the changes
				"2", "20000000.00", "600000.00", "20600000.00",
				// the buy contracts CG-002, CG-003 and CG-005: count, sum, paid, unpaid, invoiced
				"3", "9200000.00", "3500000.00", "5700000.00", "3000000.00",
				// sale/buy sums, received/paid, invoices, outstanding: each with its difference
				"20000000.00", "9200000.00", "10800000.00", "8000000.00", "3500000.00", "4500000.00",
				"5000000.00", "3000000.00", "2000000.00", "12000000.00", "5700000.00", "6300000.00"),
				texts(single, R.id.ContractCodeText, R.id.ContractNameText, R.id.ContractSumText,
						R.id.FirstSideText, R.id.SecondSideText, R.id.SubscribeDateText,
						R.id.SaleAddContractTotalNumText, R.id.SaleMainContractTotalSumText,
						R.id.SaleContractChangeTotalSumText, R.id.SaleContractAfterChangeTotalSumText,
						R.id.TotalBuyContractNumText, R.id.TotalBuyContractSumText, R.id.TotalPayFactSumText,
						R.id.TotalLeftPayFactSumText, R.id.TotalPayInvoiceSumText,
						R.id.SingleSaleContractTotalSumText, R.id.SingleBuyContractTotalSumText,
						R.id.SingleContractIncreaseTotalSumText, R.id.SingleReturnTotalSumText,
						R.id.SinglePayTotalSumText, R.id.SingleReturnAndPayTotalSumText,
						R.id.SingleReturnInvoiceTotalSumText, R.id.SinglePayInvoiceTotalSumText,
						R.id.SingleReturnAndPayInvoiceTotalSumText, R.id.SingleLeftReturnTotalSumText,
						R.id.SingleLeftPayTotalSumText, R.id.SingleLeftReturnAndPayTotalSumText));
		// Change sums 800000 and -200000 give the 600000 of changes and 20000000+600000 = 20600000
		// after the changes, as checked above.
		assertEquals(List.of("XS-002-B1 增加工程量 800000.00", "XS-002-B2 核减工程量 -200000.00"),
				StandIn.rows(list(single, R.id.listView_saleAddContractStat), R.id.AddContractCode, R.id.ChangeType,
						R.id.ChangeSum));
		// Sums 3000000+5000000+1200000 = 9200000 paid 1500000+2000000 = 3500000, unpaid 5700000,
		// invoiced 3000000. Each difference above is the sale figure minus these, for example
		// 20000000-9200000 = 10800000.
		assertEquals(List.of("CG-002 3000000.00 1500000.00 1500000.00 1500000.00",
				"CG-003 5000000.00 2000000.00 3000000.00 1500000.00",
				"CG-005 1200000.00 0.00 1200000.00 0.00"), StandIn.rows(buys, SALE_ROW));
	}

	@Test
	public void buyContractStatAndASingleBuyContract() throws Exception {
		Intent intent = fromMenu(R.id.fun_layout5_1_2, BuyContractStatActivity.class);
		fromHeadline(R.id.fun_layout_main12, BuyContractStatActivity.class);
		BuyContractStatActivity buy = open(BuyContractStatActivity.class, intent, R.id.TotalBuyContractNumText);
		Spinner kinds = (Spinner) buy.findViewById(R.id.spinner_contractType);
		// "0" comes first, as on the sale screen, followed by the three buy kinds.
		assertEquals(List.of("0", "M1", "M2", "M3"), List.of(((SpItem) kinds.getItemAtPosition(0)).GetID(),
				((SpItem) kinds.getItemAtPosition(1)).GetID(), ((SpItem) kinds.getItemAtPosition(2)).GetID(),
				((SpItem) kinds.getItemAtPosition(3)).GetID()));
		ListView list = list(buy, R.id.listView_buyContractStat);
		assertEquals(List.of("CG-001 2000000.00 2000000.00 0.00 2000000.00",
				"CG-002 3000000.00 1500000.00 1500000.00 1500000.00",
				"CG-003 5000000.00 2000000.00 3000000.00 1500000.00",
				"CG-005 1200000.00 0.00 1200000.00 0.00",
				"CG-004 900000.00 0.00 900000.00 0.00"), StandIn.rows(list, SALE_ROW));
		// Column sums: 2000000+3000000+5000000+1200000+900000 = 12100000, paid 5500000, unpaid
		// 6600000, invoiced 5000000.
		assertEquals(List.of("5", "12100000.00", "5500000.00", "6600000.00", "5000000.00"),
				texts(buy, R.id.TotalBuyContractNumText, R.id.TotalBuyContractSumText, R.id.TotalPayFactSumText,
						R.id.TotalLeftPayFactSumText, R.id.TotalInvoiceSumText));

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent single = started(buy, BuyContractSingleStatActivity.class);
		// The second row, CG-002, carries contract id "8".
		assertEquals("8", single.getStringExtra("contractId"));
		assertEquals(YEAR, single.getStringExtra("endYear2"));
		BuyContractSingleStatActivity detail = Robolectric.buildActivity(BuyContractSingleStatActivity.class,
				single).setup().get();
		ListView adds = list(detail, R.id.listView_buyAddContractStat);
		StandIn.waitUntil(() -> adds.getAdapter() != null);
		assertEquals(List.of("CG-002", "东方广场塔吊采购", "3000000.00", "华建工程有限公司", "恒通设备公司",
				server.value("SELECT CAST(subscribe_date AS VARCHAR) FROM contract WHERE contract_id = 8"),
				"2", "3000000.00", "450000.00", "3450000.00"),
				texts(detail, R.id.ContractCodeText, R.id.ContractNameText, R.id.ContractSumText,
						R.id.FirstSideText, R.id.SecondSideText, R.id.SubscribeDateText,
						R.id.BuyAddContractTotalNumText, R.id.BuyMainContractTotalSumText,
						R.id.BuyContractChangeTotalSumText, R.id.BuyContractAfterChangeTotalSumText));
		// 300000+150000 = 450000 of changes, so the contract stands at 3000000+450000 = 3450000.
		assertEquals(List.of("CG-002-B1 增加台班 300000.00", "CG-002-B2 延长租期 150000.00"),
				StandIn.rows(adds, R.id.AddContractCode, R.id.ChangeType, R.id.ChangeSum));
	}

	@Test
	public void contractSynthesisSetsEachSaleContractAgainstItsBuyContracts() throws Exception {
		Intent intent = fromMenu(R.id.fun_layout5_1_3, ContractSynthesisStatActivity.class);
		fromHeadline(R.id.fun_layout_main13, ContractSynthesisStatActivity.class);
		ContractSynthesisStatActivity syn = open(ContractSynthesisStatActivity.class, intent,
				R.id.SingleSaleContractTotalSumText);
		// The last column is the sale sum minus the buy sums that belong to that sale contract,
		// for example XS-004: 6000000-900000 = 5100000; XS-003 has no buy contracts, so 0.00.
		assertEquals(List.of("XS-001 10000000.00 2000000.00 8000000.00", "XS-002 20000000.00 9200000.00 10800000.00",
				"XS-003 1500000.00 0.00 1500000.00", "XS-004 6000000.00 900000.00 5100000.00"),
				StandIn.rows(list(syn, R.id.listView_contractSynthesisStat), R.id.ContractCode, R.id.SaleContractSum,
						R.id.BuyContractSum, R.id.ContractIncreaseSum));
		// Each triple is the sale total, the buy total and their difference, with sale totals from
		// the sale screen and buy totals from the buy screen: 37500000-12100000 = 25400000 and
		// 19500000-5500000 = 14000000. The same holds for the invoices and for what is
		// outstanding.
		assertEquals(List.of("37500000.00", "12100000.00", "25400000.00", "19500000.00", "5500000.00",
				"14000000.00", "15500000.00", "5000000.00", "10500000.00", "18000000.00", "6600000.00",
				"11400000.00"),
				texts(syn, R.id.SingleSaleContractTotalSumText, R.id.SingleBuyContractTotalSumText,
						R.id.SingleContractIncreaseTotalSumText, R.id.SingleReturnTotalSumText,
						R.id.SinglePayTotalSumText, R.id.SingleReturnAndPayTotalSumText,
						R.id.SingleReturnInvoiceTotalSumText, R.id.SinglePayInvoiceTotalSumText,
						R.id.SingleReturnAndPayInvoiceTotalSumText, R.id.SingleLeftReturnTotalSumText,
						R.id.SingleLeftPayTotalSumText, R.id.SingleLeftReturnAndPayTotalSumText));
	}

	@Test
	public void aUserWithoutTheRightsGetsTheToastAndNoScreen() throws Exception {
		// These rights replace the trial user's only for this test; setUp restores them for the
		// next test.
		ConstantUtil.USER_FUNPURVIEW_STR = StandIn.rights("lisi");
		ContractStatFunActivity menu = Robolectric.buildActivity(ContractStatFunActivity.class,
				new Intent().putExtra("uno", "lisi")).setup().get();
		for (int row : new int[] {R.id.fun_layout5_1_1, R.id.fun_layout5_1_2, R.id.fun_layout5_1_3}) {
			// The toast is reset for every row, so each assertion sees only the toast from its own
			// click.
			ShadowToast.reset();
			menu.findViewById(row).performClick();
			assertEquals(ConstantUtil.USER_FUNPURVIEW_NOT, ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(menu).getNextStartedActivity());
		}
	}

	@Test
	public void aContractTypeListThatFailsLeavesNothingToQuery() throws Exception {
		// Dropping the kind table with its dependents makes the type list query fail on each of
		// the three screens checked below.
		server.update("DROP TABLE contract_kind CASCADE");
		StandIn.queryWithoutItsFirstList(SaleContractStatActivity.class);
		StandIn.queryWithoutItsFirstList(BuyContractStatActivity.class);
		StandIn.queryWithoutItsFirstList(ContractSynthesisStatActivity.class);
	}

	@Test
	public void theTypeAndBothYearRangesChangeTheSaleFigures() throws Exception {
		SaleContractStatActivity sale = open(SaleContractStatActivity.class, new Intent(),
				R.id.TotalSaleContractNumText);
		ListView list = list(sale, R.id.listView_saleContractStat);
		// A type: only its contracts.
		select(sale, R.id.spinner_contractType, "T1");
		// Only XS-002 is of type T1, so the count is 1 and each total equals that row's figures.
		stat(sale, R.id.TotalSaleContractNumText);
		assertEquals(List.of("XS-002 20000000.00 8000000.00 12000000.00 5000000.00"), StandIn.rows(list, SALE_ROW));
		assertEquals(List.of("1", "20000000.00", "8000000.00", "12000000.00", "5000000.00"),
				texts(sale, SALE_TOTALS));
		// A type with no contracts: no rows, zero totals.
		select(sale, R.id.spinner_contractType, "O1");
		stat(sale, R.id.TotalSaleContractNumText);
		assertEquals(0, list.getAdapter().getCount());
		// With no rows, the totals still show as zero with two decimals, and the count shows as
		// "0".
		assertEquals(List.of("0", "0.00", "0.00", "0.00", "0.00"), texts(sale, SALE_TOTALS));
		// Range 2, the signing years: only the contracts signed this year.
		select(sale, R.id.spinner_contractType, "0");
		select(sale, R.id.spinner_beginYear2, YEAR);
		stat(sale, R.id.TotalSaleContractNumText);
		// Which contracts were signed this year depends on the current date, so the expected count
		// and sum are read from the server at run time.
		String signed = " FROM contract c JOIN contract_kind k ON k.kind_id = c.kind_id WHERE k.sale_or_buy = 'sale'"
				+ " AND c.main_contract_id IS NULL AND YEAR(c.subscribe_date) = YEAR(CURRENT_DATE)";
		assertEquals(server.value("SELECT COUNT(*)" + signed).toString(), text(sale, R.id.TotalSaleContractNumText));
		assertEquals(server.value("SELECT CAST(SUM(c.contract_sum) AS DECIMAL(14,2))" + signed).toString(),
				text(sale, R.id.TotalSaleContractSumText));
		// Range 1, the years of the money: up to last year only.
		select(sale, R.id.spinner_beginYear2, String.valueOf(ConstantUtil.start_year));
		select(sale, R.id.spinner_endYear1, String.valueOf(Integer.parseInt(YEAR) - 1));
		stat(sale, R.id.TotalSaleContractNumText);
		// The %s takes the date column of each money table, so received and invoiced count only
		// money dated before this year, and only for main sale contracts.
		String money = " WHERE YEAR(%s) < YEAR(CURRENT_DATE) AND contract_id IN (SELECT c.contract_id FROM contract c"
				+ " JOIN contract_kind k ON k.kind_id = c.kind_id WHERE k.sale_or_buy = 'sale'"
				+ " AND c.main_contract_id IS NULL)";
		String received = server.value("SELECT CAST(COALESCE(SUM(fact_sum), 0) AS DECIMAL(14,2)) FROM contract_return"
				+ String.format(money, "fact_date")).toString();
		String invoiced = server.value("SELECT CAST(COALESCE(SUM(invoice_sum), 0) AS DECIMAL(14,2)) FROM contract_invoice"
				+ String.format(money, "invoice_date")).toString();
		// Count and contract sum stay at 4 and 37500000 because range 1 filters only the money.
		// Outstanding is the sum minus what was received; BigDecimal keeps the two decimals the
		// screen shows.
		assertEquals(List.of("4", "37500000.00", received,
				new java.math.BigDecimal("37500000.00").subtract(new java.math.BigDecimal(received)).toPlainString(),
				invoiced), texts(sale, SALE_TOTALS));
	}
}
