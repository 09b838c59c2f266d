/*
 * Checks the receipts and payments statistics screens, their one-contract detail screens and the
 * refusals, each against a fresh stub server. Screens are reached by clicking through
 * FirstPageActivity and rebuilding the captured intent with Robolectric.buildActivity, or from a
 * hand-made intent. Helpers join list cells and total fields into one space-separated string for
 * single-line comparisons. The tests wait on loads by polling for a list adapter or a non-empty
 * count field. stat clears that field before each new query so the wait cannot pass on the old
 * result.
 */
package test.mysqltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GatheringTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		// Every test starts with the trial user's rights; one test overwrites them with lisi's.
		ConstantUtil.USER_FUNPURVIEW_STR = StandIn.rights("trialuser");
	}

	private static Intent started(Activity from, Class<?> to) {
		// Takes the next started intent; if nothing started it is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String cell(ListView list, int position, int id) {
		// getView with a null convertView builds a fresh row for that position, so rows are read
		// whether or not the ListView has laid them out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The shown rows of a statistics list: code, sum, received/paid, left, invoiced. */
	private static String statRow(ListView list, int position) {
		// For example, "XS-002 20000000.00 8000000.00 12000000.00 5000000.00", where the left sum
		// is 20,000,000 − 8,000,000.
		return cell(list, position, R.id.ContractCode) + " " + cell(list, position, R.id.ContractSum) + " "
				+ cell(list, position, R.id.FactReturnSum) + " " + cell(list, position, R.id.ReceivableSum) + " "
				+ cell(list, position, R.id.InvoiceSum);
	}

	/** The shown rows of a receipts/payments list: sum, share, explanation, date. */
	private static String returnRow(ListView list, int position) {
		return cell(list, position, R.id.FactSum) + " " + cell(list, position, R.id.FactScale) + " "
				+ cell(list, position, R.id.ReturnExplain) + " " + cell(list, position, R.id.FactDate);
	}

	private static String totals(Activity a) {
		// The gathering and payment screens share these field ids. "4 37500000.00 19500000.00
		// 18000000.00 15500000.00" has left = 37,500,000 − 19,500,000.
		return text(a, R.id.TotalBuyContractNumText) + " " + text(a, R.id.TotalBuyContractSumText) + " "
				+ text(a, R.id.TotalPayFactSumText) + " " + text(a, R.id.TotalLeftPayFactSumText) + " "
				+ text(a, R.id.TotalPayInvoiceSumText);
	}

	/** Clears the count, presses statButton and waits for the new totals. */
	private static void stat(final Activity a) throws Exception {
		((EditText) a.findViewById(R.id.TotalBuyContractNumText)).setText("");
		// The count field was cleared just before, so the wait passes only once the new query
		// writes it; otherwise the old count would end the wait at once.
		a.findViewById(R.id.statButton).performClick();
		StandIn.waitUntil(() -> !text(a, R.id.TotalBuyContractNumText).isEmpty());
	}

	private static void waitForTotals(final Activity a, final int listId) throws Exception {
		// Waits for both the adapter and the count so that first assertions on the list or the
		// totals do not race the load.
		StandIn.waitUntil(() -> ((ListView) a.findViewById(listId)).getAdapter() != null
				&& !text(a, R.id.TotalBuyContractNumText).isEmpty());
	}

	private static String detail(Activity a) {
		// The share is received over the contract sum, for example 8,000,000 / 20,000,000 =
		// 40.00%, and left = 20,000,000 − 8,000,000.
		return text(a, R.id.ContractCodeText) + " " + text(a, R.id.ContractNameText) + " " + text(a, R.id.ContractSumText)
				+ " " + text(a, R.id.FirstSideText) + " " + text(a, R.id.SecondSideText) + " "
				+ text(a, R.id.SubscribeDateText) + " " + text(a, R.id.PaymentTotalNumText) + " "
				+ text(a, R.id.PaymentTotalSumText) + " " + text(a, R.id.PaymentTotalScaleText) + " "
				+ text(a, R.id.PaymentLeftTotalSumText);
	}

	private static void waitForList(final Activity a, final int listId) throws Exception {
		StandIn.waitUntil(() -> ((ListView) a.findViewById(listId)).getAdapter() != null);
	}

	private String date(String sql, Object... args) throws Exception {
		// Expected dates are read back from the server rather than written as literals, in the
		// value's toString form.
		return server.value(sql, args).toString();
	}

	private GatheringStatActivity gatheringStat() throws Exception {
		FirstPageActivity first = StandIn.firstPage("trialuser");
		first.findViewById(R.id.fun_layout_main14).performClick();
		Intent intent = started(first, GatheringStatActivity.class);
		assertEquals("trialuser", intent.getStringExtra("uno"));
		// The captured intent is replayed so the statistics screen gets the same "uno" extra that
		// the click sent.
		GatheringStatActivity stat = Robolectric.buildActivity(GatheringStatActivity.class, intent).setup().get();
		waitForTotals(stat, R.id.listView_gatheringStat);
		return stat;
	}

	@Test
	public void gatheringStatListsSaleContractsAndRecomputesForAnotherCustomer() throws Exception {
		GatheringStatActivity stat = gatheringStat();
		Spinner customers = (Spinner) stat.findViewById(R.id.spinner_firstSide);
		// The first entry, selected by default, is the all-customers label.
		assertEquals(4, customers.getCount());
		assertEquals("全部客户", customers.getSelectedItem().toString());
		// Seed: the four main sale contracts, their returns and invoices.
		ListView list = (ListView) stat.findViewById(R.id.listView_gatheringStat);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("XS-001 10000000.00 10000000.00 0.00 10000000.00", statRow(list, 0));
		assertEquals("XS-002 20000000.00 8000000.00 12000000.00 5000000.00", statRow(list, 1));
		assertEquals("XS-004 6000000.00 1000000.00 5000000.00 0.00", statRow(list, 3));
		assertEquals("4 37500000.00 19500000.00 18000000.00 15500000.00", totals(stat));

		// Choosing the fourth entry leaves only XS-004, so the totals equal its single row.
		customers.setSelection(3); // 滨江市政公司
		stat(stat);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("XS-004 6000000.00 1000000.00 5000000.00 0.00", statRow(list, 0));
		assertEquals("1 6000000.00 1000000.00 5000000.00 0.00", totals(stat));
	}

	@Test
	public void oneSaleContractShowsItsReceipts() throws Exception {
		GatheringStatActivity stat = gatheringStat();
		ListView list = (ListView) stat.findViewById(R.id.listView_gatheringStat);
		// Row 1 is XS-002. Its click must pass contractId "2" and the year range from
		// ConstantUtil.start_year to the current year.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
		Intent intent = started(stat, GatheringSingleStatActivity.class);
		String thisYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		assertEquals("2", intent.getStringExtra("contractId"));
		assertEquals(String.valueOf(ConstantUtil.start_year), intent.getStringExtra("beginYear2"));
		assertEquals(thisYear, intent.getStringExtra("endYear2"));

		GatheringSingleStatActivity single = Robolectric.buildActivity(GatheringSingleStatActivity.class, intent).setup().get();
		waitForList(single, R.id.listView_gatheringReturnStat);
		assertEquals("XS-002 东方广场施工 20000000.00 东方置业集团 华建工程有限公司 "
				+ date("SELECT subscribe_date FROM contract WHERE contract_id = 2")
				+ " 2 8000000.00 40.00% 12000000.00", detail(single));
		ListView returns = (ListView) single.findViewById(R.id.listView_gatheringReturnStat);
		assertEquals(2, returns.getAdapter().getCount());
		// Each share is over the 20,000,000 contract sum: 5,000,000 gives 25.00% and 3,000,000
		// gives 15.00%.
		assertEquals("5000000.00 25.00% 预付款 " + date("SELECT fact_date FROM contract_return WHERE fact_id = 3"),
				returnRow(returns, 0));
		assertEquals("3000000.00 15.00% 进度款 " + date("SELECT fact_date FROM contract_return WHERE fact_id = 4"),
				returnRow(returns, 1));
	}

	@Test
	public void paymentStatFromTheStatisticsTabAndOneBuyContractsPayments() throws Exception {
		FirstPageActivity first = StandIn.firstPage("trialuser");
		first.findViewById(R.id.fun_layout5).performClick();
		// The statistics tab's rows are polled for because they appear only after the tab is
		// switched.
		StandIn.waitUntil(() -> first.findViewById(R.id.fun_layout5_2) != null);
		first.findViewById(R.id.fun_layout5_2).performClick();
		Intent intent = started(first, GatheringPaymentStatFunActivity.class);
		assertEquals("trialuser", intent.getStringExtra("uno"));
		GatheringPaymentStatFunActivity fun = Robolectric.buildActivity(GatheringPaymentStatFunActivity.class, intent).setup().get();
		fun.findViewById(R.id.fun_layout5_2_1).performClick();
		intent = started(fun, PaymentStatActivity.class);

		PaymentStatActivity stat = Robolectric.buildActivity(PaymentStatActivity.class, intent).setup().get();
		waitForTotals(stat, R.id.listView_paymentStat);
		Spinner suppliers = (Spinner) stat.findViewById(R.id.spinner_secondSide);
		// One more entry than second-side rows, for the all-suppliers label at the top.
		assertEquals(1 + ((Number) server.value("SELECT COUNT(*) FROM side WHERE side_kind = 'second'")).intValue(),
				suppliers.getCount());
		assertEquals("全部供应商", suppliers.getSelectedItem().toString());
		// Seed: the five main buy contracts (not the supplementary CG-002-B1 and CG-002-B2), their payments
		// and invoices.
		ListView list = (ListView) stat.findViewById(R.id.listView_paymentStat);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("CG-002 3000000.00 1500000.00 1500000.00 1500000.00", statRow(list, 1));
		// The supplementary contracts stay out, so there are 5 contracts; 12,100,000 − 5,500,000 =
		// 6,600,000.
		assertEquals("5 12100000.00 5500000.00 6600000.00 5000000.00", totals(stat));

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
		intent = started(stat, PaymentSingleStatActivity.class);
		// Row 1 is CG-002, stored as contract 8.
		assertEquals("8", intent.getStringExtra("contractId"));
		PaymentSingleStatActivity single = Robolectric.buildActivity(PaymentSingleStatActivity.class, intent).setup().get();
		waitForList(single, R.id.listView_paymentReturnStat);
		assertEquals("CG-002 东方广场塔吊采购 3000000.00 华建工程有限公司 恒通设备公司 "
				+ date("SELECT subscribe_date FROM contract WHERE contract_id = 8")
				+ " 2 1500000.00 50.00% 1500000.00", detail(single));
		ListView payments = (ListView) single.findViewById(R.id.listView_paymentReturnStat);
		assertEquals(2, payments.getAdapter().getCount());
		// 1,000,000 / 3,000,000 → 33.33% and 500,000 / 3,000,000 = 16.666… → 16.67%.
		assertEquals("1000000.00 33.33% 预付款 " + date("SELECT fact_date FROM contract_return WHERE fact_id = 8"),
				returnRow(payments, 0));
		assertEquals("500000.00 16.67% 到货款 " + date("SELECT fact_date FROM contract_return WHERE fact_id = 9"),
				returnRow(payments, 1));
	}

	@Test
	public void aUserWithoutTheRightsGetsTheToast() throws Exception {
		ConstantUtil.USER_FUNPURVIEW_STR = StandIn.rights("lisi");
		Intent intent = new Intent().putExtra("uno", "lisi");
		GatheringPaymentStatFunActivity fun = Robolectric.buildActivity(GatheringPaymentStatFunActivity.class, intent).setup().get();
		fun.findViewById(R.id.fun_layout5_2_1).performClick();
		assertEquals(ConstantUtil.USER_FUNPURVIEW_NOT, ShadowToast.getTextOfLatestToast());
		fun.findViewById(R.id.fun_layout5_2_2).performClick();
		// ShadowToast counts every toast in the test, so each refusal adds one.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(ConstantUtil.USER_FUNPURVIEW_NOT, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(fun).getNextStartedActivity());

		// The static still holds lisi's rights, so although this page is for trialuser, its
		// shortcut is refused as the third toast.
		FirstPageActivity first = StandIn.firstPage("trialuser");
		first.findViewById(R.id.fun_layout_main14).performClick();
		assertEquals(3, ShadowToast.shownToastCount());
		assertNull(shadowOf(first).getNextStartedActivity());
	}

	@Test
	public void yearsAndSupplierChangeTheFigures() throws Exception {
		GatheringStatActivity gathering = gatheringStat();
		Spinner beginYear1 = (Spinner) gathering.findViewById(R.id.spinner_beginYear1);
		Spinner beginYear2 = (Spinner) gathering.findViewById(R.id.spinner_beginYear2);
		// The last index is taken as the current year, assuming the spinner runs from the start
		// year up to it.
		int thisYear = beginYear1.getCount() - 1;
		// Range 1: only this year's receipts and invoices count (XS-001's first return is always earlier).
		beginYear1.setSelection(thisYear);
		stat(gathering);
		// Ids 1 to 4 are the four sale contracts; only their returns dated this year should be
		// summed.
		String received = ((BigDecimal) server.value("SELECT COALESCE(SUM(fact_sum), 0) FROM contract_return"
				+ " WHERE contract_id <= 4 AND YEAR(fact_date) = YEAR(CURRENT_DATE)")).setScale(2).toPlainString();
		assertEquals(received, ((EditText) gathering.findViewById(R.id.TotalPayFactSumText)).getText().toString());
		// Range 2: only contracts signed this year (XS-001 never is).
		beginYear1.setSelection(0);
		beginYear2.setSelection(thisYear);
		stat(gathering);
		Object signed = server.value("SELECT COUNT(*) FROM contract WHERE contract_id <= 4"
				+ " AND YEAR(subscribe_date) = YEAR(CURRENT_DATE)");
		assertEquals(signed.toString(), text(gathering, R.id.TotalBuyContractNumText));
		ListView list = (ListView) gathering.findViewById(R.id.listView_gatheringStat);
		// The list has one row per contract signed this year, the same as the count field.
		assertEquals(((Number) signed).intValue(), list.getAdapter().getCount());

		// Built without an intent, so it gets no "uno" extra.
		PaymentStatActivity payment = Robolectric.buildActivity(PaymentStatActivity.class).setup().get();
		waitForTotals(payment, R.id.listView_paymentStat);
		((Spinner) payment.findViewById(R.id.spinner_secondSide)).setSelection(3); // 宏达建材公司
		// After choosing the fourth supplier: 3 contracts and 7,100,000 − 2,000,000 = 5,100,000
		// left.
		stat(payment);
		list = (ListView) payment.findViewById(R.id.listView_paymentStat);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("CG-004 900000.00 0.00 900000.00 0.00", statRow(list, 1));
		assertEquals("3 7100000.00 2000000.00 5100000.00 1500000.00", totals(payment));
	}

	@Test
	public void aCustomerOrSupplierListThatFailsLeavesNothingToQuery() throws Exception {
		// Dropping the side table makes the customer and supplier lists fail; each screen is then
		// checked through StandIn.queryWithoutItsFirstList.
		server.update("DROP TABLE side CASCADE");
		StandIn.queryWithoutItsFirstList(GatheringStatActivity.class);
		StandIn.queryWithoutItsFirstList(PaymentStatActivity.class);
	}

	@Test
	public void oneContractFromTheArrearsAndMainStatThreeScreens() throws Exception {
		String thisYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		// ArrearsContractListActivity adds receiveDate: only the returns up to that date count.
		String receiveDate = date("SELECT DATEADD('DAY', -50, CURRENT_DATE)");
		Intent arrears = new Intent().putExtra("uno", "trialuser").putExtra("contractId", "2")
				.putExtra("beginYear2", String.valueOf(ConstantUtil.start_year)).putExtra("endYear2", thisYear)
				.putExtra("receiveDate", receiveDate);
		GatheringSingleStatActivity single = Robolectric.buildActivity(GatheringSingleStatActivity.class, arrears).setup().get();
		waitForList(single, R.id.listView_gatheringReturnStat);
		// Only the 5,000,000 return falls before the cutoff: 25.00% of 20,000,000, leaving
		// 15,000,000.
		assertEquals("1 5000000.00 25.00% 15000000.00", text(single, R.id.PaymentTotalNumText) + " "
				+ text(single, R.id.PaymentTotalSumText) + " " + text(single, R.id.PaymentTotalScaleText) + " "
				+ text(single, R.id.PaymentLeftTotalSumText));
		ListView returns = (ListView) single.findViewById(R.id.listView_gatheringReturnStat);
		assertEquals(1, returns.getAdapter().getCount());

		// MainStatThreeActivity sends 2000 and this year, no receiveDate: every return counts.
		Intent mainStatThree = new Intent().putExtra("contractId", "1").putExtra("beginYear2", "2000")
				.putExtra("endYear2", thisYear);
		// With no receiveDate, both XS-001 returns count: 10,000,000 is 100.00% and 0.00 is left.
		single = Robolectric.buildActivity(GatheringSingleStatActivity.class, mainStatThree).setup().get();
		waitForList(single, R.id.listView_gatheringReturnStat);
		assertEquals("XS-001", text(single, R.id.ContractCodeText));
		assertEquals("2 10000000.00 100.00% 0.00", text(single, R.id.PaymentTotalNumText) + " "
				+ text(single, R.id.PaymentTotalSumText) + " " + text(single, R.id.PaymentTotalScaleText) + " "
				+ text(single, R.id.PaymentLeftTotalSumText));
	}
}
