/*
 * Checks the contract and project browsing screens under Robolectric: from the first page's
 * Fragment2 rows to the contract function list, the contract list of one type, the contract
 * detail, the recent contracts and the project search and detail. Most expected rows are not fixed
 * strings but come from queries run on the server started for each test, formatted by
 * StubServer.row and compared with the list rows joined by "|". Intents are checked by class and
 * by string extras given as key/value pairs. The later tests cover the rights refusal, which
 * demand section each contract kind shows, an unknown contract, and queries with empty results.
 */
package test.mysqltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContractsTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		// The static rights string is reset before each test, so a test that swaps in narrower
		// rights affects only itself.
		ConstantUtil.USER_FUNPURVIEW_STR = StandIn.rights("trialuser");
	}

	// ---- helpers ----

	/** Shows the Fragment2 tab of the first page and clicks one of its rows. */
	private Intent fragment2Row(int rowId) throws Exception {
		final FirstPageActivity first = StandIn.firstPage("trialuser");
		first.findViewById(R.id.fun_layout2).performClick();
		// The tab's rows are added after the click, so the test waits until the asked-for row
		// exists before clicking it.
		StandIn.waitUntil(() -> first.findViewById(rowId) != null);
		first.findViewById(rowId).performClick();
		// This can return null if the click started nothing.
		return started(first);
	}

	private static Intent started(Activity activity) {
		// Unlike the wait in ContractStatTest, this does not wait. It takes the next queued
		// intent, or null if there is none.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Intent contractFunIntent(String type) {
		return new Intent().putExtra("uno", "trialuser").putExtra("type", type);
	}

	private static ViewGroup contractFunRows(ContractFunActivity fun, int n) throws Exception {
		final ViewGroup ll = (ViewGroup) fun.findViewById(R.id.layout_contractFun01);
		// n functions make 2n children; until all are added, the count differs and the wait goes
		// on.
		StandIn.waitUntil(() -> ll.getChildCount() == 2 * n); // each row has a separator line
		return ll;
	}

	/** Clicks the ContractFun row that shows name. */
	private static void clickFun(ViewGroup rows, String name) {
		// Only even children are rows; odd children are the separators and are skipped. The first
		// row whose first child's text matches is clicked.
		for (int i = 0; i < rows.getChildCount(); i += 2) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			if (((TextView) row.getChildAt(0)).getText().toString().equals(name)) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static void waitForRows(final ListView lv, final int n) throws Exception {
		StandIn.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
	}

	/** Each row of the list, its shown texts for the given ids joined with "|". */
	private static List<String> rows(ListView lv, int... ids) {
		List<String> rows = new ArrayList<String>();
		Adapter adapter = lv.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A fresh row view is built for each position, so rows off screen are read too.
			View row = adapter.getView(i, null, lv);
			StringBuilder sb = new StringBuilder();
			for (int id : ids) {
				// The first id has no separator before it, so two ids give for example
				// "XM-001|滨江花园一期".
				sb.append(sb.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	/** The rows of a query, as the reply rows the stand-in would send. */
	private List<String> expected(String sql, Object... args) throws Exception {
		List<String> rows = new ArrayList<String>();
		// The tests compare this list with rows(), so StubServer.row has to give the same
		// "|"-joined form that the lists show.
		for (Object[] r : server.query(sql, args)) {
			rows.add(StubServer.row(r));
		}
		return rows;
	}

	private static void clickRow(ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void assertIntent(Intent intent, Class<?> cls, String... extras) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Extras come in key/value pairs, and an odd count throws at extras[i + 1]. A null value
		// checks that the extra is absent, because getStringExtra returns null for a missing key.
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals(extras[i], extras[i + 1], intent.getStringExtra(extras[i]));
		}
	}

	private ContractDetailActivity contractDetail(Intent intent) throws Exception {
		final ContractDetailActivity detail = launch(ContractDetailActivity.class, intent);
		// Later assertions read the other lists of the detail without waiting again, so the
		// invoice list having an adapter is treated as the end of the detail's loading.
		StandIn.waitUntil(() -> list(detail, R.id.listView_contractInvoice).getAdapter() != null);
		return detail;
	}

	// ---- jobs ----

	@Test
	public void buyContractFunctionsOpenTheContractListOfTheirType() throws Exception {
		Intent intent = fragment2Row(R.id.fun_layout2_3);
		assertIntent(intent, ContractFunActivity.class, "uno", "trialuser", "type", "buy");
		ContractFunActivity fun = launch(ContractFunActivity.class, intent);
		List<String> names = new ArrayList<String>();
		// Expected names come from the function table in sort_no order, and each one must appear
		// in row 2*i.
		for (Object[] r : server.query("SELECT fun_name FROM contract_fun WHERE fun_type = 'buy' ORDER BY sort_no")) {
			names.add((String) r[0]);
		}
		ViewGroup rows = contractFunRows(fun, names.size());
		for (int i = 0; i < names.size(); i++) {
			assertEquals(names.get(i), ((TextView) ((ViewGroup) rows.getChildAt(2 * i)).getChildAt(0)).getText());
		}
		clickFun(rows, "材料采购合同");
		// The material function opens the contract list with kind M3 and passes its own name as
		// the title.
		assertIntent(started(fun), ContractInfoListActivity.class,
				"uno", "trialuser", "contractType", "M3", "funNameTitle", "材料采购合同");
	}

	@Test
	public void contractListShowsTheContractsOfTheTypeInThePickedProject() throws Exception {
		ContractFunActivity fun = launch(ContractFunActivity.class, contractFunIntent("buy"));
		// Three buy functions, so six children with the separators.
		clickFun(contractFunRows(fun, 3), "材料采购合同");
		final ContractInfoListActivity contracts = launch(ContractInfoListActivity.class, started(fun));
		assertEquals("材料采购合同", text(contracts, R.id.textview0301));
		final Spinner spinner = (Spinner) contracts.findViewById(R.id.spinner_project);
		// "all projects" first, then the projects that have material contracts
		StandIn.waitUntil(() -> spinner.getAdapter() != null);
		List<String> projects = new ArrayList<String>();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			projects.add(spinner.getAdapter().getItem(i).toString());
		}
		assertEquals("[全部项目, 东方广场, 滨江路改造]", projects.toString());
		ListView lv = list(contracts, R.id.listView_contract);
		// Both placeholders take the project id. Passing 0 makes "? = 0" true and matches every
		// project, which is what "all projects" shows.
		String sql = "SELECT contract_code, contract_name FROM contract WHERE kind_id = 'M3'"
				+ " AND main_contract_id IS NULL AND (project_id = ? OR ? = 0) ORDER BY contract_code";
		waitForRows(lv, 3);
		assertEquals(expected(sql, 0, 0), rows(lv, R.id.ContractCode, R.id.ContractName));
		// Position 1 is the first real project. The expected rows come from project id 2, and that
		// project has two of the three material contracts.
		spinner.setSelection(1);
		waitForRows(lv, 2);
		assertEquals(expected(sql, 2, 2), rows(lv, R.id.ContractCode, R.id.ContractName));
		clickRow(lv, 0);
		// Row 0 of the narrowed list is contract 9.
		assertIntent(started(contracts), ContractDetailActivity.class, "contractId", "9", "contractKindId", "M3");
	}

	@Test
	public void aProjectListThatFailsLeavesNoLoadingDialog() throws Exception {
		server.update("DROP TABLE project CASCADE");
		StandIn.openWithoutItsProjects(ContractInfoListActivity.class);
	}

	@Test
	public void contractDetailShowsTheContractWithItsListsOnOneConnection() throws Exception {
		ContractInfoListActivity contracts = launch(ContractInfoListActivity.class, new Intent()
				.putExtra("uno", "trialuser").putExtra("contractType", "M2").putExtra("funNameTitle", "设备采购合同"));
		ListView lv = list(contracts, R.id.listView_contract);
		// Kind M2 has a single contract, id 8.
		waitForRows(lv, 1);
		clickRow(lv, 0);
		Intent intent = started(contracts);
		assertIntent(intent, ContractDetailActivity.class, "contractId", "8", "contractKindId", "M2");
		ContractDetailActivity detail = contractDetail(intent);

		assertEquals("东方广场塔吊采购", text(detail, R.id.ContractNameText));
		assertEquals("3000000.00", text(detail, R.id.ContractSumText));
		assertEquals("华建工程有限公司", text(detail, R.id.FirstSideText));
		assertEquals("恒通设备公司", text(detail, R.id.SecondSideText));
		assertEquals(server.value("SELECT CAST(subscribe_date AS VARCHAR) FROM contract WHERE contract_id = 8"),
				text(detail, R.id.SubscribeDateText));
		assertEquals(expected("SELECT contract_code, contract_sum, contract_name FROM contract"
				+ " WHERE main_contract_id = 8 ORDER BY subscribe_date"),
				rows(list(detail, R.id.listView_addContract), R.id.ContractCode, R.id.ContractAdjustSum, R.id.ContractName));
		// ll_01 holds the equipment demand and is shown for kind M2. The indent sum column is unit
		// price times quantity, computed in the expected query.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_01).getVisibility());
		assertEquals(expected("SELECT good_name, unit_price, indent_num, indent_unit, unit_price * indent_num"
				+ " FROM demand WHERE contract_id = 8 ORDER BY demand_id"),
				rows(list(detail, R.id.listView_equipDemand),
						R.id.GoodName, R.id.IndentUnitPrice, R.id.IndentNum, R.id.IndentUnit, R.id.IndentSum));
		assertEquals(expected("SELECT fact_date, fact_sum, return_corp FROM contract_return"
				+ " WHERE contract_id = 8 ORDER BY fact_date"),
				rows(list(detail, R.id.listView_contractReturn), R.id.FactDate, R.id.FactSum, R.id.ReturnCorp));
		assertEquals(expected("SELECT invoice_date, invoice_sum, invoice_name FROM contract_invoice"
				+ " WHERE contract_id = 8 ORDER BY invoice_date"),
				rows(list(detail, R.id.listView_contractInvoice), R.id.InvoiceDate, R.id.InvoiceSum, R.id.InvoiceName));
		assertEquals(2, list(detail, R.id.listView_contractInvoice).getAdapter().getCount());
	}

	@Test
	public void recentContractsComeNewestFirstAndOpenTheirDetail() throws Exception {
		FirstPageActivity first = StandIn.firstPage("trialuser");
		first.findViewById(R.id.fun_layout_main21).performClick();
		Intent intent = started(first);
		assertIntent(intent, RecentContractActivity.class, "uno", "trialuser");
		RecentContractActivity recent = launch(RecentContractActivity.class, intent);
		List<String> expected = expected("SELECT subscribe_date, contract_code, contract_name FROM contract"
				+ " WHERE main_contract_id IS NULL ORDER BY subscribe_date DESC, contract_id DESC LIMIT 10");
		ListView lv = list(recent, R.id.listView_recentContract);
		waitForRows(lv, expected.size());
		assertEquals(expected, rows(lv, R.id.SubscribeDate, R.id.ContractCode, R.id.ContractName));
		assertEquals("CG-004", rows(lv, R.id.ContractCode).get(0)); // signed three days ago
		clickRow(lv, 0);
		// The first row, CG-004, is contract 10 of kind M3.
		assertIntent(started(recent), ContractDetailActivity.class,
				"uno", "trialuser", "contractId", "10", "contractKindId", "M3");
	}

	@Test
	public void projectsAreFoundByNameAndShowTheirContractsAndPeople() throws Exception {
		FirstPageActivity first = StandIn.firstPage("trialuser");
		first.findViewById(R.id.main_leftTopImg1).performClick();
		Intent intent = started(first);
		// ifShowQuery "1" asks the screen to show the name query row, as the visibility check
		// below confirms.
		assertIntent(intent, ProjectInfoActivity.class, "uno", "trialuser", "ifShowQuery", "1");
		ProjectInfoActivity projects = launch(ProjectInfoActivity.class, intent);
		ListView lv = list(projects, R.id.listView);
		waitForRows(lv, 3);
		assertEquals(expected("SELECT project_code, project_name FROM project ORDER BY project_id"),
				rows(lv, R.id.ProjectCode, R.id.ProjectName));
		assertEquals(View.VISIBLE, projects.findViewById(R.id.ll_projectQuery).getVisibility());
		((EditText) projects.findViewById(R.id.projectNameQueryText)).setText("滨江");
		projects.findViewById(R.id.projectNameQueryButton).performClick();
		// The name part matches two of the three projects, and the first of them is project 1.
		waitForRows(lv, 2);
		assertEquals("[XM-001|滨江花园一期, XM-003|滨江路改造]", rows(lv, R.id.ProjectCode, R.id.ProjectName).toString());
		clickRow(lv, 0);
		intent = started(projects);
		assertIntent(intent, ProjectDetailActivity.class, "uno", "trialuser", "projectId", "1");

		final ProjectDetailActivity detail = launch(ProjectDetailActivity.class, intent);
		final ListView people = list(detail, R.id.listView_projectPerson);
		StandIn.waitUntil(() -> people.getAdapter() != null);
		assertEquals("XM-001", text(detail, R.id.ProjectCodeText));
		assertEquals("滨江花园一期", text(detail, R.id.ProjectNameText));
		// The invest sum is shown with two decimals, like the other money fields.
		assertEquals("12000000.00", text(detail, R.id.InvestSumText));
		assertEquals("住宅", text(detail, R.id.ProjectTypeText));
		ListView contracts = list(detail, R.id.listView_relativeContract);
		assertEquals(expected("SELECT contract_code, contract_name FROM contract WHERE project_id = 1"
				+ " AND main_contract_id IS NULL ORDER BY contract_code"),
				rows(contracts, R.id.ContractCode, R.id.ContractName));
		assertEquals(2, contracts.getAdapter().getCount());
		assertEquals(expected("SELECT role_name, person_name FROM project_person WHERE project_id = 1 ORDER BY user_id"),
				rows(people, R.id.RoleName, R.id.UserName));
		assertEquals(2, people.getAdapter().getCount());
		clickRow(contracts, 0);
		// The first related contract, ordered by code, is contract 7 of kind M1.
		assertIntent(started(detail), ContractDetailActivity.class,
				"uno", "trialuser", "contractId", "7", "contractKindId", "M1");
	}

	// ---- rules ----

	@Test
	public void aFunctionWhoseRightTheUserLacksIsRefused() throws Exception {
		// With these rights, the sale function list still shows all six rows, but only functions
		// under HT01 open.
		ConstantUtil.USER_FUNPURVIEW_STR = StandIn.rights("lisi"); // HT01 but not HT02
		Intent intent = fragment2Row(R.id.fun_layout2_2);
		assertIntent(intent, ContractFunActivity.class, "uno", "trialuser", "type", "sale");
		ContractFunActivity fun = launch(ContractFunActivity.class, intent);
		assertEquals("销售合同管理", text(fun, R.id.textview0201));
		ViewGroup rows = contractFunRows(fun, 6);
		// Idling lets layout run, so the heights below are real measured values.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < rows.getChildCount(); i += 2) { // the screen scrolls, so no row is squeezed away
			assertTrue(((ViewGroup) rows.getChildAt(i)).getChildAt(0).getHeight() > 0);
		}
		clickFun(rows, "设计合同");
		// A refused function shows the no-rights toast and starts nothing.
		assertEquals(ConstantUtil.USER_FUNPURVIEW_NOT, ShadowToast.getTextOfLatestToast());
		assertNull(started(fun));
		clickFun(rows, "工程总包合同");
		// Only contractType is checked here; the allowed function opens the list of kind P1.
		assertIntent(started(fun), ContractInfoListActivity.class, "contractType", "P1");
	}

	@Test
	public void theDemandListFollowsTheContractKind() throws Exception {
		// M1: work demand in ll_03 only
		ContractDetailActivity work = contractDetail(new Intent()
				.putExtra("contractId", "7").putExtra("contractKindId", "M1"));
		// Each kind shows exactly one of the three demand sections, or none: M1 shows ll_03, M3
		// shows ll_02 and M2 shows ll_01 (see the detail test above).
		assertEquals(View.VISIBLE, work.findViewById(R.id.ll_03).getVisibility());
		assertEquals(View.GONE, work.findViewById(R.id.ll_01).getVisibility());
		assertEquals(View.GONE, work.findViewById(R.id.ll_02).getVisibility());
		assertEquals(expected("SELECT work_code, work_name FROM work_demand WHERE contract_id = 7 ORDER BY work_id"),
				rows(list(work, R.id.listView_workDemand), R.id.WorkCode, R.id.WorkName));
		// M3: material demand in ll_02 only
		ContractDetailActivity material = contractDetail(new Intent()
				.putExtra("contractId", "9").putExtra("contractKindId", "M3"));
		assertEquals(View.VISIBLE, material.findViewById(R.id.ll_02).getVisibility());
		assertEquals(View.GONE, material.findViewById(R.id.ll_01).getVisibility());
		assertEquals(View.GONE, material.findViewById(R.id.ll_03).getVisibility());
		// Each material row's indent sum is listed with its good name.
		assertEquals("[螺纹钢|4000000.00, 钢板|1000000.00]",
				rows(list(material, R.id.listView_materialDemand), R.id.GoodName, R.id.IndentSum).toString());
		// a sale kind: no demand section, and the chain still reaches the returns and invoices
		ContractDetailActivity sale = contractDetail(new Intent()
				.putExtra("contractId", "1").putExtra("contractKindId", "P1"));
		assertEquals(View.GONE, sale.findViewById(R.id.ll_01).getVisibility());
		assertEquals(View.GONE, sale.findViewById(R.id.ll_02).getVisibility());
		assertEquals(View.GONE, sale.findViewById(R.id.ll_03).getVisibility());
		// Even with every demand section hidden, the returns and invoices lists are loaded.
		assertEquals(2, list(sale, R.id.listView_contractReturn).getAdapter().getCount());
		assertEquals(2, list(sale, R.id.listView_contractInvoice).getAdapter().getCount());
	}

	@Test
	public void aContractTheServerDoesNotKnowOpensWithEmptyFieldsAndLists() throws Exception {
		// the detail reply is then empty, and the chain goes on to the returns and invoices
		ContractDetailActivity unknown = contractDetail(new Intent()
				.putExtra("contractId", "999").putExtra("contractKindId", "P1"));
		// The name field stays empty rather than failing, and both money lists get adapters with
		// no rows.
		assertEquals("", text(unknown, R.id.ContractNameText));
		assertEquals(0, list(unknown, R.id.listView_contractReturn).getAdapter().getCount());
		assertEquals(0, list(unknown, R.id.listView_contractInvoice).getAdapter().getCount());
	}

	@Test
	public void theQueryRowIsShownOnlyWhenAskedAndEmptyResultsShowEmptyLists() throws Exception {
		// Fragment2's project row asks for no query row
		Intent intent = fragment2Row(R.id.fun_layout2_1);
		// The Fragment2 project row passes no ifShowQuery extra, so the query row stays hidden.
		assertIntent(intent, ProjectInfoActivity.class, "uno", "trialuser", "ifShowQuery", null);
		ProjectInfoActivity plain = launch(ProjectInfoActivity.class, intent);
		waitForRows(list(plain, R.id.listView), 3);
		assertEquals(View.GONE, plain.findViewById(R.id.ll_projectQuery).getVisibility());
		// a name that matches nothing, even with a comma in it
		ProjectInfoActivity projects = launch(ProjectInfoActivity.class,
				new Intent().putExtra("uno", "trialuser").putExtra("ifShowQuery", "1"));
		ListView lv = list(projects, R.id.listView);
		waitForRows(lv, 3);
		((EditText) projects.findViewById(R.id.projectNameQueryText)).setText("东方,广场");
		projects.findViewById(R.id.projectNameQueryButton).performClick();
		waitForRows(lv, 0);
		// a kind no contract has: only "all projects", and the list is empty
		final ContractInfoListActivity contracts = launch(ContractInfoListActivity.class, new Intent()
				.putExtra("uno", "trialuser").putExtra("contractType", "T2").putExtra("funNameTitle", "监理合同"));
		final Spinner spinner = (Spinner) contracts.findViewById(R.id.spinner_project);
		StandIn.waitUntil(() -> spinner.getAdapter() != null);
		// Kind T2 has no contracts, so the spinner holds only the all-projects entry and the list
		// stays empty.
		assertEquals(1, spinner.getAdapter().getCount());
		waitForRows(list(contracts, R.id.listView_contract), 0);
	}
}
