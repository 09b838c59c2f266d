/*
 * Drives FirstPageActivity's archive tab and the screens it opens under Robolectric, against a
 * StubServer that setUp starts through StandIn. walk clicks a tab row, checks the started Intent
 * and builds each following screen from the Intent the previous one started, returning the list,
 * record and line screens in that order. rows and fields read the filled views as '/'-joined text,
 * and StandIn.waitUntil waits for replies that arrive from worker threads. Expected dates come
 * from daysAgo, so they match stub data dated relative to the day the tests run.
 */
package test.mysqltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** The archive tab (Fragment4): archives filed, borrowed and returned, each down to one archive. */
@RunWith(RobolectricTestRunner.class)
public class ArchivesTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Kept so a test can break the server's tables with update.
		server = StandIn.start();
		// USER_FUNPURVIEW_STR is static and each tab row checks it before starting a screen, so it
		// is set again before every test.
		ConstantUtil.USER_FUNPURVIEW_STR = StandIn.rights("trialuser");
	}

	@Test
	public void archivesFiledOpenDownToOneArchive() throws Exception {
		// s[0] is the list screen, s[1] its first record and s[2] that record's first line.
		Activity[] s = walk(R.id.fun_layout4_1, PigeonholeInfoListActivity.class, R.id.listView_pigeonholeInfo,
				R.id.listView_pigeonholeDetail);
		// project 1 (the first in the spinner) has two filings, the newest first
		assertEquals(Arrays.asList("滨江监理公司/滨江花园一期监理资料/" + daysAgo(300),
				"华建工程有限公司/滨江花园一期竣工资料/" + daysAgo(380)),
				rows(s[0], R.id.listView_pigeonholeInfo, R.id.PigeonholeCorp, R.id.PigeonholeName, R.id.PigeonholeDate));
		assertEquals("滨江花园一期监理资料/滨江监理公司/档案室A-02柜/王敏/监理月报及旁站记录/" + daysAgo(300),
				fields(s[1], R.id.PigeonholeNameText, R.id.PigeonholeCorpText, R.id.StorePlaceText,
						R.id.PigeonholeManText, R.id.PigeonholeInsText, R.id.PigeonholeDateText));
		assertEquals(Arrays.asList("监理月报/册/12", "旁站记录/本/4"),
				rows(s[1], R.id.listView_pigeonholeDetail, R.id.ArchivesName, R.id.Unit, R.id.PigeonholeNum));
		assertEquals("监理月报/监理文件/纸质/册/12", fields(s[2], R.id.ArchivesNameText, R.id.ArchivesTypeText,
				R.id.MediumTypeText, R.id.UnitText, R.id.PigeonholeNumText));
	}

	@Test
	public void archivesBorrowedOpenDownToOneArchive() throws Exception {
		Activity[] s = walk(R.id.fun_layout4_2, PigeonholeBorrowInfoListActivity.class,
				R.id.listView_pigeonholeBorrowInfo, R.id.listView_pigeonholeBorrowDetail);
		// Records of the first project, newest first: the one from 40 days ago before the one from
		// 90.
		assertEquals(Arrays.asList("华建工程有限公司/结算审计借阅/" + daysAgo(40),
				"东方置业集团/保修查阅竣工资料/" + daysAgo(90)),
				rows(s[0], R.id.listView_pigeonholeBorrowInfo, R.id.BorrowCorp, R.id.BorrowName, R.id.BorrowDate));
		assertEquals("结算审计借阅/华建工程有限公司/陈静/结算审计用/" + daysAgo(40), fields(s[1],
				R.id.BorrowNameText, R.id.BorrowCorpText, R.id.BorrowManText, R.id.BorrowInsText, R.id.BorrowDateText));
		// each line names the filed archive it borrows
		assertEquals(Arrays.asList("竣工验收报告/份/1", "监理月报/册/6"),
				rows(s[1], R.id.listView_pigeonholeBorrowDetail, R.id.ArchivesName, R.id.Unit, R.id.BorrowNum));
		// and shows where that archive's filing is kept
		assertEquals("竣工验收报告/档案室A-01柜/份/1",
				fields(s[2], R.id.ArchivesNameText, R.id.StorePlaceText, R.id.UnitText, R.id.BorrowNumText));
	}

	@Test
	public void archivesReturnedOpenDownToOneArchive() throws Exception {
		Activity[] s = walk(R.id.fun_layout4_3, PigeonholeReturnInfoListActivity.class,
				R.id.listView_pigeonholeReturnInfo, R.id.listView_pigeonholeReturnDetail);
		assertEquals(Arrays.asList("华建工程有限公司/归还结算审计资料/" + daysAgo(10),
				"东方置业集团/归还竣工资料/" + daysAgo(60)),
				rows(s[0], R.id.listView_pigeonholeReturnInfo, R.id.ReturnCorp, R.id.ReturnName, R.id.ReturnDate));
		assertEquals("归还结算审计资料/华建工程有限公司/陈静/审计完毕/" + daysAgo(10), fields(s[1],
				R.id.ReturnNameText, R.id.ReturnCorpText, R.id.ReturnManText, R.id.ReturnInsText, R.id.ReturnDateText));
		// 5 of the 6 borrowed monthly reports came back
		assertEquals(Arrays.asList("竣工验收报告/份/1", "监理月报/册/5"),
				rows(s[1], R.id.listView_pigeonholeReturnDetail, R.id.ArchivesName, R.id.Unit, R.id.ReturnNum));
		assertEquals("竣工验收报告/否/份/完好/1", fields(s[2], R.id.ArchivesNameText, R.id.IsDeformityText,
				R.id.UnitText, R.id.ReturnRemarkText, R.id.ReturnNumText));
	}

	@Test
	public void eachRowNeedsItsRight() throws Exception {
		// lisi has none of WC, WD, WE
		ConstantUtil.USER_FUNPURVIEW_STR = StandIn.rights("lisi");
		// A fresh first page per row keeps one row's started Intent out of the next check, and the
		// toast reset makes the assertion read this row's refusal.
		for (int row : new int[] {R.id.fun_layout4_1, R.id.fun_layout4_2, R.id.fun_layout4_3}) {
			ShadowToast.reset();
			FirstPageActivity first = archiveTab();
			first.findViewById(row).performClick();
			assertEquals(ConstantUtil.USER_FUNPURVIEW_NOT, ShadowToast.getTextOfLatestToast());
			// null means the refused row started no screen.
			assertNull(shadowOf(first).getNextStartedActivity());
		}
	}

	@Test
	public void aProjectListThatFailsLeavesNoLoadingDialog() throws Exception {
		// With the project table gone, every list screen's project query fails; the test's name
		// states what each open must then leave.
		server.update("DROP TABLE project CASCADE");
		StandIn.openWithoutItsProjects(PigeonholeInfoListActivity.class);
		StandIn.openWithoutItsProjects(PigeonholeBorrowInfoListActivity.class);
		StandIn.openWithoutItsProjects(PigeonholeReturnInfoListActivity.class);
	}

	@Test
	public void anotherProjectShowsItsOwnRecords() throws Exception {
		Intent uno = new Intent().putExtra("uno", "trialuser");
		Activity filed = open(PigeonholeInfoListActivity.class, uno);
		// Item 1 is the second project; the names must appear in exactly this order.
		choose(filed, R.id.spinner_pigeonholeProject, 1, R.id.listView_pigeonholeInfo, R.id.PigeonholeName,
				"东方广场设备资料", "东方广场施工图纸");
		choose(filed, R.id.spinner_pigeonholeProject, 2, R.id.listView_pigeonholeInfo, R.id.PigeonholeName,
				"滨江路改造开工资料");
		Activity borrowed = open(PigeonholeBorrowInfoListActivity.class, uno);
		choose(borrowed, R.id.spinner_pigeonholeBorrowProject, 1, R.id.listView_pigeonholeBorrowInfo,
				R.id.BorrowName, "塔吊检验借阅", "图纸会审借阅");
		// nothing of project 3 has been borrowed yet
		choose(borrowed, R.id.spinner_pigeonholeBorrowProject, 2, R.id.listView_pigeonholeBorrowInfo,
				R.id.BorrowName);
		Activity returned = open(PigeonholeReturnInfoListActivity.class, uno);
		choose(returned, R.id.spinner_pigeonholeReturnProject, 1, R.id.listView_pigeonholeReturnInfo,
				R.id.ReturnName, "归还设备资料", "归还施工图纸");
		// The next project's records fail to load: the screen says so and shows none of the last project's.
		server.update("DROP TABLE archives_return CASCADE");
		ShadowToast.reset();
		((Spinner) returned.findViewById(R.id.spinner_pigeonholeReturnProject)).setSelection(2);
		// The dropped return table makes this load fail, and the screen reports it with the
		// unable-to-connect text.
		StandIn.waitUntil(() -> ConstantUtil.CONNECT_UNABLE_STR.equals(ShadowToast.getTextOfLatestToast()));
		// List.equals compares elements only, so the empty ArrayList that rows builds equals
		// List.of().
		assertEquals(List.of(), rows(returned, R.id.listView_pigeonholeReturnInfo, R.id.ReturnName));
	}

	// ---- helpers ----

	private FirstPageActivity archiveTab() {
		FirstPageActivity first = Robolectric.buildActivity(FirstPageActivity.class,
				new Intent().putExtra("uno", "trialuser")).setup().get();
		first.findViewById(R.id.fun_layout4).performClick();
		// idle runs whatever the click queued on the main looper before the tab's rows are
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		return first;
	}

	/** From the archive tab's row to the list screen, its first record and that record's first line. */
	private Activity[] walk(int row, Class<?> listScreen, int listId, int detailListId) throws Exception {
		FirstPageActivity first = archiveTab();
		first.findViewById(row).performClick();
		// getNextStartedActivity takes the Intent the click recorded, or null if nothing was
		// started.
		Intent toList = shadowOf(first).getNextStartedActivity();
		assertEquals(listScreen.getName(), toList.getComponent().getClassName());
		assertEquals("trialuser", toList.getStringExtra("uno"));
		Activity list = open(listScreen, toList);
		// A null screen makes open load the class named in the Intent's component.
		Activity detail = open(null, clickFirstRow(list, listId));
		Activity line = open(null, clickFirstRow(detail, detailListId));
		return new Activity[] {list, detail, line};
	}

	@SuppressWarnings("unchecked")
	private Activity open(Class<?> screen, Intent intent) throws Exception {
		Class<?> c = screen != null ? screen : Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity((Class<Activity>) c, intent).setup().get();
	}

	private Intent clickFirstRow(Activity a, int listId) throws Exception {
		ListView lv = (ListView) a.findViewById(listId);
		// Waits for at least two rows, as each list walked here holds two records, so the click
		// lands on a loaded list.
		StandIn.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		// The row view is built fresh from the adapter; position and id are both 0.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Chooses the spinner's item and waits until the list shows exactly the expected names. */
	private void choose(Activity a, int spinnerId, int item, int listId, int nameId, String... names)
			throws Exception {
		Spinner spinner = (Spinner) a.findViewById(spinnerId);
		// The first load must have set an adapter before the selection is made, so the selection
		// follows that load.
		StandIn.waitUntil(() -> ((ListView) a.findViewById(listId)).getAdapter() != null);
		spinner.setSelection(item);
		List<String> expected = Arrays.asList(names);
		// Waits for an exact match, so stale rows of the previous project fail until they are
		// replaced.
		StandIn.waitUntil(() -> expected.equals(rows(a, listId, nameId)));
	}

	private static List<String> rows(Activity a, int listId, int... cells) {
		ListView lv = (ListView) a.findViewById(listId);
		ListAdapter adapter = lv.getAdapter();
		List<String> rows = new ArrayList<String>();
		// No adapter yet gives an empty list rather than an exception.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, lv);
			StringBuilder sb = new StringBuilder();
			for (int c : cells) {
				// The separator goes only between cells: cells A, B and C give "A/B/C".
				sb.append(sb.length() > 0 ? "/" : "").append(((TextView) row.findViewById(c)).getText());
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	/** The screen's fields, once its reply has filled them. */
	private static String fields(Activity a, int... ids) throws Exception {
		// Only the first field is waited on, so all fields must be filled together by the reply.
		StandIn.waitUntil(() -> ((EditText) a.findViewById(ids[0])).getText().length() > 0);
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(sb.length() > 0 ? "/" : "").append(((EditText) a.findViewById(id)).getText());
		}
		return sb.toString();
	}

	private static String daysAgo(int days) {
		// LocalDate prints ISO yyyy-MM-dd, the form SysUtil.getDate also uses.
		return LocalDate.now().minusDays(days).toString();
	}
}
