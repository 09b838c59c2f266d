/*
 * Covers the arrears screens under Robolectric against a StubServer started in setUp: the message
 * list with its multi-select delete, the overdue contract list a message opens and its stat
 * button, the farthest-arrears list, rights refusals and server failures. firstPage gives
 * ConstantUtil a user's rights and builds the first page, and open builds each later screen from
 * the Intent the previous one started. Figures are checked as text, so amounts must show two
 * decimals and dates must be ISO yyyy-MM-dd relative to the run day.
 */
package test.mysqltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ArrearsTest {
	/**
	 * Computed once when the class loads; THIS_YEAR is the end year that a message click sends.
	 */
	private static final String TODAY = LocalDate.now().toString();
	private static final String THIS_YEAR = String.valueOf(LocalDate.now().getYear());
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	/** The first page of a user logged in with his rights. */
	private FirstPageActivity firstPage(String user) throws Exception {
		ConstantUtil.USER_FUNPURVIEW_STR = StandIn.rights(user);
		// The page's own totals (MAINTOTALSTAT_DETAIL, another part's command) are fetched from a closed
		// port: their thread then parks rather than post a reply-less failure into a later test.
		StandIn.unreachable();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirstPageActivity.class).putExtra("uno", user);
		FirstPageActivity page = Robolectric.buildActivity(FirstPageActivity.class, intent).setup().get();
		// Waiting for the failure toast proves that the page's fetch has already hit the closed
		// port before the port is restored.
		StandIn.waitUntil(() -> ConstantUtil.CONNECT_UNABLE_STR.equals(ShadowToast.getTextOfLatestToast()));
		// From here on every screen reaches the stub again.
		ConstantUtil.SERVER_PORT = server.port();
		return page;
	}

	private static Intent started(Activity from, Class<?> to) {
		// Takes the next recorded Intent and fails unless it targets the expected class.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> T open(Class<T> screen, Intent from) {
		// new Intent(from) keeps the extras, such as uno; setClass only adds the component.
		return Robolectric.buildActivity(screen, new Intent(from).setClass(RuntimeEnvironment.getApplication(), screen))
				.setup().get();
	}

	private static View row(ListView list, int position) {
		// A fresh view per call, so it shows the adapter's current state, such as a checkbox's
		// visibility.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Waits only for an adapter to be set, not for any row count.
	 */
	private static ListView loadedList(Activity screen, int id) throws Exception {
		final ListView list = (ListView) screen.findViewById(id);
		StandIn.waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	private static ArrearsMessageActivity messages(Intent intent) throws Exception {
		ArrearsMessageActivity screen = open(ArrearsMessageActivity.class, intent);
		loadedList(screen, R.id.listView);
		return screen;
	}

	private static String day(int offset) {
		return LocalDate.now().plusDays(offset).toString();
	}

	private static void longPress(ListView list, int position) {
		// Calls the long-click listener directly, passing the position as the id too.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
	}

	private static void confirmDelete(ArrearsMessageActivity screen) {
		// The delete button only opens a confirmation dialog; the deletion starts from that
		// dialog's positive button.
		screen.findViewById(R.id.bt_confirmdelete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The Intent a click on the message row starts. */
	private static Intent clickMessage(ArrearsMessageActivity messages, int position) {
		ListView list = (ListView) messages.findViewById(R.id.listView);
		list.performItemClick(row(list, position), position, position);
		return started(messages, ArrearsContractListActivity.class);
	}

	private static ArrearsContractListActivity contractList(Intent intent) throws Exception {
		final ArrearsContractListActivity screen = open(ArrearsContractListActivity.class, intent);
		StandIn.waitUntil(() -> ((ListView) screen.findViewById(R.id.listView_gatheringStat)).getAdapter() != null);
		return screen;
	}

	private static List<String> contractRows(ArrearsContractListActivity screen) {
		// StandIn.rows joins the cells with single spaces, as the expected strings show.
		return StandIn.rows((ListView) screen.findViewById(R.id.listView_gatheringStat), R.id.ContractCode, R.id.ContractSum,
				R.id.FactReturnSum, R.id.ReceivableSum, R.id.ArrearsDays);
	}

	private static List<String> totals(ArrearsContractListActivity screen) {
		return Arrays.asList(text(screen, R.id.TotalBuyContractNumText), text(screen, R.id.TotalBuyContractSumText),
				text(screen, R.id.TotalPayFactSumText), text(screen, R.id.TotalLeftPayFactSumText),
				text(screen, R.id.TotalPayInvoiceSumText));
	}

	private static void chooseCustomer(ArrearsContractListActivity screen, String name) {
		Spinner customers = (Spinner) screen.findViewById(R.id.spinner_firstSide);
		for (int i = 0; i < customers.getCount(); i++) {
			// Matches by toString, the label a spinner item shows.
			if (customers.getItemAtPosition(i).toString().equals(name)) {
				customers.setSelection(i);
				return;
			}
		}
		// Throws when no item has the name, so a missing customer fails the test instead of
		// querying the previously chosen one.
		throw new AssertionError("no customer " + name);
	}

	private static void stat(final ArrearsContractListActivity screen, final String expectedCount) throws Exception {
		screen.findViewById(R.id.statButton).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // a second tap meets the modal dialog
		// Waits for both the new count and the dismissed dialog, so the following assertions read
		// this stat's figures.
		StandIn.waitUntil(() -> expectedCount.equals(text(screen, R.id.TotalBuyContractNumText))
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void messagesFromTheIconAndTheSettingsRowAreDeletedByMultiSelect() throws Exception {
		FirstPageActivity page = firstPage("trialuser");
		page.findViewById(R.id.main_leftTopImg2).performClick();
		Intent intent = started(page, ArrearsMessageActivity.class);
		assertEquals("trialuser", intent.getStringExtra("uno"));
		page.findViewById(R.id.fun_layout6).performClick();
		// The tab change runs on the main looper before its row can be clicked.
		shadowOf(Looper.getMainLooper()).idle();
		page.findViewById(R.id.fun_layout6_3).performClick();
		assertEquals("trialuser", started(page, ArrearsMessageActivity.class).getStringExtra("uno"));

		// The icon's Intent opens the screen; only the uno of the settings row's Intent is
		// checked.
		ArrearsMessageActivity screen = messages(intent);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		String content30 = "有合同欠款超期30天以上，请及时催收", content60 = "有合同欠款超期60天以上，请及时催收";
		// Three reminders, newest first: 30 days today, 30 days 20 days ago, and 60 days 45 days
		// ago.
		assertEquals(Arrays.asList(content30 + " " + TODAY, content30 + " " + day(-20), content60 + " " + day(-45)),
				StandIn.rows(list, R.id.MessageContent, R.id.GetDate));
		assertFalse(screen.findViewById(R.id.bt_selectall).isShown());

		// A long press enters select mode: the select bar appears, the title hides and every row
		// shows a checkbox.
		longPress(list, 0);
		assertTrue(screen.findViewById(R.id.bt_selectall).isShown());
		assertFalse(screen.findViewById(R.id.lineTitle).isShown());
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.item_cb).getVisibility());
		screen.findViewById(R.id.bt_selectall).performClick();
		assertEquals("已选中3项", text(screen, R.id.tv_show));
		screen.findViewById(R.id.bt_deselectall).performClick();
		assertEquals("已选中0项", text(screen, R.id.tv_show));
		// In select mode an item click toggles its row rather than opening it.
		list.performItemClick(row(list, 2), 2, 2);
		assertEquals("已选中1项", text(screen, R.id.tv_show));
		// Cancelling clears the selection and leaves select mode, hiding the bar and the
		// checkboxes again.
		screen.findViewById(R.id.bt_cancelselectall).performClick();
		assertEquals("已选中0项", text(screen, R.id.tv_show));
		assertFalse(screen.findViewById(R.id.relative).isShown());
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.item_cb).getVisibility());

		longPress(list, 1);
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals("已选中1项", text(screen, R.id.tv_show));
		confirmDelete(screen);
		// The list shrinks only once the delete's reply has come, hence the wait.
		StandIn.waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList(content30 + " " + TODAY, content60 + " " + day(-45)),
				StandIn.rows(list, R.id.MessageContent, R.id.GetDate));
		assertTrue(screen.findViewById(R.id.lineTitle).isShown());

		// A second screen reloads from the server, proving the deletion was stored there.
		ListView reopened = (ListView) messages(intent).findViewById(R.id.listView);
		assertEquals(Arrays.asList(TODAY, day(-45)), StandIn.rows(reopened, R.id.GetDate));
	}

	@Test
	public void aMessageListsItsOverdueContractsAndTheStatButtonRecounts() throws Exception {
		ArrearsMessageActivity messages = messages(new Intent().putExtra("uno", "trialuser"));
		Intent intent = clickMessage(messages, 0);
		assertEquals("trialuser", intent.getStringExtra("uno"));
		// The contractId extra carries the reminder's 30 days, receiveDate its date, and
		// beginYear2 to endYear2 span start_year to this year.
		assertEquals("30", intent.getStringExtra("contractId"));
		assertEquals(TODAY, intent.getStringExtra("receiveDate"));
		assertEquals(String.valueOf(ConstantUtil.start_year), intent.getStringExtra("beginYear2"));
		assertEquals(THIS_YEAR, intent.getStringExtra("endYear2"));

		// The reminder of today, 30 days: every sale contract at least 30 days past its due date
		// and not fully received (XS-002 with its two supplementary contracts: 20,000,000 + 800,000
		// - 200,000); XS-001 is paid, XS-004 not yet due.
		ArrearsContractListActivity screen = contractList(intent);
		List<String> overdue = Arrays.asList("XS-003 1500000.00 500000.00 1000000.00 90",
				"XS-002 20600000.00 8000000.00 12600000.00 30");
		// Totals of these rows: 1,500,000 + 20,600,000 = 22,100,000 contracted, 500,000 +
		// 8,000,000 = 8,500,000 received, 1,000,000 + 12,600,000 = 13,600,000 left.
		List<String> overdueTotals = Arrays.asList("2", "22100000.00", "8500000.00", "13600000.00", "5500000.00");
		assertEquals(overdue, contractRows(screen));
		assertEquals(overdueTotals, totals(screen));

		// Customer 3's only contract (XS-004) is not yet due; both overdue ones are customer 2's.
		chooseCustomer(screen, "滨江市政公司");
		// An empty result still shows a count of 0 and zero sums with two decimals.
		stat(screen, "0");
		assertEquals(0, contractRows(screen).size());
		assertEquals(Arrays.asList("0", "0.00", "0.00", "0.00", "0.00"), totals(screen));
		chooseCustomer(screen, "东方置业集团");
		stat(screen, "2");
		assertEquals(overdue, contractRows(screen));
		assertEquals(overdueTotals, totals(screen));

		ListView contracts = (ListView) screen.findViewById(R.id.listView_gatheringStat);
		// Row 0 is XS-003; the single-contract screen gets contract id 3 with the same years and
		// date.
		contracts.performItemClick(row(contracts, 0), 0, 0);
		Intent single = started(screen, GatheringSingleStatActivity.class);
		assertEquals("3", single.getStringExtra("contractId"));
		assertEquals(String.valueOf(ConstantUtil.start_year), single.getStringExtra("beginYear2"));
		assertEquals(THIS_YEAR, single.getStringExtra("endYear2"));
		assertEquals(TODAY, single.getStringExtra("receiveDate"));
	}

	@Test
	public void farthestArrearsFromTheFirstPageLinkComeLongestOverdueFirst() throws Exception {
		FirstPageActivity page = firstPage("trialuser");
		page.findViewById(R.id.fun_layout_main22).performClick();
		Intent intent = started(page, ArrearsFarthestContractActivity.class);
		assertEquals("trialuser", intent.getStringExtra("uno"));

		ArrearsFarthestContractActivity screen = open(ArrearsFarthestContractActivity.class, intent);
		ListView list = loadedList(screen, R.id.listView_arrearsFarthestContract);
		// Sorted by days overdue, largest first, each row showing the amount still owed.
		assertEquals(Arrays.asList("90 XS-003 东方广场设计 1000000.00", "30 XS-002 东方广场施工 12600000.00"),
				StandIn.rows(list, R.id.ArrearsDays, R.id.ContractCode_1, R.id.ContractName_1, R.id.LeftSum));

		list.performItemClick(row(list, 0), 0, 0);
		Intent detail = started(screen, ContractDetailActivity.class);
		assertEquals("trialuser", detail.getStringExtra("uno"));
		assertEquals("3", detail.getStringExtra("contractId"));
		assertEquals("R1", detail.getStringExtra("contractKindId"));
	}

	@Test
	public void aServerThatFailsOrCannotBeReachedIsShownAsAFailure() throws Exception {
		ArrearsMessageActivity screen = messages(new Intent().putExtra("uno", "trialuser"));
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		longPress(list, 0);
		list.performItemClick(row(list, 0), 0, 0);
		// The first delete succeeds and leaves two rows, so the next two attempts start from a
		// known count.
		confirmDelete(screen);
		StandIn.waitUntil(() -> list.getAdapter().getCount() == 2);
		// The next delete finds the server failing: no reply, and the rows stay.
		server.update("DROP TABLE arrears_message");
		ShadowToast.reset();
		longPress(list, 0);
		list.performItemClick(row(list, 0), 0, 0);
		confirmDelete(screen);
		// Any toast will do; the test only requires that the failure is shown and the count stays
		// 2.
		StandIn.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(2, list.getAdapter().getCount());

		StandIn.unreachable();
		// No new long press: after the failed delete the screen stays in select mode with the row
		// still chosen, so confirming again reaches the closed port.
		confirmDelete(screen);
		StandIn.waitUntil(() -> ConstantUtil.CONNECT_UNABLE_STR.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, list.getAdapter().getCount());
		ShadowToast.reset();
		// The farthest-arrears screen, opened while the port is closed, shows the same toast.
		open(ArrearsFarthestContractActivity.class, new Intent().putExtra("uno", "trialuser"));
		StandIn.waitUntil(() -> ConstantUtil.CONNECT_UNABLE_STR.equals(ShadowToast.getTextOfLatestToast()));

		// The customer list fails: the contract list's query has nothing to ask for.
		ConstantUtil.SERVER_PORT = server.port();
		// The port was restored first, so only the missing customer table fails.
		server.update("DROP TABLE side CASCADE");
		StandIn.queryWithoutItsFirstList(ArrearsContractListActivity.class);
	}

	@Test
	public void theReminderDaysAndDateChangeTheFigures() throws Exception {
		ArrearsMessageActivity messages = messages(new Intent().putExtra("uno", "trialuser"));
		// The reminder of 20 days ago, 30 days: days count to that date, so XS-003 was 70 days
		// overdue and XS-002 only 10, below the threshold.
		ArrearsContractListActivity screen = contractList(clickMessage(messages, 1));
		assertEquals(Arrays.asList("XS-003 1500000.00 500000.00 1000000.00 70"), contractRows(screen));
		// The totals now hold XS-003 alone: one contract, 1,500,000 contracted, 500,000 received
		// and 1,000,000 left.
		assertEquals(Arrays.asList("1", "1500000.00", "500000.00", "1000000.00", "500000.00"), totals(screen));
	}

	@Test
	public void refusalsShowTheirToasts() throws Exception {
		// lisi lacks the right that both the icon and the settings row check.
		FirstPageActivity page = firstPage("lisi");
		page.findViewById(R.id.main_leftTopImg2).performClick();
		assertEquals(ConstantUtil.USER_FUNPURVIEW_NOT, ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.fun_layout6).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Reset so the next assertion cannot pass on the icon's earlier toast.
		ShadowToast.reset();
		page.findViewById(R.id.fun_layout6_3).performClick();
		assertEquals(ConstantUtil.USER_FUNPURVIEW_NOT, ShadowToast.getTextOfLatestToast());
		// Neither refusal starts a screen.
		assertNull(shadowOf(page).getNextStartedActivity());

		// A message deleted meanwhile elsewhere: the server refuses and the rows stay.
		final ArrearsMessageActivity screen = messages(new Intent().putExtra("uno", "lisi"));
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		longPress(list, 0);
		// Both of lisi's messages are selected before one of them is deleted on the server.
		screen.findViewById(R.id.bt_selectall).performClick();
		server.update("DELETE FROM arrears_message WHERE message_id = 7");
		confirmDelete(screen);
		StandIn.waitUntil(() -> "删除失败：消息已不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The server refuses the whole deletion: both rows, 5 and 60 days old, remain.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(Arrays.asList(day(-5), day(-60)), StandIn.rows(list, R.id.GetDate));
	}
}
