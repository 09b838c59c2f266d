package test.mysqltest;

import static org.junit.Assert.assertEquals;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	// ---- the callers ----

	/** The trial user's first page, with the given rights. */
	private FirstPageActivity firstPage(String rights) {
		ConstantUtil.USER_FUNPURVIEW_STR = rights;
		return Robolectric.buildActivity(FirstPageActivity.class, new Intent().putExtra("uno", "trialuser"))
				.setup().get();
	}

	private String trialRights() throws Exception {
		return (String) server.value("SELECT fun_purview FROM users WHERE user_name = 'trialuser'");
	}

	/** Switches the first page to the goods tab (Fragment3). */
	private FirstPageActivity goodsTab(final FirstPageActivity page) throws Exception {
		page.findViewById(R.id.fun_layout3).performClick();
		StandIn.waitUntil(() -> page.findViewById(R.id.fun_layout3_1) != null);
		return page;
	}

	/** Clicks a view of the first page; the Intent it starts opens target for the user. */
	private Intent started(Activity page, int viewId, Class<?> target) {
		page.findViewById(viewId).performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(target.getName(), intent.getComponent().getClassName());
		assertEquals("trialuser", intent.getStringExtra("uno"));
		return intent;
	}

	// ---- the three levels ----

	/** A list screen: once the projects are in, picks the project and waits for its n records. */
	private Activity listOf(Class<? extends Activity> screen, Intent intent, int spinnerId, final int listId,
			int projectPosition, String table) throws Exception {
		final Activity list = Robolectric.buildActivity(screen, intent).setup().get();
		final Spinner spinner = (Spinner) list.findViewById(spinnerId);
		StandIn.waitUntil(() -> spinner.getAdapter() != null);
		assertEquals(((Number) server.value("SELECT COUNT(*) FROM project")).intValue(), spinner.getCount());
		spinner.setSelection(projectPosition);
		String projectId = (String) server.value(
				"SELECT CAST(project_id AS VARCHAR) FROM project ORDER BY project_id LIMIT 1 OFFSET ?", projectPosition);
		final int n = ((Number) server.value("SELECT COUNT(*) FROM " + table + " WHERE project_id = ?", projectId))
				.intValue();
		StandIn.waitUntil(() -> count(list, listId) == n);
		return list;
	}

	private static int count(Activity screen, int listId) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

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

	/** Taps the row whose (hidden) id view shows id; the Intent it starts opens next. */
	private Intent tap(Activity screen, int listId, int idViewId, String id, Class<?> next) {
		ListView list = (ListView) screen.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(screen, listId, i);
			if (text(row, idViewId).equals(id)) {
				list.performItemClick(row, i, i);
				Intent intent = shadowOf(screen).getNextStartedActivity();
				assertEquals(next.getName(), intent.getComponent().getClassName());
				return intent;
			}
		}
		throw new AssertionError("no row " + id);
	}

	/** A record's screen: its header, then its goods lines. */
	private Activity record(Class<? extends Activity> screen, Intent intent, final int linesId, String lineTable,
			String recordColumn, String recordId) throws Exception {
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
		Intent intent = tap(record, linesId, R.id.GoodId, goodId, screen);
		assertEquals(lineId, intent.getStringExtra(lineKey));
		assertEquals(goodId, intent.getStringExtra("goodId"));
		final Activity line = Robolectric.buildActivity(screen, intent).setup().get();
		final boolean equipment = goodId.startsWith("SB");
		StandIn.waitUntil(() -> equipment ? count(line, partsId) >= 0 : text(line, R.id.GoodNameText).length() > 0);
		Object[] good = server.query("SELECT good_name, spec, model, unit FROM good WHERE good_id = ?", goodId).get(0);
		assertEquals(good[0], text(line, R.id.GoodNameText));
		assertEquals(good[1], text(line, R.id.SpecText));
		assertEquals(good[2], text(line, R.id.ModelText));
		assertEquals(good[3], text(line, R.id.UnitText));
		if (equipment) {
			assertEquals(View.VISIBLE, line.findViewById(sectionId).getVisibility());
			assertEquals(((Number) server.value("SELECT COUNT(*) FROM good_part WHERE good_id = ?", goodId)).intValue(),
					count(line, partsId));
			assertEquals(server.value("SELECT part_name FROM good_part WHERE good_id = ? ORDER BY part_id", goodId),
					text(row(line, partsId, 0), R.id.PartsName));
		} else {
			assertEquals(View.GONE, line.findViewById(sectionId).getVisibility());
			assertNull(((AdapterView<?>) line.findViewById(partsId)).getAdapter());
		}
		return line;
	}

	private static String daysAgo(int days) {
		return LocalDate.now().minusDays(days).toString();
	}

	// ---- the jobs ----

	@Test
	public void goodsArriveFromTheFirstPageToAnEquipmentsPartsAndAMaterial() throws Exception {
		FirstPageActivity page = firstPage(trialRights());
		Intent intent = started(page, R.id.fun_layout_main23, GoodArriveInfoListActivity.class);
		started(goodsTab(page), R.id.fun_layout3_1, GoodArriveInfoListActivity.class);
		Activity list = listOf(GoodArriveInfoListActivity.class, intent, R.id.spinner_goodArriveProject,
				R.id.listView_goodArriveInfo, 1, "good_arrive");
		View first = row(list, R.id.listView_goodArriveInfo, 0);
		assertEquals("塔吊首批到货", text(first, R.id.GoodArriveName));
		assertEquals(daysAgo(80), text(first, R.id.ArriveDate));
		assertEquals("随机附基础钢板", text(first, R.id.Remark3));

		Intent opened = tap(list, R.id.listView_goodArriveInfo, R.id.GoodArriveId, "DH201", GoodArriveDetailActivity.class);
		assertEquals("DH201", opened.getStringExtra("goodArriveId"));
		Activity record = record(GoodArriveDetailActivity.class, opened, R.id.listView_goodArriveDetail,
				"good_arrive_detail", "arrive_id", "DH201");
		assertEquals("塔吊首批到货", text(record, R.id.GoodNameText));
		assertEquals("东方广场塔吊采购", text(record, R.id.ContractNameText));
		assertEquals("恒通设备公司", text(record, R.id.CorpIdText));
		assertEquals("张三", text(record, R.id.CheckAcceptDutyManText));
		assertEquals(daysAgo(80), text(record, R.id.ArriveDateText));
		View crane = row(record, R.id.listView_goodArriveDetail, 0);
		assertEquals("塔式起重机 台 2.00", text(crane, R.id.GoodName) + " " + text(crane, R.id.Unit) + " "
				+ text(crane, R.id.ArriveNum));

		Activity equipment = line(record, R.id.listView_goodArriveDetail, "SB001", GoodArriveDetailDetailActivity.class,
				"goodDetailId", "DH201-1", R.id.ll_3301, R.id.listView_goodArriveDetailPart);
		assertEquals("1000000.00 2.00 2.00", text(equipment, R.id.UnitPriceText) + " "
				+ text(equipment, R.id.ContractNumText) + " " + text(equipment, R.id.ArriveNumText));
		// 12 standard sections in each of the 2 cranes that arrived
		assertEquals("24.00", text(row(equipment, R.id.listView_goodArriveDetailPart, 0), R.id.PartsArriveNum));
		Activity material = line(record, R.id.listView_goodArriveDetail, "CL002", GoodArriveDetailDetailActivity.class,
				"goodDetailId", "DH201-2", R.id.ll_3301, R.id.listView_goodArriveDetailPart);
		assertEquals("20.00", text(material, R.id.ArriveNumText));
	}
}
