/*
 * Robolectric tests that walk the goods screens against a stub server, from the first page's
 * buttons or its goods tab, through a project's record list and a record's screen, down to a
 * single goods line. The helpers form three levels that each build the next screen from the Intent
 * the previous one started: listOf picks a project, tap and record open a record, and line opens a
 * goods line. Expected counts and catalogue fields are queried from the server with SQL, while the
 * literal texts pin particular seeded records and their dates relative to today. Rights are set
 * through the static ConstantUtil.USER_FUNPURVIEW_STR before the first page is built. The rule
 * tests drop tables or make the server unreachable so the failure branches run.
 */
package test.mysqltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
	/**
	 * The server set for the current test: expected values are read from it with value and query,
	 * and the failure tests change it with update.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test reads its expected values from the server returned
		// here.
		server = StandIn.start();
	}

	// ---- the callers ----

	/** The trial user's first page, with the given rights. */
	private FirstPageActivity firstPage(String rights) {
		// Written before the page is built, so every click on that page is judged against these
		// rights.
		ConstantUtil.USER_FUNPURVIEW_STR = rights;
		return StandIn.firstPage("trialuser");
	}

	/** Switches the first page to the goods tab (Fragment3). */
	private FirstPageActivity goodsTab(final FirstPageActivity page) throws Exception {
		// The goods tab's rows exist only after the switch, so the wait below polls for the first
		// one before any caller clicks it.
		page.findViewById(R.id.fun_layout3).performClick();
		StandIn.waitUntil(() -> page.findViewById(R.id.fun_layout3_1) != null);
		return page;
	}

	/** Clicks a view of the first page; the Intent it starts opens target for the user. */
	private Intent started(Activity page, int viewId, Class<?> target) {
		// The click records its Intent on the shadow; getNextStartedActivity consumes it, so each
		// call checks the Intent that this click started.
		page.findViewById(viewId).performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(target.getName(), intent.getComponent().getClassName());
		// Every entry point must pass the user id under the "uno" key.
		assertEquals("trialuser", intent.getStringExtra("uno"));
		return intent;
	}

	// ---- the three levels ----

	/** A list screen: once the projects are in, picks the project and waits for its n records. */
	private Activity listOf(Class<? extends Activity> screen, Intent intent, int spinnerId, final int listId,
			int projectPosition, String table) throws Exception {
		// setup() drives create, start and resume, which sets the screen loading its projects.
		final Activity list = Robolectric.buildActivity(screen, intent).setup().get();
		final Spinner spinner = (Spinner) list.findViewById(spinnerId);
		// The spinner has no adapter until the project list has arrived.
		StandIn.waitUntil(() -> spinner.getAdapter() != null);
		// The spinner must show one entry per row of the project table.
		assertEquals(((Number) server.value("SELECT COUNT(*) FROM project")).intValue(), spinner.getCount());
		spinner.setSelection(projectPosition);
		// The spinner position maps to a project through ORDER BY project_id with OFFSET, so the
		// spinner is assumed to list projects by ascending id; position 1 gives the second-lowest
		// id, as a string to match the extras.
		String projectId = (String) server.value(
				"SELECT CAST(project_id AS VARCHAR) FROM project ORDER BY project_id LIMIT 1 OFFSET ?", projectPosition);
		// The table name is concatenated into the SQL while the project id is bound, so callers
		// must pass a real table name such as "good_arrive".
		final int n = ((Number) server.value("SELECT COUNT(*) FROM " + table + " WHERE project_id = ?", projectId))
				.intValue();
		// count gives -1 while the list has no adapter, so even when n is 0 this wait still holds
		// until the records have loaded.
		StandIn.waitUntil(() -> count(list, listId) == n);
		return list;
	}

	/**
	 * Returns -1 with no adapter, so a screen still loading differs from one that loaded and is
	 * empty.
	 */
	private static int count(Activity screen, int listId) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/**
	 * Builds the row through the adapter with no view to reuse, so the result does not depend on
	 * which children the ListView has laid out.
	 */
	private static View row(Activity screen, int listId, int position) {
		ListView list = (ListView) screen.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The texts of the views, joined with spaces. */
	private static String texts(View root, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(sb.length() == 0 ? "" : " ").append(text(root, id));
		}
		return sb.toString();
	}

	private static String texts(Activity screen, int... ids) {
		return texts(screen.getWindow().getDecorView(), ids);
	}

	/** Taps the row whose (hidden) id view shows id; the Intent it starts opens next. */
	private Intent tap(Activity screen, int listId, int idViewId, String id, Class<?> next) {
		ListView list = (ListView) screen.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(screen, listId, i);
			if (text(row, idViewId).equals(id)) {
				// Passes the row index as both position and id.
				list.performItemClick(row, i, i);
				Intent intent = shadowOf(screen).getNextStartedActivity();
				assertEquals(next.getName(), intent.getComponent().getClassName());
				return intent;
			}
		}
		// Reached only when no row shows the id, which fails the test with that id.
		throw new AssertionError("no row " + id);
	}

	/** A record's screen: its header, then its goods lines. */
	private Activity record(Class<? extends Activity> screen, Intent intent, final int linesId, String lineTable,
			String recordColumn, String recordId) throws Exception {
		// The header is filled from the Intent's record id; the wait below is for the goods lines,
		// counted in lineTable where recordColumn equals recordId.
		final Activity record = Robolectric.buildActivity(screen, intent).setup().get();
		final int n = ((Number) server.value("SELECT COUNT(*) FROM " + lineTable + " WHERE " + recordColumn + " = ?",
				recordId)).intValue();
		StandIn.waitUntil(() -> count(record, linesId) == n);
		return record;
	}

	/**
	 * Taps the goods line of goodId on a record's screen and opens the line's screen with that Intent;
	 * shows the good from the catalogue, and for equipment (id "SB...") its parts in the section,
	 * which stays hidden for a material. Returns the line's screen.
	 */
	private Activity line(Activity record, int linesId, String goodId, Class<? extends Activity> screen,
			String lineKey, String lineId, int sectionId, final int partsId) throws Exception {
		// The tapped row's Intent must carry both the line id under lineKey and the good id, since
		// the line's screen is built from that Intent.
		Intent intent = tap(record, linesId, R.id.GoodId, goodId, screen);
		assertEquals(lineId, intent.getStringExtra(lineKey));
		assertEquals(goodId, intent.getStringExtra("goodId"));
		final Activity line = Robolectric.buildActivity(screen, intent).setup().get();
		// The "SB" prefix of the good id alone decides which branch is checked below.
		final boolean equipment = goodId.startsWith("SB");
		// An equipment line is ready once its parts list has an adapter (count at least 0); a
		// material never gets one, so its wait is on the name text instead.
		StandIn.waitUntil(() -> equipment ? count(line, partsId) >= 0 : text(line, R.id.GoodNameText).length() > 0);
		// get(0) takes the first catalogue row; the four fields are compared in the order
		// selected.
		Object[] good = server.query("SELECT good_name, spec, model, unit FROM good WHERE good_id = ?", goodId).get(0);
		assertEquals(good[0], text(line, R.id.GoodNameText));
		assertEquals(good[1], text(line, R.id.SpecText));
		assertEquals(good[2], text(line, R.id.ModelText));
		assertEquals(good[3], text(line, R.id.UnitText));
		if (equipment) {
			assertEquals(View.VISIBLE, line.findViewById(sectionId).getVisibility());
			// The parts list must hold exactly the parts this good has in good_part.
			assertEquals(((Number) server.value("SELECT COUNT(*) FROM good_part WHERE good_id = ?", goodId)).intValue(),
					count(line, partsId));
			// Row 0 of the parts list must be the part with the lowest part_id.
			assertEquals(server.value("SELECT part_name FROM good_part WHERE good_id = ? ORDER BY part_id", goodId),
					text(row(line, partsId, 0), R.id.PartsName));
		} else {
			// For a material the parts section is GONE and its list never gets an adapter.
			assertEquals(View.GONE, line.findViewById(sectionId).getVisibility());
			assertNull(((AdapterView<?>) line.findViewById(partsId)).getAdapter());
		}
		return line;
	}

	/**
	 * ISO date from LocalDate.toString, e.g. daysAgo(80) is the date 80 days before today,
	 * matching dates stored relative to the current day.
	 */
	private static String daysAgo(int days) {
		return LocalDate.now().minusDays(days).toString();
	}

	// ---- the jobs ----

	@Test
	public void goodsArriveFromTheFirstPageToAnEquipmentsPartsAndAMaterial() throws Exception {
		FirstPageActivity page = firstPage(StandIn.rights("trialuser"));
		// The arrival list is reachable both from the first page and from the goods tab; only this
		// first Intent is used to build the list.
		Intent intent = started(page, R.id.fun_layout_main23, GoodArriveInfoListActivity.class);
		started(goodsTab(page), R.id.fun_layout3_1, GoodArriveInfoListActivity.class);
		// Position 1 picks the project with the second-lowest id.
		Activity list = listOf(GoodArriveInfoListActivity.class, intent, R.id.spinner_goodArriveProject,
				R.id.listView_goodArriveInfo, 1, "good_arrive");
		assertEquals("塔吊首批到货 " + daysAgo(80) + " 随机附基础钢板", texts(row(list, R.id.listView_goodArriveInfo, 0),
				R.id.GoodArriveName, R.id.ArriveDate, R.id.Remark3));

		// The arrival record DH201 is expected in the list and must reach its screen under
		// "goodArriveId".
		Intent opened = tap(list, R.id.listView_goodArriveInfo, R.id.GoodArriveId, "DH201", GoodArriveDetailActivity.class);
		assertEquals("DH201", opened.getStringExtra("goodArriveId"));
		Activity record = record(GoodArriveDetailActivity.class, opened, R.id.listView_goodArriveDetail,
				"good_arrive_detail", "arrive_id", "DH201");
		assertEquals("塔吊首批到货 东方广场塔吊采购 恒通设备公司 张三 " + daysAgo(80), texts(record, R.id.GoodNameText,
				R.id.ContractNameText, R.id.CorpIdText, R.id.CheckAcceptDutyManText, R.id.ArriveDateText));
		assertEquals("塔式起重机 台 2.00", texts(row(record, R.id.listView_goodArriveDetail, 0), R.id.GoodName, R.id.Unit,
				R.id.ArriveNum));
		// After the goods lines, the documents that came with the goods.
		StandIn.waitUntil(() -> count(record, R.id.listView_goodArriveDataEnter) == 2);
		assertEquals("合格证 2", texts(row(record, R.id.listView_goodArriveDataEnter, 0), R.id.DataName, R.id.DataNum));

		// SB001 is equipment, so line checks its parts section ll_3301.
		Activity equipment = line(record, R.id.listView_goodArriveDetail, "SB001", GoodArriveDetailDetailActivity.class,
				"goodDetailId", "DH201-1", R.id.ll_3301, R.id.listView_goodArriveDetailPart);
		// Unit price, contract quantity and arrived quantity of the equipment line, in that order.
		assertEquals("1000000.00 2.00 2.00", texts(equipment, R.id.UnitPriceText, R.id.ContractNumText, R.id.ArriveNumText));
		// 12 standard sections in each of the 2 cranes that arrived
		assertEquals("节 24.00", texts(row(equipment, R.id.listView_goodArriveDetailPart, 0), R.id.PartsUnit,
				R.id.PartsArriveNum));
		// CL002 is a material on the same record, opened on the same line screen with its parts
		// section hidden.
		Activity material = line(record, R.id.listView_goodArriveDetail, "CL002", GoodArriveDetailDetailActivity.class,
				"goodDetailId", "DH201-2", R.id.ll_3301, R.id.listView_goodArriveDetailPart);
		assertEquals("5000.00 20.00 20.00", texts(material, R.id.UnitPriceText, R.id.ContractNumText, R.id.ArriveNumText));
	}

	@Test
	public void goodsBalanceFromTheFirstPageToAnEquipmentsPartsAndAMaterial() throws Exception {
		FirstPageActivity page = firstPage(StandIn.rights("trialuser"));
		// The balance list, opened from the first page and again from the goods tab.
		Intent intent = started(page, R.id.fun_layout_main24, GoodBalanceInfoListActivity.class);
		started(goodsTab(page), R.id.fun_layout3_5, GoodBalanceInfoListActivity.class);
		Activity list = listOf(GoodBalanceInfoListActivity.class, intent, R.id.spinner_goodBalanceProject,
				R.id.listView_goodBalanceInfo, 1, "good_balance");
		assertEquals("月末结存 " + daysAgo(1), texts(row(list, R.id.listView_goodBalanceInfo, 0), R.id.BalanceIns,
				R.id.BalanceDate));

		Intent opened = tap(list, R.id.listView_goodBalanceInfo, R.id.BalanceId, "JC201", GoodBalanceDetailActivity.class);
		assertEquals("JC201", opened.getStringExtra("balanceId"));
		Activity record = record(GoodBalanceDetailActivity.class, opened, R.id.listView_goodBalanceDetail,
				"good_balance_detail", "balance_id", "JC201");
		assertEquals("王五 月末结存 " + daysAgo(1), texts(record, R.id.BalanceManText, R.id.BalanceInsText,
				R.id.BalanceDateText));
		// Row 1, not row 0, is the material line of the balance record.
		assertEquals("螺纹钢 吨 320.00", texts(row(record, R.id.listView_goodBalanceDetail, 1), R.id.GoodName, R.id.Unit,
				R.id.StoreNum));

		Activity equipment = line(record, R.id.listView_goodBalanceDetail, "SB001", GoodBalanceDetailDetailActivity.class,
				"balanceDetailId", "JC201-1", R.id.ll_3501, R.id.listView_goodBalanceDetailPart);
		// Only the stored quantity is shown on a balance line.
		assertEquals("1.00", text(equipment, R.id.StoreNumText));
		assertEquals("节 12.00", texts(row(equipment, R.id.listView_goodBalanceDetailPart, 0), R.id.PartsUnit,
				R.id.PartsStoreNum));
		Activity material = line(record, R.id.listView_goodBalanceDetail, "CL001", GoodBalanceDetailDetailActivity.class,
				"balanceDetailId", "JC201-2", R.id.ll_3501, R.id.listView_goodBalanceDetailPart);
		assertEquals("320.00", text(material, R.id.StoreNumText));
	}

	@Test
	public void goodsGetInFromTheGoodsTabToAnEquipmentsPartsAndAMaterial() throws Exception {
		// The get-in list is opened from the goods tab only, with no first-page button.
		Intent intent = started(goodsTab(firstPage(StandIn.rights("trialuser"))), R.id.fun_layout3_2, GoodGetInInfoListActivity.class);
		// Position 2 picks the third project by id.
		Activity list = listOf(GoodGetInInfoListActivity.class, intent, R.id.spinner_goodGetInProject,
				R.id.listView_goodGetInInfo, 2, "good_get_in");
		assertEquals("水泥入库 " + daysAgo(2) + " 散装入罐", texts(row(list, R.id.listView_goodGetInInfo, 0),
				R.id.GoodGetInName, R.id.GoodGetInDate, R.id.Remark3));

		Intent opened = tap(list, R.id.listView_goodGetInInfo, R.id.GoodGetInId, "RK301", GoodGetInDetailActivity.class);
		assertEquals("RK301", opened.getStringExtra("goodGetInId"));
		Activity record = record(GoodGetInDetailActivity.class, opened, R.id.listView_goodGetInDetail,
				"good_get_in_detail", "get_in_id", "RK301");
		assertEquals("水泥入库 滨江路水泥采购 李四 SH-301 " + daysAgo(2), texts(record, R.id.GoodNameText,
				R.id.ContractNameText, R.id.GoodHandleManText, R.id.GoodGetInInsText, R.id.GoodGetInDateText));
		assertEquals("水泥 吨 800.00", texts(row(record, R.id.listView_goodGetInDetail, 0), R.id.GoodName, R.id.Unit,
				R.id.GoodGetInNum));

		// On this record the equipment line is the second line (RK301-2) and the material the
		// first.
		Activity equipment = line(record, R.id.listView_goodGetInDetail, "SB003", GoodGetInDetailDetailActivity.class,
				"goodGetInDetailId", "RK301-2", R.id.ll_3201, R.id.listView_goodGetInDetailPart);
		assertEquals("60000.00 搅拌站 采购到货 2.00", texts(equipment, R.id.UnitPriceText, R.id.StorePlaceText,
				R.id.GoodGetInTypeText, R.id.GoodGetInNumText));
		// 4 legs under each of the 2 silos
		assertEquals("支腿 根 8.00", texts(row(equipment, R.id.listView_goodGetInDetailPart, 1), R.id.PartsName,
				R.id.PartsUnit, R.id.PartsGetInNum));
		Activity material = line(record, R.id.listView_goodGetInDetail, "CL003", GoodGetInDetailDetailActivity.class,
				"goodGetInDetailId", "RK301-1", R.id.ll_3201, R.id.listView_goodGetInDetailPart);
		assertEquals("450.00 水泥罐区 采购到货 800.00", texts(material, R.id.UnitPriceText, R.id.StorePlaceText,
				R.id.GoodGetInTypeText, R.id.GoodGetInNumText));
	}

	@Test
	public void goodsGetOutFromTheGoodsTabToAnEquipmentsPartsAndAMaterial() throws Exception {
		// The get-out list, opened from the goods tab.
		Intent intent = started(goodsTab(firstPage(StandIn.rights("trialuser"))), R.id.fun_layout3_3, GoodGetOutInfoListActivity.class);
		Activity list = listOf(GoodGetOutInfoListActivity.class, intent, R.id.spinner_goodGetOutProject,
				R.id.listView_goodGetOutInfo, 1, "good_get_out");
		assertEquals("顺安劳务公司 主体结构施工领用 " + daysAgo(30), texts(row(list, R.id.listView_goodGetOutInfo, 0),
				R.id.GoodGetOutCorp, R.id.GoodGetOutIns, R.id.GoodGetOutDate));

		Intent opened = tap(list, R.id.listView_goodGetOutInfo, R.id.GoodGetOutId, "CK201", GoodGetOutDetailActivity.class);
		assertEquals("CK201", opened.getStringExtra("goodGetOutId"));
		Activity record = record(GoodGetOutDetailActivity.class, opened, R.id.listView_goodGetOutDetail,
				"good_get_out_detail", "get_out_id", "CK201");
		assertEquals("顺安劳务公司 张三 主体结构施工领用 " + daysAgo(30), texts(record, R.id.GoodGetOutCorpText,
				R.id.GoodGetOutManText, R.id.GoodGetOutInsText, R.id.GoodGetOutDateText));
		assertEquals("螺纹钢 吨 180.00", texts(row(record, R.id.listView_goodGetOutDetail, 1), R.id.GoodName, R.id.Unit,
				R.id.GoodGetOutNum));

		Activity equipment = line(record, R.id.listView_goodGetOutDetail, "SB001", GoodGetOutDetailDetailActivity.class,
				"goodGetOutDetailId", "CK201-1", R.id.ll_3301, R.id.listView_goodGetOutDetailPart);
		// Unit price, then the applied and the actual quantity, which for the material below
		// differ (200 against 180).
		assertEquals("1000000.00 1.00 1.00", texts(equipment, R.id.UnitPriceText, R.id.ApplyNumText, R.id.FactNumText));
		assertEquals("起重臂 套 1.00", texts(row(equipment, R.id.listView_goodGetOutDetailPart, 1), R.id.PartsName,
				R.id.PartsUnit, R.id.PartsGetOutNum));
		Activity material = line(record, R.id.listView_goodGetOutDetail, "CL001", GoodGetOutDetailDetailActivity.class,
				"goodGetOutDetailId", "CK201-2", R.id.ll_3301, R.id.listView_goodGetOutDetailPart);
		assertEquals("4000.00 200.00 180.00", texts(material, R.id.UnitPriceText, R.id.ApplyNumText, R.id.FactNumText));
	}

	@Test
	public void goodsInventoryFromTheGoodsTabToAnEquipmentsPartsAndAMaterial() throws Exception {
		// The inventory list, opened from the goods tab.
		Intent intent = started(goodsTab(firstPage(StandIn.rights("trialuser"))), R.id.fun_layout3_4,
				GoodInventoryInfoListActivity.class);
		Activity list = listOf(GoodInventoryInfoListActivity.class, intent, R.id.spinner_goodInventoryProject,
				R.id.listView_goodInventoryInfo, 2, "good_inventory");
		assertEquals("水泥罐区 " + daysAgo(1), texts(row(list, R.id.listView_goodInventoryInfo, 0), R.id.InventoryIns,
				R.id.InventoryDate));

		Intent opened = tap(list, R.id.listView_goodInventoryInfo, R.id.InventoryId, "PD301",
				GoodInventoryDetailActivity.class);
		assertEquals("PD301", opened.getStringExtra("inventoryId"));
		Activity record = record(GoodInventoryDetailActivity.class, opened, R.id.listView_goodInventoryDetail,
				"good_inventory_detail", "inventory_id", "PD301");
		assertEquals("李四 水泥罐区 " + daysAgo(1), texts(record, R.id.InventoryManText, R.id.InventoryInsText,
				R.id.InventoryDateText));
		// The book quantity comes before the counted stock, so a shortfall shows as 500.00 against
		// 497.00.
		assertEquals("水泥 吨 500.00 497.00", texts(row(record, R.id.listView_goodInventoryDetail, 0), R.id.GoodName,
				R.id.Unit, R.id.AccountNum, R.id.StoreNum));

		// SB003's line screen shows its parts under the section ll_3401.
		Activity equipment = line(record, R.id.listView_goodInventoryDetail, "SB003",
				GoodInventoryDetailDetailActivity.class, "inventoryDetailId", "PD301-2", R.id.ll_3401,
				R.id.listView_goodInventoryDetailPart);
		assertEquals("60000.00 1.00 1.00", texts(equipment, R.id.UnitPriceText, R.id.AccountNumText, R.id.StoreNumText));
		assertEquals("支腿 根 4.00 4.00", texts(row(equipment, R.id.listView_goodInventoryDetailPart, 1), R.id.PartsName,
				R.id.PartsUnit, R.id.PartsAccountNum, R.id.PartsStoreNum));
		Activity material = line(record, R.id.listView_goodInventoryDetail, "CL003",
				GoodInventoryDetailDetailActivity.class, "inventoryDetailId", "PD301-1", R.id.ll_3401,
				R.id.listView_goodInventoryDetailPart);
		assertEquals("450.00 500.00 497.00", texts(material, R.id.UnitPriceText, R.id.AccountNumText, R.id.StoreNumText));
	}

	// ---- the rules ----

	@Test
	public void aProjectListThatFailsLeavesNoLoadingDialog() throws Exception {
		// With the project table gone the project query fails for every list screen.
		server.update("DROP TABLE project CASCADE");
		// Each of the five list screens is opened through the same helper with no projects to
		// load.
		StandIn.openWithoutItsProjects(GoodArriveInfoListActivity.class);
		StandIn.openWithoutItsProjects(GoodBalanceInfoListActivity.class);
		StandIn.openWithoutItsProjects(GoodGetInInfoListActivity.class);
		StandIn.openWithoutItsProjects(GoodGetOutInfoListActivity.class);
		StandIn.openWithoutItsProjects(GoodInventoryInfoListActivity.class);
	}

	@Test
	public void aScreenThatCouldNotConnectLetsItsWorkerGoWhenLeft() throws Exception {
		// Made unreachable before the screen is built, so its first load fails.
		StandIn.unreachable();
		ActivityController<GoodGetOutDetailActivity> screen = Robolectric.buildActivity(GoodGetOutDetailActivity.class,
				new Intent().putExtra("goodGetOutId", "CK201")).setup();
		// The connection-failure toast shows that the screen's load has run and failed.
		StandIn.waitUntil(() -> ConstantUtil.CONNECT_UNABLE_STR.equals(ShadowToast.getTextOfLatestToast()));
		// Finds a thread with a frame from one of the screen's nested or anonymous classes; if
		// several match, the last one found is kept.
		Thread worker = null;
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith(GoodGetOutDetailActivity.class.getName() + "$")) {
					worker = thread.getKey();
				}
			}
		}
		// If no thread was found, worker is still null and join throws, which fails the test.
		screen.pause().stop().destroy();
		// After destroy the worker gets at most 5 seconds to end before isAlive is checked.
		worker.join(5000);
		assertFalse(worker.isAlive());
	}

	@Test
	public void aRefusedRightShowsTheToastAndOpensNothing() throws Exception {
		// lisi holds SB and SC but not SD, SE, SF
		FirstPageActivity page = firstPage(StandIn.rights("lisi"));
		// Toasts from earlier in the test run are counted, so only the refusals below are
		// measured.
		int toasts = ShadowToast.shownToastCount();
		// Balance from the first page, then three rows of the goods tab: four refused clicks, so
		// four more toasts.
		page.findViewById(R.id.fun_layout_main24).performClick();
		goodsTab(page);
		for (int row : new int[] {R.id.fun_layout3_3, R.id.fun_layout3_4, R.id.fun_layout3_5}) {
			page.findViewById(row).performClick();
		}
		assertEquals(toasts + 4, ShadowToast.shownToastCount());
		assertEquals(ConstantUtil.USER_FUNPURVIEW_NOT, ShadowToast.getTextOfLatestToast());
		// No refused click may start any screen.
		assertNull(shadowOf(page).getNextStartedActivity());
		// The rights this account holds still open the arrival and get-in lists, from both places.
		started(page, R.id.fun_layout_main23, GoodArriveInfoListActivity.class);
		started(page, R.id.fun_layout3_1, GoodArriveInfoListActivity.class);
		started(page, R.id.fun_layout3_2, GoodGetInInfoListActivity.class);
	}

	@Test
	public void theProjectPickedSelectsTheRecords() throws Exception {
		// The list is built straight from an Intent carrying only the user id, without the first
		// page.
		Intent intent = new Intent().putExtra("uno", "trialuser");
		// the first project (finished) comes up first and holds no arrivals
		Activity list = listOf(GoodArriveInfoListActivity.class, intent, R.id.spinner_goodArriveProject,
				R.id.listView_goodArriveInfo, 0, "good_arrive");
		// Position 0 matches zero arrival records, so listOf's wait was for an empty but loaded
		// list.
		assertEquals(0, count(list, R.id.listView_goodArriveInfo));
		// The loading dialog must be closed after an empty result too.
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
		((Spinner) list.findViewById(R.id.spinner_goodArriveProject)).setSelection(2);
		// The third project has one arrival.
		StandIn.waitUntil(() -> count(list, R.id.listView_goodArriveInfo) == 1);
		assertEquals("水泥及水泥罐到货 " + daysAgo(2), texts(row(list, R.id.listView_goodArriveInfo, 0),
				R.id.GoodArriveName, R.id.ArriveDate));
		// Another project's get-outs fail to load: the screen says so and shows none of the last project's.
		Activity out = listOf(GoodGetOutInfoListActivity.class, intent, R.id.spinner_goodGetOutProject,
				R.id.listView_goodGetOutInfo, 1, "good_get_out");
		// Dropped only after the list has loaded, so the next project's load fails while the last
		// rows are still shown.
		server.update("DROP TABLE good_get_out CASCADE");
		// Cleared so the toast awaited below can only come from this load.
		ShadowToast.reset();
		((Spinner) out.findViewById(R.id.spinner_goodGetOutProject)).setSelection(2);
		StandIn.waitUntil(() -> ConstantUtil.CONNECT_UNABLE_STR.equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the list shows 0 rows, not the previous project's records.
		assertEquals(0, count(out, R.id.listView_goodGetOutInfo));
	}
}
